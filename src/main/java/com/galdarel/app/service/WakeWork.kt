package com.galdarel.app.service

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.galdarel.app.SignetApplication
import com.galdarel.app.data.InboxState
import com.galdarel.app.data.WakeMode
import com.galdarel.app.data.pullFromReflectorRoute

/** Input key for the route hex. */
private const val INPUT_ROUTE_HEX = "route_hex"

/** Input key for the id of the machine a drain is for; absent for a direct-FCM route wake. */
private const val INPUT_DAEMON_ID = "daemon_id"

private const val REQUEST_CHANNEL = "signet_requests"

private const val TAG = "SignetWake"

/**
 * The background work behind push and ntfy wakes: push registration, the decision outbox and the
 * drain that fetches what a wake announced. Each is unique work, so repeated calls don't pile up.
 */
object WakeWorkScheduler {

    /**
     * Registers this phone's push address and approval key with each paired machine (and revokes
     * the addresses it no longer uses). Nothing is scheduled while no machine is paired, unless
     * [hasLocalWakeStates] says there is wake state to bring up to date anyway.
     */
    fun scheduleRegistration(
        context: Context,
        hasLocalWakeStates: Boolean = (context.applicationContext as SignetApplication)
            .appContainer.pairedDaemonsStore.daemons.value.isNotEmpty(),
    ) {
        if (!hasLocalWakeStates) return
        val request = OneTimeWorkRequestBuilder<PushRegistrationWorker>().build()
        // A newer registration replaces one not yet done, so it runs with the latest machines and token.
        WorkManager.getInstance(context)
            .enqueueUniqueWork("signet-push-registration", ExistingWorkPolicy.REPLACE, request)
    }

    /** Retries the decisions still in the outbox until none is left. */
    fun scheduleOutbox(context: Context) {
        val request = OneTimeWorkRequestBuilder<DecisionOutboxWorker>().build()
        // A new decision or a new start tries at once instead of waiting out an earlier backoff.
        WorkManager.getInstance(context)
            .enqueueUniqueWork("signet-decision-outbox", ExistingWorkPolicy.REPLACE, request)
    }

    /**
     * Drains what a wake announced. [requestId] keys the work (a route, a relay channel id or a
     * "reconcile-" id) and is passed on as the route; [daemonId] names the machine, or is null for a
     * route wake meant for the machines reached directly.
     */
    fun scheduleDrain(context: Context, requestId: String, daemonId: String? = null) {
        val request = OneTimeWorkRequestBuilder<WakeDrainWorker>()
            .setInputData(workDataOf(INPUT_ROUTE_HEX to requestId, INPUT_DAEMON_ID to daemonId))
            .build()
        // A wake during a drain drains again after it, so what the first one fetched still gets
        // its notification and what came after is fetched too.
        WorkManager.getInstance(context)
            .enqueueUniqueWork("signet-drain-$requestId", ExistingWorkPolicy.APPEND_OR_REPLACE, request)
    }
}

/**
 * Fetches what a wake announced: an ntfy wake's reflector route, a relay machine's channel, or the
 * pending lists of the machines reached directly. Each request that became pending here gets its
 * notification.
 */
class WakeDrainWorker(
    context: Context,
    parameters: WorkerParameters,
) : CoroutineWorker(context, parameters) {
    override suspend fun doWork(): Result {
        val container = (applicationContext as SignetApplication).appContainer
        val inbox = container.inboxRepository
        val routeHex = inputData.getString(INPUT_ROUTE_HEX) ?: return Result.failure()
        val daemonId = inputData.getString(INPUT_DAEMON_ID)
        val known = inbox.items.value.map { it.requestId }.toSet()
        // Without a machine id the wake is a route wake for the machines without a relay.
        val daemons = container.pairedDaemonsStore.daemons.value
            .filter { if (daemonId == null) it.reflectorUrl.isEmpty() else it.id == daemonId }
        for (daemon in daemons.filter { it.reflectorUrl.isNotEmpty() }) {
            Log.i(TAG, "draining ${daemon.id}")
            // An ntfy wake names the reflector route of its request; a push wakes the relay channel.
            if (daemon.wakeMode == WakeMode.LegacyNtfy) {
                inbox.pullFromReflectorRoute(daemon, routeHex)
            } else {
                inbox.refreshRelay(daemon)
            }
        }
        // Machines without a relay are read directly, which refreshAll does for all of them.
        if (daemons.any { it.reflectorUrl.isEmpty() }) inbox.refreshAll()
        inbox.items.value
            .filter { it.state == InboxState.Pending && it.requestId !in known }
            .forEach { RequestNotificationPublisher.show(applicationContext, it) }
        return Result.success()
    }
}
