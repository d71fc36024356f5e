@file:OptIn(ExperimentalStdlibApi::class)

package com.galdarel.app.ui.pairing

import android.util.Base64
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galdarel.app.data.ApprovalKeyManager
import com.galdarel.app.data.DaemonConfig
import com.galdarel.app.data.DeviceKeyManager
import com.galdarel.app.data.DeviceStore
import com.galdarel.app.data.PairedDaemonsStore
import com.galdarel.app.data.WakeMode
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import uniffi.signet_mobile_core.EnrollmentResult
import uniffi.signet_mobile_core.ReflectorEnrollmentRequest
import uniffi.signet_mobile_core.enrollViaReflector
import uniffi.signet_mobile_core.enrollmentSelector
import uniffi.signet_mobile_core.enrollmentTag
import uniffi.signet_mobile_core.enrollmentTagWithApproval
import uniffi.signet_mobile_core.fetchOfferDirect
import uniffi.signet_mobile_core.fetchOfferViaReflector
import uniffi.signet_mobile_core.parseEnrollmentUri
import uniffi.signet_mobile_core.parseShortInvite

class PairingViewModel(
    private val pairedDaemonsStore: PairedDaemonsStore,
    private val deviceKeyManager: DeviceKeyManager,
    private val deviceStore: DeviceStore,
    // With a null ApprovalKeyManager the approval key is simply not
    // registered during enrollment.
    private val approvalKeyManager: ApprovalKeyManager? = null,
    private val ntfyServiceStarter: NtfyServiceStarter = NtfyServiceStarter { /* no-op default */ },
    // Scheduled right after a daemon has been paired. Default is a no-op.
    private val registrationScheduler: RegistrationScheduler = RegistrationScheduler { /* no-op */ },
    // Dispatcher for the network and blocking FFI work.
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    // Long-poll bound, in seconds, for the reflector offer fetch.
    private val offerReflectorTimeoutSecs: ULong = 30u,
) : ViewModel() {

    private val _uiState = MutableStateFlow<PairingUiState>(PairingUiState.Idle)
    val uiState: StateFlow<PairingUiState> = _uiState.asStateFlow()

    // A single client serves both the enrollment and the push-address requests.
    private val http = OkHttpClient.Builder()
        // Caps the whole call (connect, request and response) at 30 s.
        .callTimeout(30, TimeUnit.SECONDS)
        .build()

    /**
     * Accepts a pasted invitation string:
     *  - a short `signet://invite?...` link, or
     *  - a full `signet://enroll?...` URI.
     * Surrounding whitespace is trimmed first; anything else is reported as
     * an error.
     */
    fun enrollFromLink(uri: String, deviceName: String) {
        // Only an in-flight enrollment blocks a new one. Idle, Error and Success all let a new
        // attempt start. This method doesn't set Enrolling itself; each target method checks and
        // sets it again.
        if (_uiState.value == PairingUiState.Enrolling) return
        val trimmed = uri.trim()
        when {
            trimmed.startsWith("signet://invite?") -> enrollFromShortInvite(trimmed, deviceName)
            trimmed.startsWith("signet://enroll?") -> enrollFromUri(trimmed, deviceName)
            else -> _uiState.value =
                PairingUiState.Error("Paste the full signet:// invitation from your computer.")
        }
    }

    fun enrollFromShortInvite(uri: String, deviceName: String) {
        if (_uiState.value == PairingUiState.Enrolling) return
        _uiState.value = PairingUiState.Enrolling
        viewModelScope.launch {
            try {
                // Parse the short invite, then fetch the offer: first directly
                // from the invite's endpoint, and if that fails, through the
                // reflector. Both run on the IO dispatcher. Cancellation is
                // always rethrown.
                val invite = parseShortInvite(uri)
                // Any failure of the direct fetch falls back to the reflector: a refused
                // connection, a timeout or a bad reply. The reflector's error is the one the user
                // sees.
                val (offer, viaReflector) = withContext(ioDispatcher) {
                    try {
                        Pair(fetchOfferDirect(invite.endpoint, invite.secret), false)
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        Pair(
                            fetchOfferViaReflector(
                                invite.endpoint, invite.secret, offerReflectorTimeoutSecs,
                            ),
                            true,
                        )
                    }
                }
                // On the reflector path the invite endpoint is the reflector
                // URL; on the direct path it is the enroll base URL.
                enroll(
                    baseUrl = if (viaReflector) "" else invite.endpoint,
                    secret = invite.secret,
                    deviceName = deviceName,
                    ntfyServer = offer.ntfyServer.ifEmpty { "https://ntfy.sh" },
                    ntfyTopic = offer.ntfyTopic,
                    daemonEd25519PubkeyB64 = offer.daemonEd25519PubkeyB64,
                    daemonX25519PubkeyB64 = offer.daemonX25519PubkeyB64,
                    reflectorUrl = if (viaReflector) invite.endpoint else "",
                    daemonName = offer.connectionName,
                )
            } catch (e: CancellationException) {
                // Rethrown so that clearing the viewModelScope is not shown as an Error.
                throw e
            } catch (e: Exception) {
                Log.e("PairingVM", "enroll from short invite failed", e)
                // Some exceptions carry no message, so the class name and details are shown
                // instead of a blank error.
                _uiState.value = PairingUiState.Error(e.message ?: e.toString())
            }
        }
    }

    fun enrollFromUri(uri: String, deviceName: String) {
        if (_uiState.value == PairingUiState.Enrolling) return
        _uiState.value = PairingUiState.Enrolling
        viewModelScope.launch {
            try {
                // Parse and validate the enrollment URI via the in-process
                // Rust core.
                val params = parseEnrollmentUri(uri)
                enroll(
                    baseUrl = params.baseUrl,
                    secret = params.secret,
                    deviceName = deviceName,
                    ntfyServer = params.ntfyServer.ifEmpty { "https://ntfy.sh" },
                    ntfyTopic = params.ntfyTopic,
                    daemonEd25519PubkeyB64 = params.daemonEd25519Pubkey,
                    daemonX25519PubkeyB64 = params.daemonX25519Pubkey,
                    reflectorUrl = params.reflectorUrl,
                    daemonName = params.connectionName,
                )
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.e("PairingVM", "enroll failed", e)
                _uiState.value = PairingUiState.Error(e.message ?: e.toString())
            }
        }
    }

    fun enrollManually(
        baseUrl: String,
        secret: String,
        deviceName: String,
        ntfyServer: String,
        ntfyTopic: String,
        daemonEd25519PubkeyB64: String = "",
        daemonX25519PubkeyB64: String = "",
        reflectorUrl: String = "",
        daemonName: String = "",
    ) {
        if (_uiState.value == PairingUiState.Enrolling) return
        _uiState.value = PairingUiState.Enrolling
        viewModelScope.launch {
            try {
                enroll(baseUrl, secret, deviceName, ntfyServer, ntfyTopic,
                    daemonEd25519PubkeyB64, daemonX25519PubkeyB64, reflectorUrl, daemonName)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.e("PairingVM", "enroll failed", e)
                _uiState.value = PairingUiState.Error(e.message ?: e.toString())
            }
        }
    }


    /** Reset the ViewModel back to Idle so the caller can re-use this instance. */
    fun resetState() {
        // This sets Idle unconditionally, whatever the current state.
        _uiState.value = PairingUiState.Idle
    }

    private suspend fun enroll(
        baseUrl: String,
        secret: String,
        deviceName: String,
        ntfyServer: String,
        ntfyTopic: String,
        daemonEd25519PubkeyB64: String = "",
        daemonX25519PubkeyB64: String = "",
        reflectorUrl: String = "",
        daemonName: String = "",
    ) = withContext(ioDispatcher) {
        // The daemon's identity key is bound into the enrollment tag, so
        // enrollment is refused without it.
        require(daemonEd25519PubkeyB64.isNotEmpty()) {
            "This QR/entry is missing the connection's identity key. MAC-bound " +
                "enrollment (spec §2 P2) requires it — re-scan the QR from a " +
                "daemon that has minted its relay identity (start signetd once, " +
                "then re-run 'signet-cli pair device')."
        }

        // Generate the Ed25519 device keypair if not already present.
        if (!deviceKeyManager.hasKey()) deviceKeyManager.generateKey()

        // Ensure the X25519 key-agreement keypair exists.
        if (!deviceKeyManager.hasX25519Key()) {
            deviceKeyManager.generateX25519Key()
        }

        // Only the public halves are read here.
        val edPk = deviceKeyManager.publicKeyBytes()
        val xPk = deviceKeyManager.x25519PublicKeyBytes()
        // NO_WRAP keeps line breaks out of the keys placed in the JSON body.
        val edPkB64 = Base64.encodeToString(edPk, Base64.NO_WRAP)
        val xPkB64 = Base64.encodeToString(xPk, Base64.NO_WRAP)

        // The claimed daemon identity key, bound into the tag.
        val daemonIdBytes = Base64.decode(daemonEd25519PubkeyB64, Base64.NO_WRAP)

        // Ensure the approval key exists and take its public half, if an
        // ApprovalKeyManager was supplied.
        val approvalKeyB64 = approvalKeyManager?.let {
            // The key is ensured before its public half is read, so the first enrollment on a
            // device still has one to send.
            it.ensureKey()
            it.publicKeyB64()
        } ?: ""

        // Selector and tag are computed by the in-process Rust core.
        val selectorB64 = enrollmentSelector(secret)
        // Bind our pubkeys and the claimed daemon identity key, plus the
        // approval key when present, into the tag.
        val macBytes = if (approvalKeyB64.isNotEmpty()) {
            // The approval key is decoded back to raw bytes for the tag, while the same key goes
            // in the body as Base64. Both must come from approvalKeyB64 or the daemon's tag check
            // fails.
            enrollmentTagWithApproval(
                secret, edPk, xPk, daemonIdBytes,
                Base64.decode(approvalKeyB64, Base64.NO_WRAP),
            )
        } else {
            enrollmentTag(secret, edPk, xPk, daemonIdBytes)
        }
        val macB64 = Base64.encodeToString(macBytes, Base64.NO_WRAP)

        // The reflector path is used only when both the reflector URL and the
        // daemon's X25519 key are present.
        val useReflector = reflectorUrl.isNotEmpty() && daemonX25519PubkeyB64.isNotEmpty()

        // These are assigned exactly once in each branch below.
        val deviceId: String
        val label: String
        if (!useReflector) {
            // Direct path: POST the enrollment body to the daemon.
            val body = JSONObject().apply {
                put("selector", selectorB64)
                put("ed25519_pubkey_b64", edPkB64)
                put("x25519_pubkey_b64", xPkB64)
                put("tag", macB64)
                put("device_name", deviceName)
                if (approvalKeyB64.isNotEmpty()) {
                    put("approval_p256_pubkey_b64", approvalKeyB64)
                }
            }
            val req = Request.Builder()
                .url(baseUrl.trimEnd('/') + "/v1/enroll")
                .post(body.toString().toRequestBody("application/json".toMediaType()))
                .build()
            // This call blocks. That is allowed here only because enroll runs on ioDispatcher,
            // with the whole call capped by callTimeout.
            val response = http.newCall(req).execute()
            // The body is read before the status check so a failed enrollment can show the
            // daemon's reason.
            val responseBody = response.body?.string().orEmpty()
            if (!response.isSuccessful) {
                throw Exception("Enrollment failed (${response.code}): $responseBody")
            }
            // A missing or non-string device_id throws here. Nothing has been stored yet, so a
            // retry starts clean. The device keys are kept and reused, since they are only
            // generated when absent.
            deviceId = JSONObject(responseBody).getString("device_id")
            label = daemonName
        } else {
            // Reflector path: the Rust core performs the enrollment through
            // the reflector and returns the device id and connection name.
            val enrollResult = enrollViaReflectorPath(
                reflectorUrl = reflectorUrl,
                secret = secret,
                selector = selectorB64,
                edPkB64 = edPkB64,
                xPkB64 = xPkB64,
                tagB64 = macB64,
                deviceName = deviceName,
                approvalPubkeyB64 = approvalKeyB64,
                daemonIdBytes = daemonIdBytes,
                daemonX25519PubkeyB64 = daemonX25519PubkeyB64,
            )
            deviceId = enrollResult.deviceId
            // The daemon's name wins over the one passed in, unless the daemon sent none.
            label = enrollResult.connectionName.ifEmpty { daemonName }
        }

        // Store the device id before the daemon is added to the paired list.
        deviceStore.setDeviceId(deviceId)

        // This is a local id for the stored entry. It is separate from the deviceId the daemon
        // issued.
        val daemonId = UUID.randomUUID().toString()
        val config = DaemonConfig(
            id = daemonId,
            // Never leave the label blank: fall back to the base URL, then
            // to the reflector URL.
            label = label.ifEmpty { baseUrl.ifEmpty { reflectorUrl } },
            baseUrl = baseUrl,
            ntfyServer = ntfyServer,
            ntfyTopic = ntfyTopic,
            daemonEd25519Pubkey = daemonEd25519PubkeyB64,
            daemonX25519Pubkey = daemonX25519PubkeyB64,
            reflectorUrl = reflectorUrl,
            deviceId = deviceId,
            wakeMode = WakeMode.Fcm,
        )
        // The daemon is stored before the scheduler runs, so the scheduled registration can find
        // it.
        pairedDaemonsStore.addDaemon(config)
        registrationScheduler.schedule()

        if (config.wakeMode == WakeMode.LegacyNtfy) {
            ntfyServiceStarter.start()
        }

        if (!useReflector && config.wakeMode == WakeMode.LegacyNtfy) {
            registerPushAddressBestEffort(baseUrl, deviceId, ntfyServer, ntfyTopic)
        }

        // MutableStateFlow is safe to update off the main thread. Success is set only after
        // storing and scheduling succeed.
        _uiState.value = PairingUiState.Success(config.label)
    }

    /**
     * Enrolls through the reflector via the in-process Rust core, using the
     * device's X25519 secret for the transport.
     *
     * Returns the device id and connection name reported by the daemon;
     * `connectionName` may be empty.
     */
    private suspend fun enrollViaReflectorPath(
        reflectorUrl: String,
        secret: String,
        selector: String,
        edPkB64: String,
        xPkB64: String,
        tagB64: String,
        deviceName: String,
        approvalPubkeyB64: String,
        daemonIdBytes: ByteArray,
        daemonX25519PubkeyB64: String,
    ): EnrollmentResult {
        // The X25519 secret is handed over only inside this block.
        return deviceKeyManager.withX25519SecretSuspend { secret32 ->
            val daemonX25519 = Base64.decode(daemonX25519PubkeyB64, Base64.NO_WRAP)
            // This allows up to 60 s. The OkHttp client caps direct calls at 30 s.
            enrollViaReflector(
                ReflectorEnrollmentRequest(
                    reflectorUrl = reflectorUrl,
                    enrollmentSecret = secret,
                    selector = selector,
                    deviceEd25519PubkeyB64 = edPkB64,
                    deviceX25519PubkeyB64 = xPkB64,
                    tagB64 = tagB64,
                    deviceName = deviceName,
                    approvalP256PubkeyB64 = approvalPubkeyB64,
                    daemonEd25519Pubkey = daemonIdBytes,
                    daemonX25519Pubkey = daemonX25519,
                    deviceX25519Secret = secret32,
                    timeoutSecs = 60u,
                ),
            )
        }
    }

    /**
     * Registers the device's ntfy push address with the daemon, signed with
     * the device key. Does nothing when there is no ntfy topic. Failures are
     * logged (tag `PairingVM`) and otherwise ignored.
     */
    private suspend fun registerPushAddressBestEffort(
        baseUrl: String,
        deviceId: String,
        ntfyServer: String,
        ntfyTopic: String,
    ) = withContext(ioDispatcher) {
        // With no topic there is no ntfy address, so nothing is sent.
        if (ntfyTopic.isNotEmpty()) {
            try {
                val addressJson = JSONObject().apply {
                    put("kind", "ntfy")
                    put("base_url", ntfyServer)
                    put("topic", ntfyTopic)
                }.toString()
                // Sign SHA-256("ntfy" || addressJson).
                val preimageHash = MessageDigest.getInstance("SHA-256")
                    .digest("ntfy".toByteArray(Charsets.UTF_8) + addressJson.toByteArray(Charsets.UTF_8))
                // The signature goes out hex-encoded. The public keys in the enrollment body are
                // Base64.
                val sig = deviceKeyManager.signWithoutAuth(preimageHash).toHexString()
                val body = JSONObject().apply {
                    put("kind", "ntfy")
                    // The exact string that was hashed and signed is sent as-is. The daemon checks
                    // the signature over these bytes, not over a copy rebuilt from the fields,
                    // whose key order could differ.
                    put("address_json", addressJson)
                    put("sig", sig)
                }
                val req = Request.Builder()
                    .url(baseUrl.trimEnd('/') + "/v1/devices/$deviceId/push-address")
                    .post(body.toString().toRequestBody("application/json".toMediaType()))
                    .build()
                val resp = http.newCall(req).execute()
                // A rejected registration does not undo the pairing. It is only logged.
                if (!resp.isSuccessful) {
                    Log.w("PairingVM", "push-address registration failed (${resp.code}); " +
                        "continuing")
                }
            } catch (e: Exception) {
                Log.w("PairingVM", "push-address registration failed: ${e.message}; " +
                    "continuing")
            }
        }
    }

}
