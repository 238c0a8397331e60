/*
 * Does GZIP compression and decompression entirely in memory. The two compress methods send either
 * a byte array or a copied input stream through GZIPOutputStream into a ByteArrayOutputStream and
 * return its bytes. The three decompress methods wrap the bytes in GZIPInputStream and return raw
 * bytes, UTF-8 text, or an object parsed by Gson. Every method closes its streams on exit, through
 * finally or use.
 */
package net.landevan.pos.common.utils

import com.google.gson.Gson

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

object Compress {

    @Throws(IOException::class)
    fun compressByteArray(src: ByteArray): ByteArray {
        val out = ByteArrayOutputStream()
        val gzipStream = GZIPOutputStream(out)
        var result: ByteArray?
        try {
            gzipStream.write(src)
            // finish() writes the remaining deflate data and the GZIP trailer. Without it,
            // toByteArray would return truncated data that cannot be decompressed.
            gzipStream.finish()
            result = out.toByteArray()
        } finally {
            gzipStream.close()
            out.close()
        }
        // result is always assigned before the finally block runs, unless an exception propagates
        // instead, so the !! holds.
        return result!!
    }

    @Throws(IOException::class)
    fun compressOutputStream(src: InputStream): ByteArray {
        val out = ByteArrayOutputStream()
        val gzipStream = GZIPOutputStream(out)
        try {
            StreamUtils.copyStream(src, gzipStream)
            // As in compressByteArray, finish() must come before toByteArray so the output is a
            // complete GZIP member.
            gzipStream.finish()
            return out.toByteArray()
        } finally {
            gzipStream.close()
            out.close()
        }
    }

    @Throws(IOException::class)
    fun decompressByteArray(src: ByteArray): ByteArray {
        val inStream = ByteArrayInputStream(src)
        // GZIPInputStream reads the header in its constructor, so input that is not GZIP throws
        // here, before the try.
        val gzipper = GZIPInputStream(inStream)
        try {
            // Closing gzipper also closes inStream; closing a ByteArrayInputStream a second time
            // has no effect. The catch below rethrows the exception unchanged.
            inStream.use { ins ->
                gzipper.use { gz ->
                    return gz.readBytes()
                }
            }
        } catch (e: Exception) {
            throw e
        }
    }

    @Throws(IOException::class)
    fun decompressToString(src: ByteArray): String {
        val inStream = ByteArrayInputStream(src)
        val gzipper = GZIPInputStream(inStream)
        try {
            inStream.use { ins ->
                gzipper.use { gz ->
                    return InputStreamReader(gz, Charsets.UTF_8).readText()
                }
            }
        } catch (e: Exception) {
            throw e
        }
    }

    @Throws(IOException::class)
    fun <T> decompressToJson(src: ByteArray, java : Class<T>) : T {
        val inStream = ByteArrayInputStream(src)
        val gzipper = GZIPInputStream(inStream)
        try {
            inStream.use { ins ->
                gzipper.use { gz ->
                    val result: T = Gson().fromJson(InputStreamReader(gz, Charsets.UTF_8), java)
                    return result
                }
            }
        } catch (e: Exception) {
            throw e
        }
    }
}
