package com.google.android.gms.b;

import java.util.concurrent.Executor;

/**
 * In u, a() means completed, b() means completed without an exception, c() gives the result and
 * d() gives the failure.
 */
public abstract class f<TResult> {
    public abstract f<TResult> a(c listener);

    public <TContinuationResult> f<TContinuationResult> a(a<TResult, TContinuationResult> continuation) {
        // These overloads throw unless a subclass overrides them. Only the abstract ones must
        // always work.
        throw new UnsupportedOperationException("continueWith is not implemented");
    }

    public f<TResult> a(b<TResult> listener) {
        throw new UnsupportedOperationException("addOnCompleteListener is not implemented");
    }

    public <TContinuationResult> f<TContinuationResult> a(Executor executor, a<TResult, TContinuationResult> continuation) {
        throw new UnsupportedOperationException("continueWith is not implemented");
    }

    public f<TResult> a(Executor executor, b<TResult> listener) {
        throw new UnsupportedOperationException("addOnCompleteListener is not implemented");
    }

    public abstract f<TResult> a(Executor executor, c listener);

    public abstract f<TResult> a(Executor executor, d<? super TResult> listener);

    public abstract Exception d();

    public abstract TResult c();

    public abstract boolean a();

    public abstract boolean b();
}
