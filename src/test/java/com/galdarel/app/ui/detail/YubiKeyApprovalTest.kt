/*
 * Drives MainActivity under Robolectric with a SoftwareYubiKey as the token. A machine is paired
 * through the relay, and a keychain entry holding the key's public key is stored and granted to
 * it. Sign requests naming that key are then added on SignetStubServer and opened from the list.
 * The key is presented with holdToPhone and the PIN entered through enterPinTwice. Results are
 * read from the server's recorded requests and decisions. @After calls SoftwareYubiKey.takeAway
 * and stops the server.
 */
package com.galdarel.app.ui.detail

import android.content.Intent
import android.net.Uri
import android.nfc.NfcAdapter
import android.util.Base64
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.galdarel.app.MainActivity
import com.galdarel.app.SignetApplication
import com.galdarel.app.SoftwareYubiKey
import com.galdarel.app.TestMachines
import com.galdarel.app.TestMachines.until
import com.galdarel.app.TestMachines.waitForText
import com.galdarel.app.data.KeyBackend
import com.galdarel.app.data.KeychainKey
import com.galdarel.app.signer.PinRememberPolicy
import com.galdarel.app.signer.PinStorage
import java.time.Instant
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import signet.stub.SignetStubServer

/** Approving with a YubiKey from the request's page, against the stand-in daemon and the software YubiKey. */
@RunWith(RobolectricTestRunner::class)
class YubiKeyApprovalTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<SignetApplication>()
    private val server = SignetStubServer.start(0, null)

    @After
    fun stop() {
        SoftwareYubiKey.takeAway()
        server.stop()
    }

    @Test
    fun wrongPinShowsAttemptsLeftThenTheRightAndTheRememberedPinApproveWithVerifiedSignatures() {
        // The key's PIN is "123456"; later steps enter "111111" as the wrong one.
        val yubiKey = SoftwareYubiKey("123456", false)
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)
        // use closes the activity controller when the block ends, including when an assertion
        // fails.
        Robolectric.buildActivity(MainActivity::class.java, launcher).setup().use { activity ->
            // Paired through the reflector: the stand-in daemon's 127.0.0.1 address is no machine's.
            activity.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(server.pair(true).getValue("invite"))))
            compose.onNodeWithText("Connect").performScrollTo().performClick()
            val container = app.appContainer
            compose.until { container.pairedDaemonsStore.daemons.value.isNotEmpty() }
            val publicKey = Base64.encodeToString(yubiKey.publicKey(), Base64.NO_WRAP)
            // The id "yk" is the one granted to the machine on the next line.
            container.keychainStore.upsert(
                KeychainKey("yk", "Work YubiKey", KeyBackend.YUBIKEY, publicKey, Instant.now().toString(), false, emptyList()),
            )
            runBlocking { container.keychainRepository.grant("yk", container.pairedDaemonsStore.daemons.value.single().id) }
            // Remembering the PIN in memory is what lets the second request below sign without
            // asking.
            container.yubiKeySettings.setPinPolicy(PinRememberPolicy(PinStorage.MEMORY))

            // The key is scanned on the request's page, a wrong PIN shows the tries left, the right one signs.
            val first = addSignRequest("Sign commit", publicKey)
            open("Sign commit")
            compose.waitForText("Scan your YubiKey to approve this request.")
            yubiKey.holdToPhone()
            // A wrong PIN must leave two attempts and keep the request pending on the server.
            enterPinTwice("111111")
            compose.waitForText("Enter PIN (2 attempts remaining)")
            assertEquals("pending", request(first).getString("state"))
            enterPinTwice("123456")
            assertApprovedWithVerifiedSignature(first, publicKey)

            // The remembered PIN approves the next request without asking, but not one that wants a fresh PIN.
            val second = addSignRequest("Tag release", publicKey)
            open("Tag release")
            assertApprovedWithVerifiedSignature(second, publicKey)
            // The context sets require_fresh_pin, so a PIN is asked for even though one is
            // remembered.
            val third = addSignRequest("Push to main", publicKey, """{"signet.yubikey.require_fresh_pin.v1":true}""")
            open("Push to main")
            compose.waitForText("This request requires a fresh PIN.")
            compose.waitForText("Enter PIN")
            assertEquals("pending", request(third).getString("state"))
        }
    }

    /**
     * Tap-to-approve is off, so the key is used only after "Approve with YubiKey". The machine is
     * removed while the PIN is asked for. The key still signs, the app reports the machine no
     * longer paired, and NFC reader mode must be released.
     */
    @Test
    fun aSignedApprovalTheMachineCannotTakeStopsListeningForTheYubiKey() {
        val yubiKey = SoftwareYubiKey("123456", false)
        val container = app.appContainer
        val machine = TestMachines.pair(container, server, viaReflector = true)
        val publicKey = Base64.encodeToString(yubiKey.publicKey(), Base64.NO_WRAP)
        container.keychainStore.upsert(
            KeychainKey("yk", "Work YubiKey", KeyBackend.YUBIKEY, publicKey, Instant.now().toString(), false, emptyList()),
        )
        runBlocking { container.keychainRepository.grant("yk", machine.id) }
        container.yubiKeySettings.setTapToApprove(false)
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)
        Robolectric.buildActivity(MainActivity::class.java, launcher).setup().use { activity ->
            addSignRequest("Sign commit", publicKey)
            open("Sign commit")
            compose.onNodeWithText("Approve with YubiKey").performClick()
            compose.waitForText("Enter PIN", substring = true)
            // Disconnected while the PIN is asked for: the YubiKey signs, the approval can't be sent.
            container.pairedDaemonsStore.removeDaemon(machine.id)
            yubiKey.holdToPhone()
            enterPinTwice("123456")
            compose.waitForText("no longer paired", substring = true)
            // YubiKit's discovery (reader mode with a presence check) has handed NFC back.
            assertNull(shadowOf(NfcAdapter.getDefaultAdapter(activity.get())).readerModeExtras)
        }
    }

    private fun addSignRequest(title: String, publicKey: String, context: String = "{}"): String {
        // The payload is built from the title, so each request asks for a signature over different
        // bytes.
        val data = Base64.encodeToString("$title by the stand-in daemon".toByteArray(), Base64.NO_WRAP)
        // context is inserted raw into the JSON, so callers pass object text; the default is "{}".
        val id = server.addRequest(
            """{"category":"Git","title":"$title","body":"main","context":$context,
            "required_key_ref":{"public_key_b64":"$publicKey","hint":"Work YubiKey"},
            "sign_payload":{"payload_type":"git","data":"$data"}}""",
        )
        // Refreshing puts the request in the list that open() waits on.
        runBlocking { app.appContainer.inboxRepository.refreshAll() }
        return id
    }

    private fun open(title: String) {
        compose.waitForText(title)
        compose.onNodeWithText(title).performClick()
    }

    /**
     * Each call answers two PIN prompts in a row with the same PIN.
     */
    private fun enterPinTwice(pin: String) = repeat(2) {
        compose.waitForText("Enter PIN", substring = true)
        compose.onNode(hasSetTextAction()).performTextInput(pin)
        compose.onNodeWithText("Continue").performClick()
    }

    private fun request(id: String): JSONObject {
        val requests = JSONArray(server.recorded("requests"))
        // single fails unless exactly one recorded request has this id.
        return (0 until requests.length()).map { requests.getJSONObject(it) }.single { it.getString("request_id") == id }
    }

    /** The stand-in daemon took the approval: the YubiKey's signature over the payload and its signed statement. */
    private fun assertApprovedWithVerifiedSignature(id: String, publicKey: String) {
        // Polls until the request leaves pending, then requires that it ended approved.
        compose.until { request(id).getString("state") != "pending" }
        assertEquals("approved", request(id).getString("state"))
        // The outbox may post the sealed decision again; the daemon turns the repeat away.
        val decisions = JSONArray(server.recorded("decisions"))
        // single fails unless exactly one approved decision is recorded for the id.
        val decision = (0 until decisions.length()).map { decisions.getJSONObject(it) }
            .single { it.getString("request_id") == id && it.getString("status") == "approved" }
        assertTrue(decision.getBoolean("signature_verified"))
        // The signer must be the key's Base64 public key, as stored in the keychain entry.
        assertEquals(publicKey, decision.getJSONObject("statement").getString("signer"))
    }
}
