/*
 * Persists the history sheet as one JSON array string in encrypted shared preferences and mirrors
 * it in a StateFlow for observers. The list is read once at construction. After that, the
 * in-memory value is the source of truth, and every change rewrites the whole array before
 * publishing it. record and removeConnection are the only writers, and both are synchronized on
 * the store so their read-modify-write steps don't interleave.
 */
package com.galdarel.app.data

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import java.time.Instant
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONArray
import org.json.JSONObject

/**
 * Small persisted handle around the entries — EncryptedSharedPreferences holding a
 * single JSON string: no database dependency for a list capped at [MAX_ENTRIES]
 * short records.
 *
 * **Ordering is by `closedAt`, not arrival.**
 *
 * For one request, a non-Closed outcome replaces an earlier Closed one; otherwise
 * the first recorded outcome stays.
 */
class HistoryStore(private val prefs: SharedPreferences) {

    /**
     * Initialised from prefs during construction, so prefs must already hold the saved array; load
     * never runs again.
     */
    private val _entries = MutableStateFlow(load())
    val entries: StateFlow<List<HistoryEntry>> = _entries.asStateFlow()

    /**
     * Opens the named preference file under an AES-256-GCM master key, encrypting keys with SIV
     * and values with GCM.
     */
    constructor(context: Context) : this(
        EncryptedSharedPreferences.create(
            context,
            "signet_history_prefs",
            MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build(),
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        )
    )

    /**
     * Any failure, such as unparsable JSON or an object lacking requestId (getString throws),
     * yields an empty list rather than a partial one.
     */
    private fun load(): List<HistoryEntry> = runCatching {
        val arr = JSONArray(prefs.getString(KEY, "[]"))
        (0 until arr.length()).map { i ->
            val o = arr.getJSONObject(i)
            // Missing optional fields come back as empty strings or 0 from optString/optInt,
            // matching the HistoryEntry defaults.
            HistoryEntry(
                requestId = o.getString("requestId"),
                category = o.optString("category"),
                title = o.optString("title"),
                body = o.optString("body"),
                daemonId = o.optString("daemonId"),
                // An outcome value this build doesn't know shows as a plain close
                // rather than taking the whole sheet down
                outcome = runCatching { HistoryOutcome.valueOf(o.getString("outcome")) }
                    .getOrDefault(HistoryOutcome.Closed),
                createdAt = o.optString("createdAt"),
                intentJson = o.optString("intentJson"),
                contextJson = o.optString("contextJson"),
                closedAt = o.optString("closedAt"),
                allowedMinutes = o.optInt("allowedMinutes"),
            )
        }
    }.getOrDefault(emptyList())

    private fun save(entries: List<HistoryEntry>) {
        val arr = JSONArray()
        for (e in entries) arr.put(
            JSONObject()
                .put("requestId", e.requestId)
                .put("category", e.category)
                .put("title", e.title)
                .put("body", e.body)
                .put("daemonId", e.daemonId)
                .put("outcome", e.outcome.name)
                .put("createdAt", e.createdAt)
                .put("intentJson", e.intentJson)
                .put("contextJson", e.contextJson)
                .put("closedAt", e.closedAt)
                .put("allowedMinutes", e.allowedMinutes)
        )
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        prefs.edit().putString(KEY, arr.toString()).apply()
    }

    /** Record an outcome; no-op when one is already recorded and this doesn't replace it. */
    @Synchronized
    fun record(entry: HistoryEntry) {
        val current = _entries.value
        val existing = current.find { it.requestId == entry.requestId }
        // Example: a stored Closed entry followed by Withdrawn is replaced; a stored Expired
        // followed by Closed, or a second Closed, is dropped.
        if (existing != null && !replaces(entry.outcome, existing.outcome)) return
        // An entry without a close time is stamped with the local clock now
        val stamped = if (entry.closedAt.isEmpty()) entry.copy(closedAt = Instant.now().toString()) else entry
        // The new entry goes first, so the stable sort keeps it ahead of any entry with an equal
        // closedAt. closedAt is compared as a plain string, and take keeps the first 200.
        val updated = (listOf(stamped) + current.filter { it.requestId != entry.requestId })
            .sortedByDescending { it.closedAt }
            .take(MAX_ENTRIES)
        // Saving first means observers only see a list that has already been handed to prefs.
        save(updated)
        _entries.value = updated
    }

    /** Drop one device's entries (connection removed). */
    @Synchronized
    fun removeConnection(daemonId: String) {
        // Rewrites prefs even when no entry matched.
        val updated = _entries.value.filterNot { it.daemonId == daemonId }
        save(updated)
        _entries.value = updated
    }

    private fun replaces(next: HistoryOutcome, existing: HistoryOutcome) =
        existing == HistoryOutcome.Closed && next != HistoryOutcome.Closed

    companion object {
        private const val KEY = "entries"

        // Cap keeps the single encrypted blob small and in-memory filtering cheap;
        // the newest entries win, the oldest fall off the back
        const val MAX_ENTRIES = 200
    }
}

/*
 * Turns a settled InboxItem into history. The outcome is derived from the item's state, and the
 * request fields are copied alongside that outcome and an optional allowance in minutes.
 */

/** How a settled inbox item closed out; null while still active (not history). */
fun InboxItem.historyOutcome(): HistoryOutcome? = when (state) {
    InboxState.Pending, InboxState.Sent -> null
    InboxState.Resolved -> HistoryOutcome.Closed
    InboxState.Cancelled -> HistoryOutcome.Withdrawn
    // TimedOut and Expired collapse to one outcome, so history can't tell them apart.
    InboxState.TimedOut, InboxState.Expired -> HistoryOutcome.Expired
}

/**
 * Snapshot a settled inbox item into persistable history — the request envelope
 * plus its outcome/duration; [HistoryEntry.closedAt] is left empty so that
 * [HistoryStore.record] stamps it.
 */
fun InboxItem.toHistoryEntry(
    outcome: HistoryOutcome,
    allowedMinutes: Int = 0,
): HistoryEntry = HistoryEntry(
    requestId = requestId,
    category = category,
    title = title,
    body = body,
    daemonId = daemonId,
    outcome = outcome,
    createdAt = createdAt,
    intentJson = intentJson,
    contextJson = contextJson,
    allowedMinutes = allowedMinutes,
)
