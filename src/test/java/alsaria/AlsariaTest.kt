package alsaria

import android.graphics.BitmapFactory
import java.util.Collections
import net.landevan.pos.common.platform.Pty
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AlsariaTest {
    private fun poll(read: () -> String): String {
        val end = System.currentTimeMillis() + 3000
        var s = read()
        while (s.isEmpty() && System.currentTimeMillis() < end) { Thread.sleep(20); s = read() }
        return s
    }

    @Test
    fun startupLogsThroughCallbacksAndScaleReadsTheDevice() = Pty().use { pty ->
        val logs = Collections.synchronizedList(mutableListOf<String>())
        Alsaria.startup(object : Callbacks {
            override fun log(level: Long, message: String) { logs.add(message) }
            override fun posGetInfo() {}
            override fun posMessage(id: String?, title: String?, text: String?) {}
            override fun posResponse(response: String?) {}
            override fun test() {}
        })
        assertTrue(logs.isNotEmpty())
        assertTrue(Alsaria.scaleStart(pty.name, true))
        assertTrue(logs.any { it.contains(pty.name) })
        pty.send("  1.250 kg\r\n")
        Thread.sleep(200)
        assertEquals("", Alsaria.scaleRead())            // confirmWeight: not yet stable
        pty.send("  1.250 kg\r\n")
        assertEquals("1.250 kg", poll { Alsaria.scaleRead() })
        Alsaria.scaleStop()
        assertFalse(Alsaria.scaleStart("/dev/no-such-tty", false))
    }

    @Test
    fun bettingReadsWhatCameSinceTheLastRead() = Pty().use { pty ->
        assertTrue(Alsaria.bettingStart("/dev/no-such-tty," + pty.name))
        pty.send("TICKET 12345\r\n")
        assertEquals("TICKET 12345", poll { Alsaria.bettingRead() })
        assertEquals("", Alsaria.bettingRead())
        Alsaria.bettingStop()
    }

    @Test
    fun receiptsBecomeDecodableImages() {
        val markup = "<CENTER>KUITTI<LF><LEFT>Kahvi       2,50<LF>Yhteensä    2,50\n"
        val png = Alsaria.receiptToBitmap(markup, 576, 1, ByteArray(0))
        val bm = BitmapFactory.decodeByteArray(png, 0, png.size)
        assertNotNull(bm)
        assertEquals(576, bm.width)
        assertEquals(3 * 18 + 16, bm.height)
        val dark = (0 until bm.width).filter { bm.getPixel(it, 14) != -1 }   // the centred title's row
        assertTrue(dark.isNotEmpty() && dark.first() > 240 && dark.last() < 336)
        val esc = Alsaria.receiptToEscPos(markup + markup, 554, 0, ByteArray(0))
        assertEquals(6 * 18 + 16, BitmapFactory.decodeByteArray(esc, 0, esc.size).height)
    }
}
