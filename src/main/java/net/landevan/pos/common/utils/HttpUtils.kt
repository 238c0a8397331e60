package net.landevan.pos.common.utils

import javax.net.ssl.SSLException
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import timber.log.Timber

object HttpUtils {
    /**
     * Executes the request; a TLS failure (e.g. a handshake broken off by the network) is tried
     * once more before it is thrown.
     */
    fun executeWithSslRetry(client: OkHttpClient, request: Request): Response {
        return try {
            client.newCall(request).execute()
        } catch (e: SSLException) {
            Timber.w(e, "TLS failure, retrying ${request.url}")
            client.newCall(request).execute()
        }
    }
}
