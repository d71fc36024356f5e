/*
 * Holds plain text for display, and signerHint is the only field that may be null.
 */
package uniffi.signet_mobile_core

data class DisplaySummary(
    var title: String,
    var subtitle: String,
    var bodyLines: List<String>,
    var badges: List<String>,
    var signerHint: String?,
) {
    companion object
}
