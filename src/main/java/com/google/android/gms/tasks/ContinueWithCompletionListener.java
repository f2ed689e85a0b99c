/*
 * Links one task to the next. When the source task finishes, the continuation runs on the given
 * executor, and its return value or thrown exception settles continuationTask. Nothing runs on the
 * thread that completed the source, apart from the execute call.
 */
package com.google.android.gms.tasks;

import java.util.concurrent.Executor;

/**
 * Runs a continuation on its executor once the task completes, and completes continuationTask with
 * the continuation's result or failure. A failure read through task.getResult() arrives as the
 * original exception, not its RuntimeExecutionException wrapper.
 */
final class ContinueWithCompletionListener<TResult, TContinuationResult> implements CompletionListener<TResult> {
    private final Executor executor;
    private final Continuation<TResult, TContinuationResult> continuation;
    private final TaskImpl<TContinuationResult> continuationTask;

    public ContinueWithCompletionListener(Executor executor, Continuation<TResult, TContinuationResult> continuation, TaskImpl<TContinuationResult> task) {
        this.executor = executor;
        this.continuation = continuation;
        this.continuationTask = task;
    }

    @Override
    public final void onComplete(final Task<TResult> task) {
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                TContinuationResult result;
                try {
                    // If the source failed, calling getResult() inside the continuation throws
                    // RuntimeExecutionException, so that case is caught before the general one.
                    result = continuation.then(task);
                } catch (RuntimeExecutionException failure) {
                    // Only an Exception cause is unwrapped. A cause that is an Error or another
                    // Throwable leaves the wrapper itself as the failure.
                    continuationTask.setException(failure.getCause() instanceof Exception ? (Exception) failure.getCause() : failure);
                    return;
                } catch (Exception failure) {
                    continuationTask.setException(failure);
                    return;
                }
                // A null return is stored as a successful result, because success depends only on
                // whether an exception was stored.
                continuationTask.setResult(result);
            }
        });
    }
}
