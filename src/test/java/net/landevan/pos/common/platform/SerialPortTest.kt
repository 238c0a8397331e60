package net.landevan.pos.common.platform

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SerialPortTest {
    @Test
    fun talksToADeviceOverAPty() = Pty().use { pty ->
        val port = SerialPort()
        port.open(pty.name, 19200, 300, 8, 1, 2, 0)
        assertEquals(4, port.write("ping".toByteArray(), 4))
        port.flush()
        assertEquals("ping", String(pty.receive(4)))

        pty.send("pong")
        assertTrue(port.waitReadable())
        Thread.sleep(100)
        assertEquals(4, port.available())
        val buf = ByteArray(8)
        val start = System.currentTimeMillis()
        assertEquals(4, port.read(buf, 2, 6))            // fewer bytes than asked: returns after the timeout
        assertTrue(System.currentTimeMillis() - start >= 250)
        assertEquals("pong", String(buf, 2, 4))

        port.setTimeout(50)
        assertFalse(port.waitReadable())
        assertArrayEquals(ByteArray(0), port.read())
        port.close()
        assertEquals(-1, port.read(buf, 0, 1))
        assertEquals(0, port.write("x".toByteArray(), 1))
    }
}
