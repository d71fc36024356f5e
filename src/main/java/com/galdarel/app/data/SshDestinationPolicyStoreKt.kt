@file:JvmName("SshDestinationPolicyStoreKt")

package com.galdarel.app.data

import android.util.Base64

import java.nio.ByteBuffer
import java.security.MessageDigest

import org.json.JSONObject

import uniffi.signet_mobile_core.SshDestinationTrustPolicy

/** Whether the payload is an SSH auth challenge or SSH userauth request data (message byte 50) needing a destination check. */
fun requiresSshDestinationCheck(item: InboxItem): Boolean = runCatching {
    if (item.signPayloadJson.isBlank()) return@runCatching false
    val payload = JSONObject(item.signPayloadJson)
    if (payload.optString("payload_type") == "ssh-auth-challenge") return@runCatching true
    val data = Base64.decode(payload.getString("data"), Base64.NO_WRAP)
    // Anything shorter cannot hold the 4-byte length plus the message byte.
    if (data.size < 5) return@runCatching false
    // The length is read big-endian. For example, a length of 32 means byte 36 must be 0x32, so at
    // least 37 bytes are needed.
    val usernameLength = ByteBuffer.wrap(data, 0, Int.SIZE_BYTES).int
    val usernameEnd = Int.SIZE_BYTES + usernameLength
    usernameLength in 1..64 && data.size > usernameEnd && data[usernameEnd] == 0x32.toByte()
}.getOrDefault(false)

/** OpenSSH-style SHA256 fingerprint of a key blob. */
fun sshBlobFingerprint(blob: ByteArray): String =
    "SHA256:" + Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(blob), Base64.NO_PADDING or Base64.NO_WRAP)

fun sshHostFingerprint(policy: SshDestinationTrustPolicy): String = sshBlobFingerprint(policy.pinnedHostKeyBlob)

/** Builds a pinned host-key policy from an OpenSSH ssh-ed25519 public key line. */
fun sshHostPolicy(label: String, user: String, publicKey: String): SshDestinationTrustPolicy {
    require(label.isNotBlank() && user.isNotBlank() && label.length <= 128 && user.length <= 128 && (label + user).all { !it.isISOControl() })
    // Only the key type and blob fields are used, so a trailing comment is ignored.
    val fields = publicKey.trim().split(Regex("""\s+"""))
    require(fields.size >= 2 && fields[0] == "ssh-ed25519") { "Use an Ed25519 OpenSSH host public key" }
    val blob = Base64.decode(fields[1], Base64.NO_WRAP)
    val input = ByteBuffer.wrap(blob)
    // The blob must be exactly 51 bytes: a 4-byte length, the 11-byte name, a 4-byte length, then
    // the 32-byte key.
    require(input.remaining() == 4 + 11 + 4 + 32)
    require(input.int == 11)
    val algorithmBytes = ByteArray(11)
    input.get(algorithmBytes)
    require(String(algorithmBytes, Charsets.US_ASCII) == "ssh-ed25519")
    require(input.int == 32 && input.remaining() == 32)
    return SshDestinationTrustPolicy(blob, user, label)
}
