/*
 * Stand-in for Play Services Tasks (not served here): a finished task holding a result or a failure.
 * Only what the app calls (through Tasks.await); not part of the app.
 */
package com.google.android.gms.tasks;

public final class Task<T> {
    final T result;
    final Exception failure;

    Task(T result, Exception failure) {
        this.result = result;
        this.failure = failure;
    }
}
