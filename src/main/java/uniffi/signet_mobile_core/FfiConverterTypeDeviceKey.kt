/*
 * Passes DeviceKey across the boundary as an 8-byte handle: lower stores the object in handleMap
 * and wraps the returned handle as a Pointer, while lift wraps an incoming Pointer in
 * DeviceKeyImpl without consulting handleMap.
 */
package uniffi.signet_mobile_core

import com.sun.jna.Pointer
import java.nio.ByteBuffer

object FfiConverterTypeDeviceKey: FfiConverter<DeviceKey, Pointer> {
    internal val handleMap = UniffiHandleMap<DeviceKey>()

    override fun lower(value: DeviceKey): Pointer = Pointer(handleMap.insert(value))
    override fun allocationSize(value: DeviceKey) = 8UL

    override fun write(value: DeviceKey, buf: ByteBuffer) {
        buf.putLong(Pointer.nativeValue(lower(value)))
    }

    override fun lift(value: Pointer): DeviceKey {
        return DeviceKeyImpl(value)
    }

    /**
     * Reads the raw 8-byte number that write stores and lifts it as a Pointer.
     */
    override fun read(buf: ByteBuffer): DeviceKey {
        return lift(Pointer(buf.getLong()))
    }
}
