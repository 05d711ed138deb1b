/*
 * Lists the eyebrow patterns whose names come from getPatternNames for the eyebrow mode. addItems
 * keeps only the names that PanelDataCenter resolves to a pattern and that pass the pattern's
 * k().b() check, so the list can be shorter than the name list. getItemViewType reports PATTERN
 * for every position, so getView builds new rows with the item_live_pattern layout. It then binds
 * the selection state and the pattern data to each row, whether reused or new.
 */
package com.torletro.youcammakeup.widgetpool.panel.livemakeup;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.List;

class LiveEyebrowPatternAdapter extends PatternAdapter {

    enum ViewType {
        ORIGINAL,
        PATTERN
    }

    public LiveEyebrowPatternAdapter(Activity activity) {
        super(activity, BeautyMode.EYE_BROW);
    }

    @Override
    public int getViewTypeCount() {
        // The count includes both enum values, even though getItemViewType returns only PATTERN.
        return ViewType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        return ViewType.PATTERN.ordinal();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int type = getItemViewType(position);
        final PatternItemView view;
        if (convertView != null) {
            // The cast relies on the list recycling only views that this method created.
            view = (PatternItemView) convertView;
        } else {
            if (type == ViewType.ORIGINAL.ordinal()) {
                view = new OriginalPatternViewHolder(activity);
            } else {
                view = new EyebrowPatternViewHolder(activity);
            }
        }
        // The position is stored as the tag so a row can be matched back to its item.
        view.setTag(position);
        view.bind(selected, getPatternItem(position).pattern);
        view.bind(getPatternItem(position).data);
        return view;
    }

    @Override
    protected void addItems() {
        // The names keep their order. For example, with five names where one finds no pattern,
        // four items are added in the remaining order.
        final List<String> itemNames = getPatternNames(mode);
        for (int i = 0; i < itemNames.size(); i++) {
            final YMKPrimitiveData.e pattern = PanelDataCenter.findPattern(itemNames.get(i));
            // Names with no matching pattern, or whose pattern fails the check, are skipped
            // without any error.
            if (pattern != null && pattern.k().b()) {
                items.add(new PatternItemView.PatternItem(pattern));
            }
        }
    }

    private static class EyebrowPatternViewHolder extends PatternItemView {

        public EyebrowPatternViewHolder(Context context) {
            super(context);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.item_live_pattern;
        }
    }

    private static class OriginalPatternViewHolder extends PatternItemView {
        public OriginalPatternViewHolder(Context context) {
            super(context);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.item_live_eyebrow_original_pattern;
        }
    }
}
