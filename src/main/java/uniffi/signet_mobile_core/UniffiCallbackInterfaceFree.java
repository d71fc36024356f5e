/*
 * JNA callback that receives a handle to release; it may throw InternalException.
 */
package uniffi.signet_mobile_core;

import com.sun.jna.Callback;

public interface UniffiCallbackInterfaceFree extends Callback {
    void callback(long handle) throws InternalException;
}
