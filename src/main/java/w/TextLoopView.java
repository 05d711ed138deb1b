/*
 * Draws a looping row of text labels and changes the current one on tap. onDraw centres the
 * current label and places neighbours one item width apart on each side, wrapping indices with
 * floorMod. onTouchEvent turns a release position into a step count from the centre.
 * setCurrentIndex changes the label quietly, while an off-centre tap also calls the listener.
 */
package w;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of category labels that loops around: the current label sits in the middle in the
 * highlight colour, its neighbours on both sides wrap past the ends of the list. Tapping a label
 * makes it current.
 */
public class TextLoopView extends View {

    public interface OnIndexChangeListener {
        void onIndexChanged(int index, boolean highlighted, boolean fromUser);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<String> categories = new ArrayList<>();
    private float displayCount = 3;
    private int currentIndex;
    private int normalColor = 0xFF000000;
    private int highlightColor = 0xFFFF0000;
    private OnIndexChangeListener listener;

    public TextLoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
    }

    public void setCategoryList(List<String> items) {
        categories.clear();
        categories.addAll(items);
        invalidate();
    }

    /** How many labels fit across the width; a fraction shows part of the outer ones. */
    public void setDisplayCount(float count) {
        displayCount = count;
        invalidate();
    }

    /** Makes the label current without telling the listener. */
    public void setCurrentIndex(int index) {
        currentIndex = index;
        invalidate();
    }

    public void setNormalColor(int color) {
        normalColor = color;
    }

    public void setHighlightColor(int color) {
        highlightColor = color;
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
    }

    public void setOnIndexChangeListener(OnIndexChangeListener listener) {
        this.listener = listener;
    }

    /**
     * With a width of 300 and a display count of 3, each label gets 100 px.
     */
    private float itemWidth() {
        return getWidth() / displayCount;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int size = categories.size();
        if (size == 0 || getWidth() == 0) {
            return;
        }
        float centerX = getWidth() / 2f;
        // Centres the text vertically, since ascent is negative: with ascent -30, descent 8 and
        // height 100, the baseline is 50 + 11 = 61.
        float baseline = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2f;
        // With a count of 3, side is 2, so five labels are drawn at offsets -2..2 and the outer
        // pair may fall past the edges.
        int side = (int) Math.ceil(displayCount / 2f);
        for (int offset = -side; offset <= side; offset++) {
            // floorMod keeps the index in range for negative sums: current 0, offset -1 and 4
            // labels give 3.
            int index = Math.floorMod(currentIndex + offset, size);
            paint.setColor(offset == 0 ? highlightColor : normalColor);
            canvas.drawText(categories.get(index), centerX + offset * itemWidth(), baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false with no labels lets the touch pass on; otherwise every event is
        // consumed, so the release arrives here.
        if (categories.isEmpty()) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Rounds the distance from the centre to whole items. At x 260 in a 300 px view with
            // 100 px items, (260 - 150) / 100 = 1.1, so the next label becomes current. A tap on
            // the centre label changes nothing.
            int offset = Math.round((event.getX() - getWidth() / 2f) / itemWidth());
            if (offset != 0) {
                currentIndex = Math.floorMod(currentIndex + offset, categories.size());
                invalidate();
                if (listener != null) {
                    listener.onIndexChanged(currentIndex, true, true);
                }
            }
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
