package com.google.android.gms.b;

import java.util.concurrent.Executor;

final class n<TResult> implements r<TResult> {
    final Object b = new Object();
    private final Executor a;
    c c;

    public n(Executor executor, c listener) {
        this.a = executor;
        this.c = listener;
    }

    // Dispatches to the listener only when the task did not succeed.
    @Override
    public final void a(f<TResult> task) {
        if (!task.b()) {
            synchronized (this.b) {
                // c is read under lock b. A null listener means nothing is queued on the executor.
                if (this.c == null) {
                    return;
                }
            }
            this.a.execute(new o(this, task));
        }
    }
}
