/*
 * Lists eyebrow colour palettes as ColorItem rows and loads each row's colours asynchronously into
 * a ColorItemState that records the row index and item. The selected row uses the "none" layout
 * and every other row the colour layout, so changing the selection changes a row's view type. On
 * bind, a shop marker appears only on the selected row, and only when free trial is supported and
 * the row's palette metadata is the shared perfect-colour metadata. convertToCustom gives a row
 * its own palette copy before custom colours are set on it.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.eyebrows;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import app.eyebrow.EyeBrowTrialHelper;
import app.pattern.ColorListAdapter.ColorItem;
import app.pattern.ColorListAdapter.ColorItemState;
import app.pattern.ColorListAdapter.ColorViewHolder;
import app.pattern.SelectableAdapter;
import app.pattern.SkuPanelAdapter;

import java.util.Arrays;
import java.util.List;

import io.reactivex.Single;

public class EyebrowsPaletteAdapter extends SkuPanelAdapter<ColorItem, ColorViewHolder, ColorItemState> {

    public enum ViewType implements SelectableAdapter.ViewHolderFactory<ColorViewHolder> {
        NONE {
            @Override
            public ColorViewHolder createViewHolder(LayoutInflater from, ViewGroup parent) {
                // NONE inflates with the passed inflater, while COLOR inflates through the
                // parent's context.
                return new ColorViewHolder(from.inflate(R.layout.item_color_feature_none_makeup_blue, parent, false));
            }
        },
        COLOR {
            @Override
            public ColorViewHolder createViewHolder(LayoutInflater from, ViewGroup parent) {
                return new ColorViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_color_feature_makeup_blue, parent, false));
            }
        }
    }

    /** The selected row holds a custom (user-made) palette. */
    public boolean isCustomSelected() {
        final ColorItem selected = getSelectedItem();
        // With no selected row this returns false.
        return selected != null && selected.getPaletteHolder().isCustom();
    }

    /**
     * The row gets its own copy of its palette (replaceItemAt), so the colour picker's colours set
     * on it next stay on this row.
     */
    public void convertToCustom(int position) {
        final SkuUnit.PaletteHolder palette = getItem(position).getPaletteHolder();
        // A palette with no item is left as it is and the row is not replaced.
        if (palette.getItem() != null) {
            replaceItemAt(new SkuUnit.PaletteHolder(palette.getSkuInfo(), palette.getItem()), position);
        }
    }

    public EyebrowsPaletteAdapter(Activity activity, List<SkuUnit.PaletteHolder> paletteList) {
        super(activity, Arrays.asList(ViewType.values()));

        setItems(paletteList);
    }

    @Override
    public ColorItem createItem(SkuUnit.PaletteHolder palette) {
        return new ColorItem(palette);
    }

    @NonNull
    @Override
    public Single<ColorItemState> loadData(int index) {
        // The index and item are captured when loadData is called and stored with the loaded
        // colours in the resulting state.
        ColorItem item = getItem(index);

        return loadColorsAsync(item)
                .map(colors -> createPaletteHolder(index, item, colors));
    }

    private static ColorItemState createPaletteHolder(int index, ColorItem item, List colors) {
        return new ColorItemState(index, item, colors);
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with row 2 selected, row 2 returns NONE.ordinal() (0) and every other row
        // COLOR.ordinal() (1); these match the order of ViewType.values() passed to the
        // superclass.
        ViewType type = isSelectedAt(position)
                ? ViewType.NONE
                : ViewType.COLOR;

        return type.ordinal();
    }

    @Override
    public void onBindViewHolder(@NonNull ColorViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        ColorItem item = getItem(position);
        SkuMetadata metadata = item.getPaletteHolder().getMetadata();
        // Compares by reference against the single shared perfectSkuMetadata instance, not by
        // content.
        boolean isPerfectColor = metadata == SkuManager.perfectSkuMetadata;

        View shopView = holder.itemView.findViewById(R.id.shopView);
        // Only layouts that contain a shopView are touched.
        if (shopView != null) {
            // The else branch hides the marker so a recycled view does not keep it from an earlier
            // row.
            if (EyeBrowTrialHelper.isFreeTrialSupported() && isPerfectColor && isSelected(position))
                shopView.setVisibility(View.VISIBLE);
            else
                shopView.setVisibility(View.GONE);
        }
    }
}
