/*
 * Lists SKU set states as items and finds an item's position by matching SKU set names.
 */
package app.pattern;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.unit.sku.SkuSetUnit;

import java.util.List;

/**
 * Represents SKU based list adapter whose items are {@link SkuItem}s.
 */
public abstract class SkuAdapter<
        ITEM extends SkuAdapter.SkuItem,
        VH extends SkuAdapter.SkuViewHolder>
        extends ItemAdapter<ITEM, VH> {

    /**
     * Starts with the empty list from ItemAdapter; items arrive later through replaceItems.
     */
    public SkuAdapter(Activity activity, List<? extends SelectableAdapter.ViewHolderFactory<VH>> viewHolderFactories) {
        super(activity, viewHolderFactories);
    }

    /**
     * Scans linearly and returns the first position whose item name equals the state's SKU set
     * name, or -1 when none does; equals is case-sensitive.
     */
    public int indexOfItem(SkuSetUnit.SkuSetState skuSetState) {
        for (int i = 0; i < items2.size(); ++i) {
            if (getItem(i).getSkuName().equals(skuSetState.getSkuSet().getName())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Represents SKU item.
     */
    public static class SkuItem implements ItemAdapter.Item {
        /**
         * Shared item backed by SkuSetState.EMPTY, the same state the no-argument constructor
         * uses.
         */
        public static final SkuItem EMPTY = new SkuItem();
        public final SkuSetUnit.SkuSetState sku;

        public SkuItem() {
            sku = SkuSetUnit.SkuSetState.EMPTY;
        }

        public SkuItem(@NonNull SkuSetUnit.SkuSetState skuSetState) {
            sku = skuSetState;
        }

        public SkuSetUnit.SkuSetState getSku() {
            return sku;
        }

        public String getSkuName() {
            // Reads the name through the held state's SKU set on each call.
            return sku.getSkuSet().getName();
        }
    }

    public static class SkuViewHolder extends SelectableAdapter.SelectableViewHolder {
        public SkuViewHolder(View itemView) {
            super(itemView);
        }
    }
}
