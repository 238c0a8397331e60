/*
 * Translates the same markup tags that Plain strips into the printer control sequences written
 * inline below, so one tagged receipt can be rendered by either class. It follows the same order:
 * tags first, then raw CR and LF are dropped, and only <LF> becomes a newline.
 */
package net.landevan.pos.common.peripherals.encoding

class Star {
    companion object {
        fun format(text: String): String {
            var formattedText = text

            // For a barcode, regex group 1 (the text between "BARCODE " and the next ">") is
            // placed between a fixed prefix and a terminator. <LOGO> and <LOGO0> map to identical
            // bytes, as do </DOUBLESIZE> and </DOUBLEHEIGHT>. Unlisted tags reach the printer as
            // literal text.
            formattedText = formattedText
                .replace("""<BARCODE (.*?)>""".toRegex(RegexOption.MULTILINE)) {
                    "\u001bb\u0036\u0032\u0032\u0050" + it.groups[1]?.value + "\u001e"
                }
                .replace("<FEED5>", "\u001ba\u0005")
                .replace("<PARTIALCUT>", "\u001bd\u0003")
                .replace("<LEFT>", "\u001b\u001da\u0000")
                .replace("<CENTER>", "\u001b\u001da\u0001")
                .replace("<RIGHT>", "\u001b\u001da\u0002")
                .replace("<SWEDEN>", "\u001bR\u0005")
                .replace("<FONTA>", "\u001b\u001eF\u0000")
                .replace("<FONTB>", "\u001b\u001eF\u0001")
                .replace("<FONTC>", "\u001b\u001eF\u0002")
                .replace("<FEED_MIN>", "\u001b0")
                .replace("<FEED_NORMAL>", "\u001bz\u0001")
                .replace("<LOGO>", "\u001b\u001cp\u0001\u0000")
                .replace("<LOGO0>", "\u001b\u001cp\u0001\u0000")
                .replace("<BOLD>", "\u001bE")
                .replace("<EMPH>", "\u001bE")
                .replace("<NORMAL>", "\u001bF\u001bi\u0000\u0000")
                .replace("</EMPH>", "\u001bF")
                .replace("<CP1252>", "\u001b\u001dt\u0020")
                .replace("<DOUBLESIZE>", "\u001bi\u0001\u0001")
                .replace("</DOUBLESIZE>", "\u001bi\u0000\u0000")
                .replace("<DOUBLEHEIGHT>", "\u001bi\u0001\u0000")
                .replace("</DOUBLEHEIGHT>", "\u001bi\u0000\u0000")
                .replace("<DRAWER>", "\u0007")
                .replace("<BUZZER>", "\u001a")
                .replace("\r", "")
                .replace("\n", "")
                .replace("<LF>", "\n")
            return formattedText
        }
    }
}
