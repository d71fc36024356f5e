/*
 * Moves a List<InboxItem> across the boundary as an i32 count followed by the items, each one
 * handed to FfiConverterTypeInboxItem in list order.
 */
package uniffi.signet_mobile_core

import java.nio.ByteBuffer

/**
 * An i32 item count, then each item in order.
 */
public object FfiConverterSequenceTypeInboxItem : FfiConverterRustBuffer<List<InboxItem>> {
    override fun read(buf: ByteBuffer): List<InboxItem> {
        val len = buf.getInt()
        // The init lambda runs in index order, so items come back in the order write stored them.
        return List<InboxItem>(len) {
            FfiConverterTypeInboxItem.read(buf)
        }
    }

    override fun allocationSize(value: List<InboxItem>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeInboxItem.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<InboxItem>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeInboxItem.write(it, buf)
        }
    }
}
