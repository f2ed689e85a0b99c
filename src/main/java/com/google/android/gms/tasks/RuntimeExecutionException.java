/*
 * Unchecked wrapper that carries a task failure out of getResult(). ContinueWithCompletionListener
 * unwraps it again.
 */
package com.google.android.gms.tasks;

/**
 * Thrown by TaskImpl.getResult() around the failure the task completed with.
 */
public final class RuntimeExecutionException extends RuntimeException {
    public RuntimeExecutionException(Throwable cause) {
        super(cause);
    }
}
