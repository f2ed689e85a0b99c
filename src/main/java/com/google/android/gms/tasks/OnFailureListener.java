/*
 * Public callback for failures. It receives getException() of the failed task, not the getResult()
 * wrapper.
 */
package com.google.android.gms.tasks;

/**
 * Called with the failure of a task that did not succeed.
 */
public interface OnFailureListener {
    void onFailure(Exception exception);
}
