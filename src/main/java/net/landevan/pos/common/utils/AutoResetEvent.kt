package net.landevan.pos.common.utils

/**
 * Single-slot signal: set() lets one waiter through, and that waiter clears the flag again on its
 * way out.
 */
class AutoResetEvent(open: Boolean) {

  private val _monitor:Object = Object()

  @Volatile
  private var _isOpen: Boolean = open

  fun waitOne() {
    synchronized(_monitor) {
      // Looping guards against spurious wakeups, so a waiter only proceeds once the flag is
      // actually true.
      while (!_isOpen) {
        _monitor.wait()
      }
      // Clearing the flag consumes the signal, so the next waitOne() blocks until another set().
      _isOpen = false
    }
  }

  /**
   * Waits until the event is set or the timeout (in milliseconds) has
   * elapsed, then resets the event.
   */
  fun waitOne(timeout: Long) {
    synchronized(_monitor) {
      var stillWaiting: Long = timeout
      var now: Long  = System.currentTimeMillis()
      while (!_isOpen) {
        _monitor.wait(stillWaiting)

        // Pulse didn't come -> must be timed out.
        stillWaiting = timeout - (System.currentTimeMillis() - now)
        if (stillWaiting <= 0) {
          break
        }
      }
      _isOpen = false
    }
  }

  fun set() {
    synchronized(_monitor) {
      _isOpen = true

      // If multiple threads are waiting, only the first one
      // will be released.
      _monitor.notify()
    }
  }

  fun reset() {
    _isOpen = false
  }
}
