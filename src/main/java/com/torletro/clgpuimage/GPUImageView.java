package com.torletro.clgpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class GPUImageView extends GLSurfaceView {
    public GPUImage gpuImage;
    public float ratio = 0f;

    public BaseGpuFilter filter;

    /** A view made in code, with no layout attributes. */
    public GPUImageView(Context context) {
        this(context, null);
    }

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public void setup() {
        // In the layout editor gpuImage is left null. Of the accessors, only getRender checks for
        // that.
        if (isInEditMode()) {
            return;
        }
        gpuImage = new GPUImage(getContext());
        gpuImage.setGLSurfaceView(this);
    }

    public Bitmap getBitmap() {
        return gpuImage.getBitmap();
    }

    public BaseGpuFilter getFilter() {
        return filter;
    }

    public Bitmap getImage() {
        return gpuImage.getImage();
    }

    public GLVertexConstants getRender() {
        if (gpuImage != null) {
            return gpuImage.getRenderer();
        }
        return null;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Set the size of the SurfaceView depending on the ratio and the size of parent.
        if (ratio == 0.0f) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            // Fit the largest box of the given width/height ratio inside the offered space. For
            // example, 1080x1920 with ratio 0.75 gives 1080 / 0.75 = 1440, which is under 1920, so
            // the height becomes 1440. With 1080x600 and ratio 1.5, 720 is not under 600, so the
            // width becomes round(600 * 1.5) = 900.
            if ((width / ratio) < height) {
                height = Math.round(width / ratio);
            } else {
                width = Math.round(height * ratio);
            }
            // EXACTLY makes the superclass take the computed size as is, rather than treating it
            // as an upper bound.
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    /**
     * Sets the filter which should be applied to the image which was (or will be) set by
     * {@link #setImage(Bitmap)}.
     *
     * @param filter the new filter.
     */
    public void setFilter(BaseGpuFilter filter) {
        // The filter is kept here as well, so getFilter returns it without asking gpuImage.
        this.filter = filter;
        gpuImage.setFilter(filter);
        // Ask for a redraw so the new filter shows at once.
        requestRender();
    }

    public void setImage(Uri uri) {
        gpuImage.setImage(uri);
    }

    /**
     * Sets the image on which the filter should be applied.
     *
     * @param image the new image.
     */
    public void setImage(Bitmap image) {
        gpuImage.deleteImage();
        gpuImage.setImage(image);
    }

    /**
     * Set a ratio for the GLSurfaceView. This means that the surface view will resize itself to
     * fit the size specified by the ratio while maintaining its aspect ratio. It will try to be as
     * big as possible in the view.
     *
     * @param ratio The ratio width / height wanted for this view.
     */
    public void setRatio(float ratio) {
        // A ratio of 0 makes onMeasure fall back to the default measuring.
        this.ratio = ratio;
        // The size depends on ratio only in onMeasure, so a new layout pass is needed to apply it.
        requestLayout();
        gpuImage.deleteImage();
    }

    /**
     * Sets the scale type of the image inside the GL view.
     *
     * @param scaleType The scale type.
     */
    public void setScaleType(GPUImage.ScaleType scaleType) {
        gpuImage.setScaleType(scaleType);
    }
}
