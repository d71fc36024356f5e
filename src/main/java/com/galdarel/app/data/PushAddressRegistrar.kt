/*
 * Registers FCM or ntfy push addresses for an enrolled device with the daemon and revokes them by
 * id, each request carrying a hex signature made by the device key over a SHA-256 digest.
 * registerFcm and registerNtfy serialize an address JSON string and hand it to register, which
 * posts it and returns the server-assigned push_address_id. Both register and revoke throw before
 * any network call when baseUrl or deviceId is empty, and throw IllegalStateException on rejected
 * responses. Calls run synchronously and block the calling thread, bounded by the default client's
 * 15-second call timeout.
 */
package com.galdarel.app.data

import java.security.MessageDigest
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class PushAddressRegistrar(
    private val deviceKeyManager: DeviceKeyManager,
    private val http: OkHttpClient = OkHttpClient.Builder().callTimeout(15, TimeUnit.SECONDS).build(),
) {
    fun registerFcm(config: DaemonConfig, token: String): String {
        // The serialized string is both signed and sent verbatim as address_json, so the signature
        // covers exactly these bytes.
        val addressJson = JSONObject().put("kind", "fcm").put("token", token).toString()
        return register(config, "fcm", addressJson)
    }

    fun registerNtfy(config: DaemonConfig): String {
        val addressJson = JSONObject()
            .put("kind", "ntfy")
            .put("base_url", config.ntfyServer)
            .put("topic", config.ntfyTopic)
            .toString()
        return register(config, "ntfy", addressJson)
    }

    /**
     * Revoke one of this device's push addresses by id. Signs
     * `SHA256("revoke-push-address" || raw uuid bytes)` with the device key.
     * A 404 response is treated as success.
     */
    fun revoke(config: DaemonConfig, addressId: String) {
        require(config.baseUrl.isNotEmpty()) { "push address revocation requires a reachable daemon URL" }
        val deviceId = config.deviceId.ifEmpty {
            error("Connection ${config.id} has no device_id; re-enroll")
        }
        val revokePrefix = "revoke-push-address".toByteArray(Charsets.UTF_8)
        // The digest input is the prefix bytes directly followed by the result of uuidToBytes for
        // addressId.
        val sig = deviceKeyManager.signWithoutAuth(sha256(revokePrefix + uuidToBytes(addressId))).toHex()
        val request = Request.Builder()
            .url(config.baseUrl.trimEnd('/') + "/v1/devices/$deviceId/push-address/$addressId/revoke")
            .post(JSONObject().put("sig", sig).toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()
        http.newCall(request).execute().use { response ->
            if (!response.isSuccessful && response.code != 404) {
                error("push address revocation failed (${response.code})")
            }
        }
    }

    // Signs SHA256(kind || addressJson) with the device key and posts it with the address.
    private fun register(config: DaemonConfig, kind: String, addressJson: String): String {
        require(config.baseUrl.isNotEmpty()) { "Push registration requires a reachable daemon URL" }
        val deviceId = config.deviceId.ifEmpty { error("Connection needs re-enrollment") }
        // kind and addressJson bytes are concatenated with no separator, e.g. "fcm" followed by
        // the JSON text.
        val sig = deviceKeyManager.signWithoutAuth(sha256(kind.toByteArray(Charsets.UTF_8) + addressJson.toByteArray(Charsets.UTF_8))).toHex()
        val body = JSONObject()
            .put("kind", kind)
            .put("address_json", addressJson)
            .put("sig", sig)
            .toString()
            .toRequestBody(JSON_MEDIA_TYPE)
        val request = Request.Builder()
            .url(config.baseUrl.trimEnd('/') + "/v1/devices/$deviceId/push-address")
            .post(body)
            .build()
        http.newCall(request).execute().use { response ->
            val responseBody = response.body?.string().orEmpty()
            if (!response.isSuccessful) error("push address registration failed (${response.code})")
            // getString throws if the response lacks push_address_id.
            return JSONObject(responseBody).getString("push_address_id")
        }
    }

    private fun sha256(value: ByteArray): ByteArray = MessageDigest.getInstance("SHA-256").digest(value)
    /**
     * Each byte becomes two lowercase hex digits, e.g. 10 gives "0a" and -1 gives "ff".
     */
    private fun ByteArray.toHex(): String = joinToString("") { "%02x".format(it) }

    companion object {
        private val JSON_MEDIA_TYPE = "application/json".toMediaType()
    }
}
