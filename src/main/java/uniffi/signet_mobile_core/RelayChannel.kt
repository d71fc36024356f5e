package uniffi.signet_mobile_core

/**
 * A minted relay channel with its bearer credential.
 */
data class RelayChannel (
    var `id`: kotlin.String, 
    var `bearer`: kotlin.String
) {
    
    
    /**
     * Empty companion object serves only as an extension point.
     */
    companion object
}
