/*
 * Computes the size limits for text bubbles once, when the class loads. Padding comes from a
 * dimension resource. Texture and canvas sizes are bounded by photo quality and the screen.
 * Minimum bubble sizes also come from resources. createPaint gives a centre-aligned paint in the
 * requested style.
 */
package app.text;

import android.graphics.Paint;

import app.context.PfCommon;
import app.imageutil.ImageUtils2;
import app.launcher3.ScaleUtils;

import com.torletro.youcammakeup.setting.PhotoQuality;
import com.torletro.youperfect.utility.CommonUtils;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.ResourceUtils;

public class TextBubbleConfig {
    public static final int padding = ResourceUtils.getDimensionPixels(R.dimen.t12dp);
    public static final int doublePadding = padding * 2;
    public static final int maxTextureSize;
    public static final int maxCanvasSize;
    public static final int textureSize;
    public static final int canvasSize;
    public static final int minBubbleWidth;
    public static final int minBubbleHeight;

    static {
        int[] screenSize = CommonUtils.getScreenSize(PfCommon.getContext());
        // Despite the name, this is twice the screen's shorter edge; for example, 1080x2340 gives
        // 2160.
        int screenLongEdge = Math.min(screenSize[0], screenSize[1]) * 2;
        int maxSize = PhotoQuality.getMaxSize();
        maxSize = Math.min(maxSize, screenLongEdge);
        // The floor of 1000 can lift the texture size above the quality and screen bound; for
        // example, a maxSize of 800 still gives 1000.
        maxTextureSize = Math.max(maxSize, 1000);
        textureSize = maxTextureSize;
        // The canvas has its own floor, taken from ScaleUtils.getMinimumSize instead of 1000.
        maxCanvasSize = Math.max(maxSize, ScaleUtils.getMinimumSize());
        canvasSize = maxCanvasSize;
        minBubbleWidth = PfCommon.getContext().getResources().getDimensionPixelSize(R.dimen.text_bubble_min_width);
        minBubbleHeight = PfCommon.getContext().getResources().getDimensionPixelSize(R.dimen.text_bubble_min_height);
    }

    public static Paint createPaint(Paint.Style style) {
        Paint paint = ImageUtils2.createDefaultPaint();
        paint.setStyle(style);
        paint.setTextAlign(Paint.Align.CENTER);
        return paint;
    }
}
