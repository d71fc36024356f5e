package com.galdarel.app.ui.detail

/**
 * Where a request WOULD route, decided from pure inputs. See [chooseSigningBackend].
 */
sealed class SigningBackendChoice {
    /** Not a signing prompt (the sign payload is blank). The caller should not surface a backend. */
    object NotASignRequest : SigningBackendChoice()

    /**
     * The device's own identity key signs (it matches the request's required key ref).
     */
    data class DeviceIdentity(val hint: String?) : SigningBackendChoice()

    /**
     * The request names a stored SOFT key that IS granted to this connection. [keyId] is the
     * keychain key id; [keyLabel] / [fingerprint] name the resolved key for the summary.
     * [openpgpFingerprint] is the matched key's OpenPGP fingerprint, or null when it has none.
     */
    data class SoftwareKeychain(
        val keyId: String,
        val keyLabel: String,
        val fingerprint: String,
        val hint: String?,
        val openpgpFingerprint: String? = null,
    ) : SigningBackendChoice()

    /**
     * The request names a stored key that exists but is NOT granted to this connection.
     */
    data class RefusedNotGranted(
        val keyLabel: String,
        val fingerprint: String,
        val connectionLabel: String,
        val hint: String?,
    ) : SigningBackendChoice()

    /**
     * A YubiKey signs. [keyLabel] / [fingerprint] / [openpgpFingerprint] are set when a granted
     * keychain key with the YubiKey backend matched the request; null when only a connected YubiKey
     * is known.
     */
    data class YubiKey(
        val hint: String?,
        val keyLabel: String? = null,
        val fingerprint: String? = null,
        val openpgpFingerprint: String? = null,
    ) : SigningBackendChoice()

    /**
     * NO usable signer matches: not the device key, no stored key, and no connected YubiKey.
     */
    data class NoKeyAvailable(val hint: String?) : SigningBackendChoice()

    /**
     * The request is refused; [message] is the reason.
     */
    data class RefusedRequest(val message: String) : SigningBackendChoice()
}
