package net.landevan.pos.common.platform

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream

object Zip {
    /** Writes the given files, by their names, into the zip file. */
    fun zip(zipFile: File, files: List<File>) {
        ZipOutputStream(FileOutputStream(zipFile)).use { out ->
            for (f in files) {
                if (!f.isFile) continue
                out.putNextEntry(ZipEntry(f.name))
                FileInputStream(f).use { it.copyTo(out) }
                out.closeEntry()
            }
        }
    }

    /** Extracts the entries whose names match the filter into dir; returns the files written. */
    fun unzip(zipFile: File, dir: File, filter: Regex? = null): List<File> {
        val written = ArrayList<File>()
        ZipInputStream(FileInputStream(zipFile)).use { zin ->
            var entry = zin.nextEntry
            while (entry != null) {
                val name = File(entry.name).name
                if (!entry.isDirectory && (filter == null || filter.matches(name))) {
                    val target = File(dir, name)
                    FileOutputStream(target).use { zin.copyTo(it) }
                    written.add(target)
                }
                entry = zin.nextEntry
            }
        }
        return written
    }
}
