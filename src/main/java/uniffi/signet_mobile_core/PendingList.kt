package uniffi.signet_mobile_core

/**
 * Pending approvals together with the server time reported alongside them.
 */
data class PendingList (
    var `pending`: List<PendingItem>, 
    var `serverTime`: kotlin.String
) {
    /**
     * Empty; exists so extensions can be declared on PendingList.Companion.
     */
    companion object
}
