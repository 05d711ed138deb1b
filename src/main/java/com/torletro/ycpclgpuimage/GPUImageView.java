/*
 * Wraps a GLSurfaceView around a GPUImage created in init. It passes bitmaps, URIs, filters,
 * rotation and scale type through to that GPUImage, and reads frame size and padding from the
 * GPUImageRenderer that its n() call returns. The padding and filter setters call requestRender
 * afterwards so the change is drawn in a new frame. An optional width/height ratio makes onMeasure
 * force an exact size of that shape within the space the parent offers. Only getRender checks
 * gpuImage for null; the other delegating methods expect init to have run outside edit mode.
 */
package com.torletro.ycpclgpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.opengl.GLSurfaceView;

import com.torletro.clgpuimage.Rotation;

public class GPUImageView extends GLSurfaceView {
    /**
     * Stays null when the view is built in a layout editor, because init returns before creating
     * it.
     */
    public GPUImage gpuImage;
    /**
     * Kept here so getFilter answers from the view without asking gpuImage.
     */
    public GlFilterBase filter;
    // width / height ratio the view is measured to; 0 leaves measuring to the parent class
    public float ratio = 0.0F;

    public GPUImageView(final Context context) {
        super(context);
        init();
    }

    /**
     * Returns early in edit mode so a layout preview never constructs the GPUImage.
     */
    public final void init() {
        if (isInEditMode()) {
            return;
        }

        this.gpuImage = new GPUImage(getContext());
        this.gpuImage.r(this);
    }

    public Bitmap getBitmap() {
        return this.gpuImage.i();
    }

    public GlFilterBase getFilter() {
        return this.filter;
    }

    public int getFrameHeight() {
        return this.gpuImage.n().q();
    }

    public int getFrameWidth() {
        return this.gpuImage.n().r();
    }

    public Bitmap getImage() {
        return this.gpuImage.k();
    }

    @Override
    public int getPaddingBottom() {
        return this.gpuImage.n().s();
    }

    @Override
    public int getPaddingLeft() {
        return this.gpuImage.n().t();
    }

    @Override
    public int getPaddingRight() {
        return this.gpuImage.n().u();
    }

    @Override
    public int getPaddingTop() {
        return this.gpuImage.n().v();
    }

    public GPUImageRenderer getRender() {
        if (this.gpuImage != null) {
            return this.gpuImage.n();
        }
        return null;
    }

    public GPUImage.ScaleType getScaleType() {
        return this.gpuImage.o();
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        if (this.ratio == 0.0F) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            int newWidth = MeasureSpec.getSize(widthMeasureSpec);
            int newHeight = MeasureSpec.getSize(heightMeasureSpec);
            // Example with ratio 1.5: sizes 600x800 give 600/1.5 = 400 < 800, so height becomes
            // 400; sizes 900x400 give 600, not below 400, so width becomes round(400*1.5) = 600.
            if ((float) newWidth / this.ratio < (float) newHeight) {
                newHeight = Math.round((float) newWidth / this.ratio);
            } else {
                newWidth = Math.round((float) newHeight * this.ratio);
            }
            // Both sizes are passed as EXACTLY so the parent class keeps exactly the chosen shape.
            super.onMeasure(MeasureSpec.makeMeasureSpec(newWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.EXACTLY));
        }
    }

    public void setFilter(final GlFilterBase filter) {
        this.filter = filter;
        this.gpuImage.q(filter);
        requestRender();
    }

    public void setImage(final Bitmap bitmap) {
        this.gpuImage.f();
        this.gpuImage.s(bitmap);
    }

    public void setImage(final Uri uri) {
        this.gpuImage.t(uri);
    }

    public void setPaddingBottom(int px) {
        this.gpuImage.n().M(px);
        requestRender();
    }

    public void setPaddingLeft(int px) {
        this.gpuImage.n().N(px);
        requestRender();
    }

    public void setPaddingRight(int px) {
        this.gpuImage.n().O(px);
        requestRender();
    }

    public void setPaddingTop(int px) {
        this.gpuImage.n().P(px);
        requestRender();
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        // requestLayout makes onMeasure run again with the new ratio.
        requestLayout();
        this.gpuImage.f();
    }

    public void setRotation(final Rotation rotation) {
        this.gpuImage.u(rotation);
    }

    public void setScaleType(GPUImage.ScaleType scaleType) {
        this.gpuImage.w(scaleType, true);
    }
}
