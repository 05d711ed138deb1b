/*
 * Base adapter for pattern panels that holds one default item built from the empty pattern. It
 * derives palette lists from the row found by findSelectedPosition: createItems looks up that
 * row's pattern GUID in the pattern-palette table and falls back to the SKU's own palettes when
 * the table lists none.
 */
package app.pattern;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.multilayer.DatabaseHelper;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.torletro.youcammakeup.unit.sku.SkuUnit.PaletteHolder;
import com.torletro.youcammakeup.unit.sku.SkuUnit.PatternHolder;
import com.pf.common.utility.CollectionUtils;
import pattern.palette.db.PatternPaletteInfoDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class ItemPanelAdapter<ITEM extends BasePatternAdapter.PatternItem, VH extends BasePatternAdapter.PatternViewHolder> extends BasePatternAdapter<ITEM, VH> {
    public final ITEM defaultItem;

    public ItemPanelAdapter(@NonNull Fragment fragment, RecyclerView recyclerView, @NonNull List<? extends SelectableAdapter.ViewHolderFactory<VH>> viewHolderSuppliers) {
        super(fragment, recyclerView, viewHolderSuppliers);
        // createDefaultItem is called from this constructor, before a subclass's own field
        // initializers run, so an override must not depend on them.
        this.defaultItem = this.createDefaultItem(PatternHolder.EMPTY);
    }

    @WorkerThread
    public abstract ITEM createDefaultItem(PatternHolder pattern);

    public final int findSelectedPosition() {
        for (int i = 0; i < getItemCount(); ++i) {
            // Returns the first row whose view type equals getPrefetchCount(), or -1 when no row
            // does.
            if (getItemViewType(i) == getPrefetchCount()) {
                return i;
            }
        }
        return -1;
    }

    @WorkerThread
    public List<PaletteHolder> createItems(SkuUnit skuUnit) {
        int selectedPosition = this.findSelectedPosition();
        if (selectedPosition == -1) {
            return Collections.emptyList();
        } else {
            List<PaletteHolder> paletteHolders = new ArrayList<>();
            // This queries the database, so it must run off the main thread.
            List<String> guids = PatternPaletteInfoDao.getPaletteGuids(DatabaseHelper.getDatabase(), ((PatternItem) this.getItem(selectedPosition)).getPattern().getGuid(), null);
            if (!CollectionUtils.isCollectionEmpty(guids)) {
                for (String guid : guids) {
                    paletteHolders.add(new PaletteHolder(skuUnit.getCurrentSkuLocked(), guid));
                }
            }

            // An empty or missing GUID list falls back to every palette of the SKU.
            return paletteHolders.isEmpty() ? skuUnit.getPalettes() : paletteHolders;
        }
    }

    public boolean hasUnselectedSelection() {
        int selectedPosition = this.getFirstSelected();
        // True only when something is selected and the first selected row does not hold the
        // default item.
        return selectedPosition != -1 && !this.isSelectedAt(selectedPosition);
    }

    public boolean isSelectedAt(int position) {
        return position != -1 && position < this.getItemCount() && this.isDefault(this.getItem(position));
    }

    public boolean isDefault(ITEM item) {
        // Identity comparison: only the instance built in the constructor counts, not an equal
        // copy.
        return this.defaultItem == item;
    }
}
