package widgetpool.panzoomview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Size;

import androidx.annotation.Nullable;

import com.torletro.youcammakeup.jniproxy.UIImageOrientation;

/** The face switcher's image viewer: shows the image it is given and tells where it stands. */
public class PanZoomView extends BaseImageView {

    public PanZoomView(Context context) {
        super(context);
    }

    public PanZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawingImage(@Nullable Bitmap bitmap) {
        image = bitmap;
        invalidate();
    }

    /** True once there is an image and the view has been laid out. */
    public boolean isReady() {
        return image != null && getWidth() > 0 && getHeight() > 0;
    }

    /** The image and view sizes, and the pan/zoom matrix now in use; null while not ready. */
    @Nullable
    public ImageInfo getCurImageInfo() {
        if (!isReady()) {
            return null;
        }
        final ImageInfo info = new ImageInfo();
        info.image = new Size(image.getWidth(), image.getHeight());
        info.view = new Size(getWidth(), getHeight());
        info.orientation = UIImageOrientation.ImageRotate0;
        info.matrix.set(matrix);
        return info;
    }
}
