package uniffi.signet_mobile_core

/**
 * The device id the daemon assigned and its connection name, which may be empty.
 */
data class EnrollmentResult(
    var deviceId: String,
    var connectionName: String,
) {
    companion object
}
