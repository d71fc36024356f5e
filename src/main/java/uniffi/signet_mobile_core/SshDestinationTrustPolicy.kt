/*
 * Holds an enrolled SSH destination's pinned host key bytes, remote user and label; data-class
 * equality compares the key array by reference.
 */
package uniffi.signet_mobile_core

/**
 * Enrolled trust policy.
 */
data class SshDestinationTrustPolicy (
    var pinnedHostKeyBlob: kotlin.ByteArray, 
    var remoteUser: kotlin.String, 
    var label: kotlin.String
) {
    companion object
}
