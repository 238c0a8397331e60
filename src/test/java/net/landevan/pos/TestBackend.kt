package net.landevan.pos

import java.io.File
import java.nio.file.Files
import net.landevan.pos.common.Configuration
import net.landevan.pos.common.interfaces.IState
import net.landevan.stubs.backend.BackendServer

/** The back-end stand-in on a copy of its sample data, with the app's api_url pointing at it. */
object TestBackend {
    const val CODE = "482913"
    const val POS_ID = "3f6b2a9e-5c1d-4e8a-b7f0-2d9c41e8a6b5"

    fun start(state: IState): BackendServer {
        val data = Files.createTempDirectory("backend").toFile()
        File("stubs/backend/data").copyRecursively(data)
        val backend = BackendServer.start(data.toPath(), 0)
        state.context.getSharedPreferences(Configuration.PREFS, 0).edit()
            .putString("api_url", backend.url()).putString("backup_url", backend.url() + "/backup").commit()
        return backend
    }

    /** For tests without the service: database.create() runs on its own thread; waits as awaitDatabase does. */
    fun createDatabase(state: IState) {
        state.database.create()
        awaitDatabase(state)
    }

    /** Waits until the database's create() (e.g. the service's own) has done its last step, the counters. */
    fun awaitDatabase(state: IState) {
        val until = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < until) {
            try {
                if (state.database.getCount("SELECT count(*) FROM Counter WHERE Name='CARDPAYMENT'") == 1) return
            } catch (e: Exception) {
            }
            Thread.sleep(20)
        }
        throw AssertionError("database not created")
    }
}
