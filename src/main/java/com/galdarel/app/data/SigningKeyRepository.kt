/*
 * Builds signed HTTP requests that list, register and revoke a device's signing keys on the
 * daemon, and turns the responses into SigningKeyResult values. Each public call runs on
 * ioDispatcher and first resolves the device id. It then builds a byte message and hashes it with
 * SHA-256. The device key signs the hash, and the hex signature travels in headers (for listing)
 * or in the JSON body (for mutations). Every exception is caught and reported as a Failure with
 * code 0, so callers never see a throw.
 */
package com.galdarel.app.data

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import java.security.MessageDigest

/**
 * Signs and submits device-signed signing-key management requests to the
 * daemon. Every mutation carries a signature made with the device key; reads
 * use a timestamp-signed header.
 */
class SigningKeyRepository(
    private val config: DaemonConfig,
    private val deviceKeyManager: DeviceKeyManager,
    private val deviceStore: DeviceStore,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) {
    /**
     * One client per repository instance, shared by every call it makes.
     */
    private val http: OkHttpClient = OkHttpClient()

    /**
     * Prefers the id from config; only an empty one falls back to the store. A null from the store
     * throws, and each caller's catch turns that into Failure(0, message).
     */
    private fun connectionDeviceId(): String =
        config.deviceId.ifEmpty {
            deviceStore.getDeviceId()
                ?: throw IllegalStateException("No device_id for Connection ${config.id}; re-enroll")
        }

    /**
     * A body without a "keys" array yields an empty list. A missing required field makes getString
     * throw, which the calling catch reports as Failure(0).
     */
    private fun parseKeyList(json: String): List<SigningKeyEntry> {
        val arr = JSONObject(json).optJSONArray("keys") ?: JSONArray()
        return List(arr.length()) { i ->
            val o = arr.getJSONObject(i)
            // isNull is true both for an explicit JSON null and for an absent "revoked_at", so
            // either case maps to null. A missing created_at becomes "".
            SigningKeyEntry(
                keyId = o.getString("key_id"),
                deviceId = o.getString("device_id"),
                name = o.getString("name"),
                algorithm = o.getString("algorithm"),
                publicMaterialJson = o.getJSONObject("public_material").toString(),
                origin = o.getString("origin"),
                createdAt = o.optString("created_at", ""),
                revokedAt = if (o.isNull("revoked_at")) null else o.getString("revoked_at"),
            )
        }
    }

    /** Lowercase hex, two digits per byte. */
    private fun ByteArray.toHex(): String = joinToString("") { "%02x".format(it) }

    /** List this device's signing keys (active and revoked). */
    suspend fun listKeys(): SigningKeyResult<List<SigningKeyEntry>> =
        withContext(ioDispatcher) {
            // Any failure from id lookup, signing, network or parsing lands in the catch below.
            try {
                val deviceId = connectionDeviceId()
                // Whole seconds since the epoch, truncated; for example 1234567 ms becomes "1234".
                // The same string is hashed and sent in the timestamp header, so both must use
                // this one value.
                val ts = (System.currentTimeMillis() / 1000).toString()
                // sha256(utf8("GET /v1/devices/:id/keys") || device_id_bytes || utf8(timestamp))
                val message =
                    "GET /v1/devices/:id/keys".toByteArray(Charsets.UTF_8) + uuidToBytes(deviceId) + ts.toByteArray(Charsets.UTF_8)
                // The bytes built here equal messageBytesForList(deviceId, ts), and their SHA-256
                // digest is what gets signed.
                val signature =
                    deviceKeyManager.signWithoutAuth(MessageDigest.getInstance("SHA-256").digest(message)).toHex()

                // The signature and the timestamp go in headers. This GET has no body.
                val request =
                    Request.Builder()
                        .url("${config.baseUrl.trimEnd('/')}/v1/devices/$deviceId/keys")
                        .addHeader("X-Signet-Device-Sig", signature)
                        .addHeader("X-Signet-Timestamp", ts)
                        .build()
                val resp = http.newCall(request).execute()
                // The body is read before the status is checked, so a failure carries the server's
                // text.
                val body = resp.body?.string().orEmpty()
                // Non-2xx codes return early with the raw body; only a successful body is parsed.
                if (!resp.isSuccessful) return@withContext SigningKeyResult.Failure(resp.code, body)
                SigningKeyResult.Success(parseKeyList(body))
            } catch (e: Exception) {
                SigningKeyResult.Failure(0, e.message ?: "Unknown error")
            }
        }

    /**
     * The bytes hashed for a key-list signature:
     * `"GET /v1/devices/:id/keys" || device_id_bytes || timestamp`; the device
     * signs `sha256(this)`.
     */
    fun messageBytesForList(
        deviceId: String,
        timestamp: String,
    ): ByteArray =
        "GET /v1/devices/:id/keys".toByteArray(Charsets.UTF_8) +
            uuidToBytes(deviceId) +
            timestamp.toByteArray(Charsets.UTF_8)

    /**
     * Register an Ed25519 key from its base64 raw public key. A 409 response is
     * reported as [SigningKeyResult.Duplicate].
     */
    suspend fun registerEd25519RawKey(
        name: String,
        pubkeyB64: String,
        origin: String,
    ): SigningKeyResult<String> = withContext(ioDispatcher) {
        // The signed digest covers name, quoted algorithm, material JSON and origin, in that
        // order.
        try {
            val deviceId = connectionDeviceId()
            val materialJson = rawMaterialJson(pubkeyB64)
            // ED25519_ALGORITHM_JSON includes the quote characters, while the request body sends
            // the bare name "Ed25519".
            val digest = registerSignedHash(name, ED25519_ALGORITHM_JSON, materialJson, origin)
            val sig = deviceKeyManager.signWithoutAuth(digest).toHex()

            val req =
                JSONObject().apply {
                    put("name", name)
                    put("algorithm", "Ed25519")
                    put("public_material", JSONObject().apply { put("kind", "Raw"); put("bytes_b64", pubkeyB64) })
                    put("origin", origin)
                    put("sig", sig)
                }
            val request =
                Request.Builder()
                    .url("${config.baseUrl.trimEnd('/')}/v1/devices/$deviceId/keys")
                    .post(req.toString().toRequestBody("application/json".toMediaType()))
                    .build()
            val resp = http.newCall(request).execute()
            val body = resp.body?.string().orEmpty()
            // Only 200 counts as success, and its body must hold key_id. A 409 becomes Duplicate
            // and any other code becomes Failure.
            when (resp.code) {
                200 -> SigningKeyResult.Success(JSONObject(body).getString("key_id"))
                409 -> SigningKeyResult.Duplicate
                else -> SigningKeyResult.Failure(resp.code, body)
            }
        } catch (e: Exception) {
            SigningKeyResult.Failure(0, e.message ?: "Unknown error")
        }
    }

    /**
     * Register the hardware-backed P-256 approval key as a Secp256r1 key with
     * origin "android-keystore-approval-v1".
     */
    suspend fun registerP256ApprovalKey(pubkeyB64: String): SigningKeyResult<String> =
        withContext(ioDispatcher) {
            try {
                val deviceId = connectionDeviceId()
                // The name and origin are fixed. They are hashed and sent, so both places must
                // keep the same strings.
                val name = "Android hardware-backed approval"
                val origin = "android-keystore-approval-v1"
                val materialJson = rawMaterialJson(pubkeyB64)
                val digest = registerSignedHash(name, SECP256R1_ALGORITHM_JSON, materialJson, origin)
                val sig = deviceKeyManager.signWithoutAuth(digest).toHex()

                val req =
                    JSONObject().apply {
                        put("name", name)
                        put("algorithm", "Secp256r1")
                        // The sent material is parsed from the same string that was hashed.
                        put("public_material", JSONObject(materialJson))
                        put("origin", origin)
                        put("sig", sig)
                    }
                val request =
                    Request.Builder()
                        .url("${config.baseUrl.trimEnd('/')}/v1/devices/$deviceId/keys")
                        .post(req.toString().toRequestBody("application/json".toMediaType()))
                        .build()
                val resp = http.newCall(request).execute()
                val body = resp.body?.string().orEmpty()
                // Unlike registerEd25519RawKey, a 409 here comes back as Failure(409, body), not
                // Duplicate.
                when (resp.code) {
                    200 -> SigningKeyResult.Success(JSONObject(body).getString("key_id"))
                    409 -> SigningKeyResult.Failure(409, body)
                    else -> SigningKeyResult.Failure(resp.code, body)
                }
            } catch (e: Exception) {
                SigningKeyResult.Failure(0, e.message ?: "Unknown error")
            }
        }

    /** Revoke one of this device's keys. */
    suspend fun revokeKey(keyId: String): SigningKeyResult<Unit> =
        withContext(ioDispatcher) {
            try {
                val deviceId = connectionDeviceId()
                // The message is "revoke-signing-key" followed by the bytes uuidToBytes gives for
                // keyId. The device id is not part of it.
                val digest = MessageDigest.getInstance("SHA-256").digest(messageBytesForRevoke(keyId))
                val sig = deviceKeyManager.signWithoutAuth(digest).toHex()

                // The signature is the only field in the request body.
                val body = JSONObject().apply { put("sig", sig) }.toString()
                val request =
                    Request.Builder()
                        .url("${config.baseUrl.trimEnd('/')}/v1/devices/$deviceId/keys/$keyId/revoke")
                        .post(body.toRequestBody("application/json".toMediaType()))
                        .build()
                val resp = http.newCall(request).execute()
                // The body is read only on failure; a successful response's content is ignored
                // and the response closed.
                if (resp.isSuccessful) {
                    resp.close()
                    SigningKeyResult.Success(Unit)
                } else {
                    SigningKeyResult.Failure(resp.code, resp.body?.string().orEmpty())
                }
            } catch (e: Exception) {
                SigningKeyResult.Failure(0, e.message ?: "Unknown error")
            }
        }

    /**
     * The bytes hashed for a key-revoke signature.
     * `sha256(message)` is what the device signs without auth.
     */
    fun messageBytesForRevoke(keyId: String): ByteArray =
        "revoke-signing-key".toByteArray(Charsets.UTF_8) + uuidToBytes(keyId)

    /**
     * These helpers need no instance state, so they can be called without a repository.
     */
    companion object {
        /** JSON form of the Ed25519 algorithm name, as hashed for registration. */
        const val ED25519_ALGORITHM_JSON = "\"Ed25519\""

        /** JSON form of the Secp256r1 algorithm name, as hashed for registration. */
        const val SECP256R1_ALGORITHM_JSON = "\"Secp256r1\""

        /** `{"kind":"Raw","bytes_b64":<pubkeyB64>}` — raw key material as JSON. */
        fun rawMaterialJson(pubkeyB64: String): String = """{"kind":"Raw","bytes_b64":"$pubkeyB64"}"""

        /**
         * `sha256(length-prefixed(name) || length-prefixed(algorithm_json) ||
         * length-prefixed(material_json) || length-prefixed(origin))`. The length
         * prefix is a big-endian 8-byte byte length; algorithm is passed in its
         * JSON form.
         */
        fun registerSignedHash(
            name: String,
            algorithmJson: String,
            materialJson: String,
            origin: String,
        ): ByteArray {
            // Writes the UTF-8 byte length as an 8-byte big-endian prefix, filling from the last
            // index. For example, "abc" (3 bytes) gives seven zero bytes, then 0x03, then the 3
            // bytes: 11 bytes in all. A 300-byte string gets the prefix ending 0x01 0x2C.
            fun lengthPrefixed(s: String): ByteArray {
                val b = s.toByteArray(Charsets.UTF_8)
                val len = ByteArray(8)
                var v = b.size.toLong()
                for (i in 7 downTo 0) {
                    // Masking keeps the low byte, and ushr shifts the next byte into place. The
                    // length is never negative, so the shift fills with zeros.
                    len[i] = (v and 0xFF).toByte()
                    v = v ushr 8
                }
                return len + b
            }
            // The order of the four fields is fixed; swapping any two changes the digest.
            val preimage =
                lengthPrefixed(name) +
                    lengthPrefixed(algorithmJson) +
                    lengthPrefixed(materialJson) +
                    lengthPrefixed(origin)
            // The 32-byte digest is passed to signWithoutAuth by both register methods.
            return MessageDigest.getInstance("SHA-256").digest(preimage)
        }
    }
}
