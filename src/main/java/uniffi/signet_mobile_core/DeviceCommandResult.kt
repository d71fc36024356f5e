package uniffi.signet_mobile_core

/**
 * A daemon's answer to a device command; data is JSON object text.
 */
data class DeviceCommandResult(
    var commandId: String,
    var deviceId: String,
    var ok: Boolean,
    var message: String,
    var data: String,
) {
    companion object
}
