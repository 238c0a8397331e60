/*
 * Converts an Android Bitmap into an in-memory 1-bit-per-pixel BMP image. write works out the
 * padded row sizes, reads the pixels into an int array, and writes the 14-byte file header and the
 * 40-byte info header in little-endian order through writeInt and writeShort. It then writes a
 * two-entry palette and the rows from bottom to top, packing eight pixels into each byte with
 * write8BitForPixel and padding every row to a multiple of 4 bytes.
 */
package net.landevan.pos.common.utils

import android.graphics.Bitmap

import java.io.ByteArrayOutputStream
import java.io.IOException

/***
 * BMP format
 */
object BmpUtil {
    private const val BYTE_PER_PIXEL = 8
    private const val BMP_WIDTH_OF_TIMES = 4

    fun write(orgBitmap: Bitmap): ByteArrayOutputStream {
        val biWidth = orgBitmap.width
        var biHeight = orgBitmap.height
        // Rounds the width up to a multiple of 8 pixels so every group of eight fills one byte.
        // For example, a width of 100 gives (100+7)/8*8 = 104.
        val rowPixels = (biWidth + BYTE_PER_PIXEL - 1) / BYTE_PER_PIXEL * BYTE_PER_PIXEL
        // Bytes per row, rounded up to a multiple of 4 as BMP rows require. For example, 104
        // pixels is 13 bytes, and (13+3)/4*4 = 16.
        val rowBytes = (rowPixels / BYTE_PER_PIXEL + BMP_WIDTH_OF_TIMES - 1) / BMP_WIDTH_OF_TIMES * BMP_WIDTH_OF_TIMES
        // Size of the pixel data. For example, 16 bytes per row times 50 rows gives 800.
        val bitmap = rowBytes * biHeight
        // The 54 header bytes plus the 8 palette bytes come before the pixel data. For the example
        // above the total is 54+8+800 = 862.
        val bfSize: Int = 54 + /*
         * 调色板
         */
            8 + bitmap

        // Holds one ARGB int per pixel, each row widened to a multiple of 8 pixels.
        val pixels = IntArray(rowPixels * biHeight)
        // A stride of rowPixels makes row r start at index r*rowPixels, which is the layout the
        // row loop below indexes.
        orgBitmap.getPixels(pixels, 0, rowPixels, 0, 0, biWidth, biHeight)

        // The stream is presized to the exact file size, so it does not need to grow while
        // writing.
        val bos = ByteArrayOutputStream(bfSize)

        // The byte-array write calls are declared to throw IOException, which is why this try
        // block is needed.
        try {
            /*
             * 写入位图文件头信息，具体结构请百度“BMP 图像文件组成”
             */
            /* bfType 位图文件的类型，必须为“BM” */
            bos.write('B'.code)
            bos.write('M'.code)
            /* bfSize 位图文件的大小，以字节为单位 */
            bos.write(writeInt(bfSize))
            /* bfReserved1 位图文件保留字，必须为0 */
            bos.write(writeShort(0))
            /* bfReserved2 位图文件保留字，必须为0 */
            bos.write(writeShort(0))
            /* bfOffBits 位图数据的起始位置，以相对于位图 */
            bos.write(writeInt(54 + /* 调色板 */8))
            /* biSize 本结构所占用字节数 */
            bos.write(writeInt(40))
            /* biWidth 位图的宽度，以像素为单位 */
            bos.write(writeInt(biWidth))
            /* biHeight 位图的高度，以像素为单位 */
            bos.write(writeInt(biHeight))
            /* biPlanes 目标设备的级别，必须为1 */
            bos.write(writeShort(1))
            /* biBitCount 每个像素所需的位数，必须是1(双色), 4(16色)，8(256色)或24(真彩色)之一 */
            bos.write(writeShort(1))
            /* biCompression 位图压缩类型，必须是 0(不压缩), 1(BI_RLE8压缩类型)或2(BI_RLE4压缩类型)之一 */
            bos.write(writeInt(0))
            /* biSizeImage 位图的大小，以字节为单位 */
            bos.write(writeInt(bitmap))
            /* biXPelsPerMeter 位图水平分辨率，每米像素数 */
            bos.write(writeInt(0))
            /* biYPelsPerMeter 位图垂直分辨率，每米像素数 */
            bos.write(writeInt(0))
            /* biClrUsed 位图实际使用的颜色表中的颜色数 */
            bos.write(writeInt(0))
            /* biClrImportant 位图显示过程中重要的颜色数 */
            bos.write(writeInt(0))

            /*
             * 写入颜色表，数值表示颜色的十六进制，例如0x00ffffff
             */
            /* 颜色0为黑色 */
            bos.write(writeInt(0))
            /* 颜色1为白色 */
            bos.write(writeInt(0x00ffffff))

            /*
             * bmp格式的像素是从下到上, 从左至右
             */
            for (i in biHeight downTo 1) {
                // Array row i-1 is written first because a positive biHeight means BMP rows run
                // bottom-up. With rowPixels 104 and i = 50, the range is 5096..<5200 in steps of
                // 8, which gives 13 bytes.
                val rec = (i - 1) * rowPixels..<i * rowPixels step BYTE_PER_PIXEL
                // j+7 always stays inside the row, because rowPixels is a multiple of 8.
                for (j in rec) {
                    /* 8个像素合成1个字节 */
                    bos.write(
                        write8BitForPixel(
                            pixels[j],
                            pixels[j + 1],
                            pixels[j + 2],
                            pixels[j + 3],
                            pixels[j + 4],
                            pixels[j + 5],
                            pixels[j + 6],
                            pixels[j + 7]
                        )
                    )
                }
                // Pads each row to a multiple of 4 bytes.
                bos.write(ByteArray(rowBytes - rowPixels / BYTE_PER_PIXEL))
            }
        } catch (e: IOException) {
            // On failure the stack trace is printed, and the partly written stream is still
            // returned.
            e.printStackTrace()
        }

        // The caller takes the image from the returned stream, for example with toByteArray.
        return bos
    }

