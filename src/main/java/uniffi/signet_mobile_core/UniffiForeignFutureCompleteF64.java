/*
 * JNA callback that completes a foreign future with a 64-bit float result for the given callback
 * data.
 */
package uniffi.signet_mobile_core;

import com.sun.jna.Callback;

public interface UniffiForeignFutureCompleteF64 extends Callback {
    void callback(long callbackData, UniffiForeignFutureStructF64.UniffiByValue result);
}
