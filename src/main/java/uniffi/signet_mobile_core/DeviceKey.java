package uniffi.signet_mobile_core;

import kotlin.coroutines.Continuation;

public interface DeviceKey {
    public static final Companion INSTANCE = Companion.$$INSTANCE;

    byte[] publicKeyBytes();

    /**
     * Suspending call that takes the continuation and returns the signature through it or
     * directly.
     */
    Object sign(byte[] message, Continuation continuation);

    public final class Companion {
        static final /* synthetic */ Companion $$INSTANCE = new Companion();

        private Companion() {
        }
    }
}
