package uniffi.signet_mobile_core

import com.sun.jna.Pointer

/**
 * An NtfyListener that lives on the native side. Each call passes a fresh clone of the pointer;
 * the pointer itself is freed once this object is unreachable.
 */
internal open class NtfyListenerImpl(val pointer: Pointer) : NtfyListener {
    val cleanable: UniffiCleaner.Cleanable = UniffiLib.CLEANER.register(this, UniffiCleanAction(pointer))

    // A static nested class, so the clean action does not capture `this`.
    class UniffiCleanAction(private val pointer: Pointer) : Runnable {
        override fun run() {
            val status = UniffiRustCallStatus()
            UniffiLib.INSTANCE.uniffi_signet_mobile_core_fn_free_ntfylistener(pointer, status)
            uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, status)
        }
    }

    override suspend fun onEvent(inboxItem: InboxItem) {
        return uniffiRustCallAsync(
            UniffiLib.INSTANCE.uniffi_signet_mobile_core_fn_method_ntfylistener_on_event(
                uniffiClonePointer(),
                FfiConverterTypeInboxItem.lower(inboxItem),
            ),
            { future, callback, continuation ->
                UniffiLib.INSTANCE.ffi_signet_mobile_core_rust_future_poll_void(future, callback, continuation)
            },
            { future, continuation ->
                UniffiLib.INSTANCE.ffi_signet_mobile_core_rust_future_complete_void(future, continuation)
            },
            { future -> UniffiLib.INSTANCE.ffi_signet_mobile_core_rust_future_free_void(future) },
            { },
            UniffiNullRustCallStatusErrorHandler,
        )
    }

    fun uniffiClonePointer(): Pointer {
        val status = UniffiRustCallStatus()
        val result = UniffiLib.INSTANCE.uniffi_signet_mobile_core_fn_clone_ntfylistener(pointer, status)
        uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, status)
        return result
    }
}
