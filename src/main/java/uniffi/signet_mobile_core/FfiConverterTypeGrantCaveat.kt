/*
 * Converts a GrantCaveat to and from a buffer as three strings in fixed order: field, op, value.
 */
package uniffi.signet_mobile_core

import java.nio.ByteBuffer

object FfiConverterTypeGrantCaveat : FfiConverterRustBuffer<GrantCaveat> {
    /**
     * The named arguments are evaluated top to bottom, and each read advances buf, so their order,
     * not their names, decides which bytes land in which property.
     */
    override fun read(buf: ByteBuffer): GrantCaveat {
        return GrantCaveat(
            field = FfiConverterString.read(buf),
            op = FfiConverterString.read(buf),
            value = FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: GrantCaveat) =
        (FfiConverterString.allocationSize(value.field) +
            FfiConverterString.allocationSize(value.op) +
            FfiConverterString.allocationSize(value.value))

    override fun write(
        value: GrantCaveat,
        buf: ByteBuffer,
    ) {
        // This order must match read, or values would be decoded into the wrong properties.
        FfiConverterString.write(value.field, buf)
        FfiConverterString.write(value.op, buf)
        FfiConverterString.write(value.value, buf)
    }
}
