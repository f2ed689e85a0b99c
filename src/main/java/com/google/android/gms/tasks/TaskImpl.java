/*
 * The concrete task. setResult, setException, trySetResult and trySetException each record
 * completion once under lock and then call listenerQueue.flush(this) after releasing the lock.
 * Every registration method queues an adapter and then calls flushIfComplete. A listener added
 * before completion therefore runs when the task completes, and one added afterwards runs during
 * its own registration. Readers take the same lock as writers, so a thread that sees complete also
 * sees the result or exception stored with it.
 */
package com.google.android.gms.tasks;

import com.google.android.gms.common.internal.Preconditions;

import java.util.concurrent.Executor;

/**
 * Completes only once; complete, result and exception are guarded by lock. After completion,
 * setResult and setException run checkNotComplete() again, while trySetResult and trySetException
 * return false.
 */
final class TaskImpl<TResult> extends Task<TResult> {
    private final Object lock = new Object();
    /**
     * Guarded by its own lock rather than by lock, so flushing, and the listeners it calls, never
     * hold the task's lock.
     */
    private final CompletionListenerQueue<TResult> listenerQueue = new CompletionListenerQueue<>();
    private boolean complete;
    private TResult result;
    /**
     * Written only by setException and trySetException, which both reject null first. A non-null
     * value here therefore always means the task failed.
     */
    private Exception exception;

    private final void checkComplete() {
        Preconditions.checkState(this.complete, "Task is not yet complete");
    }

    private final void checkNotComplete() {
        Preconditions.checkState(!this.complete, "Task is already complete");
    }

    /**
     * A listener registered after completion still reaches listenerQueue.flush(this) through this
     * method. Before completion, that call is left to the completing method.
     */
    private final void flushIfComplete() {
        synchronized (this.lock) {
            // The listener was queued before this check. Either complete is already set and this
            // call drains it, or the completer has not set it yet and its own later flush will
            // find the listener.
            if (!this.complete) {
                return;
            }
        }
        this.listenerQueue.flush(this);
    }

    @Override
    public final <TContinuationResult> Task<TContinuationResult> continueWith(Continuation<TResult, TContinuationResult> continuation) {
        // The overloads without an executor all use TaskExecutors.MAIN_THREAD.
        return continueWith(TaskExecutors.MAIN_THREAD, continuation);
    }

    @Override
    public final Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        return addOnCompleteListener(TaskExecutors.MAIN_THREAD, listener);
    }

    @Override
    public final Task<TResult> addOnFailureListener(OnFailureListener listener) {
        return addOnFailureListener(TaskExecutors.MAIN_THREAD, listener);
    }

    @Override
    public final <TContinuationResult> Task<TContinuationResult> continueWith(Executor executor, Continuation<TResult, TContinuationResult> continuation) {
        // Returns the new task, not this one, so callers chain on the continuation's result.
        TaskImpl continuationTask = new TaskImpl<>();
        // The listener is queued first and the flush comes second. In the reverse order, a
        // completion landing between the two steps would flush an empty queue, and this listener
        // would never run.
        this.listenerQueue.add(new ContinueWithCompletionListener(executor, continuation, continuationTask));
        flushIfComplete();
        return continuationTask;
    }

    @Override
    public final Task<TResult> addOnCompleteListener(Executor executor, OnCompleteListener<TResult> listener) {
        this.listenerQueue.add(new OnCompleteCompletionListener(executor, listener));
        flushIfComplete();
        // Returns this task rather than a new one, so registrations chain on the same outcome,
        // e.g. task.addOnSuccessListener(e, s).addOnFailureListener(e, f).
        return this;
    }

    @Override
    public final Task<TResult> addOnFailureListener(Executor executor, OnFailureListener listener) {
        this.listenerQueue.add(new OnFailureCompletionListener(executor, listener));
        flushIfComplete();
        return this;
    }

    @Override
    public final Task<TResult> addOnSuccessListener(Executor executor, OnSuccessListener<? super TResult> listener) {
        this.listenerQueue.add(new OnSuccessCompletionListener(executor, listener));
        flushIfComplete();
        return this;
    }

    public final void setException(Exception exception) {
        // Preconditions.checkNotNull throws NullPointerException before the lock is taken, so a
        // null argument leaves the task incomplete.
        Preconditions.checkNotNull(exception, "Exception must not be null");
        synchronized (this.lock) {
            // checkNotComplete() is checked under the same lock that sets complete, so two
            // completers cannot both pass it.
            checkNotComplete();
            this.complete = true;
            this.exception = exception;
        }
        // listenerQueue.flush(this) is called after the lock is released, so whatever it runs does
        // not hold the lock.
        this.listenerQueue.flush(this);
    }

    public final void setResult(TResult result) {
        synchronized (this.lock) {
            // A second completion throws IllegalStateException here. The first outcome stays in
            // place and the flush below is skipped.
            checkNotComplete();
            this.complete = true;
            this.result = result;
        }
        this.listenerQueue.flush(this);
    }

    @Override
    public final boolean isComplete() {
        synchronized (this.lock) {
            return this.complete;
        }
    }

    @Override
    public final boolean isSuccessful() {
        synchronized (this.lock) {
            // A null result still counts as success. Only a stored exception makes this false.
            return this.complete && this.exception == null;
        }
    }

    public final boolean trySetException(Exception exception) {
        // Null still throws even when the task is already complete, because this check runs before
        // complete is looked at.
        Preconditions.checkNotNull(exception, "Exception must not be null");
        synchronized (this.lock) {
            // Returns false instead of overwriting, so among racing completers the first outcome
            // stays.
            if (this.complete) {
                return false;
            }
            this.complete = true;
            this.exception = exception;
        }
        // Only the call that set complete reaches this flush. Losing calls return false above
        // without flushing.
        this.listenerQueue.flush(this);
        return true;
    }

    /**
     * Behaves like setResult but returns false instead of throwing once the task is complete. For
     * example, trySetResult("first") returns true, then trySetResult("second") returns false, and
     * getResult() stays "first".
     */
    public final boolean trySetResult(TResult result) {
        synchronized (this.lock) {
            if (this.complete) {
                return false;
            }
            this.complete = true;
            this.result = result;
        }
        this.listenerQueue.flush(this);
        return true;
    }

    @Override
    public final TResult getResult() {
        synchronized (this.lock) {
            // Runs before the exception check, so an incomplete task throws IllegalStateException
            // instead of returning a null result.
            checkComplete();
            if (this.exception != null) {
                // A stored exception makes getResult() throw instead of returning result.
                throw new RuntimeExecutionException(this.exception);
            }
            return this.result;
        }
    }

    @Override
    public final Exception getException() {
        synchronized (this.lock) {
            // Null both before completion and after a successful one.
            return this.exception;
        }
    }
}
