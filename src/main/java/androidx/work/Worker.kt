package androidx.work

import android.content.Context
import androidx.concurrent.futures.CallbackToFutureAdapter
import com.google.common.util.concurrent.ListenableFuture

public abstract class Worker(
    context: Context,
    workerParams: WorkerParameters,
) : ListenableWorker(context, workerParams) {

    public abstract fun doWork(): ListenableWorker.Result

    public final override fun startWork(): ListenableFuture<ListenableWorker.Result> {
        // doWork runs on backgroundExecutor, not on the calling thread; the future completes with
        // whatever it returns, or fails with what it throws.
        return CallbackToFutureAdapter.getFuture { completer ->
            backgroundExecutor.execute(
                Runnable {
                    try {
                        completer.set(doWork())
                    } catch (t: Throwable) {
                        completer.setException(t)
                    }
                }
            )
        }
    }
}
