/*
 * Sets up a looping category strip: the constructor shows the editing category bar and asks the
 * subclass for its categories, and a later call to setup() fills the loop view with their
 * upper-cased labels, styling and start index. When the loop view reports an index change, the
 * listener maps that index back into the same category list and hands the item to the subclass's
 * onCategorySelected.
 */
package com.torletro.youcammakeup.unit;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;

import com.torletro.youcammakeup.Globals;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.LocaleDefaults;

import java.util.ArrayList;
import java.util.List;

import w.TextLoopView;

public abstract class CategoryLoopController {
    /**
     * Holds only a string resource id; setup() resolves it to the label text shown in the loop
     * view.
     */
    public static class CategoryItem {
        public final int stringResId;

        public CategoryItem(int stringResId) {
            this.stringResId = stringResId;
        }
    }

    public final View categoryBar;
    public final TextLoopView loopView;

    public final List<CategoryItem> categories;

    public abstract List<CategoryItem> createCategories();

    public abstract void onCategorySelected(CategoryItem category, boolean fromUser);

    public abstract float getDisplayCount();

    public abstract int getDefaultIndex();

    public CategoryLoopController(View rootView) {
        categoryBar = rootView.findViewById(R.id.editingCategoryBar);
        categoryBar.setVisibility(View.VISIBLE);

        loopView = (TextLoopView) rootView.findViewById(R.id.categoryLoopView);
        // createCategories runs inside this constructor, before any subclass field initializers,
        // so an override must not rely on subclass fields.
        categories = createCategories();
    }

    /**
     * Must be called after construction; until then the loop view has no items or listener.
     */
    public CategoryLoopController setup() {
        List<String> items = new ArrayList<>();
        Resources res = Globals.getInstance().getResources();
        for (CategoryItem item : categories) {
            items.add(res.getString(item.stringResId).toUpperCase(LocaleDefaults.getCurrentLocale()));
        }

        loopView.setCategoryList(items);
        loopView.setDisplayCount(getDisplayCount());
        loopView.setCurrentIndex(getDefaultIndex());
        loopView.setNormalColor(0xFF000000);
        loopView.setHighlightColor(Color.parseColor("#F23B77"));
        loopView.setTypeface(Typeface.SANS_SERIF);
        loopView.setOnIndexChangeListener(new TextLoopView.OnIndexChangeListener() {
            @Override
            public void onIndexChanged(int index, boolean highlighted, boolean fromUser) {
                // Loop view indices must match the order of categories, since the index is used
                // directly and an out-of-range index throws.
                final CategoryItem category = categories.get(index);
                onCategorySelected(category, fromUser);
            }
        });
        // Forces a redraw so the new items and colours show at once.
        loopView.invalidate();
        return this;
    }
}
