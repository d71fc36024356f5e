/*
 * Encodes a nullable SshDestinationTrustPolicy with a tag byte, using the same layout as the
 * optional string converter. A present value is handed on to
 * FfiConverterTypeSshDestinationTrustPolicy.
 */
package uniffi.signet_mobile_core

import java.nio.ByteBuffer

/**
 * One tag byte, 0 for null or 1 followed by the value.
 */
public object FfiConverterOptionalTypeSshDestinationTrustPolicy : FfiConverterRustBuffer<SshDestinationTrustPolicy?> {
    override fun read(buf: ByteBuffer): SshDestinationTrustPolicy? {
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeSshDestinationTrustPolicy.read(buf)
    }

    /**
     * Must agree with write: one tag byte plus the policy's own size, or just 1 for null, so the
     * buffer that gets allocated is large enough.
     */
    override fun allocationSize(value: SshDestinationTrustPolicy?): ULong {
        if (value == null) {
            return 1UL
        }
        return 1UL + FfiConverterTypeSshDestinationTrustPolicy.allocationSize(value)
    }

    override fun write(value: SshDestinationTrustPolicy?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            // The tag goes first so that read can check it before it hands the rest of the buffer
            // to the policy converter.
            buf.put(1)
            FfiConverterTypeSshDestinationTrustPolicy.write(value, buf)
        }
    }
}
