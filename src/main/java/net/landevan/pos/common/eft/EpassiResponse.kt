/*
 * Top-level response wrapper holding a single EpassiPmtRes under pmt_res.
 */
package net.landevan.pos.common.eft

data class EpassiResponse(
        val pmt_res: EpassiPmtRes
)
