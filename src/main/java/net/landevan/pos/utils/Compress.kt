/*
 * Gzips and un-gzips data wholly in memory: compression writes into a byte buffer through
 * GZIPOutputStream, with stream input going via StreamUtils.copyStream, while the decompress
 * methods wrap the bytes in GZIPInputStream and return raw bytes, text or a Gson-parsed object.
 */
package net.landevan.pos.utils

import com.google.gson.Gson

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

object Compress {
    fun compressByteArray(src: ByteArray): ByteArray {
        val out = ByteArrayOutputStream()
        val gzip = GZIPOutputStream(out)
        return try {
            gzip.write(src)
            // finish writes the remaining deflated data and the gzip trailer; reading the buffer
            // before it would give a truncated archive.
            gzip.finish()
            out.toByteArray()
        } finally {
            gzip.close()
            out.close()
        }
    }

    /**
     * Does not close src; the caller still owns it.
     */
    fun compressOutputStream(src: InputStream): ByteArray {
        val out = ByteArrayOutputStream()
        val gzip = GZIPOutputStream(out)
        return try {
            StreamUtils.copyStream(src, gzip)
            gzip.finish()
            out.toByteArray()
        } finally {
            gzip.close()
            out.close()
        }
    }

    fun decompressByteArray(src: ByteArray): ByteArray {
        val buf = ByteArrayInputStream(src)
        // The constructor reads the gzip header, so non-gzip input throws here.
        val gis = GZIPInputStream(buf)
        return try {
            gis.readBytes()
        } finally {
            gis.close()
            buf.close()
        }
    }

    fun decompressToString(src: ByteArray): String {
        val buf = ByteArrayInputStream(src)
        val gis = GZIPInputStream(buf)
        return try {
            // reader() decodes as UTF-8.
            gis.reader().readText()
        } finally {
            gis.close()
            buf.close()
        }
    }

    fun <T> decompressToJson(src: ByteArray, c: Class<T>): T? {
        val buf = ByteArrayInputStream(src)
        val gis = GZIPInputStream(buf)
        return try {
            Gson().fromJson(gis.reader(), c)
        } finally {
            gis.close()
            buf.close()
        }
    }
}
