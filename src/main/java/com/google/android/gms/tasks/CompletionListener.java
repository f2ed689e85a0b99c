/*
 * One callback that a CompletionListenerQueue calls with the finished task.
 */
package com.google.android.gms.tasks;

/**
 * A listener queued in CompletionListenerQueue, handed the task once it completes.
 */
interface CompletionListener<TResult> {
    void onComplete(Task<TResult> task);
}
