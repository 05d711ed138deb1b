package app.multilayer;

import android.app.Activity;

import androidx.annotation.StringRes;
import androidx.annotation.UiThread;

import com.pf.common.utility.ViewThrottler2;
import com.torletro.youcammakeup.unit.BusySession;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

/**
 * What a screen (BaseFragmentActivity and its Support) offers the panels and controllers it hosts:
 * a busy indicator, ownership of subscriptions, a click throttler, its activity as it comes and
 * goes, and tasks run once it is shown. The other names callers use forward to these. Its throttler is
 * the one a view of the screen finds through its context (ViewThrottler2.ThrottlerHolder: SeekBarUnit).
 */
public interface ActivityHost extends DisposableHost, ViewThrottler2.ThrottlerHolder {
    BusySession showBusyIndicator();

    /** A busy indicator shown after the delay, with the label (0 for none). */
    BusySession showBusyIndicatorFor(long showDelayMillis, @StringRes int labelResId);

    void addDisposable(Disposable disposable);

    ViewThrottler2 getThrottler();

    Observable<Activity> activityObservable();

    /** Runs the task now when the screen is shown, else queues it; true when it ran now. */
    @UiThread
    boolean runWhenShown(Runnable task);

    default void onPaused() {
    }

    default void onResumed() {
    }

    default void onUserInteracted() {
    }

    default void add(Disposable disposable) {
        addDisposable(disposable);
    }

    default BusySession startBusySession() {
        return showBusyIndicator();
    }

    default BusySession getBusySession() {
        return showBusyIndicator();
    }

    default BusySession startBusySession(long showDelayMillis, @StringRes int labelResId) {
        return showBusyIndicatorFor(showDelayMillis, labelResId);
    }

    default BusySession acquire(long showDelayMillis, @StringRes int labelResId) {
        return showBusyIndicatorFor(showDelayMillis, labelResId);
    }

    default BusySession createPanel(long showDelayMillis, @StringRes int labelResId) {
        return showBusyIndicatorFor(showDelayMillis, labelResId);
    }

    default BusySession getViewBusySession(long showDelayMillis, @StringRes int labelResId) {
        return showBusyIndicatorFor(showDelayMillis, labelResId);
    }

    /**
     * A busy panel whose content the caller sets (setCustomView): BaseFragmentActivity's busy
     * sessions are PanelViews.
     */
    default BusySession getPanelView(long showDelayMillis, @StringRes int labelResId) {
        return showBusyIndicatorFor(showDelayMillis, labelResId);
    }

    default BusySession showProgressDialog(long showDelayMillis, @StringRes int labelResId) {
        return showBusyIndicatorFor(showDelayMillis, labelResId);
    }

    default BusySession showBusyIndicator(long showDelayMillis, @StringRes int labelResId) {
        return showBusyIndicatorFor(showDelayMillis, labelResId);
    }

    default ViewThrottler2 throttle() {
        return getThrottler();
    }

    @UiThread
    default void postIfResumed(Runnable task) {
        runWhenShown(task);
    }
}
