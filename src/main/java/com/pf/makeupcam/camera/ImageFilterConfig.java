/*
 * Holds an immutable set of integer filter settings, from strength, smoothness, sharpness,
 * contrast, radius and offsets to the eyebrow shape values, created by setting values on the
 * nested builder and calling build. The constructor copies every builder field into a final field,
 * and each getter returns one field unchanged. Values never set stay 0, and no setter checks or
 * clamps its argument, so any range rules belong to the code that reads the config.
 */
package com.pf.makeupcam.camera;

public final class ImageFilterConfig {
    public final int strength;
    public final int smoothness;
    public final int sharpness;
    public final int offsetY;
    public final int offsetX;
    public final int contrast;
    public final int radius;
    /** The eyebrow's shape values (the live eyebrow panel's filter config); 0 when not set. */
    public final int curvature;
    public final int thickness;
    public final int positionX;
    public final int positionY;
    public final int definition;
    public final int headLocation;
    public final int tailLocation;

    /**
     * Takes a snapshot of the builder; changing the builder afterwards does not alter this
     * instance, so one builder can produce several configs that differ in a few fields.
     */
    public ImageFilterConfig(ImageFilterConfigBuilder builder){
        offsetX = builder.offsetX;
        offsetY = builder.offsetY;
        radius = builder.radius;
        strength = builder.strength;
        smoothness = builder.smoothness;
        sharpness = builder.sharpness;
        contrast = builder.contrast;
        curvature = builder.curvature;
        thickness = builder.thickness;
        positionX = builder.positionX;
        positionY = builder.positionY;
        definition = builder.definition;
        headLocation = builder.headLocation;
        tailLocation = builder.tailLocation;
    }

    /**
     * The eyebrow shape getters, from curvature to tailLocation, return the values set through the
     * matching builder setters; a config built without them reports 0.
     */
    public int getCurvature() {
        return curvature;
    }

    public int getThickness() {
        return thickness;
    }

    public int getPositionX() {
        return positionX;
    }

    public int getPositionY() {
        return positionY;
    }

    public int getDefinition() {
        return definition;
    }

    public int getHeadLocation() {
        return headLocation;
    }

    public int getTailLocation() {
        return tailLocation;
    }

    /**
     * The general filter getters return the value passed to the matching builder setter, or 0 if
     * it was never called.
     */
    public int getStrength() {
        return strength;
    }

    public int getSmoothness() {
        return smoothness;
    }

    public int getSharpness() {
        return sharpness;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public int getContrast() {
        return contrast;
    }

    public int getRadius() {
        return radius;
    }

    /**
     * Mutable counterpart of the config: its fields are public and can be assigned directly as
     * well as through the chained setters.
     */
    public static class ImageFilterConfigBuilder {
        public int strength;
        public int smoothness;
        public int sharpness;
        public int offsetY;
        public int offsetX;
        public int contrast;
        public int radius;
        public int curvature;
        public int thickness;
        public int positionX;
        public int positionY;
        public int definition;
        public int headLocation;
        public int tailLocation;

        /**
         * All fields start at 0, so a config built right away has every value 0.
         */
        public ImageFilterConfigBuilder() {
        }

        /**
         * Each setter stores its argument unchanged and returns this builder, as in
         * setStrength(60).setRadius(3).build(), which leaves the other twelve values 0.
         */
        public ImageFilterConfigBuilder setCurvature(int val) {
            curvature = val;
            return this;
        }

        public ImageFilterConfigBuilder setThickness(int val) {
            thickness = val;
            return this;
        }

        public ImageFilterConfigBuilder setPositionX(int val) {
            positionX = val;
            return this;
        }

        public ImageFilterConfigBuilder setPositionY(int val) {
            positionY = val;
            return this;
        }

        public ImageFilterConfigBuilder setDefinition(int val) {
            definition = val;
            return this;
        }

        public ImageFilterConfigBuilder setHeadLocation(int val) {
            headLocation = val;
            return this;
        }

        public ImageFilterConfigBuilder setTailLocation(int val) {
            tailLocation = val;
            return this;
        }

        public ImageFilterConfigBuilder setStrength(int val) {
            strength = val;
            return this;
        }

        public ImageFilterConfigBuilder setSmoothness(int val) {
            smoothness = val;
            return this;
        }

        public ImageFilterConfigBuilder setSharpness(int val) {
            sharpness = val;
            return this;
        }

        public ImageFilterConfigBuilder setOffsetX(int val) {
            offsetX = val;
            return this;
        }

        public ImageFilterConfigBuilder setOffsetY(int val) {
            offsetY = val;
            return this;
        }

        public ImageFilterConfigBuilder setContrast(int val) {
            contrast = val;
            return this;
        }

        public ImageFilterConfigBuilder setRadius(int val) {
            radius = val;
            return this;
        }

        /**
         * Each call creates a new config from the builder's current fields, so calling it twice
         * gives two equal but separate objects.
         */
        public ImageFilterConfig build() {
            return new ImageFilterConfig(this);
        }
    }

}
