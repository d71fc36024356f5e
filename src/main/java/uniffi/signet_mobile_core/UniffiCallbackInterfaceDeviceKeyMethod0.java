package uniffi.signet_mobile_core;

import com.sun.jna.Callback;

public interface UniffiCallbackInterfaceDeviceKeyMethod0 extends Callback {
    /**
     * Synchronous callback whose result fills uniffiOutReturn, with failures reported through
     * uniffiRustCallStatus.
     */
    void callback(long uniffiHandle, RustBuffer uniffiOutReturn, UniffiRustCallStatus uniffiRustCallStatus);
}
