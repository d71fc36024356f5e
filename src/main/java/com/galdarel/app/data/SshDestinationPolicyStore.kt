/*
 * Stores pinned SSH destinations as a JSON array in private shared preferences, exposes them as a
 * state flow, and checks SSH signing requests against them. The list is read once at construction.
 * Every change goes through persist, which writes synchronously and only then updates the flow.
 * check uses requiresSshDestinationCheck to decide whether a request needs checking, reads the
 * session binding bytes from the item's context, and tries each policy with
 * checkSshDestinationForSigning until one verifies. Top-level helpers build a policy from an
 * OpenSSH Ed25519 host key line and compute SHA256 fingerprints.
 */
package com.galdarel.app.data

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64

import java.nio.ByteBuffer
import java.security.MessageDigest

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

import org.json.JSONArray
import org.json.JSONObject

import uniffi.signet_mobile_core.SshDestinationCheck
import uniffi.signet_mobile_core.SshDestinationRejection
import uniffi.signet_mobile_core.SshDestinationTrustPolicy
import uniffi.signet_mobile_core.SshSessionBindingEvidence
import uniffi.signet_mobile_core.checkSshDestinationForSigning

class SshDestinationPolicyStore(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences("signet_ssh_destinations", Context.MODE_PRIVATE)
    /**
     * The initializer calls load(), which reads prefs, so prefs must be declared above this line.
     */
    private val _servers = MutableStateFlow(load())
    val servers: StateFlow<List<SshServer>> = _servers

    /**
     * One malformed entry makes the whole result empty rather than skipping just that entry; empty
     * keyId or address become null and a missing port becomes 22.
     */
    private fun load(): List<SshServer> = runCatching {
        val array = JSONArray(prefs.getString("pins", "[]"))
        List(array.length()) { index ->
            val entry = array.getJSONObject(index)
            val machines = entry.optJSONArray("machines")
            SshServer(
                SshDestinationTrustPolicy(
                    Base64.decode(entry.getString("blob"), Base64.NO_WRAP),
                    entry.getString("user"),
                    entry.getString("label"),
                ),
                entry.optString("keyId").ifEmpty { null },
                machines?.let { List(it.length()) { i -> it.getString(i) } }.orEmpty(),
                entry.optString("address").ifEmpty { null },
                entry.optInt("port", 22),
            )
        }
    }.getOrDefault(emptyList())

    /**
     * Null keyId and address are written as empty strings, which load maps back to null.
     */
    private fun persist(servers: List<SshServer>) {
        val array = JSONArray()
        servers.forEach { server ->
            array.put(
                JSONObject()
                    .put("blob", Base64.encodeToString(server.policy.pinnedHostKeyBlob, Base64.NO_WRAP))
                    .put("user", server.user)
                    .put("label", server.label)
                    .put("keyId", server.keyId.orEmpty())
                    .put("machines", JSONArray(server.machineIds))
                    .put("address", server.address.orEmpty())
                    .put("port", server.port),
            )
        }
        // commit blocks and returns false on failure; check then throws, leaving the flow
        // unchanged so it matches what is stored.
        check(prefs.edit().putString("pins", array.toString()).commit()) {
            "Could not save SSH destination"
        }
        _servers.value = servers
    }

    fun save(policy: SshDestinationTrustPolicy) = save(SshServer(policy))
    fun save(server: SshServer) {
        // A server with the same label and user is replaced and the new one moves to the end. The
        // limit is checked after replacement, so replacing at 32 succeeds while a new 33rd entry
        // throws before anything is written.
        persist((_servers.value.filterNot { it.label == server.label && it.user == server.user } + server)
            .also { require(it.size <= 32) { "At most 32 SSH destinations" } })
    }
    fun policies(): List<SshDestinationTrustPolicy> = _servers.value.map { it.policy }
    /** Removes destinations with this label, limited to one remote user when a user is given. */
    fun remove(label: String, user: String? = null) {
        persist(_servers.value.filterNot { it.label == label && (user == null || it.user == user) })
    }

    /**
     * Only the key link is cleared; the destination stays. The list is written even when nothing
     * matches.
     */
    fun forgetKey(keyId: String) = persist(
        _servers.value.map { if (it.keyId == keyId) it.copy(keyId = null) else it },
    )

    /**
     * List minus drops only the first occurrence of machineId in each server's list.
     */
    fun forgetMachine(machineId: String) = persist(
        _servers.value.map { it.copy(machineIds = it.machineIds - machineId) },
    )

    /** Checks an SSH signing request against each saved destination policy; null when no check is needed. */
    fun check(item: InboxItem): SshDestinationCheck? {
        if (item.signPayloadJson.isBlank()) return null
        // Throws on a malformed payload.
        JSONObject(item.signPayloadJson)
        if (!requiresSshDestinationCheck(item)) return null
        // Any missing key, wrong type, value outside 0..255 or more than 4096 entries yields null;
        // an empty array yields an empty byte array.
        val evidence = runCatching {
            val array = JSONObject(item.contextJson)
                .getJSONObject("ssh_session_binding_v1")
                .getJSONArray("binding_message")
            require(array.length() <= 4096)
            ByteArray(array.length()) { i ->
                array.getInt(i).also { require(it in 0..255) }.toByte()
            }
        }.getOrNull()
        if (evidence == null) return SshDestinationCheck.Rejected(SshDestinationRejection.INVALID_BINDING)
        // With no saved policies this MISSING_POLICY result is returned. Otherwise, if none
        // verifies, the caller gets the last policy's rejection.
        var last: SshDestinationCheck = SshDestinationCheck.Rejected(SshDestinationRejection.MISSING_POLICY)
        for (policy in policies()) {
            last = checkSshDestinationForSigning(
                item.signPayloadJson,
                item.requiredKeyRefJson,
                SshSessionBindingEvidence(evidence),
                policy,
            )
            if (last is SshDestinationCheck.Verified) return last
        }
        return last
    }
}

