package uniffi.signet_mobile_core

/**
 * One pending request as a daemon lists it; the JSON-named fields are raw text.
 */
data class PendingItem(
    var requestId: String,
    var category: String,
    var title: String,
    var body: String,
    var intentJson: String,
    var contextJson: String,
    var requiredKeyRefJson: String,
    var signPayloadJson: String,
    var challenge: String,
    var expiresAt: String,
    var callbackUrl: String,
    var hmacToken: String,
) {
    companion object
}
