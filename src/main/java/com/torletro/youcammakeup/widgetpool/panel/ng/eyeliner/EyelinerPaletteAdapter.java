/*
 * Shows eyeliner palettes as color swatches in a list with a single layout. The constructor
 * installs items built from the palette holders. Binding adds a per-row shop badge on top of the
 * base binding. loadData builds each row's ColorItemState from colors fetched asynchronously.
 * Every position reports the COLOR view type, the only constant in ViewType.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.eyeliner;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager;
import com.torletro.youcammakeup.unit.sku.SkuUnit;

import app.pattern.ColorListAdapter;
import app.pattern.SelectableAdapter;
import app.pattern.SkuPanelAdapter;
import app.eyeliner.trial.EyeLinerTrialHelper;

import java.util.Arrays;
import java.util.List;

import io.reactivex.Single;

public class EyelinerPaletteAdapter extends SkuPanelAdapter<ColorListAdapter.ColorItem, ColorListAdapter.ColorViewHolder, ColorListAdapter.ColorItemState> {

    private static ColorListAdapter.ColorItemState newPaletteItem(int position, ColorListAdapter.ColorItem item, List colors) {
        return new ColorListAdapter.ColorItemState(position, item, colors);
    }

    public EyelinerPaletteAdapter(Activity activity, Iterable<SkuUnit.PaletteHolder> paletteHolders) {
        // The factory list holds only COLOR, so its index 0 matches the ordinal that
        // getItemViewType returns for every position.
        super(activity, Arrays.asList(ViewType.values()));
        this.replaceItems(toItems(paletteHolders));
    }

    @Override
    public void onBindViewHolder(ColorListAdapter.ColorViewHolder vh, int position) {
        super.onBindViewHolder(vh, position);
        ColorListAdapter.ColorItem colorItem = getItem(position);
        SkuMetadata metadata = colorItem.getSkuItem().getMetadata();
        // This is a reference comparison: an item counts as shoppable only when its metadata is
        // that exact shared instance.
        boolean isShoppable = metadata == SkuManager.perfectSkuMetadata;
        View shopView = vh.itemView.findViewById(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.shopView);
        // Layouts without a shopView skip the badge instead of failing on a null view.
        if (shopView != null) {
            // All three conditions must hold. For example, a shoppable but unselected row keeps
            // the badge GONE. Because recycled holders are rebound, the visibility is set again on
            // every bind.
            shopView.setVisibility(EyeLinerTrialHelper.isEligibleForTrial() && isShoppable
                    && isSelected(position) ? View.VISIBLE : View.GONE);
        }
    }

    @NonNull
    @Override
    public Single<ColorListAdapter.ColorItemState> loadData(int position) {
        ColorListAdapter.ColorItem item = getItem(position);
        // The position and item are captured when loadData is called, so the emitted state pairs
        // the fetched colors with that item and index.
        return loadColorsAsync(item).map(colors -> newPaletteItem(position, item, colors));
    }

    @Override
    public ColorListAdapter.ColorItem createItem(SkuUnit.PaletteHolder holder) {
        return new ColorListAdapter.ColorItem(holder);
    }

    public enum ViewType implements SelectableAdapter.ViewHolderFactory<ColorListAdapter.ColorViewHolder> {
        COLOR {
            @Override
            public ColorListAdapter.ColorViewHolder createViewHolder(final LayoutInflater inflater, final ViewGroup parent) {
                View view = LayoutInflater.from(parent.getContext()).inflate(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.layout.item_color_feature_makeup_blue, parent, false);
                return new ColorListAdapter.ColorViewHolder(view);
            }
        },
        ;

    }

    @Override
    public int getItemViewType(int position) {
        return ViewType.COLOR.ordinal();
    }
}
