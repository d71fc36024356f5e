/*
 * A record with one field, a deviceId string that is never null.
 */
package uniffi.signet_mobile_core

data class EnrollResponse(
    var deviceId: String,
) {
    companion object
}
