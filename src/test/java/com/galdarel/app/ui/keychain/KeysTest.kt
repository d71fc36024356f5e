/*
 * Drives the launched app through the Keys tab under Robolectric and creates each key through the
 * UI with createKey. It then checks both the screen and the keychain store behind it. Tests that
 * grant keys pair one or two SignetStubServer instances through the reflector, then read what each
 * server recorded, so the daemon's view of a key can be compared with the grant the phone stored.
 * waitFor is the common sync point: it lets main-thread work settle before each check of the
 * store. Servers are stopped in finally blocks, except in the OpenPGP test, which stops its server
 * inline.
 */
package com.galdarel.app.ui.keychain

import android.content.ClipboardManager
import android.content.Context
import android.hardware.biometrics.BiometricManager
import android.util.Base64
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.galdarel.app.MainActivity
import com.galdarel.app.SignetApplication
import com.galdarel.app.TestMachines
import com.galdarel.app.data.KeyBackend
import com.galdarel.app.data.KeychainKey
import com.galdarel.app.data.KeychainRepository
import java.nio.ByteBuffer
import java.security.MessageDigest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt
import signet.stub.SignetStubServer

/** The Keys tab and a key's page, from the launcher activity. */
@RunWith(RobolectricTestRunner::class)
class KeysTest {
    /**
     * An empty compose rule attaches to whatever activity the test launches, so each test can
     * start MainActivity itself through ActivityScenario.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<SignetApplication>()
    /**
     * A getter, so every read goes through the application's current appContainer.
     */
    private val store get() = app.appContainer.keychainStore

    @Test
    fun createRenameAndDeleteAKey() {
        // use closes the scenario when the block ends, even when an assertion fails.
        launch().use {
            val key = createKey("Work laptop")
            // A key created on the phone is a software key and must carry a wrapped secret.
            assertEquals(KeyBackend.SOFTWARE, key.backend)
            assertNotNull(key.wrappedSecretB64)
            compose.onNodeWithText("Work laptop").performClick()

            compose.onNodeWithText("Rename").performScrollTo().performClick()
            // The dialog's text field is found by its set-text action, limited to nodes under a
            // dialog so that fields on the page itself are not matched.
            compose.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextReplacement("Build key")
            // "Rename" is both the page's button and the dialog's confirm; the dialog ancestor
            // picks the confirm.
            compose.onNode(hasText("Rename") and hasAnyAncestor(isDialog())).performClick()
            compose.onNodeWithText("Build key").assertExists()
            // The new label must reach the store, not just the screen.
            assertEquals("Build key", store.findByKeyId(key.keyId)?.label)

            compose.onNodeWithText("Delete this key").performScrollTo().performClick()
            compose.onNode(hasText("Delete") and hasAnyAncestor(isDialog())).performClick()
            // Waiting on the store rather than the screen keeps the check below from racing the
            // delete.
            waitFor { store.keys.value.isEmpty() }
            // Back on the list, which no longer has it.
            compose.onNodeWithText("No keys yet.").assertExists()
        }
    }

    @Test
    fun grantAKeyToAMachineThroughTheReflector() {
        val server = SignetStubServer.start(0, null)
        try {
            // Pairs before launch, so the machine is already listed when the grant dialog opens.
            val machine = TestMachines.pair(app.appContainer, server, viaReflector = true)
            launch().use {
                val key = createKey("Deploy key")
                compose.onNodeWithText("Deploy key").performClick()

                // The dialog lists paired machines by label, and tapping one starts the grant.
                compose.onNodeWithContentDescription("Allow another machine").performScrollTo().performClick()
                compose.onNode(hasText(machine.label) and hasAnyAncestor(isDialog())).performClick()
                // The checks below read what the server recorded, so they must wait until the
                // grant is marked pushed.
                waitFor { store.findByKeyId(key.keyId)?.grantFor(machine.id)?.isPushed == true }

                // The daemon lists the key for this phone under the id the grant recorded.
                val grant = store.findByKeyId(key.keyId)!!.grantFor(machine.id)!!
                // single() also asserts that the daemon holds exactly one key for this device.
                val daemonKey = daemonKeys(server, machine.deviceId).single()
                assertEquals(grant.daemonKeyId, daemonKey.getString("key_id"))
                // The daemon must hold the same base64 public key bytes as the phone.
                assertEquals(key.pubkeyB64, daemonKey.getJSONObject("public_material").getString("bytes_b64"))
                compose.onNodeWithText(machine.label).assertExists()

                // Deleting the key revokes it on the machine too.
                compose.onNodeWithText("Delete this key").performScrollTo().performClick()
                compose.onNode(hasText("Delete") and hasAnyAncestor(isDialog())).performClick()
                waitFor { store.keys.value.isEmpty() }
                // Revoking keeps the key's entry on the daemon but sets revoked_at, so the list
                // still has exactly one entry.
                assertFalse(daemonKeys(server, machine.deviceId).single().isNull("revoked_at"))
            }
        } finally {
            server.stop()
        }
    }

