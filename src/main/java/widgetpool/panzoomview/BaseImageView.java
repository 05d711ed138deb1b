package widgetpool.panzoomview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Size;
import android.view.View;

import androidx.annotation.Nullable;

import com.torletro.youcammakeup.jniproxy.UIImageOrientation;

/**
 * A view that shows one bitmap fitted and centred in the view, moved by its pan/zoom matrix
 * (identity until something pans or zooms it).
 */
public class BaseImageView extends View {

    /** The shown image's size, the view's size, the image's orientation and the pan/zoom matrix. */
    public static class ImageInfo {
        public Size image;
        public Size view;
        public UIImageOrientation orientation;
        public final Matrix matrix = new Matrix();
    }

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Matrix drawMatrix = new Matrix();
    protected final Matrix matrix = new Matrix();
    @Nullable
    protected Bitmap image;

    public BaseImageView(Context context) {
        super(context);
    }

    public BaseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (image == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        final float scale = Math.min((float) getWidth() / image.getWidth(), (float) getHeight() / image.getHeight());
        drawMatrix.setScale(scale, scale);
        drawMatrix.postTranslate((getWidth() - image.getWidth() * scale) / 2f, (getHeight() - image.getHeight() * scale) / 2f);
        drawMatrix.postConcat(matrix);
        canvas.drawBitmap(image, drawMatrix, paint);
    }
}
