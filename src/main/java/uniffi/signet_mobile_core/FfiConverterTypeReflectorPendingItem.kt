/*
 * Moves a ReflectorPendingItem across the buffer as thirteen strings followed by one boolean, each
 * encoded by FfiConverterString or FfiConverterBoolean in declaration order. allocationSize sizes
 * the buffer before write fills it, and read consumes the bytes in the same sequence. The three
 * methods therefore share one implicit layout with no field tags or separators, and a change to
 * one must be made in all three.
 */
package uniffi.signet_mobile_core

import java.nio.ByteBuffer

object FfiConverterTypeReflectorPendingItem : FfiConverterRustBuffer<ReflectorPendingItem> {
    /**
     * Decoding is positional: each read advances buf, and the arguments are evaluated in the order
     * written, so this sequence alone decides which bytes become which property.
     */
    override fun read(buf: ByteBuffer): ReflectorPendingItem {
        return ReflectorPendingItem(
            requestId = FfiConverterString.read(buf),
            category = FfiConverterString.read(buf),
            title = FfiConverterString.read(buf),
            body = FfiConverterString.read(buf),
            intentJson = FfiConverterString.read(buf),
            contextJson = FfiConverterString.read(buf),
            requiredKeyRefJson = FfiConverterString.read(buf),
            signPayloadJson = FfiConverterString.read(buf),
            challenge = FfiConverterString.read(buf),
            expiresAt = FfiConverterString.read(buf),
            callbackUrl = FfiConverterString.read(buf),
            hmacToken = FfiConverterString.read(buf),
            contentHashHex = FfiConverterString.read(buf),
            canonical = FfiConverterBoolean.read(buf),
        )
    }

    /**
     * The total is the sum of each field's own size, so a new field or a change to any field's
     * encoding must be added here as well as in read and write.
     */
    override fun allocationSize(value: ReflectorPendingItem) =
        (
            FfiConverterString.allocationSize(value.requestId) +
                FfiConverterString.allocationSize(value.category) +
                FfiConverterString.allocationSize(value.title) +
                FfiConverterString.allocationSize(value.body) +
                FfiConverterString.allocationSize(value.intentJson) +
                FfiConverterString.allocationSize(value.contextJson) +
                FfiConverterString.allocationSize(value.requiredKeyRefJson) +
                FfiConverterString.allocationSize(value.signPayloadJson) +
                FfiConverterString.allocationSize(value.challenge) +
                FfiConverterString.allocationSize(value.expiresAt) +
                FfiConverterString.allocationSize(value.callbackUrl) +
                FfiConverterString.allocationSize(value.hmacToken) +
                FfiConverterString.allocationSize(value.contentHashHex) +
                FfiConverterBoolean.allocationSize(value.canonical)
        )

    override fun write(
        value: ReflectorPendingItem,
        buf: ByteBuffer,
    ) {
        FfiConverterString.write(value.requestId, buf)
        FfiConverterString.write(value.category, buf)
        FfiConverterString.write(value.title, buf)
        FfiConverterString.write(value.body, buf)
        FfiConverterString.write(value.intentJson, buf)
        FfiConverterString.write(value.contextJson, buf)
        FfiConverterString.write(value.requiredKeyRefJson, buf)
        FfiConverterString.write(value.signPayloadJson, buf)
        FfiConverterString.write(value.challenge, buf)
        FfiConverterString.write(value.expiresAt, buf)
        FfiConverterString.write(value.callbackUrl, buf)
        FfiConverterString.write(value.hmacToken, buf)
        FfiConverterString.write(value.contentHashHex, buf)
        // The boolean is written last to match read, which takes it only after all thirteen
        // strings.
        FfiConverterBoolean.write(value.canonical, buf)
    }
}
