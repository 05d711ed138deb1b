/*
 * Checks ScrollUtils.alignViewsHorizontally on a RecyclerView that sits inside a wider parent. The
 * test overrides smoothScrollBy to add up each dx rather than scroll, so it can read the total the
 * utility asks for.
 */
package com.torletro.youcammakeup.unit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScrollUtilsTest {

    @Test
    public void aListInAWiderParentScrollsItsSourceItemToItsLeftEdge() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array, because the anonymous subclass can only capture a final local.
        final int[] scrolledBy = {0};
        RecyclerView list = new RecyclerView(activity) {
            @Override
            public void smoothScrollBy(int dx, int dy) {
                scrolledBy[0] += dx;
            }
        };
        FrameLayout parent = new FrameLayout(activity);
        parent.addView(list);
        // The parent is 500 px wide, wider than the list inside it.
        parent.layout(0, 0, 500, 100);
        // The list sits 100 px into its 500 px parent, 300 px wide.
        list.layout(100, 0, 400, 100);
        View source = new View(activity);
        // The source spans 50 to 120 px and the destination 200 to 280 px, 230 px in all, which is
        // within the list's 300 px width.
        source.layout(50, 0, 120, 100);
        View dest = new View(activity);
        dest.layout(200, 0, 280, 100);

        ScrollUtils.alignViewsHorizontally(list, dest, source);
        // Any scroll posted to the main looper runs before the total is read.
        shadowOf(Looper.getMainLooper()).idle();

        // Both items fit, so the source item's left edge (50 px in) moves to the list's left edge.
        assertEquals(50, scrolledBy[0]);
    }
}
