package com.galdarel.app.signer

import android.app.Activity
import android.nfc.NfcAdapter
import android.os.Bundle
import com.yubico.yubikit.android.transport.nfc.NfcConfiguration
import com.yubico.yubikit.android.transport.nfc.NfcDispatcher

/**
 * [NfcDispatcher] that takes NFC ownership via [NfcOwnership] while
 * reader mode is active and hands it back on [disable].
 */
internal class SignetNfcDispatcher(
    private val adapter: NfcAdapter,
) : NfcDispatcher {

    override fun disable(activity: Activity) {
        // Give up NFC ownership; restore the guard only if we were
        // still the owner.
        if (NfcOwnership.release(activity, this)) {
            NfcOwnership.restoreGuard(activity)
        }
    }

    override fun enable(
        activity: Activity,
        config: NfcConfiguration,
        handler: NfcDispatcher.OnTagHandler,
    ) {
        // Take NFC ownership before starting the reader callback.
        NfcOwnership.claim(activity, this)
        // reduce needs a non-empty list; the three unconditional flags always supply one, so the
        // OR never fails.
        val flags = buildList {
            add(NfcAdapter.FLAG_READER_NFC_A)
            add(NfcAdapter.FLAG_READER_NFC_B)
            add(NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK)
            if (config.isDisableNfcDiscoverySound) {
                // The platform discovery sound is suppressed only when the configuration asks for
                // it.
                add(NfcAdapter.FLAG_READER_NO_PLATFORM_SOUNDS)
            }
        }.reduce { acc, f -> acc or f }
        // The delay is given in milliseconds through the reader-mode extras.
        val extras = Bundle().apply {
            // 50 ms presence-check interval.
            putInt(NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY, 50)
        }
        // Ownership is already claimed here, so every tag reaching handler.onTag arrives while
        // this dispatcher owns NFC.
        adapter.enableReaderMode(
            activity,
            NfcAdapter.ReaderCallback { tag -> handler.onTag(tag) },
            flags,
            extras,
        )
    }
}
