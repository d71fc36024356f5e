/*
 * Signs a command for a paired daemon and delivers it over one of two routes, then turns the reply
 * into a CommandOutcome for the UI. send checks that pairing data exists, builds and signs one
 * statement, and hands those bytes to sendDirect or sendRelayed. sendDirect POSTs them over HTTP
 * and checks the reply against the daemon's Ed25519 key. sendRelayed seals them for the daemon's
 * X25519 key, posts them to the reflector and waits on the inbox for the reply with the same
 * request id. The companion builds the command JSON strings that callers pass to send.
 */
package com.galdarel.app.data

import android.util.Base64
import java.net.URI
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlin.io.use
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import uniffi.signet_mobile_core.DeviceCommandResult
import uniffi.signet_mobile_core.ReflectorPull
import uniffi.signet_mobile_core.assembleSignedStatement
import uniffi.signet_mobile_core.deviceCommandResultRouteHex
import uniffi.signet_mobile_core.deviceCommandRouteHex
import uniffi.signet_mobile_core.deviceCommandStatement
import uniffi.signet_mobile_core.openReflectorPull
import uniffi.signet_mobile_core.parseDirectCommandResult
import uniffi.signet_mobile_core.sealedDeviceCommand
import uniffi.signet_mobile_core.statementSigningBytes

/**
 * Signs daemon device commands with the phone's key and delivers them either straight
 * to the daemon's base URL when that is reachable, or through the reflector relay
 * otherwise. The same signed bytes are sent on either route.
 */
