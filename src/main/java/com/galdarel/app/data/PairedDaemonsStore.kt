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

private const val TAG = "PairedDaemonsStore"

/**
 * The machines this phone is paired with, persisted as one JSON array string in encrypted shared
 * preferences and mirrored in [daemons]. Every change rewrites the whole array before publishing.
 */
class PairedDaemonsStore(context: Context) {

    private val prefs by lazy {
        val masterKey = MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()

        EncryptedSharedPreferences.create(
            context,
            "signet_paired_daemons_prefs",
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        )
    }

    private val _daemons = MutableStateFlow(load())
    val daemons: StateFlow<List<DaemonConfig>> = _daemons.asStateFlow()

    /**
     * Stored data that can't be read is reported rather than dropped, so the next save cannot
     * overwrite the pairings with an empty list.
     */
    private fun load(): List<DaemonConfig> {
        val json = prefs.getString(KEY_DAEMONS, null) ?: return emptyList()
        return try {
            val array = JSONArray(json)
            (0 until array.length()).map { index ->
                val obj = array.getJSONObject(index)
                DaemonConfig(
                    id = obj.getString("id"),
                    label = obj.getString("label"),
                    baseUrl = obj.getString("baseUrl"),
                    ntfyServer = obj.getString("ntfyServer"),
                    ntfyTopic = obj.getString("ntfyTopic"),
                    daemonEd25519Pubkey = obj.optString("daemonEd25519Pubkey"),
                    daemonX25519Pubkey = obj.optString("daemonX25519Pubkey"),
                    reflectorUrl = obj.optString("reflectorUrl"),
                    deviceId = obj.optString("deviceId"),
                    wakeMode = WakeMode.valueOf(obj.optString("wakeMode", WakeMode.Polling.name)),
                )
            }
        } catch (e: Exception) {
            Log.e(TAG, "Paired machines data is unreadable", e)
            throw CorruptSignetStateException("Paired machines data is unreadable", e)
        }
    }

    private fun save(list: List<DaemonConfig>) {
        val array = JSONArray()
        list.forEach { daemon ->
            array.put(
                JSONObject()
                    .put("id", daemon.id)
                    .put("label", daemon.label)
                    .put("baseUrl", daemon.baseUrl)
                    .put("ntfyServer", daemon.ntfyServer)
                    .put("ntfyTopic", daemon.ntfyTopic)
                    .put("daemonEd25519Pubkey", daemon.daemonEd25519Pubkey)
                    .put("daemonX25519Pubkey", daemon.daemonX25519Pubkey)
                    .put("reflectorUrl", daemon.reflectorUrl)
                    .put("deviceId", daemon.deviceId)
                    .put("wakeMode", daemon.wakeMode.name),
            )
        }
        prefs.edit().putString(KEY_DAEMONS, array.toString()).apply()
        _daemons.value = list
    }

    /** Adds a machine; an entry with the same id is replaced in place. */
    @Synchronized
    fun addDaemon(config: DaemonConfig) {
        val current = _daemons.value
        save(
            if (current.any { it.id == config.id }) current.map { if (it.id == config.id) config else it }
            else current + config,
        )
    }

    /** Rewrites the user-editable fields of one machine; its keys and device id stay. */
    @Synchronized
    fun updateDaemon(
        id: String,
        label: String,
        baseUrl: String,
        reflectorUrl: String,
        ntfyServer: String,
        ntfyTopic: String,
        mode: WakeMode,
    ) {
        save(
            _daemons.value.map {
                if (it.id != id) it
                else it.copy(
                    label = label,
                    baseUrl = baseUrl,
                    reflectorUrl = reflectorUrl,
                    ntfyServer = ntfyServer,
                    ntfyTopic = ntfyTopic,
                    wakeMode = mode,
                )
            },
        )
    }

    @Synchronized
    fun removeDaemon(id: String) {
        save(_daemons.value.filterNot { it.id == id })
    }

    private companion object {
        /** Stored on disk; renaming it leaves the saved pairings unreachable. */
        const val KEY_DAEMONS = "paired_daemons"
    }
}
