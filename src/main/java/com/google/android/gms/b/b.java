package com.google.android.gms.b;

/**
 * Called with the task once it completes, whether it succeeded or failed.
 */
public interface b<TResult> {
    void a(f<TResult> task);
}
