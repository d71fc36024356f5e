package com.galdarel.app.service

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import androidx.work.WorkManager
import com.galdarel.app.data.DaemonConfig
import com.galdarel.app.data.InboxItem
import com.galdarel.app.data.InboxState
import com.galdarel.app.data.WakeMode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine

/**
 * Owns the *lifetime* of every SignetInbox request notification.
 *
 * A pending request only GAINS a notification through [postRequest] or [postWake]; this
 * object removes it when the request leaves [InboxState.Pending], by observing the inbox.
 * A daemon-wide wake is cleared once no pending request routes to its daemon any longer.
 *
 * Wake/deadline notifications are keyed on whole requests (or, for the direct-FCM wake,
 * the daemon), not just a daemon id, so a wake and a real request under the same daemon
 * can't remove or overwrite one another, like the deadline-warning reminders, which are
 * keyed on the requestId.
 */
class RequestNotifications(
    private val context: Context,
    private val pendingFlow: StateFlow<List<InboxItem>>,
    private val daemonsFlow: StateFlow<List<DaemonConfig>>,
    private val cancelReminder: (String) -> Unit = {
        WorkManager.getInstance(context).cancelUniqueWork("signet-deadline-$it")
    },
) {

    private val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    // Reconcile runs off the main thread here, which is why posts and reconcile are synchronized.
    private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())

    /**
     * Posts a signature-request notification for [requestId]. No-op if no such request is
     * [InboxState.Pending], so a notification is never stranded for a request that already
     * left the inbox. Serialized with [postWake] and [reconcile] so a concurrent clear can't
     * race the post.
     */
    @Synchronized
    fun postRequest(requestId: String, notification: Notification) {
        if (pendingFlow.value.none { it.requestId == requestId && it.state == InboxState.Pending }) return
        // Must match the id reconcile cancels for this request.
        manager.notify(requestId.hashCode(), notification)
    }

    /**
     * Posts a wake notification. Suppressed when nothing it could wake for is still
     * pending, so a wake that lands after its requests already left the inbox can't leave
     * a stranded notification:
     *  - a post-deadline alert ("deadline-" prefix) — only if that request is pending;
     *  - a direct-FCM wake (no [connectionId]) — only while a pending request routes to a direct-FCM daemon;
     *  - otherwise — only if a pending request routes to that daemon.
     */
    @Synchronized
    fun postWake(connectionId: String, notification: Notification) {
        val pending = pendingFlow.value.filter { it.state == InboxState.Pending }
        val keep = when {
            // The prefix test runs first, so a post-deadline alert is matched only against its own
            // request and never against a daemon id.
            connectionId.startsWith("deadline-") ->
                pending.any { it.requestId == connectionId.removePrefix("deadline-") }
            // An empty connectionId stands for the daemon-wide direct-FCM wake, which reconcile
            // clears via wakeId("").
            connectionId.isEmpty() -> pending.any { it.daemonId in directFcmIds() }
            else -> pending.any { it.daemonId == connectionId }
        }
        if (!keep) return
        manager.notify(wakeId(connectionId), notification)
    }

    // Recomputed from the current connections on every call, so a daemon switching its wake mode
    // or reflector takes effect on the next post or reconcile.
    private fun directFcmIds(): Set<String> =
        daemonsFlow.value
            .filter { it.wakeMode == WakeMode.Fcm && it.reflectorUrl.isEmpty() }
            .map { it.id }
            .toSet()

    // Wake ids hash a prefixed string, so they stay apart from request ids, which are hashed bare.
    // The direct-FCM wake hashes the prefix alone, and post-deadline alerts hash "deadline-" plus
    // the requestId.
    private fun wakeId(connectionId: String): Int = ("signet-fcm-wake-$connectionId").hashCode()

    /**
     * Clears the notifications of every request that is no longer pending, along with its
     * deadline-warning reminder and post-deadline wake; then clears a daemon's wake once
     * nothing routes to it any longer.
     */
    @Synchronized
    fun reconcile() {
        val all = pendingFlow.value
        // Every non-pending item is re-cancelled on each pass, which relies on cancelling an
        // absent notification or work being a no-op.
        val resolved = all.filter { it.state != InboxState.Pending }

        resolved.forEach {
            manager.cancel(it.requestId.hashCode())
            manager.cancel(wakeId("deadline-" + it.requestId))
            cancelReminder(it.requestId)
        }

        // Never clear a daemon's wake while a pending request still routes to it — it may be
        // what kept that alert alive for a request whose own notification lives elsewhere.
        resolved.map { it.daemonId }.toMutableSet().forEach { daemonId ->
            if (all.none { it.daemonId == daemonId && it.state == InboxState.Pending }) {
                manager.cancel(wakeId(daemonId))
            }
        }

        // The direct-FCM wake is daemon-wide, not keyed on a request. Clear it only once a
        // resolved request routed to a direct-FCM daemon and NO pending request still routes
        // to one.
        val directIds = directFcmIds()
        if (resolved.any { it.daemonId in directIds } &&
            all.none { it.daemonId in directIds && it.state == InboxState.Pending }
        ) {
            manager.cancel(wakeId(""))
        }
    }

    fun start() {
        scope.launch {
            // Either flow changing re-runs reconcile. Both are StateFlows, so combine emits at
            // once and a first pass runs on start.
            combine(pendingFlow, daemonsFlow) { _, _ -> }
                .collect { reconcile() }
        }
    }
}
