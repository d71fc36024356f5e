package uniffi.signet_mobile_core

import java.nio.ByteBuffer

/**
 * The byte form is a 4-byte Int tag from 1 to 5, followed by that variant's payload if it has one.
 */
public object FfiConverterTypeReflectorPull : FfiConverterRustBuffer<ReflectorPull>{
    override fun read(buf: ByteBuffer): ReflectorPull {
        // Tags are 1-based and must match the numbers used in write. Any other value, including 0,
        // throws instead of falling back to a variant.
        return when(buf.getInt()) {
            1 -> ReflectorPull.Request(
                FfiConverterTypeReflectorPendingItem.read(buf),
            )
            // Cancel and Ignore carry no payload, so only the tag is consumed for them.
            2 -> ReflectorPull.Cancel
            3 -> ReflectorPull.Ignore
            4 -> ReflectorPull.Receipt(
                FfiConverterTypeReflectorDecisionReceipt.read(buf),
            )
            5 -> ReflectorPull.CommandResult(
                FfiConverterTypeDeviceCommandResult.read(buf),
            )
            else -> throw RuntimeException("invalid enum value, something is very wrong!!")
        }
    }

    /**
     * Each branch must equal the bytes write emits for the same variant.
     */
    override fun allocationSize(value: ReflectorPull) = when(value) {
        is ReflectorPull.Request -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4UL + FfiConverterTypeReflectorPendingItem.allocationSize(value.item)
        )
        is ReflectorPull.Cancel -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4UL
        )
        is ReflectorPull.Ignore -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4UL
        )
        is ReflectorPull.Receipt -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4UL + FfiConverterTypeReflectorDecisionReceipt.allocationSize(value.item)
        )
        is ReflectorPull.CommandResult -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4UL + FfiConverterTypeDeviceCommandResult.allocationSize(value.item)
        )
    }

    override fun write(value: ReflectorPull, buf: ByteBuffer) {
        when(value) {
            is ReflectorPull.Request -> {
                // These tag numbers are the contract with read above. Renumbering one variant
                // makes earlier encoded values decode as a different variant.
                buf.putInt(1)
                FfiConverterTypeReflectorPendingItem.write(value.item, buf)
                Unit
            }
            is ReflectorPull.Cancel -> {
                buf.putInt(2)
                Unit
            }
            is ReflectorPull.Ignore -> {
                buf.putInt(3)
                Unit
            }
            is ReflectorPull.Receipt -> {
                buf.putInt(4)
                FfiConverterTypeReflectorDecisionReceipt.write(value.item, buf)
                Unit
            }
            is ReflectorPull.CommandResult -> {
                buf.putInt(5)
                FfiConverterTypeDeviceCommandResult.write(value.item, buf)
                Unit
            }
        }.let { /* this makes the `when` an expression, which ensures it is exhaustive */ }
    }
}
