/*
 * One print row; every field is mutable and nullable and defaults to null, so any subset can be
 * set.
 */
package net.landevan.pos.common.data

data class BaxiJsonPrintRow(var type: String? = null, var data: String? = null, var align: String? = null, var font: String? = null,
                            var w: String? = null, var reverse: Int? = null, var blank: Int? = null, var x: Int? =null, var y: Int? = null, var more: Int? = null)
