/*
 * Static shutdown, restart and system-bar hooks; AppState forwards device shutdown and restart
 * here.
 */
package net.landevan.pos

class SystemStuff {
    companion object {
        fun shutdown() {
        }

        fun restart() {
        }

        fun systemBarVisibility(visible: Boolean){
        }
    }
}
