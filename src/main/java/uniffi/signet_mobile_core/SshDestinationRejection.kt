package uniffi.signet_mobile_core

/**
 * Why an SSH sign-in failed the destination check.
 */
enum class SshDestinationRejection {
    INVALID_BINDING,
    MISSING_POLICY,
    ;

    companion object
}
