package uniffi.signet_mobile_core

/**
 * SSH destination UI mapping.
 */
sealed class SshDestinationCheck {
    
    /**
     * Gate passed.
     */
    data class Verified(
        val input: SshVerifiedSigningInput
    ) : SshDestinationCheck() {
        companion object
    }
    
    /**
     * Gate refused, with the [reason].
     */
    data class Rejected(
        val reason: SshDestinationRejection
    ) : SshDestinationCheck() {
        companion object
    }
    
    /**
     * Two outcomes only, so a when over this class needs no else branch.
     */
    companion object
}
