package uniffi.signet_mobile_core

/**
 * The parsed contents of a short invite code: the endpoint and the secret.
 */
data class ShortInvite (
    var endpoint: kotlin.String, 
    var secret: kotlin.String
) {
    /**
     * Empty companion object, so callers can declare extension members on ShortInvite.
     */
    companion object
}
