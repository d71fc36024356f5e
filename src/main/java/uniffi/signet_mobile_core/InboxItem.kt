/*
 * Holds one inbox entry as a mutable data class; every field except state is a raw String, so
 * nothing here parses or validates the JSON-named or time fields.
 */
package uniffi.signet_mobile_core

import com.galdarel.app.data.InboxState

public data class InboxItem (
    var `requestId`: kotlin.String, 
    var `category`: kotlin.String, 
    var `title`: kotlin.String, 
    var `body`: kotlin.String, 
    var `intentJson`: kotlin.String, 
    var `contextJson`: kotlin.String, 
    var `requiredKeyRefJson`: kotlin.String, 
    var `signPayloadJson`: kotlin.String, 
    var `challenge`: kotlin.String, 
    var `expiresAt`: kotlin.String, 
    var `callbackUrl`: kotlin.String, 
    var `hmacToken`: kotlin.String, 
    var `state`: InboxState, 
    var `createdAt`: kotlin.String
) {
    /**
     * An empty companion gives companion extension functions a target on this type.
     */
    companion object
}
