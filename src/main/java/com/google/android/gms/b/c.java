package com.google.android.gms.b;

/**
 * Called with the failure of a task that did not succeed.
 */
public interface c {
    void a(Exception exception);
}