    @Test
    fun aSeparateIdentityAsksOnlyBeforeASecondMachineMayUseIt() {
        // Two servers give two distinct machines to grant to.
        val servers = listOf(SignetStubServer.start(0, null), SignetStubServer.start(0, null))
        try {
            val (first, second) = servers.map { TestMachines.pair(app.appContainer, it, viaReflector = true) }
            // Gives the second machine the label Build box and keeps its other settings, so the
            // grant dialog can pick each machine by text.
            app.appContainer.pairedDaemonsStore.updateDaemon(second.id, "Build box", second.baseUrl,
                second.reflectorUrl, second.ntfyServer, second.ntfyTopic, second.wakeMode)
            launch().use {
                // With separateIdentity, createKey also taps the dialog's toggle.
                val key = createKey("Alias", separateIdentity = true)
                compose.onNodeWithText("Alias").performClick()

                compose.onNodeWithContentDescription("Allow another machine").performScrollTo().performClick()
                compose.onNode(hasText(first.label) and hasAnyAncestor(isDialog())).performClick()
                // The first grant of a separate identity goes through without the link prompt.
                waitFor { store.findByKeyId(key.keyId)?.isGrantedTo(first.id) == true }
                compose.onNodeWithText("Link this identity?").assertDoesNotExist()

                compose.onNodeWithContentDescription("Allow another machine").performScrollTo().performClick()
                compose.onNode(hasText("Build box") and hasAnyAncestor(isDialog())).performClick()
                // A second machine brings up the link prompt, and no grant is recorded until it is
                // confirmed.
                compose.onNodeWithText("Link this identity?").assertExists()
                assertFalse(store.findByKeyId(key.keyId)!!.isGrantedTo(second.id))
                compose.onNodeWithText("Grant").performClick()
                waitFor { store.findByKeyId(key.keyId)?.isGrantedTo(second.id) == true }
            }
        } finally {
            servers.forEach { it.stop() }
        }
    }

    @Test
    fun aGrantMadeWhileARevokeWaitsOnItsMachineStays() {
        val servers = listOf(SignetStubServer.start(0, null), SignetStubServer.start(0, null))
        try {
            val (first, second) = servers.map { TestMachines.pair(app.appContainer, it, viaReflector = true) }
            val keychain = app.appContainer.keychainRepository
            launch().use {
                val key = createKey("Shared")
                // A first grant, made synchronously, gives the revoke below something to remove.
                runBlocking { keychain.grant(key.keyId, first.id) }
                // The first machine answers the revoke only after the grant to the second is recorded.
                val scope = CoroutineScope(Dispatchers.Default)
                // Both calls start UNDISPATCHED inside the block, so each runs on this thread
                // until it first suspends, while the first server's monitor is held. The revoke
                // starts first, and the grant to the second machine starts before the monitor is
                // released.
                val (revoke, grant) = synchronized(servers[0]) {
                    scope.async(start = CoroutineStart.UNDISPATCHED) { keychain.revoke(key.keyId, first.id) } to
                        scope.async(start = CoroutineStart.UNDISPATCHED) { keychain.grant(key.keyId, second.id) }
                }
                // The revoke still reports the key removed from the first machine.
                assertEquals(KeychainRepository.RevokeResult.Removed, runBlocking { revoke.await() })
                assertTrue(runBlocking { grant.await() } is KeychainRepository.GrantResult.Pushed)
                // After both finish, only the second machine's grant is left on the key.
                assertEquals(listOf(second.id), store.findByKeyId(key.keyId)!!.grants.map { it.connectionId })
            }
        } finally {
            servers.forEach { it.stop() }
        }
    }

    @Test
    fun exportTheOpenSshPublicKey() {
        launch().use {
            val key = createKey("laptop")
            compose.onNodeWithText("laptop").performClick()
            compose.onNodeWithText("Public key").performScrollTo().performClick()

            // Builds the expected OpenSSH line. The blob is the key-type string followed by the
            // raw key, each with sshString's 4-byte length in front: 00 00 00 0B and the 11 bytes
            // of ssh-ed25519, then 00 00 00 20 and the 32 key bytes.
            val type = "ssh-ed25519".toByteArray()
            val blob = sshString(type) + sshString(Base64.decode(key.pubkeyB64, Base64.NO_WRAP))
            // The comment field is the key's label with a signet- prefix.
            val line = "ssh-ed25519 " + Base64.encodeToString(blob, Base64.NO_WRAP) + " signet-laptop"
            compose.onNodeWithText(line).assertExists()
            // Copy in the dialog must put exactly the same line on the system clipboard.
            compose.onNode(hasText("Copy") and hasAnyAncestor(isDialog())).performClick()
            val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            assertEquals(line, clipboard.primaryClip!!.getItemAt(0).text)
        }
    }

