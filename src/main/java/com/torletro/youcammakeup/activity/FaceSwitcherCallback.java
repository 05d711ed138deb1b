package com.torletro.youcammakeup.activity;

import com.torletro.youcammakeup.kernelctrl.panzoomviewer.GLImageView;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.widgetpool.dialogs.FaceSwitcherDialog;
import com.pf.common.utility.Log;

import face.data.FaceData;

import java.util.List;

/**
 * Closes the editor's face switcher: a confirmed choice is stored in the image's state and shown by
 * the viewer, then the editor goes on as after a face switch; a cancel keeps the faces as they were.
 */
public class FaceSwitcherCallback implements FaceSwitcherDialog.DismissListener {
    final EditViewActivity activity;
    final int originalFaceIndex;
    final long imageId;

    FaceSwitcherCallback(EditViewActivity activity, int originalFaceIndex, long imageId) {
        this.activity = activity;
        this.originalFaceIndex = originalFaceIndex;
        this.imageId = imageId;
    }

    @Override
    public void onDismiss(FaceSwitcherDialog.DismissType type, int faceIndex, List<FaceData> faceList, List<FaceData> selectedFaceList) {
        EditViewActivity.setFaceSwitcherDialog(activity, null);
        Log.debug("EditViewActivity", "face switcher closed: " + type + ", face " + originalFaceIndex + " -> " + faceIndex);
        // The choice belongs to the image the switcher was opened on; a later image keeps its own faces.
        ImageStateInfo imageState = StatusManager.getSharedInstance().getImageStateOrNull(imageId);
        if (type == FaceSwitcherDialog.DismissType.SELECT_FACE && imageState != null) {
            StatusManager.applyFaceAlignment(imageState, faceList, faceIndex);
            GLImageView viewer = activity.getPanZoomView();
            if (viewer != null && viewer.getInfo() != null) {
                viewer.getInfo().setFaces(faceList, faceIndex);
            }
        }
        activity.afterFaceSwitchedOrScanned(true, false);
    }
}
