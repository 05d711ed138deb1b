package dimension;

import android.graphics.Point;

import com.torletro.youcammakeup.setting.PhotoQuality;

/**
 * Fits a photo's size into the sizes the editor works at (PhotoQuality), keeping the aspect ratio:
 * the taller room draws its stretched result on a canvas of this size.
 */
public final class DimensionHelper {
    private DimensionHelper() {
    }

    /** width x height scaled so that its longer side is at most the editing size. */
    public static Point constraintDim(int width, int height) {
        return constrain(width, height, PhotoQuality.getPreviewSize());
    }

    /** width x height scaled so that its longer side is at most the size a large photo is saved at. */
    public static Point constraintDimForLargePhoto(int width, int height) {
        return constrain(width, height, PhotoQuality.getMaxPhotoSize());
    }

    /** A size within maxSide keeps its size; each side of a scaled size is at least 1. */
    private static Point constrain(int width, int height, int maxSide) {
        int longSide = Math.max(width, height);
        if (longSide <= maxSide || longSide <= 0) {
            return new Point(width, height);
        }
        float scale = (float) maxSide / longSide;
        return new Point(Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)));
    }
}
