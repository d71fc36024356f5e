package com.galdarel.app.service

import android.Manifest
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.galdarel.app.MainActivity
import com.galdarel.app.R
import com.galdarel.app.SignetApplication
import com.galdarel.app.data.RequestAttention

/**
 * Wake notifications that name no request: they only say that something waits in Signet and open
 * its inbox. Posted through [RequestNotifications.postWake], which keeps one only while a request
 * it stands for is still pending and clears it once none is.
 */
object WakeNotificationPublisher {

    /**
     * Shows the wake notification keyed [connectionId] (a daemon id, "" for the direct-FCM wake, or
     * "deadline-" plus a request id) for [timeoutMillis], on the channel of [attention].
     */
    fun showGeneric(
        context: Context,
        connectionId: String,
        timeoutMillis: Long,
        attention: RequestAttention,
    ) {
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.POST_NOTIFICATIONS,
            ) != PackageManager.PERMISSION_GRANTED
        ) return
        RequestNotificationChannels.ensure(context)
        val container = (context.applicationContext as SignetApplication).appContainer
        val intent = Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            putExtra(MainActivity.EXTRA_OPEN_INBOX, true)
        }
        val open = PendingIntent.getActivity(
            context, "wake:$connectionId".hashCode(), intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        val notification = NotificationCompat.Builder(context, RequestNotificationChannels.id(attention))
            .setSmallIcon(R.drawable.ic_signet)
            .setContentTitle("Approval required")
            .setContentText("A request is waiting in Signet")
            .setCategory(NotificationCompat.CATEGORY_CALL)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setOnlyAlertOnce(true)
            .setContentIntent(open)
            .setTimeoutAfter(maxOf(1L, timeoutMillis))
            .build()
        container.requestNotifications.postWake(connectionId, notification)
    }
}
