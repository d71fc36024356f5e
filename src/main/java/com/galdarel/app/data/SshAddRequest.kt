package com.galdarel.app.data

import android.util.Base64

import org.json.JSONObject

/**
 * An `ssh_add` request: register a server and authorize an existing keychain
 * key there. Carries the target (`label`/`host`/`port`/`user`/`host_public_key`/
 * `host_fingerprint`) and the public `key_public_key` to authorize.
 */
data class SshAddRequest(
    val label: String,
    val host: String,
    val port: Int,
    val user: String,
    val hostPublicKey: String,
    val hostFingerprint: String,
    val keyPublicKey: String,
    val keyName: String,
) {
    /** The raw 32-byte ed25519 blob of [keyPublicKey], base64 — matches a keychain entry's `pubkeyB64`. */
    val keyPubkeyB64: String?
        get() = runCatching {
            // Expects OpenSSH form "ssh-ed25519 <base64> [comment]"; parts[1] is the base64 blob.
            val parts = keyPublicKey.trim().split(Regex("\\s+"))
            val blob = Base64.decode(parts[1], Base64.NO_WRAP)
            // Blob: 4-byte length, 11-byte "ssh-ed25519", 4-byte length, 32-byte key; key starts
            // at 19.
            require(blob.size == 51)
            Base64.encodeToString(blob.copyOfRange(19, 51), Base64.NO_WRAP)
        }.getOrNull()

    companion object {
        const val CONTEXT_KEY = "signet.ssh_add.v1"

        // Null on malformed JSON or a missing required field; port defaults to 22, fingerprint and
        // key name to empty.
        fun from(item: InboxItem): SshAddRequest? = runCatching {
            val c = JSONObject(item.contextJson).getJSONObject(CONTEXT_KEY)
            SshAddRequest(
                label = c.getString("label"),
                host = c.getString("host"),
                port = c.optInt("port", 22),
                user = c.getString("user"),
                hostPublicKey = c.getString("host_public_key"),
                hostFingerprint = c.optString("host_fingerprint"),
                keyPublicKey = c.getString("key_public_key"),
                keyName = c.optString("key_name"),
            )
        }.getOrNull()
    }
}

/**
 * On approval, persist the server as an authorized destination, merging the
 * machine id into any existing entry for the same label and user.
 */
fun SshDestinationPolicyStore.saveApproved(
    request: SshAddRequest,
    machineId: String,
    keychain: List<KeychainKey>,
) {
    // Null if the key is unparseable or absent; keyId then keeps the existing entry's.
    val matchingKey = request.keyPubkeyB64?.let { pub ->
        keychain.firstOrNull { it.pubkeyB64 == pub }
    }
    // Matched by label and user only; host and port are overwritten by the request.
    val existing = servers.value.find { it.label == request.label && it.user == request.user }
    save(
        SshServer(
            policy = sshHostPolicy(request.label, request.user, request.hostPublicKey),
            keyId = matchingKey?.keyId ?: existing?.keyId,
            machineIds = ((existing?.machineIds ?: emptyList()) + machineId).distinct(),
            address = request.host,
            port = request.port,
        )
    )
}
