/*
 * Handles face detection before a hair dye save, and the face count picks the path. Exactly one
 * face applies the detected look and then the live effect, after which PeltaRelApplyCallback
 * resets and exports. More than one face records a mode state for hair dye and refreshes only the
 * face state. No faces records the opposite mode state and resets fully. Cancel and look-apply
 * errors also reset fully through resetAndExit.
 */
package com.torletro.youcammakeup.activity;

import com.torletro.youcammakeup.kernelctrl.VenusHelper;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.utility.LookApplyHelper;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;

import face.data.FaceData;

import futures.FutureUtils;

import java.util.List;

import live.fragment.MakeupStateFactory;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class PeltaRelDetectCallback implements VenusHelper.FaceDetectionListener {
    final EditViewActivity activity;

    public PeltaRelDetectCallback(EditViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel() {
        resetAndExit();
    }

    @Override
    public void onFacesDetected(List<FaceData> faceList) {
        Log.debug("EditViewActivity_#141656", "after detectUpdateFaceInfo::faceList size=" + faceList.size());
        EditViewActivity.reconfigureFaceData();
        EditViewActivity.resetFaceData();
        // The test is true for zero faces or for two or more; for example, a list of three goes to
        // the multiple-faces branch and an empty list goes to the no-faces branch.
        if (faceList.isEmpty() || faceList.size() != 1) {
            if (!CollectionUtils.isCollectionEmpty(faceList) && faceList.size() > 1) {
                // multiple faces
                activity.setModeHandler(BeautyMode.HAIR_DYE, new EditViewActivity.BoolPairState(true, false));
                // Unlike the no-faces path, this path does not call refreshGcState.
                EditViewActivity.refreshFcState(activity);
            } else {
                // no faces
                activity.setModeHandler(BeautyMode.HAIR_DYE, new EditViewActivity.BoolPairState(false, true));
                resetAndExit();
            }
        } else {
            MakeupState state = MakeupStateFactory.createMakeupState(activity.isSwapSettingsOnMirrorDisabled());
            activity.addDisposable(LookApplyHelper.applyDetectedLook(state, ConditionalGuards.activityCondition(activity), true)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> applyPeltaRel(state, result),
                            e -> onDetectError(e)));
        }
    }

    private void onDetectError(Throwable e) {
        resetAndExit();
    }

    /**
     * The flag is ignored; reset happens in PeltaRelApplyCallback after the refresh.
     */
    public final void applyPeltaRel(MakeupState state, Boolean hasFaceLocked) {
        FutureUtils.addCallback(EditViewActivity.applyLiveEffectOf(activity, state),
                ConditionalGuards.guardActionCallback(ConditionalGuards.activityCondition(activity), new PeltaRelApplyCallback(this)));
    }

    public final void resetAndExit() {
        // refreshGcState runs before refreshFcState.
        EditViewActivity.refreshGcState(activity);
        EditViewActivity.refreshFcState(activity);
    }

    /**
     * Static entry point used by PeltaRelApplyCallback to reset once the live effect apply
     * completes.
     */
    public static void exitAfterApply(PeltaRelDetectCallback clientData) {
        clientData.resetAndExit();
    }
}
