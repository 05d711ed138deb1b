/*
 * Runs after an image state save. It closes the busy indicator when done and, on success while the
 * beauty mode is hair dye, tells the effect controller that the image state changed, passing the
 * session's previous and current states.
 */
package com.torletro.youcammakeup.activity;

import app.state.BeautifierCommitHelper;

import com.torletro.youcammakeup.kernelctrl.status.ImageStateChangedEvent;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo;
import com.torletro.youcammakeup.kernelctrl.status.SessionManager;
import com.torletro.youcammakeup.unit.BusySession;
import com.pf.ymk.model.BeautyMode;

import futures.TaskCallback;

public class PeltaRelChangeCallback extends TaskCallback<ImageStateInfo> {
    private final EditViewActivity activity;
    private final BusySession busySession;

    PeltaRelChangeCallback(EditViewActivity activity, BusySession busySession) {
        this.activity = activity;
        this.busySession = busySession;
    }

    @Override
    public void onComplete() {
        busySession.close();
    }

    @Override
    public void onSuccess(ImageStateInfo param) {
        notifyPeltaRelChange();
    }

    public final void notifyPeltaRelChange() {
        // In any other beauty mode, a successful save sends no event.
        if (BeautifierCommitHelper.statusManager.getBeautyMode() == BeautyMode.HAIR_DYE) {
            long imageId = BeautifierCommitHelper.statusManager.getImageId();
            SessionManager manager = BeautifierCommitHelper.statusManager.getCurrentSession();
            EditViewActivity.getEffectController(activity).notifyImageStateChanged(
                    new ImageStateChangedEvent(imageId, manager.getPreviousState(), manager.getCurrentState(),
                            ImageStateChangedEvent.ActionDirection.APPLY_AFTER_FACE_CHANGED));
        }
    }
}
