package com.google.android.gms.b;

import com.google.android.gms.common.internal.ah;

import java.util.concurrent.Executor;

/**
 * Completes only once; c, d and e are guarded by lock a. After completion, a(...) runs f() again,
 * while b(...) returns false.
 */
final class u<TResult> extends f<TResult> {
    private final Object a = new Object();
    private final s<TResult> b = new s<>();
    private boolean c;
    private TResult d;
    private Exception e;

    private final void e() {
        ah.a(this.c, "Task is not yet complete");
    }

    private final void f() {
        ah.a(!this.c, "Task is already complete");
    }

    /**
     * A listener registered after completion still reaches b.a(this) through this method. Before
     * completion, that call is left to the completing method.
     */
    private final void g() {
        synchronized (this.a) {
            if (!this.c) {
                return;
            }
        }
        this.b.a(this);
    }

    @Override
    public final <TContinuationResult> f<TContinuationResult> a(a<TResult, TContinuationResult> continuation) {
        // The overloads without an executor all use h.a.
        return a(h.a, continuation);
    }

    @Override
    public final f<TResult> a(b<TResult> listener) {
        return a(h.a, listener);
    }

    @Override
    public final f<TResult> a(c listener) {
        return a(h.a, listener);
    }

    @Override
    public final <TContinuationResult> f<TContinuationResult> a(Executor executor, a<TResult, TContinuationResult> continuation) {
        // Returns the new task, not this one, so callers chain on the continuation's result.
        u continuationTask = new u<>();
        this.b.a(new j(executor, continuation, continuationTask));
        g();
        return continuationTask;
    }

    @Override
    public final f<TResult> a(Executor executor, b<TResult> listener) {
        this.b.a(new l(executor, listener));
        g();
        return this;
    }

    @Override
    public final f<TResult> a(Executor executor, c listener) {
        this.b.a(new n(executor, listener));
        g();
        return this;
    }

    @Override
    public final f<TResult> a(Executor executor, d<? super TResult> listener) {
        this.b.a(new p(executor, listener));
        g();
        return this;
    }

    public final void a(Exception exception) {
        ah.a(exception, "Exception must not be null");
        synchronized (this.a) {
            // f() is checked under the same lock that sets c, so two completers cannot both pass
            // it.
            f();
            this.c = true;
            this.e = exception;
        }
        // b.a(this) is called after lock a is released, so whatever it runs does not hold the
        // lock.
        this.b.a(this);
    }

    public final void a(TResult result) {
        synchronized (this.a) {
            f();
            this.c = true;
            this.d = result;
        }
        this.b.a(this);
    }

    @Override
    public final boolean a() {
        boolean z;
        synchronized (this.a) {
            z = this.c;
        }
        return z;
    }

    @Override
    public final boolean b() {
        boolean z;
        synchronized (this.a) {
            // A null result still counts as success. Only a stored exception makes this false.
            z = this.c && this.e == null;
        }
        return z;
    }

    public final boolean b(Exception exception) {
        ah.a(exception, "Exception must not be null");
        synchronized (this.a) {
            // Returns false instead of overwriting, so among racing completers the first outcome
            // stays.
            if (this.c) {
                return false;
            }
            this.c = true;
            this.e = exception;
        }
        this.b.a(this);
        return true;
    }

    public final boolean b(TResult result) {
        synchronized (this.a) {
            if (this.c) {
                return false;
            }
            this.c = true;
            this.d = result;
        }
        this.b.a(this);
        return true;
    }

    @Override
    public final TResult c() {
        TResult result;
        synchronized (this.a) {
            e();
            if (this.e != null) {
                // A stored exception makes c() throw instead of returning d.
                throw new e(this.e);
            }
            result = this.d;
        }
        return result;
    }

    @Override
    public final Exception d() {
        Exception exception;
        synchronized (this.a) {
            // Null both before completion and after a successful one.
            exception = this.e;
        }
        return exception;
    }
}
