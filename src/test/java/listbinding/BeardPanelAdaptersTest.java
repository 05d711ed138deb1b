/*
 * Checks that BeardPanelAdapters.setItems fills the BannerAdapter already set on a RecyclerView
 * with the given items, and that null empties it. Item is a minimal BannerItem whose getters
 * return fixed values.
 */
package listbinding;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.pattern.BannerItem;
import app.ui.banner.BannerAdapter;

@RunWith(RobolectricTestRunner.class)
public class BeardPanelAdaptersTest {

    /**
     * Only the adapter's item count is checked, so these fixed values are never read by the
     * assertions.
     */
    private static final class Item extends BannerItem {
        @Override public int getNameId() { return 1; }
        @Override public String getThumbnailUri() { return ""; }
        @Override public int getBackgroundColor() { return 0; }
        @Override public int getTextColor() { return 0; }
        @Override public int getBadgeVisibility() { return 0; }
        @Override public int getDividerVisibility() { return 0; }
        @Override public int getActiveVisibility() { return 0; }
        @Override public boolean isActive() { return false; }
        @Override public void setActive(boolean active) { }
        @Override public String getMode() { return "beard_1"; }
    }

    @Test
    public void boundItemsFillThePanelListAndNullEmptiesIt() {
        Context context = RuntimeEnvironment.getApplication();
        RecyclerView list = new RecyclerView(context);
        BannerAdapter adapter = new BannerAdapter();
        // setItems receives the RecyclerView, not the adapter, so the adapter is attached first
        // for setItems to reach it.
        list.setAdapter(adapter);

        BeardPanelAdapters.setItems(list, Collections.singletonList(new Item()));
        assertEquals(1, adapter.getItemCount());

        // null is accepted and clears the item bound above, taking the count from 1 to 0.
        BeardPanelAdapters.setItems(list, null);
        assertEquals(0, adapter.getItemCount());
    }
}
