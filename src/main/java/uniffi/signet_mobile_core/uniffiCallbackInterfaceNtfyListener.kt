/*
 * Bridges a Kotlin listener object to native code by building a table of two callbacks, which
 * register passes to the native library. When native code fires an event, onEvent looks up the
 * listener by its handle, converts the buffer into an inbox item and runs the suspend call in a
 * new coroutine. It returns a future handle at once, and the completion callback later reports
 * success or an error status. uniffiFree drops the handle from the listener map.
 */
package uniffi.signet_mobile_core

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

// Callback Interface

public object uniffiCallbackInterfaceNtfyListener {
    internal var vtable: UniffiVTableCallbackInterfaceNtfyListener.UniffiByValue

    init {
        // The table holds onEvent first and uniffiFree second, and that order decides which native
        // slot each callback fills.
        vtable =
            UniffiVTableCallbackInterfaceNtfyListener.UniffiByValue(
                onEvent,
                uniffiFree,
            )
    }

    internal fun register(lib: UniffiLib) {
        lib.uniffi_signet_mobile_core_fn_init_callback_vtable_ntfylistener(vtable)
    }

    internal object onEvent : UniffiCallbackInterfaceNtfyListenerMethod0 {
        override fun callback(
            uniffiHandle: Long,
            item: RustBuffer.ByValue,
            uniffiFutureCallback: UniffiForeignFutureCompleteVoid,
            uniffiCallbackData: Long,
            uniffiOutReturn: UniffiForeignFuture,
        ) {
            // The listener is looked up on the calling thread, before the coroutine starts.
            val uniffiObj = FfiConverterTypeNtfyListener.handleMap.get(uniffiHandle)

            suspend fun makeCall(): Unit =
                 uniffiObj.`onEvent`(FfiConverterTypeInboxItem.lift(item))

            // A default call status means no error, and write() copies the struct's fields to
            // native memory before the completion callback receives it.
            val uniffiHandleSuccess = { _: Unit ->
                val uniffiResult = UniffiForeignFutureStructVoid.UniffiByValue(
                    UniffiRustCallStatus.ByValue(),
                )
                uniffiResult.write()
                uniffiFutureCallback.callback(uniffiCallbackData, uniffiResult)
            }
            val uniffiHandleError = { callStatus: UniffiRustCallStatus.ByValue ->
                uniffiFutureCallback.callback(
                    uniffiCallbackData,
                    UniffiForeignFutureStructVoid.UniffiByValue(
                        callStatus,
                    ),
                )
            }

            // Only the call itself is guarded; the success handler runs outside the try.
            GlobalScope.launch {
                val result = try {
                    makeCall()
                } catch (e: Exception) {
                    // Any exception becomes an unexpected-error status carrying e.toString(), and
                    // return@launch skips the success handler.
                    uniffiHandleError(
                        UniffiRustCallStatus.create(
                            UNIFFI_CALL_UNEXPECTED_ERROR,
                            FfiConverterString.lower(e.toString()),
                        ),
                    )
                    return@launch
                }
                uniffiHandleSuccess(result)
            }.let {
                // The launched Job goes into the future handle map, and that handle and the free
                // function are returned through uniffiOutReturn, so the caller has the future
                // before the coroutine finishes.
                uniffiOutReturn.uniffiSetValue(
                    UniffiForeignFuture(
                        uniffiForeignFutureHandleMap.insert(it),
                        uniffiForeignFutureFreeImpl.INSTANCE,
                    ),
                )
            }
        }
    }

    internal object uniffiFree : UniffiCallbackInterfaceFree {
        override fun callback(handle: Long) {
            // Removing the handle releases the map's reference to the listener object.
            FfiConverterTypeNtfyListener.handleMap.remove(handle)
        }
    }

}
