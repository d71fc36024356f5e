/*
 * Derives notification timeouts and attention levels for inbox items from their expiry, treating
 * an until_decided lifetime with the 9999-12-31T23:59:59Z expiry as no deadline.
 */
package com.galdarel.app.data

import java.time.Instant
import org.json.JSONObject

/**
 * Any parse failure, including malformed context JSON, yields false.
 */
fun InboxItem.hasNoDeadline(): Boolean = runCatching {
    JSONObject(contextJson).optString("signet.lifetime.v1") == "until_decided" &&
        Instant.parse(expiresAt) == Instant.parse("9999-12-31T23:59:59Z")
}.getOrDefault(false)

/** Remaining notification lifetime; absence indicates no deadline. */
fun InboxItem.notificationTimeout(now: Instant = Instant.now()): Long? = if (hasNoDeadline()) null else runCatching {
    (Instant.parse(expiresAt).toEpochMilli() - now.toEpochMilli()).coerceAtLeast(1L)
}.getOrDefault(60_000L)

fun InboxItem.requestAttention(now: Instant = Instant.now()): RequestAttention {
    if (hasNoDeadline()) return RequestAttention.Waiting
    val remaining = runCatching {
        Instant.parse(expiresAt).epochSecond - now.epochSecond
    }.getOrDefault(0)  // treat unparseable expiry as urgent
    // Expiry 30 seconds away or less, or already past, is Urgent; 31 seconds away is Expiring.
    return if (remaining <= 30) RequestAttention.Urgent else RequestAttention.Expiring
}
