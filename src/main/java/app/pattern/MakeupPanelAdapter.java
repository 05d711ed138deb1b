/*
 * Adapter base for makeup palette panels whose items wrap a SKU palette holder together with the
 * colors shown for it. When accessibility is enabled, binding adds a spoken description to each
 * row. loadItemById turns an item's new-flag off in the template table on a background scheduler,
 * and indexOfSku finds a palette among the rows by color. MakeupItem keeps its own color list
 * beside the palette's colors, and updateColors keeps the two in step only while they match. All
 * color and template lookups use the channel id read once at class load.
 */
package app.pattern;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.WorkerThread;

import app.multilayer.DatabaseHelper;
import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.torletro.youcammakeup.unit.sku.SkuUnit.ItemHolder;
import com.torletro.youcammakeup.unit.sku.SkuUnit.PaletteHolder;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.CollectionUtils;
import com.pf.ymk.model.YMKPrimitiveData.MakeupColor;
import com.pf.ymk.model.YMKPrimitiveData.PaletteData;
import com.pf.ymk.template.LocalizedString;

import java.util.AbstractList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

public abstract class MakeupPanelAdapter<ITEM extends MakeupPanelAdapter.MakeupItem, VH extends MakeupPanelAdapter.MakeupViewHolder, VH_DATA extends ProductListAdapter.ProductDisplayData> extends ProductListAdapter<ITEM, VH, VH_DATA> {
    /**
     * Read once when the class initializes, and shared by every color lookup and template update
     * here.
     */
    public static ChannelUnit.ChannelId defaultChannelId = ChannelUnit.getDefaultChannelId();
    public final boolean accessibilityEnabled;

    public MakeupPanelAdapter(Activity activity, List<? extends SelectableAdapter.ViewHolderFactory<VH>> factories) {
        this(activity, factories, true);
    }

    public MakeupPanelAdapter(Activity activity, List<? extends SelectableAdapter.ViewHolderFactory<VH>> factories, boolean accessibilityEnabled) {
        super(activity, factories);
        this.accessibilityEnabled = accessibilityEnabled;
    }

    public final int indexOfSku(final PaletteHolder palette) {
        // Presents the rows as a live, read-only list of their palette holders. Nothing is copied,
        // and size always tracks getItemCount.
        return SkuUnit.indexOfPaletteByColor(new AbstractList<PaletteHolder>() {
            @Override
            public PaletteHolder get(int index) {
                return (PaletteHolder) ((MakeupItem) MakeupPanelAdapter.this.getItem(index)).getSkuItem();
            }

            @Override
            public int size() {
                return MakeupPanelAdapter.this.getItemCount();
            }
        }, palette);
    }

    public Completable loadItemById(String productId) {
        int position = this.indexOfProductId(productId);
        // An unknown product id (-1) completes at once. Otherwise the item's disable runs on the
        // background scheduler, and completion is observed on the main thread.
        return position == -1 ? Completable.complete() : Single.just((MakeupItem) this.getItem(position)).observeOn(DatabaseHelper.BACKGROUND_SCHEDULER).flatMapCompletable(MakeupPanelAdapter::toLoadable).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        super.onBindViewHolder(holder, position);
        if (this.accessibilityEnabled) {
            String text = ((MakeupItem) this.getItem(position)).getLocalizedText();
            // Without localized text, the row reads as the palette label, a space and its 1-based
            // number, so position 0 gives the label followed by 1. The button label is then
            // appended in both cases.
            String description = TextUtils.isEmpty(text) ? Globals.getInstance().getString(R.string.accessibility_palette) + " " + (position + 1) : text;
            holder.setDescription(description + Globals.getInstance().getString(R.string.accessibility_button));
        }
    }

    public static CompletableSource toLoadable(MakeupItem item) {
        // Deferred: disable, with its table update, runs only when the Completable is subscribed.
        return Completable.fromAction(item::disable);
    }

    public static class MakeupItem extends ProductItem {
        public final PaletteHolder skuItem;
        public List<MakeupColor> colors;

