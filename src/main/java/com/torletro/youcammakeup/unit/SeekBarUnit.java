/*
 * Wraps a seek-bar layout (bar, title, progress text, zero button, touch-intercept view) and turns
 * bar movements into calls to onProgressApplied, which subclasses override. User changes are not
 * delivered at once: each one is stored as a pending event and posted to the bar's message queue,
 * and applyPending delivers it only when BeautifierManager reports it is not busy. While an event
 * waits, a StatusListener on the shared StatusManager calls requestUpdate each time the
 * current-view buffer loads, retrying delivery or, once idle with nothing left, undoing the stop
 * action and unregistering. The state field tracks a drag from IDLE to TRACKING and, if the drag
 * changed the value, through PENDING_STOP_TRACKING_EVENT until the final event is delivered.
 * Static helpers build the drawables used to restyle the bar, and flags force the unit invisible
 * whatever visibility was requested.
 */
package com.torletro.youcammakeup.unit;

import android.annotation.SuppressLint;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.LevelListDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.IdRes;
import androidx.annotation.MainThread;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.kernelctrl.BeautifierManager;
import com.torletro.youcammakeup.kernelctrl.panzoomviewer.ImageLoader;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.utility.ProgressMapper;
import com.torletro.youcammakeup.utility.ColorResources;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.ResourceUtils;
import com.pf.common.utility.ViewThrottler2;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

import w.HalfColorDrawable;
import w.ReverseClipDrawable;

public class SeekBarUnit {
    public final View root;
    public final TextView titleText;
    public final TextView progressText;
    /**
     * True only while progress text is wanted and the view exists; every progress-text update
     * checks it.
     */
    public boolean hasProgressText;
    public final TextView zeroText;
    public final View touchInterceptView;
    public final SeekBar seekBar;
    public final View tryIcon;
    /**
     * Latest user change not yet delivered; a newer change replaces it, so only the last value in
     * a burst reaches onProgressApplied.
     */
    @Nullable
    public ProgressEvent pendingEvent;
    /**
     * While either flag is present the root is INVISIBLE; the requested visibility is kept in the
     * visibility field for when the flags are gone.
     */
    public final Set<Flag> flags = new HashSet<>();
    /**
     * Visibility the caller last asked for, restored by updateVisibility once no flag forces the
     * unit hidden.
     */
    public int visibility;

    public enum Flag {
        MODE_COLOR_PICKER, MODE_FORCE_HIDE;

        /**
         * Returns a new array on each call.
         */
        public static Flag[] all() {
            return new Flag[]{MODE_COLOR_PICKER, MODE_FORCE_HIDE};
        }
    }

    public enum State {
        IDLE, TRACKING, PENDING_STOP_TRACKING_EVENT;

        public static State[] all() {
            return new State[]{IDLE, TRACKING, PENDING_STOP_TRACKING_EVENT};
        }
    }

    public static class ProgressEvent {
        public final int progress;
        public final boolean fromUser;

        public ProgressEvent(int progress, boolean fromUser) {
            this.progress = progress;
            this.fromUser = fromUser;
        }
    }

    /**
     * Posts applyPending to the bar's message queue at most once at a time, so many progress
     * changes in one frame cost a single delivery attempt.
     */
    public class DeferredUpdate implements Runnable {
        public boolean scheduled;

        /**
         * The scheduled flag stops a second post while one is already queued.
         */
        public final void schedule() {
            if (!scheduled) {
                seekBar.post(this);
                scheduled = true;
            }
        }

        /**
         * Clears the flag after the attempt whether or not it delivered; if the manager was busy,
         * a later buffer-loaded callback reschedules through requestUpdate.
         */
        @Override
        public void run() {
            SeekBarUnit.this.applyPending();
            scheduled = false;
        }
    }

    public final DeferredUpdate deferredUpdate = new DeferredUpdate();

    /**
     * Holds the unit through a weak reference so registration with the shared StatusManager does
     * not keep the unit alive; once the unit is collected, the next callback removes the listener.
     */
    public static class StatusListener implements StatusManager.BufferListener {
        public final WeakReference<SeekBarUnit> unitRef;

        public StatusListener(SeekBarUnit unit) {
            unitRef = new WeakReference<>(unit);
        }

        public void register() {
            StatusManager.getSharedInstance().addBufferListener(this);
        }

