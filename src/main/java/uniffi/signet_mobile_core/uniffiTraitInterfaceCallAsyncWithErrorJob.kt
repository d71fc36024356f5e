package uniffi.signet_mobile_core

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal inline fun<T, reified E: Throwable> uniffiTraitInterfaceCallAsyncWithError(
    noinline makeCall: suspend () -> T,
    noinline handleError: (UniffiRustCallStatus) -> Unit,
    noinline lowerError: (E) -> RustBuffer.ByValue,
    noinline handleSuccess: (T) -> Unit
): Job {
    // Runs on GlobalScope, so it is not tied to any caller's scope; the returned Job is the only
    // handle for cancelling it.
    val job = GlobalScope.launch {
        val returnValue = try {
            makeCall()
        } catch(e: Exception) {
            // Errors of the declared type are lowered; anything else is reported as unexpected
            if (e is E) {
                handleError(UniffiRustCallStatus.create(UNIFFI_CALL_ERROR, lowerError(e)))
            } else {
                handleError(
                    UniffiRustCallStatus.create(
                        UNIFFI_CALL_UNEXPECTED_ERROR,
                        FfiConverterString.lower(e.toString()),
                    )
                )
            }
            // Returning here keeps handleSuccess from running after an error has been reported.
            return@launch
        }
        handleSuccess(returnValue)
    }
    return job
}
