/*
 * Runs on the executor chosen at registration. The null check is repeated at run time because
 * listener is a non-final field shared with OnFailureCompletionListener, whose lock covers both
 * the check and the call.
 */
package com.google.android.gms.tasks;

/**
 * Queued by OnFailureCompletionListener: calls its failure listener with the task's exception,
 * under its lock.
 */
final class OnFailureRunnable implements Runnable {
    private final OnFailureCompletionListener<?> completionListener;
    private final Task<?> task;

    OnFailureRunnable(OnFailureCompletionListener<?> listener, Task<?> task) {
        this.completionListener = listener;
        this.task = task;
    }

    @Override
    public final void run() {
        synchronized (this.completionListener.lock) {
            if (this.completionListener.listener != null) {
                // The callback runs while the lock is held, so onComplete of the same
                // OnFailureCompletionListener on another thread waits until it returns.
                this.completionListener.listener.onFailure(this.task.getException());
            }
        }
    }
}
