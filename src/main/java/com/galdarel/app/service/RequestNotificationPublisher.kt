/*
 * Builds and posts a high-priority notification for one pending approval request, with approve and
 * deny buttons in its expanded custom view. Approve either broadcasts an inline approval to
 * DenyActionReceiver or opens MainActivity with an auto-approve extra, depending on the request
 * kind and the confirm-agent-requests setting. Deny always goes to the receiver, and tapping the
 * body opens the request without approving. Each PendingIntent's request code comes from hashing a
 * kind name plus the request id, so the open, approve and deny intents of one request do not
 * replace one another. After posting, a wake is scheduled for the request's deadline.
 */
package com.galdarel.app.service

import android.Manifest
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.galdarel.app.MainActivity
import com.galdarel.app.R
import com.galdarel.app.SignetApplication
import com.galdarel.app.data.InboxItem
import com.galdarel.app.data.InboxState
import com.galdarel.app.data.isConsentOnly
import com.galdarel.app.data.notificationTimeout
import com.galdarel.app.data.requestAttention
import com.galdarel.app.ui.inbox.requestSummary

object RequestNotificationPublisher {

    private fun openIntent(
        context: Context,
        requestId: String,
        kind: String,
        autoApprove: Boolean,
    ): PendingIntent {
        // Distinct request codes keep the content and action intents separate.
        val code = "$kind:$requestId".hashCode()
        // CLEAR_TOP brings an existing MainActivity forward instead of stacking another over it,
        // and the extras tell it which request to show.
        val intent = Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            putExtra(MainActivity.EXTRA_OPEN_REQUEST_ID, requestId)
            if (autoApprove) {
                putExtra(MainActivity.EXTRA_AUTO_APPROVE, true)
            }
        }
        // With FLAG_UPDATE_CURRENT, a re-shown request replaces the extras of the matching
        // PendingIntent rather than reusing stale ones.
        return PendingIntent.getActivity(
            context, code, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
    }

    /**
     * Deny, or inline approve, handled by [DenyActionReceiver].
     */
    private fun receiverIntent(
        context: Context,
        requestId: String,
        kind: String,
        inlineApprove: Boolean,
    ): PendingIntent {
        // The kinds "deny" and "inline-approve" hash to different codes, so both broadcasts of one
        // request can exist at the same time.
        val code = "$kind:$requestId".hashCode()
        val intent = Intent(context, DenyActionReceiver::class.java).apply {
            putExtra(DenyActionReceiver.EXTRA_REQUEST_ID, requestId)
            if (inlineApprove) putExtra(DenyActionReceiver.EXTRA_APPROVE, true)
        }
        return PendingIntent.getBroadcast(
            context, code, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
    }

    /**
     * Does nothing for non-pending requests or when notification permission is missing, so callers
     * can invoke it for any inbox item.
     */
    fun show(context: Context, item: InboxItem) {
        // Pending requests only, and only with notification permission.
        if (item.state != InboxState.Pending) return
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.POST_NOTIFICATIONS,
            ) != PackageManager.PERMISSION_GRANTED
        ) return
        RequestNotificationChannels.ensure(context)
        val container = (context.applicationContext as SignetApplication).appContainer
        val requestId = item.requestId
        // The label stays empty when the daemon is no longer paired, and every use below falls
        // back for that case.
        val label = container.pairedDaemonsStore.daemons.value
            .firstOrNull { it.id == item.daemonId }
            ?.label.orEmpty()
        // Consent-only requests may be approved from the shade when
        // confirmation of agent requests is off; everything else opens
        // the app.
        val approveIntent = if (
            item.isConsentOnly() &&
            !container.approvalSettings.confirmAgentRequests.value
        ) {
            receiverIntent(context, requestId, "inline-approve", inlineApprove = true)
        } else {
            // Non-consent requests, or any request while confirmation is on, must be approved
            // inside the app, so this opens it with auto-approve set.
            openIntent(context, requestId, "approve", autoApprove = true)
        }
        val denyIntent = receiverIntent(context, requestId, "deny", inlineApprove = false)

        val summary = requestSummary(item)
        val source = label.ifEmpty { null }
        // Blank entries are dropped, e.g. text "Sign", details ["", "repo x"] and label "Laptop"
        // give "Sign\nrepo x\nFrom Laptop".
        val detail = (
            listOf(summary.text) + summary.details +
                listOfNotNull(source?.let { "From $it" })
            ).filter { it.isNotBlank() }
            .joinToString("\n")
        // The channel, and so the alert behaviour, follows the request's attention level.
        val channelId = RequestNotificationChannels.id(item.requestAttention())
        // Shown on the lock screen in place of the private notification, exposing only a generic
        // title and the daemon label.
        val lockPublic = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.ic_signet)
            .setContentTitle("Approval required")
            .setContentText(
                if (label.isEmpty()) "Signet" else label,
            )
            .build()
        val custom = RemoteViews(
            context.packageName,
            R.layout.notification_request_expanded,
        ).apply {
            setTextViewText(R.id.title, summary.title)
            setTextViewText(R.id.text, detail)
            setOnClickPendingIntent(R.id.deny, denyIntent)
            setOnClickPendingIntent(R.id.approve, approveIntent)
        }
        // CATEGORY_CALL and PRIORITY_HIGH push the notification to heads-up display, and
        // setOnlyAlertOnce keeps updates to it silent.
        val notification = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.ic_signet)
            .setContentTitle(summary.title)
            // Android does not show custom content once a heads-up card is
            // collapsed, so keep a complete plain-text fallback message.
            .setContentText(summary.text.ifEmpty { label })
            .setStyle(NotificationCompat.DecoratedCustomViewStyle())
            .setCustomBigContentView(custom)
            .setCategory(NotificationCompat.CATEGORY_CALL)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
            .setPublicVersion(lockPublic)
            .setAutoCancel(true)
            .setOnlyAlertOnce(true)
            .setContentIntent(
                openIntent(context, requestId, "open", autoApprove = false),
            )
            .apply {
                item.notificationTimeout()?.let {
                    // Clamping to at least 1 ms makes a request that is already due (0 or
                    // negative) time out at once, instead of passing a non-positive duration.
                    setTimeoutAfter(maxOf(1L, it.toLong()))
                }
            }
            .build()
        // Posting is keyed by request id, so showing the same request again updates its
        // notification instead of adding another.
        container.requestNotifications.postRequest(requestId, notification)
        // Schedule a wake at the request's deadline.
        DeadlineWakeScheduler.schedule(context, item)
    }
}
