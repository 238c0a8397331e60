/*
 * Holds the details of one card payment as a data class that Gson reads and writes. Each property
 * is stored under a JSON key equal to its own name, so renaming a property does not change the
 * JSON format as long as its SerializedName stays the same.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

/**
 * Every property is mutable, and all except attributes are non-null Strings. Gson can still leave
 * a property null when the JSON omits its key. Any numbers inside attributes come back from
 * untyped JSON as Doubles.
 */
data class ICardPayment(
        @SerializedName("type")           var type:              String,
        @SerializedName("batchId")        var batchId:           String,
        @SerializedName("terminalTransId") var terminalTransId:   String,
        @SerializedName("authNumber")     var authNumber:        String,
        @SerializedName("cardNumber")     var cardNumber:        String,
        @SerializedName("cardName")       var cardName:          String,
        @SerializedName("archiveId")       var archiveId:          String,
        @SerializedName("entryMethod")    var entryMethod:       String,
        @SerializedName("verification")   var verification:      String,
        @SerializedName("customerReceipt") var customerReceipt:  String,
        @SerializedName("controlReceipt") var controlReceipt:    String,
        @SerializedName("aid")            var aid:               String,
        @SerializedName("tvr")            var tvr:               String,
        @SerializedName("tsi")            var tsi:               String,
        @SerializedName("language")       var language:          String,
        @SerializedName("posEntryMode")   var posEntryMode:      String,
        @SerializedName("terminalName")   var terminalName:      String,
        @SerializedName("terminalBatch")  var terminalBatch:     String,
        @SerializedName("attributes")     var attributes:        Map<String, Any>
) {
}
