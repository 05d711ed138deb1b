/*
 * Decodes a poster image from assets once in the constructor. On every draw it scales the image to
 * fit the padded area, leaving room below for a row of five animated bars. The bars' heights and
 * alpha follow a sine wave driven by uptime. onDraw keeps the animation running by posting another
 * invalidate after 32 ms, but only while the view is attached, its window is visible and it is
 * shown; the attach and visibility callbacks invalidate to restart that loop.
 */
package com.ralmevik.splash;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.io.InputStream;

/*
 * Draws the fixed splash poster plus a small inline loading indicator.
 */
public final class SplashArtworkView extends View {
    /**
     * Artwork design size in source pixels; BUBBLE_BASELINE is a y position in the same
     * coordinates and is scaled with the image.
     */
    private static final float ART_WIDTH = 841f;
    private static final float ART_HEIGHT = 1870f;
    private static final float BUBBLE_BASELINE = 1650f;
    private static final int GAP_DP = 80;
    private static final int BUBBLE_WIDTH_DP = 6;
    private static final int BUBBLE_GAP_DP = 5;
    private static final int MIN_BUBBLE_HEIGHT_DP = 8;
    private static final int BUBBLE_HEIGHT_RANGE_DP = 18;
    private static final int BUBBLE_COUNT = 5;
    private static final int BUBBLE_COLOR = 0xFFF06C89;
    private static final long BUBBLE_CYCLE_MS = 1_100L;

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final RectF destination = new RectF();
    private Bitmap art;
    private boolean attached;

    public SplashArtworkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFFDEBF0);
        setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

        AssetManager assets = context.getAssets();
        InputStream input = null;
        // If opening or decoding fails, art stays null and onDraw still paints the background and
        // bars.
        try {
            input = assets.open("daily_aims_splash/splash.jpg");
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Keeps the bitmap at the file's pixel size with no density scaling; onDraw does all
            // the scaling.
            options.inScaled = false;
            art = BitmapFactory.decodeStream(input, null, options);
            if (art == null) {
                Log.e("SplashArtwork", "Splash image decode failed");
            }
        } catch (Exception error) {
            Log.e("SplashArtwork", "Splash image unavailable", error);
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (Exception ignored) {
            }
        }
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE) invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int availableWidth = Math.max(1, getWidth() - getPaddingLeft() - getPaddingRight());
        int availableHeight = Math.max(1, getHeight() - getPaddingTop() - getPaddingBottom());
        int gap = dp(GAP_DP);
        // Example with 1080x1920 available and density 2: gap is 160 and the three ratios are
        // 1.284, 1.027 and 1.048, so scale is 1.027. That gives an 863x1920 image and a
        // bubbleHeight of 1725, and totalHeight is max(1920, 1885) = 1920.
        float scale = Math.min(
                Math.min(availableWidth / ART_WIDTH, availableHeight / ART_HEIGHT),
                Math.max(1f, availableHeight - gap) / 1680f);
        int width = Math.max(1, Math.round(ART_WIDTH * scale));
        int height = Math.max(1, Math.round(ART_HEIGHT * scale));
        int bubbleHeight = Math.round(1680f * scale);
        int totalHeight = Math.max(height, bubbleHeight + gap);
        // The leftover width is halved with integer division, so odd leftovers round down: (1080 -
        // 863) / 2 gives a left of 108.
        float left = getPaddingLeft() + (availableWidth - width) / 2;
        float top = getPaddingTop() + (availableHeight - totalHeight) / 2;
        if (art != null) {
            paint.setAlpha(255);
            destination.set(left, top, left + width, top + height);
            canvas.drawBitmap(art, null, destination, paint);
        }

        float centerX = left + width / 2f;
        float baseline = top + BUBBLE_BASELINE * scale;
        float bubbleWidth = dp(BUBBLE_WIDTH_DP);
        float gapWidth = dp(BUBBLE_GAP_DP);
        float cycle = (SystemClock.uptimeMillis() % BUBBLE_CYCLE_MS) / (float) BUBBLE_CYCLE_MS;
        paint.setColor(BUBBLE_COLOR);
        for (int index = 0; index < BUBBLE_COUNT; index++) {
            // Each bar lags the previous one by 0.7 radians, and wave maps the sine into 0..1, so
            // heights run from 8 to 26 dp and alpha from 150 to 255.
            double angle = cycle * Math.PI * 2D - index * 0.7D;
            float wave = (float) ((Math.sin(angle) + 1D) / 2D);
            float wavyHeight = dp(MIN_BUBBLE_HEIGHT_DP)
                    + dp(BUBBLE_HEIGHT_RANGE_DP) * wave;
            // The row of five 6 dp bars with four 5 dp gaps is 50 dp wide, so the first bar starts
            // 25 dp left of the image center.
            float bubbleLeft = centerX
                    - (BUBBLE_COUNT * bubbleWidth + (BUBBLE_COUNT - 1) * gapWidth) / 2f
                    + index * (bubbleWidth + gapWidth);
            paint.setAlpha(150 + Math.round(105f * wave));
            destination.set(
                    bubbleLeft,
                    baseline - wavyHeight / 2f,
                    bubbleLeft + bubbleWidth,
                    baseline + wavyHeight / 2f);
            // A corner radius of half the bar width fully rounds the bar ends.
            canvas.drawRoundRect(destination, bubbleWidth / 2f, bubbleWidth / 2f, paint);
        }
        paint.setAlpha(255);
        if (attached && getWindowVisibility() == VISIBLE && isShown()) {
            postInvalidateDelayed(32L);
        }
    }
}
