/*
 * Talks to a relay over HTTP for one device channel: it reads a bounded inbox snapshot,
 * acknowledges envelopes by hash, and registers or removes an FCM push subscription. Every call is
 * built by request, which checks the URL scheme and derives the channel id and bearer token from
 * the device X25519 secret and the daemon public key. Calls are blocking OkHttp executes with a
 * 15-second call timeout, so they hold the calling thread. Non-success statuses become
 * IllegalStateException, with 404 tolerated by snapshot, acknowledge and unregister.
 */
package com.galdarel.app.data

import android.util.Base64
import java.security.MessageDigest
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.internal.EMPTY_REQUEST
import org.json.JSONObject
import uniffi.signet_mobile_core.RelayChannel
import uniffi.signet_mobile_core.relayChannel

/** Bounded polling, acknowledgement and cleanup for the relay companion inbox. */
class RelayInboxClient(
    private val keys: DeviceKeyManager,
    private val http: OkHttpClient = OkHttpClient.Builder().callTimeout(15, TimeUnit.SECONDS).build(),
) {
    /**
     * One inbox route's decoded payloads: optional request and cancel envelopes, receipt bytes,
     * and expires as sent, or 0 when the field is absent.
     */
    data class Entry(
        val route: String,
        val request: ByteArray?,
        val cancel: ByteArray?,
        val receipts: List<ByteArray> = emptyList(),
        val expires: Long = 0,
    ) {
        /**
         * Folds the content hashes of the request and cancel arrays into the usual 31-multiplier
         * chain with the other fields.
         */
        override fun hashCode() =
            (((route.hashCode() * 31 + (request?.contentHashCode() ?: 0)) * 31 +
                (cancel?.contentHashCode() ?: 0)) * 31 + receipts.hashCode()) * 31 +
                expires.hashCode()
    }

    /** Retrieves the full bounded inbox snapshot; a 404 yields null. */
    fun snapshot(config: DaemonConfig): List<Entry>? {
        // GET to the channel's messages path.
        val builder = request(config, "messages"); builder.get()
        http.newCall(builder.build()).execute().use { response ->
            if (response.code == 404) return null
            if (!response.isSuccessful) throw IllegalStateException("Relay inbox check failed (${response.code})")
            val body = response.body ?: throw IllegalStateException("Relay inbox response missing")
            // Reads at most 160 KiB plus one byte, so an oversized body is detected without
            // reading all of it: 163840 bytes pass, 163841 fail.
            val raw = body.source().inputStream().use { it.readNBytes(160 * 1024 + 1) }
                .also { require(it.size <= 160 * 1024) { "Relay inbox response too large" } }
            // getJSONArray throws if the body has no entries array.
            val entries = JSONObject(raw.toString(Charsets.UTF_8)).getJSONArray("entries")
            // At most 32 entries are accepted; more fail the whole snapshot.
            require(entries.length() <= 32) { "Relay inbox response too large" }
            return (0 until entries.length()).map { i ->
                val item = entries.getJSONObject(i)
                val route = item.getString("route")
                // Route must be exactly 64 lowercase hex characters; otherwise the whole snapshot
                // fails with IllegalArgumentException.
                require(Pattern.compile("[0-9a-f]{64}").matcher(route).matches())
                // Receipts arrive as an object of base64 strings, capped at eight; the keys are
                // dropped and the order follows keys() iteration.
                val receipts = item.optJSONObject("receipts"); require((receipts?.length() ?: 0) <= 8)
                Entry(route, item.decode("request"), item.decode("cancel"),
                    receipts?.let { value -> value.keys().asSequence().map {
                        Base64.decode(value.getString(it), Base64.NO_WRAP)
                    }.toList() }.orEmpty(), item.optLong("expires"))
            }
        }
    }

    /** Acknowledges an envelope by its SHA-256 hash; a 404 is ignored. */
    fun acknowledge(config: DaemonConfig, route: String, envelope: ByteArray, closed: Boolean) {
        // Lowercase hex of the 32-byte digest, so the hash is always 64 characters.
        val hash = MessageDigest.getInstance("SHA-256").digest(envelope)
            .joinToString("") { "%02x".format(it) }
        // Body has the form {"route":…, "hash":…, "closed":…}.
        val payload = JSONObject().put("route", route).put("hash", hash).put("closed", closed).toString()
        val builder = request(config, "ack")
        builder.method("POST", payload.toRequestBody("application/json".toMediaType()))
        http.newCall(builder.build()).execute().use {
            if (!it.isSuccessful && it.code != 404) {
                throw IllegalStateException("Relay cleanup failed (${it.code})")
            }
        }
    }

    private fun request(config: DaemonConfig, suffix: String): Request.Builder {
        // Only https or loopback http with an explicit port is accepted; anything else fails
        // before any network call.
        require(config.reflectorUrl.startsWith("https://") ||
            config.reflectorUrl.startsWith("http://127.0.0.1:")) { "Relay inbox requires HTTPS" }
        // The channel is derived afresh for every request.
        val channel = channel(config)
        val builder = Request.Builder()
            .url(config.reflectorUrl.trimEnd('/') + "/v2/channels/${channel.id}/$suffix")
            .header("Authorization", "Bearer ${channel.bearer}")
        return builder
    }

    /**
     * A missing field yields null; a present one must be a NO_WRAP base64 string or decoding
     * throws.
     */
    private fun JSONObject.decode(name: String): ByteArray? =
        if (has(name)) Base64.decode(getString(name), Base64.NO_WRAP) else null

    /**
     * The device secret is only used inside withX25519Secret's lambda, combined by relayChannel
     * with the decoded daemon public key.
     */
    fun channel(config: DaemonConfig): RelayChannel =
        keys.withX25519Secret { relayChannel(it, Base64.decode(config.daemonX25519Pubkey, Base64.NO_WRAP)) }

    /** Registers an FCM target with the configured relay. */
    fun register(config: DaemonConfig, fid: String) {
        // Body has the form {"kind":"fcm","fid":…}, sent as a PUT to the subscription path.
        val body = JSONObject().put("kind", "fcm").put("fid", fid).toString()
        val builder = request(config, "subscription")
        builder.put(body.toRequestBody("application/json".toMediaType()))
        http.newCall(builder.build()).execute().use {
            // Unlike removal and acknowledgement, a 404 here counts as failure.
            if (!it.isSuccessful) throw IllegalStateException(
                "Relay push setup failed (${it.code}); check relay and Firebase configuration",
            )
        }
    }

    /** Removes the push registration; a 404 is ignored. */
    fun unregister(config: DaemonConfig) {
        // DELETE with an empty body on the same path register uses.
        val builder = request(config, "subscription"); builder.delete(EMPTY_REQUEST)
        http.newCall(builder.build()).execute().use {
            if (!it.isSuccessful && it.code != 404)
                throw IllegalStateException("Relay push removal failed (${it.code})")
        }
    }
}
