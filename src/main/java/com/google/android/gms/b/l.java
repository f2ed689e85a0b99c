package com.google.android.gms.b;

import java.util.concurrent.Executor;

/**
 * Hands the completed task to a complete listener on its executor.
 */
final class l<TResult> implements r<TResult> {
    private final Executor a;
    private final b<TResult> b;

    public l(Executor executor, b<TResult> listener) {
        this.a = executor;
        this.b = listener;
    }

    @Override
    public final void a(final f<TResult> task) {
        this.a.execute(new Runnable() {
            @Override
            public void run() {
                b.a(task);
            }
        });
    }
}
