/*
 * Serializes OpenPgpExportRequest positionally as a byte array digest followed by the keygrip and
 * fingerprint strings, with no field tags between them.
 */
package uniffi.signet_mobile_core

import java.nio.ByteBuffer

public object FfiConverterTypeOpenPgpExportRequest: FfiConverterRustBuffer<OpenPgpExportRequest> {
    override fun read(buf: ByteBuffer): OpenPgpExportRequest {
        return OpenPgpExportRequest(
            FfiConverterByteArray.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
        )
    }

    /**
     * The total is the sum of the three field sizes, so it must list the same fields that write
     * emits.
     */
    override fun allocationSize(value: OpenPgpExportRequest) = (
            FfiConverterByteArray.allocationSize(value.`digest`) +
            FfiConverterString.allocationSize(value.`keygrip`) +
            FfiConverterString.allocationSize(value.`fingerprint`)
    )

    override fun write(value: OpenPgpExportRequest, buf: ByteBuffer) {
            FfiConverterByteArray.write(value.`digest`, buf)
            FfiConverterString.write(value.`keygrip`, buf)
            FfiConverterString.write(value.`fingerprint`, buf)
    }
}
