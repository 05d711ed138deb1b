/*
 * Runs after the stylist caches are cleared. On success it reloads the current view and, if
 * history is to be saved, saves the image state and passes control to ApplyHistoryCallback;
 * otherwise it fails the shared result future. On completion it removes the pending image future,
 * restores default visibility, re-enables legacy status and closes its busy indicator. The final
 * reset is posted 100 ms later through scheduleExit, from one of three places depending on the
 * path: here when no history is saved, in onFailure, or in ApplyHistoryCallback after saving.
 */
package com.torletro.youcammakeup.activity;

import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.unit.BusySession;
import com.torletro.youcammakeup.utility.ParamConfig;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.Log;

import futures.FutureChain;
import futures.TaskCallback;

public class ApplyLookCallback extends TaskCallback<Void> {
    final ApplyLiveEffectCallback liveEffectCallback;
    private final BeautifierTaskInfo taskInfo;
    private final boolean saveHistory;
    private final BusySession busySession;

    ApplyLookCallback(ApplyLiveEffectCallback liveEffectCallback, BeautifierTaskInfo taskInfo,
              boolean saveHistory, BusySession busySession) {
        this.liveEffectCallback = liveEffectCallback;
        this.taskInfo = taskInfo;
        this.saveHistory = saveHistory;
        this.busySession = busySession;
    }

    /**
     * Static entry point used by ApplyHistoryCallback to schedule the delayed reset for this
     * chain.
     */
    public static void exitAfterClose(ApplyLookCallback clientData) {
        clientData.scheduleExit();
    }

    public static void resetEditState(EditViewActivity activity) {
        EditViewActivity.refreshGcState(activity);
    }

    public final void scheduleExit() {
        // Posts the reset to run 100 ms later, wrapped in an activity-condition guard, instead of
        // running it right away.
        Globals.postDelayed(ConditionalGuards.guardRunnable(ConditionalGuards.activityCondition(liveEffectCallback.activity), ()-> resetEditState(liveEffectCallback.activity)), 100);
    }

    @Override
    public void onComplete() {
        liveEffectCallback.activity.removePendingFuture(liveEffectCallback.imageFuture);

        liveEffectCallback.activity.applyVisibilityState(ParamConfig.DEFAULT);
        StatusManager.getInstance().setLegacyEnabled(true);

        // When history is saved, ApplyHistoryCallback schedules the exit once saving has finished
        if (!saveHistory) {
            scheduleExit();
        }

        busySession.close();
    }

    @Override
    public void onSuccess(Void param) {
        ListenableFuture<ImageBufferWrapper> vmContentFuture =
                liveEffectCallback.activity.loadCurrentView(taskInfo.getBeautifySetting(), false);

        if (saveHistory) {
            // A second indicator covers the history save and is closed by ApplyHistoryCallback,
            // separate from the field that onComplete closes.
            BusySession busySession = liveEffectCallback.activity.showBusyIndicator(0, 0);
            ListenableFuture<ImageStateInfo> imageStateInfoFuture =
                    liveEffectCallback.activity.saveImageStateNoGroup(false,
                            ImageStateInfo.builder().setType(ImageStateInfo.Type.CAMERA), taskInfo.useContentHistogram(),
                            vmContentFuture, taskInfo);
            FutureChain.from(imageStateInfoFuture)
                    .addCallback(ConditionalGuards.guardActionCallback(ConditionalGuards.activityCondition(liveEffectCallback.activity),
                            new ApplyHistoryCallback(this, busySession)));
            if (ConditionalGuards.isActivityAlive(liveEffectCallback.activity)) {
                // Pipeline settings go to the pan-zoom view only after a check that the activity
                // is still alive, because this code runs after several asynchronous steps.
                liveEffectCallback.activity.getPanZoomView().setEffectPipelineSetting(taskInfo.getBeautifySetting().pipelineSettings);
            }
        } else {
            // Reached when the task was not both completed and valid; the caller sees a failed
            // result and no history is saved.
            liveEffectCallback.resultFuture.setException(new Throwable("applyLook failed."));
        }
    }

    @Override
    public void onFailure(Throwable t) {
        Log.errorWithThrowable("EditViewActivity", "applyLiveEffect::clearEngineCache", t);
        liveEffectCallback.resultFuture.setException(t);
        // No history save starts on failure, so the exit is scheduled here.
        if (saveHistory) {
            scheduleExit();
        }
    }
}
