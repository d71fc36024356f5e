/*
 * Lets Rust call a Kotlin implementation of the DeviceKey trait through a table of callback
 * objects. Rust passes a handle, and each callback looks up the Kotlin object in
 * FfiConverterTypeDeviceKey.handleMap and writes its result or error back through out-parameters.
 * publicKeyBytes answers synchronously. sign runs in a GlobalScope coroutine and reports through a
 * completion callback.
 */
package uniffi.signet_mobile_core

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

// Callback Interface for Foreign Implementations of the Rust-defined DeviceKey Trait

internal object uniffiCallbackInterfaceDeviceKey {

    object `publicKeyBytes` : UniffiCallbackInterfaceDeviceKeyMethod0 {
        override fun callback(`ptr`: Long, uniffiOutReturn: RustBuffer, uniffiCallStatus: UniffiRustCallStatus) {
            // This lookup is outside the try, so only failures in the call or in lowering its
            // result reach uniffiCallStatus.
            val uniffiObj = FfiConverterTypeDeviceKey.handleMap.get(`ptr`)
            try {
                val uniffiReturnValue = uniffiObj.`publicKeyBytes`()
                // The bytes are lowered into the caller-supplied out-parameter, because the
                // function itself returns nothing.
                uniffiOutReturn.setValue(FfiConverterByteArray.lower(uniffiReturnValue))
            } catch (e: Exception) {
                // Unexpected error (code 2), serialize it into the call status
                uniffiCallStatus.code = UNIFFI_CALL_UNEXPECTED_ERROR
                uniffiCallStatus.error_buf = FfiConverterString.lower(e.toString())
            }
        }
    }

    object `sign` : UniffiCallbackInterfaceDeviceKeyMethod1 {
        override fun callback(`ptr`: Long, `message`: RustBuffer.ByValue,
            uniffiFutureCallback: UniffiForeignFutureCompleteRustBuffer,
            uniffiCallbackData: Long,
            uniffiOutReturn: UniffiForeignFuture,) {
            // The object is looked up on the calling thread, and the coroutine captures it.
            val uniffiObj = FfiConverterTypeDeviceKey.handleMap.get(`ptr`)

            // Launch the coroutine
            val uniffiJob = GlobalScope.launch {
                val uniffiResult = try {
                    // Lifting happens inside the try, so a buffer that cannot be lifted is
                    // reported as an unexpected error.
                    val message = FfiConverterByteArray.lift(`message`)
                    uniffiObj.`sign`( message )
                } catch (e: Exception) {
                    when (e) {
                        // Expected error (code 1), serialize it into the call status
                        is MobileException -> {
                            // A MobileException is serialized as a typed error, and an empty
                            // RustBuffer is passed as the value.
                            val uniffiCallStatus = UniffiRustCallStatus.create(UNIFFI_CALL_ERROR, FfiConverterTypeMobileError.lower(e))
                            uniffiFutureCallback.callback(uniffiCallbackData, UniffiForeignFutureStructRustBuffer.UniffiByValue(RustBuffer.ByValue(), uniffiCallStatus))
                        }

                        // Unexpected error (code 2)
                        else -> {
                            val uniffiCallStatus = UniffiRustCallStatus.create(UNIFFI_CALL_UNEXPECTED_ERROR, FfiConverterString.lower(e.toString()))
                            uniffiFutureCallback.callback(uniffiCallbackData, UniffiForeignFutureStructRustBuffer.UniffiByValue(RustBuffer.ByValue(), uniffiCallStatus))
                        }
                    }
                    // Leaving here skips the success path, so each job invokes the completion
                    // callback only once.
                    return@launch
                }
                // A default call status means success.
                val uniffiReturnValue = UniffiForeignFutureStructRustBuffer.UniffiByValue(FfiConverterByteArray.lower(uniffiResult), UniffiRustCallStatus.ByValue())
                // Copies the struct's fields into native memory before it is passed by value.
                uniffiReturnValue.write()
                uniffiFutureCallback.callback(uniffiCallbackData, uniffiReturnValue)
            }

            // Store the Job for cancellation
            val uniffiHandle = uniffiForeignFutureHandleMap.insert(uniffiJob)
            // sign returns this future before the coroutine finishes. The free function lets Rust
            // release the stored job.
            uniffiOutReturn.uniffiSetValue(UniffiForeignFuture(uniffiHandle, uniffiForeignFutureFreeImpl.INSTANCE))

        }
    }

    object uniffiFree: UniffiCallbackInterfaceFree {
        override fun callback(handle: Long) {
            FfiConverterTypeDeviceKey.handleMap.remove(handle)
        }
    }

    /**
     * The entries are in the order publicKeyBytes, sign, free, which the native vtable layout
     * expects.
     */
    internal var vtable = UniffiVTableCallbackInterfaceDeviceKey.UniffiByValue(
        `publicKeyBytes`,
        `sign`,
        uniffiFree,
    )

    // Registers the foreign callback with the Rust side.
    internal fun register(lib: UniffiLib) {
        lib.uniffi_signet_mobile_core_fn_init_callback_vtable_devicekey(vtable)
    }
}
