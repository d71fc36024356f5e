/*
 * Each test pairs a PairingViewModel with SignetStubServer through its relay and adds one request.
 * It refreshes the inbox and launches MainActivity with EXTRA_OPEN_REQUEST_ID, as the notification
 * does, then acts on the detail screen. Biometric prompts are answered through
 * ShadowBiometricPrompt and BiometricPromptDriver. Outcomes are read from the server's recorded
 * decisions: signer_algo is p256 on the fingerprint approval with the device key and ed25519 on
 * the plain denial. The launched scenario is kept so @After can close the activity before stopping
 * the server.
 */
package com.galdarel.app.ui.detail

import android.content.Intent
import android.hardware.biometrics.BiometricPrompt
import androidx.biometric.BiometricPromptDriver
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.galdarel.app.MainActivity
import com.galdarel.app.SignetApplication
import com.galdarel.app.TestMachines.until
import com.galdarel.app.data.InboxState
import com.galdarel.app.data.sshHostPolicy
import com.galdarel.app.ui.pairing.PairingUiState
import com.galdarel.app.ui.pairing.PairingViewModel
import java.nio.ByteBuffer
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.Signature
import java.time.Instant
import java.util.Base64
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowBiometricPrompt
import signet.stub.SignetStubServer

/**
 * A request opened from its notification (MainActivity with its id) and decided on the detail
 * screen reaches the stand-in daemon, which checks every signature on it; the decision then
 * closes the task, as MainActivity documents for a fresh launch.
 */
