/*
 * Converts a List<PendingItem> to and from an i32 count followed by every item, each encoded by
 * FfiConverterTypePendingItem in list order.
 */
package uniffi.signet_mobile_core

import java.nio.ByteBuffer

/**
 * An i32 item count, then each item in order.
 */
public object FfiConverterSequenceTypePendingItem : FfiConverterRustBuffer<List<PendingItem>> {
    override fun read(buf: ByteBuffer): List<PendingItem> {
        val len = buf.getInt()
        return List<PendingItem>(len) {
            FfiConverterTypePendingItem.read(buf)
        }
    }

    override fun allocationSize(value: List<PendingItem>): ULong {
        val sizeForLength = 4UL
        // An empty list still takes 4 bytes, for its count of 0.
        val sizeForItems = value.map { FfiConverterTypePendingItem.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<PendingItem>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypePendingItem.write(it, buf)
        }
    }
}
