package uniffi.signet_mobile_core

/**
 * An SSH sign-in that passed the destination check: the saved server's label and user, the host
 * key fingerprint, the session hash and the bytes to sign.
 */
data class SshVerifiedSigningInput(
    var label: String,
    var remoteUser: String,
    var hostKeyFingerprint: String,
    var sessionHash: String,
    var signingBytes: ByteArray,
) {
    companion object
}