        public void unregister() {
            StatusManager.getSharedInstance().removeBufferListener(this);
        }

        /**
         * Only loads of the current-view buffer retry delivery; other buffer names are ignored.
         */
        @Override
        public void onBufferLoaded(ImageLoader.BufferName bufferName) {
            SeekBarUnit unit = unitRef.get();
            if (unit == null) {
                unregister();
            } else {
                if (bufferName == ImageLoader.BufferName.curView) {
                    unit.requestUpdate();
                }
            }
        }
    }

    public final StatusListener statusListener = new StatusListener(this);

    /**
     * Executed when a user change is committed (drag end or zero button) and undone by
     * requestUpdate once the unit is idle with nothing pending; defaults to NO_OP so it is never
     * null.
     */
    @Deprecated
    public WorkCallback stopAction = WorkUnits.NO_OP;

    /**
     * Drag state: TRACKING during a touch, PENDING_STOP_TRACKING_EVENT between a changed drag
     * ending and its last event being delivered, IDLE otherwise.
     */
    public State state = State.IDLE;

    /**
     * The user event produced during the current drag or zero-button press; null means the drag
     * changed nothing.
     */
    @Nullable
    public ProgressEvent trackingEvent;

    /** The progress the zero button returns to; null: the bar's zero (mapped when the bar maps). */
    @Nullable
    private Integer defaultProgress;

    public SeekBarUnit(View unitLayout, @IdRes int idSeekbarUnit) {
        this(unitLayout, idSeekbarUnit, false);
    }

