/*
 * Checks that GLViewEngine.TaskManager keeps running after a task throws. The first task's
 * exception goes only to its own callback's onFailure, as the exception's toString, and the task
 * pushed after it still computes and reports success. The latch lets the test thread wait for the
 * second task, and stop runs in the finally so the manager is ended even when an assertion fails.
 */
package com.torletro.ycpclgpuimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class GLViewEngineTest {

    @Test
    public void aTaskThatThrowsFailsAloneAndTheNextTaskStillRuns() throws InterruptedException {
        // Each test builds its own manager, so no tasks are shared with other tests.
        GLViewEngine.TaskManager manager = new GLViewEngine.TaskManager();
        AtomicReference<String> failure = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        try {
            manager.pushTask(new GLViewEngine.Task2<Void>(new GLViewEngine.Callback<Void>() {
                @Override
                public void onSuccess(Object tag, Void result) {
                }

                @Override
                public void onFailure(Object tag, String msg) {
                    failure.set(msg);
                }
            }, "broken") {
                @Override
                public Void compute() {
                    // Its toString becomes "java.lang.IllegalStateException: no bitmap", the exact
                    // message the test expects in onFailure.
                    throw new IllegalStateException("no bitmap");
                }
            });
            manager.pushTask(new GLViewEngine.Task2<String>(new GLViewEngine.Callback<String>() {
                @Override
                public void onSuccess(Object tag, String result) {
                    done.countDown();
                }

                @Override
                public void onFailure(Object tag, String msg) {
                }
            }, "next") {
                @Override
                public String compute() {
                    return "drawn";
                }
            });

            // Waits at most five seconds, so a stalled manager fails the test instead of hanging
            // it. The failure is read only after this, which relies on the first-pushed task
            // having reported before the second one succeeds.
            assertTrue(done.await(5, TimeUnit.SECONDS));
            assertEquals("java.lang.IllegalStateException: no bitmap", failure.get());
        } finally {
            manager.stop();
        }
    }
}
