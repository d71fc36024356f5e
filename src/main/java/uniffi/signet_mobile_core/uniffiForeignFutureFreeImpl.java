/*
 * Frees a foreign future by removing its Job from the shared foreign-future handle map, then
 * cancelling that Job only if it has not completed yet.
 */
package uniffi.signet_mobile_core;

import kotlinx.coroutines.Job;

public final class uniffiForeignFutureFreeImpl implements UniffiForeignFutureFree {
    public static final uniffiForeignFutureFreeImpl INSTANCE = new uniffiForeignFutureFreeImpl();

    private uniffiForeignFutureFreeImpl() {
    }

    @Override
    public void callback(long handle) throws InternalException {
        // Removing the entry first releases the map slot in both cases, even when the job has
        // already completed and needs no cancellation.
        Job job = Signet_mobile_coreKt.getUniffiForeignFutureHandleMap().remove(handle);
        if (job.isCompleted()) {
            return;
        }
        // Passing null cancels with no explicit cause.
        job.cancel(null);
    }
}
