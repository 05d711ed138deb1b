/*
 * Dirty-work unit for fine-tune edits that works on whichever image StatusManager reports as
 * current: it reads that image's session and image state and, on commit, pushes a fine-tune state
 * onto the image's session history. Each method looks up the current image id afresh, so their
 * results refer to the same image only while the current image stays the same between calls. It
 * reports no beauty mode and marks its changes as transient.
 */
package com.torletro.youcammakeup.widgetpool.toolbar;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.activity.EditViewActivity;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo;
import com.torletro.youcammakeup.kernelctrl.status.SessionManager;
import com.torletro.youcammakeup.kernelctrl.status.SessionState;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.unit.DirtyWorkUnit;
import com.pf.ymk.model.BeautyMode;

public final class FineTuneUnit extends DirtyWorkUnit {

    public FineTuneUnit(@NonNull EditViewActivity.BaseEditFragment owner) {
        super(owner);
    }

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.UNDEFINED;
    }

    @Override
    public SessionState getSessionState() {
        long imageId = StatusManager.getInstance().getCurrentImageId();
        return StatusManager.getInstance().getSessionState(imageId);
    }

    @Override
    public ImageStateInfo getCurrentState() {
        long imageId = StatusManager.getInstance().getCurrentImageId();
        return StatusManager.getInstance().getImageStateInfo(imageId);
    }

    @Override
    public boolean onCommit(ImageBufferWrapper buffer, ImageStateInfo newState) {
        long imageId = StatusManager.getInstance().getCurrentImageId();
        final SessionManager sessionStateManager = StatusManager.getInstance().getSessionManager(imageId);

        // Rebuilds the incoming state field by field with the type forced to FINE_TUNE, so the
        // pushed entry is labelled as a fine-tune step whatever type the caller passed.
        newState = ImageStateInfo.builder()
                .imageId(newState.imageId)
                .width(newState.width)
                .height(newState.height)
                .orientation(newState.orientation)
                .faceList(newState.getFaceList())
                .faceIndex(newState.getFaceIndex())
                .faceAlignment(newState.getFaceAlignment())
                .landmarks(newState.getLandmarks())
                .sourceInfo(newState.sourceInfo)
                .makeupData(newState.getMakeupData())
                .maskData(newState.getMaskData())
                .effectData(newState.getEffectData())
                .type(ImageStateInfo.Type.FINE_TUNE)
                .adjustData(newState.getAdjustData())
                .renderData(newState.getRenderData())
                .build();

        // Read before pushState so the effect, face and extra state passed on are the ones in
        // place before this commit; the new entry carries them over unchanged.
        SessionState oldState = sessionStateManager.getSessionState();

        return sessionStateManager.pushState(newState, buffer, FineTuneToolBar.FineTuneTabType.NONE, StatusManager.stateComparator, oldState.getEffectState(), oldState.getFaceState(), false, oldState.getExtraState(), SessionManager.RemoveType.NONE);
    }

    @Override
    public boolean isTransientChange() {
        return true;
    }
}
