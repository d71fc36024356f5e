package com.galdarel.app.data

/**
 * A single key in a keychain home's registry. Carries the public key plus a
 * per-connection `grants` list recording which connections may use this key.
 */
data class KeychainKey(
    val keyId: String,
    val label: String,
    val backend: KeyBackend,
    /** The public key, base64-encoded. */
    val pubkeyB64: String,
    val createdAt: String,
    val pseudonymous: Boolean,
    val grants: List<KeychainGrant>,
    /**
     * The wrapped private key material and its IV, base64-encoded.
     * Null when no key material is stored for this key.
     */
    val wrappedSecretB64: String? = null,
    val wrappedSecretIvB64: String? = null,
    /** OpenPGP metadata for this key; null when none is recorded. */
    val openpgp: OpenPgpMetadata? = null,
) {
    /** Fingerprint derived from the public key. */
    val fingerprint: String get() = fingerprintOf(pubkeyB64)

    /**
     * Returns the first grant whose connectionId matches, so any later duplicate for the same
     * connection is ignored; null when no grant matches or grants is empty.
     */
    fun grantFor(connectionId: String): KeychainGrant? =
        grants.firstOrNull { it.connectionId == connectionId }

    /**
     * True when at least one grant names this connection; an empty grants list always yields
     * false.
     */
    fun isGrantedTo(connectionId: String): Boolean = grantFor(connectionId) != null
}
