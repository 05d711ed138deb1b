package com.torletro.youcammakeup.kernelctrl.viewengine;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

/**
 * The image a beautifier task hands to the view engine: an image buffer that is filled from a
 * bitmap, and may stay empty when the task has no image of its own.
 */
public class VenusImageInput extends ImageBufferWrapper {

    /** An input without an image. */
    public VenusImageInput() {
    }

    public VenusImageInput(Bitmap bitmap) {
        super(bitmap);
    }

    /** Replaces the image with the bitmap's pixels. */
    public void setBitmap(Bitmap bitmap) {
        initFromBitmap(bitmap);
    }

    /** Takes a copy of the other input's image; an empty or missing input leaves this one empty. */
    public void copyFrom(@Nullable VenusImageInput other) {
        if (other == null || other.getImageBuffer() == null) {
            release();
            return;
        }
        super.copyFrom(other);
    }
}
