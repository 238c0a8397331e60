/*
 * Counts the bytes left in a stream by reading it to the end in chunkSize blocks. The stream is
 * consumed but not closed.
 */
package net.landevan.pos.utils

import java.io.IOException
import java.io.InputStream

object InputStreamLength {
    @Throws(IOException::class)
    fun length(inputStream: InputStream, chunkSize: Int = 4096): Long {
        var length = 0L
        val buffer = ByteArray(chunkSize)
        while (true) {
            val read = inputStream.read(buffer)
            if (read == -1) {
                return length
            }
            length += read
        }
    }
}
