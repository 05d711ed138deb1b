// Plain stand-in for the GPU background filter (the renderer is not rebuilt): it keeps the textures it is handed and draws the frame through unchanged.
package com.torletro.clgpuimage;

import com.torletro.clgpuimage.util.TextureAlignmentUtil;

import java.nio.Buffer;

/**
 * Puts a background (or, for the foreground filter, an overlay) behind the person in a frame: a
 * static texture, or the current frame of an animated one.
 */
public class GPUImageBackgroundFilter extends BaseGpuFilter {

    /** One texture as it was handed in: its RGBA pixels, size and alignment. */
    public static final class Texture {
        public final Buffer pixels;
        public final int width;
        public final int height;
        public final TextureAlignmentUtil.AlignMode alignMode;

        Texture(Buffer pixels, int width, int height, TextureAlignmentUtil.AlignMode alignMode) {
            this.pixels = pixels;
            this.width = width;
            this.height = height;
            this.alignMode = alignMode;
        }
    }

    public final boolean foreground;
    public final boolean forPhoto;
    public volatile boolean captureEnabled;
    public volatile Texture staticTexture;
    public volatile Texture animatedTexture;

    public GPUImageBackgroundFilter(boolean foreground, boolean forPhoto) {
        this.foreground = foreground;
        this.forPhoto = forPhoto;
    }

    public void setCaptureEnabled(boolean enabled) {
        captureEnabled = enabled;
    }

    /** A static texture stays until it is released; a non-static one is the animation's current frame. */
    public void uploadStaticTexture(Buffer pixels, int width, int height, TextureAlignmentUtil.AlignMode alignMode, boolean isStatic) {
        Texture texture = new Texture(pixels, width, height, alignMode);
        if (isStatic) {
            staticTexture = texture;
        } else {
            animatedTexture = texture;
        }
    }

    public void setBackgroundBuffer(Buffer pixels, int width, int height, TextureAlignmentUtil.AlignMode alignMode, boolean isStatic) {
        uploadStaticTexture(pixels, width, height, alignMode, isStatic);
    }

    public void releaseStaticTexture() {
        staticTexture = null;
    }

    public void releaseAnimatedTexture() {
        animatedTexture = null;
    }

    /**
     * The person/background segmentation of one frame as the live engine gives it
     * (MakeupFrameData fills it on every frame); it holds no fields.
     */
    public static final class BackgroundData {
    }

    /** The segmentation the filter cuts the person out with, and the hair data of face 0. */
    public volatile BackgroundData segmentData;
    public volatile CLMakeupLivePeltaRelFilter.PeltaRelData hairData;

    /** Takes this frame's segmentation (MakeupFrameData.applyDetectionResult). */
    public void updateSegmentData(BackgroundData data, CLMakeupLivePeltaRelFilter.PeltaRelData hair) {
        segmentData = data;
        hairData = hair;
    }
}
