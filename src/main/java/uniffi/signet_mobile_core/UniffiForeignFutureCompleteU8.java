/*
 * JNA callback that completes a foreign future with an unsigned 8-bit result for the given
 * callback data.
 */
package uniffi.signet_mobile_core;

import com.sun.jna.Callback;

public interface UniffiForeignFutureCompleteU8 extends Callback {
    void callback(long callbackData, UniffiForeignFutureStructU8.UniffiByValue result);
}
