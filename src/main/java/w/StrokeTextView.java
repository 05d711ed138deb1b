package w;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * An outlined label whose text size follows its height: with a ratio of 0.4 a 50 px tall view draws
 * 20 px text.
 */
public class StrokeTextView extends OutlineTextView {
    private float textHeightRatio;

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextFillColor(int color) {
        setOutLineTextColor(color);
        invalidate();
    }

    public void setTextStrokeColor(int color) {
        setOutlineColor(color);
    }

    /**
     * Text size as a part of the view's height; 0 or less keeps the size the view has.
     */
    public void setTextHeightRatio(float ratio) {
        textHeightRatio = ratio;
        applyTextHeightRatio(getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyTextHeightRatio(h);
    }

    private void applyTextHeightRatio(int height) {
        if (textHeightRatio > 0 && height > 0) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, height * textHeightRatio);
        }
    }
}
