/*
 * Maps a Kotlin UInt to a 32-bit signed Int by reinterpreting its bits, and always takes four
 * bytes in a buffer.
 */
package uniffi.signet_mobile_core

import java.nio.ByteBuffer

public object FfiConverterUInt : FfiConverter<kotlin.UInt, Int> {
    /**
     * For example, -1 lifts to 4294967295 and lowers back to -1, so no value is lost.
     */
    override fun lift(value: Int): kotlin.UInt = value.toUInt()

    override fun read(buf: ByteBuffer): kotlin.UInt = lift(buf.getInt())

    override fun lower(value: kotlin.UInt): Int = value.toInt()

    override fun allocationSize(value: kotlin.UInt) = 4UL

    override fun write(
        value: kotlin.UInt,
        buf: ByteBuffer,
    ) {
        buf.putInt(value.toInt())
    }
}
