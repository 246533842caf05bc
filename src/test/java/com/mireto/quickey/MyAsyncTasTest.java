/*
 * Tests MyAsyncTas on its own with a bare Activity. Each task built by task() logs the thread its
 * work runs on, may block on a latch, and logs its cancel or result callback. The tests run the
 * main looper with idleUntil until enough log entries appear. They then check that two tasks
 * overlap off the UI thread and deliver on it, and that cancelling the busy dialog drops the
 * result.
 */
package com.mireto.quickey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

// a plain Application: these test SDK classes on their own, without the app's start-up
@Config(application = Application.class)
@RunWith(RobolectricTestRunner.class)
public class MyAsyncTasTest {
    /**
     * Worker threads append to this list while the test thread reads it, hence a copy-on-write
     * list.
     */
    private final List<String> log = new CopyOnWriteArrayList<>();
    /**
     * This is the thread that builds the test, and each callback compares its own thread against
     * it.
     */
    private final Thread ui = Thread.currentThread();

    /**
     * getResponse logs where it runs, waits up to 5 s on waitFor when one is given, counts down
     * done and returns null; onCancel and onResult only log.
     */
    private KRunnable task(final String name, final CountDownLatch waitFor, final CountDownLatch done) {
        return new KRunnable() {
            @Override
            public String getResponse() {
                log.add(name + (Thread.currentThread() == ui ? " ran on ui" : " ran off ui"));
                try {
                    // A timeout is logged rather than thrown, so the log shows it as an extra
                    // entry.
                    if (waitFor != null && !waitFor.await(5, TimeUnit.SECONDS)) {
                        log.add(name + " timed out");
                    }
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                done.countDown();
                return null;
            }

            @Override
            public void onCancel() {
                log.add(name + " cancelled");
            }

            @Override
            public void onResult(String response) {
                log.add(name + " got " + response + (Thread.currentThread() == ui ? " on ui" : " off ui"));
            }
        };
    }

    private void idleUntil(int entries) throws InterruptedException {
        // The loop makes at most 500 rounds of a 10 ms sleep, about 5 s, idling the main looper
        // each time so that posted callbacks run; it stops as soon as the log holds the given
        // number of entries.
        for (int i = 0; i < 500 && log.size() < entries; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void tasksRunInParallelOffTheUiThreadAndNullComesBackOnIt() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CountDownLatch bDone = new CountDownLatch(1);
        // a waits until b has run: a serial executor would hold b behind a
        new MyAsyncTas(activity, false, "checkLogin", task("a", bDone, new CountDownLatch(1))).execute();
        new MyAsyncTas(activity, false, "getOrderID", task("b", null, bDone)).execute();
        idleUntil(4);
        assertTrue(log.toString(), log.contains("a ran off ui") && log.contains("b ran off ui"));
        assertTrue(log.toString(), log.contains("a got null on ui") && log.contains("b got null on ui"));
        // Four entries means two runs and two results, with no timeout and no cancel.
        assertEquals(log.toString(), 4, log.size());
    }

    @Test
    public void cancellingTheBusyDialogCallsOnCancelAndDropsTheResult() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CountDownLatch release = new CountDownLatch(1);
        CountDownLatch done = new CountDownLatch(1);
        // With true, a busy dialog is expected while the task runs.
        new MyAsyncTas(activity, true, "checkLogin", task("a", release, done)).execute();
        idleUntil(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog is cancelled while the task is still blocked, before release lets it finish.
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        release.countDown();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // The short sleep lets the worker post its finish before the last idle; the log must then
        // hold no result entry.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[a ran off ui, a cancelled]", log.toString());
    }
}
