/*
 * Moves ULong across the boundary as a signed 8-byte Long, reinterpreting the same 64 bits.
 */
package uniffi.signet_mobile_core

import java.nio.ByteBuffer

import kotlin.ULong

public object FfiConverterULong: FfiConverter<ULong, Long> {
    /**
     * For example, Long -1 lifts to ULong 18446744073709551615, and lower turns it back into -1.
     */
    override fun lift(value: Long): ULong {
        return value.toULong()
    }

    override fun read(buf: ByteBuffer): ULong {
        return lift(buf.getLong())
    }

    override fun lower(value: ULong): Long {
        return value.toLong()
    }

    override fun allocationSize(value: ULong) = 8UL

    override fun write(value: ULong, buf: ByteBuffer) {
        buf.putLong(value.toLong())
    }
}
