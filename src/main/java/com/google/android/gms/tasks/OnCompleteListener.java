/*
 * Public callback for any outcome, registered with addOnCompleteListener.
 */
package com.google.android.gms.tasks;

/**
 * Called with the task once it completes, whether it succeeded or failed.
 */
public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
