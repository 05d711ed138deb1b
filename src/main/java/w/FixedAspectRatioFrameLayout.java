/*
 * Sizes the frame from its height: with both ratio terms positive, width becomes height times
 * aspectWidth over aspectHeight, and both dimensions are measured exactly.
 */
package w;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout whose width follows its height at a set width:height ratio; with no ratio set it
 * measures like a plain FrameLayout.
 */
public class FixedAspectRatioFrameLayout extends FrameLayout {

    public int aspectWidth;
    public int aspectHeight;

    public FixedAspectRatioFrameLayout(Context context) {
        super(context);
    }

    public FixedAspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(int width, int height) {
        aspectWidth = width;
        aspectHeight = height;
        // Remeasures so the new ratio takes effect.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (aspectWidth > 0 && aspectHeight > 0) {
            final int height = MeasureSpec.getSize(heightMeasureSpec);
            // Example: height 300 at 4:3 gives 300 * 4 / 3 = 400; integer division drops any
            // remainder, and the parent's width spec is ignored.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(height * aspectWidth / aspectHeight, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
