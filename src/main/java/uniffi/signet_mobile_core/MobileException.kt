/*
 * Defines a sealed error hierarchy with one subclass per failure kind, each holding only a
 * message, plus a companion handler that turns an error buffer into a MobileException.
 */
package uniffi.signet_mobile_core

sealed class MobileException(message: String): Exception(message) {
        class AlreadyResolved(message: String) : MobileException(message)
        
        class DecodeFailure(message: String) : MobileException(message)
        
        class DeviceKeyDecode(message: String) : MobileException(message)
        
        class DeviceKeyMissing(message: String) : MobileException(message)
        
        class DeviceRevoked(message: String) : MobileException(message)
        
        class EnrollSecretInvalid(message: String) : MobileException(message)
        
        class HttpStatus(message: String) : MobileException(message)
        
        class Internal(message: String) : MobileException(message)
        
        class Network(message: String) : MobileException(message)
        
        class Protocol(message: String) : MobileException(message)
        
        class SignFailure(message: String) : MobileException(message)
        
        /**
         * The companion implements the handler interface, so the bare name MobileException can be
         * passed wherever a UniffiRustCallStatusErrorHandler is expected.
         */
        companion object ErrorHandler : UniffiRustCallStatusErrorHandler<MobileException> {
            /**
             * Decoding the buffer is delegated entirely to FfiConverterTypeMobileError.
             */
            override fun lift(error_buf: RustBuffer.ByValue): MobileException = FfiConverterTypeMobileError.lift(error_buf)
        }
    

}
