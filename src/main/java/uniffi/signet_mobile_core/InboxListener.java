/*
 * Callback that receives a list of inbox items through onChanged; its Companion singleton holds no
 * state.
 */
package uniffi.signet_mobile_core;

import java.util.List;

public interface InboxListener {
    public static final Companion INSTANCE = Companion.$$INSTANCE;

    void onChanged(List<InboxItem> items);

    public final class Companion {
        static final Companion $$INSTANCE = new Companion();

        private Companion() {
        }
    }
}
