/*
 * Holds an immutable set of on/off camera options, built by setting flags on the nested mutable
 * builder and then calling build, which copies every builder field into the final fields. A second
 * constructor copies an existing instance field by field, so a flag set can be duplicated without
 * going back through the builder. Flags never set on the builder keep Java's default of false.
 */
package com.pf.makeupcam.camera;

public class CameraFeatureFlags {
    public final boolean autoFocus;
    public final boolean shutterSound;
    public final boolean gridEnabled;
    public final boolean flashEnabled;
    public final boolean timerEnabled;
    public final boolean faceTracking;
    public final boolean photoFlip;

    /**
     * Copies the builder's values at this moment; later changes to the builder do not reach an
     * instance already built.
     */
    public CameraFeatureFlags(FeatureFlagsBuilder builder){
        autoFocus = builder.autoFocus;
        shutterSound = builder.shutterSound;
        gridEnabled = builder.gridEnabled;
        flashEnabled = builder.flashEnabled;
        timerEnabled = builder.timerEnabled;
        faceTracking = builder.faceTracking;
        photoFlip = builder.photoFlip;
    }

    /**
     * Produces an equal, independent snapshot; every field is a final boolean, so the copy shares
     * no mutable state with its source.
     */
    public CameraFeatureFlags(CameraFeatureFlags flags){
        autoFocus = flags.autoFocus;
        shutterSound = flags.shutterSound;
        gridEnabled = flags.gridEnabled;
        flashEnabled = flags.flashEnabled;
        timerEnabled = flags.timerEnabled;
        faceTracking = flags.faceTracking;
        photoFlip = flags.photoFlip;
    }

    public boolean isGridEnabled() {
        return gridEnabled;
    }

    public boolean isAutoFocus() {
        return autoFocus;
    }

    public boolean isFlashEnabled() {
        return flashEnabled;
    }

    public boolean isFaceTracking() {
        return faceTracking;
    }

    public boolean isTimerEnabled() {
        return timerEnabled;
    }

    public boolean isShutterSound() {
        return shutterSound;
    }

    /**
     * Each setter returns the same builder so calls can be chained, for example new
     * FeatureFlagsBuilder().setAutoFocus(true).setGridEnabled(true).build(), which leaves the
     * other five flags false.
     */
    public static class FeatureFlagsBuilder {

        public boolean autoFocus;
        public boolean shutterSound;
        public boolean gridEnabled;
        public boolean flashEnabled;
        public boolean timerEnabled;
        public boolean faceTracking;

        public FeatureFlagsBuilder setGridEnabled(boolean gridEnabled) {
            this.gridEnabled = gridEnabled;
            return this;
        }

        public FeatureFlagsBuilder setFlashEnabled(boolean flashEnabled) {
            this.flashEnabled = flashEnabled;
            return this;
        }

        public FeatureFlagsBuilder setFaceTracking(boolean faceTracking) {
            this.faceTracking = faceTracking;
            return this;
        }

        public FeatureFlagsBuilder setAutoFocus(boolean autoFocus) {
            this.autoFocus = autoFocus;
            return this;
        }

        /**
         * May be called more than once; each call returns a new instance that reflects the
         * builder's current fields.
         */
        public CameraFeatureFlags build(){
            return new CameraFeatureFlags(this);
        }

        public FeatureFlagsBuilder setShutterSound(boolean shutterSound) {
            this.shutterSound = shutterSound;
            return this;
        }

        /** Whether the photo is mirrored (CameraCtrl passes its AUTO_FLIP_PHOTO setting). */
        public boolean photoFlip;

        public FeatureFlagsBuilder setPhotoFlip(boolean photoFlip) {
            this.photoFlip = photoFlip;
            return this;
        }

        public FeatureFlagsBuilder setTimerEnabled(boolean timerEnabled) {
            this.timerEnabled = timerEnabled;
            return this;
        }
    }
}
