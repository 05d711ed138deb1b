/*
 * Base fragment for editing panels that binds shared toolbar, compare, slider, mask and tip views,
 * then routes their input to overridable hooks. initBaseValue looks up the toolbar buttons under
 * panel and the remaining views under rootView, so both must be set first, rootView through
 * setRootView. Close and apply clicks are throttled and lead to cancel() or apply(null).
 * Background work is handed to cacheTask, which tracks it in a lazily created pool and a keyed
 * map. onDestroyView disposes and clears both, and onDetach disposes pendingTask.
 */
package com.torletro.youperfect.widgetpool.panel;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.BaseFragmentActivity;
import com.torletro.youcammakeup.utility.FreeTrialToastHelper;
import com.torletro.youperfect.kernelctrl.panzoomviewer.ImageViewer;
import com.torletro.youperfect.utility.CommonUtils;
import com.torletro.youperfect.utility.seekbar.SeekBarHelper;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.ActivityState;
import com.pf.common.utility.Log;
import com.pf.common.utility.ResourceUtils;
import com.pf.common.utility.ViewThrottler;

import java.util.HashMap;
import java.util.Map;

import mg.EffectPanel;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Base for effect panels. It wires the shared toolbar, compare button, slider and free-trial tip
 * views found under panel and rootView, and keeps a keyed cache of Disposable tasks that is cleared when
 * the view is destroyed.
 */
public abstract class BaseEffectFragment extends Fragment implements EffectPanel {
    public View closeButton;
    public View applyButton;
    public View compareButton;
    public View toggleButton;
    public View sliderPanel;
    public View auxPanel;
    public View rootView;
    public View disableMaskView;
    public SeekBar effectSeekBar;
    public View effectSeekBarReset;
    public ImageViewer imageViewer;
    public View panel;
    public Globals globals;
    public ViewThrottler clickDebouncer;
    /**
     * True between the press and release of the compare button; read and written only by
     * compareTouchListener.
     */
    public boolean pressed;
    // Fake toast (FreeTrial tips)
    public View tipView;
    public View tipClickView;
    public TextView freeTrialToast;
    public TextView seekBarText;
    public TextView seekBarRightText;
    public boolean busy;
    /**
     * Mirrors the last value given to setButtonEnabled for APPLY. When false, onApplyClick cancels
     * instead of applying.
     */
    public boolean applyEnabled;
    /**
     * Id of the pointer that started the compare press; only that pointer's up event ends it.
     */
    public int activePointerId;
    /**
     * Disposed in onDetach rather than onDestroyView, so it can outlive a destroyed view while the
     * fragment stays attached.
     */
    public Disposable pendingTask;
    /**
     * Key-to-task index over the same tasks held in pool, letting removeCacheTask find one task by
     * key.
     */
    public final Map<String, Disposable> effectCache;
    /**
     * Tracks the last animated tip state so setTipVisible plays an animation only when the state
     * changes.
     */
    public boolean tipShown;

    public BaseEffectFragment() {
        globals = Globals.getInstance();
        pressed = false;
        applyEnabled = true;
        clickDebouncer = new ViewThrottler();
        effectCache = new HashMap<>();
        tipShown = false;
    }

    /**
     * Bidirectional bars get a max of 220 and the other bars 100. The isBiDirection flag is also
     * passed to SeekBarHelper.setCenterDot.
     */
    public static void configureSeekBar(boolean isBiDirection, @NonNull final SeekBar seekBar) {
        SeekBarHelper.setCenterDot(seekBar, ResourceUtils.getColor3(R.color.seekbar_center_dot), isBiDirection);
        seekBar.setMax(isBiDirection ? 220 : 100);
    }

    /**
     * The width is overridden only when setDefaultSpace is true and the bar already has layout
     * params. Progress starts at getBiDirectionProgress(100) for bidirectional bars and at 0
     * otherwise.
     */
    public static void initSeekBar(boolean isBiDirection, @NonNull final SeekBar seekBar, boolean setDefaultSpace) {
        configureSeekBar(isBiDirection, seekBar);
        ViewGroup.LayoutParams lp = seekBar.getLayoutParams();
        if (setDefaultSpace && lp != null) {
            lp.width = ResourceUtils.getDimensionPixels(R.dimen.t240dp);
        }
        seekBar.setProgress(isBiDirection ? SeekBarHelper.getBiDirectionProgress(100) : 0);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Disposes every cached task so none keeps running against views that are gone.
        clearCache();

        // If the tip was shown, this plays the hide animation and resets tipShown, so the next
        // setTipVisible(true) animates again.
        setTipVisible(false);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        final Disposable task = pendingTask;
        if (task != null) {
            task.dispose();
        }
    }

