package uniffi.signet_mobile_core

/**
 * Decision receipt for a request: the request and device it belongs to,
 * the decision hash and its status.
 */
data class ReflectorDecisionReceipt (
    var `requestId`: kotlin.String, 
    var `deviceId`: kotlin.String, 
    var `decisionHash`: kotlin.String, 
    var `status`: kotlin.String
) {
    /**
     * Empty; exists so extensions can target ReflectorDecisionReceipt.Companion.
     */
    companion object
}
