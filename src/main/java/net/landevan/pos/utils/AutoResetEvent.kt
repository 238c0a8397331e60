/*
 * Releases one waiting thread per set: set opens the gate and notifies a single waiter, and every
 * return from waitOne closes the gate again. reset closes it without waking anyone.
 */
package net.landevan.pos.utils

class AutoResetEvent(open: Boolean) {
    private val _monitor = Object()
    @Volatile
    private var _isOpen: Boolean = open

    @Throws(InterruptedException::class)
    fun waitOne() {
        synchronized(_monitor) {
            while (!_isOpen) {
                _monitor.wait()
            }
            _isOpen = false
        }
    }

    @Throws(InterruptedException::class)
    fun waitOne(timeout: Long) {
        synchronized(_monitor) {
            val t = System.currentTimeMillis()
            while (!_isOpen) {
                // Waits only for the time still left, at least 1 ms. On timeout the loop ends
                // without an exception and still closes the gate, so callers cannot tell a timeout
                // from a signal.
                _monitor.wait(if (timeout > 0) maxOf(1L, timeout - (System.currentTimeMillis() - t)) else timeout);
                if (System.currentTimeMillis() - t >= timeout)
                    break
            }
            _isOpen = false
        }
    }

    fun set() {
        synchronized(_monitor) {
            _isOpen = true
            _monitor.notify()
        }
    }

    fun reset() {
        _isOpen = false
    }
}
