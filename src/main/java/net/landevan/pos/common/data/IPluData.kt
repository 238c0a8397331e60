package net.landevan.pos.common.data

import com.google.gson.JsonPrimitive
import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/**
 * Every property is a constructor parameter with no default, so the class has no no-argument
 * constructor and Gson builds it without calling the constructor. A key missing from the JSON
 * therefore leaves even the non-null lists and maps (stockUnits, barcodes, prices,
 * additionalFields and the rest) holding null, so read them defensively. Fields typed
 * JsonPrimitive (menu, menuCount, costPrice) keep a JSON string, number or boolean as sent, so the
 * same key may arrive as 5 or "5"; convert where it is used. Nutrition is Any?, so Gson fills it
 * with generic maps, lists, strings and doubles, and a whole number such as 12 comes back as 12.0.
 * A property can be renamed only while its SerializedName stays the same.
 */
data class IPluData(
    /**
     * Тип ПЛУ «Набор» / «Не набор»
     */
    @SerializedName("stk_type")
    var stkType: String?,

    /**
     * Тип ПЛУ «Списание»/ «Не списание»
     */
    @SerializedName("stock_type")
    var stockType: String?,

    /**
     * Тип ПЛУ по единице измерения «Вес»/ «Штука»
     */
    @SerializedName("unit_type")
    var unitType: TUnitType?,

    /**
     * Количество единиц ПЛУ (в дробном значении - вес) за единицу продажи
     */
    @SerializedName("sales_unit")
    var salesUnit: BigDecimal?,

    /**
     * Настройки ПЛУ
     */
    @SerializedName("flags")
    var flags: IFlags?,

    /**
     * Номер меню
     */
    @SerializedName("menu")
    var menu: JsonPrimitive?,

    /**
     * Количество меню
     */
    @SerializedName("menu_count")
    var menuCount: JsonPrimitive?,

    /**
     * Единицы измерения
     */
    @SerializedName("stock_units")
    var stockUnits: List<IStockUnit>,

    /**
     * Количество для складского сигнала
     */
    @SerializedName("warning_limit")
    var warningLimit: BigDecimal?,

    /**
     * Основной штрихкод
     */
    @SerializedName("barcode")
    var barcode: String?,

    /**
     * Дополнительные штрихкоды для поиска продаж по нескольким штрихкодам
     */
    @SerializedName("barcodes")
    var barcodes: List<IAdditionalBarcode>,

    /**
     * Поставка
     */
    @SerializedName("supply")
    var supply: List<IPluSupply>,

    /**
     * Метки для списка аллергенов
     */
    @SerializedName("allergies")
    var allergies: List<String>,

    /**
     * Нутриенты ПЛУ
     */
    @SerializedName("nutrition")
    var nutrition: Any?,

    /**
     * Возрастные ограничения для ПЛУ
     */
    @SerializedName("age_limit")
    var ageLimit: BigDecimal?,

    /**
     * Номер курса
     */
    @SerializedName("course")
    var course: String?,

    /**
     * Связанные ПЛУ
     */
    @SerializedName("linked_plu")
    var linkedPlu: String?,

    /**
     * Цены (по прайс-листам)
     */
    @SerializedName("prices")
    var prices: Map<String, IPluPricing>,

    /**
     * Технологические карты (рецепты для ПЛУ в ресторанном режиме)
     */
    @SerializedName("recipe")
    var recipe: List<IPluRecipe>,

    /**
     * Теги
     */
    @SerializedName("tags")
    var tags: List<String>,

    /**
     * Номер ПЛУ во внешней информационной системе
     */
    @SerializedName("ext_id")
    var extId: List<IExternalId>,

    /**
     * ID кнопки на кассе
     */
    @SerializedName("button_number")
    var buttonNumber: String?,

    /**
     * Данные о модификаторах ПЛУ
     */
    @SerializedName("meal")
    var meal: IMealData?,

    /**
     * Данные об автоматических надбавках и скидках
     */
    @SerializedName("pricetag")
    var pricetag: IPricetagData?,

    /**
     * Дата изменения
     */
    @SerializedName("modified_at")
    var modifiedAt: String?,

    /**
     * Себестоимость
     */
    @SerializedName("cost_price")
    var costPrice: JsonPrimitive?,

    /**
     * Цвет текста в ресторанном зале
     */
    @SerializedName("foreground")
    var foreground: String?,

    /**
     * Цвет ячеек в ресторанном зале
     */
    @SerializedName("background")
    var background: String?,

    /**
     * Использовать цвета из ПЛУ вместо цветов группы стола
     */
    @SerializedName("use_own_color")
    var useOwnColor: Boolean?,

    /**
     * Эталон
     */
    @SerializedName("refprice_size")
    var refpriceSize: BigDecimal?,

    /**
     * Размерность эталона
     */
    @SerializedName("refprice_type")
    var refpriceType: TRefpriceType?,

    /**
     * Тара
     */
    @SerializedName("tare")
    var tare: BigDecimal?,

    /**
     * Единица времени
     */
    @SerializedName("time_unit")
    var timeUnit: TTimeUnits?,

    /**
     * Список дополнительных полей
     */
    @SerializedName("additional_fields")
    var additionalFields: Map<String, String>,

    /**
     * Меню
     */
    @SerializedName("menu_items")
    var menuItems: List<String>,
)
