package uniffi.signet_mobile_core

/**
 * No caller names an outcome, so none is declared.
 */
enum class SshInstallOutcome {
    ;

    companion object
}
