package com.galdarel.app.data

/**
 * Decoded contents of a pending item.
 */
data class PendingItemKotlin(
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
)
