/*
 * Encodes InboxState as a 4-byte int equal to ordinal plus one, so the first constant travels as
 * 1; read subtracts one, and 0 or an out-of-range value becomes a RuntimeException.
 */
package uniffi.signet_mobile_core

import com.galdarel.app.data.InboxState

import java.nio.ByteBuffer

public object FfiConverterTypeInboxState: FfiConverterRustBuffer<InboxState> {
    override fun read(buf: ByteBuffer): InboxState = try {
        InboxState.values()[buf.getInt() - 1]
    } catch (e: IndexOutOfBoundsException) {
        throw RuntimeException("invalid enum value, something is very wrong!!", e)
    }


    override fun allocationSize(value: InboxState) = 4UL

    override fun write(value: InboxState, buf: ByteBuffer) {
        buf.putInt(value.ordinal + 1)
    }
}
