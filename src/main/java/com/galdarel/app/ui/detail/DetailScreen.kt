/*
 * The decision screen for one request, joined from the detail pieces: the request card (headline,
 * requester note, ssh-add check, intent card), the action bar (DetailScreenContentBox), the YubiKey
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
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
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
import com.galdarel.app.ui.components.SignetTopAppBar
import com.galdarel.app.ui.theme.Dimens
import com.galdarel.app.ui.inbox.headlineFor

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
    // The cast requires activity.application to be a SignetApplication; any other application
    // class throws here.
    val container = (activity.application as SignetApplication).appContainer
    val vm: DetailViewModel = viewModel(
        factory = viewModelFactory {
            // The initializer runs only when the ViewModel store owner has no DetailViewModel yet,
            // so requestId and the container's stores are captured at that first creation.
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
    // This stays a State object rather than a delegate because autoPromptOnce and
    // DetailScreenContentBox take it and can read the current value later.
    val uiState = vm.uiState.collectAsStateWithLifecycle()
    val signerSheet by vm.signerSheet.collectAsStateWithLifecycle()
    // This is saveable, so the flag handed to autoPromptOnce survives activity recreation, unlike
    // tapProblem below.
    val autoPromptFired = rememberSaveable { mutableStateOf(false) }
    // Written by awaitTapApproval and shown by the content box. It is a plain remember, so it is
    // lost on recreation.
    val tapProblem = remember { mutableStateOf<String?>(null) }
    val state = uiState.value

    // Keyed on state, this restarts on each new state value and cancels the previous run. onFinish
    // runs only after autoPromptOnce returns and only when the state is Success.
    LaunchedEffect(state) {
        autoPromptOnce(autoApprove, vm, activity, autoPromptFired, uiState, container)
        if (state is DetailUiState.Success) onFinish()
    }
    // The effect is rebuilt, with the old one disposed, whenever vm or activity changes.
    DisposableEffect(vm, activity, effect = DetailScreenDisposableEffect(vm, activity))

    // With "Scan YubiKey to approve" on, a granted YubiKey may approve by a tap while no signing
    // sheet is up.
    val tapToApprove by container.yubiKeySettings.tapToApprove.collectAsStateWithLifecycle()
    val backend = (state as? DetailUiState.Ready)?.signingBackend
    // All four conditions must hold. For example, once a signing sheet appears, signerSheet stops
    // being Hidden, listenForTap turns false and the listener below is cancelled.
    val listenForTap = tapToApprove && backend is SigningBackendChoice.YubiKey && backend.keyLabel != null &&
        signerSheet is SignerSheetState.Hidden
    // Keyed on the boolean, so a change of key cancels the running listener. A false key then
    // launches a block that does nothing.
    LaunchedEffect(listenForTap) {
        if (listenForTap) awaitTapApproval(container, activity, vm, tapProblem)
    }
    // The result is true only for a Ready state whose context needs a fresh PIN. Other states give
    // null, and `== true` maps that to false.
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
            // Success draws nothing in the body, since the effect above calls onFinish for it.
            when (state) {
                is DetailUiState.Loading -> DetailScreenProgressIndicator()
                is DetailUiState.NotFound ->
                    EmptyState("Request not found", "It may have expired or been decided elsewhere.")
                is DetailUiState.Closed -> {
                    // Closed and Submitting pass a null backend, so no signing line shows. The
                    // machine label comes from the repository, whereas Ready carries its own
                    // daemonLabel.
                    RequestCard(state.item, null, inboxRepository.daemonLabel(state.item.daemonId))
                    Text("This request is no longer waiting for a decision.", style = MaterialTheme.typography.bodyMedium)
                }
                is DetailUiState.Ready -> {
                    RequestCard(state.item, state.signingBackend, state.daemonLabel)
                    // Only the Ready state can carry an error message.
                    state.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                }
                is DetailUiState.Submitting ->
                    RequestCard(state.item, null, inboxRepository.daemonLabel(state.item.daemonId))
                is DetailUiState.Success -> Unit
            }
        }
    }

    // The sheet is composed after the Scaffold on every pass, and its content follows signerSheet.
    // Each retry asks the container to create a new YubiKey gateway for the activity.
    YubiKeySignSheet(
        state = signerSheet,
        activity = activity,
        onSubmitPin = vm::submitPin,
        onCancel = vm::cancelSigning,
        onRetry = { vm.retrySigning(activity) { container.createYubiKeyGateway(activity) } },
    )
}

/**
 * The request: headline, body, the requester's note, where an approval signs ([signingBackend],
 * null when not shown), an ssh-add request's server check, and the intent card.
 */
@Composable
private fun RequestCard(item: InboxItem, signingBackend: SigningBackendChoice?, machine: String) {
    // remember(item) resets the parsed request, the checking flag and the verdict whenever the
    // item changes. A null result means no ssh-add card is drawn.
    val sshAdd = remember(item) { SshAddRequest.from(item) }
    val checking = remember(item) { mutableStateOf(false) }
    val hostKeyCheck = remember(item) { mutableStateOf<String?>(null) }
    Text(headlineFor(item.category, item.title), style = MaterialTheme.typography.headlineSmall)
    // The body is skipped when empty, or when the intent card already shows the summary line, so
    // the same text does not appear twice.
    if (item.body.isNotEmpty() && !intentCardCoversSummary(item.intentJson)) {
        Text(item.body, style = MaterialTheme.typography.bodyLarge)
    }
    RequesterNoteBlock(item.contextJson)
    // No line is drawn for a null backend or for a choice that signingLine maps to null, such as
    // NotASignRequest.
    signingBackend?.let(::signingLine)?.let {
        Text(
            it,
            style = MaterialTheme.typography.bodyMedium,
            color = if (signingBackend is SigningBackendChoice.RefusedRequest) {
                // Only RefusedRequest uses the error colour. RefusedNotGranted and NoKeyAvailable
                // use onSurfaceVariant like the others.
                MaterialTheme.colorScheme.error
            } else {
                MaterialTheme.colorScheme.onSurfaceVariant
            },
        )
    }
    sshAdd?.let { SshAddCard(it, checking, hostKeyCheck) }
    // The ssh-add check's verdict is passed on so the intent card lists it under the machine line.
    IntentCardForItem(item, hostKeyCheck.value, machine)
}

/** A panel's content while something runs: a spinner over [text]. */
internal data class LoadingPanelState(val text: String)

@Composable
internal fun StatePanel(state: LoadingPanelState) {
    /**
     * A bottom padding of Dimens.lg separates the spinner and its text from what follows.
     */
    Column(Modifier.fillMaxWidth().padding(bottom = Dimens.lg), horizontalAlignment = Alignment.CenterHorizontally) {
        DetailScreenProgressIndicator()
        Text(state.text, style = MaterialTheme.typography.bodyMedium)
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

/** An ssh-add request's server, and the button that checks the host key it shows this phone. */
@Composable
private fun SshAddCard(request: SshAddRequest, checking: MutableState<Boolean>, hostKeyCheck: MutableState<String?>) {
    // The scope is tied to this composable, so a check still running is cancelled when the card
    // leaves composition.
    val scope = rememberCoroutineScope()
    MonoBox(
        "${request.user}@${request.host}:${request.port}\n${request.hostFingerprint}",
        label = "Server ${request.label}",
        copyable = false,
    )
    // SshAddCheckAction sets checking to true and clears the old verdict before it launches, so
    // the label reads "Checking…" for the whole run.
    OutlineAction(
        if (checking.value) "Checking…" else "Check with your server",
        SshAddCheckAction(scope, checking, request, hostKeyCheck),
    )
}
