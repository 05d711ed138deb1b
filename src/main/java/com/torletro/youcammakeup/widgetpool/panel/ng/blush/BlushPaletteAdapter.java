/*
 * Shows blush palettes as color swatches after a leading default row, and loads each palette's
 * colors on demand. The constructor fills the list once, with defaultItem followed by the items
 * made from the given holders. loadData then wraps a row's asynchronously loaded colors, together
 * with its index and item, into a ColorItemState. The selected position uses the NONE layout.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.blush;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import app.pattern.ColorListAdapter.ColorItem;
import app.pattern.ColorListAdapter.ColorItemState;
import app.pattern.ColorListAdapter.ColorViewHolder;
import app.pattern.SelectableAdapter.ViewHolderFactory;
import app.pattern.SkuPanelAdapter;

import com.torletro.youcammakeup.unit.sku.SkuUnit.PaletteHolder;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.ListConcats;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import io.reactivex.Single;

public class BlushPaletteAdapter extends SkuPanelAdapter<ColorItem, ColorViewHolder, ColorItemState> {

    public BlushPaletteAdapter(
        final Activity activity,
        final Iterable<PaletteHolder> holders
    ) {
        super(activity, Arrays.asList(ViewType.values()));
        // defaultItem is placed first, so the holder items start at position 1.
        replaceItems(ListConcats.concatenateArrays(Collections.singletonList(defaultItem), toItems(holders)));
    }

    /**
     * colors is a raw List and goes to ColorItemState without a type check.
     */
    public static ColorItemState createPage(final int index, final ColorItem current, final List colors) {
        final ColorItemState state = new ColorItemState(index, current, colors);
        return state;
    }

    @NonNull
    @Override
    public Single<ColorItemState> loadData(final int index) {
        // The item is read when loadData is called, so index must be a valid position at that
        // moment. The resulting page keeps that item even if the list changes later.
        final ColorItem current = getItem(index);
        return loadColorsAsync(current).map(l -> createPage(index, current, l));
    }

    @Override
    public int getItemViewType(final int position) {
        final ViewType vt;
        // The selected row switches to the NONE layout, and every other row uses COLOR.
        if (isSelectedAt(position)) {
            vt = ViewType.NONE;
        }
        else {
            vt = ViewType.COLOR;
        }
        return vt.ordinal();
    }

    @Override
    public ColorItem createItem(final PaletteHolder holder) {
        return new ColorItem(holder);
    }

    public enum ViewType implements ViewHolderFactory<ColorViewHolder> {
        NONE {
            @Override
            public ColorViewHolder createViewHolder(final LayoutInflater inflater, final ViewGroup parent) {
                return new ColorViewHolder(inflater.inflate(R.layout.item_color_feature_none_ex_makeup_blue, parent, false));
            }
        },
        COLOR {
            @Override
            public ColorViewHolder createViewHolder(final LayoutInflater inflater, final ViewGroup parent) {
                // The inflater argument is not used here; the view is inflated through the
                // parent's context instead.
                final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_color_feature_ex_makeup_blue, parent, false);
                return new ColorViewHolder(view);
            }
        }
    }
}
