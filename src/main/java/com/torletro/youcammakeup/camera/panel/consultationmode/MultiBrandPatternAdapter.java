/*
 * Supplies the RecyclerView adapters for the consultation-mode pattern strips. A shared base turns
 * a list of SKU items into item models off the main thread and hands the finished list to the base
 * adapter's updateItems on the main thread. Four nested variants differ in which rows they add and
 * which layout each row gets. A caller subscribes to the Single from loadPatterns: the list is
 * built on AppContext.IoScheduler, delivered on the Android main thread, and pushed into the
 * adapter once the Single terminates. Each variant's ViewType enum is also its view-holder factory
 * list, and getItemViewType returns enum ordinals, so a row's view type is its constant's index in
 * that list.
 */
package com.torletro.youcammakeup.camera.panel.consultationmode;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.torletro.youcammakeup.AppContext;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.unit.sku.SkuItems;
import com.torletro.youcammakeup.consultation.ConsultationModeUnit;
import com.torletro.youcammakeup.widgetpool.common.AdapterTypes;
import com.torletro.youcammakeup.widgetpool.common.BaseFragmentAdapter;
import com.torletro.youcammakeup.widgetpool.common.ContourTypes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

abstract class MultiBrandPatternAdapter extends BaseFragmentAdapter<ContourTypes.ItemModel, ContourTypes.ItemViewHolder> {

    public MultiBrandPatternAdapter(Fragment fragment, RecyclerView recyclerView, List<? extends AdapterTypes.ViewTypeFactory<ContourTypes.ItemViewHolder>> factories) {
        super(fragment, recyclerView, factories);
    }

