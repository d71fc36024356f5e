/*
 * Handles the approve or deny button on a request notification, off the main thread and within an
 * 8-second timeout. onReceive reads the request id and the approve flag and keeps the broadcast
 * alive with goAsync. It then runs handleDecision, which looks up the inbox item, clears its
 * notification and submits the decision through the inbox repository. A refusal, a failure or a
 * timeout ends in notifyFailed's toast.
 */
package com.galdarel.app.service

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.Toast
import com.galdarel.app.SignetApplication
import com.galdarel.app.data.DaemonRepository
import com.galdarel.app.data.DecisionKind
import com.galdarel.app.data.InboxState
import com.galdarel.app.data.isConsentOnly
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

private const val RECEIVER_TIMEOUT_MS = 8000L

class DenyActionReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Without a request id the broadcast is ignored; approve defaults to false, so a missing
        // flag means deny.
        val requestId = intent.getStringExtra(EXTRA_REQUEST_ID) ?: return
        val approve = intent.getBooleanExtra(EXTRA_APPROVE, false)
        val appContext = context.applicationContext
        val pendingResult = goAsync()

        CoroutineScope(Dispatchers.IO).launch {
            try {
                // handleDecision returns Unit, so null here can only mean the timeout fired.
                val completed = withTimeoutOrNull(RECEIVER_TIMEOUT_MS) {
                    handleDecision(appContext, requestId, approve)
                }
                if (completed == null) {
                    Log.w(TAG, "Decision timed out for $requestId")
                    notifyFailed(appContext, approve)
                }
            } finally {
                // Runs after success, timeout or exception, so the goAsync result is always
                // finished.
                pendingResult.finish()
            }
        }
    }

    private suspend fun handleDecision(context: Context, requestId: String, approve: Boolean) {
        val app = context.applicationContext as SignetApplication
        val container = app.appContainer
        val repository = container.inboxRepository

        val current = repository.getItem(requestId)
        // An item that is already decided or gone is not submitted again; only its stale
        // notification is cleared.
        if (current == null || current.state != InboxState.Pending) {
            cancelNotification(context, requestId)
            return
        }
        cancelNotification(context, requestId)

        val confirming = container.approvalSettings.confirmAgentRequests.value
        // An inline approval goes ahead only when confirmation is off and the item is
        // consent-only; otherwise the user is told to open the app. A deny is never blocked here.
        if (approve && (confirming || !current.isConsentOnly())) {
            notifyFailed(context, approve)
            return
        }

        val result = repository.submitDecision(
            requestId = requestId,
            decision = if (approve) DecisionKind.Approved else DecisionKind.Denied,
            signature = null,
            attesterUnavailable = approve
        )
        // AlreadyResolved counts as success, so a request settled elsewhere shows no toast.
        if (result is DaemonRepository.SignResult.Success || result is DaemonRepository.SignResult.AlreadyResolved) {
            return
        }

        Log.w(TAG, "Decision failed for $requestId: $result")
        notifyFailed(context, approve)
    }

    private fun cancelNotification(context: Context, requestId: String) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.cancel(requestId.hashCode())
    }

    private suspend fun notifyFailed(context: Context, approve: Boolean) {
        // The coroutine runs on Dispatchers.IO, but the toast is shown on the main thread.
        withContext(Dispatchers.Main) {
            Toast.makeText(
                context,
                if (approve) "Couldn't approve. Open Signet." else "Couldn't deny. Open Signet.",
                Toast.LENGTH_LONG
            ).show()
        }
    }

    companion object {
        const val EXTRA_REQUEST_ID = "com.galdarel.app.EXTRA_DENY_REQUEST_ID"
        const val EXTRA_APPROVE = "com.galdarel.app.EXTRA_INLINE_APPROVE"
        private const val TAG = "DenyActionReceiver"
    }
}
