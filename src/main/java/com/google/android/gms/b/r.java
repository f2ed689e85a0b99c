package com.google.android.gms.b;

/**
 * A listener queued in s, handed the task once it completes.
 */
interface r<TResult> {
    void a(f<TResult> task);
}
