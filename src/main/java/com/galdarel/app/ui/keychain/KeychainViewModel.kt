/*
 * Exposes the stored keys, the paired machines and the SSH servers as state flows, and turns
 * screen actions into calls on the keychain store and repository. Software keys are generated on
 * the crypto dispatcher and then upserted. YubiKey enrollment runs as one cancellable job that
 * moves enrollState from Discovering to NamePrompt, and confirmYubiKeyName later reads the public
 * key back out of that state. Grants, revokes and deletes run in viewModelScope and report their
 * non-fatal outcomes through message, which the screen clears with messageShown.
 */
package com.galdarel.app.ui.keychain

import android.util.Base64
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galdarel.app.data.DaemonConfig
import com.galdarel.app.data.KeyBackend
import com.galdarel.app.data.KeychainKey
import com.galdarel.app.data.KeychainKeyManager
import com.galdarel.app.data.KeychainRepository
import com.galdarel.app.data.KeychainStore
import com.galdarel.app.data.PairedDaemonsStore
import com.galdarel.app.data.SshDestinationPolicyStore
import com.galdarel.app.data.SshServer
import com.galdarel.app.signer.SignerCancelledException
import com.galdarel.app.signer.SignerEvent
import com.galdarel.app.signer.SignerUi
import com.galdarel.app.signer.YubiKeyGateway
import com.galdarel.app.signer.YubiKeyOpenPgpSigner
import com.galdarel.app.ui.settings.KeyEnrollUiState
import java.time.Instant
import java.util.UUID
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Backs the keychain screen: list the user's keys, create software ones, enroll YubiKeys,
 * rename/delete, and grant a key to any of their machines (and revoke).
 */
