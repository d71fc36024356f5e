/*
 * Registers a value together with a clean-up task and returns a Cleanable for that registration;
 * the Companion singleton holds no state.
 */
package uniffi.signet_mobile_core;

public interface UniffiCleaner {
    public static final Companion INSTANCE = Companion.$$INSTANCE;

    Cleanable register(Object value, Runnable cleanUpTask);

    public interface Cleanable {
        void clean();
    }

    public final class Companion {
        static final Companion $$INSTANCE = new Companion();

        private Companion() {
        }
    }
}
