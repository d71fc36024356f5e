/*
 * Encodes SshInstallOutcome as a 4-byte int holding its ordinal plus one.
 */
package uniffi.signet_mobile_core

import java.nio.ByteBuffer

public object FfiConverterTypeSshInstallOutcome : FfiConverterRustBuffer<SshInstallOutcome> {
    override fun read(buf: ByteBuffer) = try {
        // Wire value 1 is the first constant. A value of 0, a negative value or one past the last
        // constant fails indexing and becomes a RuntimeException.
        SshInstallOutcome.values()[buf.getInt() - 1]
    } catch (e: IndexOutOfBoundsException) {
        throw RuntimeException("invalid enum value, something is very wrong!!", e)
    }

    override fun allocationSize(value: SshInstallOutcome) = 4UL

    override fun write(value: SshInstallOutcome, buf: ByteBuffer) {
        buf.putInt(value.ordinal + 1)
    }
}
