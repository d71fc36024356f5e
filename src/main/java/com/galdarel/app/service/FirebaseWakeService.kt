/*
 * Turns Firebase Cloud Messaging events into work scheduled through WakeWorkScheduler, reading the
 * current snapshot of paired daemons. A message with a valid channel id is matched against each
 * FCM daemon's relay channel. Otherwise a base64url route is decoded to hex and drained with no
 * daemon id.
 */
package com.galdarel.app.service

import android.util.Base64
import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.galdarel.app.SignetApplication
import com.galdarel.app.data.RelayInboxClient
import com.galdarel.app.data.WakeMode

class FirebaseWakeService : FirebaseMessagingService() {
    override fun onNewToken(token: String) {
        Log.i("SignetWake", "FCM token refreshed; scheduling signed registration")
        // Registration is scheduled with local wake state assumed, since a new token
        // invalidates the previous registration.
        WakeWorkScheduler.scheduleRegistration(this, hasLocalWakeStates = true)
    }

    /**
     * Messages were dropped, so each FCM daemon gets a drain keyed, for example, reconcile-abc for
     * daemon id abc.
     */
    override fun onDeletedMessages() {
        val app = applicationContext as SignetApplication
        app.appContainer.pairedDaemonsStore.daemons.value
            .filter { it.wakeMode == WakeMode.Fcm }
            .forEach { daemon ->
                WakeWorkScheduler.scheduleDrain(
                    context = this,
                    requestId = "reconcile-${daemon.id}",
                    daemonId = daemon.id
                )
            }
    }

    override fun onMessageReceived(message: RemoteMessage) {
        val app = applicationContext as SignetApplication
        val daemons = app.appContainer.pairedDaemonsStore.daemons.value
            .filter { it.wakeMode == WakeMode.Fcm }
        // A channel that is not exactly 64 lowercase hex characters counts as absent, and the
        // route path is tried instead.
        val channel = message.data["channel"]?.takeIf { it.matches(Regex("[0-9a-f]{64}")) }
        if (channel != null) {
            val client = RelayInboxClient(app.appContainer.deviceKeyManager)
            // A daemon whose channel computation throws counts as a non-match; if nothing matches,
            // the message is dropped.
            val daemon = daemons.firstOrNull { candidate ->
                candidate.reflectorUrl.isNotEmpty() && runCatching {
                    client.channel(candidate).id == channel
                }.getOrDefault(false)
            } ?: return

            WakeWorkScheduler.scheduleDrain(this, requestId = channel, daemonId = daemon.id)
            return
        }

        val route = decodeRoute(message.data["route"]) ?: return
        // Route wakes only apply to daemons without a relay
        if (!daemons.any { it.reflectorUrl.isEmpty() }) return
        WakeWorkScheduler.scheduleDrain(context = this, requestId = route)
    }

    /**
     * Accepts only unpadded base64url that decodes to exactly 32 bytes, such as a 43-character
     * string, and returns 64 lowercase hex characters; any other input gives null.
     */
    private fun decodeRoute(value: String?): String? {
        value ?: return null

        return runCatching {
            Base64.decode(value, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
                .also { require(it.size == 32) }
                .joinToString("") { "%02x".format(it) }
        }.getOrNull()
    }
}
