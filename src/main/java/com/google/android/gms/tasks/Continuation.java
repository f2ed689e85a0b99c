/*
 * The function that continueWith runs on a finished task to produce the value of the next task.
 */
package com.google.android.gms.tasks;

/**
 * A continuation: gives the next task's result from the completed task.
 */
public interface Continuation<TResult, TContinuationResult> {
    TContinuationResult then(Task<TResult> task) throws Exception;
}
