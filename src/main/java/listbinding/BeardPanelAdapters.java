package listbinding;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.pattern.BannerItem;
import app.ui.banner.BannerAdapter;

/**
 * The beard and smile panels' list binding: the bound items go to the list's BannerAdapter.
 */
public final class BeardPanelAdapters {
    private BeardPanelAdapters() {
    }

    /** Shows the items in the list (none for null); a list without a BannerAdapter is left alone. */
    public static void setItems(RecyclerView list, @Nullable List<? extends BannerItem> items) {
        if (list.getAdapter() instanceof BannerAdapter) {
            ((BannerAdapter) list.getAdapter()).submitList(items == null ? null : new ArrayList<BannerItem>(items));
        }
    }
}
