/*
 * Commits an intensity-adjusted look after its render succeeds. onSuccess copies several fields
 * from the toolbar's current state into the new state: the base layer when one is set, the
 * FenveBexLayer, the face and hair masks, the display state and the style id. It then makes the
 * new state current and applies its pattern makeup state to the edit activity when one is present.
 * It hands the state to the commit helper before the parent callback's success handling runs.
 */
package com.torletro.youcammakeup.widgetpool.toolbar;

import androidx.annotation.NonNull;

import app.state.BeautifierCommitHelper;
import com.torletro.youcammakeup.clflurry.EventHelper;
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.google.common.util.concurrent.ListenableFuture;

public class ApplyLookSuccessCallback extends MakeupLooksBottomToolbar.BeautifierTaskCallback {
    public final ApplyLookRunnable runnable;

    public ApplyLookSuccessCallback(final ApplyLookRunnable runnable, boolean showUI, ListenableFuture<BeautifierTaskInfo> result) {
        // BeautifierTaskCallback is an inner class of MakeupLooksBottomToolbar, so this qualified
        // super call binds it to the toolbar reached through runnable, callback and
        // intensityListener.
        runnable.callback.intensityListener.toolbar.super(showUI, result);
        this.runnable = runnable;
    }

    @Override
    public void onSuccess(@NonNull BeautifierTaskInfo result) {
        // The layers, masks, display state and style id are taken from the toolbar's current state
        // before that state is replaced. This keeps the render output that the new state did not
        // carry.
        // The makeup layer is the state's base layer (setBaseLayer copies it, so an unset one is not copied).
        if (MakeupLooksBottomToolbar.getCurrentState(runnable.callback.intensityListener.toolbar).getBaseLayer() != null) {
            runnable.state.setBaseLayer(MakeupLooksBottomToolbar.getCurrentState(runnable.callback.intensityListener.toolbar).getBaseLayer());
        }
        runnable.state.setFenveBexLayer(MakeupLooksBottomToolbar.getCurrentState(runnable.callback.intensityListener.toolbar).getFenveBexLayer());
        runnable.state.setFaceMask(MakeupLooksBottomToolbar.getCurrentState(runnable.callback.intensityListener.toolbar).getFaceMask());
        runnable.state.setDisplayState(MakeupLooksBottomToolbar.getCurrentState(runnable.callback.intensityListener.toolbar).getDisplayState());
        runnable.state.setHairMask(MakeupLooksBottomToolbar.getCurrentState(runnable.callback.intensityListener.toolbar).getHairMask());
        runnable.state.setStyleId(MakeupLooksBottomToolbar.getCurrentState(runnable.callback.intensityListener.toolbar).getStyleId());
        // The extra info uses the style id read from the old current state, before the swap below.
        EventHelper.setExtraInfo(MakeupLooksBottomToolbar.getCurrentState(runnable.callback.intensityListener.toolbar).getStyleId());
        // From here on, getCurrentState returns runnable.state, so every read below sees the new
        // state.
        MakeupLooksBottomToolbar.updateCurrentState(runnable.callback.intensityListener.toolbar, runnable.state);

        if (MakeupLooksBottomToolbar.getCurrentState(runnable.callback.intensityListener.toolbar).getPatternMakeupState() != null) {
            runnable.callback.intensityListener.toolbar.getEditActivity().applyTemplateState(MakeupLooksBottomToolbar.getCurrentState(runnable.callback.intensityListener.toolbar).getPatternMakeupState());
        }

        BeautifierCommitHelper.INSTANCE.setMakeupState(MakeupLooksBottomToolbar.getCurrentState(runnable.callback.intensityListener.toolbar));
        // The parent's onSuccess runs last, after the new state is current and has reached the
        // commit helper.
        super.onSuccess(result);
    }
}
