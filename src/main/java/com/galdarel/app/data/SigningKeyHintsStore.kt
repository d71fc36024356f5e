/*
 * Keeps a list of signing key hints in encrypted shared preferences and mirrors it in a StateFlow
 * for observers. The constructor loads the stored JSON array once. Each add or remove builds a new
 * list from the flow's current value, writes the whole list back as JSON, then publishes it. Reads
 * such as hintsForDaemon use the flow's value, not storage.
 */
package com.galdarel.app.data

import android.content.Context
import android.util.Log
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONArray
import org.json.JSONObject

class SigningKeyHintsStore(context: Context) {

    companion object {
        private const val KEY_HINTS = "signing_key_hints"
    }

    /**
     * Built on first access, which is the init block's load call, so constructing the store
     * already opens or creates the master key and encrypted file.
     */
    private val prefs by lazy {
        val masterKey = MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()

        EncryptedSharedPreferences.create(
            context,
            "signet_signing_key_hints_prefs",
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }

    private val _hints = MutableStateFlow<List<SigningKeyHint>>(emptyList())

    val hints: StateFlow<List<SigningKeyHint>> = _hints.asStateFlow()

    init {
        _hints.value = load()
    }

    private fun load(): List<SigningKeyHint> {
        // A missing entry yields an empty list. Unparsable JSON, or any object lacking one of the
        // four fields, is logged and also yields empty, so every hint is dropped rather than just
        // the bad ones.
        val json = prefs.getString(KEY_HINTS, null) ?: return emptyList()
        return try {
            val array = JSONArray(json)
            (0 until array.length()).map { index ->
                val obj = array.getJSONObject(index)
                SigningKeyHint(
                    daemonId = obj.getString("daemonId"),
                    keyId = obj.getString("keyId"),
                    name = obj.getString("name"),
                    pubkeyB64 = obj.getString("pubkeyB64")
                )
            }
        } catch (e: Exception) {
            Log.e("SigningKeyHintsStore", "Failed to parse signing key hints JSON — returning empty list. Data may be corrupt.", e)
            emptyList()
        }
    }

    private fun save(list: List<SigningKeyHint>) {
        val array = JSONArray()
        list.forEach { hint ->
            val obj = JSONObject()
            obj.put("daemonId", hint.daemonId)
            obj.put("keyId", hint.keyId)
            obj.put("name", hint.name)
            obj.put("pubkeyB64", hint.pubkeyB64)
            array.put(obj)
        }
        // apply() writes asynchronously, so the flow update that follows does not wait for disk.
        prefs.edit().putString(KEY_HINTS, array.toString()).apply()
    }

    fun addHint(hint: SigningKeyHint) {
        val current = _hints.value.toMutableList()
        // Remove any existing hint for the same daemon+key before adding
        current.removeAll { it.daemonId == hint.daemonId && it.keyId == hint.keyId }
        current.add(hint)
        // Saving before publishing means observers only see a list that has already been handed to
        // storage.
        save(current)
        _hints.value = current
    }

    fun hintsForDaemon(daemonId: String): List<SigningKeyHint> {
        return _hints.value.filter { it.daemonId == daemonId }
    }

    /**
     * Removing an absent pair still rewrites the unchanged list to storage.
     */
    fun removeHint(daemonId: String, keyId: String) {
        val current = _hints.value
            .filter { !(it.daemonId == daemonId && it.keyId == keyId) }
            .toMutableList()
        save(current)
        _hints.value = current
    }
}
