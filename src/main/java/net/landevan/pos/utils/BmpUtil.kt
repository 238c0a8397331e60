/*
 * Converts an Android Bitmap into an in-memory 1-bit BMP. The output is a 14-byte file header, a
 * 40-byte info header and a two-entry palette, followed by packed pixel rows. Rows are written
 * bottom row first, as BMP requires for a positive height. Each row packs eight pixels per byte
 * with the leftmost pixel in the high bit, and is zero-padded to a multiple of 4 bytes. All header
 * integers are little-endian through writeInt and writeShort.
 */
package net.landevan.pos.utils

import android.graphics.Bitmap

import java.io.ByteArrayOutputStream
import java.io.IOException

import kotlin.experimental.and
import kotlin.experimental.or

object BmpUtil {
    private val BMP_WIDTH_OF_TIMES = 4
    private val BYTE_PER_PIXEL = 8


    /**
     * bitmap to 1-bit monochrome BMP
     *
     * @param orgBitmap
     * @return ByteArrayOutputStream
     */
    fun write(orgBitmap: Bitmap) : java.io.ByteArrayOutputStream {
        val bWidth = orgBitmap.width
        var bHeight = orgBitmap.height
        // Bytes per row: the width is rounded up to whole bytes, then up to a multiple of 4. For
        // example, width 100 gives (100+7)/8 = 13 data bytes, padded to 16.
        val rowBytes = ((bWidth + BYTE_PER_PIXEL - 1) / BYTE_PER_PIXEL + BMP_WIDTH_OF_TIMES - 1) /
                BMP_WIDTH_OF_TIMES * BMP_WIDTH_OF_TIMES
        val size = rowBytes * bHeight
        val colorsNum = 2
        // Pixel data starts after the 14 + 40 header bytes and 2 palette entries of 4 bytes each:
        // 54 + 8 = 62.
        val offset = 54 + colorsNum * 4
        // For example, a 100x50 bitmap gives 16*50 = 800 pixel bytes + 62 = 862 bytes in total.
        val fileSize = size + offset

        val pixcels = IntArray(bWidth * bHeight)
        orgBitmap.getPixels(pixcels, 0, bWidth, 0, 0, bWidth, bHeight)

        // The initial capacity equals the exact file length, so the buffer never has to grow.
        val bos = java.io.ByteArrayOutputStream(fileSize)

        //fileHead
        try {
            bos.write(0x42) //B
            bos.write(0x4D) //M

            //文件总大小
            bos.write(writeInt(fileSize))
            //备用
            bos.write(writeShort(0))
            bos.write(writeShort(0))
            //偏移量 位->字节
            bos.write(writeInt(offset))

            //bmp Info

            //Size This header size
            bos.write(writeInt(40))
            bos.write(writeInt(bWidth))
            // The height is written here, before the loop below counts bHeight down to 0, so the
            // header must come first.
            bos.write(writeInt(bHeight))
            //Planes  为目标设备说明颜色平面数,Windows总和为1
            //byte[2]
            bos.write(writeShort(1))
            //BitCount  每个像素的位数,1位图像为1色
            //byte[2]
            bos.write(writeShort(1))

            //byte[4] compression  压缩类型，如果有压缩的话，BI_RLE8,BI_RLE4,BI_BITFIELDS 三
            bos.write(writeInt(0))
            //byte[4] SizeImage  = row bytes (padded to 4) * Hight
            bos.write(writeInt(size))
            //byte[4] XPelsPerMeter  X方向分辨率
            bos.write(writeInt(0))
            //byte[4] YPelsPerMeter y方向分辨率
            bos.write(writeInt(0))
            //byte[4] ClrUserd  说明该位图实际用到的颜色数，如果该值为零,则用到的颜色数为2的COLORSNUM次幂
            bos.write(writeInt(0))
            //byte[4] ClrImportant  说明该位图中重要的颜色索引的个数,如果是0,所有颜色都是重要的
            bos.write(writeInt(0))
            //调色板,这里把单色的调成黑白色,B G R A
            //byte[4] 0
            bos.write(writeInt(0))
            //byte[4] 0xffffff
            bos.write(writeInt(0xffffff))

            // Walks rows from the bottom one (index bHeight-1) up to the top, using bHeight itself
            // as the counter.
            while (bHeight > 0) {
                val rowStart = (bHeight - 1) * bWidth
                for (x in 0 until bWidth step BYTE_PER_PIXEL) {
                    // Past the right edge, pixelAt returns -1, which is not black, so the trailing
                    // bits of the last byte stay 0. For example, width 10 gives bytes for x=0 and
                    // x=8, and the second byte has its 6 low bits clear.
                    val rs = write8BitForPixel(
                        pixelAt(pixcels, rowStart, bWidth, x), pixelAt(pixcels, rowStart, bWidth, x + 1),
                        pixelAt(pixcels, rowStart, bWidth, x + 2), pixelAt(pixcels, rowStart, bWidth, x + 3)
                        , pixelAt(pixcels, rowStart, bWidth, x + 4), pixelAt(pixcels, rowStart, bWidth, x + 5),
                        pixelAt(pixcels, rowStart, bWidth, x + 6), pixelAt(pixcels, rowStart, bWidth, x + 7)
                    )
                    bos.write(rs)
                }
                // Pads the row from its data byte count up to rowBytes. For width 100 that writes
                // 16 - 13 = 3 zero bytes.
                for (p in (bWidth + BYTE_PER_PIXEL - 1) / BYTE_PER_PIXEL until rowBytes) {
                    bos.write(0)
                }
                bHeight--
            }

        } catch (e: IOException) {
            e.printStackTrace()
        }
        return bos
    }

