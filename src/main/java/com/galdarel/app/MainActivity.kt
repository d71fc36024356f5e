package com.galdarel.app

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.compose.runtime.setValue
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.galdarel.app.data.WakeMode
import com.galdarel.app.service.NtfyForegroundService
import com.galdarel.app.signer.KeepNfcInSignet
import com.galdarel.app.ui.SignetNavGraph
import com.galdarel.app.ui.theme.SignetTheme
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Main entry point. Handles `signet://` pairing-URI deep links and intents
 * carrying [EXTRA_OPEN_REQUEST_ID] or [EXTRA_OPEN_INBOX], which open a pending
 * request's approval screen or the inbox.
 */
class MainActivity : FragmentActivity() {

    /**
     * Whether a decision on the opened request should finish the task. Only
     * armed on a fresh launch carrying [EXTRA_OPEN_REQUEST_ID]; cleared when a
     * new request arrives through [onNewIntent].
     */
    private var finishTaskOnDecision: Boolean = false

    /**
     * Set at [onCreate] from the launch [Intent]'s [EXTRA_OPEN_REQUEST_ID]
     * extra, or again at [onNewIntent]. Reset to `null` by [SignetNavGraph]
     * once used.
     */
    private var openRequestId: String? by mutableStateOf(null, neverEqualPolicy())

    /**
     * Set at [onCreate] from the launch [Intent]'s [EXTRA_OPEN_INBOX] flag (or
     * restored from saved state), or again at [onNewIntent]. Drives a one-shot
     * navigation to the inbox in [SignetNavGraph] and is reset once navigated.
     */
    private var openInbox: Boolean by mutableStateOf(false, neverEqualPolicy())

    /**
     * The [EXTRA_AUTO_APPROVE] flag of the request in [openRequestId]; set
     * alongside it in [onCreate]/[onNewIntent].
     */
    private var autoApprove: Boolean by mutableStateOf(false, neverEqualPolicy())

    /**
     * Pending `signet://` pairing deep link from the launch or a new intent,
     * kept across recreation. Reset to `null` (via [SignetNavGraph]'s
     * `onPairingConsumed`) once consumed.
     */
    private var pairingUri: String? by mutableStateOf(null, neverEqualPolicy())

    private val requestNotificationPermission = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { }

    /**
     * `intent.data` if it is a `signet://` URI, otherwise `null`.
     */
    private fun extractPairingUri(intent: Intent?): String? {
        val data = intent?.data?.toString() ?: return null
        return data.takeIf { it.startsWith("signet://") }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        pairingUri = if (savedInstanceState == null) {
            extractPairingUri(intent)
        } else {
            // Recreation: the URI is restored from the saved state.
            savedInstanceState.getString(STATE_PENDING_PAIRING_URI)
        }
        openRequestId = intent.getStringExtra(EXTRA_OPEN_REQUEST_ID)
        openInbox = if (savedInstanceState != null) {
            // Recreation: the flag is restored from the saved state, like the pairing URI above.
            savedInstanceState.getBoolean(STATE_PENDING_INBOX)
        } else {
            intent.getBooleanExtra(EXTRA_OPEN_INBOX, false)
        }
        autoApprove = intent.getBooleanExtra(EXTRA_AUTO_APPROVE, false)
        // Only a fresh launch, not a recreation, arms the auto-finish.
        finishTaskOnDecision = savedInstanceState == null && openRequestId != null

        val appContainer = (application as SignetApplication).appContainer

        // Keep the ntfy subscription running if any paired daemon still wakes via legacy ntfy.
        val pairedDaemons = appContainer.pairedDaemonsStore.daemons.value
        if (pairedDaemons.any { it.wakeMode == WakeMode.LegacyNtfy }) {
            ContextCompat.startForegroundService(this, Intent(this, NtfyForegroundService::class.java))
        }

        // While started: refresh the inbox every 15 s and prune expired requests every second.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    while (true) {
                        appContainer.inboxRepository.refreshAll()
                        delay(15_000)
                    }
                }
                launch {
                    while (true) {
                        appContainer.inboxRepository.pruneExpired()
                        delay(1_000)
                    }
                }
            }
        }

        setContent {
            SignetTheme {
                KeepNfcInSignet(this@MainActivity, enabled = true)

                val pairedDaemons by appContainer.pairedDaemonsStore.daemons.collectAsStateWithLifecycle()
                val hasAnyRemoteDaemon = pairedDaemons.any { it.wakeMode != WakeMode.Polling }
                // Daemons that don't rely on polling deliver requests as notifications.
                LaunchedEffect(hasAnyRemoteDaemon) {
                    if (
                        hasAnyRemoteDaemon &&
                        ContextCompat.checkSelfPermission(
                            this@MainActivity,
                            Manifest.permission.POST_NOTIFICATIONS,
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        requestNotificationPermission.launch(
                            Manifest.permission.POST_NOTIFICATIONS
                        )
                    }
                }

                SignetNavGraph(
                    activity = this,
                    inboxRepository = appContainer.inboxRepository,
                    pairedDaemonsStore = appContainer.pairedDaemonsStore,
                    deviceKeyManager = appContainer.deviceKeyManager,
                    pendingPairingUri = pairingUri,
                    onPairingUriConsumed = { pairingUri = null },
                    pendingOpenRequestId = openRequestId,
                    pendingAutoApprove = autoApprove,
                    notificationFinishesTask = finishTaskOnDecision,
                    onOpenRequestConsumed = {
                        openRequestId = null
                    },
                    openInbox = openInbox,
                    onInboxNavigated = { openInbox = false },
                )
            }
        }
    }

    override fun onDestroy() {
        // Forget the cached YubiKey PIN once the activity is really going away.
        if (isFinishing) {
            (application as SignetApplication).appContainer.yubiKeyPinCache.appClosed()
        }
        super.onDestroy()
    }

    /**
     * Delivers a new pairing URI, inbox request or request id to an already
     * running activity. A request arriving this way never finishes the task on
     * decision.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        extractPairingUri(intent)?.let { pairingUri = it }
        if (intent.getBooleanExtra(EXTRA_OPEN_INBOX, false)) {
            openInbox = true
        }
        intent.getStringExtra(EXTRA_OPEN_REQUEST_ID)?.let {
            finishTaskOnDecision = false
            autoApprove = intent.getBooleanExtra(EXTRA_AUTO_APPROVE, false)
            openRequestId = it
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString(STATE_PENDING_PAIRING_URI, pairingUri)
        outState.putBoolean(STATE_PENDING_INBOX, openInbox)
        super.onSaveInstanceState(outState)
    }

    companion object {
        /**
         * Intent extra carrying the id of a pending signing request to open —
         * see [MainActivity.openRequestId].
         */
        const val EXTRA_OPEN_REQUEST_ID = "com.galdarel.app.EXTRA_OPEN_REQUEST_ID"

        /**
         * Intent extra asking this activity to open the inbox — see [openInbox].
         */
        const val EXTRA_OPEN_INBOX = "com.galdarel.app.EXTRA_OPEN_INBOX"

        /**
         * Intent extra carrying the auto-approve flag of the request given in
         * [EXTRA_OPEN_REQUEST_ID].
         */
        const val EXTRA_AUTO_APPROVE = "com.galdarel.app.EXTRA_AUTO_APPROVE"

        private const val STATE_PENDING_PAIRING_URI = "pending_pairing_uri"

        private const val STATE_PENDING_INBOX = "pending_inbox"
    }
}
