package com.pf.common.utility;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import collections.WeakIdentityMap;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Prevents users from tapping a UI element in a short period of time.
 *
 * A {@link Handler} is attached to the class to coordinate triggering and finishing of
 * "throttling". Registered views have a third state they can be in that we classify as "locked".
 * A view is locked by throttler if it was deemed "clickable" (enabled) prior to the start of
 * throttling. This way, we don't accidentally re-enable views which were already disabled.
 *
 * Taps are prevented with {@link View#setEnabled(boolean)}.
 *
 * {@link ViewThrottler#throttleClick(OnClickListener)} affects all registered views causing
 * each of them to become disabled as soon as one of them is tapped.
 * {@link ViewThrottler#setSeekBarListener(SeekBar, OnSeekBarChangeListener)} opts to
 * throttle taps along the whole tracking touch lifecycle.
 */
public class ViewThrottler {
    private static final long DEFAULT_THROTTLE_PRESS_INTERVAL_MILLISECONDS = 400L;
    /**
     * Weak identity sets so registered views can be collected without unregistering.
     */
    public final Set<View> throttledViews = Collections.newSetFromMap(new WeakIdentityMap<View, Boolean>());
    public final Set<View> disabledViews = Collections.newSetFromMap(new WeakIdentityMap<View, Boolean>());
    public long timeoutMs = DEFAULT_THROTTLE_PRESS_INTERVAL_MILLISECONDS;
    public boolean throttling;
    public int holdCount;

    @SuppressLint("HandlerLeak")
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 is the timed end of throttling; lock() cancels it and scheduleRelease()
            // re-posts it.
            if (msg.what == 1)
                enableAll();
        }
    };

    public class ThrottledListener<T> {
        public final T listener;
        public final long timeoutMs;

        public ThrottledListener(T listener, long timeoutMs) {
            this.listener = listener;
            this.timeoutMs = timeoutMs;
        }

        public boolean isThrottled(View sender) {
            return tryAcquire(timeoutMs, sender);
        }

        @Override
        public String toString() {
            return "ThrottledListener [mListener=" + listener + ", mTimeoutMs=" + timeoutMs + "]";
        }
    }

    public class ThrottledClickListener extends ThrottledListener<OnClickListener> implements OnClickListener {
        public ThrottledClickListener(OnClickListener listener, long timeoutMs) {
            super(listener, timeoutMs);
        }

        @Override
        public void onClick(View v) {
            // Rejected taps still re-arm the timeout, so rapid tapping keeps extending the
            // throttle.
            if (super.isThrottled(v))
                return;
            // On the very first press...
            listener.onClick(v);
            scheduleRelease(v);
        }
    }

    public class ThrottledSeekBarListener extends ThrottledListener<OnSeekBarChangeListener> implements OnSeekBarChangeListener {
        public boolean suppressed;

        public ThrottledSeekBarListener(OnSeekBarChangeListener listener, long timeoutMs) {
            super(listener, timeoutMs);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Since tap might be rejected, we do suppressed check NOT based on user tap but based on
            // actual tap acceptance / rejection.
            if (!suppressed)
                listener.onProgressChanged(seekBar, progress, fromUser);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // For non-throttled listener, auto-lock can be ignored if the event is throttled.
            suppressed = super.isThrottled(seekBar);
            if (suppressed)
                return;

            // Holding keeps views locked for the whole drag regardless of the timeout.
            ViewThrottler.this.hold(seekBar);
            listener.onStartTrackingTouch(seekBar);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (!suppressed)
                listener.onStopTrackingTouch(seekBar);
            else
                suppressed = false;

            // Runs even when suppressed, although only accepted starts called hold(); release()
            // ignores a zero count.
            ViewThrottler.this.release();
            // The seekbar itself is disabled after the drag so it is throttled like the other
            // views.
            ViewThrottler.this.disableView(seekBar);
        }
    }

    public OnClickListener throttleClick(long timeout, TimeUnit timeUnit, OnClickListener listener) {
        return new ThrottledClickListener(listener, timeUnit.toMillis(timeout));
    }

    public OnClickListener throttleClick(OnClickListener listener) {
        return throttleClick(DEFAULT_THROTTLE_PRESS_INTERVAL_MILLISECONDS, TimeUnit.MILLISECONDS, listener);
    }

    public void setSeekBarListener(SeekBar seekBar, long timeout, TimeUnit timeUnit, OnSeekBarChangeListener listener) {
        final ThrottledSeekBarListener throttled = new ThrottledSeekBarListener(listener, timeUnit.toMillis(timeout));
        seekBar.setOnSeekBarChangeListener(throttled);
        throttleView(seekBar);
    }

    public void setSeekBarListener(SeekBar seekBar, OnSeekBarChangeListener listener) {
        setSeekBarListener(seekBar, DEFAULT_THROTTLE_PRESS_INTERVAL_MILLISECONDS, TimeUnit.MILLISECONDS, listener);
    }

    @UiThread
    public void startThrottle() {
        scheduleRelease(null);
    }

    /**
     * Note that it's important to throttle views in a state where they can be clicked.
     */
    public void throttleView(View view) {
        if (view != null) {
            throttledViews.add(view);
            if (throttling) {
                disableView(view);
            }
        }
    }

    public final void disableOthers(View excluded) {
        for (View view: throttledViews) {
            if (view != excluded) {
                disableView(view);
            }
        }
    }

    public final void disableView(View view) {
        // Only views that were enabled are recorded, so enableAll never enables a view the app
        // disabled.
        if (view != null && view.isEnabled()) {
            view.setEnabled(false);
            disabledViews.add(view);
        }
    }

    // Hold must be paired with release.
    public final void hold(@Nullable View sender) {
        ++holdCount;
        lock(sender);
    }

    public final void enableAll() {
        for (View view: disabledViews) {
            view.setEnabled(true);
        }
        disabledViews.clear();
        throttling = false;
    }

    public final void scheduleRelease(@Nullable View sender) {
        lock(sender);
        // While held, no timer is posted; release() posts it when the last hold ends.
        if (holdCount == 0)
            handler.sendEmptyMessageDelayed(1, timeoutMs);
    }

    /**
     * Returns true when already throttling (reject); the first caller's timeout is used for the
     * whole window.
     */
    public final boolean tryAcquire(long timeoutMs, @Nullable View sender) {
        boolean acquired = !throttling;
        if (!throttling)
            this.timeoutMs = timeoutMs;
        scheduleRelease(sender);
        return !acquired;
    }

    public final void lock(@Nullable View sender) {
        // Other views are disabled only on the transition into throttling; the sender stays
        // enabled.
        if (!throttling)
            disableOthers(sender);
        throttling = true;
        handler.removeMessages(1);
    }

    public final void release() {
        if (holdCount > 0) {
            if (--holdCount == 0) {
                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1, timeoutMs);
            }
        }
    }


    /**
     * Something that hands out the throttler its views register with.
     */
    public interface Holder {
        ViewThrottler getThrottler();
    }
}
