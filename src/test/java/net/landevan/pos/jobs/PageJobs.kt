package net.landevan.pos.jobs

import net.landevan.pos.AppHarness

/** The app started, activated and showing its page, as the page's commands need it. */
fun startedApp(prefs: Map<String, String> = emptyMap()): AppHarness {
    val h = AppHarness(prefs)
    h.startActivated()
    return h
}

const val DAY = "7c1e2d3f-4a5b-4c6d-8e7f-9a0b1c2d3e4f"
const val TIME = "2026-08-01T10:00:00.000Z"
const val CASHIER = """{"id":"e35f6a7b-8c9d-4e0f-9a1b-c2d3e4f5061a","name":"Anna","cashier_num":1}"""

/** A tr_save message as the page builds it: the receipt JSON in data, its sales statistics in salesData. */
fun trSave(cmd: String, type: String, number: Long, total: Long = 0, salesData: String = "null", extra: String = ""): String {
    val receipt = """{"id":"r$number","receiptNumber":$number,"orderNumber":$number,"businessDay":"$DAY","cashier":$CASHIER,
        "tenderData":{"openingCash":100},"posActions":[],"printableList":[],"tenderLines":[{"tenderName":"Käteinen"}],
        "salesLines":[{"productName":"Kahvi"}]$extra}"""
    val data = com.google.gson.Gson().toJson(receipt)
    return """{"cmd":"$cmd","type":"$type","created":"$TIME","cashier":"Anna","businessDay":"$DAY","voided":false,
        "total":$total,"receipt_number":$number,"data":$data,"salesData":$salesData}"""
}

/** Sales statistics of one 2.50 coffee paid in cash. */
const val SALES = """{"tenders":[{"businessDay":"$DAY","type":"cash","amount":2.50,"overPay":0,"tenderGuid":"0a1b2c3d-4e5f-4061-8273-94a5b6c7d8e1","timestamp":"$TIME"}],
 "dpts":[{"businessDay":"$DAY","qty":1,"amount":2.50,"dptGuid":"d1","dptName":"Kahvit","timestamp":"$TIME"}],
 "plu":[{"businessDay":"$DAY","qty":1,"amount":2.50,"pluGuid":"p1","pluName":"Kahvi","timestamp":"$TIME"}],
 "tax":[{"businessDay":"$DAY","timestamp":"$TIME","taxPercent":14,"amountWithoutTax":219,"amountTax":31,"amountWithTax":250}],
 "orderData":{"cashierId":"e35f6a7b-8c9d-4e0f-9a1b-c2d3e4f5061a","items":[{"name":"Kahvi","qty":1}]}}"""
