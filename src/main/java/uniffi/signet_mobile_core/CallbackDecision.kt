package uniffi.signet_mobile_core

/**
 * No caller names a decision, so none is declared.
 */
enum class CallbackDecision {
    ;

    companion object
}
