package uniffi.signet_mobile_core

/**
 * Session-binding evidence for an SSH session.
 */
data class SshSessionBindingEvidence (
    var bindingMessage: kotlin.ByteArray
) {
    /**
     * Data-class equality compares bindingMessage by array reference, not by its bytes.
     */
    companion object
}
