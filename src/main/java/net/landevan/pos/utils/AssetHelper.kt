/*
 * Copies bundled app assets into app storage under filesDir. Top-level asset entries go to the
 * public folder, and the customerdisplay and orderscreen asset folders go to matching subfolders
 * of public. copyAssets creates the target directories first. It then lists three asset folders
 * and passes each entry name, with its asset path prefix, to copyStream. Each listing has its own
 * try/catch, so a failure in one folder does not stop the others. copyStream writes each asset to
 * a file with the same name and ignores any entry that fails to open or copy.
 */
package net.landevan.pos.utils

import android.content.Context
import android.content.res.AssetManager
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import net.landevan.pos.common.utils.StreamUtils
import timber.log.Timber

class AssetHelper(private val context: Context) {

    fun copyAssets(filesDir: File) {
        val publicDir = File(filesDir, "public")
        val imageDir = File(filesDir, "img")
        val cdDir = File(publicDir, "customerdisplay")
        val orderScreenDir = File(publicDir, "orderscreen")
        // The directories must exist before copyStream opens a FileOutputStream in them. mkdirs
        // returns false when a folder already exists, and that result is ignored.
        publicDir.mkdirs()
        imageDir.mkdirs()
        cdDir.mkdirs()
        orderScreenDir.mkdirs()
        val assetManager = context.assets

        try {
            // A null listing is treated as empty. The empty prefix passed below makes each root
            // entry name its own asset path.
            val files = assetManager.list("") ?: emptyArray()
            for (filename in files) {
                copyStream(assetManager, filename, publicDir, "")
            }
        } catch (e: Exception) {
            Timber.e(e, "Failed to copy public file list.")
        }

        try {
            val files = assetManager.list("customerdisplay") ?: emptyArray()
            for (filename in files) {
                // The prefix must end with '/' because copyStream joins it directly to the name,
                // for example "customerdisplay/" + "index.html".
                copyStream(assetManager, filename, cdDir, "customerdisplay/")
            }
        } catch (e: Exception) {
            Timber.e(e, "Failed to copy cdu file list.")
        }

        try {
            val files = assetManager.list("orderscreen") ?: emptyArray()
            for (filename in files) {
                copyStream(assetManager, filename, orderScreenDir, "orderscreen/")
            }
        } catch (e: Exception) {
            Timber.e(e, "Failed to copy cdu file list.")
        }
    }

    private fun copyStream(assetManager: AssetManager, filename: String, outDir: File, prefix: String) {
        var `in`: InputStream? = null
        var out: OutputStream? = null
        try {
            // An IOException from opening or copying is swallowed, so that entry is skipped and
            // the remaining entries are still copied. FileOutputStream truncates an existing file,
            // so each run overwrites earlier copies.
            `in` = assetManager.open(prefix + filename)
            val outFile = File(outDir, filename)
            out = FileOutputStream(outFile)
            StreamUtils.copyStream(`in`, out)
        } catch (e: IOException) {
            // ignore
        } finally {
            // Each close has its own try block, so a failure closing the input still lets the
            // output be closed.
            try {
                if (`in` != null) {
                    `in`.close()
                }
            } catch (e: IOException) {
                // ignore
            }
            try {
                if (out != null) {
                    out.close()
                }
            } catch (e: IOException) {
                // ignore
            }

        }
    }
}
