/*
 * Carries five strings in a data class whose fields can still be reassigned after construction.
 */
package uniffi.signet_mobile_core

data class VerifiedOffer(
    var `daemonEd25519PubkeyB64`: kotlin.String, 
    var `daemonX25519PubkeyB64`: kotlin.String, 
    var `connectionName`: kotlin.String, 
    var `ntfyServer`: kotlin.String, 
    var `ntfyTopic`: kotlin.String
) {
    /**
     * An empty companion lets extension functions be declared on VerifiedOffer.Companion.
     */
    companion object
}
