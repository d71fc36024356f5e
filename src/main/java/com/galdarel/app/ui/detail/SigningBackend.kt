package com.galdarel.app.ui.detail

import com.galdarel.app.data.KeyBackend
import com.galdarel.app.data.KeychainAcl
import com.galdarel.app.data.KeychainKey
import com.galdarel.app.data.resolveKeychainAcl

import org.json.JSONObject

import uniffi.signet_mobile_core.requiredKeyMatchesEd25519

/**
 * Decides which signing backend a request would route to, from the raw request fields, the device
 * identity key, whether a YubiKey is connected, and the local keychain view with its grants.
 */
fun chooseSigningBackend(
    signPayloadJson: String,
    requiredKeyRefJson: String,
    publicKey: ByteArray?,
    yubiKeyConnected: Boolean,
    connectionId: String = "",
    connectionLabel: String = "",
    keychain: List<KeychainKey> = emptyList(),
): SigningBackendChoice {
    // No signing payload — not a signing request at all.
    if (signPayloadJson.isBlank()) return SigningBackendChoice.NotASignRequest

    // Parsed once and carried by every choice below; malformed ref JSON gives null here and does
    // not stop routing.
    val hint = extractKeyHint(requiredKeyRefJson)

    // The device's own identity key matches the required key ref.
    if (publicKey != null && requiredKeyMatchesEd25519(requiredKeyRefJson, publicKey)) {
        // The device key is tried before the keychain, so a keychain entry for the same key never
        // routes here.
        return SigningBackendChoice.DeviceIdentity(hint)
    }

    // A stored key: consult the local keychain + granted scope. A matched-but-ungranted key is a
    // distinct refusal state; a granted key routes by its backend.
    when (val acl = resolveKeychainAcl(requiredKeyRefJson, connectionId, keychain)) {
        is KeychainAcl.NotGranted ->
            return SigningBackendChoice.RefusedNotGranted(
                keyLabel = acl.key.label,
                fingerprint = acl.key.fingerprint,
                connectionLabel = connectionLabel.ifBlank { connectionId },
                hint = hint,
            )
        is KeychainAcl.Granted ->
            return when (acl.key.backend) {
                KeyBackend.SOFTWARE ->
                    // Carry the matched key's OpenPGP identity (if any).
                    SigningBackendChoice.SoftwareKeychain(
                        keyId = acl.key.keyId,
                        keyLabel = acl.key.label,
                        fingerprint = acl.key.fingerprint,
                        hint = hint,
                        openpgpFingerprint = acl.key.openpgp?.fingerprint,
                    )
                // This route does not consult yubiKeyConnected; a granted YubiKey-backed key
                // always yields this choice.
                KeyBackend.YUBIKEY -> SigningBackendChoice.YubiKey(
                    hint = hint,
                    keyLabel = acl.key.label,
                    fingerprint = acl.key.fingerprint,
                    openpgpFingerprint = acl.key.openpgp?.fingerprint,
                )
            }
        is KeychainAcl.NoKeychainMatch -> Unit // fall through to the YubiKey / unavailable checks below.
    }

    // No key matched: a connected YubiKey may still sign; otherwise nothing can.
    return if (yubiKeyConnected) SigningBackendChoice.YubiKey(hint)
    else SigningBackendChoice.NoKeyAvailable(hint)
}

/**
 * The `hint` field out of a `required_key_ref_json` blob, or null when absent/blank or unparsable.
 */
fun extractKeyHint(requiredKeyRefJson: String): String? {
    if (requiredKeyRefJson.isBlank()) return null
    // Input that is not a JSON object throws in the constructor and is caught, giving null.
    return try {
        // optString returns an empty string when "hint" is absent, so the blank check maps both
        // absent and blank hints to null.
        JSONObject(requiredKeyRefJson).optString("hint").takeIf { it.isNotBlank() }
    } catch (_: Exception) { null }
}
