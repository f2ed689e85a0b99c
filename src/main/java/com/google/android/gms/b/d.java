package com.google.android.gms.b;

/**
 * Called with the result of a task that succeeded.
 */
public interface d<TResult> {
    void a(TResult result);
}
