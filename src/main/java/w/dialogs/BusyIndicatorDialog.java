/*
 * Shows a modal dialog that the user can't cancel and that blocks interaction while work runs. It
 * displays either the built-in loading circle or a caller's view, held as the two children of a
 * switcher. On start, the switcher is revealed now or after showDelayMillis by a posted task.
 * Revealing it starts the circle and stamps shownAtMillis, but only when the circle child is
 * displayed. dismiss() uses that stamp to keep the dialog up for at least minVisibleMillis, and
 * otherwise posts a delayed dismissTask. A barrier view can pass touches inside chosen views on to
 * touchTarget, and each instance may be started only once.
 */
package w.dialogs;

import android.app.Activity;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ViewSwitcher;

import androidx.annotation.LayoutRes;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.debug.Tracer;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.ConditionalGuards;

import app.dialog.BaseDialog;
import app.dialog.Readiness;

import validation.Preconditions2;

import w.BarrierView;
import w.LoadingCircleView;

/**
 * 會blocking UI interaction的busy indicator dialog, 不能被user cancel.
 * 預設只顯示圓形進度條({@link R.id#builtIn}),
 * 用{@linkplain #setContentLayout(int)}或{@linkplain #setCustomView(View)}設定要顯示的內容.
 * {@link R.id#busy_indicator_switcher}: index 0 是進度條, index 1 是custom view
 */
