/*
 * Declares the members a point-of-sale network implementation must provide; it holds no state or
 * logic, so any required call order and behavior rest with each implementer.
 */
package net.landevan.pos.interfaces

import net.landevan.pos.PeerData

interface IPosNetwork {
    var host : String?
    var running :Boolean
    fun start()
    fun stop()
    fun commCheck()
    @Throws(InterruptedException::class)
    fun updateTable(timestamp:String, number:Long ,table:String,cashier :String,state :String, json:String)
    @Throws(InterruptedException::class)
    fun syncCashiers()
    fun syncBusinessDay()
    fun lock (reason : String)
    fun unlock ()
    fun report() : HashMap<String,String>?
    fun activePeers() : String
    fun postTransaction(transraw : String) : String?
    @Throws(InterruptedException::class)
    fun businessDay(method : String,timestamp: String,guid : String,json : String)
    @Throws(InterruptedException::class)
    fun lockTable(table :String, posName:String):Unit
    @Throws(InterruptedException::class)
    fun unlockTable(table: String): Unit
    @Throws(InterruptedException::class)
    fun deleteTable(table :String):Unit
    fun clearOrder()
    fun addOrder()
    fun  getPeerList () : Map<String,PeerData>
    var myIpStr: String
    fun receiptNumber(value : String): Long

}
