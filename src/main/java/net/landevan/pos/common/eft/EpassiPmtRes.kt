/*
 * Payment response body with success and status fields; the response data may be null.
 */
package net.landevan.pos.common.eft

data class EpassiPmtRes(
        val timestamp: String,
        val message_id: String,
        val success: Boolean,
        val status_code: String,
        val status_message: String,
        val response: EpassiResponseData?
)
