package uniffi.signet_mobile_core

/**
 * What a signet://enroll link carries. The two daemon keys are Base64 text.
 */
data class EnrollmentParams(
    var baseUrl: String,
    var secret: String,
    var ntfyServer: String,
    var ntfyTopic: String,
    var daemonEd25519Pubkey: String,
    var daemonX25519Pubkey: String,
    var reflectorUrl: String,
    var connectionName: String,
) {
    companion object
}
