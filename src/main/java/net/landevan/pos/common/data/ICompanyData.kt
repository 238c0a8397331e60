/*
 * Holds one company's settings as a single JSON-mapped record: its address, weekly report and
 * email report settings, the parameters of each accounting or invoicing integration, customer
 * groups, receipt layouts, contracts, dimensions, admin contacts, API tokens and extra fields.
 * Gson reads and writes it by matching each JSON key named in @SerializedName to the property
 * beside it. The nested types carry each section's details.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/**
 * Gson fills these properties by reflection rather than through this constructor. So a key missing
 * from the JSON leaves its property null even where the Kotlin type is non-null. The nullable
 * types mark sections that may be absent. Version is read as a BigDecimal, so its decimal digits
 * are kept exactly.
 */
data class ICompanyData (
    @SerializedName("type") var type: TCompanyType?,
    @SerializedName("address") var address: IAddress,
    @SerializedName("weekly") var weekly: IWeeklyreportParameters,
    @SerializedName("netvisor") var netvisor: INetvisorParameters?,
    @SerializedName("procountor") var procountor: IProcountorParameters?,
    @SerializedName("fennoa") var fennoa: IFennoaParameters?,
    @SerializedName("apix") var apix: IApixParameters?,
    @SerializedName("nyx") var nyx: INyxParameters?,
    @SerializedName("externals") var externals: List<ICompanyExternals>,
    @SerializedName("invoice") var invoice: IInvoiceParameters?,
    @SerializedName("timesheets") var timesheets: ITimesheetParameters?,
    @SerializedName("display_name") var displayName: String,
    @SerializedName("group") var group: String?,
    @SerializedName("customergroups") var customergroups: List<ICustomerGroup>,
    @SerializedName("kitchenprinter") var kitchenprinter: List<String>,
    @SerializedName("receipt_layouts") var receiptLayouts: List<IPosReceiptLayoutData>,
    @SerializedName("email_reports") var emailReports: IEmailReportSettings?,
    @SerializedName("franchising") var franchising: IFranchisingParameters?,
    @SerializedName("only_inherited_products") var onlyInheritedProducts: Boolean?,
    @SerializedName("contracts") var contracts: List<IContractType>,
    @SerializedName("default_tags") var defaultTags: List<String>,
    @SerializedName("dimensions") var dimensions: List<IDimensionData>,
    @SerializedName("contact") var contact: String,
    @SerializedName("phone") var phone: String,
    @SerializedName("admin_name") var adminName: String,
    @SerializedName("admin_email") var adminEmail: String,
    @SerializedName("giftcard") var giftcard: IGiftcardData,
    @SerializedName("product_numbering") var productNumbering: String,
    @SerializedName("version") var version: BigDecimal?,
    @SerializedName("pos_name") var posName: String?,
    @SerializedName("location_name") var locationName: String?,
    @SerializedName("api_tokens") var apiTokens: List<IApiToken>,
    @SerializedName("receipthero_active") var receiptheroActive: Boolean?,
    @SerializedName("additional_fields") var additionalFields: IAdditionalFields?
)
