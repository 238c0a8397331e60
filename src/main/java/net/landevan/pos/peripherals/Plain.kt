/*
 * Turns tagged receipt text into plain text by deleting the known formatting tags and all line
 * breaks.
 */
package net.landevan.pos.peripherals

class Plain {
    companion object {

        /**
         * BARCODE tags are removed up to the first closing bracket. CR and LF are deleted before
         * <LF> becomes a newline, so only <LF> tags break lines. For example,
         * "<CENTER>Total\n<LF>" becomes "Total" followed by a newline. Tags not listed stay in the
         * text.
         */
        fun format(text: String): String {
            return text
                .replace("<BARCODE (.*?)>".toRegex(RegexOption.MULTILINE)) { r -> "" }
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