class KeychainViewModel(
    private val keychainStore: KeychainStore,
    private val keychainKeyManager: KeychainKeyManager,
    private val keychainRepository: KeychainRepository,
    private val pairedDaemonsStore: PairedDaemonsStore,
    private val sshServers: SshDestinationPolicyStore? = null,
    private val cryptoDispatcher: CoroutineDispatcher = Dispatchers.Default,
) : ViewModel() {

    val keys: StateFlow<List<KeychainKey>> = keychainStore.keys
    val connections: StateFlow<List<DaemonConfig>> = pairedDaemonsStore.daemons
    /**
     * With no SshDestinationPolicyStore, servers stays a fixed empty list, and removeServer and
     * delete skip the server store.
     */
    val servers: StateFlow<List<SshServer>> = sshServers?.servers ?: MutableStateFlow(emptyList())

    private val _message = MutableStateFlow<String?>(null)
    val message: StateFlow<String?> = _message.asStateFlow()

    private val _busy = MutableStateFlow(false)
    val busy: StateFlow<Boolean> = _busy.asStateFlow()

    private val _enrollState = MutableStateFlow<KeyEnrollUiState>(KeyEnrollUiState.Hidden)
    val enrollState: StateFlow<KeyEnrollUiState> = _enrollState.asStateFlow()

    /**
     * Holds the current YubiKey read, so a new read or a cancel can stop the previous one before
     * enrollState changes again.
     */
    private var enrollJob: Job? = null

    fun createSoftwareKey(label: String, pseudonymous: Boolean) {
        // Busy is checked and set on the calling thread before the launch, so a second tap during
        // generation returns without making a second key. The finally block resets it after both
        // success and failure.
        if (_busy.value) return
        _busy.value = true
        viewModelScope.launch {
            try {
                // Key generation runs off the main dispatcher, and the store write happens after
                // resuming in viewModelScope.
                val generated = withContext(cryptoDispatcher) { keychainKeyManager.generateSoftwareKey() }
                keychainStore.upsert(
                    KeychainKey(
                        keyId = UUID.randomUUID().toString(),
                        label = label.ifBlank { "New key" },
                        backend = KeyBackend.SOFTWARE,
                        pubkeyB64 = generated.pubkeyB64,
                        createdAt = Instant.now().toString(),
                        pseudonymous = pseudonymous,
                        grants = emptyList(),
                        wrappedSecretB64 = generated.wrappedSecretB64,
                        wrappedSecretIvB64 = generated.wrappedSecretIvB64,
                    ),
                )
            } catch (e: Exception) {
                // Errors are shown as a message rather than rethrown, and a blank label has
                // already become "New key".
                _message.value = e.message ?: "Failed to create key"
            } finally {
                _busy.value = false
            }
        }
    }

    /** Generate a non-pseudonymous software key under [label], store it and return it. */
    suspend fun newSoftwareKey(label: String): KeychainKey {
        // Unlike createSoftwareKey, this does not touch busy, lets exceptions reach the caller,
        // and keeps the label as given, even when it is blank.
        val generated = withContext(cryptoDispatcher) { keychainKeyManager.generateSoftwareKey() }
        val key = KeychainKey(
            keyId = UUID.randomUUID().toString(),
            label = label,
            backend = KeyBackend.SOFTWARE,
            pubkeyB64 = generated.pubkeyB64,
            createdAt = Instant.now().toString(),
            pseudonymous = false,
            grants = emptyList(),
            wrappedSecretB64 = generated.wrappedSecretB64,
            wrappedSecretIvB64 = generated.wrappedSecretIvB64,
        )
        keychainStore.upsert(key)
        return key
    }

    /**
     * Start reading the public key off the YubiKey currently tapped on the reader. Discovery
     * progress, the name prompt and any failure are surfaced as [enrollState].
     */
    fun startYubiKeyRead(gatewayFactory: () -> YubiKeyGateway) {
        // Cancelling the earlier job first means only one read at a time can write enrollState.
        enrollJob?.cancel()
        enrollJob = viewModelScope.launch {
            try {
                val signer = YubiKeyOpenPgpSigner(gatewayFactory())
                // Enrolling reads the public key only and never signs, so a PIN request here is
                // unexpected and fails the read.
                val pubkey = signer.readPublicKey(object : SignerUi {
                    override suspend fun onEvent(event: SignerEvent) {
                        // Each signer event replaces the state, so the screen shows only the
                        // latest progress.
                        _enrollState.value = KeyEnrollUiState.Discovering(event)
                    }

                    override suspend fun requestPin(pinAttemptsRemaining: Int?): Nothing =
                        error("Unexpected PIN request while reading a public key")
                })
                // The key is encoded as Base64 without line breaks, which is the string form
                // confirmYubiKeyName compares against each stored pubkeyB64.
                _enrollState.value = KeyEnrollUiState.NamePrompt(Base64.encodeToString(pubkey, Base64.NO_WRAP))
            } catch (e: SignerCancelledException) {
                // A cancellation by the user closes the sheet without showing an error.
                _enrollState.value = KeyEnrollUiState.Hidden
            } catch (e: kotlinx.coroutines.CancellationException) {
                // CancellationException is itself an Exception, so it is rethrown here, before the
                // general catch. Otherwise a cancel from cancelYubiKeyRead or a new read would be
                // reported as Failed.
                throw e
            } catch (e: Exception) {
                _enrollState.value = KeyEnrollUiState.Failed(e.message ?: "Couldn't read the YubiKey")
            }
        }
    }

    fun cancelYubiKeyRead() {
        enrollJob?.cancel()
        // State is set here because the cancelled job's rethrow path leaves enrollState untouched.
        _enrollState.value = KeyEnrollUiState.Hidden
    }

    /**
     * Store the key just read off the YubiKey under [name], or return the id of the saved key it
     * already is.
     */
    fun confirmYubiKeyName(name: String): String? {
        // Returns null unless a read has finished and its prompt is still current. For example,
        // after a cancel or in the Failed state, nothing is stored.
        val readPubkeyB64 = (_enrollState.value as? KeyEnrollUiState.NamePrompt)?.pubkeyB64 ?: return null
        // The prompt is closed before the duplicate check, so it closes in both branches.
        _enrollState.value = KeyEnrollUiState.Hidden

        // Duplicates are found by exact Base64 string match. A match keeps its existing label, and
        // the typed name is ignored.
        val already = keychainStore.keys.value.firstOrNull { it.pubkeyB64 == readPubkeyB64 }
        if (already != null) {
            _message.value = "This YubiKey is already in your keys as \"${already.label}\"."
            return already.keyId
        }

        val key = KeychainKey(
            keyId = UUID.randomUUID().toString(),
            label = name.ifBlank { "YubiKey" },
            backend = KeyBackend.YUBIKEY,
            pubkeyB64 = readPubkeyB64,
            createdAt = Instant.now().toString(),
            pseudonymous = false,
            grants = emptyList(),
        )
        keychainStore.upsert(key)
        return key.keyId
    }

    fun rename(keyId: String, label: String) {
        val key = keychainStore.findByKeyId(keyId) ?: return
        // A blank label keeps the current one rather than clearing it.
        keychainStore.upsert(key.copy(label = label.ifBlank { key.label }))
    }

    fun delete(keyId: String) {
        viewModelScope.launch {
            val key = keychainStore.findByKeyId(keyId) ?: return@launch
            // Best-effort: revoke the grant on each machine so the servers drop it.
            key.grants.forEach { grant -> keychainRepository.revoke(keyId, grant.connectionId) }
            keychainStore.remove(keyId)
            // The server store forgets the key only after the key has left the keychain store.
            sshServers?.forgetKey(keyId)
        }
    }

    fun grant(keyId: String, connectionId: String) {
        viewModelScope.launch {
            // Pushed needs no message, while PendingPush and Failure both show the repository's
            // text.
            when (val result = keychainRepository.grant(keyId, connectionId)) {
                is KeychainRepository.GrantResult.Pushed -> Unit
                is KeychainRepository.GrantResult.PendingPush -> _message.value = result.message
                is KeychainRepository.GrantResult.Failure -> _message.value = result.message
            }
        }
    }

    /**
     * True only when the key is pseudonymous, not yet granted to connectionId, and already granted
     * to another machine. For example, a pseudonymous key granted to A gives true for B and false
     * for A, and a key with no grants gives false.
     */
    fun grantWouldSpreadPseudonymous(keyId: String, connectionId: String): Boolean {
        val key = keychainStore.findByKeyId(keyId) ?: return false
        if (!key.pseudonymous || key.isGrantedTo(connectionId)) return false
        return key.grants.isNotEmpty() && key.grants.any { it.connectionId != connectionId }
    }

    fun revoke(keyId: String, connectionId: String) {
        viewModelScope.launch {
            // Only the RemovedLocallyOnly outcome shows the repository's message.
            when (val result = keychainRepository.revoke(keyId, connectionId)) {
                is KeychainRepository.RevokeResult.Removed -> Unit
                is KeychainRepository.RevokeResult.RemovedLocallyOnly -> _message.value = result.message
            }
        }
    }

    fun removeServer(server: SshServer) {
        // The server is dropped locally at once, and the remote removal is launched afterwards
        // without reporting its outcome.
        sshServers?.remove(server.label, server.user)
        // Best-effort: the machines it was added to drop it from their SSH setup too.
        viewModelScope.launch { keychainRepository.removeSshDestination(server) }
    }

    fun keyLabel(keyId: String?): String? = keyId?.let { keychainStore.findByKeyId(it)?.label }

    /**
     * Ids with no matching machine are dropped, so the result can be shorter than connectionIds.
     * Its order follows the input.
     */
    fun machineLabels(connectionIds: List<String>): List<String> =
        connectionIds.mapNotNull { id -> connections.value.find { it.id == id }?.label }

    fun usageSummary(key: KeychainKey): String {
        // Reads the current snapshot of connections, so grants to machines that are no longer
        // paired are left out of the summary.
        val used = key.grants.mapNotNull { grant ->
            connections.value.find { it.id == grant.connectionId }?.label
        }
        return if (used.isEmpty()) "not used yet" else "used by ${used.joinToString(", ")}"
    }

    /**
     * @return the label of the paired machine with [connectionId], or the id itself when it is
     * unknown or has no label.
     */
    fun connectionLabel(connectionId: String): String =
        connections.value.find { it.id == connectionId }?.label ?: connectionId

    /**
     * Clearing the message stops the screen from showing the same message again.
     */
    fun messageShown() { _message.value = null }
}
