/*
 * A state updater tied to one LiveMakeupCtrl. The constructor hands the feature flags, snapshot
 * arrays and capture and preview info to StateUpdaterBase and keeps the parent as owner.
 * applyState copies each given snapshot's value into LiveMakeupCtrl's static latestCaptureValue.
 */
package com.pf.makeupcam.camera;

import com.torletro.clgpuimage.GPUImageBackgroundFilter;
import com.torletro.clgpuimage.MakeupFilterRenderer;

public class LiveMakeupCtrlStateUpdater extends LiveMakeupCtrl.StateUpdaterBase {

    private final LiveMakeupCtrl owner;

    public LiveMakeupCtrlStateUpdater(LiveMakeupCtrl parent, CameraFeatureFlags initialCameraFeatureFlags, MakeupFilterRenderer.RenderSnapshot[] previewRenderSnapshotArray, GPUImageBackgroundFilter.FrameSnapshot[] frameSnapshotArray, GPUImageBackgroundFilter.FrameSnapshot[] secondFrameSnapshotArray, LiveMakeupCtrl.CaptureInfo captureInfo, LiveMakeupCtrl.PreviewInfo previewInfo) {

        // The qualified parent.super call is how Java supplies the enclosing LiveMakeupCtrl
        // instance that the inner class StateUpdaterBase needs.
        parent.super(initialCameraFeatureFlags, previewRenderSnapshotArray, frameSnapshotArray, secondFrameSnapshotArray, captureInfo, previewInfo);
        this.owner = parent;
    }

    @Override
    public void applyState(LiveMakeupCtrl.CaptureResult2 currentSnapshot) {
        // The field is static, so the last value applied by any updater wins. The snapshot must be
        // non-null.
        LiveMakeupCtrl.latestCaptureValue = currentSnapshot.value;
    }
}
