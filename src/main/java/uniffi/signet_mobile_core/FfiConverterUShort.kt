/*
 * Moves UShort across the boundary as a signed 2-byte Short that carries the same 16 bits.
 */
package uniffi.signet_mobile_core

import java.nio.ByteBuffer

import kotlin.UShort

/**
 * @suppress
 */
public object FfiConverterUShort: FfiConverter<UShort, Short> {
    /**
     * Short -1 lifts to 65535, and lower maps 65535 back to -1, so values from 32768 up are
     * negative as Short.
     */
    override fun lift(value: Short): UShort {
        return value.toUShort()
    }

    override fun read(buf: ByteBuffer): UShort {
        return lift(buf.getShort())
    }

    override fun lower(value: UShort): Short {
        return value.toShort()
    }

    override fun allocationSize(value: UShort) = 2UL

    override fun write(value: UShort, buf: ByteBuffer) {
        buf.putShort(value.toShort())
    }
}