class DeviceCommandClient(
    private val deviceKeyManager: DeviceKeyManager,
    private val deviceStore: DeviceStore,
    private val inboxRepository: InboxRepository,
    private val reflectorClient: ReflectorClient = ReflectorClient(),
    private val http: OkHttpClient = OkHttpClient.Builder()
        .callTimeout(20, TimeUnit.SECONDS)
        .build(),
) {
    /**
     * Runs on the IO dispatcher and returns ordinary failures as a not-ok outcome instead of
     * throwing. timeoutMs bounds only the relayed wait; a direct call is bounded by the client's
     * 20-second call timeout.
     */
    suspend fun send(config: DaemonConfig, commandJson: String, timeoutMs: Long = 45_000L): CommandOutcome = withContext(Dispatchers.IO) {
        // The config's device id is used first and the stored one is the fallback. If both are
        // empty, the call stops before anything is signed.
        val deviceId = config.deviceId.ifEmpty { deviceStore.getDeviceId().orEmpty() }
        if (deviceId.isEmpty()) {
            return@withContext CommandOutcome(false, "This phone has no pairing with ${config.label}. Pair it again.")
        }
        if (config.daemonEd25519Pubkey.isEmpty()) {
            return@withContext CommandOutcome(false, "Pair ${config.label} again to manage it from this phone.")
        }
        // Decoded once, then used inside the statement and again to check a direct reply.
        val daemonKey = Base64.decode(config.daemonEd25519Pubkey, Base64.NO_WRAP)
        // A new random id for each call lets the relayed reply be matched in the inbox.
        val requestId = UUID.randomUUID().toString()
        // Timestamp is in whole seconds; the command JSON goes in exactly as the caller gave it.
        val statement = deviceCommandStatement(
            deviceKeyManager.publicKeyBytes(),
            daemonKey,
            requestId,
            System.currentTimeMillis() / 1000,
            commandJson,
        )
        // Only the statementSigningBytes are signed, and the signature is assembled with the
        // statement into the bytes that both routes send.
        val signedStatement = assembleSignedStatement(statement, deviceKeyManager.signWithoutAuth(statementSigningBytes(statement)))
        try {
            // The direct route wins whenever the base URL qualifies, even when a relay is also
            // configured.
            when {
                isDirectlyReachable(config) -> sendDirect(config, deviceId, signedStatement, daemonKey)
                config.reflectorUrl.isNotEmpty() && config.daemonX25519Pubkey.isNotEmpty() ->
                    sendRelayed(config, deviceId, requestId, signedStatement, timeoutMs)
                else -> CommandOutcome(false, "${config.label} has no address this phone can reach.")
            }
        } catch (exc: CancellationException) {
            throw exc
        } catch (exc: Exception) {
            // Catches decode and I/O errors, the error() raised for unexpected HTTP codes, and
            // parse failures. A null message reads as "network error".
            CommandOutcome(false, "Couldn't reach ${config.label}: ${exc.message ?: "network error"}")
        }
    }

    internal fun sendDirect(
        config: DaemonConfig,
        deviceId: String,
        signedStatement: ByteArray,
        daemonKey: ByteArray,
    ): CommandOutcome {
        val request = Request.Builder()
            .url("${config.baseUrl.trimEnd('/')}/v1/devices/$deviceId/command")
            .method("POST", signedStatement.toRequestBody("application/octet-stream".toMediaType()))
            .build()
        // use closes the response on every branch.
        return http.newCall(request).execute().use { response ->
            when {
                response.code == 404 ->
                    CommandOutcome(false, "${config.label} needs a newer Signet to do this.")
                response.code == 401 || response.code == 400 ->
                    CommandOutcome(false, "${config.label} didn't accept the request from this phone.")
                // Other non-2xx codes throw here and surface as a "Couldn't reach" outcome in
                // send. A missing body is parsed as an empty array.
                !response.isSuccessful -> error("HTTP ${response.code}")
                else -> outcomeOf(parseDirectCommandResult(response.body?.bytes() ?: ByteArray(0), daemonKey))
            }
        }
    }

    internal suspend fun sendRelayed(
        config: DaemonConfig,
        deviceId: String,
        requestId: String,
        signedStatement: ByteArray,
        timeoutMs: Long,
    ): CommandOutcome {
        val daemonX25519 = Base64.decode(config.daemonX25519Pubkey, Base64.NO_WRAP)
        val sealed = sealedDeviceCommand(deviceId, signedStatement, daemonX25519)
        // The reflector route comes from the device id. Any failure to post returns before the
        // inbox is watched.
        when (val posted = reflectorClient.postDecision(config.reflectorUrl, deviceCommandRouteHex(deviceId), sealed)) {
            is ReflectorPostResult.Success -> Unit
            is ReflectorPostResult.Failure -> return CommandOutcome(false, "The relay refused the request (${posted.code}).")
        }
        // If no matching result arrives within timeoutMs, the wait is cancelled and the null
        // becomes the "didn't answer" outcome.
        val result = withTimeoutOrNull(timeoutMs) { awaitDeviceCommandResult(inboxRepository, requestId, config) }
            ?: return CommandOutcome(false, "${config.label} didn't answer. It may be asleep or offline; try again later.")
        return outcomeOf(result)
    }

    /**
     * When data isn't valid JSON object text it becomes an empty JSONObject, so outcomes built
     * here always have non-null data.
     */
    private fun outcomeOf(result: DeviceCommandResult) = CommandOutcome(
        ok = result.ok,
        message = result.message,
        data = runCatching { JSONObject(result.data) }.getOrDefault(JSONObject()),
    )

    companion object {
        /**
         * Whether `baseUrl` names a host other than this phone's own loopback address,
         * so that a direct request to it can be attempted.
         */
        fun isDirectlyReachable(config: DaemonConfig): Boolean {
            if (config.baseUrl.isBlank()) return false
            // A URL that can't be parsed, or that has no host, counts as not reachable.
            val host = runCatching { URI(config.baseUrl).host }.getOrNull() ?: return false
            return !(host.equals("localhost") ||
                host.startsWith("127.") ||
                host.equals("::1") ||
                host.equals("[::1]"))
        }

        fun listGrantsJson(): String =
            JSONObject().put("kind", "list_grants").toString()

        // The key is nested as an object with kind "Raw" and base64 bytes, the same shape that
        // registerKeyJson and revokeKeyJson use.
        fun addSshDestinationJson(label: String, host: String, port: Int, user: String, hostPublicKey: String, keyPubkeyB64: String): String =
            JSONObject().put("kind", "add_ssh_destination").put("label", label).put("host", host).put("port", port)
                .put("user", user).put("host_public_key", hostPublicKey)
                .put("key_public_material", JSONObject().put("kind", "Raw").put("bytes_b64", keyPubkeyB64))
                .toString()

        fun registerKeyJson(name: String, pubkeyB64: String, origin: String): String =
            JSONObject().put("kind", "register_signing_key").put("name", name).put("algorithm", "Ed25519")
                .put("public_material", JSONObject().put("kind", "Raw").put("bytes_b64", pubkeyB64))
                .put("origin", origin).toString()

        fun removeSshDestinationJson(label: String, user: String): String =
            JSONObject().put("kind", "remove_ssh_destination").put("label", label).put("user", user).toString()

        // The digest hex is sent under the "grant" field.
        fun revokeGrantJson(digestHex: String): String =
            JSONObject().put("kind", "revoke_grant").put("grant", digestHex).toString()

        fun revokeKeyJson(pubkeyB64: String): String =
            JSONObject().put("kind", "revoke_signing_key")
                .put("public_material", JSONObject().put("kind", "Raw").put("bytes_b64", pubkeyB64))
                .toString()

        fun knownHostKeysJson(host: String, port: Int): String =
            JSONObject().put("kind", "known_host_keys").put("host", host).put("port", port).toString()
    }
}

/**
 * Waits for the daemon's answer to command [requestId]: pulls the reflector route on which the
 * daemon posts that command's result, about once a second, and opens each envelope with the
 * device's X25519 key until the result for this command arrives. It never gives up by itself;
 * the caller bounds it with a timeout.
 */
internal suspend fun awaitDeviceCommandResult(
    inboxRepository: InboxRepository,
    requestId: String,
    config: DaemonConfig,
): DeviceCommandResult {
    val route = deviceCommandResultRouteHex(config.deviceId, requestId)
    val daemonPub = Base64.decode(config.daemonEd25519Pubkey, Base64.NO_WRAP)
    while (true) {
        val pulled = inboxRepository.reflectorClient.pendingPull(config.reflectorUrl, route)
        if (pulled is ReflectorPullResult.Envelope) {
            val opened = inboxRepository.deviceKeyManager.withX25519Secret { secret ->
                openReflectorPull(pulled.bytes, daemonPub, secret)
            }
            if (opened is ReflectorPull.CommandResult && opened.item.commandId == requestId) return opened.item
        }
        delay(1_000L)
    }
}
