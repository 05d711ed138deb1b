/*
 * Hands out new paints by delegating to GraphicsUtils.newPaint.
 */
package graphics;

import android.graphics.Paint;

import com.pf.common.utility.GraphicsUtils;

/** Paints for drawing (see GraphicsUtils.newPaint). */
public final class PaintHelper {
    private PaintHelper() {
    }

    public static Paint createPaint() {
        return GraphicsUtils.newPaint();
    }
}
