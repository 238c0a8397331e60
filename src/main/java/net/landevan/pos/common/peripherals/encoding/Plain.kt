/*
 * Strips the receipt markup tags so that text meant for a printer can be output as plain text.
 * Barcode tags are removed together with their content, using a non-greedy match up to the first
 * ">".
 */
package net.landevan.pos.common.peripherals.encoding

class Plain {
    companion object {
        fun format(text: String): String {
            var formattedText = text

            // Order matters here. Raw CR and LF are dropped before <LF> tags become newlines, so
            // the only line breaks in the result come from <LF>. Tags not listed here pass through
            // as literal text.
            formattedText = formattedText
                .replace("""<BARCODE (.*?)>""".toRegex(RegexOption.MULTILINE)) {
                    ""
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
            return formattedText
        }
    }
}
