package uniffi.signet_mobile_core

import com.sun.jna.Pointer

// Callback Interface for Foreign Implementations of the Rust-defined InboxListener Trait

internal object uniffiCallbackInterfaceInboxListener {

    object `onChanged` : UniffiCallbackInterfaceInboxListenerMethod0 {
        /**
         * onChanged returns nothing, so uniffiOutReturn is left untouched.
         */
        override fun callback(`ptr`: Long, `items`: RustBuffer.ByValue, uniffiOutReturn: Pointer, uniffiCallStatus: UniffiRustCallStatus) {
            val uniffiObj = FfiConverterTypeInboxListener.handleMap.get(`ptr`)
            try {
                // Lifting the item list inside try reports a malformed buffer through the call
                // status as well.
                uniffiObj.`onChanged`(
                    FfiConverterSequenceTypeInboxItem.lift(`items`)
                )
            } catch (e: Exception) {
                // Unexpected error (code 2), serialize it into the call status
                uniffiCallStatus.code = UNIFFI_CALL_UNEXPECTED_ERROR
                uniffiCallStatus.error_buf = FfiConverterString.lower(e.toString())
            }
        }
    }

    object uniffiFree: UniffiCallbackInterfaceFree {
        override fun callback(handle: Long) {
            // Releases the listener from the map; its handle is invalid afterwards.
            FfiConverterTypeInboxListener.handleMap.remove(handle)
        }
    }

    internal var vtable = UniffiVTableCallbackInterfaceInboxListener.UniffiByValue(
        `onChanged`,
        uniffiFree,
    )

    // Registers the foreign callback with the Rust side.
    internal fun register(lib: UniffiLib) {
        lib.uniffi_signet_mobile_core_fn_init_callback_vtable_inboxlistener(vtable)
    }
}
