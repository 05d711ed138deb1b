/*
 * Declares a single accessor for the GPUImageCameraView that a panel exposes.
 */
package com.pf.makeupcam.camera;

public interface BasePanel {
    GPUImageCameraView getCameraView();
}
