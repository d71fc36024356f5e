package uniffi.signet_mobile_core

/**
 * An SSH host key and its fingerprint.
 */
data class SshHostKey (
    var publicKey: kotlin.String, 
    var fingerprint: kotlin.String
) {
    /**
     * Empty companion object, so callers can declare extension members on SshHostKey.
     */
    companion object
}
