/*
 * Serializes EnrollmentParams as eight consecutive strings: baseUrl, secret, ntfyServer,
 * ntfyTopic, the two daemon public keys, reflectorUrl and connectionName. Every field uses the
 * same string converter, so the encoding carries nothing that tells the fields apart; position
 * alone decides which is which.
 */
package uniffi.signet_mobile_core

import java.nio.ByteBuffer

object FfiConverterTypeEnrollmentParams : FfiConverterRustBuffer<EnrollmentParams> {
    override fun read(buf: ByteBuffer): EnrollmentParams {
        // Constructor parameters are filled by position, so this order must match both the
        // constructor and write; a mismatch still type-checks because every field is a String.
        return EnrollmentParams(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
        )
    }

    /**
     * Eight string sizes added together, one for each field that write emits.
     */
    override fun allocationSize(value: EnrollmentParams) = (
            FfiConverterString.allocationSize(value.baseUrl) +
                    FfiConverterString.allocationSize(value.secret) +
                    FfiConverterString.allocationSize(value.ntfyServer) +
                    FfiConverterString.allocationSize(value.ntfyTopic) +
                    FfiConverterString.allocationSize(value.daemonEd25519Pubkey) +
                    FfiConverterString.allocationSize(value.daemonX25519Pubkey) +
                    FfiConverterString.allocationSize(value.reflectorUrl) +
                    FfiConverterString.allocationSize(value.connectionName)
    )

    /**
     * Emits the fields in constructor order so that read can rebuild them one to one.
     */
    override fun write(value: EnrollmentParams, buf: ByteBuffer) {
            FfiConverterString.write(value.baseUrl, buf)
            FfiConverterString.write(value.secret, buf)
            FfiConverterString.write(value.ntfyServer, buf)
            FfiConverterString.write(value.ntfyTopic, buf)
            FfiConverterString.write(value.daemonEd25519Pubkey, buf)
            FfiConverterString.write(value.daemonX25519Pubkey, buf)
            FfiConverterString.write(value.reflectorUrl, buf)
            FfiConverterString.write(value.connectionName, buf)
    }
}
