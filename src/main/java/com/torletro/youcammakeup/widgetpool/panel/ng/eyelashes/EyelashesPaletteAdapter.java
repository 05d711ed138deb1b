/*
 * Backs the eyelash palette list: a default item followed by one ColorItem per palette, where rows
 * for which isSelectedAt holds use the NONE layout and the others the PATTERN layout. loadData
 * pairs each palette's colors with the eyelash pattern found for it. bindItemData then shows that
 * pattern's thumbnail and decides whether the row name shows. findPattern looks up the pattern ids
 * linked to the palette's item guid in the database and falls back to the default pattern guid
 * when none exist.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.eyelashes;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import app.multilayer.TableNames;
import app.pattern.ColorListAdapter;
import app.pattern.MakeupPanelAdapter;
import app.pattern.SelectableAdapter;
import app.pattern.SkuPanelAdapter;

import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.ListConcats;
import com.pf.ymk.model.YMKPrimitiveData;

import pattern.palette.db.PatternPaletteInfoDao;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import io.reactivex.Single;

import threading.ThreadChecks;

public class EyelashesPaletteAdapter extends SkuPanelAdapter<ColorListAdapter.ColorItem, EyelashesPaletteAdapter.EyelashPaletteHolder, EyelashesPaletteAdapter.EyelashPaletteData> {

    /** The panel's flag: a flagged adapter takes taps, as MascaraPanel hands it to its adapter's setEnabled. */
    public void setFlagged(boolean flagged) {
        setDisabled(!flagged);
    }

    public EyelashesPaletteAdapter(Activity activity, List<SkuUnit.PaletteHolder> palettes) {
        super(activity, Arrays.asList(ViewType.values()));
        // The default item comes first, so palette i sits at position i + 1.
        replaceItems(ListConcats.concatenateArrays(
                Collections.singletonList(defaultItem),
                toItems(palettes)));
    }

    @Override
    public void onBindViewHolder(EyelashPaletteHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // The name is set after the base binding; its visibility is decided separately in
        // bindItemData.
        holder.setItemName(getItem(position).getName());
    }

    @Override
    public void bindItemData(EyelashPaletteHolder holder, EyelashPaletteData paletteData) {
        super.bindItemData(holder, paletteData);
        holder.loadImage(paletteData.pattern.getThumbnail());
        final MakeupPanelAdapter.MakeupItem makeupItem = paletteData.item;
        SkuUnit.ItemHolder itemHolder = makeupItem.getSkuItem();
        // && binds tighter than ||: the name shows when it is non-empty and either the row is not
        // activated, or it is not a gallery item and has neither a free sample nor more info. For
        // example, an activated row whose item has a free sample hides its name, while an
        // unactivated named row shows it.
        final boolean shouldShowName = !TextUtils.isEmpty(makeupItem.getName())  // Has name
                && (!holder.itemView.isActivated()     // item not selected
                    || !paletteData.isGalleryItem()
                        && !itemHolder.hasFreeSample()
                        && !itemHolder.hasMoreInfo()
                );
        holder.setNameVisibility(shouldShowName ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemViewType(int position) {
        // The leading default item (isSelectedAt tests for it) uses the NONE layout and every
        // palette the PATTERN layout.
        return (isSelectedAt(position) ? ViewType.NONE : ViewType.PATTERN).ordinal();
    }

    @Override
    @NonNull
    public Single<EyelashPaletteData> loadData(final int position) {
        final ColorListAdapter.ColorItem item = getItem(position);
        // findPatternOf runs on whatever thread subscribes, and findPattern is marked
        // @WorkerThread and calls ThreadChecks.assertWorkerThread, so this Single must be
        // subscribed off the main thread; zipWith emits once both the pattern and the colors
        // arrive and fails if either fails.
        return Single.fromCallable(() -> findPatternOf(item))
                .zipWith(loadColorsAsync(item), (pattern, colors) -> createState(position, item, pattern, colors));
    }

    @Override
    public ColorListAdapter.ColorItem createItem(SkuUnit.PaletteHolder palette) {
        return new ColorListAdapter.ColorItem(palette);
    }

    public static class EyelashPaletteData extends ColorListAdapter.ColorItemState {
        public final YMKPrimitiveData.ItemInfo pattern;

        public EyelashPaletteData(int position, @NonNull ColorListAdapter.ColorItem item, @NonNull List<YMKPrimitiveData.MakeupColor> colors, YMKPrimitiveData.ItemInfo pattern) {
            super(position, item, colors);
            this.pattern = pattern;
        }

        /**
         * Whether the row stands for a gallery item (its name then hides while it is selected).
         * Unset: false.
         */
        public boolean isGalleryItem() {
            return false;
        }
    }

    @WorkerThread
    public static YMKPrimitiveData.ItemInfo findPattern(SkuUnit.PaletteHolder palette) {
        ThreadChecks.assertWorkerThread();
        List<String> patternItemGuids = PatternPaletteInfoDao
                .getPatternIdsBySource(TableNames.getDatabase(), palette.getItem().getGuid(), null);
        String patternGuid = YMKPrimitiveData.ItemInfo.DEFAULT.getGuid();
        // An empty result is logged with a Throwable so the log carries a stack trace, and the
        // default guid set above is kept; otherwise the first id in the returned order is used.
        if (patternItemGuids.isEmpty()) {
            Log.wtf("EyelashesPaletteAdapter", "no available pattern for the palette: " + palette, new Throwable());
        } else {
            patternGuid = patternItemGuids.get(0);
        }
        // The lookup always runs, with either the fallback guid or the found one.
        return PanelDataCenter.findPattern(patternGuid);
    }

    public static YMKPrimitiveData.ItemInfo findPatternOf(ColorListAdapter.ColorItem item) {
        return findPattern(item.getPaletteHolder());
    }

    /**
     * The argument order differs from the EyelashPaletteData constructor: pattern comes before
     * colors here and last there.
     */
    public static EyelashPaletteData createState(int position, ColorListAdapter.ColorItem item,
                                                 YMKPrimitiveData.ItemInfo pattern,
                                                 List<YMKPrimitiveData.MakeupColor> colors) {
        return new EyelashPaletteData(position, item, colors, pattern);
    }

    public enum ViewType implements SelectableAdapter.ViewHolderFactory<EyelashPaletteHolder> {
        NONE {
            @Override
            public EyelashPaletteHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                // NONE inflates with the passed inflater while PATTERN inflates from the parent's
                // context; both use attachToRoot false.
                return new EyelashPaletteHolder(inflater.inflate(R.layout.item_color_feature_none_makeup_blue, parent, false));
            }
        },

        PATTERN {
            @Override
            public EyelashPaletteHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                @LayoutRes int layoutId = R.layout.item_template_eyelash_sku_feature;
                return new EyelashPaletteHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
            }
        }
    }

    public static class EyelashPaletteHolder extends ColorListAdapter.ColorViewHolder {
        /**
         * Field initializers run right after super(itemView), before the constructor body, so
         * these lookups see the bound item view.
         */
        public final TextView nameText = (TextView) findChildView(R.id.panel_beautify_template_name);
        public final View closeIcon = findChildView(R.id.panel_beautify_template_close_icon);
        public final View newIcon2;

        public EyelashPaletteHolder(View itemView) {
            super(itemView);
            // Both icons start hidden on every new holder, and nothing in this class shows them
            // again.
            closeIcon.setVisibility(View.GONE);
            newIcon2 = findChildView(R.id.panel_beautify_template_new_icon);
            newIcon2.setVisibility(View.GONE);
        }

        public void setItemName(CharSequence name) {
            Log.d("eyelash", "itemName: " + name);
            if (nameText != null) {
                nameText.setText(name);
            }
        }

        public final void setNameVisibility(int visibility) {
            if (nameText != null) {
                nameText.setVisibility(visibility);
            }
        }
    }
}
