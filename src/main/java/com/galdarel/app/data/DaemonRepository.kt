/*
 * Connects the device to one daemon connection: it fetches the pending requests and delivers
 * approve or deny decisions, either as a direct callback POST or as a sealed envelope sent through
 * the reflector. Both decision paths follow the same order: choose a body builder, sign the body
 * bytes followed by the normalised expiry with the device key, send, then map every outcome onto
 * SignResult. Body, statement and envelope bytes come from the signet_mobile_core bindings.
 * Signing is split between the device key and the optional approval key, and any sign call that
 * takes an Activity runs on the main dispatcher. config fixes the connection, pinned keys and
 * reflector for the object's whole lifetime.
 */
package com.galdarel.app.data

import android.util.Base64
import androidx.fragment.app.FragmentActivity
import java.security.MessageDigest
import java.time.Instant
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import uniffi.signet_mobile_core.assembleSignedStatement
import uniffi.signet_mobile_core.buildApprovalBytes
import uniffi.signet_mobile_core.buildCallbackBody
import uniffi.signet_mobile_core.buildCallbackBodyWithApprovalProof
import uniffi.signet_mobile_core.buildCallbackBodyWithStatement
import uniffi.signet_mobile_core.buildSealedDecision
import uniffi.signet_mobile_core.decisionRouteHex
import uniffi.signet_mobile_core.decisionStatement
import uniffi.signet_mobile_core.grantStatement
import uniffi.signet_mobile_core.statementSigningBytes

/**
 * Wire layer between the device and its daemon.
 *
 * Three operations:
 *   - [listPending] — `GET /v1/pending`, device-sig authed.
 *   - [submitCallback] — `POST <callback_url>`, HMAC-token authed.
 *   - [submitReflectorDecision] — decision sealed to the daemon's X25519
 *     key and posted through the reflector.
 *
 * Wire-format cryptographic bytes are delegated to
 * [uniffi.signet_mobile_core]; transport lives here (OkHttp).
 */
