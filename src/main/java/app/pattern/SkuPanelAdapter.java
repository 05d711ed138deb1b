/*
 * Base adapter for color panels that keeps one default item built from the empty palette; setItems
 * places it first. It derives pattern lists from the first row that does not hold that default.
 * createSkuItems queries the pattern-palette table for that row's palette GUID and color ids,
 * limited to 3D-capable texture modes when the SKU supports 3D. When no patterns are listed, it
 * falls back to the SKU's own patterns.
 */
package app.pattern;

import android.app.Activity;

import androidx.annotation.WorkerThread;

import app.multilayer.DatabaseHelper;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.torletro.youcammakeup.unit.sku.SkuUnit.PaletteHolder;
import com.torletro.youcammakeup.unit.sku.SkuUnit.PatternHolder;
import com.google.common.collect.ImmutableList;
import com.pf.common.utility.CollectionUtils;
import com.pf.ymk.model.YMKPrimitiveData;
import pattern.palette.db.PatternPaletteInfoDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public abstract class SkuPanelAdapter<ITEM extends ColorListAdapter.ColorItem, VH extends ColorListAdapter.ColorViewHolder, VH_DATA extends ColorListAdapter.ColorItemState> extends ColorListAdapter<ITEM, VH, VH_DATA> {
    public final ITEM defaultItem;

    public SkuPanelAdapter(Activity activity, List<? extends SelectableAdapter.ViewHolderFactory<VH>> factories) {
        this(activity, factories, true);
    }

    public SkuPanelAdapter(Activity activity, List<? extends SelectableAdapter.ViewHolderFactory<VH>> factories, boolean accessibilityEnabled) {
        super(activity, factories, accessibilityEnabled);
        // createItem is called from this constructor, before a subclass's own fields are
        // initialized.
        this.defaultItem = this.createItem(PaletteHolder.EMPTY_PALETTE);
    }

    public int findFirstUnselected() {
        // isSelectedAt means the row holds the default item, so this finds the first non-default
        // row. It returns -1 when every row is default or the list is empty.
        for (int position = 0; position < this.getItemCount(); ++position) {
            if (!this.isSelectedAt(position)) {
                return position;
            }
        }
        return -1;
    }

    @WorkerThread
    public List<PatternHolder> createSkuItems(SkuUnit skuUnit) {
        int position = this.findFirstUnselected();
        if (position == -1) {
            return Collections.emptyList();
        } else {
            List patterns = new ArrayList();
            PaletteHolder palette = ((ColorItem) this.getItem(position)).getPaletteHolder();
            // Without 3D support, the mode filter is null and is passed on as null.
            ImmutableList textureModes = skuUnit.isThreeDSupported() ? ImmutableList.of(YMKPrimitiveData.TextureSupportedMode.ALL, YMKPrimitiveData.TextureSupportedMode.TWO_D_THREE_D, YMKPrimitiveData.TextureSupportedMode.THREE_D) : null;
            // Queries the database of the default channel, so this must run off the main thread.
            List patternIds = PatternPaletteInfoDao.queryPatternIds(DatabaseHelper.getDatabase(MakeupPanelAdapter.defaultChannelId), palette.getGuid(), palette.getColorIdString(), null, null, textureModes);
            if (!CollectionUtils.isCollectionEmpty(patternIds)) {
                Iterator iterator = patternIds.iterator();

                while (iterator.hasNext()) {
                    String patternId = (String) iterator.next();
                    patterns.add(new PatternHolder(skuUnit.getCurrentSkuLocked(), patternId, MakeupPanelAdapter.defaultChannelId));
                }
            }

            // When no pattern ids are found, the result falls back to every pattern of the SKU.
            return (List) (patterns.isEmpty() ? skuUnit.getPatterns() : patterns);
        }
    }

    public boolean hasOtherSelection() {
        int position = this.getFirstSelected();
        // True when a first selected row exists and does not hold the default item.
        return position != -1 && !this.isSelectedAt(position);
    }

    public boolean isSelectedAt(int position) {
        return position != -1 && position < this.getItemCount() && this.isDefault(this.getItem(position));
    }

    public boolean isDefault(ITEM item) {
        return this.defaultItem == item;
    }

    public boolean isNoneSelected() {
        // True when there is no non-default row, which includes an empty list.
        return this.findFirstUnselected() < 0;
    }

    public void replaceItemAt(PaletteHolder palette, int position) {
        this.replaceItem(this.createItem(palette), position);
    }

    public void setItemsWithoutDefault(Iterable<PaletteHolder> palettes) {
        // Unlike setItems, this does not add the default item.
        this.replaceItems(this.toItems(palettes));
    }

    @Override
    public void setItems(Iterable<PaletteHolder> palettes) {
        List items = this.toItems(palettes);
        // The shared default instance always goes first, so isDefault finds it by identity at
        // position 0.
        items.add(0, this.defaultItem);
        this.replaceItems(items);
    }
}
