/*
 * The decision screen for one request, joined from the detail pieces: the request card (headline,
 * requester note, ssh-add card, intent card), the action bar (DetailScreenContentBox), the YubiKey
 * sheet, the notification's auto-approve (autoPromptOnce), the YubiKey tap listener
 * (awaitTapApproval) and the activity effect (DetailScreenDisposableEffect).
 */
package com.galdarel.app.ui.detail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.galdarel.app.SignetApplication
import com.galdarel.app.data.InboxItem
import com.galdarel.app.data.InboxRepository
import com.galdarel.app.data.SshAddRequest
import com.galdarel.app.signer.requestRequiresFreshYubiKeyPin
import com.galdarel.app.ui.components.EmptyState
import com.galdarel.app.ui.components.MonoBox
import com.galdarel.app.ui.components.OutlineAction
import com.galdarel.app.ui.components.SectionEyebrow
import com.galdarel.app.ui.components.SignetTopAppBar
import com.galdarel.app.ui.theme.Dimens
import com.galdarel.app.ui.theme.Fingerprint
import org.json.JSONObject
import uniffi.signet_mobile_core.summarizeRequest

/**
 * The request [requestId] with approve and deny. [autoApprove] starts the approval once the
 * request is ready (a notification's approve); [onFinish] runs once the decision is sent.
 */
@Composable
fun DetailScreen(
    requestId: String,
    inboxRepository: InboxRepository,
    activity: FragmentActivity,
    onBack: () -> Unit,
    autoApprove: Boolean,
    onFinish: () -> Unit,
) {
    val container = (activity.application as SignetApplication).appContainer
    val vm: DetailViewModel = viewModel(
        factory = viewModelFactory {
            initializer {
                DetailViewModel(
                    requestId,
                    inboxRepository,
                    container.pairedDaemonsStore,
                    container.deviceKeyManager,
                    container.yubiKeySettings,
                    container.keychainStore,
                    container.keychainKeyManager,
                    container.sshServers,
                    container.yubiKeyPinCache,
                    container.approvalSettings,
                )
            }
        },
    )
    val uiState = vm.uiState.collectAsStateWithLifecycle()
    val signerSheet by vm.signerSheet.collectAsStateWithLifecycle()
    val autoPromptFired = rememberSaveable { mutableStateOf(false) }
    val tapProblem = remember { mutableStateOf<String?>(null) }
    val state = uiState.value

    LaunchedEffect(state) {
        autoPromptOnce(autoApprove, vm, activity, autoPromptFired, uiState, container)
        if (state is DetailUiState.Success) onFinish()
    }
    DisposableEffect(vm, activity, effect = DetailScreenDisposableEffect(vm, activity))

    // A granted YubiKey may approve by a tap while no signing sheet is up.
    val backend = (state as? DetailUiState.Ready)?.signingBackend
    val listenForTap = backend is SigningBackendChoice.YubiKey && backend.keyLabel != null &&
        signerSheet is SignerSheetState.Hidden
    LaunchedEffect(listenForTap) {
        if (listenForTap) awaitTapApproval(container, activity, vm, tapProblem)
    }
    val requestFreshPin = (state as? DetailUiState.Ready)?.let { requestRequiresFreshYubiKeyPin(it.item.contextJson) } == true

    Scaffold(
        topBar = { SignetTopAppBar("", onBack) },
        bottomBar = {
            DetailScreenContentBox(uiState, listenForTap, requestFreshPin, container, vm, activity, tapProblem)
        },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = Dimens.gutter),
            verticalArrangement = Arrangement.spacedBy(Dimens.md),
        ) {
            when (state) {
                is DetailUiState.Loading -> DetailScreenProgressIndicator()
                is DetailUiState.NotFound ->
                    EmptyState("Request not found", "It may have expired or been decided elsewhere.")
                is DetailUiState.Closed -> {
                    RequestCard(state.item, null, inboxRepository.daemonLabel(state.item.daemonId))
                    Text("This request is no longer waiting for a decision.", style = MaterialTheme.typography.bodyMedium)
                }
                is DetailUiState.Ready -> {
                    RequestCard(state.item, state.signingBackend, state.daemonLabel)
                    state.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                }
                is DetailUiState.Submitting ->
                    RequestCard(state.item, null, inboxRepository.daemonLabel(state.item.daemonId))
                is DetailUiState.Success -> Unit
            }
        }
    }

    YubiKeySignSheet(
        state = signerSheet,
        activity = activity,
        onSubmitPin = vm::submitPin,
        onCancel = vm::cancelSigning,
        onRetry = { vm.retrySigning(activity) { container.createYubiKeyGateway(activity) } },
    )
}

