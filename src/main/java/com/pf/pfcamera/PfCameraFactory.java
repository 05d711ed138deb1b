package com.pf.pfcamera;

import app.camera.LegacyCamera;

import camera2.Camera2Impl;

import videosource.VideoSourceCamera;

/**
 * PfCameraFactory is a static class which can be used to generate PfCamera.
 */
final public class PfCameraFactory {


    /**
     * The private constructor blocks instantiation; the class is only used through its static
     * factory method.
     */
    private PfCameraFactory() {

    }

    /**
     * PfCameraFactory works on multiple camera libraries. The selected library will be used to
     * generate PfCamera instance.
     */
    public enum CameraLibrary {
        CAMERA_1,

        CAMERA_2,

        CAMERA_VIDEO_SOURCE
    }

    /**
     * Lens facing direction for camera.
     */
    public enum CameraFacing {
        CAMERA_FACING_BACK,
        CAMERA_FACING_FRONT
    }

    /**
     * Factory method to returns PfCamera.
     * @param cameraFacing Camera position (back or front) for which instance should be created.
     * @param cameraLibrary Library which should be used to get PfCamera.
     * @return Constructed instance of PfCamera.
     * @throws IllegalArgumentException When {@link CameraLibrary} is not supported.
     */
    public static PfCamera a (CameraFacing cameraFacing, CameraLibrary cameraLibrary) {
        switch (cameraLibrary) {
            case CAMERA_VIDEO_SOURCE:
                return VideoSourceCamera.open(cameraFacing);

            case CAMERA_1:
                return LegacyCamera.open(cameraFacing);

            case CAMERA_2:
                return Camera2Impl.create(cameraFacing);

            // With the three current constants this branch only runs if a new CameraLibrary value
            // is added without a matching case.
            default:
                throw new IllegalArgumentException("Library " + cameraLibrary + " is not supported!");
        }
    }

}
