/*
 * Runs the wake queued by DeadlineWakeScheduler: it finds the paired daemon named in the input
 * data, refreshes its inbox, and posts an urgent generic notification if the item is still pending
 * with time left. Missing input fails the work; every other exit returns success, so WorkManager
 * does not retry.
 */
package com.galdarel.app.service

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.galdarel.app.SignetApplication
import com.galdarel.app.data.InboxState
import com.galdarel.app.data.RequestAttention
import com.galdarel.app.data.notificationTimeout

/**
 * Woken near server expiry: refresh once, then show a generic attention wake if the item is still pending.
 */
class DeadlineWakeWorker(
  context: Context,
  parameters: WorkerParameters,
) : CoroutineWorker(context, parameters) {
  override suspend fun doWork(): Result {
    val container = (applicationContext as SignetApplication).appContainer
    val requestId = inputData.getString("request_id") ?: return Result.failure()
    val connectionId = inputData.getString("connection_id") ?: return Result.failure()
    val daemon = container.pairedDaemonsStore.daemons.value
      .firstOrNull { it.id == connectionId }
      ?: return Result.success()

    // A daemon with a reflector URL is refreshed alone; otherwise all connections refresh, and
    // success means this connection is not among the failures.
    val refreshed = if (daemon.reflectorUrl.isNotEmpty()) {
      container.inboxRepository.refreshRelay(daemon)
    } else {
      val result = container.inboxRepository.refreshAll()
      connectionId !in result.failedConnections
    }
    if (!refreshed) return Result.success()

    val item = container.inboxRepository.getItem(requestId) ?: return Result.success()
    val remaining = item.notificationTimeout() ?: return Result.success()
    // A remaining value of 1 or less counts as too late to notify.
    if (item.state != InboxState.Pending || remaining <= 1) return Result.success()

    WakeNotificationPublisher.showGeneric(
      applicationContext,
      "deadline-$requestId",
      remaining,
      RequestAttention.Urgent,
    )
    return Result.success()
  }
}
