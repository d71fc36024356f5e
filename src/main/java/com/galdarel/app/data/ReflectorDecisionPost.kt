/*
 * Sends the envelope bytes in one POST to the reflector's relay decision endpoint, addressed by
 * the route hex, and reduces the outcome to success or a failure code.
 */
package com.galdarel.app.data

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import kotlin.io.use

/**
 * One Reflector decision POST.
 */
internal class ReflectorDecisionPost(
    private val baseUrl: String,
    private val routeHex: String,
    private val envelopeBytes: ByteArray,
    private val reflectorClient: ReflectorClient,
) {
    /** Execute the POST; map network/HTTP errors to [ReflectorPostResult.Failure]. */
    suspend fun execute(): ReflectorPostResult {
        val url = baseUrl.trimEnd('/') + "/v1/relay/decision?route=$routeHex"
        val request = Request.Builder()
            .url(url)
            .post(envelopeBytes.toRequestBody("application/octet-stream".toMediaType()))
            .build()
        return try {
            // The use block closes the response, and any status outside 200–299 returns that code.
            reflectorClient.http.newCall(request).execute().use { response ->
                if (response.isSuccessful) ReflectorPostResult.Success
                else ReflectorPostResult.Failure(response.code)
            }
        } catch (e: Exception) {
            // -1 marks that no HTTP response was received.
            ReflectorPostResult.Failure(-1)
        }
    }
}
