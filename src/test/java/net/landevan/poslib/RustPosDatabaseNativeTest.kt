package net.landevan.poslib

import com.google.gson.JsonParser
import java.io.File
import java.lang.reflect.InvocationTargetException
import java.net.URLClassLoader
import java.nio.file.Files
import javax.tools.ToolProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test

/**
 * RustPosDatabase.kt waits for the reworked IPosDatabase, so its natives are reached through a class of
 * the same name made here from its `external fun` lines, in a loader of its own with a copy of libjniapi.
 */
class RustPosDatabaseNativeTest {
    private val types = mapOf("Long" to "long", "Int" to "int", "Boolean" to "boolean", "Double" to "double",
        "String" to "String", "ByteArray" to "byte[]", "Unit" to "void")

    private fun nativeClass(): Class<*> {
        val dir = Files.createTempDirectory("rustdb").toFile()
        val lib = File(System.getProperty("pos.native.dir"), "libjniapi.so").copyTo(File(dir, "libjniapi.so"))
        val natives = File("src/main/java/net/landevan/poslib/RustPosDatabase.kt").readLines()
            .mapNotNull { Regex("""external fun (\w+)\((.*)\)(?:: (\w+))?""").find(it)?.destructured }
            .joinToString("\n") { (name, params, ret) ->
                val ps = params.split(",").joinToString(", ") { p ->
                    val (n, t) = p.split(":").map { it.trim() }
                    types.getValue(t.removeSuffix("?")) + " " + n
                }
                "public native ${types.getValue(ret.ifEmpty { "Unit" })} $name($ps);"
            }
        val src = File(dir, "net/landevan/poslib/RustPosDatabase.java").apply { parentFile.mkdirs() }
        src.writeText("package net.landevan.poslib; public class RustPosDatabase {\n" +
            "static { System.load(\"${lib.path}\"); }\n$natives\n}")
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.path, src.path))
        return URLClassLoader(arrayOf(dir.toURI().toURL()), ClassLoader.getPlatformClassLoader())
            .loadClass("net.landevan.poslib.RustPosDatabase")
    }

    private val cls = nativeClass()
    private val db = cls.getDeclaredConstructor().newInstance()
    private fun call(name: String, vararg args: Any?): Any? = try {
        cls.methods.first { it.name == name }.invoke(db, *args)
    } catch (e: InvocationTargetException) { throw e.cause!! }
    private fun json(name: String, vararg args: Any?) = JsonParser.parseString(call(name, *args) as String)

    @Test
    fun storesAndReturnsReceiptsTablesAndOrders() {
        val h = call("ICreate", File(Files.createTempDirectory("pos").toFile(), "agent.sqlite3").path) as Long
        call("ICreateStructure", h)
        val receipt = """{"id":"r-5","cashier":{"id":"anna"},"tenderLines":[{"tenderName":"Cash"}],"salesLines":[{"productName":"Kahvi"}]}"""
        call("ISaveTransaction", h, 1700000000123L, 5L, "SALES", "anna", receipt, "bd1", false, 1250L, 7)
        val r = json("IGetTransaction", h, 5L).asJsonObject
        assertEquals("2023-11-14T22:13:20.123Z", r["Time"].asString)
        assertEquals(1250L, r["Total"].asLong)
        assertEquals(false, r["Sync"].asBoolean)
        assertEquals(receipt, r["Json"].asString)
        assertEquals(0, json("IGetTransaction", h, 99L).asJsonObject["Number"].asInt)
        val list = json("IGetTransactionList", h, "bd1").asJsonArray[0].asJsonObject
        assertEquals("r-5 anna 12.5 [\"Cash\"] [\"Kahvi\"]",
            listOf("Guid", "Cashier", "Amount", "Payments", "Items").joinToString(" ") { list[it].toString().trim('"') })
        assertEquals(1, json("ITransmitReceipts", h).asJsonArray.size())
        call("ISetTransmittedReceipt", h, 5L)
        assertEquals(0L, call("ICountUntransmitted", h))

        call("IStoreTable", h, "2024-01-02T03:04:05.000Z", 3L, "T1", "anna", "open", "anna - pos1", "{\"rows\":1}")
        val t = json("IGetTable", h, "T1", null).asJsonObject
        assertEquals("2024-01-02T03:04:05.000Z anna - pos1 3", "${t["Time"].asString} ${t["Locked"].asString} ${t["Order"].asLong}")
        try {
            call("IStoreTable", h, "2024-01-02T03:05:00.000Z", 3L, "T1", "bob", "open", "bob - pos2", "{}")
            fail("a table locked by another is stored")
        } catch (e: Exception) {
            assertEquals("lock mismatch anna - bob", e.message)
        }
        assertEquals("T1", json("ICloseTable", h, "T1").asJsonObject["Table"].asString)
        assertEquals(0, json("IGetAllTables", h).asJsonArray.size())

        assertEquals(2, call("IIncrementCounter", h, "ORDERS"))
        call("ISaveOrder", h, 2L, 5L, "2024-01-02T03:04:05.000Z", "{\"lines\":[]}")
        val o = json("IGetOrders", h).asJsonArray[0].asJsonObject
        assertEquals("2 5 2024-01-02T03:04:05.000Z", "${o["OrderNum"]} ${o["ReceiptNum"]} ${o["Timestamp"].asString}")
        call("IClearAllOrders", h)
        assertEquals(0, json("IGetOrders", h).asJsonArray.size())
        assertEquals(1, call("IIncrementCounter", h, "ORDERS"))
        assertEquals("[{\"n\":1}]", call("IQueryWithResultList", h, "SELECT count(*) n FROM Receipt"))
        call("IDestroy", h)
    }

    @Test
    fun parkedReceiptsAreHandedOutOnceAndFilesKeepTheirBytes() {
        val h = call("ICreate", File(Files.createTempDirectory("pos").toFile(), "agent.sqlite3").path) as Long
        call("ICreateStructure", h)
        assertTrue(call("IStoreReceipt", h, 0L, 8L, 0L, "anna", "{}") as Boolean)
        val id = json("IGetParkedReceipts", h).asJsonArray[0].asJsonObject["Number"].asLong
        assertEquals("anna", json("IGetReceiptFromStore", h, id).asJsonObject["Clerk"].asString)
        assertEquals(null, call("IGetReceiptFromStore", h, id))
        call("IPutFile", h, "logo", "RECEIPT_LOGO0", "image/png", null, byteArrayOf(1, 2, 3))
        assertEquals(listOf<Byte>(1, 2, 3), (call("IGetFileData", h, "logo") as ByteArray).toList())
        assertEquals(0, (call("IGetFileData", h, "none") as ByteArray).size)
        assertEquals("RECEIPT_LOGO0", json("IGetFileList", h).asJsonArray[0].asJsonObject["Type"].asString)
        call("IDestroy", h)
    }
}
