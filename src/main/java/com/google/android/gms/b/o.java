package com.google.android.gms.b;

/**
 * Queued by n: calls n's failure listener with the task's exception, under n's lock b.
 */
final class o implements Runnable {
    private final n<?> a;
    private final f<?> b;

    o(n<?> listener, f<?> task) {
        this.a = listener;
        this.b = task;
    }

    @Override
    public final void run() {
        synchronized (this.a.b) {
            if (this.a.c != null) {
                this.a.c.a(this.b.d());
            }
        }
    }
}
