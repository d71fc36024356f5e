/*
 * Talks to a relay over HTTP. pendingPull fetches a waiting envelope for a route, and postDecision
 * uploads a reply envelope as raw bytes. Both run the blocking OkHttp call on the IO dispatcher.
 * Both turn every status code or exception into a result value instead of throwing.
 */
package com.galdarel.app.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

class ReflectorClient(internal val http: OkHttpClient = OkHttpClient()) {
    suspend fun pendingPull(baseUrl: String, routeHex: String): ReflectorPullResult = withContext(Dispatchers.IO) {
        val request = Request.Builder()
            .url("${baseUrl.trimEnd('/')}/v1/relay/pending?route=$routeHex")
            .get()
            .build()
        try {
            http.newCall(request).execute().use { response ->
                when (response.code) {
                    // A 200 with no body yields an empty byte array rather than null.
                    200 -> ReflectorPullResult.Envelope(response.body?.bytes() ?: ByteArray(0))
                    204 -> ReflectorPullResult.Empty
                    429 -> ReflectorPullResult.QuotaExceeded
                    else -> ReflectorPullResult.Error("pendingPull failed (${response.code})")
                }
            }
        } catch (e: Exception) {
            ReflectorPullResult.Error(e.message ?: "pendingPull failed")
        }
    }

    suspend fun postDecision(
        baseUrl: String,
        routeHex: String,
        envelopeBytes: ByteArray,
    ): ReflectorPostResult = withContext(Dispatchers.IO) {
        val request = Request.Builder()
            .url("${baseUrl.trimEnd('/')}/v1/relay/decision?route=$routeHex")
            .post(envelopeBytes.toRequestBody("application/octet-stream".toMediaType()))
            .build()
        try {
            http.newCall(request).execute().use { response ->
                if (response.isSuccessful) ReflectorPostResult.Success else ReflectorPostResult.Failure(response.code)
            }
        } catch (e: Exception) {
            // Exceptions map to code -1, which no HTTP status uses.
            ReflectorPostResult.Failure(-1)
        }
    }
}
