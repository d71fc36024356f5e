package com.galdarel.app.ui.servers

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galdarel.app.data.DaemonConfig
import com.galdarel.app.data.DeviceCommandClient
import com.galdarel.app.data.KeychainKey
import com.galdarel.app.data.KeychainRepository
import com.galdarel.app.data.KeychainStore
import com.galdarel.app.data.SshDestinationPolicyStore
import com.galdarel.app.data.SshServer
import com.galdarel.app.data.sshHostPolicy
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import uniffi.signet_mobile_core.SshHostKey
import uniffi.signet_mobile_core.sshReadHostKey

/**
 * Guided server setup: read the server's host key from this phone, ask every paired machine what it
 * knows about that key, then save the server with the chosen key and add it to the chosen machines'
 * SSH setup.
 */
class AddServerViewModel(
    private val keychainStore: KeychainStore,
    private val keychainRepository: KeychainRepository,
    private val sshServers: SshDestinationPolicyStore,
    private val commandClient: DeviceCommandClient,
    // Read on each call, so the machines are the ones paired at that moment.
    private val daemons: () -> List<DaemonConfig>,
) : ViewModel() {

    sealed class Step {
        object Address : Step()
        object Connecting : Step()
        data class HostKey(val fingerprint: String) : Step()
        object ChooseKey : Step()
        object Working : Step()
        data class Done(val success: Boolean, val steps: List<SetupStep>) : Step()
    }

    private val _step = MutableStateFlow<Step>(Step.Address)
    val step: StateFlow<Step> = _step.asStateFlow()

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    // Null until every machine has answered.
    private val _checks = MutableStateFlow<List<HostKeyCheck>?>(null)
    internal val checks: StateFlow<List<HostKeyCheck>?> = _checks.asStateFlow()

    private val _progress = MutableStateFlow("")
    val progress: StateFlow<String> = _progress.asStateFlow()

    var host: String = ""
        private set
    var port: Int = 22
        private set
    var user: String = ""
        private set
    var label: String = ""
        private set

    private var hostKey: SshHostKey? = null

    /** Reads the host key of [host]:[port]; a blank [label] names the server after its host. */
    fun connect(host: String, port: Int, user: String, label: String) {
        this.host = host
        this.port = port
        this.user = user
        this.label = label.ifBlank { host }
        _error.value = null
        _step.value = Step.Connecting
        viewModelScope.launch {
            val read = try {
                sshReadHostKey(host, port.toUShort())
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _error.value = "Couldn't reach $host: ${e.message}"
                _step.value = Step.Address
                return@launch
            }
            hostKey = read
            _checks.value = null
            _step.value = Step.HostKey(read.fingerprint)
            _checks.value = daemons().map { check(it, read.publicKey) }
        }
    }

    private suspend fun check(daemon: DaemonConfig, publicKey: String): HostKeyCheck {
        val outcome = commandClient.send(daemon, DeviceCommandClient.knownHostKeysJson(host, port))
        if (!outcome.ok) return HostKeyCheck.Unreachable(daemon.label, outcome.message)
        val known = outcome.data.optJSONArray("host_keys")
        // Only key type and key data are compared, so a trailing comment doesn't count.
        val keys = List(known?.length() ?: 0) {
            known!!.getString(it).trim().split(Regex("\\s+")).take(2).joinToString(" ")
        }
        return when {
            keys.isEmpty() -> HostKeyCheck.Unknown(daemon.label)
            publicKey in keys -> HostKeyCheck.Same(daemon.label)
            else -> HostKeyCheck.Different(daemon.label)
        }
    }

    /**
     * The key is trusted; on to choosing which key the server accepts. No setup step signs in to
     * the server itself, so the password is wiped unused.
     */
    fun trustAndContinue(password: CharArray) {
        password.fill('\u0000')
        _error.value = null
        _step.value = Step.ChooseKey
    }

    fun back() {
        _error.value = null
        val read = hostKey
        _step.value =
            if (_step.value is Step.ChooseKey && read != null) Step.HostKey(read.fingerprint) else Step.Address
    }

    fun clearError() {
        _error.value = null
    }

    /**
     * Saves the server with its host key and [key], grants [key] to each of [machineIds] and adds
     * the server to their SSH setup. Runs in the model's scope, so leaving the page doesn't stop it.
     */
    fun install(key: KeychainKey, machineIds: Collection<String>) {
        val read = hostKey ?: return
        _step.value = Step.Working
        viewModelScope.launch {
            val steps = mutableListOf<SetupStep>()
            _progress.value = "Saving $label on this phone\u2026"
            steps += runCatching {
                val policy = sshHostPolicy(label, user, read.publicKey)
                sshServers.save(SshServer(policy, key.keyId, machineIds.toList(), host, port))
            }.fold(
                { SetupStep("Saved on this phone", "$user@$host:$port, ${read.fingerprint}", true) },
                { SetupStep("Couldn't save it on this phone", it.message ?: "", false) },
            )
            for (daemon in daemons().filter { it.id in machineIds }) {
                _progress.value = "Adding $label to ${daemon.label}\u2026"
                // A machine that already holds the key isn't asked again.
                if (keychainStore.findByKeyId(key.keyId)?.isGrantedTo(daemon.id) != true) {
                    val title = "${daemon.label} may use ${key.label}"
                    steps += when (val granted = keychainRepository.grant(key.keyId, daemon.id)) {
                        is KeychainRepository.GrantResult.Pushed -> SetupStep(title, "", true)
                        is KeychainRepository.GrantResult.PendingPush -> SetupStep(title, granted.message, false)
                        is KeychainRepository.GrantResult.Failure -> SetupStep(title, granted.message, false)
                    }
                }
                val added = commandClient.send(
                    daemon,
                    DeviceCommandClient.addSshDestinationJson(label, host, port, user, read.publicKey, key.pubkeyB64),
                )
                steps += SetupStep("${daemon.label} signs in to $label", added.message, added.ok)
            }
            _step.value = Step.Done(steps.all { it.ok }, steps)
        }
    }
}
