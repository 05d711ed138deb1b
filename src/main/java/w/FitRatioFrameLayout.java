/*
 * A FrameLayout that can shrink or resize itself to a fixed width-to-height ratio read from layout
 * attributes. onMeasure first measures as a normal FrameLayout. When a ratio is set, it takes the
 * size returned by ImageFitUtils.getFitSize and then measures the children again against that
 * size.
 */
package w;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.torletro.youcammakeup.utility.ImageFitUtils;

import app.multilayer.StyleableResources;

public class FitRatioFrameLayout extends FrameLayout {

    /**
     * -1 means unset; the ratio logic runs only when at least one of these fields differs from -1.
     */
    public int ratioWidth = -1;
    public int ratioHeight = -1;


    public FitRatioFrameLayout(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FitRatioFrameLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final TypedArray a = context.obtainStyledAttributes(attrs, StyleableResources.FixedAspectRatioLayoutArgs);
        // Index 1 of the styleable array holds the width part and index 0 holds the height part.
        ratioWidth = a.getInteger(1, -1);
        ratioHeight = a.getInteger(0, -1);
        a.recycle();
    }

    @Override
    public void measureChildren(int widthMeasureSpec, int heightMeasureSpec) {
        final int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        final int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
        final int childCount = getChildCount();

        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                // The cast relies on the children having MarginLayoutParams, which is what
                // FrameLayout gives its children.
                final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

                int childWidthSpec, childHeightSpec;
                // A MATCH_PARENT child gets exactly the parent size minus its margins. Other sizes
                // go through the standard getChildMeasureSpec rules.
                if (lp.width == LayoutParams.MATCH_PARENT) {
                    childWidthSpec = MeasureSpec.makeMeasureSpec(maxWidth - lp.leftMargin - lp.rightMargin, MeasureSpec.EXACTLY);
                } else {
                    childWidthSpec = getChildMeasureSpec(widthMeasureSpec, lp.leftMargin + lp.rightMargin, lp.width);
                }

                if (lp.height == LayoutParams.MATCH_PARENT) {
                    childHeightSpec = MeasureSpec.makeMeasureSpec(maxHeight - lp.topMargin - lp.bottomMargin, MeasureSpec.EXACTLY);
                } else {
                    childHeightSpec = getChildMeasureSpec(heightMeasureSpec, lp.topMargin + lp.bottomMargin, lp.height);
                }

                child.measure(childWidthSpec, childHeightSpec);
            }
        }
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (ratioWidth != -1 || ratioHeight != -1) {
            // The box just measured by FrameLayout and the ratio are passed to getFitSize, and the
            // point it returns becomes this layout's measured size.
            Point fitSize = ImageFitUtils.getFitSize(getMeasuredWidth(), getMeasuredHeight(), ratioWidth, ratioHeight);
            setMeasuredDimension(fitSize.x, fitSize.y);
            // super.onMeasure already measured the children against the original size, so they are
            // measured again with exact specs to match the new size.
            measureChildren(MeasureSpec.makeMeasureSpec(fitSize.x, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(fitSize.y, MeasureSpec.EXACTLY));
        }

    }
}
