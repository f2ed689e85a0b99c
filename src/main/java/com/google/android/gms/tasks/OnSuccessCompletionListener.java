/*
 * Sits in the queue like the other adapters. A failed task is skipped, so only the success branch
 * ever reaches the executor.
 */
package com.google.android.gms.tasks;

import java.util.concurrent.Executor;

/**
 * Hands the result of a task that succeeded to a success listener on its executor.
 */
final class OnSuccessCompletionListener<TResult> implements CompletionListener<TResult> {
    private final Executor executor;
    private final OnSuccessListener<? super TResult> listener;

    public OnSuccessCompletionListener(Executor executor, OnSuccessListener<? super TResult> listener) {
        this.executor = executor;
        this.listener = listener;
    }

    @Override
    public final void onComplete(final Task<TResult> task) {
        if (task.isSuccessful()) {
            this.executor.execute(new Runnable() {
                @Override
                public void run() {
                    // getResult() runs on the executor thread. The task is already complete and
                    // successful here, so it returns the stored value and does not throw.
                    listener.onSuccess(task.getResult());
                }
            });
        }
    }
}
