/*
 * Handles the result of face detection on the edit screen. When at least one face is found and
 * editing is locked, it builds a makeup state and applies the detected look. Then, on the main
 * thread, it applies the live effect, and ApplyStateCallback runs the pending cleanup runnable
 * once that finishes. With no faces or no lock, the cleanup runs at once; a cancelled detection
 * refreshes the face state instead.
 */
package com.torletro.youcammakeup.activity;

import com.torletro.youcammakeup.kernelctrl.VenusHelper;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.utility.LookApplyHelper;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.Log;

import face.data.FaceData;

import futures.FutureUtils;

import java.util.List;

import live.fragment.MakeupStateFactory;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class FaceDetectCallback implements VenusHelper.FaceDetectionListener {
    final EditViewActivity activity;

    FaceDetectCallback(EditViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFacesDetected(List<FaceData> faceList) {
        EditViewActivity.resetFaceData();
        // The pending action is read before branching, so the same runnable either runs now or is
        // carried over to ApplyStateCallback.
        Runnable gcRunnable = EditViewActivity.getPendingAction(activity);
        if (!faceList.isEmpty() && StatusManager.getInstance().isEditLocked()) {
            MakeupState state = MakeupStateFactory.createMakeupState(activity.isSwapSettingsOnMirrorDisabled());
            activity.addDisposable(LookApplyHelper.applyDetectedLook(state, ConditionalGuards.activityCondition(activity), true)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> applyFaceDetectResult(state, gcRunnable, result),
                            FaceDetectCallback::handleDetectError));
        } else {
            gcRunnable.run();
        }
    }

    public static void handleDetectError(Throwable e) {
        Log.errorWithThrowable("EditViewActivity", "from camera detectFaceAndUpdateFaceInfo and deepDetectPeltaRelMask", e);
    }

    /**
     * The returned flag is not used; the cleanup runnable is passed on and runs in
     * ApplyStateCallback.onComplete once the refresh finishes.
     */
    public final void applyFaceDetectResult(MakeupState state, Runnable gcRunnable, Boolean hasFaceLocked) {
        // Applies the live effect for the state the detected look was applied to, with the
        // callback wrapped in the activity-condition guard.
        FutureUtils.addCallback(EditViewActivity.applyLiveEffectOf(activity, state),
                ConditionalGuards.guardActionCallback(ConditionalGuards.activityCondition(activity), new ApplyStateCallback(this, gcRunnable)));
    }

    @Override
    public void onCancel() {
        EditViewActivity.refreshFcState(activity);
    }
}
