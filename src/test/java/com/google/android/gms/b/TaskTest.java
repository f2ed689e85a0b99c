package com.google.android.gms.b;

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

/** A task (u) completes once and hands its outcome to every listener and continuation, on the main thread by default. */
@RunWith(RobolectricTestRunner.class)
public class TaskTest {
    private static final Executor DIRECT = Runnable::run;

    @Test
    public void resultReachesListenersAddedBeforeAndAfterOnTheMainThread() throws Exception {
        final u<String> task = new u<>();
        final List<String> heard = new ArrayList<>();
        task.a(h.a, (d<String>) result -> heard.add("success " + result + onMain()));
        task.a((b<String>) t -> heard.add("complete " + t.c() + onMain()));
        task.a((c) failure -> heard.add("failure"));
        assertFalse(task.a());

        Thread worker = new Thread(() -> task.a("photo"));
        worker.start();
        worker.join();
        assertTrue(task.a());
        assertTrue(task.b());
        assertEquals("photo", task.c());
        assertNull(task.d());
        assertTrue("listeners wait for the main thread", heard.isEmpty());

        TestSupport.idleFor(10);
        assertEquals(List.of("success photo on main", "complete photo on main"), heard);

        task.a(h.a, (d<String>) result -> heard.add("late " + result));
        TestSupport.idleFor(10);
        assertEquals(List.of("success photo on main", "complete photo on main", "late photo"), heard);
    }

    @Test
    public void failureReachesFailureAndCompleteListenersAndCThrowsIt() {
        u<String> task = new u<>();
        final List<Object> heard = new ArrayList<>();
        task.a(DIRECT, (d<String>) result -> heard.add("success"));
        task.a(DIRECT, (c) heard::add);
        IllegalArgumentException failure = new IllegalArgumentException("no photo");

        task.a(failure);
        task.a(DIRECT, (b<String>) t -> heard.add(t.d()));

        assertEquals(List.of(failure, failure), heard);
        assertTrue(task.a());
        assertFalse(task.b());
        assertSame(failure, task.d());
        try {
            task.c();
            fail();
        } catch (e wrapped) {
            assertSame(failure, wrapped.getCause());
        }
    }

    @Test
    public void aTaskCompletesOnlyOnce() {
        u<String> task = new u<>();
        try {
            task.c();
            fail("c() before completion");
        } catch (IllegalStateException expected) {
        }
        try {
            task.a((Exception) null);
            fail("a null failure");
        } catch (NullPointerException expected) {
        }
        assertFalse(task.a());

        assertTrue(task.b("first"));
        assertFalse(task.b("second"));
        assertFalse(task.b(new Exception()));
        try {
            task.a("third");
            fail("completed twice");
        } catch (IllegalStateException expected) {
        }
        try {
            task.a(new Exception());
            fail("failed after completion");
        } catch (IllegalStateException expected) {
        }
        assertTrue(task.b());
        assertEquals("first", task.c());
    }

    @Test
    public void continuationsChainResultsAndFailures() {
        u<String> task = new u<>();
        f<Integer> length = task.a((a<String, Integer>) t -> t.c().length());
        f<String> doubled = length.a((a<Integer, String>) t -> "x" + (t.c() * 2));
        f<String> thrown = task.a((a<String, String>) t -> {
            throw new java.io.IOException("disk full");
        });
        u<String> failed = new u<>();
        f<String> afterFailure = failed.a((a<String, String>) t -> t.c() + " unreachable");

        task.a("photo");
        IllegalStateException failure = new IllegalStateException("no camera");
        failed.a(failure);
        assertFalse("continuations run on the main thread", length.a());
        TestSupport.idleFor(10);

        assertEquals(Integer.valueOf(5), length.c());
        assertEquals("x10", doubled.c());
        assertFalse(thrown.b());
        assertEquals("disk full", thrown.d().getMessage());
        assertSame("the failure read through c() arrives unwrapped", failure, afterFailure.d());
    }

    @Test
    public void listenerAddedWhileListenersRunIsCalledOnce() {
        final u<String> task = new u<>();
        final List<String> heard = new ArrayList<>();
        task.a(DIRECT, (b<String>) t -> {
            heard.add("first");
            task.a(DIRECT, (d<String>) result -> heard.add("second " + result));
        });

        task.a("photo");

        assertEquals(List.of("first", "second photo"), heard);
    }

    private static String onMain() {
        return Looper.myLooper() == Looper.getMainLooper() ? " on main" : " elsewhere";
    }
}
