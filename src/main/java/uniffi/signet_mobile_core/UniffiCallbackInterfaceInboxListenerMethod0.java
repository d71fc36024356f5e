/*
 * JNA callback that delivers an items buffer for a handle and reports failures through the call
 * status argument.
 */
package uniffi.signet_mobile_core;

import com.sun.jna.Callback;
import com.sun.jna.Pointer;

public interface UniffiCallbackInterfaceInboxListenerMethod0 extends Callback {
    void callback(long uniffiHandle, RustBuffer.ByValue items, Pointer uniffiOutReturn, UniffiRustCallStatus uniffiRustCallStatus);
}
