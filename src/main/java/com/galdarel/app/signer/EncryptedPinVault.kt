package com.galdarel.app.signer

import android.content.Context
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

/**
 * [PinVault] kept in encrypted shared preferences: per card the PIN ("pin:"), the time it was
 * verified ("at:") and the boot it was verified in ("boot:"), plus the app-wide last motion.
 */
internal class EncryptedPinVault(context: Context) : PinVault {
    private val prefs = EncryptedSharedPreferences.create(
        context,
        "signet_yubikey_pin_vault",
        MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build(),
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
    )

    override fun clear() {
        prefs.edit().clear().commit()
    }

    override fun keys(): Set<String> =
        prefs.all.keys.filter { it.startsWith("pin:") }.map { it.removePrefix("pin:") }.toSet()

    override fun lastMotion(): Long = prefs.getLong("last_motion", 0L)

    override fun setLastMotion(ms: Long) {
        prefs.edit().putLong("last_motion", ms).commit()
    }

    override fun read(key: String): RememberedPin? {
        val pin = prefs.getString("pin:$key", null) ?: return null
        val (verifiedAt, boot) = timing(key) ?: return null
        return RememberedPin(pin.toCharArray(), verifiedAt, boot)
    }

    override fun timing(key: String): Pair<Long, Int>? {
        if (!prefs.contains("at:$key")) return null
        return prefs.getLong("at:$key", 0L) to prefs.getInt("boot:$key", -1)
    }

    override fun write(key: String, entry: RememberedPin) {
        val written = prefs.edit()
            .putString("pin:$key", String(entry.pin))
            .putLong("at:$key", entry.verifiedAt)
            .putInt("boot:$key", entry.boot)
            .commit()
        if (!written) error("Couldn't save the YubiKey PIN")
    }

    override fun remove(key: String) {
        prefs.edit().remove("pin:$key").remove("at:$key").remove("boot:$key").commit()
    }
}
