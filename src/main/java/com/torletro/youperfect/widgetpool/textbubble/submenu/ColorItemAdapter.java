/*
 * Builds ColorItem views for a list of ColorSwatch entries, choosing which layers show by position
 * and item type. Position 0 shows the spectral texture when spectralEnabled is set, and a no-color
 * thumbnail otherwise. When selectable is set, a selected swatch shows its delete icon, and a
 * click on it reports the position to the CustomColorDeleteListener.
 */
package com.torletro.youperfect.widgetpool.textbubble.submenu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torletro.youperfect.widgetpool.textbubble.submenu.ColorItem.ColorSwatch;
import com.torletro.youperfect.widgetpool.textbubble.submenu.ColorItem.ItemType;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import java.util.List;

public class ColorItemAdapter extends ArrayAdapter<ColorSwatch> {
    public Context context;

    public boolean spectralEnabled;
    public boolean selectable;
    public ColorSubMenuFragment.CustomColorDeleteListener listener;

    public ItemType itemType;

    public ColorItemAdapter(Context context, List<ColorSwatch> colors, ItemType itemType) {
        super(context, 0, colors);
        this.context = context;
        this.itemType = itemType;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSpectralEnabled(boolean spectralEnabled) {
        this.spectralEnabled = spectralEnabled;
    }

    public void setListener(@Nullable ColorSubMenuFragment.CustomColorDeleteListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // A reused view keeps the item type it was created with, which matches this adapter's
        // itemType.
        ColorItem view = (convertView != null) ?
                ((ColorItem) convertView) :
                new ColorItem(context, itemType);
        //noinspection ConstantConditions
        ColorSwatch swatch = getItem(position);
        // The color is set even at position 0, where the color view is then hidden; a null swatch
        // would fail here.
        view.setColor(swatch.color);
        // 特殊處理
        if (spectralEnabled && position == 0) {
            view.setTextureBackgroundResource(R.drawable.btn_ycp_spectral_color);
            view.setTextureVisible(true);
            view.setColorVisible(false);
        } else if (itemType == itemType.FILL) {
            if (position == 0) {
                view.setTextureBackgroundResource(R.drawable.thumbnail_nocolor);
                view.setTextureVisible(true);
                view.setColorVisible(false);
            } else {
                view.setTextureVisible(false);
                view.setColorVisible(true);
            }
        } else { // 邊框
            if (position == 0) {
                view.setTextureBackgroundResource(R.drawable.thumbnail_nocolor);
                view.setTextureVisible(true);
                view.setColorVisible(false);
            } else {
                // Border items lay the border texture over the color, so both layers stay visible.
                view.setTextureBackgroundResource(R.drawable.color_border_light);
                view.setTextureVisible(true);
                view.setColorVisible(true);
            }
        }
        // The icon shows only when both swatch.selected and selectable are true.
        View deleteView = view.setDeleteVisible(swatch.selected && selectable);
        if (deleteView != null && listener != null && selectable) {
            // The lambda captures this call's position, so the listener receives the index of the
            // row as bound.
            deleteView.setOnClickListener(v -> notifyItemClicked(position, v));
        }
        return view;
    }

    public final void notifyItemClicked(int position, View v) {
        // Reached only from the click set up in getView, which checks that listener is non-null; v
        // is not used.
        listener.onDelete(position);
    }
}
