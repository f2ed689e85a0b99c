/*
 * Adapts an OnCompleteListener to the queue. Each completion is passed to the executor, and the
 * listener sees the task whether it succeeded or failed.
 */
package com.google.android.gms.tasks;

import java.util.concurrent.Executor;

/**
 * Hands the completed task to a complete listener on its executor.
 */
final class OnCompleteCompletionListener<TResult> implements CompletionListener<TResult> {
    private final Executor executor;
    private final OnCompleteListener<TResult> listener;

    public OnCompleteCompletionListener(Executor executor, OnCompleteListener<TResult> listener) {
        this.executor = executor;
        this.listener = listener;
    }

    @Override
    public final void onComplete(final Task<TResult> task) {
        // The queue calls onComplete on the thread that is flushing. execute moves the user
        // callback to the chosen executor; for example, MAIN_THREAD posts it to the main looper.
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(task);
            }
        });
    }
}
