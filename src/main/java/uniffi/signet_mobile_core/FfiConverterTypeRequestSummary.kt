/*
 * Encodes a RequestSummary as title, then text, then the details list, delegating the strings to
 * FfiConverterString and the list to FfiConverterSequenceString; read expects exactly that order.
 */
package uniffi.signet_mobile_core

import java.nio.ByteBuffer

object FfiConverterTypeRequestSummary : FfiConverterRustBuffer<RequestSummary> {
    override fun read(buf: ByteBuffer): RequestSummary {
        return RequestSummary(
            title = FfiConverterString.read(buf),
            text = FfiConverterString.read(buf),
            details = FfiConverterSequenceString.read(buf),
        )
    }

    /**
     * Sums the sizes of the three parts, matching the bytes that write emits below.
     */
    override fun allocationSize(value: RequestSummary) =
        (
            FfiConverterString.allocationSize(value.title) +
                FfiConverterString.allocationSize(value.text) +
                FfiConverterSequenceString.allocationSize(value.details)
        )

    override fun write(
        value: RequestSummary,
        buf: ByteBuffer,
    ) {
        FfiConverterString.write(value.title, buf)
        FfiConverterString.write(value.text, buf)
        FfiConverterSequenceString.write(value.details, buf)
    }
}
