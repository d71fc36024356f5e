/*
 * Converts SshHostKey to and from a ByteBuffer as two consecutive strings, public key then
 * fingerprint, and allocationSize sums the two string sizes.
 */
package uniffi.signet_mobile_core

import java.nio.ByteBuffer

public object FfiConverterTypeSshHostKey : FfiConverterRustBuffer<SshHostKey> {
    override fun read(buf: ByteBuffer): SshHostKey =
        SshHostKey(
            publicKey = FfiConverterString.read(buf),
            fingerprint = FfiConverterString.read(buf),
        )

    override fun allocationSize(value: SshHostKey) =
        FfiConverterString.allocationSize(value.publicKey) +
            FfiConverterString.allocationSize(value.fingerprint)

    /**
     * Must write in the same order that read consumes.
     */
    override fun write(value: SshHostKey, buf: ByteBuffer) {
        FfiConverterString.write(value.publicKey, buf)
        FfiConverterString.write(value.fingerprint, buf)
    }
}
