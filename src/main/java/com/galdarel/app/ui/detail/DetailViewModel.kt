/*
 * Runs the decision screen for one inbox request: it loads the item, derives which backend may
 * sign it, and turns approve or deny into a decision sent through the inbox repository. Two state
 * flows feed the UI, the screen state and the YubiKey sheet state, and loadItem is the one place
 * that recomputes the screen from the repository; init's collector, cancellations and errors all
 * call it. approve first refreshes the inbox, then approveCurrent dispatches on the backend:
 * device and keychain keys sign directly, while the YubiKey path runs in signingJob and reads PINs
 * that submitPin pushes through pinChannel. Every approval path and deny end in submitDecision,
 * which re-checks that the item is still pending before it sends. tapGateway, pinChannel and the
 * two jobs are shared with cancelSigning and retrySigning, which tear down and restart an attempt.
 */
@file:OptIn(ExperimentalStdlibApi::class)

package com.galdarel.app.ui.detail

import android.util.Base64
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galdarel.app.data.ApprovalSettings
import com.galdarel.app.data.DaemonRepository
import com.galdarel.app.data.DecisionKind
import com.galdarel.app.data.DeviceKeyManager
import com.galdarel.app.data.GrantChoice
import com.galdarel.app.data.InboxItem
import com.galdarel.app.data.InboxOrigin
import com.galdarel.app.data.InboxRepository
import com.galdarel.app.data.InboxState
import com.galdarel.app.data.KeychainAcl
import com.galdarel.app.data.KeychainKeyManager
import com.galdarel.app.data.KeychainStore
import com.galdarel.app.data.PairedDaemonsStore
import com.galdarel.app.data.SigningCancelledException
import com.galdarel.app.data.SshAddRequest
import com.galdarel.app.data.SshDestinationPolicyStore
import com.galdarel.app.data.isConsentOnly
import com.galdarel.app.data.requiresSshDestinationCheck
import com.galdarel.app.data.resolveKeychainAcl
import com.galdarel.app.data.saveApproved
import com.galdarel.app.signer.SignerCancelledException
import com.galdarel.app.signer.SignerEvent
import com.galdarel.app.signer.YubiKeyGateway
import com.galdarel.app.signer.YubiKeyOpenPgpSigner
import com.galdarel.app.signer.YubiKeyPinCache
import com.galdarel.app.signer.YubiKeySettings
import com.galdarel.app.signer.requestRequiresFreshYubiKeyPin
import com.galdarel.app.signer.yubiKeyFailureMessage
import java.time.Instant
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import uniffi.signet_mobile_core.GrantCaveat
import uniffi.signet_mobile_core.SshDestinationCheck
import uniffi.signet_mobile_core.assembleSignedStatement
import uniffi.signet_mobile_core.buildApprovalBytes
import uniffi.signet_mobile_core.buildReturnedSignatureJson
import uniffi.signet_mobile_core.decisionStatement
import uniffi.signet_mobile_core.decodeSignPayloadData
import uniffi.signet_mobile_core.requiredKeyMatchesEd25519
import uniffi.signet_mobile_core.statementSigningBytes

/**
 * The single-request decision screen. It loads the item for [requestId] from
 * [InboxRepository], picks the signing backend for it, and submits the
 * approve/deny decision through [InboxRepository.submitDecision].
 *
 * Approving a YubiKey-bound request drives the PIN sheet-flow below and signs
 * with the YubiKey.
 */
