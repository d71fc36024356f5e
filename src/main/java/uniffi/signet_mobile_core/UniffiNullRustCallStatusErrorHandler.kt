/*
 * Lifts any error buffer into a generic InternalException, freeing the buffer first so it is not
 * leaked.
 */
package uniffi.signet_mobile_core

object UniffiNullRustCallStatusErrorHandler : UniffiRustCallStatusErrorHandler<InternalException> {
    override fun lift(error_buf: RustBuffer.ByValue): InternalException {
        RustBuffer.free(error_buf)
        return InternalException("Unexpected CALL_ERROR")
    }
}