class DaemonRepository(
    private val config: DaemonConfig,
    private val deviceKeyManager: DeviceKeyManager,
    private val deviceStore: DeviceStore,
    // Reflector transport used by [submitReflectorDecision].
    private val reflectorClient: ReflectorClient = ReflectorClient(),
    // Key whose signatures need biometric confirmation. Null means approvals
    // carry no locally signed approval proof or statement.
    private val approvalKeyManager: ApprovalKeyManager? = null,
) {
    /**
     * One client serves both listPending and submitCallback, and the reflector path uses
     * reflectorClient instead. callTimeout bounds the whole call, from connect to reading the
     * body, so a stalled daemon surfaces as an exception after 15 seconds.
     */
    private val http: OkHttpClient = OkHttpClient.Builder()
        .callTimeout(15, TimeUnit.SECONDS)
        .build()

    /**
     * Every outcome of the decision methods is reported as a value, not thrown. The only exception
     * they let through is coroutine cancellation, so callers can branch on success, user cancel,
     * already-resolved and an error message.
     */
    sealed class SignResult {
        object Success : SignResult()
        object Cancelled : SignResult()
        data class Failure(val message: String) : SignResult()

        /** Daemon answered the callback with 410. */
        object AlreadyResolved : SignResult()
    }

    /**
     * Runs on the IO dispatcher because OkHttp's execute blocks the calling thread. Failures are
     * not wrapped: a missing device id, a non-2xx response or malformed JSON all propagate to the
     * caller as exceptions.
     */
    suspend fun listPending(): PendingListResult = withContext(Dispatchers.IO) {
        val deviceId = connectionDeviceId()
        // The timestamp is in whole seconds, so 12_345_678 ms becomes "12345". The same string is
        // sent in the header and signed, so the daemon can rebuild the exact message.
        val timestamp = (System.currentTimeMillis() / 1000).toString()
        val message = messageBytesForPending(deviceId, timestamp)
        // The device key signs the SHA-256 digest of the message, not the raw bytes. The signature
        // goes out as lowercase hex.
        val digest = sha256(message)
        // Signed with the device key, without a biometric prompt.
        val sigHex = toHex(deviceKeyManager.signWithoutAuth(digest))

        val request = Request.Builder()
            .url("${config.baseUrl.trimEnd('/')}/v1/pending")
            .addHeader("X-Signet-Device-Id", deviceId)
            .addHeader("X-Signet-Timestamp", timestamp)
            .addHeader("X-Signet-Device-Sig", sigHex)
            .build()

        // use closes the response even when the throw below leaves the block. The body is read
        // before the status check so the error message can include it.
        http.newCall(request).execute().use { resp ->
            val body = resp.body?.string().orEmpty()
            if (!resp.isSuccessful) {
                throw Exception("listPending failed (${resp.code}): $body")
            }
            // The parsed list is the value of the use block, and therefore of withContext.
            parsePendingList(body)
        }
    }

    /** Signed message for `GET /v1/pending`: method and path, device id as UUID bytes, timestamp. */
    fun messageBytesForPending(deviceId: String, timestamp: String): ByteArray =
        "GET /v1/pending".toByteArray(Charsets.UTF_8) +
            uuidToBytes(deviceId) +
            timestamp.toByteArray(Charsets.UTF_8)

    /**
     * Submit one decision as `POST <callback_url>` with the per-request HMAC
     * bearer and a device signature over `body || expiresAt`.
     *
     * A 410 yields [SignResult.AlreadyResolved], a cancelled signing
     * [SignResult.Cancelled], any other failure [SignResult.Failure].
     */
    suspend fun submitCallback(
        requestId: String,
        decision: DecisionKind,
        hmacToken: String,
        callbackUrl: String,
        expiresAt: String,
        challengeEcho: String,
        activity: FragmentActivity?,
        signatureJson: String = "",
        contentHash: String = "",
        // When non-empty on approve, inserted verbatim as the body's
        // `approval_proof` object.
        approvalProofJson: String = "",
        // Consent-only: no Activity needed and no approval signing; the
        // device key signs without a prompt.
        consentOnly: Boolean = false,
    ): SignResult = withContext(Dispatchers.IO) {
        // Everything below is wrapped so that signing, JSON and network errors become SignResult
        // values. The early returns still exit withContext directly.
        try {
            // Only a deny or a consent-only decision may go out without an Activity.
            if (activity == null && decision != DecisionKind.Denied && !consentOnly) {
                // This check comes before any signing, so no key is touched and no prompt appears
                // for a request that cannot be approved.
                return@withContext SignResult.Failure(
                    "Approve requires opening Signet (biometric confirmation)",
                )
            }

            // A missing device id is turned into a Failure here rather than thrown, unlike in
            // listPending.
            val deviceId = runCatching { connectionDeviceId() }.getOrElse {
                return@withContext SignResult.Failure(it.message ?: "No device_id")
            }

            // Consent-only always uses the plain body, with no approval proof, regardless of
            // approvalKeyManager or approvalProofJson.
            val body = if (consentOnly) {
                buildCallbackBody(
                    requestId,
                    (decision == DecisionKind.Approved),
                    challengeEcho,
                    contentHash,
                    signatureJson,
                )
            } else {
                // May show the approval-key prompt and may throw SigningCancelledException, which
                // is caught below as Cancelled.
                buildAuthorizedCallbackBody(
                    requestId = requestId,
                    approved = (decision == DecisionKind.Approved),
                    challengeEcho = challengeEcho,
                    contentHash = contentHash,
                    decisionSigB64 = signatureJson,
                    activity = activity,
                    approvalProofJson = approvalProofJson,
                )
            }

            // The device signature covers the exact request body followed by the normalised expiry
            // string. If either one changes after this line, the signature no longer matches.
            val sigInput = body + normaliseRfc3339(expiresAt).toByteArray(Charsets.UTF_8)
            val hash = sha256(sigInput)
            // The prompt-backed device signature is used only with an Activity
            // and without an approval key, an approval proof or consent-only.
            val sig = if (
                approvalKeyManager != null ||
                activity == null ||
                approvalProofJson.isNotEmpty() ||
                consentOnly
            ) {
                // When an approval key is present, the approve was already confirmed by its prompt
                // while the body was built, so the device key does not prompt a second time.
                deviceKeyManager.signWithoutAuth(hash)
            } else {
                // sign takes an Activity, so it is switched to the main dispatcher. The
                // surrounding work stays on IO.
                withContext(Dispatchers.Main) {
                    deviceKeyManager.sign(hash, activity)
                }
            }
            val deviceSigHex = toHex(sig)

            // callbackUrl is used exactly as received from the pending item. No base URL is
            // applied.
            val request = Request.Builder()
                .url(callbackUrl)
                .addHeader("Authorization", "Bearer $hmacToken")
                .addHeader("X-Signet-Device-Id", deviceId)
                .addHeader("X-Signet-Device-Sig", deviceSigHex)
                .method("POST", body.toRequestBody("application/json".toMediaType()))
                .build()

            // The response body is read for every status, but only the Failure branch uses it.
            http.newCall(request).execute().use { resp ->
                val text = resp.body?.string().orEmpty()
                when {
                    // 410 is tested first so it becomes AlreadyResolved instead of falling through
                    // to Failure.
                    resp.code == 410 -> SignResult.AlreadyResolved
                    resp.isSuccessful -> SignResult.Success
                    else -> SignResult.Failure("Callback failed (${resp.code}): $text")
                }
            }
        } catch (e: SigningCancelledException) {
            // Raised when the user dismisses a prompt, or when an approve reaches the approval-key
            // path without an Activity.
            SignResult.Cancelled
        } catch (e: CancellationException) {
            // Coroutine cancellation must propagate. Without this rethrow, the generic Exception
            // catch below would swallow it and report Failure.
            throw e
        } catch (e: Exception) {
            SignResult.Failure(e.message ?: "Unknown error")
        }
    }

    /**
     * Reflector decision submit: build the callback body, sign
     * `body || expiresAt`, seal to the pinned daemon X25519 key, and post
     * the envelope to the reflector.
     *
     *  - reflector **2xx** → [SignResult.Success].
     *  - reflector **failure** → [SignResult.Failure], or
     *    [SignResult.Success] when [persistEnvelope] was given.
     *  - no pinned key / signing cancelled / transport error →
     *    [SignResult.Failure] or [SignResult.Cancelled].
     */
    suspend fun submitReflectorDecision(
        requestId: String,
        decision: DecisionKind,
        challengeEcho: String,
        contentHash: String,
        expiresAt: String,
        activity: FragmentActivity?,
        signatureJson: String = "",
        approvalProofJson: String = "",
        // Receives the sealed envelope bytes and their route before the post.
        persistEnvelope: ((ByteArray, String) -> Unit)? = null,
        consentOnly: Boolean = false,
        // Build the body around a signed decision or grant statement.
        canonical: Boolean = false,
        // Already-signed statement, used verbatim when non-empty.
        signedStatement: ByteArray = ByteArray(0),
        // Grant issued instead of a single decision on a canonical approve
        // without a workload signature.
        grant: GrantChoice? = null,
    ): SignResult = withContext(Dispatchers.IO) {
        // Follows the same guard, device-id and signing steps as submitCallback, plus statement
        // bodies and sealing.
        try {
            // Same gate as submitCallback. Only a deny or a consent-only decision may go ahead
            // without an Activity.
            if (activity == null && decision != DecisionKind.Denied && !consentOnly) {
                return@withContext SignResult.Failure(
                    "Approve requires opening Signet (biometric confirmation)",
                )
            }

            val deviceId = runCatching { connectionDeviceId() }.getOrElse {
                return@withContext SignResult.Failure(it.message ?: "No device_id")
            }

            // Without a pinned daemon X25519 key there is nothing to seal to.
            if (config.reflectorUrl.isEmpty() || config.daemonX25519Pubkey.isEmpty()) {
                // This returns before any body is built or any key is used.
                return@withContext SignResult.Failure(
                    "Connection ${config.id} has no pinned reflector URL / X25519 key",
                )
            }

            val approved = (decision == DecisionKind.Approved)
            // buildStatementCallbackBody can return null: when the daemon's Ed25519 key is not
            // pinned, when the content hash is empty, or on an approve without an approval key. In
            // those cases the path falls back to the non-canonical bodies below.
            val canonicalBody: ByteArray? = if (canonical) {
                buildStatementCallbackBody(
                    requestId = requestId,
                    approved = approved,
                    challengeEcho = challengeEcho,
                    contentHash = contentHash,
                    decisionSigB64 = signatureJson,
                    activity = activity,
                    preSignedStatement = signedStatement,
                    consentOnly = consentOnly,
                    callbackExpiresAt = expiresAt,
                    grant = grant,
                )
            } else null
            // Example: canonical=true, an approve, and approvalKeyManager null. The statement
            // builder returns null, consentOnly is false, and buildAuthorizedCallbackBody yields
            // the plain body.
            val body = canonicalBody ?: if (consentOnly) {
                buildCallbackBody(
                    requestId,
                    approved,
                    challengeEcho,
                    contentHash,
                    signatureJson,
                )
            } else {
                buildAuthorizedCallbackBody(
                    requestId = requestId,
                    approved = approved,
                    challengeEcho = challengeEcho,
                    contentHash = contentHash,
                    decisionSigB64 = signatureJson,
                    activity = activity,
                    approvalProofJson = approvalProofJson,
                )
            }

            // Sign over body || expiresAt bytes.
            val sigInput = body + normaliseRfc3339(expiresAt).toByteArray(Charsets.UTF_8)
            // Same signing input as the direct callback, so the daemon can check both paths the
            // same way.
            val hash = sha256(sigInput)
            // As in submitCallback; a canonical body also skips the prompt.
            val sig = if (
                canonicalBody != null ||
                approvalKeyManager != null ||
                activity == null ||
                approvalProofJson.isNotEmpty() ||
                consentOnly
            ) {
                // A canonical body already carries a statement signed inside
                // buildStatementCallbackBody, so the device signature here never prompts.
                deviceKeyManager.signWithoutAuth(hash)
            } else {
                // Reached only with an Activity, no approval key, no approval proof, no
                // consent-only and no canonical body.
                withContext(Dispatchers.Main) {
                    deviceKeyManager.sign(hash, activity)
                }
            }
            val deviceSigHex = toHex(sig)

            // Seal to the pinned daemon X25519 key.
            val daemonPub = Base64.decode(config.daemonX25519Pubkey, Base64.NO_WRAP)
            // The envelope bundles the request id, device id, hex device signature and body,
            // sealed to the decoded daemon X25519 public key. If the pinned key is not valid
            // Base64, the decode throws and the result is Failure.
            val envelopeBytes = buildSealedDecision(
                requestId,
                deviceId,
                deviceSigHex,
                body,
                daemonPub,
            )
            // The route is derived from requestId alone. The same request therefore always maps to
            // the same route, which is also handed to persistEnvelope.
            val routeId = decisionRouteHex(requestId)

            // Hand the sealed envelope to the caller before posting.
            persistEnvelope?.invoke(envelopeBytes, routeId)

            // The reflector outcome is reduced to Success or Failure. Only the failure code
            // reaches the message.
            when (val result = reflectorClient.postDecision(
                config.reflectorUrl,
                routeId,
                envelopeBytes,
            )) {
                is ReflectorPostResult.Success -> SignResult.Success
                // A caller holding the persisted envelope gets Success.
                is ReflectorPostResult.Failure -> {
                    // When persistEnvelope was given, a failed post still reports Success, because
                    // the sealed envelope was handed to the caller before posting.
                    if (persistEnvelope != null) SignResult.Success
                    else SignResult.Failure("Reflector decision post failed (${result.code})")
                }
            }
        } catch (e: SigningCancelledException) {
            // As in submitCallback: a dismissed prompt or a missing Activity on an approval-key
            // approve becomes Cancelled.
            SignResult.Cancelled
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Any other error, such as a bad Base64 key, malformed proof JSON or a bindings error,
            // ends here.
            SignResult.Failure(e.message ?: "Unknown error")
        }
    }

    /**
     * Callback body for a decision. An approve carries either the given
     * approval proof or a proof signed by [approvalKeyManager]; without an
     * approval key it is the plain body.
     */
    private suspend fun buildAuthorizedCallbackBody(
        requestId: String,
        approved: Boolean,
        challengeEcho: String,
        contentHash: String,
        decisionSigB64: String,
        activity: FragmentActivity?,
        approvalProofJson: String,
    ): ByteArray {
        // A deny never carries an approval proof and never prompts.
        if (!approved) {
            return buildCallbackBody(requestId, false, challengeEcho, contentHash, decisionSigB64)
        }
        // A supplied proof takes precedence over approvalKeyManager. No local approval signature
        // is made in that case.
        if (approvalProofJson.isNotEmpty()) {
            // The IllegalArgumentException is caught by the callers and reported as a Failure with
            // this message.
            if (decisionSigB64.isEmpty()) {
                throw IllegalArgumentException("YubiKey approval requires a workload signature")
            }
            // The body is built by the bindings first, then parsed as JSON so a field can be added
            // to it.
            val base = String(
                buildCallbackBody(requestId, true, challengeEcho, contentHash, decisionSigB64),
                Charsets.UTF_8,
            )
            // Any existing approval_proof key is replaced. A malformed approvalProofJson throws
            // JSONException here, which the callers report as Failure.
            return JSONObject(base)
                .put("approval_proof", JSONObject(approvalProofJson))
                .toString()
                .toByteArray(Charsets.UTF_8)
        }
        // Without an approval key, an approve gets the same plain body as consent-only.
        val manager = approvalKeyManager
            ?: return buildCallbackBody(requestId, true, challengeEcho, contentHash, decisionSigB64)
        // Thrown as a cancellation rather than an argument error, so callers report Cancelled
        // instead of Failure.
        if (activity == null) {
            throw SigningCancelledException("Approve requires biometric confirmation")
        }
        // The approval key signs these bytes. They are built from the same fields as the body, so
        // the proof is tied to this request, challenge, hash and workload signature.
        val approvalBytes = buildApprovalBytes(requestId, true, challengeEcho, contentHash, decisionSigB64)
        // This is the prompt for the approve. Dismissing it throws SigningCancelledException out
        // of this method.
        val approvalSignature = withContext(Dispatchers.Main) {
            manager.sign(approvalBytes, activity)
        }
        // The proof carries the approval key's public key in Base64 and its signature in hex.
        return buildCallbackBodyWithApprovalProof(
            requestId,
            true,
            challengeEcho,
            contentHash,
            decisionSigB64,
            manager.publicKeyB64(),
            toHex(approvalSignature),
        )
    }

    /**
     * Callback body carrying a signed statement, or null when the daemon's
     * Ed25519 key isn't pinned, the content hash is empty, or an approve
     * has no approval key.
     */
    private suspend fun buildStatementCallbackBody(
        requestId: String,
        approved: Boolean,
        challengeEcho: String,
        contentHash: String,
        decisionSigB64: String,
        activity: FragmentActivity?,
        preSignedStatement: ByteArray,
        consentOnly: Boolean,
        callbackExpiresAt: String,
        grant: GrantChoice?,
    ): ByteArray? {
        // Returning null, not throwing, lets submitReflectorDecision fall back to the
        // non-statement bodies.
        if (config.daemonEd25519Pubkey.isEmpty() || contentHash.isEmpty()) return null
        // A pinned key that is not valid Base64 throws here, which the caller reports as Failure.
        val daemonPub = Base64.decode(config.daemonEd25519Pubkey, Base64.NO_WRAP)
        // An unparseable expiry falls back to five minutes from now.
        val expiresEpoch = runCatching {
            // The expiry is reduced to epoch seconds. If it cannot be parsed, the fallback is now
            // plus 300 seconds; for example, now=1000 gives 1300.
            Instant.parse(normaliseRfc3339(callbackExpiresAt)).epochSecond
        }.getOrDefault(System.currentTimeMillis() / 1000 + 300)

        val statementBytes = when {
            // A caller-supplied statement is used verbatim. No key signs anything here, and the
            // parsed expiry goes unused.
            preSignedStatement.isNotEmpty() -> preSignedStatement
            // Deny and consent-only: decision statement signed by the device key.
            !approved || consentOnly -> {
                // The device key is labelled "ed25519" and the approval key below "p256". The
                // statement records which algorithm checks its signature.
                val statement = decisionStatement(
                    contentHash,
                    daemonPub,
                    "ed25519",
                    deviceKeyManager.publicKeyBytes(),
                    approved,
                    expiresEpoch,
                    decisionSigB64,
                )
                // The device key signs the bytes that statementSigningBytes derives, not the
                // statement itself, and does so without a prompt.
                assembleSignedStatement(
                    statement,
                    deviceKeyManager.signWithoutAuth(statementSigningBytes(statement)),
                )
            }
            // Approve: grant or decision statement signed by the approval key.
            else -> {
                // An approve without an approval key yields null, so the caller uses its fallback
                // bodies.
                val manager = approvalKeyManager ?: return null
                // As in buildAuthorizedCallbackBody, a missing Activity is reported as Cancelled.
                if (activity == null) {
                    throw SigningCancelledException("Approve requires biometric confirmation")
                }
                // The approval key's Base64 public key is decoded to raw bytes for the statement.
                val approvalPub = Base64.decode(manager.publicKeyB64(), Base64.NO_WRAP)
                // A grant applies only when one was chosen and there is no workload signature. If
                // both are present, the statement is a single decision.
                val statement = if (grant != null && decisionSigB64.isEmpty()) {
                    // The grant expiry counts from now, not from the callback expiry. For example,
                    // minutes=15 gives now plus 900 seconds.
                    grantStatement(
                        contentHash,
                        daemonPub,
                        "p256",
                        approvalPub,
                        grant.caveats,
                        grant.minutes * 60L + System.currentTimeMillis() / 1000,
                        grant.maxUses,
                    )
                } else {
                    // The approve decision statement uses the callback expiry computed above, not
                    // the grant duration.
                    decisionStatement(
                        contentHash,
                        daemonPub,
                        "p256",
                        approvalPub,
                        true,
                        expiresEpoch,
                        decisionSigB64,
                    )
                }
                // The single approval-key prompt for a canonical approve. Dismissing it throws
                // SigningCancelledException to the caller.
                val signature = withContext(Dispatchers.Main) {
                    manager.sign(statementSigningBytes(statement), activity)
                }
                assembleSignedStatement(statement, signature)
            }
        }
        // The signed statement is embedded in a body that still carries the request fields, so the
        // daemon sees both.
        return buildCallbackBodyWithStatement(
            requestId,
            approved,
            challengeEcho,
            contentHash,
            decisionSigB64,
            statementBytes,
            ByteArray(0),
        )
    }

    /** Resolved device_id for [config]; falls back to the device store when the Connection has none. */
    private fun connectionDeviceId(): String {
        // A non-empty id on the connection wins over the device-wide store.
        if (config.deviceId.isNotEmpty()) return config.deviceId
        // If neither source has an id, the thrown IllegalStateException is caught by the decision
        // methods but reaches listPending's caller unchanged.
        return deviceStore.getDeviceId()
            ?: throw IllegalStateException("No device_id for Connection ${config.id}; re-enroll")
    }

    /**
     * Turns the daemon's JSON into PendingItemKotlin values in array order. Nested objects are
     * kept as JSON strings for later use.
     */
    private fun parsePendingList(body: String): PendingListResult {
        val obj = JSONObject(body)
        // A response without a pending array yields an empty list rather than an error.
        val pendingArr = obj.optJSONArray("pending") ?: JSONArray()
        val out = ArrayList<PendingItemKotlin>(pendingArr.length())
        for (i in 0 until pendingArr.length()) {
            // getJSONObject and getString throw if an entry is not an object or lacks request_id.
            // That failure fails the whole list, not just that one entry.
            val item = pendingArr.getJSONObject(i)
            out.add(
                PendingItemKotlin(
                    item.getString("request_id"),
                    item.optString("category", ""),
                    item.optString("title", ""),
                    item.optString("body", ""),
                    item.optJSONObject("intent")?.toString() ?: "",
                    item.optJSONObject("context")?.toString() ?: "{}",
                    item.optJSONObject("required_key_ref")?.toString() ?: "",
                    item.optJSONObject("sign_payload")?.toString() ?: "",
                    item.optString("challenge", ""),
                    item.optString("expires_at", ""),
                    item.optString("callback_url", ""),
                    item.optString("hmac_token", ""),
                ),
            )
        }
        // server_time is passed through as a string, and is empty when absent.
        return PendingListResult(
            out,
            obj.optString("server_time", ""),
        )
    }

    // ── Helpers ─────────────────────────────────────────────────────────

    private fun sha256(data: ByteArray): ByteArray =
        MessageDigest.getInstance("SHA-256").digest(data)

    /**
     * The builder is sized for two characters per byte, since every byte becomes exactly two hex
     * digits.
     */
    private fun toHex(bytes: ByteArray): String {
        val sb = StringBuilder(bytes.size * 2)
        for (b in bytes) {
            // Masking with 0xff stops negative bytes from sign-extending. For example, byte -1
            // becomes 255 and prints as "ff", and byte 10 prints as "0a".
            sb.append(String.format("%02x", b.toInt() and 0xff))
        }
        return sb.toString()
    }
}
