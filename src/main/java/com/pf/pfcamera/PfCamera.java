package com.pf.pfcamera;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * Covers three camera libraries behind one interface, so callers can work with any PfCamera
 * without knowing which one backs it.
 */
public interface PfCamera {

    /**
     * This method starts preview over a given surface texture.
     */
    void startPreview ();


    /**
     * This method start focus over a given point
     * @param forcefully True if you want to forcefully focus despite of camera it already in focus
     */
    void startFocus (boolean forcefully, Rect previewRect, Point touchPoint, int displayOrientation, FocusStateCallback focusStateCallback);

    /**
     * This method opens camera. The factory hands out LegacyCamera and Camera2Impl already open.
     */
    default void open () {}

    /**
     * This method sets surface texture holder.
     */
    void setPreviewTexture(SurfaceTextureHolder surfaceTextureHolder);

    void stopPreview ();

    void setAutoFocusCallback (AutoFocusCallback autoFocusCallback);;

    Parameters getParameters ();

    default void cancelAutoFocus () {}

    default void startFaceDetection () {}

    default void stopFaceDetection () {}

    void setParameters (Parameters params);

    /**
     * This method set orientation.
     */
    void setDisplayOrientation (int orientation);

    void setPreviewCallback (PreviewCallback previewCallback);

    /**
     * Takes a picture; the callback gets the shutter notice and the JPEG bytes.
     */
    void takePicture (PictureCallback pictureCallback);

    default void setPictureCallback (PictureCallback pictureCallback) { takePicture(pictureCallback); }

    PfCameraFactory.CameraLibrary getLibrary ();

    void release ();

    public interface FocusStateCallback {
        /**
         * Whenever camera focus changes, this will return you success if could get focus.
         */
        void onFocusChanged (boolean focused, PfCamera pfCamera);
    }

    public interface AutoFocusCallback {
        void onAutoFocus (boolean success, PfCamera camera);
    }

    public interface SurfaceTextureHolder {
        SurfaceTexture getSurfaceTexture ();
    }

    public interface PreviewCallback {
        void onPreviewFrame (byte[] data, PfCamera camera);
    }

    public interface PictureCallback {
        void onShutter ();;
        void onPictureTaken(byte[] data, PfCamera camera);
    }

    /**
     * You can use parameters instance to check supported preview size, frame rates or video
     * frame rates. Also where you can set your property of camera session including preview
     * size, flash modes, AF modes etc.
     */
    public interface Parameters {
        /**
         * SOURCE retention means the annotation is dropped at compile time, so it only marks which
         * strings are intended and cannot be read at runtime.
         */
        @Retention (RetentionPolicy.SOURCE)
        @interface FlashMode {}
        void setPreviewFpsRange (int min, int max);

        int getFrameRate ();

        @FlashMode String getFlashMode ();

        void setFlashMode (String flashMode);

        CameraSize getPreviewSize ();

        void setPreviewSize (int width, int height);

        void setPictureSize (int width, int height);

        CameraSize getPictureSize ();

        /**
         * Focal length of camera.
         */
        float getFocalLength ();

        /**
         * Supported picture sizes on these devices
         */
        List<CameraSize> getSupportedPictureSizes ();

        /**
         * Supported preview sizes on these devices
         */
        List<CameraSize> getSupportedPreviewSizes ();

        /**
         * Sets preview format.
         */
        void setPreviewFormat (int imageFormat);

        /**
         * Supported preview frame rates on these device.
         */
        List<int[]> getSupportedPreviewFpsRanges ();

        /**
         * Returns current exposure compensation.
         */
        int getExposureCompensation ();

        /**
         * Returns max possible exposure compensation.
         */
        int getMaxExposureCompensation ();

        /**
         * Supported preview formats on this device.
         */
        List<Integer> getSupportedPreviewFormats ();

        List<String> getSupportedFlashModes ();

        /**
         * Set exposure compensation to up or down. Higher number will make image more brighter and
         * lower number will make more darker.
         */
        void setExposureCompensation (int exposureCompensation);

        int getZoom ();

        int getMaxZoom();

        void setZoom (int zoom);

        boolean isSmoothZoomSupported();

        int getRotation();

        default void setFocusAreas(List<FocusArea> focusAreas) { setMeteringAreas(focusAreas); }

        void setMeteringAreas(List<FocusArea> meteringAreas);

        List<FocusArea> getMeteringAreas();

        int getMaxNumDetectedFaces();

        int getMinExposureCompensation();

        float getExposureCompensationStep();

        List<Integer> getZoomRatios();

        default boolean isZoomSupported() { return getMaxZoom() > 0; }

        int getMaxNumFocusAreas();

        int getMaxNumMeteringAreas();

        /**
         * Like FlashMode, kept only in source; it does not check the value passed to setFocusMode
         * at runtime.
         */
        @Retention (RetentionPolicy.SOURCE)
        @interface FocusMode {}

        List<String> getSupportedFocusModes();

        void setFocusMode(@FocusMode String focusMode);

        @FocusMode String getFocusMode ();

        default List<FocusArea> getFocusAreas () { return getMeteringAreas(); }
    }

    /**
     * Fields are public and mutable, so an area can change after it has been handed to
     * setFocusAreas.
     */
    public class FocusArea {
        /**
         * Rect from top left to bottom right.
         */
        public Rect area;

        public int weight;

        public FocusArea (Rect area, int weight) {
            this.area = area;
            this.weight = weight;
        }

        @Override
        public boolean equals(Object o) {
            // A null argument fails instanceof, so equals(null) returns false rather than
            // throwing.
            if( ! (o instanceof FocusArea)) return false;
            FocusArea rhs = (FocusArea) o;
            // Two areas are equal when both rects are null or equal by Rect.equals, and their
            // weights match.
            return (this.area == null ? rhs.area == null : this.area.equals(rhs.area))
                    && this.weight == rhs.weight;
        }


        @Override
        public int hashCode() {
            return (area == null ? 0 : area.hashCode()) * 31 + weight;
        }
    }

    /**
     * Both fields are public; the no-argument constructor leaves facing null and orientation 0
     * until they are assigned.
     */
    public final class CameraInfo {
        /**
         * Lens facing of camera.
         */
        public PfCameraFactory.CameraFacing facing;

        /**
         * Default orientation of the camera sensor.
         */
        public int orientation;

        public CameraInfo() {
        }

        public CameraInfo(PfCameraFactory.CameraFacing facing, int orientation) {
            this.facing = facing;
            this.orientation = orientation;
        }

        public PfCameraFactory.CameraFacing getFacing() {
            return facing;
        }

        public int getOrientation() {
            return orientation;
        }
    }

    /**
     * Width and height are mutable through setters, so a size kept in a hashed collection must not
     * be changed while it is stored there.
     */
    public final class CameraSize {

        public int width;

        public int height;

        public CameraSize(int width, int height) {
            this.width = width;
            this.height = height;
        }


        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        @Override
        public boolean equals(Object obj) {
            // A CameraSize or Camera.Size argument can compare equal here; it is matched field by
            // field on width and height.
            if (obj instanceof CameraSize) {
                CameraSize rhs = (CameraSize) obj;
                return this.width == rhs.width && this.height == rhs.height;
            }
            if (!(obj instanceof Camera.Size)) return false;
            Camera.Size lhs = (Camera.Size) obj;
            return this.width == lhs.width && this.height == lhs.height;
        }

        @Override
        public int hashCode() {
            // For example, 1920x1080 gives 1920 * 32713 + 1080 = 62810040. Larger products wrap
            // around in int arithmetic without any error.
            return width * 32713 + height;
        }
    }
}