    /**
     * Nothing runs until the Single is subscribed. The list is filled on the IO thread, and the
     * same instance is both emitted and passed to updateItems after termination. doAfterTerminate
     * also runs on error, so if createItem fails partway, the adapter is still updated with the
     * items added before the failure. An empty input updates the adapter with an empty list.
     */
    public Single<List<ContourTypes.ItemModel>> loadPatterns(final List<SkuItems.SkuItem> items) {
        final List<ContourTypes.ItemModel> list = new ArrayList<>();

        // Build the items in the background, then publish them on the main thread
        return Single.fromCallable(() -> collectPatterns(items, list))
                .subscribeOn(AppContext.IoScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate(() -> refreshItems(list));
    }

    /**
     * Appends one model per SKU item in input order, so each row index equals the item's index in
     * items. It returns the list it was given rather than a new one.
     */
    private List<ContourTypes.ItemModel> collectPatterns(List<SkuItems.SkuItem> items, List<ContourTypes.ItemModel> list) throws Exception {
        for (SkuItems.SkuItem item : items) {
            list.add(createItem(item));
        }
        return list;
    }

    private void refreshItems(List list) throws Exception {
        updateItems(list);
    }

    @Override
    protected ContourTypes.ItemModel createItem(final SkuItems.SkuItem item) {
        // Wraps the SKU item as is. The eye-color variant's static collectPatterns builds the same
        // model without going through this method.
        return new ContourTypes.ItemModel(item);
    }

    @Override
    public void bindItem(final ContourTypes.ItemViewHolder holder, final int position) {
        super.bindItem(holder, position);

        // Selection is decided by comparing against getSelectedPosition at bind time, so a
        // selection change shows on a row only after that row is rebound.
        final ContourTypes.ItemModel data = getItem(position);
        holder.bindPattern(data.getPattern());
        holder.setSelected(position == getSelectedPosition());
    }

    /**
     * Eye-color strip: row 0 is a none entry shown at once, followed by the loaded patterns, which
     * use NONE and PATTERN layouts respectively.
     */
    static class LiveEyeColorPatternAdapter extends MultiBrandPatternAdapter {

        LiveEyeColorPatternAdapter(Fragment fragment, RecyclerView recyclerView) {
            super(fragment, recyclerView, Arrays.asList(ViewType.values()));
            // The strip's leading "none" entry (the base sets none; isNoneItem tells it by identity).
            noneItem = createItem(SkuItems.SkuItem.NONE);
        }

        /**
         * Unlike the base version, this puts the none entry in the list and pushes it to the
         * adapter before the Single is subscribed. The patterns are then appended to that same
         * list on the IO thread, and the adapter is updated again on termination. For example,
         * with three items the final list holds four entries: none at index 0 and the patterns at
         * 1 to 3.
         */
        @Override
        public final Single<List<ContourTypes.ItemModel>> loadPatterns(final List<SkuItems.SkuItem> items) {
            final List<ContourTypes.ItemModel> list = new ArrayList<>();
            list.add(noneItem);
            updateItems(list);

            return Single.fromCallable(() -> collectPatterns(items, list))
                    .subscribeOn(AppContext.IoScheduler)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doAfterTerminate(() -> refreshItems(list));
        }

        /**
         * Static loop that builds ItemModel directly, so any override of createItem does not
         * affect these rows.
         */
        private static List<ContourTypes.ItemModel> collectPatterns(List<SkuItems.SkuItem> items, List<ContourTypes.ItemModel> list) throws Exception {
            for (SkuItems.SkuItem item : items) {
                list.add(new ContourTypes.ItemModel(item));
            }
            return list;
        }

        private void refreshItems(List list) throws Exception {
            updateItems(list);
        }

        /**
         * Returns 0, the index of NONE in the factory list.
         */
        private static int getNoneViewType() {
            return ViewType.NONE.ordinal();
        }

        @Override
        protected int getPatternViewType() {
            return ViewType.PATTERN.ordinal();
        }

        @Override
        public int getItemViewType(final int position) {
            // Lists built by loadPatterns hold noneItem only at index 0, so position 0 yields 0
            // (NONE) and, for example, position 2 yields 1 (PATTERN).
            return isNoneItem(position) ? getNoneViewType() : getPatternViewType();
        }

        /**
         * The constructor passes values() in declaration order, so each constant's ordinal equals
         * its index in the factory list: NONE is 0 and PATTERN is 1.
         */
        enum ViewType implements AdapterTypes.ViewTypeFactory<ContourTypes.ItemViewHolder> {
            NONE() {
                @Override
                public ContourTypes.ItemViewHolder createViewHolder(final LayoutInflater inflater, final ViewGroup parent) {
                    // attachToRoot is false because RecyclerView attaches item views itself. The
                    // parent is still passed so the layout root's params are resolved against it.
                    // The accessibility check runs on every holder creation, not once.
                    return new ContourTypes.ItemViewHolder(
                            inflater.inflate(
                                    ConsultationModeUnit.isAccessibilityMode()
                                            ? R.layout.item_color_none_accessibility
                                            : R.layout.item_color_none,
                                    parent,
                                    false)
                    );
                }
            },
            PATTERN() {
                @Override
                public ContourTypes.ItemViewHolder createViewHolder(final LayoutInflater inflater, final ViewGroup parent) {
                    return new ContourTypes.ItemViewHolder(
                            inflater.inflate(
                                    ConsultationModeUnit.isAccessibilityMode()
                                            ? R.layout.item_pattern_eye_color_pattern_accessibility_consultation
                                            : R.layout.item_pattern_eye_color_pattern_consultation,
                                    parent,
                                    false)
                    );
                }
            };
        }
    }

    /**
     * Eyebrow strip. The item whose pattern GUID is Eyebrow_general gets the ORIGINAL layout, and all others
     * get PATTERN.
     */
    static class LiveEyebrowPatternAdapter extends MultiBrandPatternAdapter {

        LiveEyebrowPatternAdapter(Fragment fragment, RecyclerView recyclerView) {
            super(fragment, recyclerView, Arrays.asList(ViewType.values()));
        }

        @Override
        protected int getPatternViewType() {
            return ViewType.PATTERN.ordinal();
        }

        /**
         * The GUID match ignores case. If looking up the item or its pattern throws, for
         * example at a position outside the current list or on a null item, the row falls back to
         * PATTERN instead of failing the layout pass.
         */
        @Override
        public int getItemViewType(final int position) {
            try {
                // A GUID such as eyebrow_GENERAL yields ORIGINAL, ordinal 0. Any other GUID yields
                // PATTERN, ordinal 1, and so does a null GUID, since equalsIgnoreCase(null)
                // returns false without throwing.
                return ("Eyebrow_general".equalsIgnoreCase(getItem(position).getPattern().getGuid()) ? ViewType.ORIGINAL : ViewType.PATTERN).ordinal();
            } catch (final Exception e) {
                return ViewType.PATTERN.ordinal();
            }
        }

        /**
         * Same flow as the base loadPatterns, with no leading none row. It is final, so further
         * subclasses cannot change how the list is built.
         */
        @Override
        public final Single<List<ContourTypes.ItemModel>> loadPatterns(final List<SkuItems.SkuItem> items) {
            final List<ContourTypes.ItemModel> list = new ArrayList<>();

            return Single.fromCallable(() -> collectPatterns(items, list))
                    .subscribeOn(AppContext.IoScheduler)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doAfterTerminate(() -> refreshItems(list));
        }

        /**
         * Goes through createItem, so these rows follow any override of it, unlike the eye-color
         * strip.
         */
        private List<ContourTypes.ItemModel> collectPatterns(List<SkuItems.SkuItem> items, List<ContourTypes.ItemModel> list) throws Exception {
            for (SkuItems.SkuItem item : items) {
                list.add(createItem(item));
            }
            return list;
        }

        private void refreshItems(List list) throws Exception {
            updateItems(list);
        }

        /**
         * ORIGINAL is ordinal 0 and PATTERN is ordinal 1, matching their indexes in the factory
         * list the constructor passes.
         */
        enum ViewType implements AdapterTypes.ViewTypeFactory<ContourTypes.ItemViewHolder> {
            ORIGINAL() {
                @Override
                public ContourTypes.ItemViewHolder createViewHolder(final LayoutInflater inflater, final ViewGroup parent) {
                    return new ContourTypes.ItemViewHolder(
                            inflater.inflate(
                                    ConsultationModeUnit.isAccessibilityMode()
                                            ? R.layout.item_pattern_original_accessibility
                                            : R.layout.item_pattern_original,
                                    parent,
                                    false)
                    );
                }
            },
            /**
             * In accessibility mode, eyebrow pattern rows use the generic accessibility pattern
             * layout rather than an eyebrow-specific one.
             */
            PATTERN() {
                @Override
                public ContourTypes.ItemViewHolder createViewHolder(final LayoutInflater inflater, final ViewGroup parent) {
                    return new ContourTypes.ItemViewHolder(
                            inflater.inflate(
                                    ConsultationModeUnit.isAccessibilityMode()
                                            ? R.layout.item_pattern_accessibility
                                            : R.layout.item_pattern_eyebrow,
                                    parent,
                                    false)
                    );
                }
            };
        }
    }

    /**
     * Generic strip with one view type: every row, including any none entry, gets the PATTERN
     * layout, ordinal 0.
     */
    protected static class LivePatternAdapter extends MultiBrandPatternAdapter {

        LivePatternAdapter(Fragment fragment, RecyclerView recyclerView) {
            super(fragment, recyclerView, Arrays.asList(ViewType.values()));
        }

        @Override
        protected int getPatternViewType() {
            return ViewType.PATTERN.ordinal();
        }

        @Override
        public int getItemViewType(final int position) {
            return ViewType.PATTERN.ordinal();
        }

        enum ViewType implements AdapterTypes.ViewTypeFactory<ContourTypes.ItemViewHolder> {
            PATTERN() {
                @Override
                public ContourTypes.ItemViewHolder createViewHolder(final LayoutInflater inflater, final ViewGroup parent) {
                    return new ContourTypes.ItemViewHolder(
                            inflater.inflate(
                                    ConsultationModeUnit.isAccessibilityMode()
                                            ? R.layout.item_pattern_accessibility
                                            : R.layout.item_pattern,
                                    parent,
                                    false)
                    );
                }
            }
        }
    }

    /**
     * Contour strip using the same single-type scheme as LivePatternAdapter, but with contour
     * layouts.
     */
    protected static class LiveContourPatternAdapter extends MultiBrandPatternAdapter {

        LiveContourPatternAdapter(Fragment fragment, RecyclerView recyclerView) {
            super(fragment, recyclerView, Arrays.asList(ViewType.values()));
        }

        @Override
        protected int getPatternViewType() {
            return ViewType.PATTERN.ordinal();
        }

        @Override
        public int getItemViewType(final int position) {
            return ViewType.PATTERN.ordinal();
        }

        enum ViewType implements AdapterTypes.ViewTypeFactory<ContourTypes.ItemViewHolder> {
            PATTERN() {
                @Override
                public ContourTypes.ItemViewHolder createViewHolder(final LayoutInflater inflater, final ViewGroup parent) {
                    return new ContourTypes.ItemViewHolder(
                            inflater.inflate(
                                    ConsultationModeUnit.isAccessibilityMode()
                                            ? R.layout.item_contour_pattern_accessibility
                                            : R.layout.item_contour_pattern,
                                    parent,
                                    false)
                    );
                }
            }
        }
    }
}
