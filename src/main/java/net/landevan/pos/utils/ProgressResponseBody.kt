package net.landevan.pos.utils

import okhttp3.MediaType
import okhttp3.Response
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.Source
import okio.buffer

/**
 * Wraps a response body and tells the listener how many bytes have been read, tagged with the
 * request's tag.
 */
class ProgressResponseBody(
    private val response: Response,
    private val listener: ProgressListener,
    private val tag: String?
) : ResponseBody() {
    interface ProgressListener {
        fun update(bytesRead: Long, contentLength: Long, done: Boolean, tag: String?)
    }

    private val body = response.body!!
    private val source: BufferedSource by lazy { progress(body.source()).buffer() }

    override fun contentType(): MediaType? = body.contentType()
    override fun contentLength(): Long = body.contentLength()
    override fun source(): BufferedSource = source

    private fun progress(source: Source): Source = object : ForwardingSource(source) {
        var total = 0L
        override fun read(sink: Buffer, byteCount: Long): Long {
            val read = super.read(sink, byteCount)
            total += if (read != -1L) read else 0
            listener.update(total, body.contentLength(), read == -1L, tag)
            return read
        }
    }
}
