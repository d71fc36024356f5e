package uniffi.signet_mobile_core

/**
 * The action dispatched from a pulled reflector item: a pending request, a receipt,
 * a command result, a cancel, or nothing.
 */
sealed class ReflectorPull {
    
    /**
     * Each payload variant wraps exactly one item, so a `when` over this sealed class must cover
     * five cases.
     */
    data class Request(
        val `item`: ReflectorPendingItem
    ) : ReflectorPull() {
        companion object
    }
    
    data class Receipt(
        val `item`: ReflectorDecisionReceipt
    ) : ReflectorPull() {
        companion object
    }
    
    /**
     * A typed device-command result.
     */
    data class CommandResult(
        val `item`: DeviceCommandResult
    ) : ReflectorPull() {
        companion object
    }
    
    /**
     * Cancel and Ignore carry no data, so each is a single shared instance.
     */
    object Cancel : ReflectorPull()
    
    
    /**
     * No-op.
     */
    object Ignore : ReflectorPull()
    
    
}
