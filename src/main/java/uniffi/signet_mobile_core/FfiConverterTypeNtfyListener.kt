/*
 * Passes NtfyListener across the native boundary as an 8-byte handle: lower stores a Kotlin
 * listener in handleMap and wraps the returned handle, while lift wraps an incoming pointer in
 * NtfyListenerImpl.
 */
package uniffi.signet_mobile_core

import com.sun.jna.Pointer

import java.nio.ByteBuffer

public object FfiConverterTypeNtfyListener: FfiConverter<NtfyListener, Pointer> {
    internal val handleMap = UniffiHandleMap<NtfyListener>()

    override fun lower(value: NtfyListener): Pointer = Pointer(handleMap.insert(value))

    override fun lift(value: Pointer): NtfyListener {
        return NtfyListenerImpl(value)
    }

    override fun read(buf: ByteBuffer): NtfyListener {
        // Pointers are read as 8-byte values.
        return lift(Pointer(buf.getLong()))
    }


    override fun allocationSize(value: NtfyListener) = 8UL

    /**
     * Calls lower, so writing also inserts the value into handleMap.
     */
    override fun write(value: NtfyListener, buf: ByteBuffer) {
        // Pointers are written as 8-byte values.
        buf.putLong(Pointer.nativeValue(lower(value)))
    }
}
