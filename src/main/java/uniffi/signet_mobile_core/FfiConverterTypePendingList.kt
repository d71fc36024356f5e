/*
 * Serializes PendingList as the pending item sequence followed by the serverTime string,
 * delegating each to its own converter; read, allocationSize and write must all keep that
 * two-field order.
 */
package uniffi.signet_mobile_core

import java.nio.ByteBuffer

public object FfiConverterTypePendingList: FfiConverterRustBuffer<PendingList> {
    override fun read(buf: ByteBuffer): PendingList {
        return PendingList(
            FfiConverterSequenceTypePendingItem.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: PendingList) = (
            FfiConverterSequenceTypePendingItem.allocationSize(value.`pending`) +
            FfiConverterString.allocationSize(value.`serverTime`)
    )

    override fun write(value: PendingList, buf: ByteBuffer) {
            FfiConverterSequenceTypePendingItem.write(value.`pending`, buf)
            FfiConverterString.write(value.`serverTime`, buf)
    }
}
