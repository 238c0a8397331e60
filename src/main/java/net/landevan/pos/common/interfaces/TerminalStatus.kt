package net.landevan.pos.common.interfaces

/**
 * Every field is a mutable nullable String defaulting to null, so an empty instance can be filled
 * piecemeal; unset fields stay null and still count in equality.
 */
data class TerminalStatus(
    var Type:String?=null,
    var Connected:String?=null,
    var TerminalId:String?=null,
    var TerminalType:String?=null,
    var Connection:String?=null,
    var RejectCode:String?=null,
    var RejectInfo:String?=null,
    var SiteID:String?=null,
    var TerminalSerialNumber:String? = null,
    var TerminalSwcVersion:String?=null,
    var BaxiVersion:String?=null,
    var IsOpen:String?=null,
    var Port:String?=null,
    var TerminalReady:String?=null,
    var TidSupervision:String?=null,
    var PowerCycleCheck:String?=null,
    var Status :String?=null,
    var Environment:String?=null,
    var TcsMsgAvailable:String?=null,
    var Software:String?=null,
    var Features:String?=null
    )
