package com.galdarel.app.signer

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONObject

/** Persists the YubiKey approval settings: the opt-in, tap-to-approve and the PIN remember policy. */
class YubiKeySettings(context: Context) {
    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    private val _useForApprovals = MutableStateFlow(prefs.getBoolean(KEY_USE_FOR_APPROVALS, false))
    val useForApprovals: StateFlow<Boolean> = _useForApprovals.asStateFlow()

    /**
     * Defaults to true when the key is missing.
     */
    private val _tapToApprove = MutableStateFlow(prefs.getBoolean("tap_to_approve", true))
    /** Present the card automatically for the signature-button tap. Default on. */
    val tapToApprove: StateFlow<Boolean> = _tapToApprove.asStateFlow()

    fun setUseForApprovals(enabled: Boolean) {
        // apply() writes asynchronously, but the flow updates at once.
        prefs.edit().putBoolean(KEY_USE_FOR_APPROVALS, enabled).apply()
        _useForApprovals.value = enabled
    }

    fun setTapToApprove(enabled: Boolean) {
        prefs.edit().putBoolean("tap_to_approve", enabled).apply()
        _tapToApprove.value = enabled
    }

    /**
     * A missing or unknown name falls back to OFF; the !! sits inside runCatching.
     */
    private val _pinPolicy = MutableStateFlow(
        PinRememberPolicy(
            storage = runCatching { PinStorage.valueOf(prefs.getString("pin_storage", "OFF")!!) }
                .getOrDefault(PinStorage.OFF),
            // Read ALL policy values defensively: a corrupted/manually-edited
            // pref must never crash prefs init (and with it app startup).
            timeoutSeconds = prefs.getLong("pin_timeout", 300L)
                .let { if (it in listOf(0L, 30L, 300L, 900L, 3600L)) it else 300L },
            stillSeconds = prefs.getLong("pin_still", 0L)
                .let { if (it in listOf(0L, 30L, 300L)) it else 0L }
        )
    )
    /** How a verified YubiKey PIN may be remembered (off by default). */
    val pinPolicy: StateFlow<PinRememberPolicy> = _pinPolicy.asStateFlow()

    fun setPinPolicy(policy: PinRememberPolicy) {
        // Throws IllegalArgumentException before writing, so prefs only hold values the loader
        // accepts.
        require(policy.timeoutSeconds in listOf(0L, 30L, 300L, 900L, 3600L))
        // Uses the same allowed lists as the load path.
        require(policy.stillSeconds in listOf(0L, 30L, 300L))
        prefs.edit()
            .putString("pin_storage", policy.storage.name)
            .putLong("pin_timeout", policy.timeoutSeconds)
            .putLong("pin_still", policy.stillSeconds)
            .apply()
        _pinPolicy.value = policy
    }
}

private const val KEY_USE_FOR_APPROVALS = "use_for_approvals"
private const val PREFS_NAME = "signet_yubikey_prefs"

/**
 * A request asks for a fresh YubiKey PIN, instead of reusing a remembered one,
 * when its requester context carries the flag with any value other than
 * `false`. A context that cannot be parsed fails closed and requires a fresh PIN.
 */
internal fun requestRequiresFreshYubiKeyPin(contextJson: String): Boolean {
    // Only a JSON boolean false opts out; null, "false" or 0 still demand a fresh PIN.
    return runCatching {
        val obj = JSONObject(contextJson)
        obj.has("signet.yubikey.require_fresh_pin.v1") &&
            obj.opt("signet.yubikey.require_fresh_pin.v1") != false
    }.getOrDefault(true)
}
