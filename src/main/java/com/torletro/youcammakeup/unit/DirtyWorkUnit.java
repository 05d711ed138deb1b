/*
 * Base for deferred edit work tied to an edit fragment. commit() gathers the session's image
 * buffer and the current face and image data, updates the shared makeup state flags, and hands a
 * newly built ImageStateInfo to the subclass's onCommit. Subclasses supply the beauty mode, the
 * session and the current state through the abstract getters, which commit queries on every call.
 * commit returns false without calling onCommit when the session, activity, buffer, pan-zoom view
 * or current state is missing.
 */
package com.torletro.youcammakeup.unit;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.activity.EditViewActivity;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo;
import com.torletro.youcammakeup.kernelctrl.status.SessionState;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.pf.common.debug.NotAnError;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;

import validation.Preconditions2;

/**
 * Deferred work in {@link EditViewActivity.BaseEditFragment} context.
 */
public abstract class DirtyWorkUnit {

    /**
     * When true, commit keeps the makeup state's modified flag as it was; when false, commit
     * clears it.
     */
    public abstract boolean isTransientChange();

    /**
     * Receives the session's buffer and a state whose image id comes from StatusManager and whose
     * size comes from that buffer. Its result becomes commit's return value.
     */
    public abstract boolean onCommit(ImageBufferWrapper input, ImageStateInfo stateInfo);

    public final EditViewActivity.BaseEditFragment host;

    public DirtyWorkUnit(@NonNull EditViewActivity.BaseEditFragment host) {
        // Rejects a null host at construction, so commit can call host methods without checking.
        this.host = Preconditions2.checkNotNull(host);
    }

    /**
     * Execute deferred work.
     */
    public final boolean commit() {
        // The image id comes from the global StatusManager, not from the session or from the
        // current state.
        final long imageId = StatusManager.getSharedInstance().getImageId();
        final SessionState sessionState = getSessionState();

        if (sessionState == null) {
            return false;
        }

        final ImageBufferWrapper imageBuffer = sessionState.getImageBuffer();
        final EditViewActivity editViewActivity = host.getEditActivity();

        if (editViewActivity == null || imageBuffer == null) {
            return false;
        }
        if (null == editViewActivity.getPanZoomView()) {
            return false;
        }

        final ImageStateInfo currentState = getCurrentState();

        final MakeupState makeup = Stylist.getInstance().getMakeupState();
        // Only a transient change keeps the previous modified flag.
        makeup.setModified(isTransientChange() ? makeup.isModified() : false);
        // Enabled once the beauty mode is one that is saved to looks.
        makeup.setEnabled(makeup.isEnabled() || getBeautyMode().shouldBeSavedToLook());
        // Checked only after the makeup flags are written, so with a null current state those flag
        // changes stay in place while commit returns false.
        if (currentState == null) {
            Log.wtfWithThrowable("BaseDirtyWorkUnit", "commit, curState is null", new NotAnError());
            return false;
        }
        // Every field except id, width and height is copied from currentState. Width and height
        // are taken from the buffer, so they match the buffer rather than the stored state.
        return onCommit(imageBuffer,
                ImageStateInfo.builder()
                        .setImageId(imageId)
                        .setWidth(imageBuffer.getWidth())
                        .setHeight(imageBuffer.getHeight())
                        .setFaces(currentState.getFaces())
                        .setFaceIndex(currentState.getFaceIndex())
                        .setAlignData(currentState.getAlignData())
                        .setFaceRects(currentState.getFaceRects())
                        .setSkinData(currentState.getSkinData())
                        .setDetectionMode(currentState.detectionMode)
                        .setHairMask(currentState.getHairMask())
                        .setEyeData(currentState.getEyeData())
                        .setLipData(currentState.getLipData())
                        .setEditSession(currentState.getEditStateHolder())
                        .setExtraInfo(currentState.getExtraData())
                        .build()
        );
    }

    public abstract BeautyMode getBeautyMode();

    public abstract ImageStateInfo getCurrentState();

    public abstract SessionState getSessionState();

}
