/*
 * Throttles input across a set of registered views on the main thread. A throttled listener calls
 * acquireLock. If no period is running, every enabled registered view except the sender is
 * disabled, throttling is set and a delayed MSG_END_THROTTLING is posted. A call during a period
 * reports that and pushes the release back. The message runs enableAllViews, which re-enables only
 * the views this class disabled. lockDepth holds a period open while seek bars are dragged, and
 * the release is posted only when the last drag ends.
 */
package com.pf.common.utility;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.SeekBar;

import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.torletro.youcammakeup.Globals;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import collections.WeakIdentityMap;

public final class ViewThrottler2 {
    /**
     * Chosen from Globals.getYearClass: 150 ms when it is 2016 or later, otherwise 400 ms.
     */
    public static final long DEFAULT_THROTTLE_MS = Globals.getYearClass() >= 2016 ? 150 : 400;

    /**
     * Bound to the main looper, so the release runs on the UI thread whatever thread posted it.
     */
    @SuppressLint("HandlerLeak")
    public final Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_END_THROTTLING) {
                enableAllViews();
            }
        }
    };

    public final Set<View> registeredViews = Collections.newSetFromMap(new WeakIdentityMap<View, Boolean>());
    /**
     * Holds only the views this class switched off, so a view that was already disabled stays
     * disabled after the release.
     */
    public final Set<View> disabledViews = Collections.newSetFromMap(new WeakIdentityMap<View, Boolean>());

    private static final int MSG_END_THROTTLING = 1;
    public boolean throttling;
    /**
     * Replaced only when a period starts, so calls during a period keep its first delay;
     * decrementLockDepth also uses this value.
     */
    public long throttleMs = DEFAULT_THROTTLE_MS;
    /**
     * Number of seek-bar drags in progress; while it is above zero, scheduleRelease posts no
     * release.
     */
    public int lockDepth;

    public void setThrottledSeekBarListener(SeekBar seekBar, long throttleTime, TimeUnit throttleUnit, SeekBar.OnSeekBarChangeListener listener) {
        seekBar.setOnSeekBarChangeListener(new ThrottledSeekBarListener(listener, throttleUnit.toMillis(throttleTime)));
        addThrottledView(seekBar);
    }

    public void setSeekBarListener(SeekBar seekBar, SeekBar.OnSeekBarChangeListener listener) {
        setThrottledSeekBarListener(seekBar, DEFAULT_THROTTLE_MS, TimeUnit.MILLISECONDS, listener);
    }

    @UiThread
    public void releaseAfterDelay(){
        // A null sender matches no view, so every registered view is disabled.
        scheduleRelease(null);
    }

    /**
     * Starts throttling for the given time.
     *
     * @return true if throttling was already active
     */
    @UiThread
    public boolean tryAcquire(long throttleTime, TimeUnit throttleUnit, @Nullable View sender) {
        return acquireLock(throttleUnit.toMillis(throttleTime), sender);
    }

    public void addThrottledView(View view) {
        if (view != null) {
            // A view added during a period is disabled at once and re-enabled with the rest.
            registeredViews.add(view);
            if (throttling) {
                disableView(view);
            }
        }
    }

    public final void disableOtherViews(View sender) {
        for (View v : registeredViews) {
            if (v != sender) {
                disableView(v);
            }
        }
    }

    public final void disableView(View v) {
        if (v != null && v.isEnabled()) {
            v.setEnabled(false);
            disabledViews.add(v);
        }
    }

    public boolean isLocked() {
        return throttling;
    }

    /**
     * Starts or extends throttling and schedules the release.
     *
     * @return true if and only if throttling was already active when this method was called. In any case,
     * the throttling state is updated upon completion of this method
     */
    public final boolean acquireLock(long throttleMs, @Nullable View sender) {
        // Example: acquireLock(300) when idle sets throttleMs to 300, disables the other views,
        // posts the release and returns false. A call 100 ms later returns true and reposts, so
        // the release comes 300 ms after that second call.
        final boolean alreadyThrottling = throttling;
        if (!alreadyThrottling) {
            this.throttleMs = throttleMs;
        }
        scheduleRelease(sender);
        return alreadyThrottling;
    }

    /**
     * Increments the lock depth and locks the views. Balanced by {@link #decrementLockDepth()}.
     */
    public final void beginLock(@Nullable View sender) {
        ++lockDepth;
        lockViews(sender);
    }

    /**
     * Decrements the lock depth and schedules the release once it reaches zero.
     */
    public final void decrementLockDepth() {
        // The zero guard keeps the depth from going negative. Only the decrement that reaches zero
        // posts a release, after clearing any pending one.
        if (lockDepth > 0 && --lockDepth == 0) {
            handler.removeMessages(MSG_END_THROTTLING);
            handler.sendEmptyMessageDelayed(MSG_END_THROTTLING, throttleMs);
        }
    }

    public final void enableAllViews() {
        for (View v : disabledViews) {
            v.setEnabled(true);
        }
        disabledViews.clear();
        // Ends the period as well, so the next acquireLock starts a new one and may take a new
        // delay.
        throttling = false;
    }

    public void cancelPending() {
        handler.removeMessages(MSG_END_THROTTLING);
        enableAllViews();
    }

    /** Ends the lock now (the views are enabled again), as cancelPending. */
    public void unlock() {
        cancelPending();
    }

    public final void scheduleRelease(@Nullable View sender) {
        // lockViews clears any pending message first, so at most one release is queued. While
        // drags are open none is posted, and decrementLockDepth posts it later.
        lockViews(sender);
        if (lockDepth == 0) {
            handler.sendEmptyMessageDelayed(MSG_END_THROTTLING, throttleMs);
        }
    }

    public final void lockViews(@Nullable View sender) {
        // Views are disabled only when a period starts; a later sender in the same period stays as
        // it was.
        if (!throttling) {
            disableOtherViews(sender);
        }
        throttling = true;
        handler.removeMessages(MSG_END_THROTTLING);
    }

    /**
     * A click listener that ignores taps in an interval as to prevent an accidental double tap.
     */
    public View.OnClickListener throttleClickListener(long throttleTime, TimeUnit unit, View.OnClickListener delegate) {
        return new ThrottledClickListener(delegate, unit.toMillis(throttleTime));
    }

    public View.OnClickListener throttleClickListener(View.OnClickListener delegate) {
        return throttleClickListener(DEFAULT_THROTTLE_MS, TimeUnit.MILLISECONDS, delegate);
    }

    // The names callers use for throttleClickListener(delegate).
    public View.OnClickListener throttle(View.OnClickListener delegate) {
        return throttleClickListener(delegate);
    }

    public View.OnClickListener wrap(View.OnClickListener delegate) {
        return throttleClickListener(delegate);
    }

    public View.OnLongClickListener throttleLongClickListener(long throttleTime, TimeUnit unit, View.OnLongClickListener delegate) {
        return new ThrottledLongClickListener(delegate, unit.toMillis(throttleTime));
    }

    public View.OnLongClickListener throttleLongClickListener(View.OnLongClickListener delegate) {
        return throttleLongClickListener(DEFAULT_THROTTLE_MS, TimeUnit.MILLISECONDS, delegate);
    }

    /**
     * isThrottled is not a pure query: each call starts or extends a period through acquireLock,
     * even when it returns true.
     */
    public class ThrottledListener<T> {
        public final T listener;
        public final long timeoutMs;

        public ThrottledListener(T listener, long timeoutMs) {
            this.listener = listener;
            this.timeoutMs = timeoutMs;
        }

        public boolean isThrottled(View sender) {
            return ViewThrottler2.this.acquireLock(timeoutMs, sender);
        }

        @Override
        public String toString() {
            return "ThrottledListener [mListener=" + listener
                    + ", mTimeoutMs=" + timeoutMs + "]";
        }
    }

    public class ThrottledSeekBarListener extends ThrottledListener<SeekBar.OnSeekBarChangeListener> implements SeekBar.OnSeekBarChangeListener {
        /**
         * Set per drag: a drag that starts inside a period has all its events dropped, from start
         * to stop.
         */
        public boolean locked;

        public ThrottledSeekBarListener(SeekBar.OnSeekBarChangeListener listener, long timeoutMs) {
            super(listener, timeoutMs);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            locked = isThrottled(seekBar);
            if (!locked) {
                // Must follow isThrottled: acquireLock posted a release while the depth was zero,
                // and beginLock's lockViews removes it, so the period lasts until the drag stops.
                ViewThrottler2.this.beginLock(seekBar);
                listener.onStartTrackingTouch(seekBar);
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (!locked) {
                listener.onProgressChanged(seekBar, progress, fromUser);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (!locked) {
                listener.onStopTrackingTouch(seekBar);
            } else {
                locked = false;
            }
            decrementLockDepth();
            // disableOtherViews spared the sender, so the bar itself is now disabled too and comes
            // back with the others at release.
            disableView(seekBar);
        }
    }

    public class ThrottledClickListener extends ThrottledListener<View.OnClickListener> implements View.OnClickListener {
        public ThrottledClickListener(View.OnClickListener listener, long timeoutMs) {
            super(listener, timeoutMs);
        }

        @Override
        public void onClick(View v) {
            if (isThrottled(v)) {
                return;
            }

            listener.onClick(v);
            // Restarts the delay from when the delegate returns, since lockViews drops the release
            // posted by isThrottled.
            scheduleRelease(v);
        }
    }

    public class ThrottledLongClickListener extends ThrottledListener<View.OnLongClickListener> implements View.OnLongClickListener {
        public ThrottledLongClickListener(View.OnLongClickListener listener, long timeoutMs) {
            super(listener, timeoutMs);
        }

        @Override
        public boolean onLongClick(View v) {
            if (isThrottled(v)){
                // Returning false leaves a dropped long click unconsumed.
                return false;
            }

            boolean ret = listener.onLongClick(v);
            scheduleRelease(v);
            return ret;
        }
    }

    public interface ThrottlerHolder {
        ViewThrottler2 getThrottler();
    }
}
