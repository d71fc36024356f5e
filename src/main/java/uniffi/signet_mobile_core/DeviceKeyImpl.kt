/*
 * Forwards DeviceKey calls to native functions that act on a handle. publicKeyBytes finishes in
 * one blocking call and checks its status, while sign starts a native future and suspends until
 * that future settles. Both methods take their handle from uniffiClonePointer, and cleanable ties
 * the release of pointer to the lifetime of this object.
 */
package uniffi.signet_mobile_core

import com.sun.jna.Pointer

/**
 * A DeviceKey that lives on the native side. Each call passes a fresh clone of the pointer; the
 * pointer itself is freed once this object is unreachable.
 */
internal open class DeviceKeyImpl(val pointer: Pointer) : DeviceKey {
    /**
     * Registered during construction, so each instance gets one clean action, and that action
     * holds only pointer.
     */
    val cleanable: UniffiCleaner.Cleanable = UniffiLib.CLEANER.register(this, UniffiCleanAction(pointer))

    // A static nested class, so the clean action does not capture `this`.
    class UniffiCleanAction(private val pointer: Pointer) : Runnable {
        override fun run() {
            val status = UniffiRustCallStatus()
            UniffiLib.INSTANCE.uniffi_signet_mobile_core_fn_free_devicekey(pointer, status)
            uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, status)
        }
    }

    override fun publicKeyBytes(): ByteArray {
        val status = UniffiRustCallStatus()
        // The result comes back as a RustBuffer, and lift reads the length-prefixed bytes and then
        // frees that buffer.
        val result = UniffiLib.INSTANCE.uniffi_signet_mobile_core_fn_method_devicekey_public_key_bytes(uniffiClonePointer(), status)
        uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, status)
        return FfiConverterByteArray.lift(result)
    }

    override suspend fun sign(message: ByteArray): ByteArray {
        // Lowers the message and starts the future with a fresh clone of the handle. The
        // rust_buffer poll, complete and free callbacks match the buffer-typed result, which the
        // last lambda lifts into bytes, and errors are routed through
        // MobileException.ErrorHandler.
        return uniffiRustCallAsync(
            UniffiLib.INSTANCE.uniffi_signet_mobile_core_fn_method_devicekey_sign(
                uniffiClonePointer(),
                FfiConverterByteArray.lower(message),
            ),
            { future, callback, continuation ->
                UniffiLib.INSTANCE.ffi_signet_mobile_core_rust_future_poll_rust_buffer(future, callback, continuation)
            },
            { future, continuation ->
                UniffiLib.INSTANCE.ffi_signet_mobile_core_rust_future_complete_rust_buffer(future, continuation)
            },
            { future -> UniffiLib.INSTANCE.ffi_signet_mobile_core_rust_future_free_rust_buffer(future) },
            { FfiConverterByteArray.lift(it) },
            MobileException.ErrorHandler,
        )
    }

    fun uniffiClonePointer(): Pointer {
        val status = UniffiRustCallStatus()
        val result = UniffiLib.INSTANCE.uniffi_signet_mobile_core_fn_clone_devicekey(pointer, status)
        uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, status)
        return result
    }
}
