/*
 * Keeps per-connection push registration data in encrypted shared preferences, under keys formed
 * from the connection id plus a suffix. When put replaces an address, the old one moves into a
 * retired JSON list, which stays until forgetRetired drops it. remove clears token and address but
 * leaves the status and that list. Registration writes commit synchronously and throw on failure.
 */
package com.galdarel.app.data

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import org.json.JSONArray

class PushRegistrationStore(context: Context) {
    private val prefs = EncryptedSharedPreferences.create(
        context,
        "signet_push_registrations",
        MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build(),
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
    )

    /**
     * With no stored status, callers get the pending message instead of null.
     */
    fun status(connectionId: String): String =
        prefs.getString("$connectionId.status", null) ?: "Push registration pending"

    fun setStatus(connectionId: String, message: String) {
        prefs.edit().putString("$connectionId.status", message).apply()
    }

    /**
     * Emits the current status at once, then again on each change to this connection's status key,
     * and unregisters the listener when collection stops.
     */
    fun observeStatus(connectionId: String): Flow<String> = callbackFlow {
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            if (key == "$connectionId.status") trySend(status(connectionId))
        }
        prefs.registerOnSharedPreferenceChangeListener(listener)
        trySend(status(connectionId))
        awaitClose { prefs.unregisterOnSharedPreferenceChangeListener(listener) }
    }

    /**
     * If either token or address is missing, the registration counts as absent.
     */
    fun get(connectionId: String): Registration? {
        val token = prefs.getString("$connectionId.token", null) ?: return null
        val address = prefs.getString("$connectionId.address", null) ?: return null
        return Registration(token, address)
    }

    fun put(connectionId: String, token: String, addressId: String) {
        // Example: with stored address "a", putting "b" adds "a" to the retired list; putting "b"
        // again adds nothing, and "relay" is never retired.
        val previous = get(connectionId)?.addressId
        val retired = retired(connectionId).toMutableSet()
        if (previous != null && previous != "relay" && previous != addressId) retired += previous
        // All three keys go in one synchronous commit, and check throws IllegalStateException if
        // it returns false.
        check(prefs.edit()
            .putString("$connectionId.token", token)
            .putString("$connectionId.address", addressId)
            .putString("$connectionId.retired", JSONArray(retired.toList()).toString())
            .commit()) { "Failed to persist push registration" }
    }

    fun remove(connectionId: String) {
        check(prefs.edit().remove("$connectionId.token").remove("$connectionId.address").commit()) {
            "Failed to remove push registration"
        }
    }

    fun retired(connectionId: String): List<String> {
        // A missing retired key parses as an empty list.
        val json = JSONArray(prefs.getString("$connectionId.retired", "[]"))
        return List(json.length()) { json.getString(it) }
    }

    fun forgetRetired(connectionId: String, addressId: String) {
        // Drops every copy of addressId and keeps the rest in their order.
        check(prefs.edit()
            .putString("$connectionId.retired", JSONArray(retired(connectionId).filterNot { it == addressId }).toString())
            .commit())
    }

    data class Registration(val token: String, val addressId: String)
}
