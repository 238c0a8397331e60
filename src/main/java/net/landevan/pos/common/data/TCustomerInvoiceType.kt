/*
 * Invoice modes mapped to snake_case strings; None is declared last, so its ordinal is five, not
 * zero.
 */
package net.landevan.pos.common.data

enum class TCustomerInvoiceType(val value: String) {
	Single("single"),
	Singleautomatic("single_automatic"),
	Consolidatedmanual("consolidated_manual"),
	Consolidatedweekly("consolidated_weekly"),
	Consolidatedmonthly("consolidated_monthly"),
	None("none")

}
