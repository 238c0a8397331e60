/*
 * Fixed set of event names whose lowercase identifiers make each constant's name() string and
 * valueOf() lookup use these exact spellings.
 */
package net.landevan.pos.common.data

enum class PosEventName {
	status, customers, pos_report, json_request, tr_save_sync, notification, tr_list,
	tr_fetch, receipt_number, parameters, info, parked_receipt, day_report,
	eft_state, eft_response, eft_question, eft_complete, sql_query_result,
	table_list, table_save, table_fetch, reload, liveupdate, request_reload,
	mq, weight, betting
}
