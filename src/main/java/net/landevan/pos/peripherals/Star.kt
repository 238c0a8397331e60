/*
 * Turns the app's tagged receipt markup into plain text for a Star printer. Barcode tags keep only
 * their data, every other listed tag is removed, and line breaks come only from <LF> markers.
 */
package net.landevan.pos.peripherals

import kotlin.text.RegexOption

class Star {

    companion object {

        /**
         * Raw CR and LF are stripped before <LF> becomes '\n', so "A\r\n<LF>B" yields "A\nB". In
         * the reverse order the new breaks would be erased too.
         */
        fun format(text: String): String {
            return text
                    // barcode tags become their data followed by a NUL
                .replace("<BARCODE (.*?)>".toRegex(RegexOption.MULTILINE)) {
                    // The lazy group stops at the first '>', so "<BARCODE 123><LF>" becomes "123",
                    // a NUL, then a newline.
                    StringBuilder("").append(it.groups[1]?.value).append('\u0000').toString()
                }

                .replace("<FEED5>", "")
                .replace("<PARTIALCUT>", "")
                .replace("<LEFT>", "")
                .replace("<CENTER>", "")
                .replace("<RIGHT>", "")

                .replace("<SWEDEN>", "")

                .replace("<FONTA>", "")
                .replace("<FONTB>", "")
                .replace("<FONTC>", "")
                .replace("<FEED_MIN>", "")
                .replace("<FEED_NORMAL>", "")
                .replace("<LOGO>", "")
                .replace("<LOGO0>", "")
                .replace("<BOLD>", "")
                .replace("<EMPH>", "")
                .replace("<NORMAL>", "")

                .replace("</EMPH>", "")
                .replace("<CP1252>", "")

                .replace("<DOUBLESIZE>", "")
                .replace("</DOUBLESIZE>", "")

                .replace("<DOUBLEHEIGHT>", "")
                .replace("</DOUBLEHEIGHT>", "")

                .replace("<DRAWER>", "")
                .replace("<BUZZER>", "")

                .replace("\r", "")
                .replace("\n", "")
                .replace("<LF>", "\n")
        }
    }
}
