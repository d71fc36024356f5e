/*
 * Drives the Machines tab and a machine's page against a fresh SignetStubServer for each test,
 * started in start and stopped in stop. Each test pairs one machine, opens its page through
 * openMachine, then checks the server's recorded state and the app's stores. Where persistence
 * matters, it reads a new PairedDaemonsStore from the same context. The rename test pairs by
 * pasting a link through the UI; the others pair through TestMachines before launch.
 */
package com.galdarel.app.ui.machines

import android.util.Base64
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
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
import com.galdarel.app.data.DecisionKind
import com.galdarel.app.data.KeyBackend
import com.galdarel.app.data.KeychainKey
import com.galdarel.app.data.PairedDaemonsStore
import com.galdarel.app.data.WakeMode
import com.galdarel.app.service.NtfyForegroundService
import java.security.KeyPairGenerator
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import signet.stub.SignetStubServer
import uniffi.signet_mobile_core.assembleSignedStatement
import uniffi.signet_mobile_core.grantStatement
import uniffi.signet_mobile_core.statementSigningBytes

/**
 * The Machines tab and a machine's page, through MainActivity, against the stand-in daemon. The
 * machine is paired through the reflector, as the stand-in's daemon on 127.0.0.1 is not reached
 * directly by device commands.
 */
