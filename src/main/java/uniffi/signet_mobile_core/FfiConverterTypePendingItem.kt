/*
 * Serializes PendingItem as twelve consecutive strings with no field names or tags, so meaning
 * rests entirely on position. read passes them to the constructor in stream order, allocationSize
 * sums the size of each field, and write emits the fields in the same order, starting with
 * requestId and ending with hmacToken.
 */
package uniffi.signet_mobile_core

import java.nio.ByteBuffer

public object FfiConverterTypePendingItem: FfiConverterRustBuffer<PendingItem> {
    override fun read(buf: ByteBuffer): PendingItem {
        // Arguments are bound positionally: the first string read becomes the first constructor
        // parameter, so reordering constructor parameters or the writes below would swap field
        // contents such as title and body without any error.
        return PendingItem(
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
        )
    }

    override fun allocationSize(value: PendingItem) = (
            FfiConverterString.allocationSize(value.`requestId`) +
            FfiConverterString.allocationSize(value.`category`) +
            FfiConverterString.allocationSize(value.`title`) +
            FfiConverterString.allocationSize(value.`body`) +
            FfiConverterString.allocationSize(value.`intentJson`) +
            FfiConverterString.allocationSize(value.`contextJson`) +
            FfiConverterString.allocationSize(value.`requiredKeyRefJson`) +
            FfiConverterString.allocationSize(value.`signPayloadJson`) +
            FfiConverterString.allocationSize(value.`challenge`) +
            FfiConverterString.allocationSize(value.`expiresAt`) +
            FfiConverterString.allocationSize(value.`callbackUrl`) +
            FfiConverterString.allocationSize(value.`hmacToken`)
    )

    /**
     * The order here must match read and the decoder on the other side exactly; adding a field
     * means updating read, allocationSize and write together.
     */
    override fun write(value: PendingItem, buf: ByteBuffer) {
            FfiConverterString.write(value.`requestId`, buf)
            FfiConverterString.write(value.`category`, buf)
            FfiConverterString.write(value.`title`, buf)
            FfiConverterString.write(value.`body`, buf)
            FfiConverterString.write(value.`intentJson`, buf)
            FfiConverterString.write(value.`contextJson`, buf)
            FfiConverterString.write(value.`requiredKeyRefJson`, buf)
            FfiConverterString.write(value.`signPayloadJson`, buf)
            FfiConverterString.write(value.`challenge`, buf)
            FfiConverterString.write(value.`expiresAt`, buf)
            FfiConverterString.write(value.`callbackUrl`, buf)
            FfiConverterString.write(value.`hmacToken`, buf)
    }
}
