/*
 * Serializes SshVerifiedSigningInput as four strings followed by one byte array: label, remote
 * user, host key fingerprint, session hash, then signing bytes. read, allocationSize and write all
 * walk the fields in that same order. allocationSize sums each field's converter size, so a buffer
 * sized from it holds the full write.
 */
package uniffi.signet_mobile_core

import java.nio.ByteBuffer

public object FfiConverterTypeSshVerifiedSigningInput : FfiConverterRustBuffer<SshVerifiedSigningInput> {
    override fun read(buf: ByteBuffer): SshVerifiedSigningInput =
        SshVerifiedSigningInput(
            label = FfiConverterString.read(buf),
            remoteUser = FfiConverterString.read(buf),
            hostKeyFingerprint = FfiConverterString.read(buf),
            sessionHash = FfiConverterString.read(buf),
            signingBytes = FfiConverterByteArray.read(buf),
        )

    override fun allocationSize(value: SshVerifiedSigningInput) =
        FfiConverterString.allocationSize(value.label) +
            FfiConverterString.allocationSize(value.remoteUser) +
            FfiConverterString.allocationSize(value.hostKeyFingerprint) +
            FfiConverterString.allocationSize(value.sessionHash) +
            FfiConverterByteArray.allocationSize(value.signingBytes)

    /**
     * The order matches read exactly. Fields are consumed one after another, so swapping two lines
     * here would shift every following field on decode.
     */
    override fun write(value: SshVerifiedSigningInput, buf: ByteBuffer) {
        FfiConverterString.write(value.label, buf)
        FfiConverterString.write(value.remoteUser, buf)
        FfiConverterString.write(value.hostKeyFingerprint, buf)
        FfiConverterString.write(value.sessionHash, buf)
        FfiConverterByteArray.write(value.signingBytes, buf)
    }
}
