/*
 * JNA async callback that delivers one item buffer and completes through a void completion
 * callback with its data.
 */
package uniffi.signet_mobile_core;

import com.sun.jna.Callback;

public interface UniffiCallbackInterfaceNtfyListenerMethod0 extends Callback {
    void callback(long uniffiHandle, RustBuffer.ByValue item, UniffiForeignFutureCompleteVoid uniffiFutureCallback, long uniffiCallbackData, UniffiForeignFuture uniffiOutReturn);
}
