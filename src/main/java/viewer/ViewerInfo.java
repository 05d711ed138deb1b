package viewer;

import android.graphics.Matrix;

import androidx.annotation.NonNull;

/**
 * What a pan-zoom viewer shows: the size of the image and the matrix that places it on the view
 * (scale and translation). Overlays such as the concealer and background mask views use it to draw
 * over the image where the viewer draws it. The matrix is a copy, so later viewer changes do not
 * show through.
 */
public final class ViewerInfo {
    public final Matrix matrix;
    public final int imageWidth;
    public final int imageHeight;

    public ViewerInfo(@NonNull Matrix matrix, int imageWidth, int imageHeight) {
        this.matrix = new Matrix(matrix);
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    /** The image width. */
    public int getWidth() {
        return imageWidth;
    }

    /** The image height. */
    public int getHeight() {
        return imageHeight;
    }
}
