package com.google.android.gms.b;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * The listeners of a u. a(f) hands the completed task to each queued listener once and forgets
 * it; a run already handing out picks up listeners queued meanwhile.
 */
final class s<TResult> {
    private final Object a = new Object();
    private Queue<r<TResult>> b;
    private boolean c;

    public final void a(r<TResult> listener) {
        synchronized (this.a) {
            if (this.b == null) {
                this.b = new ArrayDeque<>();
            }
            this.b.add(listener);
        }
    }

    public final void a(f<TResult> task) {
        synchronized (this.a) {
            if (this.b == null || this.c) {
                return;
            }
            this.c = true;
        }
        while (true) {
            r<TResult> listener;
            synchronized (this.a) {
                listener = this.b.poll();
                if (listener == null) {
                    this.c = false;
                    return;
                }
            }
            // Called outside lock a, so a listener may queue another one.
            listener.a(task);
        }
    }
}
