package com.galdarel.app.signer

import android.app.Activity
import android.nfc.NfcAdapter
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect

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
