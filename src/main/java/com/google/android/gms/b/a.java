package com.google.android.gms.b;

/**
 * A continuation: gives the next task's result from the completed task.
 */
public interface a<TResult, TContinuationResult> {
    TContinuationResult a(f<TResult> task) throws Exception;
}
