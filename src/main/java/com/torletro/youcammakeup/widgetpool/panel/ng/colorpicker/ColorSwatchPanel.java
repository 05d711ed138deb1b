/*
 * Binds a row of swatch views, found by id under a root view, to a list of Swatch wrappers, one
 * for each id in the builder's order. A swatch counts as selected when its view is activated, and
 * selectSwatch clears every swatch before activating one. A click, whether a real tap or one
 * triggered by clickSwatch, clears every swatch. It then reports the position and that swatch's
 * previous state to the OnSwatchClick listener, which decides what becomes selected. Colors given
 * to setMakeupColors or setColorValues fill the first swatches, and the remaining ones are hidden.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.common.collect.ImmutableList;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.CollectionUtils;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * 顏色選單
 */
public final class ColorSwatchPanel {

    /**
     * Returned by getSelectedIndex when no swatch is activated.
     */
    public static int unselectedIndex = -1;

    /**
     * The default five ids, used unless SwatchBuilder.setSwatchIds replaces them.
     */
    public static final List<Integer> swatchIds = ImmutableList.of(
            R.id.colorPicker1,
            R.id.colorPicker2,
            R.id.colorPicker3,
            R.id.colorPicker4,
            R.id.colorPicker5
    );

    public final View rootView;

    public final List<Swatch> swatches;

    public final Drawable trackDrawable;

    public final Drawable thumbDrawable;

    public ColorSwatchPanel(final SwatchBuilder builder) {
        this.rootView = builder.rootView;
        this.trackDrawable = builder.trackDrawable;
        this.thumbDrawable = builder.thumbDrawable;
        this.swatches = createSwatches(builder);
    }

    public static void deactivateAllOf(final ColorSwatchPanel container) {
        container.deactivateAll();
    }

    public final void deactivateAll() {
        for (Swatch swatch : swatches) {
            swatch.setSelected(false);
        }
    }

    public int getSelectedIndex() {
        for (int i = 0; i < swatches.size(); i++) {
            if (swatches.get(i).isSelected()) {
                return i;
            }
        }
        return unselectedIndex;
    }

    /**
     * Without a listener the swatch gets no click handler, so neither taps nor clickSwatch produce
     * a callback.
     */
    public final Swatch createSwatch(final View itemView, final int position, final SwatchBuilder builder) {
        return new Swatch(
                itemView,
                builder.listener != null ? createClickListener(position, builder.listener) : null
        );
    }

    public final View.OnClickListener createClickListener(final int position, final OnSwatchClick listener) {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Read before deactivateAll, since that clears the flag, so the listener learns
                // whether the tapped swatch was already selected.
                final boolean isSelected = view.isActivated();
                // The panel does not re-activate the clicked swatch itself; that is left to the
                // listener, for example by calling selectSwatch.
                ColorSwatchPanel.deactivateAllOf(ColorSwatchPanel.this);
                listener.onSwatchClick(position, isSelected);
            }
        };
    }

    @NonNull
    public final List<Swatch> createSwatches(final SwatchBuilder builder) {
        final List<Swatch> swatches = new ArrayList<>();
        // Position i is the index in swatchIds, so it matches the index used by clickSwatch,
        // selectSwatch and the color lists.
        for (int i = 0; i < builder.swatchIds.size(); i++) {
            final int swatchId = builder.swatchIds.get(i);
            final View itemView = rootView.findViewById(swatchId);
            swatches.add(createSwatch(itemView, i, builder));
        }
        return Collections.unmodifiableList(swatches);
    }

    public void clickSwatch(final int position) {
        // Out-of-range positions are ignored here, unlike selectSwatch, which needs 0 <= position
        // < swatches.size().
        if (position < 0 || position >= swatches.size()) {
            return;
        }

        final Swatch swatch = swatches.get(position);
        final View view = swatch.itemView;
        // Runs the attached click listener as a tap would, including its deactivation and
        // callback.
        view.callOnClick();
    }

    public void selectSwatch(final int position) {
        deactivateAll();
        swatches.get(position).setSelected(true);
    }

    public void setColorValues(final List<Integer> colorValues) {
        // A null or empty list leaves every swatch unchanged rather than hiding them all. With
        // five swatches and three values, swatches 0 to 2 are shown and colored, and 3 and 4 are
        // hidden.
        if (CollectionUtils.isCollectionEmpty(colorValues)) {
            return;
        }
        for (int i = 0; i < swatches.size(); i++) {
            final Swatch swatch = swatches.get(i);
            if (i < colorValues.size()) {
                swatch.show();
                swatch.setColor(colorValues.get(i));
            } else {
                swatch.hide();
            }
        }
    }

    public void setMakeupColors(final List<YMKPrimitiveData.MakeupColor> colors) {
        if (colors == null || colors.isEmpty()) {
            return;
        }
        // Applies the same show-and-hide rule as setColorValues, using each MakeupColor's
        // getColor() value.
        int i = 0;
        while (i < swatches.size()) {
            final Swatch swatch = swatches.get(i);
            if (i < colors.size()) {
                YMKPrimitiveData.MakeupColor color = colors.get(i);
                swatch.show();
                swatch.setColor(color.getColor());
            } else {
                swatch.hide();
            }
            ++i;
        }
    }

    /**
     * Only shows or hides swatches by count and leaves their colors as they are; null or empty
     * input changes nothing.
     */
    public void updateVisibility(final List<YMKPrimitiveData.MakeupColor> makeupColors) {
        if (makeupColors == null || makeupColors.isEmpty()) {
            return;
        }
        for (int i = 0; i < swatches.size(); i++) {
            final Swatch swatch = swatches.get(i);
            if (i < makeupColors.size()) {
                swatch.show();
            } else {
                swatch.hide();
            }
        }
    }


    public static final class Swatch {

        public final View itemView;

        public final View colorFill;

        public Swatch(final View itemView, final View.OnClickListener listener) {
            this.itemView = itemView;
            // A null listener leaves any handler already on the view in place.
            if (listener != null) {
                this.itemView.setOnClickListener(listener);
            }

            // colorFill is the child with id colorView, and setColor paints its background, not
            // the item view's.
            colorFill = this.itemView.findViewById(R.id.colorView);
        }

        public void hide() {
            itemView.setVisibility(View.GONE);
        }

        public boolean isSelected() {
            return itemView.isActivated();
        }

        public void setSelected(final boolean selected) {
            itemView.setActivated(selected);
        }

        public void setColor(final int color) {
            colorFill.setBackgroundColor(color);
        }

        public void show() {
            itemView.setVisibility(View.VISIBLE);
        }

    }

    public static final class SwatchBuilder {

        public final View rootView;

        public List<Integer> swatchIds = ColorSwatchPanel.swatchIds;

        public Drawable trackDrawable;

        public Drawable thumbDrawable;

        public OnSwatchClick listener;

        public SwatchBuilder(@NonNull final View rootView) {
            this.rootView = rootView;
        }

        public ColorSwatchPanel build() {
            return new ColorSwatchPanel(this);
        }

        /**
         * Copies into an ImmutableList, so later edits to the caller's collection do not change
         * the ids.
         */
        public SwatchBuilder setSwatchIds(@NonNull final Collection<Integer> swatchIds) {
            this.swatchIds = ImmutableList.copyOf(swatchIds);
            return this;
        }

        public SwatchBuilder setListener(final OnSwatchClick listener) {
            this.listener = listener;
            return this;
        }

    }

    public interface OnSwatchClick {

        void onSwatchClick(final int position, final boolean isSelected);

    }

}
