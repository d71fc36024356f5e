/*
 * Builds a JSON feedback payload from the user's text and optional device details, then posts it
 * on the IO dispatcher and reads back an item id. send calls body for the payload and adds a
 * bearer header only when a token is given. Network errors, bad statuses and request-building
 * errors all become a failed Result rather than an exception.
 */
package com.galdarel.app.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Client for the Signet feedback API.
 * POST with optional `Authorization: Bearer <token>`, body
 * `{ title, description, appVersion, deviceInfo: { platform, model, android } }`.
 */
class FeedbackClient(
    private val http: OkHttpClient = OkHttpClient(),
    // The system property signet.feedback.endpoint points the client at another endpoint (a stand-in).
    private val endpoint: String = System.getProperty("signet.feedback.endpoint") ?: ENDPOINT,
) {

    /**
     * Sends [feedback]. Returns the created item id (may be empty on a
     * success status whose body carried none). Failures come back as a
     * failed [Result] instead of being thrown.
     */
    suspend fun send(feedback: Feedback, accessToken: String?): Result<String> =
        withContext(Dispatchers.IO) {
            // URL parsing, execute() and the status check all throw inside this block, so the
            // caller only ever receives a Result.
            runCatching {
                val request = Request.Builder()
                    .url(endpoint)
                    .post(body(feedback).toString().toRequestBody("application/json".toMediaType()))
                    .apply { accessToken?.let { header("Authorization", "Bearer $it") } }
                    .build()
                // use closes the response on both paths, including when the status check below
                // throws.
                http.newCall(request).execute().use { response ->
                    val payload = response.body?.string().orEmpty()
                    if (!response.isSuccessful) {
                        // For example, a 503 status yields a failed Result whose message includes
                        // 503.
                        error("Feedback was not sent (${response.code}). Try again later.")
                    }
                    // A body that is not a JSON object, or has no "id", gives "" instead of
                    // failing an already accepted send.
                    runCatching { JSONObject(payload).optString("id") }.getOrDefault("")
                }
            }
        }

    companion object {
        const val ENDPOINT = "https://feedback.example/api/signet/feedback"

        fun body(feedback: Feedback): JSONObject {
            // For example, the text "\n  Crash on login\nmore" gives the title "Crash on login". A
            // 100-character first line keeps 79 characters, drops trailing spaces and gets "…", so
            // it is at most 80 characters. Blank text gives an empty title.
            val text = feedback.text.trim()
            // Title: first non-blank line, cut to 80 chars with an ellipsis.
            val title = text.lineSequence()
                .firstOrNull { it.isNotBlank() }.orEmpty()
                .trim().let { if (it.length > 80) it.take(79).trimEnd() + "…" else it }
            return JSONObject().apply {
                put("title", title)
                put("description", text)
                // Without details, the appVersion and deviceInfo keys are left out entirely.
                feedback.details?.let { details ->
                    put("appVersion", details.appVersion)
                    put("deviceInfo", JSONObject().apply {
                        put("platform", "android")
                        put("model", details.model)
                        put("android", details.androidVersion)
                    })
                }
            }
        }
    }
}
