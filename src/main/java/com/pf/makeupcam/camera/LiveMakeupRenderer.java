/*
 * Declares the contract for a live makeup renderer. One call renders detected faces together with
 * per-face earring object, chain, joint and collider settings and takes a completion Runnable. The
 * others set display rotation, apply a BackgroundConfig, expose the preview size and the
 * CLMakeupLiveFilter, and release it.
 */
package com.pf.makeupcam.camera;

import com.torletro.clgpuimage.CLMakeupLiveFilter;
import com.pf.pfcamera.PfCamera;
import com.torletro.youcammakeup.camera.CameraConstants;

import java.util.List;

public interface LiveMakeupRenderer {
    void renderWithEarrings(List<CameraConstants.FaceDetectionResult> fdResults, List<CameraConstants.FaceDetectionResult> fdResults3d,
            List<Integer> faceIds, List<Integer> earObjectIds, List<Float> earObjectFaceAngles, List<List<EarringObjectSettings>> earringObjectSettings,
            List<Integer> earChainIds, List<List<EarringChainSettings>> earringChainSettings,
            List<List<EarringJointSettings>> earringJointSettings,
            List<Float> earChainSpeeds, List<Float> earChainMaxAngles,
            List<List<EarringConvexColliders>> convexCollidersList,
            Runnable completion);
    void setDisplayRotation(int rotation);
    void release();
    PfCamera.CameraSize getPreviewSize();
    CLMakeupLiveFilter getFilter();
    void applyConfig(BackgroundConfig config);
}
