/*
 * Checks the reshape sub-item adapter for wrinkle removal, using three entries: two real sub-types
 * with a divider entry between them. The tests cover which positions are dividers, the applied dot
 * shown when the applied checker accepts a sub-type, selection hidden while no-face mode is on and
 * restored afterwards, and per-position widths. A reused holder bound past the end of the width
 * list should get its inflated width back.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.simple.strength;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ReshapeSubItemAdapterTest {

    /**
     * The middle entry has -1 for both its string and its drawable and the NONE sub-type. Position
     * 1 is that entry, and positions 0 and 2 are the real items.
     */
    private ReshapeSubItemAdapter newAdapter(Activity activity) {
        return new ReshapeSubItemAdapter(activity, Arrays.asList(
                new ReshapeSubItemAdapter.SubItem2(R.string.beautifier_all_wrinkle, R.drawable.btn_wrinkle_n, ItemSubType.ALL_WRINKLE),
                new ReshapeSubItemAdapter.SubItem2(-1, -1, ItemSubType.NONE),
                new ReshapeSubItemAdapter.SubItem2(R.string.beautifier_eye_wrinkles, R.drawable.btn_gp_wrinkle_eye_n, ItemSubType.EYE_WRINKLE)),
                BeautyMode.WRINKLE_REMOVAL);
    }

    @Test
    public void unnamedEntryIsADividerAndAppliedPartsShowTheDot() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ReshapeSubItemAdapter adapter = newAdapter(activity);
        // View types are compared by enum ordinal, because getItemViewType returns an int.
        assertEquals(ReshapeSubItemAdapter.ViewType.DIVIDER.ordinal(), adapter.getItemViewType(1));
        assertEquals(ReshapeSubItemAdapter.ViewType.ITEM.ordinal(), adapter.getItemViewType(2));

        // The checker accepts only EYE_WRINKLE, so only the item at position 2 should show the red
        // dot.
        adapter.setAppliedChecker(subType -> subType == ItemSubType.EYE_WRINKLE);
        FrameLayout parent = new FrameLayout(activity);
        // createViewHolder and bindViewHolder are RecyclerView.Adapter's public entry points. They
        // call the adapter's own onCreate and onBind for the given view type and position.
        ReshapeSubItemAdapter.SubItemViewHolder eye = adapter.createViewHolder(parent, adapter.getItemViewType(2));
        adapter.bindViewHolder(eye, 2);
        ReshapeSubItemAdapter.SubItemViewHolder all = adapter.createViewHolder(parent, adapter.getItemViewType(0));
        adapter.bindViewHolder(all, 0);
        assertEquals(View.VISIBLE, eye.itemView.findViewById(R.id.item_red_dot).getVisibility());
        // The ALL_WRINKLE item at position 0 is not applied, so its dot is GONE rather than merely
        // invisible.
        assertEquals(View.GONE, all.itemView.findViewById(R.id.item_red_dot).getVisibility());
    }

    @Test
    public void noFaceModeHidesTheSelectionUntilAFaceIsBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ReshapeSubItemAdapter adapter = newAdapter(activity);
        adapter.select(2);
        // No-face mode hides the selection without clearing it. Turning the mode off makes
        // position 2 selected again, still EYE_WRINKLE.
        adapter.setNoFaceMode(true);
        assertFalse(adapter.isSelected(2));
        adapter.setNoFaceMode(false);
        assertTrue(adapter.isSelected(2));
        assertEquals(ItemSubType.EYE_WRINKLE, adapter.getSubItem(2).getSubType());
    }

    @Test
    public void aReusedTabPastTheWidthListGetsItsLayoutWidthBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ReshapeSubItemAdapter adapter = newAdapter(activity);
        // The width list has one entry, so it covers only position 0, at 300 px. Position 2 is
        // past its end.
        adapter.setItemWidths(Collections.singletonList(300));
        ReshapeSubItemAdapter.SubItemViewHolder tab = adapter.createViewHolder(new FrameLayout(activity), adapter.getItemViewType(0));
        // The width from the inflated layout is recorded before any bind changes it.
        int layoutWidth = tab.itemView.getLayoutParams().width;
        adapter.bindViewHolder(tab, 0);
        assertEquals(300, tab.itemView.getLayoutParams().width);
        // Rebinding the same holder at position 2, which has no width entry, should restore the
        // recorded layout width instead of keeping 300.
        adapter.bindViewHolder(tab, 2);
        assertEquals(layoutWidth, tab.itemView.getLayoutParams().width);
    }
}
