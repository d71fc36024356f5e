/*
 * Keeps per-request decision receipts and per-route closures in preferences as millisecond expiry
 * times; each counts only until its time passes. Receipts use "connection:request" keys, with
 * status and hash under matching "outcome:" and "hash:" keys, and closures use "route:" keys. Each
 * record prunes expired Long entries, and any failed commit throws.
 */
package com.galdarel.app.data

import android.content.Context
import android.content.SharedPreferences

import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

import java.time.Instant

class DecisionReceiptStore(private val prefs: SharedPreferences) {
    /**
     * Backs the store with an encrypted preferences file under an AES-256-GCM master key; the
     * primary constructor accepts any SharedPreferences.
     */
    constructor(context: Context) : this(
        EncryptedSharedPreferences.create(
            context,
            "signet_decision_receipts",
            MasterKey.Builder(context)
                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .build(),
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        ),
    )

    // A missing or unparsable expiry keeps the route closed indefinitely.
    fun closeRoute(connection: String, route: String, expiresAt: String?) {
        val closedUntil = expiresAt?.let { runCatching { Instant.parse(it).toEpochMilli() }.getOrNull() } ?: Long.MAX_VALUE
        if (!prefs.edit().putLong("route:$connection:$route", closedUntil).commit()) error("Couldn't save closure")
    }

    fun isRouteClosed(connection: String, route: String): Boolean =
        prefs.getLong("route:$connection:$route", 0) > System.currentTimeMillis()

    fun outcome(connectionId: String, requestId: String): String? =
        prefs.getString("outcome:$connectionId:$requestId", null)

    fun decisionHash(connectionId: String, requestId: String): String? =
        prefs.getString("hash:$connectionId:$requestId", null)

    fun record(connectionId: String, requestId: String, expiresAt: String) {
        val editor = prefs.edit()
        val now = System.currentTimeMillis()
        // Drop expired entries together with their outcome and hash.
        prefs.all.filterValues { it is Long && it <= now }.keys.forEach {
            editor.remove(it).remove("outcome:$it").remove("hash:$it")
        }
        // A malformed expiry throws before the commit, so neither the pruning nor the new receipt
        // is saved.
        val expires = Instant.parse(expiresAt).toEpochMilli()
        if (!editor.putLong("$connectionId:$requestId", expires).commit()) {
            error("Couldn't save decision receipt")
        }
    }

    fun recordOutcome(connectionId: String, requestId: String, expiresAt: String, status: String, hash: String = "") {
        // The receipt and its pruning commit first; outcome and hash follow in a second commit.
        record(connectionId, requestId, expiresAt)
        if (!prefs.edit()
                .putString("outcome:$connectionId:$requestId", status)
                .putString("hash:$connectionId:$requestId", hash)
                .commit()
        ) {
            error("Couldn't save decision outcome")
        }
    }

    fun wasSent(connectionId: String, requestId: String): Boolean {
        // A missing receipt reads as 0, so this is false, as it is once the expiry passes.
        return prefs.getLong("$connectionId:$requestId", 0) > System.currentTimeMillis()
    }
}
