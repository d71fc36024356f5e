/*
 * JNA callback that completes a foreign future with a signed 64-bit result for the given callback
 * data.
 */
package uniffi.signet_mobile_core;

import com.sun.jna.Callback;

public interface UniffiForeignFutureCompleteI64 extends Callback {
    void callback(long callbackData, UniffiForeignFutureStructI64.UniffiByValue result);
}
