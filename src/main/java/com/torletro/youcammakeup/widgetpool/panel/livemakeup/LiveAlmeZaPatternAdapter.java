/*
 * Lists the patterns for a given beauty mode and puts a fixed null entry in front of them at
 * position 0. addItems adds that entry before the base class's items, and getItemViewType marks
 * only position 0 as NULL, so each row type gets its own layout. getView reuses a recycled view or
 * builds the holder for the row type, then binds the selection state and the item data.
 */
package com.torletro.youcammakeup.widgetpool.panel.livemakeup;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

public class LiveAlmeZaPatternAdapter extends PatternAdapter {
    public LiveAlmeZaPatternAdapter(Activity activity, BeautyMode mode) {
        super(activity, mode);
    }

    @Override
    protected void addItems() {
        // The null entry must be added first, because getItemViewType treats position 0 as the
        // NULL type.
        items.add(NullPatternViewHolder.nullItem);
        super.addItems();
    }

    @Override
    public int getViewTypeCount() {
        // Reporting two types lets the list recycle NULL and PATTERN rows separately, so a
        // recycled view always matches its row's layout.
        return ViewType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = position == 0 ? ViewType.NULL.ordinal() : ViewType.PATTERN.ordinal();
        return viewType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int type = getItemViewType(position);
        final PatternItemView view;
        if (convertView != null) {
            // The cast relies on the list handing back only views that this method created for the
            // same view type.
            view = (PatternItemView) convertView;
        } else {
            if (type == ViewType.NULL.ordinal()) {
                view = new NullPatternViewHolder(activity);
            } else {
                view = new PatternViewHolder(activity);
            }
        }
        // The position is stored as the view's tag so the view can later be matched to its row.
        view.setTag(position);
        view.bind(selected, getPatternItem(position).pattern);
        view.bind(getPatternItem(position).data);
        return view;
    }

    private static class PatternViewHolder extends PatternItemView {

        public PatternViewHolder(Context context) {
            super(context);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.item_live_eye_contact_pattern;
        }
    }

    enum ViewType {
        NULL,
        PATTERN
    }

    private static class NullPatternViewHolder extends PatternItemView {
        /**
         * This single static instance is shared, and addItems adds the same object every time it
         * runs.
         */
        public static final PatternItemView.PatternItem nullItem = new PatternItemView.PatternItem(YMKPrimitiveData.e.a);

        public NullPatternViewHolder(Context context) {
            super(context);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.item_live_eye_contact_null_pattern;
        }
    }
}
