/*
 * Checks that a FlexibleAdapter holding one placeholder look item creates a
 * CameraLookItemViewHolder for it. This shows the item inflates its layout and builds the live
 * camera list's holder.
 */
package com.torletro.youcammakeup.camera.panel.paging;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

@RunWith(RobolectricTestRunner.class)
public class CameraLookItemViewHolderTest {

    @Test
    public void aLookOfTheLiveCameraListGetsItsCell() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<IFlexible> items = new ArrayList<>();
        // The placeholder uses the default original look's GUID.
        items.add(new LookEffectItem.PlaceholderLookItem("default_original_looks"));
        FlexibleAdapter<IFlexible> adapter = new FlexibleAdapter<>(items);

        // The list inflates the item's layout (camera_effect_grid_item) and builds its holder from it.
        Object holder = adapter.onCreateViewHolder(new FrameLayout(activity), adapter.getItemViewType(0));

        assertTrue(holder instanceof CameraLookItemViewHolder);
    }
}
