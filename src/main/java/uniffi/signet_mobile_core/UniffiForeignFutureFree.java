/*
 * JNA callback that frees the foreign future stored under the given handle; it may throw
 * InternalException.
 */
package uniffi.signet_mobile_core;

import com.sun.jna.Callback;

public interface UniffiForeignFutureFree extends Callback {
    void callback(long handle) throws InternalException;
}
