package com.google.android.gms.b;

/**
 * Thrown by u.c() around the failure the task completed with.
 */
public final class e extends RuntimeException {
    public e(Throwable cause) {
        super(cause);
    }
}