internal class DetailViewModel(
    private val requestId: String,
    private val inboxRepository: InboxRepository,
    private val pairedDaemonsStore: PairedDaemonsStore,
    private val deviceKeyManager: DeviceKeyManager,
    private val yubiKeySettings: YubiKeySettings,
    private val keychainStore: KeychainStore,
    private val keychainKeyManager: KeychainKeyManager,
    private val sshDestinations: SshDestinationPolicyStore? = null,
    private val yubiKeyPinCache: YubiKeyPinCache? = null,
    private val approvalSettings: ApprovalSettings? = null,
) : ViewModel() {
    /**
     * Starts as Loading, but init's loadItem replaces it before the constructor returns; later
     * values are NotFound, Closed, Ready, Submitting or Success.
     */
    private val _uiState = MutableStateFlow<DetailUiState>(DetailUiState.Loading)
    val uiState: StateFlow<DetailUiState> = _uiState.asStateFlow()

    /**
     * Tracks the YubiKey PIN and progress sheet apart from the screen state, so a Failed message
     * can stay visible after the screen has gone back to Ready.
     */
    private val _signerSheet = MutableStateFlow<SignerSheetState>(SignerSheetState.Hidden)
    val signerSheet: StateFlow<SignerSheetState> = _signerSheet.asStateFlow()

    /**
     * Holds only the YubiKey signing coroutine; device and keychain signing are launched without
     * being stored here.
     */
    private var signingJob: Job? = null
    /**
     * The inbox refresh launched by approve, so cancelSigning can stop an approval before any
     * signing starts.
     */
    private var approvalCheckJob: Job? = null
    /**
     * A gateway handed over by approveFromTap and not yet claimed by the gateway factory; the
     * factory sets this to null when it takes the gateway.
     */
    private var tapGateway: YubiKeyGateway? = null
    /**
     * Non-null only while a YubiKey signing coroutine is running; each attempt installs its own
     * channel.
     */
    private var pinChannel: Channel<CharArray>? = null

    /**
     * Set by [approve]; when true the YubiKey approval signature always
     * verifies the PIN on the card.
     */
    private var requireFreshPin: Boolean = false

    /** The item last loaded or submitted by this screen. */
    private var currentItem: InboxItem? = null

    /** The label of the item's paired daemon, or an empty string when it isn't paired. */
    private fun daemonLabelFor(item: InboxItem): String =
        pairedDaemonsStore.daemons.value.firstOrNull { it.id == item.daemonId }?.label ?: ""

    /** True from the start of a decision submit until its coroutine completes. */
    private var completingDecision = false

    /** Ends the in-flight approval: closes a tapped gateway and the PIN channel, cancels the check and signing jobs. */
    fun cancelSigning() {
        // Closes a tapped gateway that no signing attempt has claimed yet.
        tapGateway?.close()
        tapGateway = null
        // Closing the channel makes the collector's receiveCatching return null, so a pending PIN
        // prompt ends with no PIN.
        pinChannel?.close()
        approvalCheckJob?.cancel()
        signingJob?.cancel()
        // The sheet is hidden here directly, because the signing coroutine's finally block clears
        // the sheet only when it still owns pinChannel.
        _signerSheet.value = SignerSheetState.Hidden
        // Back to Ready so the operator picks approve/deny again.
        loadItem()
    }

    /** Hands the entered PIN to the waiting YubiKey signing flow. */
    fun submitPin(pin: CharArray) {
        // Read once so the null check and the send act on the same channel.
        val channel = pinChannel
        // The channel is created with default capacity, which is rendezvous, so trySend succeeds
        // only while the collector is suspended in receiveCatching; a PIN typed at any other time
        // is refused and wiped.
        if (channel == null || channel.trySend(pin).isFailure) {
            // Nobody is waiting for the PIN — don't keep the digits around.
            pin.fill('\u0000')
        }
    }

    /**
     * The signer's UI for one attempt: its events show in the sheet, and a PIN request asks for the
     * PIN twice and returns it only when both entries match; for example "1234" then "1235" gives
     * null. The first array is always zeroed in finally, a mismatched second array is zeroed right
     * away, and a returned array belongs to the caller.
     */
    private class YubiKeyPinCollector(
        private val viewModel: DetailViewModel,
        private val channel: Channel<CharArray>,
    ) : PinCollector {
        /** The attempts left that the card reported with its last PIN request. */
        private var attemptsRemaining: Int? = null

        override suspend fun onEvent(event: SignerEvent) {
            if (event is SignerEvent.NeedsPin) attemptsRemaining = event.attemptsRemaining
            viewModel._signerSheet.value = SignerSheetState.InProgress(event)
        }

        override suspend fun collectPin(): CharArray? {
            // Republishes the screen from the repository, which moves it out of Submitting while
            // the PIN sheet is shown.
            viewModel.loadItem()
            viewModel._signerSheet.value = SignerSheetState.AwaitingPin(attemptsRemaining)
            // A closed channel gives null here, ending collection without a PIN.
            val first = channel.receiveCatching().getOrNull() ?: return null
            viewModel._signerSheet.value = SignerSheetState.AwaitingPin(attemptsRemaining, confirm = true)
            return try {
                // Returning null from inside the try still runs the finally block, so the first
                // entry is wiped on every exit.
                val second = channel.receiveCatching().getOrNull() ?: return null
                if (first.contentEquals(second)) second else null.also { second.fill('\u0000') }
            } finally {
                first.fill('\u0000')
            }
        }
    }

    /**
     * The sign/refuse backend for [item]. Requests that need an SSH
     * destination check are refused unless the destination is verified, and
     * also when the chosen backend has no key that may sign in there.
     */
    private fun computeSigningBackend(item: InboxItem): SigningBackendChoice {
        // Only requests that need an SSH destination check are gated here; all others go straight
        // to the backend choice.
        if (requiresSshDestinationCheck(item)) {
            // No verified destination (or the check failed) → refuse.
            val check = runCatching { sshDestinations?.check(item) }.getOrNull()
            if (check !is SshDestinationCheck.Verified) {
                return SigningBackendChoice.RefusedRequest(
                    "This server isn't one your phone signs in to, or its host key changed. " +
                        "Add it under Keys → Servers before approving.",
                )
            }
        }
        // A device key that can't be read is passed on as null, leaving the backend choice to work
        // without it.
        val deviceKeyBytes = try {
            deviceKeyManager.publicKeyBytes()
        } catch (e: Exception) {
            null
        }
        // The choice depends on the payload, the required key reference, the device key, the
        // YubiKey setting, the connection and the current keychain keys.
        val choice = chooseSigningBackend(
            item.signPayloadJson, item.requiredKeyRefJson, deviceKeyBytes,
            yubiKeySettings.useForApprovals.value, item.daemonId,
            daemonLabelFor(item), keychainStore.keys.value,
        )
        // A verified destination still isn't enough: a device-identity choice, no key, or a
        // YubiKey with no key label is refused, so only a labelled key may sign in to an SSH
        // destination.
        return if (requiresSshDestinationCheck(item) && (
                choice is SigningBackendChoice.DeviceIdentity ||
                    choice is SigningBackendChoice.NoKeyAvailable ||
                    (choice is SigningBackendChoice.YubiKey && choice.keyLabel == null)
                )
        ) {
            SigningBackendChoice.RefusedRequest(
                "No key on this phone can sign in here. Add a key on the Keys " +
                    "tab, then add this server for it.",
            )
        } else {
            choice
        }
    }

    /**
     * Re-reads the item and publishes NotFound, Closed (no longer pending) or
     * Ready, the latter carrying [submitError] when one is given.
     */
    private fun loadItem(submitError: String? = null) {
        // Reads synchronously, so callers can inspect _uiState right after this returns.
        val item = inboxRepository.getItem(requestId)
        currentItem = item
        _uiState.value = when {
            item == null -> DetailUiState.NotFound
            // Any state other than Pending, such as already resolved, shows Closed with the item.
            item.state != InboxState.Pending -> DetailUiState.Closed(item)
            else -> DetailUiState.Ready(
                item,
                computeSigningBackend(item),
                daemonLabelFor(item), submitError,
            )
        }
    }

    /** Re-enter Ready (or Closed/NotFound if the item has since left pending) with a surfaced error. */
    private fun showError(message: String) = loadItem(submitError = message)

    /**
     * [approve] continues here once the pending check has passed: the item is
     * reloaded and the approval goes through the backend chosen for it.
     */
    private fun approveCurrent(activity: FragmentActivity, gatewayFactory: () -> YubiKeyGateway) {
        // Drop expired items before reading the item's state.
        inboxRepository.pruneExpired()
        // Since loadItem is synchronous, the cast below sees the freshly pruned item; if it is now
        // Closed or NotFound the method returns and that state stays on screen.
        loadItem()
        val ready = _uiState.value as? DetailUiState.Ready ?: return
        val item = ready.item
        when (val backend = ready.signingBackend) {
            is SigningBackendChoice.RefusedRequest -> showError(backend.message)
            is SigningBackendChoice.NotASignRequest -> {
                // Nothing to sign: approve directly. A consent-only item is
                // marked as such only when the user turned off confirming
                // agent requests.
                val consentOnly = item.isConsentOnly() &&
                    approvalSettings?.confirmAgentRequests?.value == false
                submitDecision(
                    DecisionKind.Approved, activity, "",
                    consentOnly = consentOnly,
                )
            }
            is SigningBackendChoice.NoKeyAvailable -> {
                // A hint such as "laptop key" becomes " (laptop key)" in the message; with no hint
                // nothing is added.
                val hint = backend.hint?.let { " ($it)" } ?: ""
                showError("No key on this phone can sign this request$hint — deny it, " +
                    "or approve from a device that holds the key.")
            }
            is SigningBackendChoice.RefusedNotGranted -> {
                // The request names a key this connection isn't allowed to use.
                showError(
                    "${backend.connectionLabel} may not ask for \"${backend.keyLabel}\". " +
                        "Allow it on the key's page first, or deny this request.",
                )
            }
            is SigningBackendChoice.DeviceIdentity -> {
                // Signs with this phone's device key.
                _uiState.value = DetailUiState.Submitting(item)
                // This coroutine isn't stored in signingJob, so cancelSigning doesn't cancel it.
                viewModelScope.launch {
                    try {
                        val signingBytes = decodeSignPayloadData(item.signPayloadJson)
                        val signature = deviceKeyManager.signWithoutAuth(signingBytes)
                        val signatureJson = buildReturnedSignatureJson(
                            item.requiredKeyRefJson,
                            signature.toHexString(),
                        )
                        submitDecision(DecisionKind.Approved, activity, signatureJson)
                    } catch (e: SigningCancelledException) {
                        loadItem()
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        showError(e.message ?: "Signing failed")
                    }
                }
            }
            is SigningBackendChoice.SoftwareKeychain -> {
                // Signs with a software keychain key stored on this phone.
                val keychainKey = keychainStore.findByKeyId(backend.keyId)
                // The key may have been removed after the backend was chosen, since the backend
                // comes from an earlier keychain snapshot.
                if (keychainKey == null) {
                    showError("Keychain key \"${backend.keyLabel}\" no longer exists.")
                    return
                }
                _uiState.value = DetailUiState.Submitting(item)
                viewModelScope.launch {
                    try {
                        val signingBytes = decodeSignPayloadData(item.signPayloadJson)
                        val signature = keychainKeyManager.signWithoutAuth(keychainKey, signingBytes)
                        val signatureJson = buildReturnedSignatureJson(
                            item.requiredKeyRefJson,
                            signature.toHexString(),
                        )
                        submitDecision(DecisionKind.Approved, activity, signatureJson)
                    } catch (e: SigningCancelledException) {
                        loadItem()
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        showError(e.message ?: "Signing failed")
                    }
                }
            }
            is SigningBackendChoice.YubiKey -> {
                _uiState.value = DetailUiState.Submitting(item)
                // Stored so cancelSigning can cancel this attempt and ensureActive below stops
                // before submitting.
                signingJob = viewModelScope.launch {
                    // A fresh channel per attempt; the finally block compares against it to tell
                    // whether a newer attempt has replaced it.
                    val channel = Channel<CharArray>()
                    pinChannel = channel
                    // In the approveFromTap path the factory returns the tapped gateway and clears
                    // tapGateway.
                    val gateway = gatewayFactory()
                    val signer = YubiKeyOpenPgpSigner(gateway, pinCache = yubiKeyPinCache)
                    val collector = YubiKeyPinCollector(this@DetailViewModel, channel)
                    try {
                        try {
                            val signingBytes = decodeSignPayloadData(item.signPayloadJson)
                            // Public key of the keychain key granted for this
                            // request's required key, if there is one.
                            val pairedPubkey = (
                                resolveKeychainAcl(
                                    item.requiredKeyRefJson,
                                    item.daemonId,
                                    keychainStore.keys.value,
                                ) as? KeychainAcl.Granted
                                )?.key?.pubkeyB64?.let { Base64.decode(it, Base64.NO_WRAP) }
                            // A fresh PIN is required when approve asked for one or when the
                            // request context demands it.
                            val requirePin = requireFreshPin ||
                                requestRequiresFreshYubiKeyPin(item.contextJson)
                            // The paired daemon's Ed25519 key, read from the
                            // pairing list rather than from the request.
                            val daemonPubkey = pairedDaemonsStore.daemons.value
                                .firstOrNull { it.id == item.daemonId }
                                ?.daemonEd25519Pubkey
                                ?.takeIf { it.isNotEmpty() }
                                ?.let { Base64.decode(it, Base64.NO_WRAP) }

                            // Canonical items with both keys known get a
                            // decision statement; it is kept here so the
                            // approval proof can be assembled into it.
                            var statement: ByteArray? = null
                            // Without a key label there is no approval signature; only the plain
                            // signature at the fallback below is made.
                            val approved = if (backend.keyLabel == null) {
                                null
                            } else {
                                // The third argument checks the card's key before signing and
                                // throws IllegalArgumentException on a mismatch, which lands in
                                // the Failed sheet; the trailing lambda receives the request
                                // signature and returns the bytes the approval signature covers.
                                signer.signWithApproval(
                                    signingBytes,
                                    collector,
                                    { key ->
                                        require(requiredKeyMatchesEd25519(item.requiredKeyRefJson, key)) {
                                            "The connected YubiKey does not hold the key this request requires."
                                        }
                                    },
                                    pairedPubkey,
                                    // A remembered PIN may stand in only when no fresh one is required.
                                    !requirePin,
                                ) { signatureBytes ->
                                    val signatureJson = buildReturnedSignatureJson(
                                        item.requiredKeyRefJson,
                                        signatureBytes.toHexString(),
                                    )
                                    if (item.canonical && pairedPubkey != null && daemonPubkey != null) {
                                        // The approval expires with the item; if expiresAt doesn't
                                        // parse as an ISO-8601 instant, it falls back to the
                                        // current epoch seconds plus 300, five minutes from now.
                                        val approvalExpiresAt = runCatching {
                                            Instant.parse(item.expiresAt).epochSecond
                                        }.getOrDefault(System.currentTimeMillis() / 1000 + 300)
                                        val built = decisionStatement(
                                            item.contentHashHex,
                                            daemonPubkey,
                                            "ed25519",
                                            pairedPubkey,
                                            true,
                                            approvalExpiresAt,
                                            signatureJson,
                                        )
                                        // Kept so the approval proof can later be assembled into
                                        // this same statement.
                                        statement = built
                                        statementSigningBytes(built)
                                    } else {
                                        // The content hash is included only for Reflector-origin
                                        // items; other origins pass an empty string.
                                        buildApprovalBytes(
                                            item.requestId,
                                            true,
                                            item.challenge,
                                            if (item.origin == InboxOrigin.Reflector) item.contentHashHex else "",
                                            signatureJson,
                                        )
                                    }
                                }
                            }
                            // Used when no approval was made, that is when keyLabel is null.
                            val signature = approved?.signature ?: signer.sign(signingBytes, collector)
                            // Checked after signing as well, because the plain sign path skips the
                            // key check inside signWithApproval.
                            val key = signer.publicKeyBytes()
                            // The tapped key must hold the request's required key.
                            if (!requiredKeyMatchesEd25519(item.requiredKeyRefJson, key)) {
                                showError("The tapped YubiKey does not hold the key this request requires.")
                                // Returning here still runs the finally block below, which
                                // releases this attempt's channel.
                                return@launch
                            }
                            val signatureJson = buildReturnedSignatureJson(
                                item.requiredKeyRefJson,
                                signature.toHexString(),
                            )
                            val builtStatement = statement
                            // A signed statement exists only when a statement was built and an
                            // approval was made; otherwise it is null.
                            val signedStatement = if (builtStatement != null && approved != null) {
                                assembleSignedStatement(builtStatement, approved.approvalProof)
                            } else {
                                null
                            }
                            // Without a signed statement the approval proof is
                            // sent as its own signature JSON.
                            val approvalProofJson = if (signedStatement == null) {
                                approved?.let {
                                    buildReturnedSignatureJson(
                                        item.requiredKeyRefJson,
                                        it.approvalProof.toHexString(),
                                    )
                                } ?: ""
                            } else {
                                ""
                            }
                            // Stops here if cancelSigning cancelled the job while the card was
                            // signing, so no decision is sent.
                            ensureActive()
                            // The sheet is hidden only after the repository reports Success; other
                            // results leave it to cancelSigning and the finally block, which also
                            // closes the gateway.
                            submitDecision(
                                DecisionKind.Approved,
                                activity,
                                signatureJson,
                                approvalProofJson,
                                signedStatement = signedStatement ?: ByteArray(0),
                                afterSuccess = {
                                    gateway.close()
                                    _signerSheet.value = SignerSheetState.Hidden
                                },
                            )
                        } catch (e: SignerCancelledException) {
                            // A cancelled signer returns the screen to Ready without showing a
                            // Failed sheet.
                            loadItem()
                        } catch (e: CancellationException) {
                            throw e
                        } catch (e: Exception) {
                            // The Failed sheet survives the finally block, which clears only the
                            // InProgress and AwaitingPin states.
                            _signerSheet.value = SignerSheetState.Failed(yubiKeyFailureMessage(e))
                            loadItem()
                        }
                    } finally {
                        // This attempt's own gateway, whatever the outcome.
                        gateway.close()
                        // Identity check: a retry may already have installed a newer channel and
                        // sheet, which must not be cleared by this older attempt.
                        if (pinChannel === channel) {
                            pinChannel = null
                            if (_signerSheet.value is SignerSheetState.InProgress ||
                                _signerSheet.value is SignerSheetState.AwaitingPin
                            ) {
                                _signerSheet.value = SignerSheetState.Hidden
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Approves the shown request after refreshing the inbox to confirm it is
     * still pending on its connection.
     */
    fun approve(
        activity: FragmentActivity,
        requireFreshPin: Boolean = false,
        yubiKeyGatewayFactory: () -> YubiKeyGateway,
    ) {
        // Only a Ready screen can start an approval, so repeated taps while Submitting are
        // ignored.
        if (_uiState.value !is DetailUiState.Ready) return
        val item = (_uiState.value as DetailUiState.Ready).item
        // Stored so retrySigning and approveCurrent reuse the same PIN requirement.
        this.requireFreshPin = requireFreshPin
        _uiState.value = DetailUiState.Submitting(item)
        val job = viewModelScope.launch {
            // Refreshes every connection so the pending check below uses current daemon state.
            val refresh = try {
                inboxRepository.refreshAll()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                showError("Couldn't check this request. Check the connection and try again.")
                return@launch
            }
            // If this item's connection failed to refresh, its pending state can't be confirmed,
            // so the approval stops.
            if (refresh.failedConnections.contains(item.daemonId)) {
                showError("Couldn't verify whether this request is still pending. Check the connection and try again.")
                return@launch
            }
            loadItem()
            // Stops if cancelSigning cancelled approvalCheckJob during the refresh.
            ensureActive()
            approveCurrent(activity, yubiKeyGatewayFactory)
        }
        approvalCheckJob = job
        // Runs on any completion, including failure or cancellation, and closes a tapped gateway
        // that is still unclaimed.
        job.invokeOnCompletion {
            tapGateway?.close()
            tapGateway = null
        }
    }

    /** Approves and attaches a grant whose caveats match this item's category, title and body. */
    fun approveAndAllow(activity: FragmentActivity, validForSeconds: Int) {
        // Requires a Ready screen; the grant is built from that item's text.
        val item = (_uiState.value as? DetailUiState.Ready)?.item ?: return
        if (!canAllowAgain(item)) return
        // Each caveat demands an exact match, so the grant covers only later requests with the
        // same category, title and body.
        // GrantChoice counts minutes.
        val grant = GrantChoice(
            validForSeconds / 60,
            listOf(
                GrantCaveat("category", "equals", item.category),
                GrantCaveat("title", "equals", item.title),
                GrantCaveat("body", "equals", item.body),
            ),
        )
        // No signature is sent because allowed items have no sign payload.
        submitDecision(DecisionKind.Approved, activity, "", grant = grant)
    }

    /** [approveAndAllow] is only offered for canonical items with no sign payload and no required key. */
    fun canAllowAgain(item: InboxItem): Boolean =
        item.canonical && item.signPayloadJson.isEmpty() && item.requiredKeyRefJson.isEmpty()

    fun deny(activity: FragmentActivity) {
        // Like approve, deny only acts from a Ready screen.
        if (_uiState.value !is DetailUiState.Ready) return
        submitDecision(DecisionKind.Denied, activity, "")
    }

    init {
        // Run first so the screen leaves Loading synchronously.
        loadItem()
        // Reload whenever the inbox, the paired daemons or the keychain change;
        // a pairing or key change re-derives the signing backend too.
        viewModelScope.launch {
            // combine emits once all three sources have a value and again on each change, so
            // loadItem runs at start and whenever the inbox, pairings or keychain change, except
            // while a decision is being sent, until a sent decision leaves the screen on Success.
            combine(
                inboxRepository.items,
                pairedDaemonsStore.daemons,
                keychainStore.keys,
            ) { _, _, _ -> }
                .collect { if (_uiState.value !is DetailUiState.Success && !completingDecision) loadItem() }
        }
    }

    /**
     * Sends the decision for the current item and maps the result to the screen; afterSuccess runs
     * only on Success.
     */
    private fun submitDecision(
        decision: DecisionKind,
        activity: FragmentActivity,
        signatureJson: String,
        approvalProofJson: String = "",
        consentOnly: Boolean = false,
        signedStatement: ByteArray = ByteArray(0),
        grant: GrantChoice? = null,
        afterSuccess: suspend () -> Unit = {},
    ) {
        // Expired items are dropped first so an expired request can't be decided.
        inboxRepository.pruneExpired()
        val item = inboxRepository.getItem(requestId)
        // If the item is gone or no longer pending, the decision isn't sent and loadItem shows
        // NotFound or Closed.
        if (item == null || item.state != InboxState.Pending) {
            loadItem()
            return
        }
        currentItem = item
        _uiState.value = DetailUiState.Submitting(item)
        // Cleared by the completion handler whether the coroutine finishes, fails or is cancelled.
        completingDecision = true
        viewModelScope.launch {
            val result = try {
                inboxRepository.submitDecision(
                    item.requestId, decision, activity,
                    signatureJson,
                    approvalProofJson,
                    consentOnly,
                    signedStatement,
                    grant,
                )
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Any other exception becomes a Failure, so it is shown through showError like a
                // daemon failure.
                DaemonRepository.SignResult.Failure(e.message ?: "Couldn't send decision. Try again.")
            }
            when (result) {
                is DaemonRepository.SignResult.Success -> {
                    // An approved SSH sign-in remembers its destination.
                    if (decision == DecisionKind.Approved) {
                        // from returns null for items that aren't SSH sign-ins, in which case
                        // nothing is saved.
                        val request = SshAddRequest.from(item)
                        if (request != null) {
                            // runCatching keeps a failure while saving the destination from
                            // blocking Success, since the decision has already been accepted.
                            runCatching {
                                sshDestinations?.let { store ->
                                    store.saveApproved(request, item.daemonId, keychainStore.keys.value)
                                }
                            }
                        }
                    }
                    // Runs before Success so the YubiKey sheet is hidden and the gateway closed by
                    // the time the screen finishes.
                    afterSuccess()
                    _uiState.value = DetailUiState.Success
                }
                is DaemonRepository.SignResult.AlreadyResolved -> loadItem()
                is DaemonRepository.SignResult.Cancelled -> loadItem()
                is DaemonRepository.SignResult.Failure -> showError(result.message)
            }
        }.invokeOnCompletion {
            completingDecision = false
        }
    }

    /**
     * Approves using a YubiKey gateway opened by a tap. The gateway is closed
     * right away unless the shown request uses a YubiKey backend with a key label.
     */
    fun approveFromTap(
        activity: FragmentActivity,
        gateway: YubiKeyGateway,
        requireFreshPin: Boolean = false,
    ) {
        // A tap only matters when the shown request uses a labelled YubiKey backend; otherwise the
        // gateway is closed right away.
        val backend = (_uiState.value as? DetailUiState.Ready)?.signingBackend
        if (backend !is SigningBackendChoice.YubiKey || backend.keyLabel == null) {
            gateway.close()
            return
        }
        // Stored so cancelSigning or the check job's completion can close it if no signing attempt
        // ever claims it.
        tapGateway = gateway
        // The factory hands over the tapped gateway once and clears tapGateway, so later cleanup
        // won't close a gateway the signer owns.
        approve(activity, requireFreshPin) {
            tapGateway = null
            gateway
        }
    }

    /** Cancels the current attempt and approves again with the same PIN requirement. */
    fun retrySigning(activity: FragmentActivity, yubiKeyGatewayFactory: () -> YubiKeyGateway) {
        // cancelSigning reloads the item back to Ready, which lets approve's Ready check pass;
        // approve then reuses the last stored requireFreshPin.
        cancelSigning()
        approve(activity, requireFreshPin, yubiKeyGatewayFactory)
    }
}
