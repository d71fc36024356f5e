/*
 * Holds one pending request as mutable fields: JSON text for intent, context, key reference and
 * sign payload, plus challenge, expiry, callback, token and hash strings.
 */
package uniffi.signet_mobile_core

data class ReflectorPendingItem(
    var `requestId`: kotlin.String, 
    var `category`: kotlin.String, 
    var `title`: kotlin.String, 
    var `body`: kotlin.String, 
    var `intentJson`: kotlin.String, 
    var `contextJson`: kotlin.String, 
    var `requiredKeyRefJson`: kotlin.String, 
    var `signPayloadJson`: kotlin.String, 
    var `challenge`: kotlin.String, 
    var `expiresAt`: kotlin.String, 
    var `callbackUrl`: kotlin.String, 
    var `hmacToken`: kotlin.String, 
    var `contentHashHex`: kotlin.String, 
    var `canonical`: kotlin.Boolean
) {
    /**
     * The empty companion lets callers attach extension functions to this type.
     */
    companion object
}