@RunWith(RobolectricTestRunner::class)
class DetailScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val server = SignetStubServer.start(0, null)
    private val app = ApplicationProvider.getApplicationContext<SignetApplication>()
    private val container = app.appContainer
    private var scenario: ActivityScenario<MainActivity>? = null

    @After
    fun stop() {
        scenario?.close()
        server.stop()
    }

    /**
     * required_key_ref names this phone's device public key, so the screen must say it signs with
     * that key. After the fingerprint, the server must report an approval with a verified p256
     * signature, and the activity must finish.
     */
    @Test
    fun approveSignsWithTheDeviceKey() {
        val (activity, id) = open {
            JSONObject().put("category", "Git").put("title", "Sign commit").put("body", "main")
                .put("required_key_ref", JSONObject().put("public_key_b64", b64(container.deviceKeyManager.publicKeyBytes())))
                .put("sign_payload", JSONObject().put("payload_type", "git").put("data", b64("tree 4b825dc".toByteArray())))
                .toString()
        }
        compose.onNodeWithText("Signs with this phone's key").assertExists()
        compose.onNodeWithText("Approve with fingerprint").performClick()
        confirmPrompt(activity)
        val decision = decisionFor(id)
        assertEquals("approved", decision.getString("status"))
        assertTrue(decision.getBoolean("signature_verified"))
        assertEquals("p256", decision.getJSONObject("statement").getString("signer_algo"))
        // Polls until MainActivity is finishing, since closing the task follows the decision
        // asynchronously.
        compose.until("the task to close") { activity.isFinishing }
    }

    @Test
    fun denySendsASignedDenial() {
        // A denial needs no prompt here; one click must record a denied decision signed with
        // ed25519.
        val (activity, id) = open { """{"category":"Git","title":"Sign commit","body":"main"}""" }
        compose.onNodeWithText("Deny").performClick()
        val decision = decisionFor(id)
        assertEquals("denied", decision.getString("status"))
        assertEquals("ed25519", decision.getJSONObject("statement").getString("signer_algo"))
        compose.until("the task to close") { activity.isFinishing }
    }

    @Test
    fun aMachineChangeWhileTheDecisionIsOnItsWayOffersNoSecondDecision() {
        val (activity, id) = open { """{"category":"Git","title":"Sign commit","body":"main"}""" }
        // The machine takes the denial only once the rename has reached the screen.
        synchronized(server) {
            // While this block holds the server's lock, the click's denial can't complete. The
            // rename must reach the screen and remove the Deny button first, leaving nothing to
            // decide twice.
            compose.onNodeWithText("Deny").performClick()
            val machine = container.pairedDaemonsStore.daemons.value.single()
            // Every field but the label is passed back unchanged, so only the machine's name
            // changes.
            container.pairedDaemonsStore.updateDaemon(machine.id, "Renamed", machine.baseUrl, machine.reflectorUrl,
                machine.ntfyServer, machine.ntfyTopic, machine.wakeMode)
            compose.waitForIdle()
            compose.onNodeWithText("Deny").assertDoesNotExist()
        }
        assertEquals("denied", decisionFor(id).getString("status"))
        compose.until("the task to close") { activity.isFinishing }
    }

    /**
     * Uses the "More ways to approve" menu to grant for one hour. The signed statement must be a
     * grant expiring about an hour from now, with the requested command among its caveats.
     */
    @Test
    fun approveAndAllowGrantsForTheChosenTime() {
        val (activity, id) = open { """{"category":"Shell","title":"Run tests","body":"make test"}""" }
        compose.onNodeWithContentDescription("More ways to approve").performClick()
        compose.onNodeWithText("+ Allow for 1 hour").performClick()
        confirmPrompt(activity)
        val statement = decisionFor(id).getJSONObject("statement")
        assertEquals("grant", statement.getString("kind"))
        val lasts = statement.getLong("expires_at") - Instant.now().epochSecond
        // The window allows for time between signing and this check. A statement made 20 s before
        // the check gives lasts = 3580, inside 3500..3600.
        assertTrue("the grant lasts $lasts s", lasts in 3500..3600)
        assertTrue(statement.getJSONArray("caveats").toString().contains("make test"))
    }

    /**
     * Cancelling the fingerprint prompt must bring back the approve button, keep the item Pending
     * and leave the server's decisions list exactly "[]".
     */
    @Test
    fun aCancelledPromptLeavesTheRequestPending() {
        val (_, id) = open { """{"category":"Git","title":"Sign commit","body":"main"}""" }
        compose.onNodeWithText("Approve with fingerprint").performClick()
        compose.until("the prompt") { ShadowBiometricPrompt.getCurrentPrompt() != null }
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "Cancelled")
        compose.until("the request to be offered again") {
            compose.onAllNodesWithText("Approve with fingerprint").fetchSemanticsNodes().isNotEmpty()
        }
        assertEquals(InboxState.Pending, container.inboxRepository.getItem(id)?.state)
        assertEquals("[]", server.recorded("decisions"))
    }

    @Test
    fun sshSignInToAServerWithAnotherHostKeyIsRefused() {
        val saved = KeyPairGenerator.getInstance("Ed25519").generateKeyPair()
        // The saved policy stores the host key of one freshly generated Ed25519 pair for "build
        // box" and user git.
        container.sshServers.save(sshHostPolicy("build box", "git", "ssh-ed25519 " + b64(hostBlob(saved))))
        // The request is bound by a different freshly generated key, so the host keys can't match.
        open { sshSignIn(KeyPairGenerator.getInstance("Ed25519").generateKeyPair()) }
        compose.onNodeWithText("This server isn't one your phone signs in to", substring = true).assertExists()
        compose.onNodeWithText("Approve with fingerprint").assertIsNotEnabled()
    }

    /**
     * Pairs with the stand-in daemon through its relay, adds the request [request] builds there,
     * and opens it as its notification does.
     */
    private fun open(request: () -> String): Pair<MainActivity, String> {
        // Built straight from the container's stores, so the pairing lands where the launched app
        // reads it.
        val pairing = PairingViewModel(
            container.pairedDaemonsStore, container.deviceKeyManager, container.deviceStore, container.approvalKeyManager,
        )
        // Per the method's own comment, true asks the server to pair through its relay; "enroll"
        // is the URI the view model enrolls from.
        pairing.enrollFromUri(server.pair(true).getValue("enroll"), "Phone")
        compose.until("pairing") { pairing.uiState.value is PairingUiState.Success }
        val id = server.addRequest(request())
        // Fetching the request before launch lets MainActivity find the item by its id.
        runBlocking { container.inboxRepository.refreshAll() }
        val launch = ActivityScenario.launch<MainActivity>(
            Intent(app, MainActivity::class.java).putExtra(MainActivity.EXTRA_OPEN_REQUEST_ID, id),
        )
        scenario = launch
        var activity: MainActivity? = null
        // Captures the running activity so tests can watch isFinishing and pass it to
        // BiometricPromptDriver.
        launch.onActivity { activity = it }
        compose.waitForIdle()
        return checkNotNull(activity) to id
    }

    private fun confirmPrompt(activity: MainActivity) {
        // The prompt appears asynchronously after the click, so it is polled for before being
        // answered.
        compose.until("the prompt") { ShadowBiometricPrompt.getCurrentPrompt() != null }
        BiometricPromptDriver.succeed(activity)
    }

    private fun decisionFor(id: String): JSONObject {
        // Returns the first recorded decision and asserts it belongs to this request, so each test
        // expects its own decision to be the first the server records.
        compose.until("the decision") { JSONArray(server.recorded("decisions")).length() > 0 }
        return JSONArray(server.recorded("decisions")).getJSONObject(0).also { assertEquals(id, it.getString("request_id")) }
    }


    /** An SSH sign-in (userauth) as user git, its session bound by the server whose host key is [host]. */
    private fun sshSignIn(host: KeyPair): String {
        // A fixed 32-byte session id, bytes 0 to 31.
        val session = ByteArray(32) { it.toByte() }
        val blob = hostBlob(host)
        // The binding holds the host blob and the session. Next comes the host's signature over
        // the session, wrapped with its algorithm name, and then a single 0 byte.
        val binding = sshString(blob) + sshString(session) +
            sshString(sshString("ssh-ed25519".toByteArray()) + sshString(sign(host, session))) + byteArrayOf(0)
        // The payload starts with the same session, so it matches the binding. It then carries
        // user "git", service "ssh-connection", method "publickey", the algorithm and the host
        // blob as the key.
        val data = sshString(session) + byteArrayOf(50) + sshString("git".toByteArray()) +
            sshString("ssh-connection".toByteArray()) + sshString("publickey".toByteArray()) + byteArrayOf(1) +
            sshString("ssh-ed25519".toByteArray()) + sshString(blob)
        return JSONObject()
            .put("category", "ssh").put("title", "Sign in to build box").put("body", "git@build")
            .put("sign_payload", JSONObject().put("payload_type", "ssh-userauth").put("data", b64(data)))
            .put(
                "context",
                JSONObject().put(
                    "ssh_session_binding_v1",
                    JSONObject().put("binding_message", JSONArray(binding.map { it.toInt() and 0xff })),
                ),
            )
            .toString()
    }

    /**
     * An Ed25519 public key's X.509 encoding ends in the 32 raw key bytes, which copyOfRange
     * takes. They go after the "ssh-ed25519" name, each as an SSH string.
     */
    private fun hostBlob(host: KeyPair) = sshString("ssh-ed25519".toByteArray()) +
        sshString(host.public.encoded.copyOfRange(host.public.encoded.size - 32, host.public.encoded.size))
    private fun sign(pair: KeyPair, message: ByteArray) =
        Signature.getInstance("Ed25519").run { initSign(pair.private); update(message); sign() }
    /**
     * A 4-byte big-endian length followed by the bytes; "git" gives 0, 0, 0, 3 and then its three
     * bytes.
     */
    private fun sshString(bytes: ByteArray) = ByteBuffer.allocate(4).putInt(bytes.size).array() + bytes
    private fun b64(bytes: ByteArray) = Base64.getEncoder().encodeToString(bytes)
}
