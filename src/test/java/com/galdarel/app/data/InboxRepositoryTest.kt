/*
 * Runs InboxRepository from the app's own container against a SignetStubServer. Each test pairs a
 * machine through TestMachines.pair, adds a request on the server and pulls it with refreshAll. It
 * then checks the item's state, the decisions the server recorded, and the history store. Expiry
 * is reached by sleeping past a short expires_in. The relayed test cuts and restores the reflector
 * URL to drive the outbox.
 */
package com.galdarel.app.data

import androidx.test.core.app.ApplicationProvider
import com.galdarel.app.SignetApplication
import com.galdarel.app.TestMachines
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import signet.stub.SignetStubServer

/** The inbox against the stand-in daemon, through the app's own container. */
@RunWith(RobolectricTestRunner::class)
class InboxRepositoryTest {
    private val server = SignetStubServer.start(0, null)
    private val container = ApplicationProvider.getApplicationContext<SignetApplication>().appContainer
    private val inbox = container.inboxRepository

    @After
    fun stop() = server.stop()

    /**
     * The server's record is parsed again on each call, so every read sees the decisions received
     * so far.
     */
    private fun decisions() = JSONArray(server.recorded("decisions"))

    @Test
    fun directRequestIsListedAndApprovalReachesDaemonThenHistory() = runBlocking {
        TestMachines.pair(container, server, viaReflector = false)
        val id = server.addRequest("""{"category":"agent","title":"Run deploy","body":"prod"}""")
        inbox.refreshAll()
        assertEquals(InboxState.Pending, inbox.getItem(id)?.state)

        val result = inbox.submitDecision(id, DecisionKind.Approved, null, "", consentOnly = true)

        assertEquals(DaemonRepository.SignResult.Success, result)
        // The stand-in records "approved" only once the device's signature verified.
        assertEquals(id, decisions().getJSONObject(0).getString("request_id"))
        assertEquals("approved", decisions().getJSONObject(0).getString("status"))
        assertEquals(InboxState.Resolved, inbox.getItem(id)?.state)
        assertEquals(HistoryOutcome.Approved, container.historyStore.entries.value.single { it.requestId == id }.outcome)
    }

    @Test
    fun expiredRequestIsPrunedToHistory() = runBlocking {
        TestMachines.pair(container, server, viaReflector = false)
        // The 3 500 ms sleep below lets the 3 s lifetime pass. Here it is pruneExpired, not a
        // refresh, that moves the item to Expired and writes the Expired history entry.
        val id = server.addRequest("""{"category":"agent","title":"Soon gone","body":"","expires_in":3}""")
        inbox.refreshAll()
        assertEquals(InboxState.Pending, inbox.getItem(id)?.state)
        Thread.sleep(3_500)
        inbox.pruneExpired()
        assertEquals(InboxState.Expired, inbox.getItem(id)?.state)
        assertEquals(HistoryOutcome.Expired, container.historyStore.entries.value.single { it.requestId == id }.outcome)
    }

    @Test
    fun requestThatExpiredAndLeftTheMachinesListIsRecordedExpiredByRefresh() = runBlocking {
        TestMachines.pair(container, server, viaReflector = false)
        val id = server.addRequest("""{"category":"agent","title":"Gone while away","body":"","expires_in":3}""")
        inbox.refreshAll()
        Thread.sleep(3_500)
        // No prune runs in this test. The second refresh alone must record the request as Expired
        // once it has expired and is no longer listed by the machine.
        inbox.refreshAll()
        assertEquals(HistoryOutcome.Expired, container.historyStore.entries.value.single { it.requestId == id }.outcome)
    }

    @Test
    fun undeliveredRelayedDecisionWaitsInOutboxUntilRetried() = runBlocking {
        val machine = TestMachines.pair(container, server, viaReflector = true)
        val id = server.addRequest("""{"category":"agent","title":"Relayed","body":""}""")
        inbox.refreshAll()
        // The rest of the test relies on this request having come in through the reflector after
        // pairing with viaReflector = true.
        assertEquals(InboxOrigin.Reflector, inbox.getItem(id)?.origin)
        // The relay can't be reached while the decision is sent.
        container.pairedDaemonsStore.updateDaemon(machine.id, machine.label, machine.baseUrl, "http://127.0.0.1:9",
            machine.ntfyServer, machine.ntfyTopic, machine.wakeMode)

        // With the reflector URL pointing at an unreachable port, submitDecision still reports
        // Success, yet the server has recorded nothing. The decision has been kept back rather
        // than failed.
        assertEquals(DaemonRepository.SignResult.Success, inbox.submitDecision(id, DecisionKind.Denied, null, ""))
        assertEquals(0, decisions().length())

        container.pairedDaemonsStore.updateDaemon(machine.id, machine.label, machine.baseUrl, machine.reflectorUrl,
            machine.ntfyServer, machine.ntfyTopic, machine.wakeMode)
        // Restoring the original reflectorUrl lets the retry reach the server. The test expects
        // false from retryOutbox here, and afterwards the server holds the denied decision for
        // this request.
        assertFalse(inbox.retryOutbox())
        assertEquals(id, decisions().getJSONObject(0).getString("request_id"))
        assertEquals("denied", decisions().getJSONObject(0).getString("status"))
    }
}
