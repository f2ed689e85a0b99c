/*
 * Adapts an OnFailureListener to the queue. When the task has failed, it hands an
 * OnFailureRunnable to the executor, and that runnable reads the listener again under the shared
 * lock before calling it.
 */
package com.google.android.gms.tasks;

import java.util.concurrent.Executor;

final class OnFailureCompletionListener<TResult> implements CompletionListener<TResult> {
    /**
     * Package-visible so that OnFailureRunnable locks the same object. Both sides must use this
     * one lock when they read listener.
     */
    final Object lock = new Object();
    private final Executor executor;
    OnFailureListener listener;

    public OnFailureCompletionListener(Executor executor, OnFailureListener listener) {
        this.executor = executor;
        this.listener = listener;
    }

    // Dispatches to the listener only when the task did not succeed.
    @Override
    public final void onComplete(Task<TResult> task) {
        // A successful task is dropped without touching the executor.
        if (!task.isSuccessful()) {
            synchronized (this.lock) {
                // listener is read under lock. A null listener means nothing is queued on the
                // executor.
                if (this.listener == null) {
                    return;
                }
            }
            this.executor.execute(new OnFailureRunnable(this, task));
        }
    }
}
