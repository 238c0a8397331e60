/*
 * Wraps an EpassiPmtReq together with a signature string.
 */
package net.landevan.pos.common.eft

data class EpassiRequest(
        val pmt_req: EpassiPmtReq,
        val signature: String
)