        public MakeupItem(PaletteHolder skuItem) {
            // A missing display name is replaced by an empty localized string so the base item
            // never receives null.
            // The item is enabled (shows NEW) when its palette row is new (the row's isNew, which the
            // palette data carries as isLocal); disable() turns it off in the template table.
            super(skuItem.getGuid(), skuItem.getItem() == null || skuItem.getItem().getDisplayName() == null ? new LocalizedString() : skuItem.getItem().getDisplayName(), dataOf(skuItem).getThumbnail(), dataOf(skuItem).getSourceType(), Boolean.TRUE.equals(dataOf(skuItem).isLocal()), dataOf(skuItem).getBeautyMode());
            this.skuItem = skuItem;
        }

        /** The holder's palette; the empty holder (the list's default item) holds none and reads as the empty palette. */
        private static PaletteData dataOf(PaletteHolder holder) {
            return holder.getItem() != null ? holder.getItem() : PaletteData.EMPTY;
        }

        public MakeupItem() {
            // The no-argument form uses the empty palette holder and leaves the base item's fields
            // to the superclass default constructor.
            this.skuItem = PaletteHolder.EMPTY_PALETTE;
        }

        @Override
        public ItemHolder<?> getSkuItem() {
            return this.getPaletteHolder();
        }

        public final int getLevel() {
            return this.skuItem.getSkuInfo().getLevel();
        }

        public final String getName() {
            return this.skuItem.getName();
        }

        /** The palette's GUID (its SKU entry id). */
        public final String getGuid() {
            return this.skuItem.getGuid();
        }

        // The names ColorListAdapter uses for the item's holders and GUID.
        public final ItemHolder<?> getItemHolder() {
            return getSkuItem();
        }

        public final PaletteHolder getSkuItem2() {
            return getPaletteHolder();
        }

        public final String getItemGuid() {
            return getGuid();
        }

        @WorkerThread
        public List<MakeupColor> loadColors() {
            // Resolves synchronously for the default channel, so it is for worker threads only.
            // The result is a read-only wrapper.
            return Collections.unmodifiableList(PanelDataCenter.resolvePaletteColors(this.skuItem.getItem(), MakeupPanelAdapter.defaultChannelId));
        }

        public Single<List<MakeupColor>> observeColors() {
            // Asynchronous counterpart of loadColors; it reads the holder's palette rather than
            // its item.
            return PanelDataCenter.loadPaletteColorsAsync(this.skuItem.getPalette(), MakeupPanelAdapter.defaultChannelId);
        }

        @Override
        @WorkerThread
        public final void disable() {
            super.disable();
            // Runs after the base disable and stores enabled = false for this product id under the
            // default channel.
            PanelDataCenter.updateTemplateEnabled(this.getProductId(), false, MakeupPanelAdapter.defaultChannelId);
        }

        public final PaletteHolder getPaletteHolder() {
            return this.skuItem;
        }

        public final List<MakeupColor> getColors() {
            return this.colors;
        }

        public final void setColors(List<MakeupColor> newColors) {
            // Copies into a fresh list, so later changes to the caller's list do not reach the
            // item. A null argument throws.
            this.colors = new LinkedList<>();
            this.colors.addAll(newColors);
        }

        public final void updateColors(List<MakeupColor> newColors) {
            // Without palette data there is nothing to update, and the item's colors stay as they
            // are.
            if (this.skuItem.getItem() == null) {
                return;
            }
            List<MakeupColor> paletteColors = this.skuItem.getItem().getColors();
            List<MakeupColor> currentColors = this.getColors();
            // The palette always takes the new colors. The comparison below still uses the old
            // lists captured above.
            this.skuItem.getItem().setColors(newColors);
            // Follow the palette only while the current colors were still the palette's own.
            if (!CollectionUtils.isCollectionEmpty(paletteColors) && !CollectionUtils.isCollectionEmpty(currentColors)) {
                // Example: palette [a, b] and item [a, b] with new colors [c] leaves both at [c].
                // If the item held [x], only the palette becomes [c]. An empty or null list on
                // either side leaves the item unchanged.
                if (paletteColors.equals(currentColors)) {
                    this.setColors(newColors);
                }

            }
        }
    }

    public static class MakeupViewHolder extends ProductViewHolder {
        public MakeupViewHolder(View view) {
            // By default the click listeners are bound on the whole row.
            this(view, true);
        }

        public MakeupViewHolder(View view, boolean bindClicks) {
            super(view, bindClicks);
        }
    }
}
