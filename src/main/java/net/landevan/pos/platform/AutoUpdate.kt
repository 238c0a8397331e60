/*
 * Installs an APK from a stream through a PackageInstaller session. installPackage creates a
 * full-install session, copies the stream into it in 64 KiB chunks, fsyncs and commits it, and
 * routes the result to MainActivity. A failure while writing abandons the session and rethrows,
 * and the input stream is closed either way. StartUpdate and the private install, which launches
 * the system installer on a file URI, sit outside that path.
 */
package net.landevan.pos.platform

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.net.Uri
import android.os.StrictMode

import java.io.File
import java.io.IOException
import java.io.InputStream

import net.landevan.pos.runtime.MainActivity

object AutoUpdate {
    fun StartUpdate() {
    }

    private fun install(downloadedAPK: File, context: Context) {
        val intent = Intent(Intent.ACTION_INSTALL_PACKAGE).apply {
            setDataAndType(
                Uri.fromFile(downloadedAPK),
                "application/vnd.android.package-archive"
            )
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }

        // Relax the VM policy so the file:// URI may be handed to the installer
        val oldPolicy = StrictMode.getVmPolicy()
        // The replacement policy only logs violations, and the previous policy is restored right
        // after the launch so the relaxation covers just this call.
        StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().penaltyLog().build())
        context.startActivity(intent)
        if (oldPolicy != null) {
            StrictMode.setVmPolicy(oldPolicy)
        }
    }

    @Throws(IOException::class)
    fun installPackage(context: Context, inputStream: InputStream) {
        val packageName: String = "COSU"
        val packageSize = 0

        val packageInstaller: PackageInstaller = context.getPackageManager().getPackageInstaller()
        val sessionId =
            packageInstaller.createSession(
                PackageInstaller.SessionParams(
                    PackageInstaller.SessionParams.MODE_FULL_INSTALL
                )
            )
        val session = packageInstaller.openSession(sessionId)
        try {
            val out = session.openWrite(packageName, 0, packageSize.toLong())
            try {
                val buffer = ByteArray(65536)
                var c: Int
                // Each read returns up to 65536 bytes, or -1 at the end; writing exactly c bytes
                // keeps a short final read from copying stale buffer contents.
                while ((inputStream.read(buffer).also { c = it }) != -1) {
                    out.write(buffer, 0, c)
                }

                session.fsync(out)
            } finally {
                out.close()
            }
        } catch (e: Exception) {
            session.abandon()
            session.close()
            throw e
        } finally {
            inputStream.close()
        }

        // The install result is delivered to MainActivity; the session id doubles as the request code.
        session.commit(
            PendingIntent.getActivity(
                context,
                sessionId,
                Intent(context, MainActivity::class.java),
                PendingIntent.FLAG_UPDATE_CURRENT
            )
                .intentSender
        )
        // commit returns before the installation finishes, so the session can be closed here.
        session.close()
    }
}
