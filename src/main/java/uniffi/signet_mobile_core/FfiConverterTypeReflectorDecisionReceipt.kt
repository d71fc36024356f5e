/*
 * Serializes ReflectorDecisionReceipt as four strings in the order requestId, deviceId,
 * decisionHash, status, with no tags between them.
 */
package uniffi.signet_mobile_core

import java.nio.ByteBuffer

public object FfiConverterTypeReflectorDecisionReceipt: FfiConverterRustBuffer<ReflectorDecisionReceipt> {
    /**
     * Strings are consumed in stream order and bound to constructor parameters by position, so
     * write below must keep the same order or the fields come back swapped.
     */
    override fun read(buf: ByteBuffer): ReflectorDecisionReceipt {
        return ReflectorDecisionReceipt(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: ReflectorDecisionReceipt) = (
            FfiConverterString.allocationSize(value.`requestId`) +
            FfiConverterString.allocationSize(value.`deviceId`) +
            FfiConverterString.allocationSize(value.`decisionHash`) +
            FfiConverterString.allocationSize(value.`status`)
    )

    override fun write(value: ReflectorDecisionReceipt, buf: ByteBuffer) {
            FfiConverterString.write(value.`requestId`, buf)
            FfiConverterString.write(value.`deviceId`, buf)
            FfiConverterString.write(value.`decisionHash`, buf)
            FfiConverterString.write(value.`status`, buf)
    }
}
