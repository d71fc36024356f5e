/*
 * Encodes a rejection as a 4-byte int that holds its ordinal plus one, so the first constant is
 * written as 1.
 */
package uniffi.signet_mobile_core

import java.nio.ByteBuffer

public object FfiConverterTypeSshDestinationRejection: FfiConverterRustBuffer<SshDestinationRejection> {
    override fun read(buf: ByteBuffer) = try {
        // A tag of 0 gives index -1 and fails the same way as a tag that is too large.
        SshDestinationRejection.values()[buf.getInt() - 1]
    } catch (e: IndexOutOfBoundsException) {
        throw RuntimeException("invalid enum value, something is very wrong!!", e)
    }

    override fun allocationSize(value: SshDestinationRejection) = 4UL

    override fun write(value: SshDestinationRejection, buf: ByteBuffer) {
        buf.putInt(value.ordinal + 1)
    }
}
