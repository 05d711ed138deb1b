/*
 * ArrayAdapter that marks one item as chosen. Construction finds the default item's position, and
 * setSelectedPosition stores it and refreshes. getView then activates that row and lets the
 * subclass draw its icon through bindIcon.
 */
package com.torletro.youperfect.widgetpool.panel.brush;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import java.util.Arrays;
import java.util.List;

public abstract class SingleChoiceAdapter<T extends BrushSizeOption> extends ArrayAdapter<T> {

    /**
     * -1 means nothing is selected, which stays so when the default item is not in the list.
     */
    public int selectedPosition = -1;

    public SingleChoiceAdapter(Context context, int resource, T[] objects, T defaultSelected) {
        // Arrays.asList gives a fixed-size list, so add or remove on this adapter throws
        // UnsupportedOperationException.
        this(context, resource, Arrays.asList(objects), defaultSelected);
    }

    public SingleChoiceAdapter(Context context, int resource, List<T> objects, T defaultSelected) {
        this(context, resource, objects);
        int pos = 0;
        for (T o : objects) {
            // Compares by identity, which suits enum items; only the first match is taken.
            if (o == defaultSelected) {
                setSelectedPosition(pos);
                break;
            }
            pos++;
        }
    }

    public SingleChoiceAdapter(Context context, int layout, List<T> objects) {
        super(context, layout, R.id.brush_style_text, objects);
    }

    public abstract void bindIcon(int position, ImageView view);

    public void setSelectedPosition(int selectedPosition) {
        // Refreshes only on a real change; no range check is made.
        if (this.selectedPosition != selectedPosition) {
            this.selectedPosition = selectedPosition;
            notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // The base view fills brush_style_text with the item's text, and activation then marks the
        // selected row.
        View view = super.getView(position, convertView, parent);
        view.setActivated(selectedPosition == position);
        ImageView iconView = view.findViewById(R.id.brush_style_icon);
        bindIcon(position, iconView);
        view.requestLayout();
        return view;
    }
}
