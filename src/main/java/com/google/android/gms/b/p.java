package com.google.android.gms.b;

import java.util.concurrent.Executor;

/**
 * Hands the result of a task that succeeded to a success listener on its executor.
 */
final class p<TResult> implements r<TResult> {
    private final Executor a;
    private final d<? super TResult> b;

    public p(Executor executor, d<? super TResult> listener) {
        this.a = executor;
        this.b = listener;
    }

    @Override
    public final void a(final f<TResult> task) {
        if (task.b()) {
            this.a.execute(new Runnable() {
                @Override
                public void run() {
                    b.a(task.c());
                }
            });
        }
    }
}
