package com.google.android.gms.b;

import java.util.concurrent.Executor;

/**
 * Runs a continuation on its executor once the task completes, and completes the task c with the
 * continuation's result or failure. A failure read through task.c() arrives as the original
 * exception, not its e wrapper.
 */
final class j<TResult, TContinuationResult> implements r<TResult> {
    private final Executor a;
    private final a<TResult, TContinuationResult> b;
    private final u<TContinuationResult> c;

    public j(Executor executor, a<TResult, TContinuationResult> continuation, u<TContinuationResult> task) {
        this.a = executor;
        this.b = continuation;
        this.c = task;
    }

    @Override
    public final void a(final f<TResult> task) {
        this.a.execute(new Runnable() {
            @Override
            public void run() {
                TContinuationResult result;
                try {
                    result = b.a(task);
                } catch (e failure) {
                    c.a(failure.getCause() instanceof Exception ? (Exception) failure.getCause() : failure);
                    return;
                } catch (Exception failure) {
                    c.a(failure);
                    return;
                }
                c.a(result);
            }
        });
    }
}
