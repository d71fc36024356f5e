/*
 * Finds a YubiKey over NFC or USB and runs OpenPGP work on it for the signer. waitForApprovalTap
 * can capture an NFC device early, and the next withOpenPgp call uses that device once instead of
 * discovering again. Each discovery builds a fresh YubiKitManager and stores it in yubiKitManager,
 * so stopDiscovery defaults to the latest one. The removal field lets callers wait for an NFC key
 * to be lifted after a successful operation.
 */
package com.galdarel.app.signer

import android.nfc.NfcAdapter
import androidx.fragment.app.FragmentActivity
import com.yubico.yubikit.android.YubiKitManager
import com.yubico.yubikit.android.transport.nfc.NfcConfiguration
import com.yubico.yubikit.android.transport.nfc.NfcNotAvailable
import com.yubico.yubikit.android.transport.nfc.NfcYubiKeyDevice
import com.yubico.yubikit.android.transport.nfc.NfcYubiKeyManager
import com.yubico.yubikit.android.transport.usb.UsbConfiguration
import com.yubico.yubikit.android.transport.usb.UsbYubiKeyManager
import com.yubico.yubikit.core.YubiKeyDevice
import com.yubico.yubikit.openpgp.OpenPgpSession
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

internal class YubiKeyDeviceGateway(
    private val activity: FragmentActivity,
) : YubiKeyGateway {
    private var initialDevice: YubiKeyDevice? = null
    private var yubiKitManager = newManager()
    /**
     * Starts completed, so awaitRemoval returns at once until an NFC operation succeeds.
     */
    private var removal = CompletableDeferred<Unit>().also { it.complete(Unit) }

    override suspend fun waitForApprovalTap() {
        // Searches NFC only, so without NFC this throws NfcNotAvailable instead of waiting for
        // USB.
        initialDevice = awaitDevice(includeUsb = false)
    }

    override suspend fun <T> withOpenPgp(
        ui: SignerUi,
        block: suspend (OpenPgpCardHandle) -> T,
    ): T {
        ui.onEvent(SignerEvent.WaitingForKey)
        val firstDevice = initialDevice
        // Cleared before use, so a captured tap serves only one call.
        initialDevice = null
        val device = firstDevice ?: awaitDevice()
        // Captured here because a later discovery may replace yubiKitManager before the finally
        // block runs.
        val manager = yubiKitManager
        var releaseRequested = false
        removal = CompletableDeferred<Unit>().also { it.complete(Unit) }
        try {
            ui.onEvent(SignerEvent.KeyConnected)
            val result = useYubiKitConnection(device) { connection ->
                val session = OpenPgpSession(connection)
                val handle = YubiKitOpenPgpCardHandle(session)
                block(handle)
            }
            // Set only after block returns, so a thrown error stops discovery at once instead of
            // waiting for removal.
            releaseRequested = true
            return result
        } finally {
            // After a successful NFC operation, keep discovery running until the key is lifted away.
            if (device is NfcYubiKeyDevice && releaseRequested) {
                val deviceRemoval = CompletableDeferred<Unit>()
                removal = deviceRemoval
                // Completes deviceRemoval, and so releases awaitRemoval, only once the tag has
                // gone.
                device.remove {
                    stopDiscovery(manager)
                    deviceRemoval.complete(Unit)
                }
            } else {
                stopDiscovery(manager)
            }
        }
    }

    override suspend fun awaitRemoval() {
        removal.await()
    }

    override fun discardInitialDevice() {
        initialDevice = null
        stopDiscovery()
    }

    override fun close() {
        initialDevice = null
        stopDiscovery()
        // Releases any awaitRemoval caller still waiting for an NFC removal.
        removal.complete(Unit)
    }

    @Suppress("SwallowedException")
    private suspend fun awaitDevice(includeUsb: Boolean = true): YubiKeyDevice =
        suspendCancellableCoroutine { continuation ->
            stopDiscovery()
            val manager = newManager()
            yubiKitManager = manager
            // The NFC and USB callbacks may both fire, and compareAndSet lets only the first
            // device resume the coroutine.
            val selected = AtomicBoolean(false)
            try {
                manager.startNfcDiscovery(
                    NfcConfiguration(),
                    activity,
                ) { device ->
                    if (continuation.isActive && selected.compareAndSet(false, true)) {
                        continuation.resume(device)
                    }
                }
            } catch (error: NfcNotAvailable) {
                // When USB is allowed, missing NFC falls through to USB discovery alone.
                if (!includeUsb) {
                    if (continuation.isActive) {
                        continuation.resumeWithException(error)
                    }
                    return@suspendCancellableCoroutine
                }
            }
            if (includeUsb) {
                manager.startUsbDiscovery(UsbConfiguration()) { device ->
                    if (continuation.isActive && selected.compareAndSet(false, true)) {
                        continuation.resume(device)
                    }
                }
            }
            // Discovery stops on cancellation, but after a normal resume it keeps running until
            // withOpenPgp's finally block stops it.
            continuation.invokeOnCancellation { stopDiscovery(manager) }
        }

    private fun newManager(): YubiKitManager {
        val usbManager = UsbYubiKeyManager(activity.applicationContext)
        // Null when the device has no NFC adapter.
        val nfcManager =
            NfcAdapter.getDefaultAdapter(activity)?.let { adapter ->
                NfcYubiKeyManager(
                    activity.applicationContext,
                    SignetNfcDispatcher(adapter),
                )
            }
        return YubiKitManager(usbManager, nfcManager)
    }

    private fun stopDiscovery(manager: YubiKitManager = yubiKitManager) {
        // Each stop is wrapped separately, so a failure to stop NFC still lets USB stop.
        runCatching { manager.stopNfcDiscovery(activity) }
        runCatching { manager.stopUsbDiscovery() }
    }
}
