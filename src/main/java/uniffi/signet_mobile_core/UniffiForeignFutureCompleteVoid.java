/*
 * JNA callback that completes a foreign future with no value, only a status, for the given
 * callback data.
 */
package uniffi.signet_mobile_core;

import com.sun.jna.Callback;

public interface UniffiForeignFutureCompleteVoid extends Callback {
    void callback(long callbackData, UniffiForeignFutureStructVoid.UniffiByValue result);
}
