/*
 * Enters a general panel after a beautifier task completes, first making sure the view shows an
 * up-to-date image. onComplete calls prepareFullEffectImage, which either reuses the current
 * image's buffer or renders a full-effect buffer asynchronously through NestedPreviewCallback.
 * Both routes end in setPreviewBuffer followed by openPanelWhenReady. When the condition holds,
 * that last step schedules PanelEnterRunnable, which reads params and afterEnter from this task.
 * The static helpers forward to the instance methods and are what NestedPreviewCallback calls.
 */
package com.torletro.youcammakeup.widgetpool.toolbar;

import androidx.annotation.Nullable;

import com.torletro.youcammakeup.BaseFragmentActivity;
import com.torletro.youcammakeup.activity.EditViewActivity;
import com.torletro.youcammakeup.kernelctrl.BeautifierManager;
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.BeautifierEditCenter;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.BeautifierSetting;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.torletro.youcammakeup.unit.BusySession;
import com.pf.common.utility.ConditionalGuards;

import futures.FutureUtils;
import futures.TaskCallback;

public class EnterPanelTask extends TaskCallback<BeautifierTaskInfo>
{
    public final MakeupMenuBottomToolbar toolbar;
    public final ConditionalGuards.Condition condition;
    public final MakeupMenuBottomToolbar.PanelInfo params;
    public final EditViewActivity activity;
    public final Runnable afterEnter;

    public EnterPanelTask(MakeupMenuBottomToolbar toolbar, ConditionalGuards.Condition condition, MakeupMenuBottomToolbar.PanelInfo params, EditViewActivity activity, Runnable afterEnter)
    {
        this.toolbar = toolbar;
        this.condition = condition;
        this.params = params;
        this.activity = activity;
        this.afterEnter = afterEnter;
    }

    public static void applyPreviewBuffer(EnterPanelTask task, ImageBufferWrapper buffer)
    {
        task.setPreviewBuffer(buffer);
    }

    public static void openPanel(EnterPanelTask task)
    {
        task.openPanelWhenReady();
    }

    public static void applyCurrentImageThenOpen(EnterPanelTask task)
    {
        task.applyCurrentImage();
    }

    @Override
    public void onComplete()
    {
        prepareFullEffectImage();
    }

    public final void openPanelWhenReady()
    {
        if (this.condition.isSatisfied()) {
            // removePending decides whether the toolbar's pending H2 entry is dropped before the
            // panel opens.
            if (this.params.removePending) {
                if (this.toolbar.pendingTasks.contains(MakeupMenuBottomToolbar.H2(this.toolbar))) {
                    this.toolbar.pendingTasks.remove(MakeupMenuBottomToolbar.H2(this.toolbar));
                }
            }
            this.activity.runWhenShown(ConditionalGuards.wrap(this.condition, new PanelEnterRunnable(this)));
        }
    }

    @Override
    public void onSuccess(@Nullable BeautifierTaskInfo result) {}

    public final void prepareFullEffectImage()
    {
        // The cast requires the toolbar's base activity to be an EditViewActivity, or a
        // ClassCastException is thrown. A dead activity stops the flow with no panel entered.
        BaseFragmentActivity baseActivity = (EditViewActivity) this.toolbar.getBaseActivity();
        if (!ConditionalGuards.isActivityAlive(baseActivity)) {
            return;
        }
        BeautifierSetting beautifierSetting = BeautifierEditCenter.getInstance().getCurrentSetting();
        // A full render is needed only when the primary effect is enabled or the secondary effect
        // is active. With neither, the current image buffer is shown as is.
        boolean needFullEffectImage = beautifierSetting.primaryEffect.isEnabled() || beautifierSetting.secondaryEffect.isActive();
        if (!needFullEffectImage) {
            applyCurrentImage();
            return;
        }
        // The busy session is handed to NestedPreviewCallback, whose onComplete closes it.
        final BusySession session = baseActivity.showBusyIndicator(0L, 0);
        FutureUtils.addCallback(BeautifierManager.getInstance().submitBeautifierWithoutWrapper(beautifierSetting), new NestedPreviewCallback(this, session));
    }

    @Override
    public void onFailure(Throwable t) {}

    public final void setPreviewBuffer(ImageBufferWrapper imageBuffer)
    {
        ViewEngine.getInstance().setCurrentBuffer(imageBuffer);
        // Records -5L as the last update time, the same key the preview callbacks use for their
        // cached buffer.
        StatusManager.getSharedInstance().setLastUpdateTime(-5L);
    }

    public final void applyCurrentImage()
    {
        long currentImgId = StatusManager.getSharedInstance().getImageId();
        ImageBufferWrapper fullEffectBuffer = ViewEngine.getInstance().getImageBuffer(currentImgId);
        setPreviewBuffer(fullEffectBuffer);
        openPanelWhenReady();
    }
}
