/*
 * Variant of ColorItemAdapter that draws every position the same way: color and texture shown,
 * delete icon hidden. It ignores the position 0 case, spectralEnabled and selectable.
 */
package com.torletro.youperfect.widgetpool.textbubble.submenu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.torletro.youperfect.widgetpool.textbubble.submenu.ColorItem.ColorSwatch;
import com.torletro.youperfect.widgetpool.textbubble.submenu.ColorItem.ItemType;

import java.util.List;

public class ColorSwatchAdapter extends ColorItemAdapter {
    public ColorSwatchAdapter(Context context, List<ColorSwatch> colors, ItemType itemType) {
        super(context, colors, itemType);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ColorItem view = (convertView != null) ?
                ((ColorItem) convertView) :
                new ColorItem(context, itemType);
        //noinspection ConstantConditions
        view.setColor(getItem(position).color);
        // No texture resource is set here, so the texture view keeps whatever background it
        // already has.
        view.setTextureVisible(true);
        view.setColorVisible(true);
        view.setDeleteVisible(false);
        return view;
    }

}