    @NonNull
    private synchronized CompositeDisposable getPool() {
        if (pool == null) {
            pool = new CompositeDisposable();
        }
        return pool;
    }

    public CompositeDisposable pool;

    /**
     * Lifecycle Management
     */
    public synchronized void cacheTask(Disposable task, @NonNull String key) {
        if (task == null) {
            return;
        }

        // add returns false when the pool is already disposed, and RxJava then disposes the task
        // itself. The key is recorded only for accepted tasks. A second task under the same key
        // replaces the map entry, but the first one stays in the pool until clearCache.
        if (getPool().add(task)) {
            effectCache.put(key, task);
        }
    }

    protected synchronized void clearCache() {
        if (pool != null) {
            pool.dispose();
            // Setting pool to null, not just disposing it, is what lets getPool build a fresh pool
            // later. A disposed CompositeDisposable would reject and dispose every later task.
            pool = null;
        }
        effectCache.clear();
    }

    /**
     * Only one pointer drives the compare press. If finger id 0 presses, a second finger id 1
     * going down or up changes nothing, and only id 0's up or any cancel releases it. Unhandled
     * events return false.
     */
    public View.OnTouchListener compareTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (rootView == null) {
                return false;
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    if (!pressed) {
                        activePointerId = event.getPointerId(event.getActionIndex());
                        pressed = true;
                        compareButton.setPressed(true);
                        onComparePress();
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_CANCEL:
                    // For ACTION_UP the action index is 0, so the first pointer's id is
                    // compared. ACTION_CANCEL releases whichever pointer holds the press.
                    int pointerIndex = event.getActionIndex();
                    int pointerId = event.getPointerId(pointerIndex);
                    if (pressed && (pointerId == activePointerId
                            || event.getActionMasked() == MotionEvent.ACTION_CANCEL)) {
                        pressed = false;
                        compareButton.setPressed(false);
                        onCompareRelease();
                        return true;
                    }
                    break;
            }
            return false;
        }
    };

    /**
     * Empty hooks for subclasses; onComparePress and onCompareRelease run in pairs from
     * compareTouchListener.
     */
    public void onComparePress() {
    }

    public void onCompareRelease() {
    }

    public void onDisabledClick() {
    }

    /**
     * Returns early if panel or globals is null, before any view is bound. autoHideMode is not
     * read here.
     */
    public void initBaseValue(SliderMode mode, ButtonMode compareMode, ButtonMode autoHideMode) {
        Log.debug("BaseEffectFragment", "[initBaseValue] start");
        if (panel == null) {
            Log.debug("BaseEffectFragment", "[initBaseValue] mPanel is null");
            return;
        }

        if (globals == null) {
            Log.debug("BaseEffectFragment", "[initBaseValue] mGlobals is null");
            return;
        }

        // The result is discarded. AndroidX throws IllegalStateException here when the fragment
        // has no FragmentManager, which stops binding before any listener is set.
        getParentFragmentManager();
        closeButton = panel.findViewById(R.id.toolBarCloseBtn);
        if (closeButton != null) {
            closeButton.setOnClickListener(clickDebouncer.throttleClick(this::onCloseClick));
        }
        applyButton = panel.findViewById(R.id.toolBarApplyBtn);
        if (applyButton != null) {
            applyButton.setOnClickListener(clickDebouncer.throttleClick(this::onApplyClick));
        }
        if (rootView != null) {
            // Fake toast (FreeTrial tips)
            initFreeTrialToast();

            compareButton = rootView.findViewById(R.id.featureRoomCompareBtn);
            if (compareButton != null) {
                // Only BTN_SHOW makes the compare button visible; BTN_HIDE gives GONE.
                final int visibility = compareMode == ButtonMode.BTN_SHOW ? View.VISIBLE : View.GONE;
                compareButton.setVisibility(visibility);
                compareButton.setOnTouchListener(compareTouchListener);
            }
            // Only these three modes bind the seek bar, reset button and texts. Other modes leave
            // those fields at their earlier values, so a panel re-initialised with a different
            // mode may keep old references.
            if (mode == SliderMode.SLIDER_IN_EDIT_VIEW ||
                    mode == SliderMode.SLIDER_IN_EDIT_VIEW_WITH_BI_DIRECTION ||
                    mode == SliderMode.SLIDER_IN_MULTILAYER_WITHOUT_SHOW) {
                effectSeekBar = rootView.findViewById(R.id.EffectSeekBar);
                effectSeekBarReset = rootView.findViewById(R.id.EffectSeekBarReset);
                sliderPanel = rootView.findViewById(R.id.SliderPanel);
                seekBarRightText = rootView.findViewById(R.id.seekBarRightText);
                seekBarText = rootView.findViewById(R.id.seekBarText);
            } else if (mode == SliderMode.SLIDER_NONE_BTN_SHOW) {
                sliderPanel = rootView.findViewById(R.id.SliderPanel);
                rootView.findViewById(R.id.EffectSeekBar).setVisibility(View.GONE);
            }

            if (effectSeekBar != null) {
                effectSeekBar.setHapticFeedbackEnabled(false);
            }

            // In the multilayer mode the slider views are bound but the panel keeps its current
            // visibility.
            if (sliderPanel != null && mode != SliderMode.SLIDER_IN_MULTILAYER_WITHOUT_SHOW ) {
                sliderPanel.setVisibility(View.VISIBLE);
            }

            // The mask is looked up under panel, but only when rootView is set.
            disableMaskView = panel.findViewById(R.id.disable_function_mask);
            if (disableMaskView != null) {
                disableMaskView.setOnClickListener(clickDebouncer.throttleClick(this::onDisableMaskClick));
            }
        } else {
            Log.debug("BaseEffectFragment", "[initBaseValue] Activity is null!!!!!!");
        }
        Log.debug("BaseEffectFragment", "[initBaseValue] end");
    }

    public void initFreeTrialToast() {
        // The same view serves as both the tip and its click target; bindTipClick attaches its
        // listener here.
        tipView = tipClickView = FreeTrialToastHelper.addFakeToastToFragment(this, rootView);
        if (tipView != null) {
            freeTrialToast = tipView.findViewById(R.id.freeTrialFakeToastTextView);
        }
    }

    public void onSubEffectSelected(EffectPanel subPanel, int effectIndex) {
    }

    @Override
    public FragmentActivity getHostActivity() {
        return getActivity();
    }

    /** The name the layer panels call for {@link #getHostActivity()}. */
    public FragmentActivity getFragmentActivity() {
        return getHostActivity();
    }

    public boolean isApplyEnabled() {
        // True when no close button is bound or it is enabled; the apply button's state is not
        // consulted.
        return closeButton == null || closeButton.isEnabled();
    }

    public final void onCloseClick(View v){
        cancel();
    }

    public final void onApplyClick(View v) {
        final FragmentActivity activity = getHostActivity();

        // The export check runs first; if it fails, neither apply nor cancel happens.
        if (!CommonUtils.checkExportedOrNotify(activity, "NormalPhoToSave")) {
            return;
        }

        if (applyEnabled) {
            apply(null);
        } else {
            // With apply disabled, a tap acts like close, but only while the close button is
            // enabled or absent.
            if (isApplyEnabled()) {
                cancel();
            }
        }
    }

    public final void onDisableMaskClick(View v){
        onDisabledClick();
    }

    public final void onTipClick(String key, View v) {
        FragmentActivity activity = getHostActivity();
        // A tip tap is dropped when the host activity is no longer alive, so onTipAction always
        // gets a live activity.
        if (ActivityState.isActivityAlive(activity)) {
            onTipAction(activity, key);
        }
    }

    public void onEnter() {
    }

    public void onTipAction(Activity activity, String key) {
    }

    /**
     * Each branch needs its view bound. If applyButton is null, applyEnabled is left unchanged as
     * well.
     */
    public void setButtonEnabled(ButtonType type, boolean enabled) {
        if (type == ButtonType.APPLY && applyButton != null) {
            applyEnabled = enabled;
            applyButton.setEnabled(enabled);
        } else if (type == ButtonType.CLOSE && closeButton != null) {
            closeButton.setEnabled(enabled);
        } else if (type == ButtonType.COMPARE && compareButton != null) {
            compareButton.setEnabled(enabled);
        }
    }

    public void setButtonVisible(ButtonType type, boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        if (type == ButtonType.APPLY && applyButton != null) {
            applyButton.setVisibility(visibility);
        } else if (type == ButtonType.CLOSE && closeButton != null) {
            closeButton.setVisibility(visibility);
        } else if (type == ButtonType.COMPARE && compareButton != null) {
            compareButton.setVisibility(visibility);
        }
    }

    public synchronized void removeCacheTask(@NonNull String key) {
        final Disposable task = effectCache.remove(key);
        if (task != null) {
            // CompositeDisposable.remove also disposes the task, so removing a key cancels its
            // work. If pool was cleared, getPool creates an empty one and the call changes
            // nothing.
            getPool().remove(task);
        }
    }

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    public void setGlobalLock(boolean lock) {
        // The activity's premium lock is its global flag (BaseFragmentActivity.setGlobalFlag, which
        // the editor also sets from its premium state).
        if (requireActivity() instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) requireActivity()).setGlobalFlag(lock);
        }
    }

    public void onReset() {
    }

    public void bindTipClick(String key) {
        // A null key or missing tip view leaves any earlier listener in place. The lambda captures
        // key, so each call replaces the listener with one for the new key.
        if (tipClickView != null && key != null) {
            tipClickView.setOnClickListener(v -> {
                onTipClick(key, v);
            });
        }
    }

    public void setTipVisible(boolean visibility) {
        if (tipView != null) {
            tipView.setVisibility(visibility ? View.VISIBLE : View.GONE);
            // Visibility is set on every call, but animations play only on transitions. Calling
            // true twice gives one show animation, and a later false gives one hide.
            if (visibility && tipShown == false) {
                tipShown = true;
                Animation anim = AnimationUtils.loadAnimation(getHostActivity(), R.anim.tip_try_premium_show);
                tipView.startAnimation(anim);
            } else if (visibility == false && tipShown) {
                tipShown = false;
                Animation anim = AnimationUtils.loadAnimation(getHostActivity(), R.anim.tip_try_premium_hide);
                tipView.startAnimation(anim);
            }
        }
    }

    // To stop all listeners and remove all visible UI components.
    public void hideAllControls() {
        // Close, apply and mask lose their listeners but keep their visibility. Calling
        // initBaseValue again is what reattaches them.
        if (compareButton != null) {
            compareButton.setVisibility(View.GONE);
            compareButton.setOnTouchListener(null);
        }

        if (toggleButton != null) {
            toggleButton.setVisibility(View.GONE);
            toggleButton.setOnClickListener(null);
            toggleButton.setSelected(false);
        }

        if (auxPanel != null) {
            auxPanel.setVisibility(View.GONE);
        }

        if (sliderPanel != null) {
            sliderPanel.setVisibility(View.GONE);
        }

        if (effectSeekBarReset != null) {
            effectSeekBarReset.setVisibility(View.GONE);
        }

        if (effectSeekBar != null) {
            effectSeekBar.setOnSeekBarChangeListener(null);
            // Resets a bidirectional max of 220 back to 100, so the next configureSeekBar call
            // starts from the plain range.
            effectSeekBar.setMax(100);
        }

        if (seekBarText != null) {
            seekBarText.setVisibility(View.GONE);
        }

        if (seekBarRightText != null) {
            seekBarRightText.setVisibility(View.GONE);
        }

        if (closeButton != null) {
            closeButton.setOnClickListener(null);
        }

        if (applyButton != null) {
            applyButton.setOnClickListener(null);
        }

        if (disableMaskView != null) {
            disableMaskView.setOnClickListener(null);
        }
    }

    public void setFreeTrialText(int effectId) {
        if (freeTrialToast != null) {
            freeTrialToast.setText(FreeTrialToastHelper.getTryoutToastText(effectId));
            // Relayout lets the toast resize to the new text's length.
            freeTrialToast.requestLayout();
        }
    }

    public void setDisableMaskVisible(boolean visibility) {
        if (disableMaskView != null) {
            disableMaskView.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Selects which bound button setButtonEnabled and setButtonVisible act on.
     */
    public enum ButtonType {
        APPLY,
        CLOSE,
        COMPARE
    }

    /**
     * Only compareMode is read, in initBaseValue, where anything but BTN_SHOW hides the button.
     */
    public enum ButtonMode {
        BTN_SHOW,
        BTN_HIDE
    }

    /**
     * initBaseValue handles only SLIDER_IN_EDIT_VIEW, SLIDER_IN_EDIT_VIEW_WITH_BI_DIRECTION,
     * SLIDER_IN_MULTILAYER_WITHOUT_SHOW and SLIDER_NONE_BTN_SHOW; the other values bind no slider
     * views there.
     */
    public enum SliderMode {
        SLIDER_NONE,
        SLIDER_IN_PANEL,
        SLIDER_IN_EDIT_VIEW,
        SLIDER_IN_EDIT_VIEW_VERTICAL,
        SLIDER_IN_PANEL_WITH_BI_DIRECTION,
        SLIDER_NONE_BTN_SHOW,
        SLIDER_IN_EDIT_VIEW_WITH_BI_DIRECTION,
        SLIDER_IN_MULTILAYER_WITHOUT_SHOW    // Slider views are bound, but the slider panel is not made visible.
    }

    /**
     * An anonymous EffectCallback that overrides nothing, created once for each fragment instance.
     */
    public app.imageutil.EffectCallback emptyCallback = new app.imageutil.EffectCallback() {
    };
}
