package app.pattern;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Represents class which manages a list of {@link Item ITEM} with generic {@link SelectableAdapter.SelectableViewHolder ViewHolder}.
 *
 * See {@link #ItemAdapter(Activity, List, List)} or {@link #ItemAdapter(Activity, List)}.
 */
public class ItemAdapter<
        ITEM extends ItemAdapter.Item,
        VH extends SelectableAdapter.SelectableViewHolder>
        extends SelectableAdapter<VH> {

    /**
     * Whatever list is assigned is held by reference, not copied, so outside changes to it show in
     * the adapter.
     */
    public List<? extends ITEM> items2;

    public ItemAdapter(@NonNull Activity activity, @NonNull List<? extends SelectableAdapter.ViewHolderFactory<VH>> viewHolderFactories) {
        // Starts with an immutable empty list; removeItem would throw until replaceItems supplies
        // a mutable one.
        this(activity, viewHolderFactories, Collections.emptyList());
    }

    public ItemAdapter(@NonNull Activity activity, @NonNull List<? extends SelectableAdapter.ViewHolderFactory<VH>> viewHolderFactories, List<? extends ITEM> items) {
        super(activity, viewHolderFactories);
        items2 = items;
    }

    /**
     * Replaced the underlying items with given {@code items}.
     */
    public final void replaceItems(@NonNull List<? extends ITEM> items) {
        // Logs a warning whenever items are already present, yet always goes on with the
        // replacement.
        if (!items2.isEmpty()) {
            Log.warn("ListRecyclerViewAdapter", "CAUTION: Reusing Adapter instances is considered a bad practice because it is error prone.\nSupporting of this usage is subject to be removed in near future.");
        }
        items2 = items;
        notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        return items2.size();
    }

    public final ITEM getCurrentItem() {
        return getItem(getFirstSelected());
    }

    /** The first selected item (= getCurrentItem). */
    public final ITEM getSelectedItem() {
        return getCurrentItem();
    }

    public final ITEM getItemAt(int position) {
        return getItem(position);
    }

    public final ITEM getItem(int position) {
        return items2.get(position);
    }

    /**
     * Remove item at specified position.
     *
     * @param position The position of the item.
     * @see #replaceItem(Item, int)
     */
    public void removeItem(int position) {
        // Changes the held list directly, so it throws if that list is immutable, as the default
        // empty list is.
        items2.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Replaces item at specified position.
     *
     * @param item     The new item.
     * @param position The position of the item.
     * @see #removeItem(int)
     */
    public final void replaceItem(@NonNull ITEM item, int position) {
        if (!items2.isEmpty()) {
            Log.warn("ListRecyclerViewAdapter", "CAUTION: Reusing Adapter instances is considered a bad practice because it is error prone.\nSupporting of this usage is subject to be removed in near future.");
        }
        // Works on a copy so the held list is never changed in place and may be immutable.
        List<ITEM> items = new ArrayList<>(items2);
        // Negative positions and positions past the end are skipped without any error.
        if (position >= 0 && position < items2.size()) {
            items.set(position, item);
            items2 = items;
            notifyItemChanged(position);
        }
    }

    /**
     * Marker interface for adapter items.
     */
    public interface Item {
    }
}
