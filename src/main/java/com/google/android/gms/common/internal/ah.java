package com.google.android.gms.common.internal;

/**
 * a(boolean, Object) checks a state, a(T, Object) a reference; the message is String.valueOf(message).
 */
public final class ah {
    public static void a(boolean expression, Object message) {
        if (!expression) {
            throw new IllegalStateException(String.valueOf(message));
        }
    }

    public static <T> T a(T reference, Object message) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return reference;
    }
}
