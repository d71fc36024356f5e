/*
 * Exercises background delivery through Robolectric and a SignetStubServer. Each test pairs
 * through pair(), which also waits for the push-registration work to succeed. It then adds a
 * request on the server and wakes the app in one of three ways: handing FirebaseWakeService a
 * RemoteMessage with the route or channel the server recorded, starting the ntfy service, or
 * scheduling outbox work. Results come back from the server's recorded JSON (wakes, devices,
 * decisions) and from the shadowed NotificationManager. Everything runs asynchronously, so checks
 * poll with await. The @Before/@After pair prepares WorkManager and notification permission, then
 * cancels all work and stops the server.
 */
package com.galdarel.app.service

import android.Manifest
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.galdarel.app.MainActivity
import com.galdarel.app.SignetApplication
import com.galdarel.app.TestMachines
import com.galdarel.app.TestMachines.await
import com.galdarel.app.data.DaemonConfig
import com.galdarel.app.data.DecisionKind
import com.galdarel.app.data.InboxState
import com.galdarel.app.data.WakeMode
import com.google.android.gms.tasks.Tasks
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import java.net.URI
import java.time.Duration
import java.util.concurrent.TimeUnit
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import signet.stub.SignetStubServer

/**
 * Jobs 10 and 11: requests that arrive while Signet is in the background (a push or ntfy wake and
 * the drain it schedules), their notifications and actions, and the decision outbox, against the
 * stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
class BackgroundJobsTest {
    private val app = ApplicationProvider.getApplicationContext<SignetApplication>()
    private val container get() = app.appContainer
    /**
     * The same directory is handed to the restarted server in
     * aDecisionTheRelayMissedIsDeliveredByTheOutbox.
     */
    private val stateDir = Files.createTempDirectory("signet-stub")
    /**
     * A var because the outbox test stops this server and assigns a restarted one. That test reads
     * the port back from url() so the restart lands on the same address.
     */
    private var stub = SignetStubServer.start(0, stateDir)

    @Before
    fun start() {
        // Granted before any wake so the app may post notifications, which several tests look up
        // in the shadow NotificationManager.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // Runs before any pairing, since pair() schedules work and then queries WorkManager for
        // it.
        TestMachines.freshWorkManager()
    }

    @After
    fun stop() {
        // Cancelling all work before the server stops keeps jobs scheduled by one test from
        // running on into the next.
        WorkManager.getInstance(app).cancelAllWork()
        stub.stop()
    }

    /**
     * Follows a push wake to a notification. The route from the server's latest wake is fed to
     * FirebaseWakeService, and the notification must appear. Its content intent must open
     * MainActivity on this request, and its deny action must record a denial on the server and
     * then clear the notification.
     */
    @Test
    fun aPushWokenRequestPostsANotificationWhoseDenyReachesTheMachine() {
        pair(viaReflector = false)
        val requestId = stub.addRequest(REQUEST)
        // The machine sends its wake to the FCM token that the registration after pairing gave it.
        val route = lastWake { it.has("route") }.getString("route")

        wakeService().onMessageReceived(RemoteMessage(mapOf("route" to route)))

        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // Notification ids are requestId.hashCode(), so the same id finds it here and proves it
        // gone at the end.
        await { notifications.getNotification(requestId.hashCode()) != null }
        // A tap opens the request in the app.
        val open = shadowOf(notifications.getNotification(requestId.hashCode()).contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, open.component?.className)
        assertEquals(requestId, open.getStringExtra(MainActivity.EXTRA_OPEN_REQUEST_ID))
        // FLAG_NO_CREATE returns an existing matching PendingIntent or null and never creates one.
        // A non-null result proves the notification registered a deny broadcast under request code
        // "deny:<id>".hashCode().
        val deny = PendingIntent.getBroadcast(
            app, "deny:$requestId".hashCode(), Intent(app, DenyActionReceiver::class.java),
            PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE,
        )
        assertNotNull(deny)
        deny.send()
        // The broadcast is handled asynchronously, so the server's decisions are polled until one
        // for this request appears.
        await { decisionOf(requestId) != null }
        assertEquals("denied", decisionOf(requestId)!!.getString("status"))
        await { notifications.getNotification(requestId.hashCode()) == null }
    }

    /**
     * Uses the same wake path for an AgentTool request. The action is looked up under
     * "inline-approve:<id>", still aimed at DenyActionReceiver, and the recorded decision must be
     * approved.
     */
    @Test
    fun anAgentRequestIsApprovedFromItsNotification() {
        pair(viaReflector = false)
        val requestId = stub.addRequest("""{"category":"AgentTool","title":"Run a tool","body":"ls"}""")
        wakeService().onMessageReceived(RemoteMessage(mapOf("route" to lastWake { it.has("route") }.getString("route"))))
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        await { notifications.getNotification(requestId.hashCode()) != null }

        // A request that only asks for consent is approved from the notification itself.
        PendingIntent.getBroadcast(
            app, "inline-approve:$requestId".hashCode(), Intent(app, DenyActionReceiver::class.java),
            PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE,
        ).send()
        await { decisionOf(requestId) != null }
        assertEquals("approved", decisionOf(requestId)!!.getString("status"))
    }

    /**
     * Pairing leaves exactly one unrevoked push address holding the messaging token. Storing the
     * machine with WakeMode.Polling and scheduling registration again must turn that address
     * revoked.
     */
    @Test
    fun turningPushOffRevokesTheMachinesPushAddress() {
        val daemon = pair(viaReflector = false)
        assertEquals(listOf(false), pushAddresses().map { it.getBoolean("revoked") })
        // FCM delivers to the messaging token, so that is the address the machine gets.
        val token = Tasks.await(FirebaseMessaging.getInstance().token, 1, TimeUnit.SECONDS)
        assertEquals(token, JSONObject(pushAddresses().single().getString("address_json")).getString("token"))

        container.pairedDaemonsStore.addDaemon(daemon.copy(wakeMode = WakeMode.Polling))
        WakeWorkScheduler.scheduleRegistration(app)

        // Still a single address, now revoked rather than removed.
        await { pushAddresses().map { it.getBoolean("revoked") } == listOf(true) }
    }

    /**
     * After pairing through the reflector, the wake carries a "channel" instead of a "route".
     * Handing it to the wake service must bring the request into the inbox as Pending.
     */
    @Test
    fun aRelayChannelWakeBringsTheRequestIntoTheInbox() {
        pair(viaReflector = true)
        val requestId = stub.addRequest(REQUEST)
        val channel = lastWake { it.has("channel") }.getString("channel")

        wakeService().onMessageReceived(RemoteMessage(mapOf("channel" to channel)))

        await { container.inboxRepository.getItem(requestId)?.state == InboxState.Pending }
    }

    /**
     * The decision is submitted while the server is down. The server then restarts on the same
     * port and state directory, and scheduling the outbox must deliver the denial.
     */
    @Test
    fun aDecisionTheRelayMissedIsDeliveredByTheOutbox() {
        val daemon = pair(viaReflector = true)
        val requestId = stub.addRequest(REQUEST)
        // Pulls the request into the local inbox first, so submitDecision has an item to decide.
        runBlocking { container.inboxRepository.refreshRelay(daemon) }
        // The paired machine's address includes this port, so the restarted server must listen on
        // it again.
        val port = URI(stub.url()).port
        stub.stop()

        runBlocking { container.inboxRepository.submitDecision(requestId, DecisionKind.Denied, null, false) }
        stub = SignetStubServer.start(port, stateDir)
        // Each start of the app schedules the outbox again.
        WakeWorkScheduler.scheduleOutbox(app)

        await { decisionOf(requestId) != null }
        assertEquals("denied", decisionOf(requestId)!!.getString("status"))
    }

    /**
     * With the machine set to LegacyNtfy, the foreground service alone must bring a newly added
     * request into the inbox. The finally block destroys the service even when await fails.
     */
    @Test
    fun theNtfyListenerDrainsOnAPublishedWake() {
        val daemon = pair(viaReflector = false)
        container.pairedDaemonsStore.addDaemon(daemon.copy(wakeMode = WakeMode.LegacyNtfy))
        val service = Robolectric.buildService(NtfyForegroundService::class.java).create().startCommand(0, 1)
        try {
            val requestId = stub.addRequest(REQUEST)
            await { container.inboxRepository.getItem(requestId)?.state == InboxState.Pending }
        } finally {
            service.destroy()
        }
    }

    @Test
    fun aRequestStillPendingNearItsDeadlineWakesAgain() {
        pair(viaReflector = false)
        // expires_in 40 gives the request a deadline 40 seconds out.
        val requestId = stub.addRequest("""{"category":"Git","title":"Sign commit","body":"main","expires_in":40}""")
        wakeService().onMessageReceived(RemoteMessage(mapOf("route" to lastWake { it.has("route") }.getString("route"))))
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        await { notifications.getNotification(requestId.hashCode()) != null }

        // The wake is due 30 s before the deadline, some 10 s from now.
        await {
            // Each poll moves the main looper's clock on by one second so delayed work comes due.
            // With a 40 s deadline and the wake 30 s before it, the deadline notification should
            // show after about ten polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            // The deadline notification has its own id,
            // "signet-fcm-wake-deadline-<id>".hashCode(), apart from the request's notification.
            notifications.getNotification("signet-fcm-wake-deadline-$requestId".hashCode()) != null
        }
    }

    /** Pairs as the pairing screen does, and waits for the push registration it schedules. */
    private fun pair(viaReflector: Boolean): DaemonConfig {
        val daemon = TestMachines.pair(container, stub, viaReflector)
        // all() on an empty list is true, so the wait ends as soon as no registration work is
        // enqueued or every entry has succeeded.
        WakeWorkScheduler.scheduleRegistration(app)
        await {
            WorkManager.getInstance(app).getWorkInfosForUniqueWork("signet-push-registration").get()
                .all { it.state == WorkInfo.State.SUCCEEDED }
        }
        return daemon
    }

    private fun wakeService() = Robolectric.buildService(FirebaseWakeService::class.java).create().get()

    private fun lastWake(match: (JSONObject) -> Boolean): JSONObject {
        val wakes = JSONArray(stub.recorded("wakes"))
        // Wakes without a "data" object count as an empty object, so match always receives one.
        // last throws if no wake matches.
        return (0 until wakes.length()).map { wakes.getJSONObject(it).optJSONObject("data") ?: JSONObject() }.last(match)
    }

    private fun pushAddresses(): List<JSONObject> {
        // Reads only the first recorded device.
        val addresses = JSONArray(stub.recorded("devices")).getJSONObject(0).getJSONArray("push_addresses")
        return (0 until addresses.length()).map { addresses.getJSONObject(it) }
    }

    /**
     * lastOrNull makes the latest decision for the request win, and gives null while there is
     * none.
     */
    private fun decisionOf(requestId: String): JSONObject? {
        val decisions = JSONArray(stub.recorded("decisions"))
        return (0 until decisions.length()).map { decisions.getJSONObject(it) }
            .lastOrNull { it.getString("request_id") == requestId }
    }

    private companion object {
        const val REQUEST = """{"category":"Git","title":"Sign commit","body":"main"}"""
    }
}
