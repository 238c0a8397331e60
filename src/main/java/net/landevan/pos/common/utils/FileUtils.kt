package net.landevan.pos.common.utils

import java.io.File

/**
 * Moves a file, replacing the target; falls back to copy and delete where a rename can't cross
 * file systems.
 */
fun moveFile(from: File, to: File) {
    if (to.exists()) to.delete()
    if (!from.renameTo(to)) {
        from.copyTo(to, overwrite = true)
        from.delete()
    }
}
