/*
 * Holds the pending callbacks of one TaskImpl and drains them once the task is done. Any thread
 * may call add. flush removes one listener at a time under lock and calls it with the lock
 * released, so each queued listener is taken once. The flushing flag lets only one caller drain at
 * a time.
 */
package com.google.android.gms.tasks;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * The listeners of a TaskImpl. flush(task) hands the completed task to each queued listener once
 * and forgets it; a run already handing out picks up listeners queued meanwhile.
 */
final class CompletionListenerQueue<TResult> {
    private final Object lock = new Object();
    /**
     * Created on the first add. While it is still null, flush returns at once, so a task with no
     * listeners never allocates a queue.
     */
    private Queue<CompletionListener<TResult>> queue;
    private boolean flushing;

    public final void add(CompletionListener<TResult> listener) {
        synchronized (this.lock) {
            if (this.queue == null) {
                this.queue = new ArrayDeque<>();
            }
            this.queue.add(listener);
        }
    }

    public final void flush(Task<TResult> task) {
        synchronized (this.lock) {
            if (this.queue == null || this.flushing) {
                return;
            }
            this.flushing = true;
        }
        while (true) {
            CompletionListener<TResult> listener;
            synchronized (this.lock) {
                listener = this.queue.poll();
                if (listener == null) {
                    // Cleared under the same lock as the empty poll. A listener added after this
                    // point is therefore drained by its own later flush call, which finds flushing
                    // false.
                    this.flushing = false;
                    return;
                }
            }
            // Called outside the lock, so a listener may queue another one.
            listener.onComplete(task);
        }
    }
}
