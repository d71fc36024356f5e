/*
 * Stand-in for Play Services Tasks (not served here). The stand-in tasks are finished when they are
 * made, so await returns at once: the result, or the task's failure wrapped as the real await does.
 * Not part of the app.
 */
package com.google.android.gms.tasks;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class Tasks {
    private Tasks() {}

    public static <T> Task<T> forResult(T result) {
        return new Task<>(result, null);
    }

    public static <T> Task<T> forException(Exception failure) {
        return new Task<>(null, failure);
    }

    public static <T> T await(Task<T> task, long timeout, TimeUnit unit)
            throws ExecutionException, InterruptedException, TimeoutException {
        if (task.failure != null) throw new ExecutionException(task.failure);
        return task.result;
    }
}
