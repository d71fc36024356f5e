/*
 * Carries a request's title, text and detail lines as mutable fields.
 */
package uniffi.signet_mobile_core

data class RequestSummary(
    var `title`: kotlin.String, 
    var `text`: kotlin.String, 
    var `details`: List<kotlin.String>
) {
    companion object
}
