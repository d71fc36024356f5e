/*
 * Serializes EnrollmentResult as two consecutive strings, deviceId then connectionName, with read,
 * allocationSize and write all following that order.
 */
package uniffi.signet_mobile_core

import java.nio.ByteBuffer

object FfiConverterTypeEnrollmentResult : FfiConverterRustBuffer<EnrollmentResult> {
    override fun read(buf: ByteBuffer): EnrollmentResult {
        return EnrollmentResult(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
        )
    }

    /**
     * The size is the two strings' sizes added, with no extra header bytes.
     */
    override fun allocationSize(value: EnrollmentResult) = (
            FfiConverterString.allocationSize(value.deviceId) +
            FfiConverterString.allocationSize(value.connectionName)
    )

    override fun write(value: EnrollmentResult, buf: ByteBuffer) {
            FfiConverterString.write(value.deviceId, buf)
            FfiConverterString.write(value.connectionName, buf)
    }
}
