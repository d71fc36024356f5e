package com.galdarel.app.data

import android.util.Base64
import java.io.ByteArrayOutputStream
import java.security.MessageDigest
import java.util.regex.Pattern
import kotlin.text.Charsets
import org.json.JSONArray
import org.json.JSONObject
import uniffi.signet_mobile_core.requiredKeyMatchesEd25519

// On-phone key library ("Keychain"): the set operations on keys and their per-connection
// grants, the access-control resolution for incoming requests, OpenSSH public-key rendering,
// and the JSON serialization plus the migration from legacy signing-key hints.

/**
 * Resolves a request's key-ref against the keychain. The first key whose raw Ed25519 public key
 * matches the ref is Granted if it has a grant for this connection, otherwise NotGranted. A blank
 * ref, or one that matches no key, gives NoKeychainMatch. Keys whose public key fails to decode
 * never match.
 */
fun resolveKeychainAcl(
    requiredKeyRefJson: String,
    connectionId: String,
    keychain: List<KeychainKey>,
): KeychainAcl {
    if (requiredKeyRefJson.isBlank()) return KeychainAcl.NoKeychainMatch
    val key = keychain.firstOrNull { k ->
        val pub = try { Base64.decode(k.pubkeyB64, Base64.NO_WRAP) } catch (e: Exception) { return@firstOrNull false }
        requiredKeyMatchesEd25519(requiredKeyRefJson, pub)
    } ?: return KeychainAcl.NoKeychainMatch
    return if (key.isGrantedTo(connectionId)) KeychainAcl.Granted(key) else KeychainAcl.NotGranted(key)
}

/** SHA256 fingerprint (OpenSSH-style, base64 no padding) of a key's raw Ed25519 bytes; "SHA256:?" if invalid. */
fun fingerprintOf(pubkeyB64: String): String = try {
    val raw = Base64.decode(pubkeyB64, Base64.NO_WRAP)
    // A wrong length throws here and falls through to "SHA256:?" along with any decode error.
    require(raw.size == 32)
    val blob = openSshEd25519Blob(raw)
    // The digest covers the full wire blob, not just the 32 raw bytes, which is what makes the
    // result match OpenSSH-style fingerprints.
    val digest = MessageDigest.getInstance("SHA-256").digest(blob)
    "SHA256:" + Base64.encodeToString(digest, Base64.NO_WRAP or Base64.NO_PADDING)
} catch (e: Exception) {
    "SHA256:?"
}

/**
 * Add (or re-grant) a connection to the keychain, matching an existing key by pubkey.
 * Replaces any prior grant for `connectionId`; an unknown pubkey becomes a new YubiKey entry.
 */
fun addYubiKeyGrant(
    keychain: List<KeychainKey>,
    pubkeyB64: String,
    label: String,
    connectionId: String,
    daemonKeyId: String,
    now: String,
    newKeyId: String,
): List<KeychainKey> {
    val existing = keychain.find { it.pubkeyB64 == pubkeyB64 }
    if (existing != null) {
        // The old grant for this connection is dropped before the new one is appended, so a key
        // keeps at most one grant per connection and a re-grant moves to the end of the list.
        val regranted = existing.grants.filterNot { it.connectionId == connectionId } +
            KeychainGrant(connectionId, daemonKeyId)
        return keychain.map { if (it.keyId == existing.keyId) it.copy(grants = regranted) else it }
    }
    return keychain + KeychainKey(
        keyId = newKeyId,
        label = label,
        backend = KeyBackend.YUBIKEY,
        pubkeyB64 = pubkeyB64,
        createdAt = now,
        pseudonymous = false,
        grants = listOf(KeychainGrant(connectionId, daemonKeyId)),
    )
}

/**
 * Remove the grant for `connectionId` from every key whose grant for that connection has the
 * daemon-side id `daemonKeyId`. A YubiKey entry left with zero grants is dropped entirely;
 * other keys keep their entry and just lose the grant.
 */
fun removeGrantByDaemonKeyId(
    keychain: List<KeychainKey>,
    connectionId: String,
    daemonKeyId: String,
): List<KeychainKey> = keychain.mapNotNull { key ->
    if (key.grantFor(connectionId)?.daemonKeyId != daemonKeyId) return@mapNotNull key
    val remaining = key.grants.filterNot { it.connectionId == connectionId }
    // Only a YubiKey entry with no grants left disappears; every other backend keeps its entry
    // even with an empty grant list.
    if (remaining.isEmpty() && key.backend == KeyBackend.YUBIKEY) null
    else key.copy(grants = remaining)
}

// ---------------------------------------------------------------------------
// SSH PUBLIC-KEY MATERIAL: only the raw 32-byte Ed25519 public key, in OpenSSH's public-key
// wire container.
// ---------------------------------------------------------------------------

private fun writeSshString(out: ByteArrayOutputStream, bytes: ByteArray) {
    val n = bytes.size
    // Each SSH string is prefixed with a 4-byte big-endian length. For example, "ssh-ed25519" is
    // 11 bytes, so it gets the prefix 00 00 00 0B. The whole blob is 4+11+4+32 = 51 bytes.
    out.write(byteArrayOf((n ushr 24).toByte(), (n ushr 16).toByte(), (n ushr 8).toByte(), n.toByte()))
    out.write(bytes)
}

/** SSH wire format `string "ssh-ed25519" || string raw_public_key`. */
internal fun openSshEd25519Blob(raw: ByteArray): ByteArray {
    val out = ByteArrayOutputStream()
    writeSshString(out, "ssh-ed25519".toByteArray(Charsets.US_ASCII))
    writeSshString(out, raw)
    return out.toByteArray()
}

