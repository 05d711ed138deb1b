package com.torletro.youperfect.kernelctrl.panzoomviewer;

import androidx.annotation.Nullable;

/**
 * Maps a point of the viewer (view pixels) to the shown image.
 */
public interface SpaceMapper {

    /** A point of the image as a fraction of its width and height (0..1 inside the image). */
    class ScreenSpace {
        public float screenX;
        public float screenY;

        public ScreenSpace(float screenX, float screenY) {
            this.screenX = screenX;
            this.screenY = screenY;
        }
    }

    /**
     * The image point under the view point (x, y). With clamp, a point outside the image is moved
     * to its edge; without, it gives null. Null too while no image is shown.
     */
    @Nullable
    ScreenSpace convert(float x, float y, boolean clamp);
}