public class BusyIndicatorDialog extends BaseDialog {
    /**
     * Child 0 holds the loading circle inside builtIn and child 1 holds the custom view;
     * isContentShowing() and setCustomView() rely on this order.
     */
    public final ViewSwitcher switcher;
    public final LoadingCircleView loadingCircle;
    public final BarrierView barrierView;
    public final long showDelayMillis; // 還沒show(), 延遲show()的時間, 如果<= 0就不延遲, 直接run Runnable
    /**
     * Minimum time in uptime milliseconds that the dialog stays up once the circle has started;
     * zero or negative turns the limit off.
     */
    public final long minVisibleMillis;
    /**
     * Reveals the hidden switcher, but starts the circle and stamps shownAtMillis only while child
     * 0 is displayed, so a custom view never starts the visible-time clock.
     */
    public final Runnable showIndicatorTask = new Runnable() {
        @Override
        public void run() {
            switcher.setVisibility(View.VISIBLE);
            if (isContentShowing()) {
                startLoading();
            }
        }
    };
    /**
     * Deferred dismissal posted by dismiss(); it calls the base dismiss directly, skipping the
     * timing check, and only while the guard reports the activity alive.
     */
    public final Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            if (ConditionalGuards.activityCondition(getActivity()).isAlive()) {
                BusyIndicatorDialog.super.dismiss();
            }
        }
    };
    /**
     * {@link SystemClock#uptimeMillis()} when dialog is visible(startLoading() executed)
     */
    public long shownAtMillis = -1;
    /**
     * Cleared on the first onStart(); a later start of the same instance throws.
     */
    public boolean startAllowed = true;
    /**
     * Optional handler consulted by onBackPressed(); null means default back handling.
     */
    public Readiness backPressHandler;

    /**
     * Receives the touches the barrier lets through; replaced by setTouchEventTarget().
     */
    public Window.Callback touchTarget;

    public BusyIndicatorDialog(Builder builder) {
        super(Builder.getActivity(builder), R.layout.busy_indicator_dialog);

        // Each step is wrapped in its own trace scope, and the scopes are closed in the order they
        // were opened.
        final Tracer.TraceScope scope = Tracer.begin(BusyIndicatorDialog.class.getSimpleName(), "BusyIndicatorDialog::constructor");

        showDelayMillis = Builder.getShowDelayMillis(builder);
        minVisibleMillis = Builder.getMinVisibleMillis(builder);

        final Tracer.TraceScope setWindowAnimationsScope = Tracer.begin(BusyIndicatorDialog.class.getSimpleName(), "setWindowAnimations");
        // The window must exist here, or the precondition check fails before any view lookups run.
        Preconditions2.checkNotNull(getWindow()).setWindowAnimations(R.style.WindowFadeOutAnimationFast);
        setWindowAnimationsScope.close();

        // Makes back presses and outside touches unable to cancel the dialog, so only code can
        // dismiss it.
        setCancelable(false); // 不要被user cancel掉!
        final Tracer.TraceScope findViewByIdSwitcherScope = Tracer.begin(BusyIndicatorDialog.class.getSimpleName(), "findViewById(R.id.busy_indicator_switcher)");
        switcher = (ViewSwitcher) findViewById(R.id.busy_indicator_switcher);
        findViewByIdSwitcherScope.close();

        final Tracer.TraceScope loadingScope = Tracer.begin(BusyIndicatorDialog.class.getSimpleName(), "createLoadingCircleView");
        loadingCircle = createLoadingCircleView();
        loadingScope.close();

        final Tracer.TraceScope barrierScope = Tracer.begin(BusyIndicatorDialog.class.getSimpleName(), "findViewById(R.id.barrier_view)");
        barrierView = (BarrierView) findViewById(R.id.barrier_view);
        barrierScope.close();

        // An Activity implements Window.Callback, so by default forwarded touches reach the
        // activity's own dispatch.
        touchTarget = getActivity(); // 預設target是Activity (Activity implements Window.Callback)

        scope.close();
    }

    /**
     * dismiss() 要等到min visible time過後才真的關閉.
     * Make sure we only call dismiss in UI thread.
     */
    @MainThread
    @Override
    public void dismiss() {
    	// Dismissing a dialog that isn't showing does nothing and posts nothing.
    	if (!isShowing()) {
    	    return;
        }
        // Drops any pending deferred dismissal, so repeated calls leave at most one posted task.
        Globals.removeCallbacks(dismissTask);
        final long now = SystemClock.uptimeMillis();
        final long durationToShown = now - shownAtMillis;
        final long minVisibleTime = minVisibleMillis;
        // A negative shownAtMillis means the circle never started, so the dialog closes at once.
        // Example: minVisibleMillis 500, shown at 1000, now 1200 gives a duration of 200, so
        // dismissTask is posted 300 ms later.
        if (minVisibleTime <= 0 || shownAtMillis < 0 || durationToShown >= minVisibleTime) {
            super.dismiss();
        } else {
            final long delay = minVisibleTime - durationToShown;
            Globals.postDelayed(dismissTask, delay);
        }
    }

    /**
     * Lets the barrier pass through touches that land inside any of the given views, so those
     * views stay usable under the dialog.
     */
    public void setBarrierViews(Iterable<View> barrierViewsProvider) {
        barrierView.setTargetViews(barrierViewsProvider);
        barrierView.setOnBarrierTouchListener(new BarrierView.OnBarrierTouchListener() {
            @Override
            public boolean onBarrierTouch(View barrierView, MotionEvent event, boolean insideAny) {
                // Touches inside a target view go to touchTarget, and returning true marks them
                // handled; other touches are refused and stay blocked.
                if (insideAny) {
                    touchTarget.dispatchTouchEvent(event);
                }

                return insideAny;
            }
        });
    }

    @NonNull
    public final LoadingCircleView createLoadingCircleView() {
        final ViewGroup builtIn;
        final Tracer.TraceScope setWindowAnimationsScope = Tracer.begin(BusyIndicatorDialog.class.getSimpleName(), "setWindowAnimations");
        // builtIn is the FrameLayout inside switcher child 0 and becomes the circle's parent.
        builtIn = (FrameLayout) findViewById(R.id.builtIn);
        setWindowAnimationsScope.close();

        final Tracer.TraceScope createScope = Tracer.begin(BusyIndicatorDialog.class.getSimpleName(), "LoadingCircleView.create()");
        final LoadingCircleView v = LoadingCircleView.create(getActivity(), builtIn);
        createScope.close();

        final Tracer.TraceScope addViewScope = Tracer.begin(BusyIndicatorDialog.class.getSimpleName(), "builtIn.addView()");
        // The circle is attached here, so it exists before the switcher is ever shown.
        builtIn.addView(v);
        addViewScope.close();

        return v;
    }

    public final boolean isContentShowing() {
        // True when the circle child (index 0) is displayed, not when custom content is.
        return switcher.getDisplayedChild() == 0;
    }

    public final void postShowIndicator() {
        // Removes any earlier pending reveal so that a restart never runs the task twice.
        Globals.removeCallbacks(showIndicatorTask);
        final long delay = showDelayMillis;
        if (delay > 0) {
            Globals.postDelayed(showIndicatorTask, delay);
        } else {
            // With no delay the reveal runs synchronously inside onStart().
            showIndicatorTask.run();
        }
    }

    public void setContentLayout(@LayoutRes int contentLayout) {
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        final ViewGroup parentView = (ViewGroup) findViewById(R.id.builtIn);
        // Inflating against builtIn without attaching gives the view matching layout params;
        // setCustomView() then places it in the custom frame.
        final View customView = inflater.inflate(contentLayout, parentView,  false);
        setCustomView(customView);
    }

    public void setCustomView(@Nullable View customView) {
        if (customView != null) {
            // Switches to child 1 and replaces any earlier custom content with this view.
            switcher.setDisplayedChild(1);
            final ViewGroup custom = (FrameLayout) findViewById(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.custom);
            custom.removeAllViews();
            custom.addView(customView);
            shownAtMillis = -1L; // custom view沒有min visible time限制
        } else if (!isContentShowing()) { // Revert to the original view
            // Returns to the circle, and starts it only if the switcher is already revealed;
            // otherwise the pending showIndicatorTask starts it.
            switcher.setDisplayedChild(0);
            if(switcher.getVisibility() ==View.VISIBLE)
                startLoading();
        }
    }

    @Override
    public void onBackPressed() {
        // Default back handling runs only when no handler is set or the handler doesn't report
        // ready.
        if (backPressHandler == null || !backPressHandler.isReady()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Guards against showing the same instance a second time, because the one-shot state would
        // not reset.
        if (!startAllowed) {
            throw new IllegalStateException("Can't show same instance again!!!");
        }
        startAllowed = false;
        postShowIndicator();
    }

    @Override
    public void onStop() {
        // Cancels a reveal that hasn't happened yet; a pending dismissTask is left in place.
        Globals.removeCallbacks(showIndicatorTask);
        super.onStop();
    }

    public void setBackPressHandler(Readiness backPressHandler) {
        this.backPressHandler = backPressHandler;
    }

    /**
     * The barrier will dispatch touch events to this target.
     * Defaults to the activity.
     *
     * @param target any {@link android.view.Window.Callback} object, e.g. an Activity.
     */
    public void setTouchEventTarget(@NonNull Window.Callback target) {
        touchTarget = Preconditions2.checkNotNull(target, "touchEventDispatchingTarget can't be null");
    }

    public final void startLoading() {
        loadingCircle.start();
        // The stamp is taken after the circle starts and is what dismiss() measures against.
        shownAtMillis = SystemClock.uptimeMillis();
    }

    /**
     * Both timings default to 0, meaning no show delay and no minimum visible time.
     */
    public static final class Builder {
        public final Activity activity;
        public long showDelayMillis;
        public long minVisibleMillis;

        public Builder(@NonNull Activity activity) {
            this.activity = activity;
        }

        public Builder setShowDelayMillis(long showDelayMillis) {
            this.showDelayMillis = showDelayMillis;

            return this;
        }

        public Builder setMinVisibleMillis(long minVisibleMillis) {
            this.minVisibleMillis = minVisibleMillis;

            return this;
        }

        public BusyIndicatorDialog build() {
            final Tracer.TraceScope scope = Tracer.begin(BusyIndicatorDialog.class.getSimpleName(), "BusyIndicatorDialog::Builder::build");
            final BusyIndicatorDialog dialog = new BusyIndicatorDialog(this);
            scope.close();
            return dialog;
        }

        public static Activity getActivity(Builder builder) {
            return builder.activity;
        }

        public static long getShowDelayMillis(Builder builder) {
            return builder.showDelayMillis;
        }

        public static long getMinVisibleMillis(Builder builder) {
            return builder.minVisibleMillis;
        }
    }

    /**
     * Each constant carries a string resource id for a waiting message.
     */
    @Deprecated
    public enum Text {
        LOOKS(R.string.waiting_cursor_apply_look_effect),
        PROCESSING(R.string.waiting_cursor_processing_effect),
        ACCESSORY(R.string.waiting_cursor_apply_accessory_effect),
        FACE_SCANNING(R.string.waiting_cursor_face_scanning),
        KAI_EYEBROW(R.string.kai_calculating),
        NO_CHANGE(-1000);

        public final @StringRes
        int stringResId;

        Text(int stringResId) {
            this.stringResId = stringResId;
        }
    }
}
