/*
 * Checks that colors added to the color adapter in two separate calls are both kept, in order. The
 * adapter is built on a fragment activity with a small bitmap drawable used as both of its masks.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.peltarel;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import androidx.fragment.app.FragmentActivity;

import com.pf.ymk.model.YMKPrimitiveData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PeltaRelColorAdapterTest {

    private static YMKPrimitiveData.MakeupColor color(int id) {
        // OR-ing with 0xFF000000 makes the color opaque and keeps the id in the low bits. For
        // example, id 2 becomes 0xFF000002.
        YMKPrimitiveData.MakeupColor color = new YMKPrimitiveData.MakeupColor(0xFF000000 | id);
        color.setColorId(id);
        return color;
    }

    @Test
    public void colorsAddedForTwoSectionsEachShowOnce() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A 4 x 4 bitmap is wrapped once and passed as both drawables.
        BitmapDrawable mask = new BitmapDrawable(activity.getResources(), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        PeltaRelColorAdapter adapter = new PeltaRelColorAdapter(activity, mask, mask);

        adapter.addColors(Collections.singletonList(color(1)));
        // The second call appends rather than replaces: the item count is 2, with id 1 at index 0
        // and id 2 at index 1.
        adapter.addColors(Collections.singletonList(color(2)));

        assertEquals(2, adapter.getItemCount());
        assertEquals(0, adapter.indexOfColor(1));
        assertEquals(1, adapter.indexOfColor(2));
    }
}
