package net.landevan.pos.common.utils

import java.io.File

/**
 * Moves a file, replacing the target; falls back to copy and delete where a rename can't cross
 * file systems. A missing source throws (copyTo) and leaves the target as it was.
 */
fun moveFile(from: File, to: File) {
    if (!from.renameTo(to)) {
        from.copyTo(to, overwrite = true)
        from.delete()
    }
}