/** Whether the payload is an SSH auth challenge or SSH userauth request data (message byte 50) needing a destination check. */
fun requiresSshDestinationCheck(item: InboxItem): Boolean = runCatching {
    if (item.signPayloadJson.isBlank()) return@runCatching false
    val payload = JSONObject(item.signPayloadJson)
    if (payload.optString("payload_type") == "ssh-auth-challenge") return@runCatching true
    // The data must start with a 4-byte big-endian length field. For example, length 3 followed by
    // "git" gives usernameEnd 7, and byte 7 must be 0x32.
    val data = Base64.decode(payload.getString("data"), Base64.NO_WRAP)
    // Fewer than 5 bytes cannot hold the length prefix plus the message byte.
    if (data.size < 5) return@runCatching false
    val usernameLength = ByteBuffer.wrap(data, 0, Int.SIZE_BYTES).int
    val usernameEnd = Int.SIZE_BYTES + usernameLength
    // The 1..64 range also keeps usernameEnd from overflowing when the length read is huge or
    // negative.
    usernameLength in 1..64 && data.size > usernameEnd && data[usernameEnd] == 0x32.toByte()
}.getOrDefault(false)

/** OpenSSH-style SHA256 fingerprint of a key blob. */
fun sshBlobFingerprint(blob: ByteArray): String =
    "SHA256:" + Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(blob), Base64.NO_PADDING or Base64.NO_WRAP)

fun sshHostFingerprint(policy: SshDestinationTrustPolicy): String = sshBlobFingerprint(policy.pinnedHostKeyBlob)

/** Builds a pinned host-key policy from an OpenSSH ssh-ed25519 public key line. */
fun sshHostPolicy(label: String, user: String, publicKey: String): SshDestinationTrustPolicy {
    // Label and user must each be 1 to 128 characters, not blank, with no control characters.
    require(label.isNotBlank() && user.isNotBlank() && label.length <= 128 && user.length <= 128 && (label + user).all { !it.isISOControl() })
    // A trailing comment field is ignored because only the first two fields are read.
    val fields = publicKey.trim().split(Regex("""\s+"""))
    require(fields.size >= 2 && fields[0] == "ssh-ed25519") { "Use an Ed25519 OpenSSH host public key" }
    val blob = Base64.decode(fields[1], Base64.NO_WRAP)
    val input = ByteBuffer.wrap(blob)
    // The blob must be exactly 51 bytes: length 11, "ssh-ed25519", length 32, then the 32-byte
    // key.
    require(input.remaining() == 4 + 11 + 4 + 32)
    require(input.int == 11)
    val algorithmBytes = ByteArray(11)
    input.get(algorithmBytes)
    require(String(algorithmBytes, Charsets.US_ASCII) == "ssh-ed25519")
    require(input.int == 32 && input.remaining() == 32)
    // The whole blob, including the algorithm name, is pinned, and these are the bytes
    // sshBlobFingerprint hashes.
    return SshDestinationTrustPolicy(blob, user, label)
}
