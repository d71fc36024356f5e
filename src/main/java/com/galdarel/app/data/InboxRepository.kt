/*
 * The inbox: every pending request from every paired machine, whichever way it arrived (the
 * daemon's own /v1/pending, the relay channel, or a reflector route). Decisions go out through the
 * machine's DaemonRepository; a sealed decision that may not have reached the relay is kept in the
 * DecisionOutboxStore until the daemon's receipt arrives. Decided, withdrawn and expired requests
 * are recorded in the HistoryStore.
 */
package com.galdarel.app.data

import android.util.Base64
import android.util.Log
import androidx.fragment.app.FragmentActivity
import java.time.Instant
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import uniffi.signet_mobile_core.ReflectorPendingItem
import uniffi.signet_mobile_core.ReflectorPull
import uniffi.signet_mobile_core.openReflectorPull

class InboxRepository(
    private val pairedDaemons: PairedDaemonsStore,
    internal val deviceKeyManager: DeviceKeyManager,
    private val deviceStore: DeviceStore,
    private val approvalKeyManager: ApprovalKeyManager?,
    private val decisionReceiptStore: DecisionReceiptStore,
    private val decisionOutboxStore: DecisionOutboxStore,
    private val enqueueOutboxRetry: () -> Unit,
    private val historyStore: HistoryStore,
) {
    internal val reflectorClient = ReflectorClient()
    private val relayInboxClient = RelayInboxClient(deviceKeyManager)
    private val daemonRepos = mutableMapOf<String, Pair<DaemonConfig, DaemonRepository>>()

    /** Reflector route key ("daemonId:route") to the request that arrived on it, for a later cancel. */
    internal val routeToRequestId = mutableMapOf<String, String>()

    private val _items = MutableStateFlow<List<InboxItem>>(emptyList())

    /** Every known request, newest first; decided ones keep their final state until dropped. */
    val items: StateFlow<List<InboxItem>> = _items.asStateFlow()

    private val _refreshState = MutableStateFlow(InboxRefreshState())
    val refreshState: StateFlow<InboxRefreshState> = _refreshState.asStateFlow()

    /** The paired machines the inbox refreshes. */
    val connections: StateFlow<List<DaemonConfig>> get() = pairedDaemons.daemons

    /** Refreshes every paired machine; the returned state names the machines that failed. */
    suspend fun refreshAll(): InboxRefreshState {
        _refreshState.value = _refreshState.value.copy(refreshing = true)
        pruneExpired()
        val failed = refreshFailed(pairedDaemons.daemons.value)
        val state = InboxRefreshState(refreshing = false, checkedAt = Instant.now(), failedConnections = failed)
        _refreshState.value = state
        return state
    }

    /**
     * Reads the machine's relay channel: new requests join the inbox, cancels withdraw theirs,
     * receipts settle the decisions sent. False when the relay has no channel for this phone.
     */
    suspend fun refreshRelay(daemon: DaemonConfig): Boolean {
        val entries = relayInboxClient.snapshot(daemon) ?: return false
        val daemonPub = Base64.decode(daemon.daemonEd25519Pubkey, Base64.NO_WRAP)
        for (entry in entries) {
            val routeKey = "${daemon.id}:${entry.route}"
            entry.request?.takeUnless { decisionReceiptStore.isRouteClosed(daemon.id, entry.route) }?.let { envelope ->
                when (val pull = open(envelope, daemonPub)) {
                    is ReflectorPull.Request -> {
                        synchronized(this) { routeToRequestId[routeKey] = pull.item.requestId }
                        addFromReflector(pull.item, daemon.id)
                    }
                    else -> Unit
                }
            }
            for (receipt in entry.receipts) {
                val pull = open(receipt, daemonPub) as? ReflectorPull.Receipt ?: continue
                val item = getItem(pull.item.requestId)
                decisionReceiptStore.recordOutcome(
                    daemon.id, pull.item.requestId, item?.expiresAt ?: Instant.now().toString(),
                    pull.item.status, pull.item.decisionHash,
                )
                decisionOutboxStore.remove(daemon.id, pull.item.requestId)
                decisionReceiptStore.closeRoute(daemon.id, entry.route, item?.expiresAt)
                relayInboxClient.acknowledge(daemon, entry.route, receipt, true)
            }
            entry.cancel?.let { envelope ->
                synchronized(this) { routeToRequestId[routeKey] }?.let { markCancelled(it) }
                decisionReceiptStore.closeRoute(daemon.id, entry.route, null)
                relayInboxClient.acknowledge(daemon, entry.route, envelope, true)
            }
        }
        return true
    }

    private fun open(envelope: ByteArray, daemonPub: ByteArray): ReflectorPull? =
        runCatching {
            deviceKeyManager.withX25519Secret { openReflectorPull(envelope, daemonPub, it) }
        }.onFailure { Log.w("InboxRepository", "openReflectorPull failed: ${it.message}") }.getOrNull()

    /** Adds a relayed request, or returns the one already known under its id. */
    @Synchronized
    internal fun addFromReflector(item: ReflectorPendingItem, daemonId: String): InboxItem {
        getItem(item.requestId)?.let { return it }
        val state = if (decisionReceiptStore.wasSent(daemonId, item.requestId)) InboxState.Sent else InboxState.Pending
        val added = InboxItem(
            requestId = item.requestId, category = item.category, title = item.title, body = item.body,
            intentJson = item.intentJson, contextJson = item.contextJson,
            requiredKeyRefJson = item.requiredKeyRefJson, signPayloadJson = item.signPayloadJson,
            challenge = item.challenge, expiresAt = item.expiresAt, callbackUrl = item.callbackUrl,
            hmacToken = item.hmacToken, state = state, createdAt = Instant.now().toString(),
            daemonId = daemonId, origin = InboxOrigin.Reflector,
            contentHashHex = item.contentHashHex, canonical = item.canonical,
        )
        emit(_items.value + added)
        return added
    }

    /** The DaemonRepository of a machine, made again when its configuration changed. */
    @Synchronized
    internal fun getOrCreateDaemonRepo(daemon: DaemonConfig): DaemonRepository {
        daemonRepos[daemon.id]?.takeIf { it.first == daemon }?.let { return it.second }
        val repo = DaemonRepository(daemon, deviceKeyManager, deviceStore, reflectorClient, approvalKeyManager)
        daemonRepos[daemon.id] = daemon to repo
        return repo
    }

    /**
     * Makes the inbox agree with a machine's pending list: new requests are added, and its pending
     * requests the list no longer holds were settled elsewhere.
     */
    @Synchronized
    internal fun reconcile(pending: List<PendingItemKotlin>, daemonId: String) {
        val listed = pending.map { it.requestId }.toSet()
        val known = _items.value.associateBy { it.requestId }
        val gone = known.filter(InboxRepositoryEntryFilter(listed, 0)).values
            .filter { it.daemonId == daemonId && it.origin == InboxOrigin.Direct }
        var updated = _items.value - gone.toSet()
        for (item in gone) {
            if (item.state == InboxState.Pending) settle(item.copy(state = InboxState.Resolved))
        }
        val now = Instant.now().toString()
        updated = updated + pending.filter { it.requestId !in known }.map {
            InboxItem(
                requestId = it.requestId, category = it.category, title = it.title, body = it.body,
                intentJson = it.intentJson, contextJson = it.contextJson,
                requiredKeyRefJson = it.requiredKeyRefJson, signPayloadJson = it.signPayloadJson,
                challenge = it.challenge, expiresAt = it.expiresAt, callbackUrl = it.callbackUrl,
                hmacToken = it.hmacToken,
                state = if (decisionReceiptStore.wasSent(daemonId, it.requestId)) InboxState.Sent else InboxState.Pending,
                createdAt = now, daemonId = daemonId,
            )
        }
        emit(updated)
    }

    fun getItem(requestId: String): InboxItem? = _items.value.firstOrNull { it.requestId == requestId }

    /** Marks pending requests whose expiry has passed as expired, and records them. */
    @Synchronized
    fun pruneExpired() {
        val now = Instant.now()
        val expired = _items.value.filter { item ->
            item.state == InboxState.Pending && !item.hasNoDeadline() &&
                runCatching { Instant.parse(item.expiresAt) <= now }.getOrDefault(false)
        }
        expired.forEach { update(it.copy(state = InboxState.Expired)) }
    }

    @Synchronized
    internal fun markCancelled(requestId: String) {
        getItem(requestId)?.takeIf { it.state == InboxState.Pending }?.let { update(it.copy(state = InboxState.Cancelled)) }
    }

    fun daemonLabel(daemonId: String): String =
        pairedDaemons.daemons.value.firstOrNull { it.id == daemonId }?.label ?: daemonId

    /** A decision from a notification action: no Activity, and an approval only as consent. */
    suspend fun submitDecision(
        requestId: String,
        decision: DecisionKind,
        signature: String?,
        attesterUnavailable: Boolean,
    ): DaemonRepository.SignResult =
        submitDecision(requestId, decision, null, signature.orEmpty(), consentOnly = attesterUnavailable)

    /**
     * Sends a decision to the machine the request came from: a direct callback, or a sealed
     * envelope through the reflector that the outbox keeps until the daemon confirms it.
     */
    suspend fun submitDecision(
        requestId: String,
        decision: DecisionKind,
        activity: FragmentActivity?,
        signatureJson: String,
        approvalProofJson: String = "",
        consentOnly: Boolean = false,
        signedStatement: ByteArray = ByteArray(0),
        grant: GrantChoice? = null,
    ): DaemonRepository.SignResult {
        val item = getItem(requestId) ?: return DaemonRepository.SignResult.Failure("This request is no longer in the inbox.")
        if (item.state != InboxState.Pending) return DaemonRepository.SignResult.AlreadyResolved
        val daemon = pairedDaemons.daemons.value.firstOrNull { it.id == item.daemonId }
            ?: return DaemonRepository.SignResult.Failure("The machine that sent this request is no longer paired.")
        val repo = getOrCreateDaemonRepo(daemon)
        val result = if (item.origin == InboxOrigin.Reflector) {
            repo.submitReflectorDecision(
                requestId, decision, item.challenge, item.contentHashHex, item.expiresAt, activity,
                signatureJson, approvalProofJson,
                persistEnvelope = { envelope, route ->
                    decisionOutboxStore.enqueue(daemon.id, requestId, route, envelope, item.expiresAt)
                },
                consentOnly = consentOnly, canonical = item.canonical,
                signedStatement = signedStatement, grant = grant,
            )
        } else {
            repo.submitCallback(
                requestId, decision, item.hmacToken, item.callbackUrl, item.expiresAt, item.challenge,
                activity, signatureJson, item.contentHashHex, approvalProofJson, consentOnly,
            )
        }
        when (result) {
            is DaemonRepository.SignResult.Success -> {
                runCatching { decisionReceiptStore.record(daemon.id, requestId, item.expiresAt) }
                if (item.origin == InboxOrigin.Reflector) enqueueOutboxRetry()
                val outcome = if (decision == DecisionKind.Approved) HistoryOutcome.Approved else HistoryOutcome.Denied
                update(item.copy(state = InboxState.Resolved, decisionOutcome = outcome.name), outcome, grant?.minutes ?: 0)
            }
            is DaemonRepository.SignResult.AlreadyResolved -> update(item.copy(state = InboxState.Resolved))
            else -> Unit
        }
        return result
    }

    /**
     * Posts again each saved decision envelope that is due. True while any remain, so the outbox
     * work is retried.
     */
    suspend fun retryOutbox(): Boolean {
        val now = System.currentTimeMillis()
        for (entry in decisionOutboxStore.entries()) {
            val daemon = pairedDaemons.daemons.value.firstOrNull { it.id == entry.connectionId }
            if (daemon == null || entry.retryUntil <= now) {
                decisionOutboxStore.remove(entry.connectionId, entry.requestId)
                continue
            }
            if (entry.nextAttempt > now) continue
            when (reflectorClient.postDecision(daemon.reflectorUrl, entry.route, entry.envelope)) {
                is ReflectorPostResult.Success -> decisionOutboxStore.remove(entry.connectionId, entry.requestId)
                is ReflectorPostResult.Failure -> decisionOutboxStore.attempted(entry)
            }
        }
        return decisionOutboxStore.entries().isNotEmpty()
    }

    /** Replaces an item by id and records it in history once it has left pending. */
    @Synchronized
    private fun update(item: InboxItem, outcome: HistoryOutcome? = item.historyOutcome(), allowedMinutes: Int = 0) {
        emit(_items.value.map { if (it.requestId == item.requestId) item else it })
        outcome?.let { historyStore.record(item.toHistoryEntry(it, allowedMinutes)) }
    }

    private fun settle(item: InboxItem) {
        item.historyOutcome()?.let { historyStore.record(item.toHistoryEntry(it)) }
    }

    private fun emit(items: List<InboxItem>) {
        _items.value = items.sortedWith(InboxItemNewestFirst())
    }
}