/** The request: headline, body, the requester's note, an ssh-add card, and the intent card. */
@Composable
private fun RequestCard(item: InboxItem, signingBackend: SigningBackendChoice?, machine: String) {
    Text(item.title.ifEmpty { item.category }, style = MaterialTheme.typography.headlineSmall)
    if (item.body.isNotEmpty() && !intentCardCoversSummary(item.intentJson)) {
        Text(item.body, style = MaterialTheme.typography.bodyLarge)
    }
    RequesterNoteBlock(item.contextJson)
    SshAddRequest.from(item)?.let { SshAddCard(it) }
    IntentCardForItem(item, signingBackend, machine)
}

/** A panel's content while something runs: a spinner over [text]. */
internal data class LoadingPanelState(val text: String)

@Composable
internal fun StatePanel(state: LoadingPanelState) {
    Column(Modifier.fillMaxWidth().padding(bottom = Dimens.lg), horizontalAlignment = Alignment.CenterHorizontally) {
        DetailScreenProgressIndicator()
        Text(state.text, style = MaterialTheme.typography.bodyMedium)
    }
}

/** True when [IntentCardForItem] shows the request's summary, so its body need not be repeated. */
internal fun intentCardCoversSummary(intentJson: String): Boolean = intentJson.isNotBlank()

/**
 * The request's intent as the core summarises it, the machine asking, and where an approval
 * signs ([signingBackend], null when that isn't shown).
 */
@Composable
internal fun IntentCardForItem(item: InboxItem, signingBackend: SigningBackendChoice?, machine: String) {
    val summary = remember(item) {
        runCatching { summarizeRequest(item.category, item.title, item.body, item.contextJson, item.intentJson) }.getOrNull()
    }
    Surface(
        shape = MaterialTheme.shapes.medium,
        color = MaterialTheme.colorScheme.surfaceContainer,
        modifier = Modifier.fillMaxWidth(),
    ) {
        Column(Modifier.padding(Dimens.cardPadding), verticalArrangement = Arrangement.spacedBy(Dimens.xs)) {
            if (summary != null && intentCardCoversSummary(item.intentJson)) {
                Text(summary.text, style = MaterialTheme.typography.bodyLarge)
                summary.details.forEach { Text(it, style = Fingerprint) }
            }
            if (machine.isNotEmpty()) {
                Text("From $machine", style = MaterialTheme.typography.bodyMedium)
            }
            signingBackend?.let(::signingLine)?.let {
                Text(
                    it,
                    style = MaterialTheme.typography.bodyMedium,
                    color = if (signingBackend is SigningBackendChoice.RefusedRequest) {
                        MaterialTheme.colorScheme.error
                    } else {
                        MaterialTheme.colorScheme.onSurfaceVariant
                    },
                )
            }
        }
    }
}

/** What signs an approval of this request, or why none may; null for a request with nothing to sign. */
private fun signingLine(choice: SigningBackendChoice): String? = when (choice) {
    is SigningBackendChoice.NotASignRequest -> null
    is SigningBackendChoice.DeviceIdentity -> "Signs with this phone's key"
    is SigningBackendChoice.SoftwareKeychain -> "Signs with \"${choice.keyLabel}\""
    is SigningBackendChoice.YubiKey -> "Signs with ${choice.keyLabel?.let { "\"$it\" on " } ?: ""}your YubiKey"
    is SigningBackendChoice.RefusedNotGranted -> "${choice.connectionLabel} may not use \"${choice.keyLabel}\""
    is SigningBackendChoice.NoKeyAvailable -> "No key on this phone can sign this"
    is SigningBackendChoice.RefusedRequest -> choice.message
}

/** The context entry holding a requester's note: `{"reason": "...", "agent": "..."}`. */
private const val REQUESTER_NOTE_KEY = "signet.requester_note.v1"

/** The reason a requester gave in [contextJson], with its attribution; nothing when there is none. */
@Composable
internal fun RequesterNoteBlock(contextJson: String) {
    val note = remember(contextJson) {
        runCatching {
            val entry = JSONObject(contextJson).getJSONObject(REQUESTER_NOTE_KEY)
            RequesterNote(entry.getString("reason"), entry.optString("agent"))
        }.getOrNull()?.takeIf { it.reason.isNotBlank() }
    } ?: return
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(Dimens.xs)) {
        SectionEyebrow(note.attribution)
        Text(note.reason, style = MaterialTheme.typography.bodyLarge)
    }
}

/** An ssh-add request's server, with a check of the host key the server shows this phone. */
@Composable
private fun SshAddCard(request: SshAddRequest) {
    val scope = rememberCoroutineScope()
    val checking = remember(request) { mutableStateOf(false) }
    val check = remember(request) { mutableStateOf<String?>(null) }
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.sm)) {
        MonoBox(
            "${request.user}@${request.host}:${request.port}\n${request.hostFingerprint}",
            label = "Server ${request.label}",
            copyable = false,
        )
        OutlineAction(
            if (checking.value) "Checking…" else "Check with your server",
            DetailScreenLaunchAction(scope, checking, request, check),
        )
        check.value?.let { Text(it, style = MaterialTheme.typography.bodyMedium) }
    }
}
