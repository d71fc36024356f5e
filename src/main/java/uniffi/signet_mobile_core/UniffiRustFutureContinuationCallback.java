/*
 * JNA callback invoked with caller data and a byte poll result; it may throw InternalException.
 */
package uniffi.signet_mobile_core;

import com.sun.jna.Callback;

public interface UniffiRustFutureContinuationCallback extends Callback {
    void callback(long data, byte pollResult) throws InternalException;
}
