package uniffi.signet_mobile_core;

import kotlin.coroutines.Continuation;

public interface NtfyListener {
    public static final Companion INSTANCE = Companion.$$INSTANCE;

    /**
     * Suspending; the continuation resumes once the item has been handled.
     */
    Object onEvent(InboxItem inboxItem, Continuation continuation);

    public final class Companion {
        static final /* synthetic */ Companion $$INSTANCE = new Companion();

        private Companion() {
        }
    }
}
