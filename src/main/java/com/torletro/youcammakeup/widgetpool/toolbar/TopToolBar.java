package com.torletro.youcammakeup.widgetpool.toolbar;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.pf.ymk.model.YMKFeatures;
import com.pf.common.rx.ErrorHandler;
import com.torletro.youcammakeup.activity.EditViewActivity;
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;

import java.lang.ref.WeakReference;

import app.colorpicker.DeviceSource;
import app.colorpicker.EditingSessionPanel;
import app.colorpicker.TaskProvider;
import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

/**
 * The edit screen's top toolbar (apply/save): it knows the panel that is open, whether that panel
 * has changes to save (state 0 = nothing to save) and applies the panel's edits when asked. Panels
 * and the activity follow its save-enabled and visibility changes through the observables.
 */
public class TopToolBar extends Fragment {

    private static final BehaviorSubject<Boolean> SAVE_ENABLED = BehaviorSubject.createDefault(Boolean.FALSE);
    private static final BehaviorSubject<Boolean> PANEL_VISIBLE = BehaviorSubject.createDefault(Boolean.TRUE);

    private WeakReference<DeviceSource> panelRef = new WeakReference<>(null);
    @Nullable
    private TaskProvider taskProvider;
    private int state;
    private boolean processing;
    private boolean controlsEnabled = true;
    private int toolbarVisibility = View.VISIBLE;
    private int extraButtonsVisibility = View.VISIBLE;
    @Nullable
    private YMKFeatures.EventFeature eventFeature;
    private boolean panelOpened;

    /** True while the open panel has edits to save. */
    public static Observable<Boolean> observeSaveEnabled() {
        return SAVE_ENABLED.distinctUntilChanged();
    }

    /** True while the panel area under the toolbar is shown. */
    public static Observable<Boolean> observePanelVisibility() {
        return PANEL_VISIBLE.distinctUntilChanged();
    }

    /** The panel whose edits apply/save act on. */
    public void attachPanel(@Nullable EditingSessionPanel panel) {
        panelRef = new WeakReference<>(panel);
        panelOpened = panel != null;
        updateState(0);
    }

    /** The removal room's panel (skincare EditingSessionPanel) attaches itself the same way. */
    public void setPanel(@Nullable DeviceSource panel) {
        panelRef = new WeakReference<>(panel);
        panelOpened = panel != null;
        updateState(0);
    }

    @Nullable
    public EditingSessionPanel getAttachedPanel() {
        final DeviceSource panel = panelRef.get();
        return panel instanceof EditingSessionPanel ? (EditingSessionPanel) panel : null;
    }

    /** True while a panel is attached and has not been marked closed (the back key marks it closed). */
    public boolean isPanelOpened() {
        return panelOpened && panelRef.get() != null;
    }

    public void setPanelOpened(Boolean opened) {
        panelOpened = Boolean.TRUE.equals(opened);
    }

    /** Shows the attached panel again with the toolbar (after a dialog over it is dismissed). */
    public void reopenPanel() {
        if (panelRef.get() != null) {
            panelOpened = true;
            updateVisibility(View.VISIBLE);
        }
    }

    /** The open panel as the source of the beautifier task to run before apply/save. */
    @Nullable
    public DeviceSource getTaskSource() {
        return panelRef.get();
    }

    /** What a screen without an editing panel (such as the animation page) runs before apply/save. */
    public void setTaskProvider(@Nullable TaskProvider provider) {
        taskProvider = provider;
    }

    /** 0: nothing to save; any other state: the panel has edits to save. */
    public void updateState(int state) {
        this.state = state;
        refreshApplyState();
    }

    public int getState() {
        return state;
    }

    public void refreshApplyState() {
        SAVE_ENABLED.onNext(state != 0 && !processing);
    }

    /** The apply button shows while a panel is open and the toolbar is visible. */
    public boolean isApplyShown() {
        return panelRef.get() != null && toolbarVisibility == View.VISIBLE;
    }