/**
 * Render a raw Ed25519 public key as a single-line authorized_keys/public.key value. The comment
 * is display-only metadata and is sanitized to a single line so app/integrator material cannot
 * inject a second authorized_keys entry. Fails closed on malformed key bytes.
 */
fun openSshEd25519PublicKey(pubkeyB64: String, comment: String = "signet-phone-key"): String {
    val raw = try {
        Base64.decode(pubkeyB64, Base64.NO_WRAP)
    } catch (e: IllegalArgumentException) {
        // Only the decode failure is rewrapped; the length check below throws its own
        // IllegalArgumentException.
        throw IllegalArgumentException("invalid Ed25519 public key encoding", e)
    }
    require(raw.size == 32) { "Ed25519 public key must be exactly 32 bytes" }
    val blob = Base64.encodeToString(openSshEd25519Blob(raw), Base64.NO_WRAP)
    val safeComment = comment
        .replace(Regex("[\\p{Cntrl}\\s]+"), " ")
        .trim()
        .ifEmpty { "signet-phone-key" }
    return "ssh-ed25519 $blob $safeComment"
}

// ---------------------------------------------------------------------------
// PERSISTENCE: JSON (org.json) + migration from legacy hints.
// ---------------------------------------------------------------------------

fun keychainToJson(keys: List<KeychainKey>): String {
    val arr = JSONArray()
    keys.forEach { k ->
        arr.put(
            JSONObject().apply {
                put("keyId", k.keyId)
                put("label", k.label)
                put("backend", k.backend.name)
                put("pubkeyB64", k.pubkeyB64)
                put("createdAt", k.createdAt)
                put("pseudonymous", k.pseudonymous)
                put(
                    "grants",
                    JSONArray().apply {
                        k.grants.forEach { g ->
                            put(
                                JSONObject().apply {
                                    put("connectionId", g.connectionId)
                                    // A null daemon-side id is written as JSON null so that the
                                    // isNull check in keychainFromJson reads it back as null.
                                    put("daemonKeyId", g.daemonKeyId ?: JSONObject.NULL)
                                },
                            )
                        }
                    },
                )
                // null → JSON null
                put("wrappedSecretB64", k.wrappedSecretB64 ?: JSONObject.NULL)
                put("wrappedSecretIvB64", k.wrappedSecretIvB64 ?: JSONObject.NULL)
                put("openpgp", k.openpgp?.let { metadata ->
                    JSONObject().apply {
                        put("uid", metadata.uid)
                        put("fingerprint", metadata.fingerprint)
                        put("keygrip", metadata.keygrip)
                        put("createdAtEpochSeconds", metadata.createdAtEpochSeconds)
                    }
                } ?: JSONObject.NULL)
            },
        )
    }
    return arr.toString()
}

/** Parses the persisted keychain; a missing grants array reads as no grants, malformed entries throw. */
fun keychainFromJson(json: String): List<KeychainKey> {
    val arr = JSONArray(json)
    val out = ArrayList<KeychainKey>(arr.length())
    for (i in 0 until arr.length()) {
        val o = arr.getJSONObject(i)
        val grants = o.optJSONArray("grants")?.let { ga ->
            (0 until ga.length()).map { j ->
                val g = ga.getJSONObject(j)
                KeychainGrant(
                    connectionId = g.getString("connectionId"),
                    daemonKeyId = if (g.isNull("daemonKeyId")) null else g.getString("daemonKeyId"),
                )
            }
        } ?: emptyList()
        out += KeychainKey(
            keyId = o.getString("keyId"),
            label = o.getString("label"),
            backend = KeyBackend.valueOf(o.getString("backend")),
            pubkeyB64 = o.getString("pubkeyB64"),
            createdAt = o.getString("createdAt"),
            pseudonymous = o.optBoolean("pseudonymous", false),
            grants = grants,
            wrappedSecretB64 = if (o.isNull("wrappedSecretB64")) null else o.getString("wrappedSecretB64"),
            wrappedSecretIvB64 = if (o.isNull("wrappedSecretIvB64")) null else o.getString("wrappedSecretIvB64"),
            openpgp = o.optJSONObject("openpgp")?.let { po ->
                OpenPgpMetadata(
                    uid = po.getString("uid"),
                    fingerprint = po.getString("fingerprint"),
                    keygrip = po.getString("keygrip"),
                    createdAtEpochSeconds = po.getLong("createdAtEpochSeconds"),
                )
            },
        )
    }
    return out
}

/**
 * Upgrade migration: legacy hints (who signs for which connection) become keychain YubiKey keys
 * with grants. All hints for the SAME pubkey merge into one key with one grant per hint.
 */
fun migrateHintsToKeychain(
    hints: List<SigningKeyHint>,
    now: String,
    keyIdFor: (pubkeyB64: String) -> String,
): List<KeychainKey> {
    // A linked map keeps keys in the order their pubkeys first appear in the hints, and the first
    // hint of each group supplies the label.
    val byPubkey = linkedMapOf<String, MutableList<SigningKeyHint>>()
    hints.forEach { byPubkey.getOrPut(it.pubkeyB64) { mutableListOf() }.add(it) }
    return byPubkey.map { (pubkeyB64, group) ->
        KeychainKey(
            keyId = keyIdFor(pubkeyB64),
            label = group.first().name,
            backend = KeyBackend.YUBIKEY,
            pubkeyB64 = pubkeyB64,
            createdAt = now,
            pseudonymous = false,
            grants = group.map { KeychainGrant(it.daemonId, it.keyId) },
        )
    }
}
