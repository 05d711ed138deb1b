/*
 * Turns intensity slider changes into look renders. applyIntensity marks the toolbar as changing
 * intensity and, for a full apply, shows the value as a hint. It then resolves which MakeupState
 * to adjust and hands that state to a LookResultCallback. The callback is guarded by a condition
 * built from the toolbar fragment and its activity, and it scales the look and queues the render.
 */
package com.torletro.youcammakeup.widgetpool.toolbar;

import android.text.TextUtils;
import android.view.View;

import com.torletro.youcammakeup.clflurry.YMKApplyBaseEvent;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.unit.SeekBarUnit;
import com.torletro.youcammakeup.utility.LookApplyHelper;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.ResourceUtils;
import futures.FutureUtils;

public class IntensityChangeListener extends SeekBarUnit.SeekBarUnitLooks {
    public final MakeupLooksBottomToolbar toolbar;

    public IntensityChangeListener(MakeupLooksBottomToolbar toolbar, View root) {
        super(root);
        this.toolbar = toolbar;
    }

    @Override
    public void onProgressApplied(int progress, boolean updateText, boolean isPreview) {
        // Progress events that don't ask for a text update are ignored, and the analytics session
        // is left open.
        if (!updateText) {
            return;
        }

        YMKApplyBaseEvent.endSession();
        // A preview drag passes fullApply false. It shows no hint and renders without full
        // quality.
        applyIntensity(progress, !isPreview);
    }

    public final void applyIntensity(int intensity, boolean fullApply) {
        MakeupLooksBottomToolbar.setIntensityChanging(toolbar, true);
        if (fullApply) {
            float diff = ResourceUtils.sumDimensions(R.dimen.t100dp);
            MakeupLooksBottomToolbar.showHintText(toolbar, String.valueOf(intensity), diff);
        }

        ListenableFuture<MakeupState> next;
        // The base state is picked in three cases. If the current state names a look that differs
        // from the latest state's look, that look's original state is loaded. Otherwise, if a look
        // is pending and the latest state has no look, the pending look's original is loaded.
        // Otherwise the latest state is reused as it is. For example, current look A with latest
        // look B loads the original of A.
        String nextLook = MakeupLooksBottomToolbar.getCurrentState(toolbar).getLookGuid();
        if (!TextUtils.isEmpty(nextLook) && !nextLook.equals(MakeupLooksBottomToolbar.getLatestState(toolbar).getLookGuid())) {
            next = LookApplyHelper.prepareOriginalLookAsync(nextLook);
        } else if (!TextUtils.isEmpty(MakeupLooksBottomToolbar.getPendingLookGuid(toolbar)) && TextUtils.isEmpty(MakeupLooksBottomToolbar.getLatestState(toolbar).getLookGuid())) {
            next = LookApplyHelper.prepareOriginalLookAsync(MakeupLooksBottomToolbar.getPendingLookGuid(toolbar));
        } else {
            next = Futures.immediateFuture(MakeupLooksBottomToolbar.getLatestState(toolbar));
        }

        // The same condition object travels into LookResultCallback, which also uses it to guard
        // the render runnable.
        ConditionalGuards.Condition condition = ConditionalGuards.allOf(ConditionalGuards.fragmentCondition(toolbar), ConditionalGuards.activityCondition(toolbar.getActivity()));
        FutureUtils.addCallback(next, ConditionalGuards.guardActionCallback(condition, new LookResultCallback(this, intensity, fullApply, condition)));
    }

    @Override
    public boolean isBusy() {
        // The seek bar is reported busy while the toolbar is applying a look.
        return MakeupLooksBottomToolbar.isApplyingLook(toolbar);
    }
}
