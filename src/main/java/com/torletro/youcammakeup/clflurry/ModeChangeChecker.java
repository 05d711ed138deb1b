/*
 * Decides, on a worker thread, whether the current makeup state differs from the look that was
 * applied. The modes compared depend on the look source: EDIT uses the makeup-state modes, and
 * other sources use the camera effect modes minus face modes and the second face-art layer. With
 * no look guid, an "original" guid, or a makeup-cam reapply, any applied mode counts as a
 * difference. Otherwise, each active mode present in the look is compared layer by layer.
 */
package com.torletro.youcammakeup.clflurry;

import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.ymk.model.BeautyMode;

import threading.ThreadChecks;

public class ModeChangeChecker {
    // Modes checked when the look source is EDIT.
    public static final Iterable<BeautyMode> editModes = AbstractMakeupState.makeupModes;
    // Modes checked for the other look sources.
    public static final Iterable<BeautyMode> cameraModes;

    static {
        // This is computed once at class load, but FluentIterable filters are lazy views, so each
        // iteration re-reads beautyModeSet through both filters.
        cameraModes = FluentIterable.from(ApplyEffectCtrl.beautyModeSet)
                .filter(Predicates.not(Predicates.in(ApplyEffectCtrl.faceModes)))
                .filter(Predicates.not(Predicates.in(ImmutableList.of(BeautyMode.FACE_ART_LAYER_2))));
    }

    public static Iterable<BeautyMode> getActiveModes() {
        // The mode list is chosen per call, so a look-source change between calls switches the
        // list.
        return EventHelper.getLookSource() == EventHelper.LookSource.EDIT ? editModes : cameraModes;
    }

    /**
     * @return true, source is MakeupCam and it's not original look
     */
    public static boolean isMakeupCamSource(boolean reapplyFromMakeupCam) {
        // All four conditions must hold, and a false reapplyFromMakeupCam short-circuits before
        // EventHelper is read.
        return reapplyFromMakeupCam
                && EventHelper.getLookSource() == EventHelper.LookSource.MAKEUP_CAM
                && !TextUtils.isEmpty(EventHelper.getLookName())
                && !"default_original_looks".equals(EventHelper.getLookName());
    }

    public static boolean hasAnyModeApplied(MakeupState currentMakeupState) {
        // This stops at the first available mode and returns false for an empty mode list.
        return FluentIterable.from(getActiveModes()).anyMatch(
                mode -> currentMakeupState.isModeAvailable(mode));
    }

    /**
     * @return true, if the current makeup differs from the modes of the applied look.
     */
    @WorkerThread
    public static boolean hasModeDifferences(MakeupState currentMakeupState, boolean reapplyFromMakeupCam) {
        ThreadChecks.assertWorkerThread();

        // When there is no source look to compare against, any applied active mode counts as a
        // difference.
        if (TextUtils.isEmpty(EventHelper.getPelneVel()) ||
                "original".equals(EventHelper.getPelneVel()) ||
                isMakeupCamSource(reapplyFromMakeupCam)) {
            return hasAnyModeApplied(currentMakeupState);
        }

        // Rebuilds the applied look's state from its guid so it can be compared mode by mode.
        AbstractMakeupState sourceState = MakeupState.createFromLookGuid(EventHelper.getPelneVel(), null);

        for (BeautyMode activeMode : getActiveModes()) {
            // Modes absent from the look are skipped, so a mode present only in the current state
            // does not count as a difference here.
            if (!sourceState.isModeAvailable(activeMode)) {
                continue;
            }
            if (!currentMakeupState.isModeAvailable(activeMode)) {
                return true;
            }

            AbstractMakeupState.MakeupLayer currentLayer = currentMakeupState.getLayer(activeMode);
            AbstractMakeupState.MakeupLayer sourceLayer = sourceState.getLayer(activeMode);

            // A null source layer counts as no difference for that mode, even though the mode is
            // available in both states.
            if (sourceLayer != null && !sourceLayer.isSameAs(currentLayer)) {
                return true;
            }
        }

        return false;
    }
}
