/*
 * Runs DeviceKeyManager and PairedDaemonsStore against the real Context under Robolectric. Each
 * test writes through one object, then builds a fresh one over the same Context and reads back.
 * That checks both the in-memory result and what reached storage.
 */
package com.galdarel.app.data

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import org.bouncycastle.crypto.params.Ed25519PublicKeyParameters
import org.bouncycastle.crypto.signers.Ed25519Signer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The device key and the paired-machines list, through the real stores and the encrypted prefs. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DeviceKeysAndPairingsTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun deviceKeySignatureVerifiesWithItsPublicKey() {
        val keys = DeviceKeyManager(context, DeviceStore(context))
        // The test expects no stored key in a new application context, so generateKey is what
        // creates it.
        assertFalse(keys.hasKey())
        keys.generateKey()
        assertTrue(keys.hasKey())
        val message = "GET /v1/pending".toByteArray()

        // A fresh manager over a fresh store reads the wrapped key back from disk.
        val reopened = DeviceKeyManager(context, DeviceStore(context))
        val signature = reopened.signWithoutAuth(message)
        // Verification uses BouncyCastle with the first manager's public key, so a pass shows the
        // reopened manager signs with the same key pair.
        val verifier = Ed25519Signer().apply {
            init(false, Ed25519PublicKeyParameters(keys.publicKeyBytes(), 0))
            update(message, 0, message.size)
        }
        assertTrue(verifier.verifySignature(signature))
    }

    @Test
    fun addedUpdatedAndRemovedMachinesSurviveANewStore() {
        val store = PairedDaemonsStore(context)
        val office = DaemonConfig("m1", "Office", "http://127.0.0.1:8080", "", "", daemonEd25519Pubkey = "ZWQ=", deviceId = "d1")
        store.addDaemon(office)
        store.addDaemon(DaemonConfig("m2", "Laptop", "http://127.0.0.1:8081", "", ""))
        // This renames m1 and sets its reflector, ntfy server, topic and wake mode. The expected
        // value below is office with exactly these fields changed, so the update must keep
        // deviceId and daemonEd25519Pubkey.
        store.updateDaemon("m1", "Desk", "http://127.0.0.1:9090", "http://127.0.0.1:7070", "http://127.0.0.1:2586", "topic", WakeMode.LegacyNtfy)
        store.removeDaemon("m2")

        val expected = office.copy(
            label = "Desk",
            baseUrl = "http://127.0.0.1:9090",
            reflectorUrl = "http://127.0.0.1:7070",
            ntfyServer = "http://127.0.0.1:2586",
            ntfyTopic = "topic",
            wakeMode = WakeMode.LegacyNtfy,
        )
        assertEquals(listOf(expected), store.daemons.value)
        // A second store on the same context must load only the updated m1, so both the update and
        // the removal of m2 were persisted.
        assertEquals(listOf(expected), PairedDaemonsStore(context).daemons.value)
    }
}
