/*
 * Serializes InboxItem into a buffer and back as fourteen fields in a fixed order: twelve strings,
 * then the InboxState, then createdAt. read, allocationSize and write each list the fields in that
 * same sequence, and read passes them by position to the InboxItem constructor. Adding, removing
 * or moving a field therefore requires the same edit in all three methods.
 */
package uniffi.signet_mobile_core

import java.nio.ByteBuffer

object FfiConverterTypeInboxItem : FfiConverterRustBuffer<InboxItem> {
    override fun read(buf: ByteBuffer): InboxItem {
        // The InboxState read sits thirteenth, between hmacToken and createdAt; reading it one
        // slot off would decode string bytes as a state.
        return InboxItem(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterTypeInboxState.read(buf),
            FfiConverterString.read(buf),
        )
    }

    /**
     * Mirrors write term by term; leaving out a term would make the size smaller than what write
     * emits.
     */
    override fun allocationSize(value: InboxItem) = (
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
            FfiConverterTypeInboxState.allocationSize(value.state) +
            FfiConverterString.allocationSize(value.createdAt)
    )

    override fun write(value: InboxItem, buf: ByteBuffer) {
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
            // state goes to the InboxState converter rather than being written as a string, so its
            // size and layout come from that converter.
            FfiConverterTypeInboxState.write(value.state, buf)
            FfiConverterString.write(value.createdAt, buf)
    }
}
