/*
 * Helpers over an Android Bluetooth RFCOMM link. getDevice picks a bonded device, getSocket opens
 * a connected socket to it, and the send and read methods move bytes until close. The
 * InputStream.read extension polls and returns 0 when no data arrives.
 */
package net.landevan.pos.peripherals

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket

import java.io.IOException
import java.io.InputStream
import java.util.UUID

import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

import timber.log.Timber

class RfComm {

    /**
     * Standard Bluetooth Serial Port Profile UUID, used both to match devices and to open sockets.
     */
    val SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")!!

    fun getBTAdapter(): BluetoothAdapter? {
        return BluetoothAdapter.getDefaultAdapter()
    }

    fun getDevice(bluetoothAdapter: BluetoothAdapter, addr: String): BluetoothDevice? {

        val bondedDevices = bluetoothAdapter.bondedDevices
        // Returns the first bonded device whose address equals addr or that advertises the SPP
        // UUID. uuids can be null, which is why orEmpty is used.
        for (device in bondedDevices) {
            if (device.address == addr) return device
            for (u in device.uuids.orEmpty()) {
                Timber.i("compare ${u.uuid}")
                if (u.uuid == SPP_UUID) return device
            }
        }
        return null
    }

    fun close(socket: BluetoothSocket) {
        socket.close()
    }

    fun getSocket(device: BluetoothDevice, uuid: String): BluetoothSocket {
        val mmSocket = device.createRfcommSocketToServiceRecord(SPP_UUID)
        try {
            mmSocket.connect()
        } catch (e: IOException) {
            // Closes the socket before rethrowing, so a failed connect does not leave it open.
            mmSocket.close()
            throw e
        }
        return mmSocket
    }

    fun send(b: Int, socket: BluetoothSocket) {
        val out = socket.outputStream
        out.write(b)
        out.flush()
    }

    fun sendData(bytes: ByteArray, socket: BluetoothSocket) {
        val out = socket.outputStream
        out.write(bytes, 0, bytes.size)
        out.flush()
    }

    fun read(socket: BluetoothSocket): Int {
        return socket.inputStream.read()
    }

    fun readBytes(socket: BluetoothSocket, b: Int): ByteArray {
        val input = socket.inputStream
        val data = ByteArray(b)
        // One read may return fewer than b bytes. The mismatch is only logged, and unfilled
        // positions stay zero.
        if (input.read(data, 0, b) != b) Timber.e("read length mismatch")
        return data
    }

}

// Reads without blocking on an empty stream; retries up to three times, waiting `timeout` ms each round.
fun InputStream.read(buffer: ByteArray, offset: Int, length: Int, timeout: Long): Int = runBlocking {
    val timeoutResult = 0

    // Each round starts a new read attempt.
    fun reader() = async {
        // Reads only when available() reports data, so the read does not block.
        var r = if(available()>0) read(buffer, offset, length) else 0
        r
    }

    var delay = 3
    var result = timeoutResult

    while (result == timeoutResult && delay > 0) {
        withTimeout(timeout) {
            result = reader().await()
        }
        kotlinx.coroutines.delay(timeout)
        delay--
    }

    return@runBlocking result
}
