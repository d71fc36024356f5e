/*
 * Keeps a durable outbox of decision envelopes, at most one per connection and request, each
 * stored as a JSON string. A caller enqueues an envelope, lists or fetches entries to send, calls
 * attempted after each try to count it and push back the next one, and calls remove when done.
 * Every public method is synchronized on the instance, so the read-then-write steps in enqueue and
 * attempted can't interleave on one store.
 */
package com.galdarel.app.data

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import java.security.MessageDigest
import java.time.Instant
import kotlin.math.min
import org.json.JSONObject

class DecisionOutboxStore(private val prefs: SharedPreferences) {

    constructor(ctx: Context) : this(
        EncryptedSharedPreferences.create(
            ctx,
            "signet_decision_outbox",
            MasterKey.Builder(ctx).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build(),
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    )

    data class Entry(
        val connectionId: String,
        val requestId: String,
        val route: String,
        val envelope: ByteArray,
        val hash: String,
        val expiresAt: String,
        val retryUntil: Long,
        val attempts: Int = 0,
        val nextAttempt: Long = 0,
    )

    /**
     * Each connection and request pair maps to one prefs key, so a pair holds at most one entry.
     */
    private fun key(connection: String, request: String) = "$connection:$request"

    private fun encode(e: Entry) = JSONObject()
        .put("connection", e.connectionId)
        .put("request", e.requestId)
        .put("route", e.route)
        .put("envelope", Base64.encodeToString(e.envelope, Base64.NO_WRAP))
        .put("hash", e.hash)
        .put("expires", e.expiresAt)
        .put("until", e.retryUntil)
        .put("attempts", e.attempts)
        .put("next", e.nextAttempt)
        .toString()

    /**
     * Missing attempts or next decode as 0; any other missing field throws JSONException.
     */
    private fun decode(s: String): Entry {
        val j = JSONObject(s)
        return Entry(
            connectionId = j.getString("connection"),
            requestId = j.getString("request"),
            route = j.getString("route"),
            envelope = Base64.decode(j.getString("envelope"), Base64.NO_WRAP),
            hash = j.getString("hash"),
            expiresAt = j.getString("expires"),
            retryUntil = j.getLong("until"),
            attempts = j.optInt("attempts"),
            nextAttempt = j.optLong("next")
        )
    }

    @Synchronized
    fun enqueue(connection: String, request: String, route: String, envelope: ByteArray, expires: String): Entry {
        get(connection, request)?.let {
            // Enqueueing identical bytes again returns the saved entry with its attempts and
            // schedule kept; different bytes throw IllegalStateException.
            check(it.envelope.contentEquals(envelope)) { "A decision is already saved for this request" }
            return it
        }
        // Counts by decoding every stored value, so the limit is 128 entries across all
        // connections.
        check(entries().size < 128) { "Too many unconfirmed decisions" }
        // Lowercase hex SHA-256; attempted compares it to tell whether the stored entry is still
        // the same one.
        val hash = MessageDigest.getInstance("SHA-256").digest(envelope)
            .joinToString("") { "%02x".format(it) }
        // The envelope is copied, so later changes to the caller's array don't alter the entry.
        // retryUntil is the earlier of now plus 23 hours and expires: an expiry 2 hours away gives
        // that expiry. Instant.parse throws on a non-ISO string before anything is saved.
        val entry = Entry(
            connection,
            request,
            route,
            envelope.copyOf(),
            hash,
            expires,
            min(System.currentTimeMillis() + 23L * 3_600_000L, Instant.parse(expires).toEpochMilli())
        )
        // commit writes synchronously; a false result becomes IllegalStateException.
        check(prefs.edit().putString(key(connection, request), encode(entry)).commit()) { "Couldn't save decision" }
        return entry
    }

    @Synchronized
    fun entries(): List<Entry> = prefs.all.values.map { decode(it as String) }

    @Synchronized
    fun get(connection: String, request: String): Entry? =
        prefs.getString(key(connection, request), null)?.let(::decode)

    @Synchronized
    fun attempted(entry: Entry) {
        // A removed entry, or one whose hash differs from the caller's copy, is left untouched.
        val latest = get(entry.connectionId, entry.requestId) ?: return
        if (latest.hash != entry.hash) return
        // Exponential backoff: 10s doubling per attempt, capped at 5 minutes.
        val delay = min(5 * 60_000L, 10_000L shl min(latest.attempts, 5))
        val next = System.currentTimeMillis() + delay
        check(
            prefs.edit().putString(
                key(entry.connectionId, entry.requestId),
                encode(latest.copy(attempts = latest.attempts + 1, nextAttempt = next))
            ).commit()
        ) { "Check failed." }
    }

    @Synchronized
    fun remove(connection: String, request: String) {
        check(prefs.edit().remove(key(connection, request)).commit()) { "Couldn't clear decision outbox" }
    }
}
