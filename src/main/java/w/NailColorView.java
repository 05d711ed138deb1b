/*
 * Draws a round swatch made of ovals sized in onSizeChanged, in one of three modes. setColor shows
 * a solid fill, setTexture shows a bitmap, and setTextureAndColor draws the fill with the bitmap
 * over it. Each of these setters stores its input, sets the mode and invalidates, so onDraw
 * dispatches to the matching draw method. The rects start empty and are only set from the view
 * size, so they stay empty until the first size change.
 */
package w;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.torletro.youcammakeup.Globals;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.Bitmaps;
import com.pf.common.utility.ImageUtils2;

public class NailColorView extends View {
    /**
     * Resolved once when the class loads, through the Globals instance's resources.
     */
    public static final int PINK_COLOR = Globals.getInstance().getResources().getColor(R.color.style_pink);
    public final Paint fillPaint = ImageUtils2.createPaint();
    public final Paint borderPaint = ImageUtils2.createPaint();
    public final Paint pinkPaint = ImageUtils2.createPaint();

    /**
     * outerRect is inset by the 2dp dimension and innerRect by the 1dp one, so the grey oval drawn
     * first shows as a ring about 1dp wide around the filled oval.
     */
    public final RectF outerRect = new RectF();
    public final RectF innerRect = new RectF();
    public final RectF shadowRect = new RectF();
    public final RectF strokeRect = new RectF();
    public final RectF fullRect = new RectF();
    public final RectF boundsRect = new RectF();
    public final Paint texturePaint = ImageUtils2.createPaint();
    public final Paint borderStrokePaint = ImageUtils2.createPaint();
    public final Paint accentStrokePaint = ImageUtils2.createPaint();
    public final Paint shadowPaint = ImageUtils2.createPaint();
    public Bitmap textureBitmap;
    public Mode mode = Mode.COLOR;
    public Bitmap selectedBitmap;

    public NailColorView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        initPaints();
    }

    /**
     * Layers the grey backing oval, the fill colour and then the texture scaled into outerRect; an
     * invalid bitmap is skipped, so the coloured swatch still shows.
     */
    public final void drawBoth(final Canvas canvas) {
        canvas.drawOval(innerRect, borderPaint);
        canvas.drawOval(outerRect, fillPaint);
        if (Bitmaps.isValid(textureBitmap)) {
            canvas.drawBitmap(textureBitmap, null, outerRect, texturePaint);
        }
    }

    /**
     * strokeRect has the same 1dp inset as innerRect, so colour mode shows the same grey ring as
     * the other modes.
     */
    public final void drawColor(final Canvas canvas) {
        canvas.drawOval(strokeRect, borderPaint);
        canvas.drawOval(outerRect, fillPaint);
    }

    /**
     * Draws no fill colour; the texture is scaled into outerRect over the grey ring.
     */
    public final void drawTexture(final Canvas canvas) {
        canvas.drawOval(innerRect, borderPaint);
        canvas.drawBitmap(textureBitmap, null, outerRect, texturePaint);
    }

    /**
     * The stroke widths use the same 1dp and 2dp dimensions that onSizeChanged uses for the
     * insets.
     */
    public final void initPaints() {
        borderPaint.setColor(0xffe4e3e3);
        pinkPaint.setColor(PINK_COLOR);
        borderStrokePaint.setColor(0xffe4e3e3);
        borderStrokePaint.setStyle(Paint.Style.STROKE);
        borderStrokePaint.setStrokeWidth(getResources().getDimension(R.dimen.t1dp));

        accentStrokePaint.setColor(PINK_COLOR);
        accentStrokePaint.setStyle(Paint.Style.STROKE);
        accentStrokePaint.setStrokeWidth(getResources().getDimension(R.dimen.t2dp));
    }

    public void setSelectedBitmap(final Bitmap $) {
        selectedBitmap = $;
    }

    public void setTexture(final Bitmap $) {
        // fillPaint keeps its previous colour, but TEXTURE mode never draws it.
        mode = Mode.TEXTURE;
        textureBitmap = $;
        invalidate();
    }

    public void setTextureAndColor(final Bitmap $, final int color) {
        mode = Mode.BOTH;
        textureBitmap = $;
        fillPaint.setColor(color);
        invalidate();
    }

    public enum Mode {
        COLOR,
        TEXTURE,
        BOTH;

        /**
         * Builds a new array on each call, so a caller can change it without affecting other
         * callers.
         */
        public static Mode[] allModes() {
            return new Mode[]{COLOR, TEXTURE, BOTH};
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        switch (mode) {
            case COLOR:
                drawColor(canvas);
                break;
            case TEXTURE:
                drawTexture(canvas);
                break;
            case BOTH:
                drawBoth(canvas);
                break;
            default:
                break;
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        final float strokeWidth = getResources().getDimension(R.dimen.t2dp);
        final float border1dp = getResources().getDimension(R.dimen.t1dp);
        // For a 100x100 view with 2dp = 4px and 1dp = 2px, outerRect is (4,4,96,96) and innerRect
        // is (2,2,98,98). sort() swaps edges when the view is smaller than twice the inset, so no
        // rect is inverted.
        outerRect.set(strokeWidth, strokeWidth, w - strokeWidth, h - strokeWidth);
        outerRect.sort();

        innerRect.set(border1dp, border1dp, w - border1dp, h - border1dp);
        innerRect.sort();

        this.shadowRect.set(strokeWidth, strokeWidth, w - strokeWidth, h - strokeWidth);
        shadowRect.sort();

        this.strokeRect.set(border1dp, border1dp, w - border1dp, h - border1dp);
        strokeRect.sort();

        this.fullRect.set(0, 0, w, h);
        fullRect.sort();
    }

    public void setColor(int $) {
        mode = Mode.COLOR;
        fillPaint.setColor($);
        invalidate();
    }

    @Override
    public void setPressed(final boolean pressed) {
        super.setPressed(pressed);
        // Requests a redraw whenever the pressed state changes.
        invalidate();
    }
}
