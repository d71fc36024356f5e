/*
 * Encodes CallbackDecision as a 4-byte Int holding its ordinal plus one, and decodes it by
 * subtracting one.
 */
package uniffi.signet_mobile_core

import java.nio.ByteBuffer

object FfiConverterTypeCallbackDecision : FfiConverterRustBuffer<CallbackDecision> {
    override fun read(buf: ByteBuffer) = try {
        // Wire value 1 gives the first constant, while 0, negative or past-the-end values throw
        // and are rethrown below.
        CallbackDecision.values()[buf.getInt() - 1]
    } catch (e: IndexOutOfBoundsException) {
        throw RuntimeException("invalid enum value, something is very wrong!!", e)
    }

    override fun allocationSize(value: CallbackDecision) = 4UL

    override fun write(value: CallbackDecision, buf: ByteBuffer) {
        buf.putInt(value.ordinal + 1)
    }
}
