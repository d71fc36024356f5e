/*
 * Keeps a paired device's ID and two sets of key material, a main set and an X25519 set, in one
 * encrypted preferences file, each set made of a public key, a wrapped key and an IV stored as
 * strings. Each value has a getter and setter that read or write a single string entry. hasKey and
 * hasX25519Key report a set as present only when all three of its parts are stored, and clearAll
 * wipes every entry.
 */
package com.galdarel.app.data

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

/**
 * Stores the paired device identity and wrapped encryption key.
 * Persists across sessions via EncryptedSharedPreferences backed by Android Keystore.
 */
class DeviceStore(context: Context) {

    /**
     * Built on first access, so the Keystore master key is made and the file opened only when a
     * getter or setter first runs; Kotlin's default lazy is synchronized, so concurrent first
     * calls share one instance.
     */
    private val prefs: SharedPreferences by lazy {
        val masterKey = MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()

        // Entry names use deterministic AES256-SIV so the same name always finds the same stored
        // entry, while values use AES256-GCM.
        EncryptedSharedPreferences.create(
            context,
            "signet_device_prefs",
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        )
    }

    fun getDeviceId(): String? = prefs.getString(KEY_DEVICE_ID, null)
    /**
     * apply() updates memory at once and writes to disk in the background, so a getter called
     * right after sees the new value.
     */
    fun setDeviceId(id: String?) { prefs.edit().putString(KEY_DEVICE_ID, id).apply() }

    fun getPublicKey(): String? = prefs.getString(KEY_PUBLIC_KEY, null)
    fun setPublicKey(key: String?) { prefs.edit().putString(KEY_PUBLIC_KEY, key).apply() }

    fun getWrappedKey(): String? = prefs.getString(KEY_WRAPPED_KEY, null)
    fun setWrappedKey(key: String?) { prefs.edit().putString(KEY_WRAPPED_KEY, key).apply() }

    fun getWrappedKeyIv(): String? = prefs.getString(KEY_WRAPPED_KEY_IV, null)
    fun setWrappedKeyIv(iv: String?) { prefs.edit().putString(KEY_WRAPPED_KEY_IV, iv).apply() }

    fun getX25519PublicKey(): String? = prefs.getString(KEY_X25519_PUBLIC_KEY, null)
    fun setX25519PublicKey(key: String?) { prefs.edit().putString(KEY_X25519_PUBLIC_KEY, key).apply() }

    fun getX25519WrappedKey(): String? = prefs.getString(KEY_X25519_WRAPPED_KEY, null)
    fun setX25519WrappedKey(key: String?) { prefs.edit().putString(KEY_X25519_WRAPPED_KEY, key).apply() }

    fun getX25519WrappedKeyIv(): String? = prefs.getString(KEY_X25519_WRAPPED_KEY_IV, null)
    fun setX25519WrappedKeyIv(iv: String?) { prefs.edit().putString(KEY_X25519_WRAPPED_KEY_IV, iv).apply() }

    /**
     * All three parts must be set; a wrapped key with no IV gives false, and the device ID is not
     * checked.
     */
    fun hasKey(): Boolean = getWrappedKey() != null && getWrappedKeyIv() != null && getPublicKey() != null

    fun hasX25519Key(): Boolean = getX25519WrappedKey() != null && getX25519WrappedKeyIv() != null && getX25519PublicKey() != null

    fun clearAll() { prefs.edit().clear().apply() }

    companion object {
        private const val KEY_DEVICE_ID = "device_id"
        private const val KEY_PUBLIC_KEY = "public_key"
        private const val KEY_WRAPPED_KEY = "wrapped_key"
        private const val KEY_WRAPPED_KEY_IV = "wrapped_key_iv"
        private const val KEY_X25519_PUBLIC_KEY = "x25519_public_key"
        private const val KEY_X25519_WRAPPED_KEY = "x25519_wrapped_key"
        private const val KEY_X25519_WRAPPED_KEY_IV = "x25519_wrapped_key_iv"
    }
}
