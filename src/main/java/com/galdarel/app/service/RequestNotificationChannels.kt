package com.galdarel.app.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import com.galdarel.app.data.RequestAttention

/**
 * One notification channel per [RequestAttention] level, so the alert behaviour of a request's
 * notification follows how pressing it is and each level can be tuned in the system settings.
 */
object RequestNotificationChannels {

    fun id(attention: RequestAttention): String = when (attention) {
        RequestAttention.Waiting -> "signet_requests"
        RequestAttention.Expiring -> "signet_requests_expiring"
        RequestAttention.Urgent -> "signet_requests_urgent"
    }

    /** Creates the channels; creating an existing channel again only updates its name. */
    fun ensure(context: Context) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // A request without a deadline can wait, so it alerts without a heads-up card.
        manager.createNotificationChannel(
            NotificationChannel(id(RequestAttention.Waiting), "Requests", NotificationManager.IMPORTANCE_DEFAULT),
        )
        manager.createNotificationChannel(
            NotificationChannel(id(RequestAttention.Expiring), "Requests with a deadline", NotificationManager.IMPORTANCE_HIGH),
        )
        manager.createNotificationChannel(
            NotificationChannel(id(RequestAttention.Urgent), "Requests about to expire", NotificationManager.IMPORTANCE_HIGH),
        )
    }
}
