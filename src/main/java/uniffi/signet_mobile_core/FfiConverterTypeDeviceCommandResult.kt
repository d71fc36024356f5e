/*
 * Serializes DeviceCommandResult into a buffer and back in the fixed order commandId, deviceId,
 * ok, message, data. read, allocationSize and write walk the fields in that same sequence, so
 * changing the order in one method means changing it in all three.
 */
package uniffi.signet_mobile_core

import java.nio.ByteBuffer

object FfiConverterTypeDeviceCommandResult : FfiConverterRustBuffer<DeviceCommandResult> {
    override fun read(buf: ByteBuffer): DeviceCommandResult {
        // Arguments are passed by position, so this read order must also match the constructor's
        // parameter order.
        return DeviceCommandResult(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
        )
    }

    /**
     * The sum of each field's own size, term for term matching what write emits.
     */
    override fun allocationSize(value: DeviceCommandResult) = (
            FfiConverterString.allocationSize(value.commandId) +
            FfiConverterString.allocationSize(value.deviceId) +
            FfiConverterBoolean.allocationSize(value.ok) +
            FfiConverterString.allocationSize(value.message) +
            FfiConverterString.allocationSize(value.data)
    )

    override fun write(value: DeviceCommandResult, buf: ByteBuffer) {
            FfiConverterString.write(value.commandId, buf)
            FfiConverterString.write(value.deviceId, buf)
            FfiConverterBoolean.write(value.ok, buf)
            FfiConverterString.write(value.message, buf)
            FfiConverterString.write(value.data, buf)
    }
}
