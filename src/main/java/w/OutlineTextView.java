/*
 * Outlines text by drawing it twice per frame with the shared TextPaint: onDraw first strokes the
 * glyphs in the outline colour, then fills them with the stored fill colours. The outline colour,
 * width, join and miter come from styled attributes in the constructor, and setters can change
 * them later and invalidate. A flag set for the length of onDraw makes invalidate do nothing while
 * the colours are being swapped. setText pads all text with one space on each side.
 */
package w;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;
import androidx.appcompat.widget.AppCompatTextView;


public class OutlineTextView extends AppCompatTextView {
    public int outlineColor;
    public float strokeMiter;
    public Paint.Join strokeJoin;
    /**
     * Initialised after the super constructor has applied the XML text colours, so it holds them;
     * onDraw restores these after the outline pass replaces them.
     */
    public ColorStateList fillTextColor = getTextColors();
    public boolean isDrawingOutline;

    public OutlineTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public OutlineTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.OutlineTextView);

        outlineColor = a.getColor(R.styleable.OutlineTextView_outlineColor, 0x00000000);
        // -1 marks the miter as unset; onDraw only applies it when it is >= 0, leaving the paint's
        // own miter otherwise.
        strokeMiter = a.getFloat(R.styleable.OutlineTextView_strokeMiter, -1.0f);

        // Attribute values 0, 1 and 2 map to MITER, ROUND and BEVEL; any other value falls back to
        // MITER.
        switch (a.getInt(R.styleable.OutlineTextView_strokeJoin, 0)) {
            case 0:
                strokeJoin = Paint.Join.MITER;
                break;
            case 1:
                strokeJoin = Paint.Join.ROUND;
                break;
            case 2:
                strokeJoin = Paint.Join.BEVEL;
                break;
            default: {
                strokeJoin = Paint.Join.MITER;
            }
        }
        setOutlineStrokeWidth(a.getDimensionPixelSize(R.styleable.OutlineTextView_outlineWidth, 0));
        a.recycle();
    }

    @Override
    public CharSequence getText() {
        return super.getText();
    }


    // The stroke is centered on the glyph edge, so it is doubled to show the full outline outside the fill.
    private void setOutlineStrokeWidth(float outline) {
        // An outline of 3 gives a stroke width of 1 + 3*2 = 7.
        final float fudgedOutline = 1 + outline * 2;
        getPaint().setStrokeWidth(fudgedOutline);
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void setText(CharSequence text, TextView.BufferType type) {
        // Both spaces become part of the stored text, so getText returns the padded string and the
        // measured width includes them.
        super.setText(" " + text + " ", type);
    }

    // Ignores invalidations caused by the color changes inside onDraw.
    @Override
    public void invalidate() {
        if (isDrawingOutline) {
            return;
        }
        super.invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        isDrawingOutline = true;
        getPaint().setStyle(Paint.Style.STROKE);
        getPaint().setStrokeJoin(strokeJoin);
        if (strokeMiter >= 0) {
            getPaint().setStrokeMiter(strokeMiter);
        }
        // setTextColor replaces the view's whole colour state, which is why the fill pass sets
        // fillTextColor again afterwards.
        setTextColor(outlineColor);
        super.onDraw(canvas);
        getPaint().setStyle(Paint.Style.FILL);
        setTextColor(fillTextColor);
        super.onDraw(canvas);
        isDrawingOutline = false;
    }

    /**
     * Only stores the fill colours without invalidating; the change shows on the next draw.
     */
    public void setOutLineTextColor(@ColorInt int color) {
        this.fillTextColor = ColorStateList.valueOf(color);
    }

    public void setOutlineColor(int outlineColor) {
        this.outlineColor = outlineColor;
        invalidate();
    }

    public void setStrokeJoin(Paint.Join join) {
        this.strokeJoin = join;
        invalidate();
    }

    /**
     * Rejecting negative values keeps the onDraw check (>= 0) reserved for the -1 "unset" default.
     */
    public void setStrokeMiter(@FloatRange float miter) {
        if (miter < 0.0f) {
            throw new IllegalArgumentException("The value of miter must be >= 0.");
        }

        this.strokeMiter = miter;
        invalidate();
    }

    /**
     * The value goes through the same 1 + 2x formula as the attribute width, with no unit
     * conversion applied here.
     */
    public void setOutlineWidth(float dp) {
        setOutlineStrokeWidth(dp);
        invalidate();
    }
}
