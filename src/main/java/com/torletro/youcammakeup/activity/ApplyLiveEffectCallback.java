/*
 * First callback of the live effect apply chain. Once the beautifier task finishes, it clears the
 * stylist's look and caches on the activity's executor, then hands the task result to
 * ApplyLookCallback, which decides whether to save history. The shared resultFuture is completed
 * further down that chain, or here with the error if the beautifier task fails. The busySession
 * field is the indicator opened by the caller and is closed when this task completes.
 */
package com.torletro.youcammakeup.activity;

import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.unit.BusySession;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.Log;

import futures.FutureUtils;
import futures.TaskCallback;

public class ApplyLiveEffectCallback extends TaskCallback<BeautifierTaskInfo> {
    final EditViewActivity activity;
    final SettableFuture<Void> resultFuture;
    final ListenableFuture<ImageBufferWrapper> imageFuture;
    private final BusySession busySession;

    ApplyLiveEffectCallback(EditViewActivity activity, SettableFuture<Void> resultFuture,
                            ListenableFuture<ImageBufferWrapper> imageFuture, BusySession busySession) {
        this.activity = activity;
        this.resultFuture = resultFuture;
        this.imageFuture = imageFuture;
        this.busySession = busySession;
    }

    @Override
    public void onComplete() {
        busySession.close();
    }

    /**
     * Wraps ClearEngineCacheRunnable in a ListenableFutureTask with a null result so that its
     * completion can drive ApplyLookCallback.
     */
    public final ListenableFuture<Void> submitLookTask() {
        ListenableFutureTask<Void> task = ListenableFutureTask.create(new ClearEngineCacheRunnable(this), null);
        activity.executor.execute(task);
        return task;
    }

    @Override
    public void onSuccess(BeautifierTaskInfo taskInfo) {
        // This local indicator shadows the field; ApplyLookCallback closes it, while onComplete
        // closes the field.
        BusySession busySession = activity.showBusyIndicator(0, 0);
        boolean needSaveToHistory = taskInfo.isCompleted();
        // History is saved only when the task is both completed and valid; for example, completed
        // but invalid gives false, so ApplyLookCallback fails the result future instead of saving.
        needSaveToHistory = needSaveToHistory && taskInfo.isValid();

        FutureUtils.addCallback(submitLookTask(),
                ConditionalGuards.guardActionCallback(ConditionalGuards.activityCondition(activity), new ApplyLookCallback(this, taskInfo, needSaveToHistory, busySession)));
    }

    @Override
    public void onFailure(Throwable t) {
        Log.errorWithThrowable("EditViewActivity", "applyLiveEffect::applyLook", t);
        resultFuture.setException(t);
    }
}
