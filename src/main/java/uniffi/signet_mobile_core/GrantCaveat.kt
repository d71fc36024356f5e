/*
 * A plain mutable record of three strings, serialized by FfiConverterTypeGrantCaveat in field, op,
 * value order.
 */
package uniffi.signet_mobile_core

data class GrantCaveat(
    var `field`: kotlin.String,
    var `op`: kotlin.String,
    var `value`: kotlin.String,
) {
    companion object
}
