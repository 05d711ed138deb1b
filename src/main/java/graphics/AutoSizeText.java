/*
 * Picks a font size at which a string fits a rectangle, counts how many sample lines fit that
 * rectangle's height, and draws the text centred inside it. create runs computeTextSize, which
 * measures at the smaller size to decide whether wrapping is allowed and then binary-searches
 * sizes through findMaxTextSize and fitsInBounds; fillLayoutInfo then counts sample lines at the
 * chosen size. Every measurement and the final draw go through buildLayout with the same spacing
 * and padding. drawText needs text and layoutInfo, which create sets and the constructor does not.
 */
package graphics;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

public class AutoSizeText {
    public String text;
    public int width;
    public int height;
    public float textSize; // font size
    public Typeface typeface;
    /**
     * Rectangle the text is measured against and drawn in; width and height play no part in
     * measuring or drawing here.
     */
    public RectF bounds;
    /**
     * Filled by fillLayoutInfo and read by drawText, so it must be set before drawing.
     */
    public LayoutInfo layoutInfo;
    public Layout.Alignment alignment;

    /**
     * Both values stay 0 when even one sample line does not fit the height.
     */
    public static class LayoutInfo {
        public int lineCount = 0;
        public float textHeight = 0.0f;
    }

    public AutoSizeText(int width, int height, Typeface typeface, float textSize, RectF bounds, Layout.Alignment alignment) {
        this.width = width;
        this.height = height;
        this.textSize = textSize;
        this.typeface = typeface;
        this.bounds = bounds;
        this.alignment = alignment;
    }

    /**
     * Binary search over minSize through maxSize - 1. When mid fits, the result becomes the
     * current low and the search moves above mid; when it does not, the result becomes mid - 1 and
     * the search moves below. The last value set is returned, or minSize if the range is empty.
     * For minSize 10 and maxSize 20 the first probe is 14. Each probe leaves its size on the
     * paint.
     */
    public static int findMaxTextSize(String text, TextPaint paint, int minSize, int maxSize, RectF bounds, boolean autoFit, Layout.Alignment alignment) {
        int mid;
        int low = minSize;
        int high = maxSize - 1;
        int textSize = minSize;
        while (low <= high) {
            mid = (low + high) / 2;
            if (fitsInBounds(text, paint, mid, bounds, autoFit, alignment)) {
                textSize = low;
                low = mid + 1;
            } else {
                high = mid - 1;
                textSize = high;
            }
        }
        return textSize;
    }

    public static boolean fitsInBounds(String text, TextPaint paint, int textSize, RectF bounds, boolean autoFit, Layout.Alignment alignment) {
        // Changes the caller's paint, which keeps this size afterwards.
        paint.setTextSize((float) textSize);
        RectF boundingBox = new RectF(bounds);
        // The layout width is bounds.width() truncated to an int, so the measured box never
        // overflows horizontally and containment in effect compares heights.
        StaticLayout sl = buildLayout(text, paint, (int) bounds.width(), alignment, 1.0f, 0.0f, false);

        // With autoFit, any size that makes the text wrap is rejected.
        if (autoFit && sl.getLineCount() > 1) {
            return false;
        }

        // The measured box is anchored at the top-left of bounds.
        boundingBox.bottom = boundingBox.top + (float) sl.getHeight();
        boundingBox.right = boundingBox.left + (float) sl.getWidth();
        return bounds.contains(boundingBox);
    }

