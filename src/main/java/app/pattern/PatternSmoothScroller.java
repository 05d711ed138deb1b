/*
 * Smooth scroller for the pattern list that moves the target item to the middle of the visible
 * area, plus the offset field. The direction is chosen by comparing the target with the first
 * completely visible item, and the speed is 150 divided by the screen density in dpi, per pixel.
 */
package app.pattern;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import eu.davidea.flexibleadapter.common.FlexibleLayoutManager;
import eu.davidea.flexibleadapter.common.IFlexibleLayoutManager;

public class PatternSmoothScroller extends LinearSmoothScroller {
    public IFlexibleLayoutManager layoutHelper;
    public PointF tempPoint = new PointF(0.0f, 0.0f);
    public int offset = 0;

    public PatternSmoothScroller(Context context, RecyclerView.LayoutManager manager) {
        super(context);
        layoutHelper = new FlexibleLayoutManager(manager);
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        // This local offset shadows the field and carries only the direction: -1 for targets
        // before the first completely visible item, 1 otherwise.
        int offset = targetPosition < layoutHelper.findFirstCompletelyVisibleItemPosition() ? -1 : 1;
        // Orientation 0 is horizontal, so the vector runs along x; otherwise along y.
        if (0 == layoutHelper.getOrientation()) {
            tempPoint.set(offset, 0.0f);
        } else {
            tempPoint.set(0.0f, offset);
        }
        return tempPoint;
    }

    @Override
    public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        // At 480 dpi this is 150 / 480 = 0.3125 milliseconds per pixel.
        return 150.0f / (float) displayMetrics.densityDpi;
    }

    // Centers the target view inside the visible box.
    @Override
    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
        // Box 0..1000 and view 100..300 give 500 - 200 + offset = 300, which puts the view's
        // center on the box's center; snapPreference is not used.
        return boxStart + ((boxEnd - boxStart) / 2) - (viewStart + ((viewEnd - viewStart) / 2)) + offset;
    }

    @Override
    public int getVerticalSnapPreference() {
        return -1;
    }
}
