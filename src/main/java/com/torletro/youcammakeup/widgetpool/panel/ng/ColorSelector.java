/*
 * Builds, from a root view, a helper that paints palette colours into that root's colour views;
 * the Builder collects the view ids, the two drawables and whether the views can be clicked, and
 * build looks the views up once. After that, setColors is the only call that changes what is
 * shown, so it can be repeated with a new list and every view is set again each time.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.google.common.collect.ImmutableList;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shows up to five palette colours in the colour views of a row (colorChooser1..5): each view gets
 * the colour drawable tinted with its colour, with the shine drawable over it when the colour
 * shines. Views past the number of colours are hidden.
 */
public final class ColorSelector {
    /** The ids of the colour views, in order. */
    public static final List<Integer> colors = ImmutableList.of(
            R.id.colorChooser1, R.id.colorChooser2, R.id.colorChooser3, R.id.colorChooser4, R.id.colorChooser5);

    private final View view;
    private final List<View> colorViews;
    private final List<View> markerViews;
    @Nullable
    private final Drawable colorDrawable;
    @Nullable
    private final Drawable shineDrawable;
    private final boolean selectionEnabled;

    private ColorSelector(Builder builder) {
        view = builder.view;
        // Ids that the root lacks are skipped, so colour i lands on the i-th view that was found,
        // not on the i-th id.
        colorViews = findViews(view, builder.colorViewIds);
        markerViews = findViews(view, builder.markerViewIds);
        colorDrawable = builder.colorDrawable;
        shineDrawable = builder.shineDrawable;
        selectionEnabled = builder.selectionEnabled;
        // Clickability is fixed here once; later calls never change it.
        for (View colorView : colorViews) {
            colorView.setClickable(selectionEnabled);
        }
    }

    public View getView() {
        return view;
    }

    public boolean isSelectionEnabled() {
        return selectionEnabled;
    }

    public void setColors(List<YMKPrimitiveData.MakeupColor> makeupColors) {
        // The loop runs over the views, not the colours, so colours past the view count are
        // dropped; with 3 colours and 5 views, views 0 to 2 show and views 3 and 4 go GONE.
        for (int i = 0; i < colorViews.size(); i++) {
            final View colorView = colorViews.get(i);
            if (i < makeupColors.size()) {
                colorView.setVisibility(View.VISIBLE);
                showColor(colorView, makeupColors.get(i));
            } else {
                colorView.setVisibility(View.GONE);
            }
        }
        // Markers become INVISIBLE rather than GONE, so they keep their space in the layout.
        for (View marker : markerViews) {
            marker.setVisibility(View.INVISIBLE);
        }
    }

    private void showColor(View colorView, YMKPrimitiveData.MakeupColor color) {
        final Drawable drawable;
        // With no colour drawable the view's background takes the plain colour and nothing more is
        // set.
        if (colorDrawable == null) {
            drawable = null;
            colorView.setBackgroundColor(color.getColor());
        } else {
            // A fresh copy from the constant state is mutated so the colour filter stays on this
            // view's copy; when there is no constant state the drawable itself is mutated.
            final Drawable tinted = colorDrawable.getConstantState() == null
                    ? colorDrawable.mutate() : colorDrawable.getConstantState().newDrawable().mutate();
            // MULTIPLY multiplies the drawable's pixels by the colour, so a white shape shows the
            // colour itself.
            tinted.setColorFilter(color.getColor(), PorterDuff.Mode.MULTIPLY);
            // The shine layer goes on top only when the colour's shine intensity is above zero.
            drawable = shineDrawable != null && color.getShineIntensity() > 0
                    ? new LayerDrawable(new Drawable[]{tinted, shineDrawable}) : tinted;
        }
        if (drawable != null) {
            if (colorView instanceof ImageView) {
                ((ImageView) colorView).setImageDrawable(drawable);
            } else {
                colorView.setBackground(drawable);
            }
        }
    }

    private static List<View> findViews(View root, List<Integer> ids) {
        final List<View> views = new ArrayList<>();
        // A null root gives no views, so setColors then does nothing.
        if (root == null) {
            return views;
        }
        for (int id : ids) {
            final View found = root.findViewById(id);
            if (found != null) {
                views.add(found);
            }
        }
        return views;
    }

    public static final class Builder {
        private final View view;
        /**
         * By default the five standard colour ids are used, with no markers and with selection on.
         */
        private List<Integer> colorViewIds = colors;
        private List<Integer> markerViewIds = Collections.emptyList();
        private Drawable colorDrawable;
        private Drawable shineDrawable;
        private boolean selectionEnabled = true;

        public Builder(View view) {
            this.view = view;
        }

        public Builder setColorViewIds(List<Integer> ids) {
            this.colorViewIds = ids;
            return this;
        }

        public Builder setMarkerViewIds(List<Integer> ids) {
            this.markerViewIds = ids;
            return this;
        }

        public Builder setColorDrawable(Drawable drawable) {
            this.colorDrawable = drawable;
            return this;
        }

        public Builder setShineDrawable(Drawable drawable) {
            this.shineDrawable = drawable;
            return this;
        }

        /** Shows the colours through the colour and shine drawables (the default once a drawable is set). */
        public Builder useDrawables() {
            return this;
        }

        public Builder disableSelection() {
            this.selectionEnabled = false;
            return this;
        }

        public ColorSelector build() {
            return new ColorSelector(this);
        }
    }

    @IdRes
    public static int colorViewId(int index) {
        // The index must be 0 to 4; any other value throws from the list lookup.
        return colors.get(index);
    }
}