    private fun isBitmapWidthLastPixcel(biWidth: Int, i: Int): Boolean {
        return i > 0 && i % (biWidth - 1) == 0
    }

    private fun isBmpWidth4Times(biWidth: Int): Boolean {
        return (biWidth % BMP_WIDTH_OF_TIMES) > 0
    }

    /**
     * 0xaabbccdd int型變量轉換為長度為4的byte數組(將int值的4字節寫入byte數組), 采用小端模式(Little-Endian)
     *
     * @param number
     * 需要轉換的int變量
     * @return byte[4] 如存在溢出，則截取低位賦值 **
     */
    private fun writeInt(number: Int): ByteArray {
        // Writes the lowest byte first. For example, 862 (0x035E) becomes 5E 03 00 00.
        val b = ByteArray(4)
        b[0] = (number and 0x000000ff).toByte() // 最後8位
        b[1] = ((number and 0x0000ff00) shr 8).toByte() // 中間8位
        b[2] = ((number and 0x00ff0000) shr 16).toByte() // 中間8位
        b[3] = ((number and 0xff000000.toInt()) shr 24).toByte() // 最前8位
        return b
    }

    /**
     * 低字節在前 **
     */
    private fun writeShort(s: Short): ByteArray {
        // Writes the low byte first. For example, 1 becomes 01 00.
        val b = ByteArray(2)
        b[0] = (s.toInt() and 0x00ff).toByte()
        b[1] = ((s.toInt() and 0xff00) shr 8).toByte()
        return b
    }

    /**
     * 将颜色的低3字节按低位在前写入.
     */
    private fun write24BitForPixel(color: Int): ByteArray {
        val b = ByteArray(3)
        b[0] = (color and 0x000000ff).toByte() /* B0低位 */
        b[1] = ((color and 0x0000ff00) shr 8).toByte() /* B1中间 */
        b[2] = ((color and 0x00ff0000) shr 16).toByte() /* B2高位 */
        return b
    }


    /**
     * 以8个像素为单位为一个字节，RGB值为0的像素对应位为1，第一个像素在最高位 **
     */
    private fun write8BitForPixel(
        pixA: Int, pixB: Int, pixC: Int, pixD: Int,
        pixE: Int, pixF: Int, pixG: Int, pixH: Int
    ): ByteArray {
        val b = ByteArray(1)
        // A black pixel (RGB 0, any alpha) sets a bit, which selects palette entry 1, white; other
        // colours print black.
        if (pixA and 0xFFFFFF == 0) {
            // pixA is the leftmost pixel of the group and goes into the most significant bit, the
            // order 1-bit BMP rows use.
            b[0] = (b[0].toInt() or 0b10000000).toByte()
        }
        if (pixB and 0xFFFFFF == 0) {
            b[0] = (b[0].toInt() or 0b01000000).toByte()
        }
        if (pixC and 0xFFFFFF == 0) {
            b[0] = (b[0].toInt() or 0b00100000).toByte()
        }
        if (pixD and 0xFFFFFF == 0) {
            b[0] = (b[0].toInt() or 0b00010000).toByte()
        }
        if (pixE and 0xFFFFFF == 0) {
            b[0] = (b[0].toInt() or 0b00001000).toByte()
        }
        if (pixF and 0xFFFFFF == 0) {
            b[0] = (b[0].toInt() or 0b00000100).toByte()
        }
        if (pixG and 0xFFFFFF == 0) {
            b[0] = (b[0].toInt() or 0b00000010).toByte()
        }
        if (pixH and 0xFFFFFF == 0) {
            b[0] = (b[0].toInt() or 0b00000001).toByte()
        }
        return b
    }


}
