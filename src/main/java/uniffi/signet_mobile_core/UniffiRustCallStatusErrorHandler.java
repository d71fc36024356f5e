/*
 * Converts the error buffer returned with a failed call status into an error value of type E.
 */
package uniffi.signet_mobile_core;

public interface UniffiRustCallStatusErrorHandler<E> {
    E lift(RustBuffer.ByValue errorBuf);
}