    /**
     * isSeekBarMappingRequired makes user positions snap to values ProgressMapper can represent.
     */
    public SeekBarUnit(View unitLayout, @IdRes int idSeekbarUnit, final boolean isSeekBarMappingRequired) {
        root = unitLayout.findViewById(idSeekbarUnit);
        visibility = root.getVisibility();

        seekBar = root.findViewById(R.id.unitSeekBar);
        titleText = root.findViewById(R.id.seekbarTitleText);
        // The progress text is searched in the whole layout rather than inside root, so it may sit
        // outside the unit's own view.
        progressText = unitLayout.findViewById(R.id.seekbarProgressText);
        zeroText = root.findViewById(R.id.bidirectionalZeroText);
        touchInterceptView = root.findViewById(R.id.seekbarTouchInterceptView);
        tryIcon = root.findViewById(R.id.seekBarTryIcon);
        hasProgressText = this.progressText != null;

        // mutate keeps the later layer changes on this bar from affecting other users of the same
        // drawable resource.
        Drawable drawable = Globals.getInstance().getResources().getDrawable(R.drawable.layer_list_slider_vertical).mutate();

        seekBar.setProgressDrawable(drawable);

        // Without a throttler holder as context, no listener is attached and the unit is forced
        // invisible.
        if (!(seekBar.getContext() instanceof ViewThrottler2.ThrottlerHolder)) {
            addFlag(Flag.MODE_FORCE_HIDE);
        } else {
            ((ViewThrottler2.ThrottlerHolder) seekBar.getContext()).getThrottler().setSeekBarListener(seekBar, new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Converting to the mapped value and back snaps the dragged position to the
                    // nearest representable one, and the bar is moved there before anything else
                    // reads it.
                    if (isSeekBarMappingRequired && fromUser) {// true if part need to consider the value mapping
                        int mappedProgress = ProgressMapper.toSeekBarPosition(ProgressMapper.fromSeekBarPosition(progress));
                        SeekBarUnit.this.seekBar.setProgress(mappedProgress);
                        progress = mappedProgress;
                    }
                    updateProgressText(progress);
                    // Programmatic changes are delivered at once, with no busy check and no
                    // queuing.
                    if (!fromUser) {
                        notifyProgress(progress, false);
                        return;
                    }
                    // User changes are remembered both as the pending event and as the drag's
                    // event, so the drag end knows a change occurred.
                    trackingEvent = setPendingEvent(new ProgressEvent(progress, true));
                    deferredUpdate.schedule();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    state = State.TRACKING;
                    // Clearing the drag's event lets onStopTrackingTouch tell whether this drag
                    // changed the value.
                    trackingEvent = null;
                    // Registered at drag start so buffer loads can push queued events through
                    // while the user is still dragging.
                    statusListener.register();
                    onStartTracking();
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // A drag that changed nothing returns straight to IDLE without running the
                    // stop action.
                    if (trackingEvent == null) {
                        state = State.IDLE;
                    } else {
                        // The last drag event is handed to applyPending, which moves it into
                        // pendingEvent and sets IDLE before notifying, so that final call reports
                        // trackingTouch as false.
                        state = State.PENDING_STOP_TRACKING_EVENT;
                        stopAction.execute();
                        onStopTracking();
                        applyPending();
                    }
                }
            });
        }
    }

    /**
     * Set SeekBarUnit progress style by represent each progress color it
     */
    public static void setProgressStyle(SeekBar seekBar, @ColorInt int progressColor) {
        // Replaces the background layer with a thin bar and the progress layer with the
        // half-colour level drawable overlaid by a centred dot.
        Drawable drawable = createBarDrawable(progressColor);

        LayerDrawable drawableLevels = (LayerDrawable) seekBar.getProgressDrawable();

        int dimen = ResourceUtils.getDimensionPixels(R.dimen.t5dp);
        Drawable linearGradientHalfLeft = createHalfColorDrawable();
        Drawable circle = createDotDrawable(dimen, dimen, progressColor);
        Drawable layerLeft = new LayerDrawable(new Drawable[]{linearGradientHalfLeft, circle});
        drawableLevels.setDrawableByLayerId(android.R.id.progress, layerLeft);

        drawableLevels.setDrawableByLayerId(android.R.id.background, drawable);

        seekBar.setProgressDrawable(drawableLevels);
        // Raising and restoring max leaves the value unchanged but makes the bar recompute its
        // progress level, so the new layers are drawn at the current position.
        seekBar.setMax(seekBar.getMax() + 1);
        seekBar.setMax(seekBar.getMax() - 1);
    }

    /** The bar behind the seek bar's progress takes the colour. */
    public static void setBackgroundColor(SeekBar seekBar, @ColorInt int color) {
        ((LayerDrawable) seekBar.getProgressDrawable()).setDrawableByLayerId(android.R.id.background, createBarDrawable(color));
    }

    /**
     * Same as setProgressStyle except the half-colour layer uses a fixed colour rather than the
     * main style colour.
     */
    public static void setBlueProgressStyle(SeekBar seekBar, @ColorInt int progressColor) {
        Drawable drawable = createBarDrawable(progressColor);

        LayerDrawable drawableLevels = (LayerDrawable) seekBar.getProgressDrawable();

        int dimen = ResourceUtils.getDimensionPixels(R.dimen.t5dp);
        Drawable linearGradientHalfLeft = createBlueHalfColorDrawable();
        Drawable circle = createDotDrawable(dimen, dimen, progressColor);
        Drawable layerLeft = new LayerDrawable(new Drawable[]{linearGradientHalfLeft, circle});
        drawableLevels.setDrawableByLayerId(android.R.id.progress, layerLeft);

        drawableLevels.setDrawableByLayerId(android.R.id.background, drawable);

        seekBar.setProgressDrawable(drawableLevels);
        seekBar.setMax(seekBar.getMax() + 1);
        seekBar.setMax(seekBar.getMax() - 1);
    }

    public static class SeekBarUnit1 extends SeekBarUnit {
        public SeekBarUnit1(View unitLayout) {
            super(unitLayout, R.id.seek_bar_unit_1);
        }
    }

    public static class SeekBarUnit2 extends SeekBarUnit {
        public SeekBarUnit2(View unitLayout) {
            super(unitLayout, R.id.seek_bar_unit_2);
        }

        public SeekBarUnit2(View unitLayout, final boolean isUseSeekBarMapping) {
            super(unitLayout, R.id.seek_bar_unit_2, isUseSeekBarMapping);
        }
    }

    @Deprecated
    public static class SeekBarUnitLooks extends SeekBarUnit {
        public SeekBarUnitLooks(View unitLayout) {
            super(unitLayout, R.id.seek_bar_unit_looks);
        }
    }
    
    /**
     * Adds two title views coloured at construction; they fade with the rest of the unit when
     * disabled.
     */
    public static class TwoTitleSeekBarUnit extends SeekBarUnit{
        public final TextView firstTitle;
        public final TextView secondTitle;
        
        public TwoTitleSeekBarUnit(View unitLayout, @IdRes int idSeekbarUnit, int titleTextColor) {
            super(unitLayout, idSeekbarUnit);
            firstTitle = root.findViewById(R.id.firstTitle);
            secondTitle = root.findViewById(R.id.secondTitle);
            firstTitle.setTextColor(titleTextColor);
            secondTitle.setTextColor(titleTextColor);
        }

        @Override
        public final void setEnabled(boolean enabled) {
            super.setEnabled(enabled);
            firstTitle.setAlpha(enabled ? 1 : 0.5F);
            secondTitle.setAlpha(enabled ? 1 : 0.5F);
        }
        
        public void setTitles(String firstTitleText, String secondTitleText) {
            firstTitle.setText(firstTitleText);
            secondTitle.setText(secondTitleText);
        }

        public final void setContentDescriptions(String firstTitleDescription, String secondTitleDescription) {
            firstTitle.setContentDescription(firstTitleDescription);
            secondTitle.setContentDescription(secondTitleDescription);
        }
    }

    /**
     * Builds a bar drawable that keeps its intrinsic height and is centred vertically within
     * whatever bounds it gets, like ProgressLevelDrawable.
     */
    public static Drawable createBarDrawable(@ColorInt int barColor) {
        ShapeDrawable drawable = new ShapeDrawable(new RectShape()) {
            final int height = ResourceUtils.getDimensionPixels(R.dimen.t2dp);

            @Override
            public int getIntrinsicHeight() {
                return height;
            }

            @Override
            public int getIntrinsicWidth() {
                return super.getIntrinsicWidth();
            }

            @Override
            public void setBounds(int left, int top, int right, int bottom) {
                super.setBounds(left, (top + bottom - getIntrinsicHeight()) / 2, right, (top + bottom + getIntrinsicHeight()) / 2);
            }
        };
        drawable.getPaint().setColor(barColor);
        return drawable;
    }

    /**
     * The bar maps progress to levels 0 to 10000, and 5000 is the midpoint, so values at or below
     * half use the first entry and higher ones the second.
     */
    public static LevelListDrawable createHalfColorDrawable() {
        LevelListDrawable levelListDrawable = new ProgressLevelDrawable();
        levelListDrawable.addLevel(0, 5000, new ReverseClipDrawable(new HalfColorDrawable(ColorResources.getColor2(R.color.main_style_color), HalfColorDrawable.Align.LEFT), ReverseClipDrawable.Orientation.HORIZONTAL));
        // ClipDrawable with left gravity shows the share of its width given by level over 10000;
        // with max 100 and progress 70 the level is 7000, so the left 70 percent shows.
        levelListDrawable.addLevel(5001, 10000, new ClipDrawable(new HalfColorDrawable(ColorResources.getColor2(R.color.main_style_color), HalfColorDrawable.Align.RIGHT), Gravity.LEFT, ClipDrawable.HORIZONTAL));
        return levelListDrawable;
    }

    public static LevelListDrawable createBlueHalfColorDrawable() {
        LevelListDrawable levelListDrawable = new ProgressLevelDrawable();
        levelListDrawable.addLevel(0, 5000, new ReverseClipDrawable(new HalfColorDrawable(0xFFF06C89, HalfColorDrawable.Align.LEFT), ReverseClipDrawable.Orientation.HORIZONTAL));
        levelListDrawable.addLevel(5001, 10000, new ClipDrawable(new HalfColorDrawable(0xFFF06C89, HalfColorDrawable.Align.RIGHT), Gravity.LEFT, ClipDrawable.HORIZONTAL));
        return levelListDrawable;
    }

    /**
     * Builds an oval of fixed size that is centred within its bounds rather than stretched to fill
     * them.
     */
    public static Drawable createDotDrawable(int width, int height, @ColorInt int color) {
        ShapeDrawable shapeDrawable = new ShapeDrawable(new OvalShape()) {
            @Override
            public int getIntrinsicWidth() {
                return width;
            }

            @Override
            public int getIntrinsicHeight() {
                return height;
            }

            @Override
            public void setBounds(int left, int top, int right, int bottom) {
                // With bounds 0 to 100 wide and 0 to 40 tall and a 10 by 10 dot, the oval lands at
                // left 45, top 15, right 55, bottom 25.
                int shiftLeft = left + (right - left - getIntrinsicWidth()) / 2;
                int shiftTop = top + (bottom - top - getIntrinsicHeight()) / 2;
                super.setBounds(shiftLeft, shiftTop, getIntrinsicWidth() + shiftLeft, getIntrinsicHeight() + shiftTop);
            }
        };
        shapeDrawable.getPaint().setColor(color);
        return shapeDrawable;
    }

    public int getVisibility() {
        return root.getVisibility();
    }

    public View getProgressText() {
        return progressText;
    }

    public final boolean hasFlag(Flag observingFlag) {
        return flags.contains(observingFlag);
    }

    /**
     * Always reports the event as handled, so a bar with this listener ignores touches.
     */
    public static boolean consumeTouch(View view, MotionEvent motionEvent) {
        return true;
    }

    /**
     * This method disable the touch in all child View and decrease the alpha
     * value.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void setEnabled(boolean enabled) {
        // When disabled, the bar is faded to half alpha and given a touch listener that consumes
        // every event; enabling removes that listener.
        seekBar.setEnabled(enabled);
        seekBar.setAlpha(enabled ? 1.0f : 0.5f);
        if (!enabled) {
            seekBar.setOnTouchListener((v, event) -> consumeTouch(v, event));
        } else {
            seekBar.setOnTouchListener(null);
        }
        if (titleText != null) {
            titleText.setAlpha(enabled ? 1.0f : 0.5f);
        }
        if (touchInterceptView != null) {
            // A clickable intercept view catches taps while the unit is disabled.
            touchInterceptView.setClickable(!enabled);
        }
    }

    public void setZeroTextEnabled(boolean enabled) {
        if (zeroText != null) {
            zeroText.setAlpha(enabled ? 1.0f : 0.5f);
        }
    }

    public void setMax(int max) {
        seekBar.setMax(max);
    }

    /**
     * Zero size removes the unit from layout, unlike INVISIBLE, which still takes space.
     */
    public void collapseLayout() {
        ViewGroup.LayoutParams layoutParams = root.getLayoutParams();
        layoutParams.width = 0;
        layoutParams.height = 0;
        root.setLayoutParams(layoutParams);
    }

    public final void setProgress(int progress) {
        setProgressValue(progress);
    }

    public final void setVisibility(int visibility) {
        setVisibilityMode(visibility);
    }

    /**
     * Moves the bar and refreshes the text directly; whether a listener fires follows from the
     * bar's own change handling.
     */
    public final void setProgressValue(int progress) {
        seekBar.setProgress(progress);
        updateProgressText(progress);
    }

    public void updateProgressText(int progress) {
        if (hasProgressText) {
            progressText.setText(String.valueOf(progress));
        }
    }

    /**
     * Turning text on has no effect when the layout has no progress-text view.
     */
    public final void setShowProgressText(boolean showProgressText) {
        this.hasProgressText = showProgressText && (progressText != null);
    }

    public void setProgressTextVisibility(int visibility) {
        if (hasProgressText) {
            progressText.setVisibility(visibility);
        }
    }

    public final void setTitle(@StringRes int title) {
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    public final void setTitleVisibility(int visibility) {
        if (titleText != null) {
            titleText.setVisibility(visibility);
        }
    }

    /**
     * Stores the request first so it survives while a flag forces the unit hidden.
     */
    public final void setVisibilityMode(int visibility) {
        this.visibility = visibility;
        if (this.flags.contains(Flag.MODE_COLOR_PICKER) || this.flags.contains(Flag.MODE_FORCE_HIDE)) {
            root.setVisibility(View.INVISIBLE);
        } else {
            root.setVisibility(visibility);
        }
    }

    /**
     * The zero button returns the bar to the mapped zero, or to defaultProgress when one is set,
     * and commits that like the end of a drag.
     */
    public void setupZeroButton(boolean needToConsiderSeekBarMapping) {
        zeroText.setVisibility(View.VISIBLE);
        zeroText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A set defaultProgress takes precedence over the computed zero.
                int progress = needToConsiderSeekBarMapping ? ProgressMapper.toSeekBarPosition(0) : 0;
                if (defaultProgress != null) {
                    progress = defaultProgress;
                }
                // Pressing the button when the bar is already there does nothing, so the stop
                // action does not run.
                if (progress == getProgress()) {
                    return;
                }
                // Moves the bar, registers for buffer loads and runs the stop action before
                // queuing a user event, matching what happens when a drag ends.
                setProgressValue(progress);
                statusListener.register();
                stopAction.execute();
                trackingEvent = setPendingEvent(new ProgressEvent(progress, true));
                deferredUpdate.schedule();
            }
        });
    }

    /**
     * Setting a colour also installs the zero button, with mapping taken into account.
     */
    public void setProgressColor(@ColorInt int progressColor) {
        setupZeroButton(true);
        setProgressStyle(seekBar, progressColor);
    }

    public void setupBlueColorProgress(@ColorInt int progressColor) {
        setupZeroButton(true);
        setBlueProgressStyle(seekBar, progressColor);
    }

    /** Sets the progress that the zero button returns the bar to. */
    public void setDefaultProgress(int progress) {
        defaultProgress = progress;
    }

    public void setZeroText(int zeroValue) {
        if (zeroText != null) {
            zeroText.setText(String.valueOf(zeroValue));
        }
    }

    public void setZeroTextColor(@ColorInt int color) {
        if (zeroText != null) {
            zeroText.setTextColor(color);
        }
    }

    /**
     * Applies the stored visibility unless a flag forces INVISIBLE; called after each flag change.
     */
    public final void updateVisibility() {
        if (this.flags.contains(Flag.MODE_COLOR_PICKER) || this.flags.contains(Flag.MODE_FORCE_HIDE)) {
            root.setVisibility(View.INVISIBLE);
        } else {
            root.setVisibility(this.visibility);
        }
    }

    public final void addFlag(Flag newFlag) {
        this.flags.add(newFlag);
        this.updateVisibility();
    }

    public final void removeFlag(Flag removedFlag) {
        this.flags.remove(removedFlag);
        this.updateVisibility();
    }

    public void onStartTracking() {
    }

    public void onStopTracking() {
    }

    public final boolean isTracking() {
        return state == State.TRACKING;
    }

    /**
     * Receives each delivered progress value; trackingTouch is true only while a drag is in
     * progress.
     */
    public void onProgressApplied(int progress, boolean fromUser, boolean trackingTouch) {
    }

    /**
     * Called from buffer loads: if nothing could be delivered, a waiting event is scheduled again,
     * and an idle unit with nothing waiting undoes the stop action and stops listening.
     */
    @MainThread
    public final void requestUpdate() {
        if (!applyPending()) {
            if (pendingEvent != null) {
                deferredUpdate.schedule();
            } else if (state == State.IDLE) {
                stopAction.undo();
                statusListener.unregister();
            }
        }
    }

    public boolean isBusy() {
        return BeautifierManager.getInstance().isBusy();
    }

    /**
     * Returns true only when an event was delivered; while busy, every event stays queued for a
     * later attempt.
     */
    public final boolean applyPending() {
        if (isBusy()) {
            return false;
        }
        // A finished drag's last event becomes the pending one, replacing any older pending value,
        // and the state returns to IDLE before delivery.
        if (state == State.PENDING_STOP_TRACKING_EVENT) {
            state = State.IDLE;
            pendingEvent = trackingEvent;
            trackingEvent = null;
        }

        ProgressEvent event = pendingEvent;
        if (event == null) {
            return false;
        } else {
            notifyProgress(event.progress, event.fromUser);
            pendingEvent = null;
            return true;
        }
    }

    /**
     * Reports the current tracking state with the value so subclasses can tell changes during a
     * drag from final ones.
     */
    public final void notifyProgress(int progress, boolean fromUser) {
        onProgressApplied(progress, fromUser, isTracking());
    }

    /**
     * A null callback is stored as NO_OP so execute and undo need no null checks.
     */
    @Deprecated
    public final void setStopAction(@Nullable WorkCallback callback) {
        this.stopAction = callback == null ? WorkUnits.NO_OP : callback;
    }

    public final int getProgress() {
        return seekBar.getProgress();
    }

    /**
     * Returns the stored event so callers can assign it to trackingEvent in the same statement.
     */
    private ProgressEvent setPendingEvent(ProgressEvent progressEvent) {
        pendingEvent = progressEvent;
        return pendingEvent;
    }
}
