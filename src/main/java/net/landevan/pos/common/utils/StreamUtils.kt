/*
 * Byte-stream helpers: copying an input into an output, and counting an input's remaining bytes.
 */
package net.landevan.pos.common.utils

import java.io.InputStream
import java.io.OutputStream

object StreamUtils {
    fun copyStream(inputStream: InputStream?, outputStream: OutputStream?) {
        val bufferSize = 1024
        val buffer = ByteArray(bufferSize)
        var len = 0
        // Null on either side is a silent no-op; neither stream is closed here.
        if (inputStream == null || outputStream == null) {
            return
        }
        while (inputStream.read(buffer).also { len = it } != -1) {
            outputStream.write(buffer, 0, len)
        }
    }

    /**
     * Consumes the stream to its end; 10000 bytes take three reads of 4096, 4096 and 1808.
     */
    fun inputStreamLength(inputStream: InputStream, chunkSize: Int = 4096): Long {
        val buffer = ByteArray(chunkSize)
        var length: Long = 0
        while (true) {
            val read = inputStream.read(buffer)
            if (read == -1) {
                return length
            }

            length += read.toLong()
        }
    }
}
