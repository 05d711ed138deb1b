package media;

import android.graphics.Point;

import com.torletro.youcammakeup.jniproxy.UIImageOrientation;

/**
 * A media store photo's stored pixel size and its orientation, as the viewer sizes an image that
 * has no edit state yet.
 */
public final class MediaItem {
    private final Point size;
    private final UIImageOrientation orientation;

    public MediaItem(int width, int height, UIImageOrientation orientation) {
        this.size = new Point(width, height);
        this.orientation = orientation;
    }

    /** The stored width (x) and height (y), before the orientation is applied. */
    public Point getSize() {
        return new Point(size);
    }

    public UIImageOrientation getOrientation() {
        return orientation;
    }
}
