/*
 * JUnit tests of TaskImpl under Robolectric. They cover delivery of results and failures, one-time
 * completion, continuation chains, and a listener added from inside another. Callbacks on
 * TaskExecutors.MAIN_THREAD, the default, are only posted, so those tests complete the task and
 * call TestSupport.idleFor before asserting. Callbacks on DIRECT run inline on the completing or
 * registering thread, so their effects can be asserted straight away.
 */
package com.google.android.gms.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import dream.villa.flash.camera.TestSupport;

/** A task (TaskImpl) completes once and hands its outcome to every listener and continuation, on the main thread by default. */
@RunWith(RobolectricTestRunner.class)
public class TaskTest {
    private static final Executor DIRECT = Runnable::run;

    @Test
    public void resultReachesListenersAddedBeforeAndAfterOnTheMainThread() throws Exception {
        final TaskImpl<String> task = new TaskImpl<>();
        final List<String> heard = new ArrayList<>();
        // Each entry ends with onMain(), so the expected text also proves which thread ran the
        // callback.
        task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, result -> heard.add("success " + result + onMain()));
        task.addOnCompleteListener(t -> heard.add("complete " + t.getResult() + onMain()));
        // Never fires for this successful task, so "failure" must not appear in the expected list.
        task.addOnFailureListener(failure -> heard.add("failure"));
        assertFalse(task.isComplete());

        // Completes the task from another thread. join waits for that thread, and because the
        // listeners were only posted to the main looper, nothing has been recorded yet.
        Thread worker = new Thread(() -> task.setResult("photo"));
        worker.start();
        worker.join();
        assertTrue(task.isComplete());
        assertTrue(task.isSuccessful());
        assertEquals("photo", task.getResult());
        assertNull(task.getException());
        assertTrue("listeners wait for the main thread", heard.isEmpty());

        TestSupport.idleFor(10);
        // Success comes before complete because the queue drains in registration order and the
        // looper runs posts in order.
        assertEquals(List.of("success photo on main", "complete photo on main"), heard);

        // Added after completion, so flushIfComplete drains it during this call and it runs at the
        // next idle.
        task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, result -> heard.add("late " + result));
        TestSupport.idleFor(10);
        assertEquals(List.of("success photo on main", "complete photo on main", "late photo"), heard);
    }

    @Test
    public void failureReachesFailureAndCompleteListenersAndGetResultThrowsIt() {
        TaskImpl<String> task = new TaskImpl<>();
        final List<Object> heard = new ArrayList<>();
        task.addOnSuccessListener(DIRECT, result -> heard.add("success"));
        // Records the exception object itself. assertEquals then compares the exceptions with
        // Object.equals, which tests identity.
        task.addOnFailureListener(DIRECT, heard::add);
        IllegalArgumentException failure = new IllegalArgumentException("no photo");

        task.setException(failure);
        // Added after setException, so with DIRECT it runs inside this call and supplies the
        // second entry.
        task.addOnCompleteListener(DIRECT, t -> heard.add(t.getException()));

        assertEquals(List.of(failure, failure), heard);
        assertTrue(task.isComplete());
        assertFalse(task.isSuccessful());
        assertSame(failure, task.getException());
        try {
            task.getResult();
            fail();
        } catch (RuntimeExecutionException wrapped) {
            assertSame(failure, wrapped.getCause());
        }
    }

    @Test
    public void aTaskCompletesOnlyOnce() {
        TaskImpl<String> task = new TaskImpl<>();
        try {
            task.getResult();
            fail("getResult() before completion");
        } catch (IllegalStateException expected) {
        }
        try {
            // Rejected with NullPointerException before the lock is taken, so the task is still
            // incomplete afterwards.
            task.setException(null);
            fail("a null failure");
        } catch (NullPointerException expected) {
        }
        assertFalse(task.isComplete());

        // The first completer wins: later try* calls return false, set* calls throw, and "first"
        // stays the result.
        assertTrue(task.trySetResult("first"));
        assertFalse(task.trySetResult("second"));
        assertFalse(task.trySetException(new Exception()));
        try {
            task.setResult("third");
            fail("completed twice");
        } catch (IllegalStateException expected) {
        }
        try {
            task.setException(new Exception());
            fail("failed after completion");
        } catch (IllegalStateException expected) {
        }
        assertTrue(task.isSuccessful());
        assertEquals("first", task.getResult());
    }

    @Test
    public void continuationsChainResultsAndFailures() {
        TaskImpl<String> task = new TaskImpl<>();
        // Uses the default executor, so nothing runs until the main looper idles. "photo" gives
        // length 5, and the next step gives "x" + 5 * 2 = "x10".
        Task<Integer> length = task.continueWith(t -> t.getResult().length());
        // Registered on length before length completes. It runs once length's own continuation has
        // set 5.
        Task<String> doubled = length.continueWith(t -> "x" + (t.getResult() * 2));
        Task<String> thrown = task.continueWith(t -> {
            // A checked exception from then() becomes thrown's failure as it is, message included.
            throw new java.io.IOException("disk full");
        });
        TaskImpl<String> failed = new TaskImpl<>();
        // t.getResult() throws RuntimeExecutionException around failure.
        // ContinueWithCompletionListener unwraps it, so afterFailure fails with the same instance.
        Task<String> afterFailure = failed.continueWith(t -> t.getResult() + " unreachable");

        task.setResult("photo");
        IllegalStateException failure = new IllegalStateException("no camera");
        failed.setException(failure);
        assertFalse("continuations run on the main thread", length.isComplete());
        TestSupport.idleFor(10);

        assertEquals(Integer.valueOf(5), length.getResult());
        assertEquals("x10", doubled.getResult());
        assertFalse(thrown.isSuccessful());
        assertEquals("disk full", thrown.getException().getMessage());
        assertSame("the failure read through getResult() arrives unwrapped", failure, afterFailure.getException());
    }

    @Test
    public void listenerAddedWhileListenersRunIsCalledOnce() {
        final TaskImpl<String> task = new TaskImpl<>();
        final List<String> heard = new ArrayList<>();
        task.addOnCompleteListener(DIRECT, t -> {
            heard.add("first");
            // Added while the drain is running. This add's flush sees flushing set and returns,
            // and the running loop polls the new listener next, so it runs once, right after the
            // first.
            task.addOnSuccessListener(DIRECT, result -> heard.add("second " + result));
        });

        task.setResult("photo");

        assertEquals(List.of("first", "second photo"), heard);
    }

    private static String onMain() {
        return Looper.myLooper() == Looper.getMainLooper() ? " on main" : " elsewhere";
    }
}
