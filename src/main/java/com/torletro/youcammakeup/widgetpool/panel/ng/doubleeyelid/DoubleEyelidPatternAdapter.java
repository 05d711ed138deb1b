/*
 * Builds the double eyelid pattern list in two steps on the database scheduler: the none entry is
 * added and published with replaceItems, then downloaded pattern templates are appended to the
 * same list and published again on the main thread. Both view types use PatternViewHolder and
 * differ only in their layout. The panel reads the selection through getLastItemId, which returns
 * the guid of the selected item.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.doubleeyelid;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.multilayer.DatabaseHelper;
import app.pattern.BasePatternAdapter;
import app.pattern.SelectableAdapter;

import com.torletro.youcammakeup.kernelctrl.sku.SkuManager;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.torletro.youcammakeup.utility.iap.IAPInfo;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Pattern list for the double eyelid panel. Position 0 always holds the "none" entry and every
 * later position holds a pattern entry; getItemViewType depends on that order.
 */
public final class DoubleEyelidPatternAdapter extends BasePatternAdapter<DoubleEyelidPatternAdapter.PatternItem, DoubleEyelidPatternAdapter.PatternViewHolder> {

    public enum ViewType implements SelectableAdapter.ViewHolderFactory<PatternViewHolder> {
        NONE {
            @Override
            public PatternViewHolder createViewHolder(final LayoutInflater inflater, final ViewGroup parent) {
                final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_color_feature_none_blue, parent, false);
                return new PatternViewHolder(view);
            }
        },
        PATTERN {
            @Override
            public PatternViewHolder createViewHolder(final LayoutInflater inflater, final ViewGroup parent) {
                final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pattern_feature_blue, parent, false);
                return new PatternViewHolder(view);
            }
        };

        /**
         * Lists the view types in ordinal order, NONE then PATTERN.
         */
        public static ViewType[] getAll() {
            return new ViewType[]{
                    ViewType.NONE,
                    ViewType.PATTERN
            };
        }
    }

    public static class PatternItem extends BasePatternAdapter.PatternItem {
        @WorkerThread
        public PatternItem(@NonNull SkuUnit.PatternHolder patternHolder) {
            super(patternHolder);
        }

        public static final class PatternItemEntry extends PatternItem {
            public PatternItemEntry(@NonNull SkuUnit.PatternHolder patternHolder) {
                super(patternHolder);
            }
        }

        public static final class NoneItem extends PatternItem {
            public NoneItem() {
                // The none entry is backed by the EMPTY pattern holder.
                super(SkuUnit.PatternHolder.EMPTY);
            }
        }
    }

    public static final class PatternViewHolder extends BasePatternAdapter.PatternViewHolder {
        public PatternViewHolder(final View itemView) {
            super(itemView);
        }
    }

    public DoubleEyelidPatternAdapter(final Fragment parentFragment, final RecyclerView gridView) {
        super(parentFragment, gridView, Arrays.asList(ViewType.values()));
    }

    public static List<PatternItem> addNoneItem(final List<PatternItem> ret) {
        ret.add(new PatternItem.NoneItem());
        return ret;
    }

    public static List<PatternItem> addPatternItems(final List<PatternItem> items) {
        final BeautyMode mode = BeautyMode.DOUBLE_EYELID;
        // Default templates always appear; premium users also get collection and premium
        // templates, in that order after the defaults.
        final List<String> templateIds = PanelDataCenter.getTemplateIds(mode, YMKPrimitiveData.SourceType.DEFAULT);
        if (IAPInfo.getInstance().isPremium()) {
            templateIds.addAll(PanelDataCenter.getTemplateIds(mode, YMKPrimitiveData.SourceType.MAKEUP_COLLECTION));
            templateIds.addAll(PanelDataCenter.getTemplateIds(mode, YMKPrimitiveData.SourceType.MAKEUP_PREMIUM));
        }
        // Templates that are not downloaded are skipped, so the list shows only patterns that can
        // be applied now.
        for (int i = 0; i < templateIds.size(); i++) {
            if (PanelDataCenter.isPatternDownloaded(templateIds.get(i))) {
                items.add(new PatternItem.PatternItemEntry(new SkuUnit.PatternHolder(SkuManager.perfectSkuInfo, templateIds.get(i))));
            }
        }
        return items;
    }

    public Completable loadItems() {
        final List<PatternItem> ret = new ArrayList<>();

        // Both steps share the list ret, and andThen runs the pattern step only after the none
        // step finishes, so the none entry stays at position 0 and is shown alone first.
        return loadNoneItems(ret).andThen(loadPatternItems(ret));
    }

    public final Completable loadNoneItems(final List<PatternItem> ret) {
        return Single.fromCallable(() -> addNoneItem(ret))
            .subscribeOn(DatabaseHelper.SCHEDULER)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess(this::replaceItems)
            .ignoreElement();
    }

    public final Completable loadPatternItems(final List<PatternItem> ret) {
        return Single.fromCallable(() -> addPatternItems(ret))
            .subscribeOn(DatabaseHelper.SCHEDULER)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess(this::applyItems)
            .ignoreElement();
    }

    /**
     * Iterates all selected positions and keeps the last guid; returns null when nothing is
     * selected.
     */
    public String getLastItemId() {
        String id = null;

        for (int i : getSelectedPositions()) {
            id = getItem(i).getGuid();
        }

        return id;
    }

    public final void applyItems(final List<PatternItem> items) {
        replaceItems(items);
    }

    @Override
    public int getPrefetchCount() {
        // Uses the PATTERN ordinal, which is 1.
        return ViewType.PATTERN.ordinal();
    }

    @Override
    public int getItemViewType(final int position) {
        // Only position 0 gets the none layout; every other position gets the pattern layout.
        return position == 0 ? ViewType.NONE.ordinal() : ViewType.PATTERN.ordinal();
    }

    @Override
    public void onBindViewHolder(final PatternViewHolder holder, final int position) {
        super.bindPatternItem(holder, position);

        // After the shared binding, the item's thumbnail is loaded into the holder.
        holder.loadImage(getItem(position).getThumbnail());
    }
}
