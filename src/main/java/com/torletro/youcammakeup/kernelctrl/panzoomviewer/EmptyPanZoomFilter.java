/*
 * Null-object renderer that accepts every setter and draw call of the pan-zoom renderer contract
 * and ignores it. It holds no state, so calls may come in any order, and repeated or null
 * arguments change nothing. The two snapshot methods are the exception: they throw
 * UnsupportedOperationException instead of returning an image buffer.
 */
package com.torletro.youcammakeup.kernelctrl.panzoomviewer;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.torletro.clgpuimage.BaseGpuFilter;
import com.torletro.youcammakeup.kernelctrl.featurepoints.FeaturePointsDef;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.widgetpool.toolbar.WatermarkToolbar;
import app.makeup.edit.BackgroundSetting;
import app.makeup.edit.EffectSetting;

import java.nio.FloatBuffer;
import java.util.Map;

/**
 * An implementation of {@link PanZoomRenderer} that does nothing.
 */
public final class EmptyPanZoomFilter extends PanZoomRenderer {

    /**
     * Passes zero for both superclass constructor arguments; no override here reads anything the
     * superclass sets up.
     */
    public EmptyPanZoomFilter() {
        super(0, 0);
    }

    @Override
    public void setFlipHorizontal(final boolean isFlip) {

    }

    @Override
    public void setFlipVertical(final boolean isFlip) {

    }

    @Override
    public void setInverted(final boolean isInverted) {

    }

    @Override
    public void setEnabled(final boolean enabled) {

    }

    /**
     * The bitmap is neither stored nor released here, so releaseWhenTextureChange and tag have no
     * effect.
     */
    @Override
    public void setBitmapWithTag(
            final boolean releaseWhenTextureChange,
            final Bitmap bitmap,
            final Object tag) {

    }

    @Override
    public void setViewSize(final int width, final int height) {

    }

    @Override
    public void clearFilters() {

    }

    @Override
    public void setCropRects(final EffectSetting effectSetting, final RectF[] cropRects) {

    }

    @Override
    public void setBackgroundData(final BackgroundSetting backgroundSetting) {

    }

    @Override
    public ImageBufferWrapper renderTexture(final int textureIndex, final FloatBuffer vertexBuffer, final FloatBuffer textureBuffer) {
        // Callers asking for a rendered buffer get this exception, not a null, so a snapshot path
        // must avoid this renderer or catch it.
        throw new UnsupportedOperationException("Empty filter doesn't implement snapshot");
    }

    @Override
    public ImageBufferWrapper renderSnapshotWithFilters(final int textureIndex, final FloatBuffer vertexBuffer,
                                                        final FloatBuffer textureBuffer,
                                                        final Iterable<BaseGpuFilter> clgpuFilters) {
        // Fails the same way as renderTexture; the filter list is never iterated.
        throw new UnsupportedOperationException("Empty filter doesn't implement snapshot");
    }

    @Override
    public void setOnRenderListener(final GLImageView.RenderInfo listener) {

    }

    @Override
    public void setZoom(final float value) {

    }

    @Override
    public void setClipRect(final RectF rect) {

    }

    @Override
    public void setGestureListener(final GLImageView.GestureInfo listener) {

    }

    @Override
    public void setFeaturePoints(final Map<FeaturePointsDef.FeaturePoints, GLImageView.FeaturePointData> data) {

    }

    @Override
    public void setTransformMatrix(final Matrix matrix) {

    }

    @Override
    public void setTextureSize(final int width, final int height) {

    }

    /**
     * Draws nothing and issues no GL calls for the frame, whatever buffers are given.
     */
    @Override
    public void onDraw(final int textureIndex, final FloatBuffer vertexBuffer, final FloatBuffer textureBuffer) {

    }

    @Override
    public void setWatermark(final WatermarkToolbar.WatermarkResources.WatermarkEntry watermark) {

    }

}
