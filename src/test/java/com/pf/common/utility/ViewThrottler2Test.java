/*
 * Checks the lock that ViewThrottler2 keeps over its registered views. A throttled click runs its
 * listener once per window and disables the other registered views while the clicked one stays
 * enabled. Those views come back once the main looper passes the window. A lock opened with
 * beginLock keeps views disabled through releaseAfterDelay until decrementLockDepth balances it.
 */
package com.pf.common.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ViewThrottler2Test {

    @Test
    public void secondClickInTheWindowIsDroppedAndOtherViewsComeBackAfterIt() {
        ViewThrottler2 throttler = new ViewThrottler2();
        View button = new View(RuntimeEnvironment.getApplication());
        View other = new View(RuntimeEnvironment.getApplication());
        throttler.addThrottledView(button);
        throttler.addThrottledView(other);
        // A one-element array so the lambda can change the count.
        int[] clicks = {0};
        View.OnClickListener listener = throttler.throttleClickListener(300, TimeUnit.MILLISECONDS, v -> clicks[0]++);

        listener.onClick(button);
        // Still inside the 300 ms window, so this click is dropped.
        listener.onClick(button);
        assertEquals(1, clicks[0]);
        assertTrue(button.isEnabled());
        assertFalse(other.isEnabled());

        // idleFor moves the looper clock forward 300 ms and runs every task due by then, including
        // the delayed release.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(other.isEnabled());
        listener.onClick(button);
        assertEquals(2, clicks[0]);
    }

    @Test
    public void openLockKeepsViewsOffUntilItIsBalanced() {
        ViewThrottler2 throttler = new ViewThrottler2();
        View other = new View(RuntimeEnvironment.getApplication());
        throttler.addThrottledView(other);

        throttler.beginLock(null);
        // With beginLock still open, the views are expected to stay disabled even after five
        // seconds.
        throttler.releaseAfterDelay();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(other.isEnabled());

        // This balances beginLock; the release is expected within one more second.
        throttler.decrementLockDepth();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(other.isEnabled());
        assertFalse(throttler.isLocked());
    }
}