    private fun pixelAt(pixels: IntArray, rowStart: Int, bWidth: Int, x: Int): Int {
        return if (x < bWidth) pixels[rowStart + x] else -1
    }

    /**
     * Little-endian 4-byte form, low byte first. For example, 862 (0x035E) becomes 5E 03 00 00.
     */
    private fun writeInt(value: Int): ByteArray {
        val b0: Byte = (value and 0xff).toByte()
        val b1: Byte = ((value and 0xff00) shr 8).toByte()
        val b2: Byte = ((value and 0xff0000) shr 16).toByte()
        val b3: Byte = ((value and -0x1000000) shr 24).toByte()
        return byteArrayOf(b0, b1, b2, b3)
    }

    /**
     * Little-endian 2-byte form, low byte first.
     */
    private fun writeShort(value: Short): ByteArray {
        val b0 = (value and 0xff.toShort()).toByte()
        val b1 = ((value and 0xff00.toShort()).toInt() shr 8).toByte()
        return byteArrayOf(b0, b1)
    }

    private fun write24BitForPixel(value: Int): ByteArray {
        val bytes = ByteArray(3)
        bytes[0] = (value and 0xff).toByte()
        bytes[1] = ((value and 0xff00) shr 8).toByte()
        bytes[2] = ((value and 0xff0000) shr 16).toByte()
        return bytes
    }

    // packs eight pixels into one byte, a bit is set for each pixel whose colour is black (RGB 0)
    private fun write8BitForPixel(
        pix0: Int, pix1: Int, pix2: Int, pix3: Int, pix4: Int
        , pix5: Int, pix6: Int, pix7: Int
    ): ByteArray {
        val bytes = byteArrayOf(0b00000000.toByte())
        if (pix7 and 0xFFFFFF == 0) bytes[0] = bytes[0] or 0b00000001
        if (pix6 and 0xFFFFFF == 0) bytes[0] = bytes[0] or 0b00000010
        if (pix5 and 0xFFFFFF == 0) bytes[0] = bytes[0] or 0b00000100
        if (pix4 and 0xFFFFFF == 0) bytes[0] = bytes[0] or 0b00001000
        if (pix3 and 0xFFFFFF == 0) bytes[0] = bytes[0] or 0b00010000
        if (pix2 and 0xFFFFFF == 0) bytes[0] = bytes[0] or 0b00100000
        if (pix1 and 0xFFFFFF == 0) bytes[0] = bytes[0] or 0b01000000
        if (pix0 and 0xFFFFFF == 0) bytes[0] = bytes[0] or 0b10000000.toByte()
        return bytes
    }

    private fun isBitmapWidthLastPixcel(bWidth: Int, index: Int): Boolean {
        return index > 0 && index % (bWidth - 1) == 0
    }

    private fun isBmpWidth4Times(bWidth: Int): Boolean {
        return bWidth % BMP_WIDTH_OF_TIMES > 0
    }
}
