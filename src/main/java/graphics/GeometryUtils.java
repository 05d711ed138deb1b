/*
 * Static helpers that build RectF and Matrix values from sizes and coefficients, and rotate a
 * point.
 */
package graphics;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

public class GeometryUtils {
    public static RectF makeRect(float left, float top, float width, float height) {
        // Takes a size, not right and bottom edges: makeRect(10, 20, 30, 40) spans 10 to 40 across
        // and 20 to 60 down.
        return new RectF(left, top, left + width, top + height);
    }

    public static Matrix makeAffineMatrix(float scaleX, float skewY, float skewX, float scaleY, float transX, float transY) {
        Matrix m = new Matrix();
        // Matrix values are row-major, so the parameters are reordered; makeAffineMatrix(1, 0, 0,
        // 1, 5, 3) only translates by (5, 3).
        m.setValues(new float[]{scaleX, skewX, transX, skewY, scaleY, transY, 0, 0, 1});
        return m;
    }

    public static Matrix makeFillMatrix(float sourceWidth, float sourceHeight, float dstWidth, float dstHeight) {
        RectF src = new RectF(0f, 0f, sourceWidth, sourceHeight);
        RectF dst = new RectF(0f, 0f, dstWidth, dstHeight);
        Matrix m = new Matrix();
        // FILL scales each axis separately, so the aspect ratio can change.
        m.setRectToRect(src, dst, Matrix.ScaleToFit.FILL);
        return m;
    }

    public static Matrix makeCenteredMatrix(float sourceWidth, float sourceHeight, float dstWidth, float dstHeight) {
        RectF src = new RectF(0f, 0f, sourceWidth, sourceHeight);
        RectF dst = new RectF(0f, 0f, dstWidth, dstHeight);
        Matrix m = new Matrix();
        // CENTER keeps the aspect ratio and centres: 200x100 into 100x100 scales by 0.5 and shifts
        // y by 25.
        m.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        return m;
    }

    /** Rotates (x, y) about the origin by the angle in degrees, as Matrix.setRotate does, into out. */
    public static void rotatePoint(double degrees, float x, float y, PointF out) {
        double radians = Math.toRadians(degrees);
        double cos = Math.cos(radians);
        double sin = Math.sin(radians);
        // Rotating (1, 0) by 90 gives about (0, 1), since the cosine is not exactly zero in
        // floating point.
        out.set((float) (x * cos - y * sin), (float) (x * sin + y * cos));
    }
}
