/*
 * Passes InboxListener across the native boundary as an 8-byte handle: lower stores a Kotlin
 * listener in handleMap and wraps the returned handle, while lift wraps an incoming pointer in
 * InboxListenerImpl.
 */
package uniffi.signet_mobile_core

import com.sun.jna.Pointer

import java.nio.ByteBuffer

public object FfiConverterTypeInboxListener: FfiConverter<InboxListener, Pointer> {
    internal val handleMap = UniffiHandleMap<InboxListener>()

    override fun lower(value: InboxListener): Pointer = Pointer(handleMap.insert(value))

    override fun lift(value: Pointer): InboxListener {
        return InboxListenerImpl(value)
    }

    override fun read(buf: ByteBuffer): InboxListener {
        // Pointers are read as 8-byte values.
        return lift(Pointer(buf.getLong()))
    }


    override fun allocationSize(value: InboxListener) = 8UL

    /**
     * Calls lower, so writing also inserts the value into handleMap.
     */
    override fun write(value: InboxListener, buf: ByteBuffer) {
        // Pointers are written as 8-byte values.
        buf.putLong(Pointer.nativeValue(lower(value)))
    }
}
