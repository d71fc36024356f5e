/*
 * Serializes DisplaySummary into a buffer and back in the fixed order title, subtitle, bodyLines,
 * badges, signerHint, handing each field to the converter for its type.
 */
package uniffi.signet_mobile_core

import java.nio.ByteBuffer

object FfiConverterTypeDisplaySummary : FfiConverterRustBuffer<DisplaySummary> {
    override fun read(buf: ByteBuffer): DisplaySummary {
        // Arguments are passed by position, so the read order must match both the constructor's
        // parameter order and the order write uses.
        return DisplaySummary(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterSequenceString.read(buf),
            FfiConverterSequenceString.read(buf),
            FfiConverterOptionalString.read(buf),
        )
    }

    /**
     * The sum of the five field sizes, covering exactly the fields write emits.
     */
    override fun allocationSize(value: DisplaySummary) = (
            FfiConverterString.allocationSize(value.title) +
            FfiConverterString.allocationSize(value.subtitle) +
            FfiConverterSequenceString.allocationSize(value.bodyLines) +
            FfiConverterSequenceString.allocationSize(value.badges) +
            FfiConverterOptionalString.allocationSize(value.signerHint)
    )

    override fun write(value: DisplaySummary, buf: ByteBuffer) {
            FfiConverterString.write(value.title, buf)
            FfiConverterString.write(value.subtitle, buf)
            FfiConverterSequenceString.write(value.bodyLines, buf)
            FfiConverterSequenceString.write(value.badges, buf)
            // signerHint is nullable and goes through the optional-string converter, unlike the
            // other fields.
            FfiConverterOptionalString.write(value.signerHint, buf)
    }
}
