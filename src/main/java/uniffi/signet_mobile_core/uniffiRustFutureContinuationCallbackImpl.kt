package uniffi.signet_mobile_core

import kotlin.coroutines.resume

/**
 * The native side calls this when a polled future has progress; data is the continuation's handle.
 */
internal object uniffiRustFutureContinuationCallbackImpl : UniffiRustFutureContinuationCallback {
    override fun callback(data: Long, pollResult: Byte) {
        uniffiContinuationHandleMap.remove(data).resume(pollResult)
    }
}
