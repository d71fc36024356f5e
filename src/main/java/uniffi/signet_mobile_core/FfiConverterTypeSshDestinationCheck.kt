package uniffi.signet_mobile_core

import java.nio.ByteBuffer

/**
 * Tag 1 is Verified with a signing input, and tag 2 is Rejected with a reason. The reason is
 * itself another 4-byte Int tag.
 */
public object FfiConverterTypeSshDestinationCheck : FfiConverterRustBuffer<SshDestinationCheck>{
    override fun read(buf: ByteBuffer): SshDestinationCheck {
        return when(buf.getInt()) {
            1 -> SshDestinationCheck.Verified(
                FfiConverterTypeSshVerifiedSigningInput.read(buf),
            )
            2 -> SshDestinationCheck.Rejected(
                FfiConverterTypeSshDestinationRejection.read(buf),
            )
            else -> throw RuntimeException("invalid enum value, something is very wrong!!")
        }
    }

    /**
     * A Rejected value always takes 8 bytes: 4 for this tag plus 4 for the reason.
     */
    override fun allocationSize(value: SshDestinationCheck) = when(value) {
        is SshDestinationCheck.Verified -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4UL + FfiConverterTypeSshVerifiedSigningInput.allocationSize(value.input)
        )
        is SshDestinationCheck.Rejected -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4UL + FfiConverterTypeSshDestinationRejection.allocationSize(value.reason)
        )
    }

    override fun write(value: SshDestinationCheck, buf: ByteBuffer) {
        when(value) {
            is SshDestinationCheck.Verified -> {
                buf.putInt(1)
                FfiConverterTypeSshVerifiedSigningInput.write(value.input, buf)
                Unit
            }
            is SshDestinationCheck.Rejected -> {
                buf.putInt(2)
                FfiConverterTypeSshDestinationRejection.write(value.reason, buf)
                Unit
            }
        }.let { /* this makes the `when` an expression, which ensures it is exhaustive */ }
    }
}
