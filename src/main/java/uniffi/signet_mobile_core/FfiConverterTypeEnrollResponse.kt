/*
 * Serializes EnrollResponse, which carries only a deviceId string, so its encoded size is exactly
 * that string's size.
 */
package uniffi.signet_mobile_core

import java.nio.ByteBuffer

object FfiConverterTypeEnrollResponse : FfiConverterRustBuffer<EnrollResponse> {
    override fun read(buf: ByteBuffer): EnrollResponse {
        return EnrollResponse(
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: EnrollResponse) = (
            FfiConverterString.allocationSize(value.deviceId)
    )

    override fun write(value: EnrollResponse, buf: ByteBuffer) {
            FfiConverterString.write(value.deviceId, buf)
    }
}
