/*
 * Persists a session as five separate entries in encrypted shared preferences, with key names and
 * values encrypted under a master key held by the Android Keystore. The preferences are built
 * lazily on the first load, save or clear, so constructing the store does no keystore work.
 */
package com.galdarel.app.data

import android.content.Context
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

/** The real store — Android Keystore-backed encrypted preferences. */
class InventAccountStore(context: Context) : InventSessionStore {
    private val prefs by lazy {
        val masterKey = MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()
        EncryptedSharedPreferences.create(
            context,
            "signet_invent_account",
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        )
    }

    override fun load(): InventSession? {
        // The access token alone decides whether a session exists; other missing fields load as
        // null, and a missing expiry loads as 0, which InventAccount treats as expired and
        // refreshes.
        val access = prefs.getString("access_token", null) ?: return null
        return InventSession(
            accessToken = access,
            refreshToken = prefs.getString("refresh_token", null),
            expiresAt = prefs.getLong("expires_at", 0),
            email = prefs.getString("email", null),
            name = prefs.getString("name", null),
        )
    }

    override fun save(session: InventSession) {
        prefs.edit()
            .putString("access_token", session.accessToken)
            .putString("refresh_token", session.refreshToken)
            .putLong("expires_at", session.expiresAt)
            .putString("email", session.email)
            .putString("name", session.name)
            .apply()
    }

    override fun clear() {
        prefs.edit().clear().apply()
    }
}