    public static StaticLayout buildLayout(CharSequence text, TextPaint textPaint, int contentWidth, Layout.Alignment alignment, float lineSpacingMultiplier, float lineSpacingExtra, boolean includeFontPadding) {
        // The builder takes the added spacing first and the multiplier second, hence the reversed
        // order.
        return StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, contentWidth).
                setAlignment(alignment).
                setLineSpacing(lineSpacingExtra, lineSpacingMultiplier).
                setIncludePad(includeFontPadding).
                build();
    }

    public static AutoSizeText create(int width, int height, RectF bounds, String text,
                                      Typeface typeface,
                                      float startSize,
                                      float endSize,
                                      Layout.Alignment alignment) {
        if (text == null) {
            return null;
        }
        // The search changes this paint's size, so a second paint is made for line measurement.
        TextPaint paint = createTextPaint(typeface, null, startSize);
        // endSize is passed as the lower limit and startSize as the upper one.
        float computedTextSize = computeTextSize(text, paint, endSize, startSize, bounds, alignment);

        LayoutInfo info = new LayoutInfo();
        TextPaint paintForComputation = createTextPaint(typeface, null, startSize);
        paintForComputation.setTextSize(computedTextSize);
        // Height goes before width, matching fillLayoutInfo's parameter order.
        fillLayoutInfo(bounds.height(), bounds.width(), paintForComputation, info, alignment);

        AutoSizeText result = new AutoSizeText(width, height, typeface, computedTextSize, bounds, alignment);
        result.setText(text);
        result.setLayoutInfo(info);

        return result;
    }

    public static void fillLayoutInfo(float totalHeight, float width, TextPaint paintForComputation, LayoutInfo info, Layout.Alignment alignment) {
        String dummy = "Py我";
        int lineCount = 0;
        float computedHeight = 0.0f;
        // Adds one sample line per pass until the layout height reaches totalHeight. If each line
        // adds 30 and totalHeight is 100, layouts of 30, 60 and 90 fit and the 120-high one stops
        // the loop, giving lineCount 3 and textHeight 90.
        while (true) {
            StaticLayout sl = buildLayout(dummy, paintForComputation, (int)width, alignment, 1.0f, 0.0f, false);

            if (sl.getHeight() < totalHeight) {
                dummy = dummy + "\nPy我";
                lineCount++;
                computedHeight = sl.getHeight();
            } else {
                break;
            }
        }
        info.lineCount = lineCount;
        info.textHeight = computedHeight;
    }

    public static float computeTextSize(String text, TextPaint paint, float minSize, float maxSize, RectF bounds, Layout.Alignment alignment) {
        // If the text fits on one line at the smaller size, the search keeps it on one line;
        // otherwise wrapping is allowed.
        paint.setTextSize(minSize);
        StaticLayout sl = buildLayout(text, paint, (int)bounds.width(), alignment, 1.0f, 0.0f, false);
        float textSize;
        if (sl.getLineCount() <= 1) {
             textSize = findMaxTextSize(text, paint, (int) minSize, (int) maxSize, bounds, true, alignment);
        } else {
            textSize = findMaxTextSize(text, paint, (int) minSize, (int) maxSize, bounds, false, alignment);
        }

        // The search can return less than minSize: with sizes 10 and 11, a failed first probe
        // yields 9, which this clamp raises back to 10.
        if (textSize > maxSize) {
            textSize = maxSize;
        }

        if (textSize < minSize) {
            textSize = minSize;
        }

        return textSize;
    }

    public static TextPaint createTextPaint(Typeface typeface, Paint partialPaint, float textSize) {
        TextPaint drawPaint;
        if (partialPaint == null) {
            drawPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.LINEAR_TEXT_FLAG);
        } else {
            drawPaint = new TextPaint(partialPaint);
        }
        // Left paint alignment leaves horizontal placement to the layout's Alignment.
        drawPaint.setTextAlign(Paint.Align.LEFT);
        drawPaint.setTextSize(textSize);
        drawPaint.setTypeface(typeface);

        return drawPaint;
    }

    public void drawText(Canvas canvas, Paint partialPaint) {
        // partialPaint supplies the rest of the style; size and typeface come from this object's
        // fields.
        final TextPaint paint = createTextPaint(typeface, partialPaint, textSize);
        StaticLayout sl = buildLayout(text, paint, (int)bounds.width(), alignment, 1.0f, 0.0f, false);
        int newWidth = sl.getWidth();
        int newHeight = sl.getHeight();

        // save and restore keep the clip and translation from affecting later drawing on the
        // canvas.
        canvas.save();

        RectF clipRect = new RectF(bounds);
        // Several sample lines narrow the clip vertically to textHeight, centred: bounds height
        // 100 and textHeight 60 give an offset of 20 on each side.
        if (layoutInfo.lineCount > 1) {
            float offset = (bounds.height() - layoutInfo.textHeight) / 2.0f;
            clipRect.top += offset;
            clipRect.bottom -= offset;
        }
        canvas.clipRect(clipRect);

        // A layout shorter than the clip is centred both ways; a taller one is centred
        // horizontally, starts at the clip top and is cut off by the clip.
        if (clipRect.height() > (float)newHeight) {
            float cx = (clipRect.width() - (float) newWidth) / 2;
            float cy = (clipRect.height() - (float) newHeight) / 2;
            canvas.translate(clipRect.left + cx, clipRect.top + cy);
        } else {
            float cx = (clipRect.width() - (float) newWidth) / 2;
            canvas.translate(clipRect.left + cx, clipRect.top);
        }

        sl.draw(canvas);
        canvas.restore();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setLayoutInfo(LayoutInfo layoutInfo) {
        this.layoutInfo = layoutInfo;
    }

    public void setText(String text) {
        this.text = text;
    }
}
