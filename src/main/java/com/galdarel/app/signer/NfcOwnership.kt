package com.galdarel.app.signer

import android.app.Activity
import android.nfc.NfcAdapter
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import java.util.WeakHashMap

@Composable
fun KeepNfcInSignet(activity: Activity, enabled: Boolean) {
    DisposableEffect(activity, enabled) {
        val adapter = NfcAdapter.getDefaultAdapter(activity)
        // A fresh object on each effect run, so removeGuard drops only the guard this run added
        // when activity or enabled changes.
        val token = Any()
        if (enabled && adapter != null && adapter.isEnabled) {
            NfcOwnership.addGuard(activity, token) {
                // Reader mode hands tags to this callback instead of other apps; ignoring them
                // keeps taps from leaving this screen.
                adapter.enableReaderMode(
                    activity,
                    { _ -> /* discovered tags are ignored */ },
                    NfcAdapter.FLAG_READER_NFC_A or
                        NfcAdapter.FLAG_READER_NFC_B or
                        NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK,
                    null,
                )
            }
        }
        onDispose { NfcOwnership.removeGuard(activity, token) }
    }
}

/**
 * Who holds an activity's NFC reader mode: the YubiKit discovery that claimed it
 * ([SignetNfcDispatcher]) or, while nobody has claimed it, the guards [KeepNfcInSignet] adds so
 * that taps stay in Signet. The newest guard is the one restored.
 */
object NfcOwnership {
    private class Holders {
        var owner: Any? = null
        val guards = LinkedHashMap<Any, () -> Unit>()
    }

    private val holders = WeakHashMap<Activity, Holders>()

    @Synchronized
    fun claim(activity: Activity, owner: Any) {
        holders.getOrPut(activity) { Holders() }.owner = owner
    }

    /** True when [owner] held NFC for [activity] and now gives it up. */
    @Synchronized
    fun release(activity: Activity, owner: Any): Boolean {
        val current = holders[activity] ?: return false
        if (current.owner !== owner) return false
        current.owner = null
        return true
    }

    /** Registers [enable] under [token]; it runs at once unless discovery owns NFC. */
    @Synchronized
    fun addGuard(activity: Activity, token: Any, enable: () -> Unit) {
        val current = holders.getOrPut(activity) { Holders() }
        current.guards[token] = enable
        if (current.owner == null) enable()
    }

    @Synchronized
    fun removeGuard(activity: Activity, token: Any) {
        val current = holders[activity] ?: return
        if (current.guards.remove(token) != null && current.owner == null) restoreGuard(activity)
    }

    /** Hands reader mode back to the newest guard, or turns it off when no guard is left. */
    @Synchronized
    fun restoreGuard(activity: Activity) {
        val guard = holders[activity]?.guards?.values?.lastOrNull()
        if (guard != null) {
            guard()
        } else {
            NfcAdapter.getDefaultAdapter(activity)?.disableReaderMode(activity)
        }
    }
}
