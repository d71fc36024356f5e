/*
 * Serializes SshDestinationTrustPolicy records to and from a ByteBuffer. Each field is handed to
 * the byte-array or string converter in a fixed order: pinned host key blob, then remote user,
 * then label.
 */
package uniffi.signet_mobile_core

import java.nio.ByteBuffer

public object FfiConverterTypeSshDestinationTrustPolicy : FfiConverterRustBuffer<SshDestinationTrustPolicy> {
    override fun read(buf: ByteBuffer): SshDestinationTrustPolicy =
        SshDestinationTrustPolicy(
            pinnedHostKeyBlob = FfiConverterByteArray.read(buf),
            remoteUser = FfiConverterString.read(buf),
            label = FfiConverterString.read(buf),
        )

    override fun allocationSize(value: SshDestinationTrustPolicy) =
        FfiConverterByteArray.allocationSize(value.pinnedHostKeyBlob) +
            FfiConverterString.allocationSize(value.remoteUser) +
            FfiConverterString.allocationSize(value.label)

    /**
     * The field order must match read. Reordering either side makes the other misparse every later
     * field.
     */
    override fun write(value: SshDestinationTrustPolicy, buf: ByteBuffer) {
        FfiConverterByteArray.write(value.pinnedHostKeyBlob, buf)
        FfiConverterString.write(value.remoteUser, buf)
        FfiConverterString.write(value.label, buf)
    }
}
