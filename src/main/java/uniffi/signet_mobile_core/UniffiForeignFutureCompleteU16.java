/*
 * JNA callback that completes a foreign future with an unsigned 16-bit result for the given
 * callback data.
 */
package uniffi.signet_mobile_core;

import com.sun.jna.Callback;

public interface UniffiForeignFutureCompleteU16 extends Callback {
    void callback(long callbackData, UniffiForeignFutureStructU16.UniffiByValue result);
}
