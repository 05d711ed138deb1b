package w;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

/**
 * A page indicator: one mark per page in a row (or column), the mark of the current page drawn
 * with the selected drawable, the others with the normal one. Marks are spaced by the item spacing
 * (from the start of one mark to the start of the next) and centred in the view.
 */
public class IndicatorView extends View {
    public enum Orientation {
        HORIZONTAL,
        VERTICAL
    }

    private Orientation orientation = Orientation.HORIZONTAL;
    private int count;
    private int index;
    @Nullable
    private Drawable normalDrawable;
    @Nullable
    private Drawable selectedDrawable;
    private float normalWidth;
    private float normalHeight;
    private float selectedWidth;
    private float selectedHeight;
    private float spacing;

    public IndicatorView(Context context) {
        super(context);
    }

    public IndicatorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public IndicatorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets the count and the two drawables. The optional sizes are in dp: mark width, mark height
     * (the width when left out) and spacing (the width when left out); without them the drawables'
     * own sizes are used and marks are spaced twice their width apart.
     */
    public static void setup(@NonNull IndicatorView view, int count, @DrawableRes int normalRes, @DrawableRes int selectedRes, float... sizesDp) {
        final Context context = view.getContext();
        final Drawable normal = ContextCompat.getDrawable(context, normalRes);
        final Drawable selected = ContextCompat.getDrawable(context, selectedRes);
        float width;
        float height;
        float gap;
        if (sizesDp != null && sizesDp.length > 0) {
            width = dp(view, sizesDp[0]);
            height = sizesDp.length > 1 ? dp(view, sizesDp[1]) : width;
            gap = sizesDp.length > 2 ? dp(view, sizesDp[2]) : width;
            gap += width;
        } else {
            width = normal != null ? Math.max(normal.getIntrinsicWidth(), 0) : 0;
            height = normal != null ? Math.max(normal.getIntrinsicHeight(), 0) : 0;
            gap = width * 2;
        }
        view.setNormalDrawable(normal, width, height, 0);
        view.setSelectedDrawable(selected, width, height, 0);
        view.setSpacing(gap, 0);
        view.setCount(count);
        view.setIndex(0);
    }

    private static float dp(View view, float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, view.getResources().getDisplayMetrics());
    }

    public void setOrientation(@NonNull Orientation orientation) {
        this.orientation = orientation;
        requestLayout();
        invalidate();
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = Math.max(count, 0);
        if (index >= this.count) {
            index = Math.max(this.count - 1, 0);
        }
        requestLayout();
        invalidate();
    }

    public void setIndex(int index) {
        this.index = index;
        invalidate();
    }

    /** The normal mark and its size in pixels; the last value is the extra space around it. */
    public void setNormalDrawable(@Nullable Drawable drawable, float width, float height, float padding) {
        normalDrawable = drawable;
        normalWidth = width + padding * 2;
        normalHeight = height + padding * 2;
        requestLayout();
        invalidate();
    }

    public void setSelectedDrawable(@Nullable Drawable drawable, float width, float height, float padding) {
        selectedDrawable = drawable;
        selectedWidth = width + padding * 2;
        selectedHeight = height + padding * 2;
        requestLayout();
        invalidate();
    }

    /** The distance from one mark's start to the next one's, plus an extra gap. */
    public void setSpacing(float spacing, float extra) {
        this.spacing = spacing + extra;
        requestLayout();
        invalidate();
    }

    private float markLength() {
        return Math.max(orientation == Orientation.HORIZONTAL ? normalWidth : normalHeight,
                orientation == Orientation.HORIZONTAL ? selectedWidth : selectedHeight);
    }

    private float totalLength() {
        return count <= 0 ? 0 : spacing * (count - 1) + markLength();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final float thickness = orientation == Orientation.HORIZONTAL
                ? Math.max(normalHeight, selectedHeight) : Math.max(normalWidth, selectedWidth);
        final float length = totalLength();
        final int w = (int) Math.ceil(orientation == Orientation.HORIZONTAL ? length : thickness) + getPaddingLeft() + getPaddingRight();
        final int h = (int) Math.ceil(orientation == Orientation.HORIZONTAL ? thickness : length) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (count <= 0) {
            return;
        }
        final float cx = getWidth() / 2F;
        final float cy = getHeight() / 2F;
        final float start = -totalLength() / 2F + markLength() / 2F;
        for (int i = 0; i < count; i++) {
            final boolean selected = i == index;
            final Drawable d = selected ? selectedDrawable : normalDrawable;
            if (d == null) {
                continue;
            }
            final float w = selected ? selectedWidth : normalWidth;
            final float h = selected ? selectedHeight : normalHeight;
            final float offset = start + spacing * i;
            final float x = orientation == Orientation.HORIZONTAL ? cx + offset : cx;
            final float y = orientation == Orientation.HORIZONTAL ? cy : cy + offset;
            d.setBounds(Math.round(x - w / 2), Math.round(y - h / 2), Math.round(x + w / 2), Math.round(y + h / 2));
            d.draw(canvas);
        }
    }
}
