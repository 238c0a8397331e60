package net.landevan.poslib

import java.io.File
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PosLibTest {
    @Test
    fun engineCallsBackIntoTheAppThroughProcessCmd() {
        val printed = mutableListOf<String>()
        PosLib.callbacks = object : PosLib.Callbacks {
            override fun onOrderNumber() = "42"
            override fun onPrintString(text: String, printer: String) { printed.add("$printer:$text") }
        }
        assertEquals("ERROR: Failed to initialize PosLib", PosLib.initialize("/no/such/dir/agent.sqlite3"))
        assertEquals("ERROR: PosLib not initialized", PosLib.process("""{"cmd":"order_number"}"""))

        val db = File(Files.createTempDirectory("poslib").toFile(), "agent.sqlite3")
        assertEquals("OK", PosLib.initialize(db.path))
        assertEquals("""{"cmd":"order_number","result":"42"}""", PosLib.process("""{"cmd":"order_number"}"""))
        assertEquals("""{"cmd":"print_string","result":"OK!"}""",
            PosLib.process("""{"cmd": "print_string", "data": "Hei \"maailma\"", "printer": "kitchen"}"""))
        assertEquals(listOf("kitchen:Hei \"maailma\""), printed)
        assertEquals("""{"cmd":"Reconfigure","result":"OK"}""", PosLib.process("""{"cmd":"Reconfigure"}"""))
        assertEquals("""{"cmd":"nope","error":"unknown command"}""", PosLib.process("""{"cmd":"nope"}"""))
        assertEquals("OK", PosLib.initialize(db.path))      // a second initialize replaces the engine
    }
}