@RunWith(RobolectricTestRunner::class)
class MachinesTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context = ApplicationProvider.getApplicationContext<SignetApplication>()
    /**
     * container and machines are getters, so each read sees the current stores.
     */
    private val container get() = context.appContainer
    private val machines get() = container.pairedDaemonsStore.daemons.value
    private lateinit var server: SignetStubServer

    @Before
    fun start() {
        server = SignetStubServer.start(0, null)
    }

    @After
    fun stop() {
        server.stop()
    }

    /**
     * Polls until at least one node has this text, which also tolerates duplicates where
     * onNodeWithText would fail.
     */
    private fun waitForText(text: String) =
        TestMachines.await { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /** Starts the app from its launcher activity and opens the Machines tab. */
    private fun launch(): ActivityScenario<MainActivity> {
        val scenario = ActivityScenario.launch<MainActivity>(
            checkNotNull(context.packageManager.getLaunchIntentForPackage(context.packageName)),
        )
        // Callers rely on being on the Machines tab as soon as launch returns.
        compose.onNodeWithText("Machines").performClick()
        return scenario
    }

    /** Opens the machine's page from the Machines tab. */
    private fun openMachine() {
        waitForText("Stub machine")
        compose.onNodeWithText("Stub machine").performClick()
        // This label shows only on the machine's page, so seeing it confirms that the page opened.
        waitForText("Disconnect Stub machine")
    }

    @Test
    fun renameAndDeliveryModePersist() {
        launch().use {
            // "Connect a machine" opens pairing, which returns to the tab with the machine listed.
            compose.onNodeWithContentDescription("Connect a machine").performClick()
            compose.onNodeWithText("Paste a pairing link manually").performScrollTo().performClick()
            // pair(true) gives an invite that goes through the reflector.
            compose.onNodeWithText("Pairing link").performTextReplacement(server.pair(true).getValue("invite"))
            compose.onNodeWithText("Connect").performScrollTo().performClick()
            openMachine()
            // A blank name can't be saved; a new one is saved trimmed.
            compose.onNodeWithText("Name").performClick()
            compose.onNode(hasSetTextAction()).performTextReplacement("   ")
            compose.onNodeWithText("Save").assertIsNotEnabled()
            compose.onNode(hasSetTextAction()).performTextReplacement("  Desk ")
            compose.onNodeWithText("Save").performClick()
            // Waits until the new name is shown before the delivery mode is changed.
            waitForText("Desk")

            compose.onNodeWithText("Requests arrive by").performClick()
            compose.onNodeWithText("Always-on listener").performClick()
            // The listener needs a topic: Save waits for one, which is saved trimmed.
            compose.onNodeWithText("generated topic").performTextReplacement("  ")
            compose.onNodeWithText("Save").assertIsNotEnabled()
            compose.onNodeWithText("generated topic").performTextReplacement(" desk-topic ")
            compose.onNodeWithText("Save").performClick()
        }
        // A new PairedDaemonsStore reads what was saved, not the running app's instance, so this
        // checks persistence after the scenario has closed.
        val saved = PairedDaemonsStore(context).daemons.value.single()
        assertEquals("Desk", saved.label)
        // Choosing Always-on listener is saved as LegacyNtfy, with the server's ntfy address.
        assertEquals(WakeMode.LegacyNtfy, saved.wakeMode)
        assertEquals(server.ntfyServer(), saved.ntfyServer)
        assertEquals("desk-topic", saved.ntfyTopic)
        // The listener is started for the new mode.
        val started = generateSequence { shadowOf(context).nextStartedService }.map { it.component?.className }.toList()
        assertTrue(started.toString(), NtfyForegroundService::class.java.name in started)
    }

    @Test
    fun aStandingGrantAndAKeyGrantAreRevokedOnTheMachine() {
        val machine = TestMachines.pair(container, server, viaReflector = true)
        launch().use {
            // A standing grant: a request approved with a grant statement (signed here with the
            // device key, which the stand-in daemon accepts) makes it allow requests like it for a while.
            val requestId = server.addRequest("""{"category":"Git","title":"Sign commit","body":"main"}""")
            // Refreshing pulls the new request into the inbox, so getItem can find it.
            runBlocking { container.inboxRepository.refreshAll() }
            val item = checkNotNull(container.inboxRepository.getItem(requestId))
            val keys = container.deviceKeyManager
            // The statement ties together the request's content hash, the daemon's decoded key and
            // the phone's public key. Its time argument is the current Unix time in seconds plus
            // 600.
            val statement = grantStatement(
                item.contentHashHex, Base64.decode(machine.daemonEd25519Pubkey, Base64.NO_WRAP), "ed25519",
                keys.publicKeyBytes(), emptyList(), System.currentTimeMillis() / 1000 + 600, 0,
            )
            // Signs the statement's signing bytes with the device key and assembles the statement
            // with that signature.
            val signed = assembleSignedStatement(statement, keys.signWithoutAuth(statementSigningBytes(statement)))
            runBlocking {
                container.inboxRepository.submitDecision(
                    requestId, DecisionKind.Approved, null, "", consentOnly = true, signedStatement = signed,
                )
            }
            // A keychain key granted to the machine.
            val pub = KeyPairGenerator.getInstance("Ed25519").generateKeyPair().public.encoded.takeLast(32)
            val pubB64 = Base64.encodeToString(pub.toByteArray(), Base64.NO_WRAP)
            // Stores the key directly, without going through the create flow.
            container.keychainStore.upsert(
                KeychainKey("k1", "Deploy key", KeyBackend.SOFTWARE, pubB64, "2026-01-01T00:00:00Z", false, emptyList()),
            )
            runBlocking { container.keychainRepository.grant("k1", machine.id) }
            // Exactly one grant is recorded, the standing grant from the approval.
            assertEquals(1, JSONArray(server.recorded("grants")).length())

            openMachine()
            waitForText("Sign commit")
            // Revoke on the machine page removes the standing grant from the server.
            compose.onNodeWithText("Revoke").performScrollTo().performClick()
            TestMachines.await { JSONArray(server.recorded("grants")).length() == 0 }

            // Scrolls the key's row into view before Remove is tapped.
            compose.onNodeWithText("Deploy key").performScrollTo()
            compose.onNodeWithText("Remove").performClick()
            TestMachines.await { container.keychainStore.findByKeyId("k1")?.grants?.isEmpty() == true }
        }
        // After the scenario closes, the first key of the server's first device must carry
        // revoked_at.
        val daemonKey = JSONArray(server.recorded("devices")).getJSONObject(0).getJSONArray("keys").getJSONObject(0)
        assertTrue(daemonKey.toString(), daemonKey.has("revoked_at"))
    }

    @Test
    fun checkNowThenDisconnectRemovesTheMachineAndItsRequests() {
        val machineId = TestMachines.pair(container, server, viaReflector = true).id
        launch().use {
            val requestId = server.addRequest("""{"category":"Git","title":"Sign commit","body":"main"}""")
            runBlocking {
                container.inboxRepository.refreshAll()
                // Denying the request records one history entry for this machine, which
                // disconnecting must clear later.
                container.inboxRepository.submitDecision(requestId, DecisionKind.Denied, null, "")
            }
            assertEquals(listOf(machineId), container.historyStore.entries.value.map { it.daemonId })
            openMachine()

            // With the machine gone quiet, checking now reports it unreachable.
            server.stop()
            compose.onNodeWithText("Check connection now").performClick()
            waitForText("Couldn't reach it on the last check")

            compose.onNodeWithText("Disconnect Stub machine").performScrollTo().performClick()
            // Confirms the disconnect in the dialog.
            compose.onNodeWithText("Disconnect").performClick()
            // Back on the Machines tab, which now has none.
            waitForText("Run signet pair device on a computer, then tap +.")
        }
        // The in-memory list, the saved machines and the history must all be empty after the
        // disconnect.
        assertEquals(emptyList<Any>(), machines)
        assertEquals(emptyList<Any>(), PairedDaemonsStore(context).daemons.value)
        assertEquals(emptyList<Any>(), container.historyStore.entries.value)
    }
}
