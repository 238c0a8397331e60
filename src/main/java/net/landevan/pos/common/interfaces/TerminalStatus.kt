/*
 * Holds a terminal status report that Gson reads from or writes to JSON, with the SerializedName
 * annotations mapping the capitalized JSON keys onto the camel-case properties.
 */
package net.landevan.pos.common.interfaces

import com.google.gson.annotations.SerializedName

/**
 * Every property is a nullable String that defaults to null, so a key missing from the JSON leaves
 * its property null. Flag-like entries such as Connected, IsOpen or TerminalReady are kept as text
 * rather than booleans, so callers must compare strings.
 */
data class TerminalStatus(
    @SerializedName("Type") var type:String?=null,
    @SerializedName("Connected") var connected:String?=null,
    @SerializedName("TerminalId") var terminalId:String?=null,
    @SerializedName("TerminalType") var terminalType:String?=null,
    @SerializedName("Connection") var connection:String?=null,
    @SerializedName("RejectCode") var rejectCode:String?=null,
    @SerializedName("RejectInfo") var rejectInfo:String?=null,
    @SerializedName("SiteID") var siteID:String?=null,
    @SerializedName("TerminalSerialNumber") var terminalSerialNumber:String? = null,
    @SerializedName("TerminalSwcVersion") var terminalSwcVersion:String?=null,
    @SerializedName("BaxiVersion") var baxiVersion:String?=null,
    @SerializedName("IsOpen") var isOpen:String?=null,
    @SerializedName("Port") var port:String?=null,
    @SerializedName("TerminalReady") var terminalReady:String?=null,
    @SerializedName("TidSupervision") var tidSupervision:String?=null,
    @SerializedName("PowerCycleCheck") var powerCycleCheck:String?=null,
    @SerializedName("Status") var status:String?=null,
    @SerializedName("Environment") var environment:String?=null,
    @SerializedName("TcsMsgAvailable") var tcsMsgAvailable:String?=null,
    @SerializedName("Software") var software:String?=null,
    @SerializedName("Features") var features:String?=null
    )