    /**
     * Applies the open panel's edits to the session; without a panel, the set task provider's task
     * (null when none is set).
     */
    public ListenableFuture<BeautifierTaskInfo> getBeautifierTask() {
        final EditingSessionPanel panel = getAttachedPanel();
        if (panel == null || !panel.isAdded()) {
            return taskProvider != null ? taskProvider.provideTask() : Futures.immediateFuture(null);
        }
        setProcessing(true);
        final ListenableFuture<BeautifierTaskInfo> future = panel.prepareSession();
        Futures.addCallback(future, new FutureCallback<BeautifierTaskInfo>() {
            @Override
            public void onSuccess(@Nullable BeautifierTaskInfo result) {
                setProcessing(false);
                updateState(0);
            }

            @Override
            public void onFailure(Throwable t) {
                setProcessing(false);
            }
        }, MoreExecutors.directExecutor());
        return future;
    }

    public ListenableFuture<BeautifierTaskInfo> applyAndSaveAsync(boolean force) {
        return prepareSave(force);
    }

    /** Applies the open panel's edits before a save; without edits (and not forced) nothing runs. */
    public ListenableFuture<BeautifierTaskInfo> prepareSave(boolean force) {
        if (!force && state == 0) {
            return Futures.immediateFuture(null);
        }
        return getBeautifierTask();
    }

    /**
     * The save button's action (the watermark toolbar's save calls it too): applies the open
     * panel's edits when it has any, then the edit screen asks an unpaid account with premium
     * edits to buy (promptPremiumIfNeeded opens the store and ends the save) and otherwise saves
     * the photo. Ignored while an apply is running; a failed apply saves nothing.
     */
    public void save() {
        if (processing) {
            return;
        }
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        Futures.addCallback(prepareSave(false), new FutureCallback<BeautifierTaskInfo>() {
            @Override
            public void onSuccess(@Nullable BeautifierTaskInfo result) {
                if (isAdded() && getActivity() instanceof EditViewActivity) {
                    final EditViewActivity activity = (EditViewActivity) getActivity();
                    activity.addDisposable(activity.promptPremiumIfNeeded().subscribe(prompted -> {
                        if (!prompted) {
                            activity.saveEditedImage();
                        }
                    }, ErrorHandler.DEFAULT));
                }
            }

            @Override
            public void onFailure(Throwable t) {
            }
        }, mainHandler::post);
    }

    /** While processing, the buttons don't take taps and saving is off. */
    public void setProcessing(boolean processing) {
        this.processing = processing;
        applyEnabled();
        refreshApplyState();
    }

    public boolean isProcessing() {
        return processing;
    }

    public void setControlsEnabled(Boolean enabled) {
        controlsEnabled = Boolean.TRUE.equals(enabled);
        applyEnabled();
    }

    private void applyEnabled() {
        final View view = getView();
        if (view != null) {
            setEnabled(view, controlsEnabled && !processing);
        }
    }

    private static void setEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setEnabled(group.getChildAt(i), enabled);
            }
        }
    }

    public void setToolbarVisibility(int visibility) {
        toolbarVisibility = visibility;
        final View view = getView();
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Puts the toolbar's views back in the state it keeps (visibility, enabled buttons, save
     * enabled), as after the screen came back from another app.
     */
    public void restoreState() {
        setToolbarVisibility(toolbarVisibility);
        applyEnabled();
        refreshApplyState();
    }

    /** Shows or hides the toolbar with the panel area under it. */
    public void updateVisibility(int visibility) {
        setToolbarVisibility(visibility);
        PANEL_VISIBLE.onNext(visibility == View.VISIBLE);
    }

    public void setExtraButtonsVisibility(int visibility) {
        extraButtonsVisibility = visibility;
    }

    /** The removal panels' name for setExtraButtonsVisibility. */
    public void setButtonsVisibility(int visibility) {
        setExtraButtonsVisibility(visibility);
    }

    public int getExtraButtonsVisibility() {
        return extraButtonsVisibility;
    }

    /** The feature the toolbar's events are logged under. */
    public void setEventFeature(@Nullable YMKFeatures.EventFeature eventFeature) {
        this.eventFeature = eventFeature;
    }

    @Nullable
    public YMKFeatures.EventFeature getEventFeature() {
        return eventFeature;
    }

    /** Tells the user the message (nothing happens when show is false or nothing is attached). */
    public void showMessage(boolean show, @Nullable String message) {
        if (show && message != null && getContext() != null) {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }
}
