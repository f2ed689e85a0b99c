/*
 * Public callback for success. The result may be null.
 */
package com.google.android.gms.tasks;

/**
 * Called with the result of a task that succeeded.
 */
public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
