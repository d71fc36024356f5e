/*
 * Holds one inbox request as strings, including JSON-encoded intent, context, key reference and
 * sign payload, plus its state and origin.
 */
package com.galdarel.app.data

/**
 * Fields from origin onward have defaults (Direct, empty strings, false), so callers may leave
 * them out.
 */
data class InboxItem(
    val requestId: String,
    val category: String,
    val title: String,
    val body: String,
    val intentJson: String,
    val contextJson: String,
    val requiredKeyRefJson: String,
    val signPayloadJson: String,
    val challenge: String,
    val expiresAt: String,
    val callbackUrl: String,
    val hmacToken: String,
    val state: InboxState,
    val createdAt: String,
    val daemonId: String,
    val origin: InboxOrigin = InboxOrigin.Direct,
    val contentHashHex: String = "",
    val decisionOutcome: String = "",
    val canonical: Boolean = false,
)
