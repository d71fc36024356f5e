package com.galdarel.app.data

import android.content.Context
import android.util.Log
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import java.time.Instant
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

private const val TAG = "KeychainStore"

/**
 * The on-phone keychain, persisted with [keychainToJson] as one string in encrypted shared
 * preferences and mirrored in [keys]. On first use, when nothing is stored yet, the legacy
 * signing-key hints are migrated into it with [migrateHintsToKeychain].
 */
class KeychainStore(
    context: Context,
    private val signingKeyHintsStore: SigningKeyHintsStore,
) {

    private val prefs by lazy {
        val masterKey = MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()

        EncryptedSharedPreferences.create(
            context,
            "signet_keychain_prefs",
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        )
    }

    private val _keys = MutableStateFlow(load())
    val keys: StateFlow<List<KeychainKey>> = _keys.asStateFlow()

    /**
     * Stored data that can't be read is reported rather than dropped, so the next save cannot
     * overwrite the wrapped secrets with an empty keychain.
     */
    private fun load(): List<KeychainKey> {
        val json = prefs.getString(KEY_KEYCHAIN, null)
        if (json == null) {
            val migrated = migrateHintsToKeychain(signingKeyHintsStore.hints.value, Instant.now().toString()) {
                UUID.randomUUID().toString()
            }
            if (migrated.isNotEmpty()) {
                Log.i(TAG, "Migrated ${migrated.size} keys from signing-key hints")
                save(migrated)
            }
            return migrated
        }
        return try {
            keychainFromJson(json)
        } catch (e: Exception) {
            Log.e(TAG, "Keychain data is unreadable", e)
            throw CorruptSignetStateException("Keychain data is unreadable", e)
        }
    }

    private fun save(list: List<KeychainKey>) {
        prefs.edit().putString(KEY_KEYCHAIN, keychainToJson(list)).apply()
    }

    fun findByKeyId(keyId: String): KeychainKey? = _keys.value.firstOrNull { it.keyId == keyId }

    /** Stores [key], replacing the entry with the same key id in place, or appending it. */
    @Synchronized
    fun upsert(key: KeychainKey) {
        val current = _keys.value
        val updated = if (current.any { it.keyId == key.keyId }) {
            current.map { if (it.keyId == key.keyId) key else it }
        } else {
            current + key
        }
        save(updated)
        _keys.value = updated
    }

    @Synchronized
    fun remove(keyId: String) {
        val updated = _keys.value.filterNot { it.keyId == keyId }
        save(updated)
        _keys.value = updated
    }

    private companion object {
        /** Stored on disk; renaming it leaves the saved keychain unreachable. */
        const val KEY_KEYCHAIN = "keychain"
    }
}
