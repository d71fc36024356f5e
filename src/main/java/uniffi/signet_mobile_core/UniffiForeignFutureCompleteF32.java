/*
 * JNA callback that completes a foreign future with a 32-bit float result for the given callback
 * data.
 */
package uniffi.signet_mobile_core;

import com.sun.jna.Callback;

public interface UniffiForeignFutureCompleteF32 extends Callback {
    void callback(long callbackData, UniffiForeignFutureStructF32.UniffiByValue result);
}