    @Test
    fun openPgpEnrolmentShowsTheArmoredKeyAndItsFingerprint() {
        // Makes the shadowed BiometricManager report that authentication is available, so setup
        // can show the fingerprint prompt.
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java)).setCanAuthenticate(true)
        // This server sits outside any try block; it is stopped once the grant has been checked.
        val server = SignetStubServer.start(0, null)
        val machine = TestMachines.pair(app.appContainer, server, viaReflector = true)
        launch().use {
            val key = createKey("Signer")
            compose.onNodeWithText("Signer").performClick()
            compose.onNodeWithText("Sign git commits with GPG").performScrollTo().performClick()
            // Types the user ID into the setup dialog.
            compose.onNode(hasSetTextAction() and hasAnyAncestor(isDialog()))
                .performTextReplacement("Signer <signer@example.com>")
            compose.onNodeWithText("Set up").performClick()
            // The key signs the certification only once the fingerprint prompt succeeds.
            waitFor { ShadowBiometricPrompt.getCurrentPrompt() != null }
            // A grant that reaches a machine while the prompt is up stays.
            runBlocking { app.appContainer.keychainRepository.grant(key.keyId, machine.id) }
            // Completing the prompt lets the key sign, and the OpenPGP data is then stored on the
            // key.
            ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
            waitFor { store.findByKeyId(key.keyId)?.openpgp != null }
            // The grant made while the prompt was up is still pushed after the OpenPGP data is
            // written.
            assertTrue(store.findByKeyId(key.keyId)!!.grantFor(machine.id)!!.isPushed)
            server.stop()

            val openpgp = store.findByKeyId(key.keyId)!!.openpgp!!
            assertEquals("Signer <signer@example.com>", openpgp.uid)
            // The fingerprint is shown in space-separated groups of four hex characters, so its 40
            // characters appear as ten groups.
            compose.onNodeWithText(openpgp.fingerprint.chunked(4).joinToString(" ")).assertExists()
            // Reads the full armored text from the semantics of the node that contains the BEGIN
            // line.
            val armored = compose.onNode(hasText("-----BEGIN PGP PUBLIC KEY BLOCK-----", substring = true))
                .fetchSemanticsNode().config[androidx.compose.ui.semantics.SemanticsProperties.Text].single().text
            // The first packet is this key's public key, and its v4 fingerprint is the one shown.
            val packets = Base64.decode(
                armored.lines().drop(2).takeWhile { !it.startsWith("=") }.joinToString(""), Base64.DEFAULT,
            )
            // In an old-format header the second byte is the body length, so the body follows
            // those two bytes. The byte is read as signed, so this holds for bodies under 128
            // bytes.
            val body = packets.copyOfRange(2, 2 + packets[1].toInt())
            // The key's raw 32 public key bytes end the packet body.
            assertArrayEquals(Base64.decode(key.pubkeyB64, Base64.NO_WRAP), body.copyOfRange(body.size - 32, body.size))
            // A v4 fingerprint is the SHA-1 of 0x99, the body length as two big-endian bytes and
            // then the body; the high length byte is written as 0.
            val sha1 = MessageDigest.getInstance("SHA-1")
                .digest(byteArrayOf(0x99.toByte(), 0, body.size.toByte()) + body)
            // The uppercase hex of the digest must equal the stored fingerprint.
            assertEquals(sha1.joinToString("") { "%02X".format(it) }, openpgp.fingerprint)
        }
    }

    /**
     * Starts from the package's launch intent, as the launcher would; checkNotNull fails at once
     * if there is none.
     */
    private fun launch(): ActivityScenario<MainActivity> =
        ActivityScenario.launch(checkNotNull(app.packageManager.getLaunchIntentForPackage(app.packageName)))

    /** From the Keys tab: Add a key, Create a key on this phone, named [label], a separate identity if asked. */
    private fun createKey(label: String, separateIdentity: Boolean = false): KeychainKey {
        compose.onNodeWithText("Keys").performClick()
        compose.onNodeWithContentDescription("Add a key").performClick()
        compose.onNodeWithText("Create a key on this phone").performClick()
        compose.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextReplacement(label)
        if (separateIdentity) compose.onNode(isToggleable() and hasAnyAncestor(isDialog())).performClick()
        compose.onNodeWithText("Create").performClick()
        // Waits until the store holds the label. single then fails if two keys share it, so labels
        // must be unique within a test.
        waitFor { store.keys.value.any { it.label == label } }
        return store.keys.value.single { it.label == label }
    }

    /** Lets the app's main-thread work run between checks, which a plain waitUntil does not. */
    private fun waitFor(condition: () -> Boolean) = compose.waitUntil(60_000) {
        // Waiting for idle first lets pending recompositions and main-thread tasks run before the
        // condition is read; the whole wait gives up after 60 seconds.
        compose.waitForIdle()
        condition()
    }

    private fun daemonKeys(server: SignetStubServer, deviceId: String): List<JSONObject> {
        // The server records devices as a JSON array. This picks the one entry with this device id
        // (single fails on none or on duplicates) and returns its keys as a list.
        val devices = JSONArray(server.recorded("devices"))
        val keys = (0 until devices.length()).map { devices.getJSONObject(it) }
            .single { it.getString("device_id") == deviceId }.getJSONArray("keys")
        return (0 until keys.length()).map { keys.getJSONObject(it) }
    }

    /**
     * A 4-byte big-endian length, since ByteBuffer defaults to big-endian, followed by the bytes.
     */
    private fun sshString(bytes: ByteArray) = ByteBuffer.allocate(4).putInt(bytes.size).array() + bytes
}
