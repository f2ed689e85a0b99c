/*
 * Public type for a result that arrives later. It registers success, failure and completion
 * listeners and continuations, and answers queries about the outcome. Registration methods return
 * a Task so calls can be chained. In TaskImpl the listener methods return the same task, while
 * continueWith returns a new one.
 */
package com.google.android.gms.tasks;

import java.util.concurrent.Executor;

/**
 * In TaskImpl, isComplete() means completed, isSuccessful() means completed without an exception,
 * getResult() gives the result and getException() gives the failure.
 */
public abstract class Task<TResult> {
    /**
     * TaskImpl routes this to the overload that takes an executor, passing
     * TaskExecutors.MAIN_THREAD.
     */
    public abstract Task<TResult> addOnFailureListener(OnFailureListener listener);

    public <TContinuationResult> Task<TContinuationResult> continueWith(Continuation<TResult, TContinuationResult> continuation) {
        // These overloads throw unless a subclass overrides them. Only the abstract ones must
        // always work.
        throw new UnsupportedOperationException("continueWith is not implemented");
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        throw new UnsupportedOperationException("addOnCompleteListener is not implemented");
    }

    public <TContinuationResult> Task<TContinuationResult> continueWith(Executor executor, Continuation<TResult, TContinuationResult> continuation) {
        throw new UnsupportedOperationException("continueWith is not implemented");
    }

    public Task<TResult> addOnCompleteListener(Executor executor, OnCompleteListener<TResult> listener) {
        throw new UnsupportedOperationException("addOnCompleteListener is not implemented");
    }

    public abstract Task<TResult> addOnFailureListener(Executor executor, OnFailureListener listener);

    public abstract Task<TResult> addOnSuccessListener(Executor executor, OnSuccessListener<? super TResult> listener);

    /**
     * In TaskImpl this is null unless the task has failed.
     */
    public abstract Exception getException();

    /**
     * TaskImpl throws IllegalStateException before completion and RuntimeExecutionException after
     * a failure.
     */
    public abstract TResult getResult();

    public abstract boolean isComplete();

    public abstract boolean isSuccessful();
}
