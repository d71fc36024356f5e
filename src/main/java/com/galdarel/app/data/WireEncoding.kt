/*
 * Byte and text forms that the device signs and the daemon rebuilds, so both sides must produce
 * exactly the same bytes.
 */
package com.galdarel.app.data

import java.nio.ByteBuffer
import java.time.OffsetDateTime
import java.util.UUID

/** The 16 big-endian bytes of a UUID string, e.g. a device, key or push-address id. */
fun uuidToBytes(uuid: String): ByteArray {
    val parsed = UUID.fromString(uuid)
    return ByteBuffer.allocate(16)
        .putLong(parsed.mostSignificantBits)
        .putLong(parsed.leastSignificantBits)
        .array()
}

/**
 * One spelling for an RFC 3339 time: converted to UTC and written as [java.time.Instant] writes
 * it, e.g. "2030-01-02T03:04:05+02:00" becomes "2030-01-02T01:04:05Z" and a zero fraction is
 * dropped. Text that is not RFC 3339 is returned unchanged.
 */
fun normaliseRfc3339(value: String): String =
    runCatching { OffsetDateTime.parse(value).toInstant().toString() }.getOrDefault(value)
