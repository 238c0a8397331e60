/*
 * Turns tagged receipt text and bitmaps into printer command data. format rewrites markup tags
 * such as <BARCODE ...>, <CENTER> or <DRAWER> into escape sequences and returns the result as a
 * string. ConvertBitmapToNV packs an image into a 1-bit stored-image command held in a byte
 * stream. The two functions share no state and can be called in any order, and neither sends
 * anything itself.
 */
package net.landevan.pos.common.peripherals.printer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect

import java.io.ByteArrayOutputStream

import timber.log.Timber

class SunMi {
    companion object {

        /**
         * Carriage returns and line feeds are stripped before any tag is replaced, so only <LF>
         * tags produce line breaks in the output. Unknown tags pass through unchanged.
         */
        fun format(text: String): String{
            // The lazy group stops at the first '>', so <BARCODE 12345> captures 12345. The length
            // character counts the captured text plus the two characters of the {B prefix, so 5 +
            // 2 = 7.
            var data = Regex("<BARCODE (.*?)>",RegexOption.MULTILINE).replace(text.replace("\r","").replace("\n","")){
                val temp = it.groups[1]?.value
                "\u001dH\u0002\u001dh\u0050\u001dk\u0049${((temp?.length ?: 0) + 2).toChar()}{B$temp"
            }.replace("<FEED5>","\u001bd\u0005")
                .replace("<PARTIALCUT>","\u001dV\u0001")
                .replace("<LEFT>","\u001ba\u0000") // justification
                .replace("<CENTER>","\u001ba\u0001")
                .replace("<RIGHT>","\u001ba\u0002")
                .replace("<SWEDEN>","\u001bR\u0005") // codetable
                .replace("<FONTA>","\u001bM\u0000") // fontA
                .replace("<FONTB>","\u001bM\u0001") // fontB
                .replace("<FONTC>","\u001bM\u0002") // fontC

                .replace("<FEED_MIN>","\u001b3\u0000") // line spacing min
                .replace("<FEED_NORMAL>","\u001b2") // line spacing normal
                .replace("<LOGO>","\u001cp\u0001\u0000") // print logo
                .replace("<LOGO0>","\u001cp\u0001\u0000") // logo mode 0
                .replace("<BOLD>","\u001bE\u0001") // bold
                .replace("<EMPH>","\u001bE\u0001") // bold
                .replace("<NORMAL>","\u001b!\u0000") // normal
                .replace("</EMPH>","\u001bE\u0000") // normal
                .replace("<CP1252>","\u001bt\u0010")
                .replace("<DOUBLEWIDTH>","\u001d!\u0010") // double width
                .replace("</DOUBLEWIDTH>","\u001d!\u0000") // single width
                .replace("<DOUBLEHEIGHT>","\u001d!\u0001") // double height
                .replace("</DOUBLEHEIGHT>","\u001d!\u0000") // single height
                .replace("<DOUBLESIZE>","\u001d!\u0011") // double size
                .replace("</DOUBLESIZE>","\u001d!\u0000") // single size
                .replace("<DRAWER>","\u001bp\u0000\u003c\u0078")
                .replace("<BUZZER>","\u001bB\u0002\u0002")
                .replace("<LF>","\n")
            Timber.i("Printing:$data")
            return data
        }

        fun ConvertBitmapToNV(bitmap: Bitmap): ByteArrayOutputStream {
            var image = bitmap
            // When resizing, the image is stretched into the new size, not cropped. For example,
            // width 100 and height 50 become 104 by 56, and width 100 with height 600 becomes 104
            // by min(512, 608) = 512. After this step both sides are always multiples of 8.
            if (((image.getWidth() % 8 != 0) || (image.getHeight() % 8 != 0) || (image.getHeight() > 512))) {
                val newAlphabet = Bitmap.createBitmap(Math.min(504, (image.getWidth() + 8 - image.getWidth() % 8)), Math.min(
                    512, (image.getHeight() + 8 - image.getHeight() % 8)), Bitmap.Config.ARGB_8888)
                val canvas = Canvas(newAlphabet)
                canvas.drawBitmap(image, null, Rect(0, 0, newAlphabet.getWidth(), newAlphabet.getHeight()), null)
                image = newAlphabet
            }
            // One bit per pixel, so a 104 by 56 image gives 104 * 56 / 8 = 728 data bytes, which
            // the loops below write exactly.
            val int_length = image.getWidth() * image.getHeight() / 8
            val baos = ByteArrayOutputStream((int_length+10))

            Timber.i("width=" + image.getWidth() + ", height=" + image.getHeight()
                    + ", len=" + (int_length + 10+4));
            // 初始化打印机
            baos.write(0x1B)
            baos.write('='.toInt())
            baos.write(1)

            //构建nv图片打印命令
            baos.write(0x1C)
            baos.write('q'.toInt())
            baos.write(1)//只存储一张图片
            // Width and height are sent in units of 8 pixels, low byte first, so 104 by 56 gives
            // 13, 0 and then 7, 0.
            var temp = image.getWidth()/8
            baos.write(temp and 0xff)//图片的字节宽度 (xH占8位 xL占8位 总共（xL+xH*256）字节数据)
            temp = temp shr 8
            baos.write(temp)
            Timber.i("" + (image.getWidth()/8 and 0xff) + " " + temp)

            temp = image.getHeight()/8
            baos.write(temp and 0xff)//图片高度len/width
            temp = temp shr 8
            baos.write(temp)
            Timber.i("" + (image.getHeight()/8 and 0xff) + " " + temp)

            val red = IntArray(8)
            val green = IntArray(8)
            val blue = IntArray(8)
            val result = BooleanArray(8)
            var total=0;
            // Bytes run column by column from left to right. Within a column, each byte holds 8
            // vertical pixels with the top one in the highest bit, because bits is doubled before
            // each new pixel is added.
            for (j in 0..image.getWidth()-1) { //按列打印 从左到右
                for (k in 0..image.getHeight()-1 step 8) { //每列从上到下，每次8个像素组成一个字节
                    var bits = 0
                    for (bit in 0..7) {
                        var pixel: Int = 0
                        try {
                            pixel = image.getPixel(j, k + bit)
                        } catch (e: Exception) {
                            // A pixel that cannot be read counts as 0, which the threshold below
                            // turns into a printed dot.
                            pixel = 0
                        }
                        //把每个像素分成rgb三色
                        red[0] = pixel shr 16 and 0xff
                        green[0] = pixel shr 8 and 0xff
                        blue[0] = pixel and 0xff
                        //根据亮度值将每个rgb颜色转换成黑白色
                        val avegray = (0.59 * green[0] + 0.3 * red[0] + 0.11
                                * blue[0]).toInt()
                        result[0] = avegray<128
                        bits=bits*2+if(result[0]){1}else{0}
                    }
                    baos.write(bits)
                    total++
                }
            }
            Timber.i("Total="+total);

            // The stream holds only the header and the image data. Any feed or cut must be
            // appended by the caller.
            return baos
        }
    }
}
