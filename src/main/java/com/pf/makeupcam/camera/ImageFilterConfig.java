package com.pf.makeupcam.camera;

/**
 * Immutable filter parameters, copied from the builder; any value not set is 0.
 */
public final class ImageFilterConfig {
    public final int strength;
    public final int smoothness;
    public final int sharpness;
    public final int offsetY;
    public final int offsetX;
    public final int contrast;
    public final int radius;

    public ImageFilterConfig(ImageFilterConfigBuilder builder){
        offsetX = builder.offsetX;
        offsetY = builder.offsetY;
        radius = builder.radius;
        strength = builder.strength;
        smoothness = builder.smoothness;
        sharpness = builder.sharpness;
        contrast = builder.contrast;
    }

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
     * Mutable builder whose setters chain; it can be reused after build().
     */
    public static class ImageFilterConfigBuilder {
        public int strength;
        public int smoothness;
        public int sharpness;
        public int offsetY;
        public int offsetX;
        public int contrast;
        public int radius;

        public ImageFilterConfigBuilder() {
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

        public ImageFilterConfig build() {
            return new ImageFilterConfig(this);
        }
    }

}
