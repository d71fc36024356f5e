package com.galdarel.app.service

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.galdarel.app.SignetApplication
import java.util.concurrent.CancellationException

/**
 * Retries delivery of pending outbox decisions; asks WorkManager to retry while any remain
 * or when delivery throws.
 */
class DecisionOutboxWorker(
  context: Context,
  parameters: WorkerParameters,
) : CoroutineWorker(context, parameters) {
  override suspend fun doWork(): Result =
    try {
      val container = (applicationContext as SignetApplication).appContainer
      // True means decisions remain, so WorkManager retries with its backoff.
      if (container.inboxRepository.retryOutbox()) Result.retry() else Result.success()
    } catch (cancellation: CancellationException) {
      // Rethrown so cancellation is not turned into a retry result.
      throw cancellation // propagate cancellation
    } catch (e: Exception) {
      Result.retry() // never fail the outbox on an error
    }
}
