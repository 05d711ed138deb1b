package com.torletro.youcammakeup.pages.librarypicker.photozoompage.transform;

import android.graphics.Bitmap;

/**
 * Changes applied to a loaded image before it shows (the brand row's image loader is handed one).
 */
public final class ImageTransforms {

    private ImageTransforms() {
    }

    /** One change of a loaded image. */
    public interface Transform {
        Bitmap apply(Bitmap source);
    }

    /** Crops the given number of pixels off each edge; an image too small for that stays as it is. */
    public static final class CropTransform implements Transform {
        public final int margin;

        public CropTransform(int margin) {
            this.margin = margin;
        }

        @Override
        public Bitmap apply(Bitmap source) {
            int width = source.getWidth() - 2 * margin;
            int height = source.getHeight() - 2 * margin;
            if (margin <= 0 || width <= 0 || height <= 0) {
                return source;
            }
            return Bitmap.createBitmap(source, margin, margin, width, height);
        }
    }
}
