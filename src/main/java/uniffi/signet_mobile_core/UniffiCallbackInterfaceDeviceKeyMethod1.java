/*
 * JNA callback for an async method taking a message buffer, a RustBuffer completion callback with
 * its data, and an out future.
 */
package uniffi.signet_mobile_core;

import com.sun.jna.Callback;

public interface UniffiCallbackInterfaceDeviceKeyMethod1 extends Callback {
    void callback(long uniffiHandle, RustBuffer.ByValue message, UniffiForeignFutureCompleteRustBuffer uniffiFutureCallback, long uniffiCallbackData, UniffiForeignFuture uniffiOutReturn);
}
