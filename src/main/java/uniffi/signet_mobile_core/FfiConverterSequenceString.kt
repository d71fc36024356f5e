/*
 * Converts a List<String> to and from the RustBuffer wire format: an i32 count, then each string
 * through FfiConverterString, which writes its own i32 byte length first.
 */
package uniffi.signet_mobile_core

import java.nio.ByteBuffer

/**
 * An i32 item count, then each item in order.
 */
public object FfiConverterSequenceString : FfiConverterRustBuffer<List<String>> {
    override fun read(buf: ByteBuffer): List<String> {
        val len = buf.getInt()
        return List<String>(len) {
            FfiConverterString.read(buf)
        }
    }

    override fun allocationSize(value: List<String>): ULong {
        val sizeForLength = 4UL
        // This is an upper bound, not the exact size: ["ab"] gives 4 + (4 + 2*3) = 14, though
        // write emits only 10 bytes.
        val sizeForItems = value.map { FfiConverterString.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<String>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterString.write(it, buf)
        }
    }
}
