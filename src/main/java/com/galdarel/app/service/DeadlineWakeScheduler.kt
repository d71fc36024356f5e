/*
 * Turns a pending inbox item's expiresAt timestamp into a one-time work request that wakes
 * DeadlineWakeWorker 30 seconds before the deadline, passing the request and daemon ids as input
 * data.
 */
package com.galdarel.app.service

import android.content.Context
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.galdarel.app.data.InboxItem
import com.galdarel.app.data.InboxState
import com.galdarel.app.data.hasNoDeadline
import java.time.Instant
import java.util.concurrent.TimeUnit

/**
 * Schedules a one-time [DeadlineWakeWorker] 30 seconds before an item's server deadline.
 */
object DeadlineWakeScheduler {
  fun schedule(context: Context, item: InboxItem) {
    if (item.hasNoDeadline() || item.state != InboxState.Pending) return
    // An expiresAt that Instant.parse rejects is dropped quietly instead of throwing.
    val deadlineMillis = runCatching { Instant.parse(item.expiresAt).toEpochMilli() }.getOrNull() ?: return
    // Example: a deadline 120 s away gives a 90000 ms delay, and one 30 s or less away schedules
    // nothing.
    val delayMillis = deadlineMillis - System.currentTimeMillis() - 30_000L
    if (delayMillis <= 0) return

    val request = OneTimeWorkRequestBuilder<DeadlineWakeWorker>()
      .setInitialDelay(delayMillis, TimeUnit.MILLISECONDS)
      .setInputData(
        workDataOf(
          "request_id" to item.requestId,
          "connection_id" to item.daemonId,
        ),
      )
      .build()
    // KEEP with a name built from the request id leaves an already queued wake for the same item
    // in place.
    WorkManager.getInstance(context).enqueueUniqueWork(
      "signet-deadline-${item.requestId}",
      ExistingWorkPolicy.KEEP,
      request,
    )
  }
}
