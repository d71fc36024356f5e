/*
 * Serializes a reflector enrollment request to and from a byte buffer as eight strings, then three
 * byte arrays, then one unsigned long. allocationSize adds up each field's encoded size so a
 * buffer can be sized before write fills it. read then takes the fields back in the same order to
 * rebuild the value. All three methods must list the fields in the same order, or read will hand
 * bytes to the wrong fields.
 */
package uniffi.signet_mobile_core

import java.nio.ByteBuffer

public object FfiConverterTypeReflectorEnrollmentRequest: FfiConverterRustBuffer<ReflectorEnrollmentRequest> {
    /**
     * The total is a plain sum of the field sizes with no leading tag, since unlike an enum this
     * record has only one shape.
     */
    override fun allocationSize(value: ReflectorEnrollmentRequest) = (
        FfiConverterString.allocationSize(value.reflectorUrl) +
        FfiConverterString.allocationSize(value.enrollmentSecret) +
        FfiConverterString.allocationSize(value.selector) +
        FfiConverterString.allocationSize(value.deviceEd25519PubkeyB64) +
        FfiConverterString.allocationSize(value.deviceX25519PubkeyB64) +
        FfiConverterString.allocationSize(value.tagB64) +
        FfiConverterString.allocationSize(value.deviceName) +
        FfiConverterString.allocationSize(value.approvalP256PubkeyB64) +
        FfiConverterByteArray.allocationSize(value.daemonEd25519Pubkey) +
        FfiConverterByteArray.allocationSize(value.daemonX25519Pubkey) +
        FfiConverterByteArray.allocationSize(value.deviceX25519Secret) +
        FfiConverterULong.allocationSize(value.timeoutSecs)
    )

    override fun read(buf: ByteBuffer): ReflectorEnrollmentRequest {
        // The arguments are positional, so they must match both the constructor's parameter order
        // and the order write uses; each read takes bytes from the buffer's current position.
        return ReflectorEnrollmentRequest(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterByteArray.read(buf),
            FfiConverterByteArray.read(buf),
            FfiConverterByteArray.read(buf),
            FfiConverterULong.read(buf),
        )
    }

    override fun write(value: ReflectorEnrollmentRequest, buf: ByteBuffer) {
        FfiConverterString.write(value.reflectorUrl, buf)
        FfiConverterString.write(value.enrollmentSecret, buf)
        FfiConverterString.write(value.selector, buf)
        FfiConverterString.write(value.deviceEd25519PubkeyB64, buf)
        FfiConverterString.write(value.deviceX25519PubkeyB64, buf)
        FfiConverterString.write(value.tagB64, buf)
        FfiConverterString.write(value.deviceName, buf)
        FfiConverterString.write(value.approvalP256PubkeyB64, buf)
        FfiConverterByteArray.write(value.daemonEd25519Pubkey, buf)
        FfiConverterByteArray.write(value.daemonX25519Pubkey, buf)
        FfiConverterByteArray.write(value.deviceX25519Secret, buf)
        FfiConverterULong.write(value.timeoutSecs, buf)
    }
}
