/*
 * Shows brand pattern SKUs as selectable rows in a RecyclerView strip, with one nested adapter
 * each for contour, generic pattern, eyebrow and eye color. loadPatterns wraps each SkuItem in an
 * ItemModel on the IO scheduler, then passes the list to setItems on the main thread after the
 * Single ends. bindItem then draws each row's pattern and marks the selected position. Each nested
 * adapter passes its ViewType enum values to the base as view-holder factories and returns enum
 * ordinals as view types. Every factory picks an accessibility or regular layout when it inflates
 * a holder, and the eye color adapter also keeps a "none" entry at the front of its list.
 */
package com.torletro.youcammakeup.camera.panel.consultationmode;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.AppSchedulers;
import com.torletro.youcammakeup.unit.sku.SkuItems.SkuItem;
import com.torletro.youcammakeup.consultation.ConsultationModeUnit;
import com.torletro.youcammakeup.widgetpool.common.AdapterTypes;
import com.torletro.youcammakeup.widgetpool.common.BaseFragmentAdapter;
import com.torletro.youcammakeup.widgetpool.common.ContourTypes;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * The private constructor limits subclasses to the adapters nested in this class.
 */
abstract class OneBrandPatternAdapter extends BaseFragmentAdapter<ContourTypes.ItemModel, ContourTypes.ItemViewHolder> {

    private OneBrandPatternAdapter(Fragment fragment, RecyclerView recyclerView, List<? extends AdapterTypes.ViewTypeFactory<ContourTypes.ItemViewHolder>> viewTypes) {
        super(fragment, recyclerView, viewTypes);
    }

    /**
     * Nothing runs until the caller subscribes, because fromCallable is lazy. The same list object
     * is filled by collectPatterns and later handed to setItems. doAfterTerminate also runs on
     * error, so a failure partway through still submits the models built so far. Example: three
     * SKUs give three ItemModels in the same order, submitted once after the subscriber receives
     * them.
     */
    public Single<List<ContourTypes.ItemModel>> loadPatterns(List<SkuItem> list) {
        List patternList = new ArrayList<>();
        // subscribeOn moves the loop onto the IO scheduler. observeOn makes both the subscriber
        // and the doAfterTerminate action run on the Android main thread, so setItems is called
        // there.
        return Single.fromCallable((Callable<List<ContourTypes.ItemModel>>) ()-> collectPatterns(list, patternList))
                .subscribeOn(AppSchedulers.IoScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate(()-> submitPatterns(patternList));
    }

    /**
     * Appends one model per element in list order and returns that same list, so the Single's
     * value and the submitted items are one object; any element that is not a SkuItem fails the
     * cast.
     */
    private List collectPatterns(List list, List patternList) throws Exception {
        for (int i = 0, itemCount = list.size(); i < itemCount; ++i)
            patternList.add(createItem((SkuItem) list.get(i)));
        return patternList;
    }

    private void submitPatterns(List patternList) throws Exception {
        setItems(patternList);
    }

    @Override
    protected ContourTypes.ItemModel createItem(SkuItem skuItem) {
        return new ContourTypes.ItemModel(skuItem);
    }

    @Override
    public void bindItem(@NonNull ContourTypes.ItemViewHolder holder, int position) {
        // Base binding runs first, and the pattern and selection state are applied on top.
        // Selection is compared at bind time, so a change of selection shows only once the
        // affected rows are rebound.
        super.bindItem(holder, position);

        ContourTypes.ItemModel item = getItem(position);
        holder.bindPattern(item.getPattern());
        holder.setSelected(position == getSelectedPosition());
    }

    /**
     * Contour strip in which every row uses the single PATTERN type; its ordinal 0 is also its
     * index in the factory list given to the base.
     */
    protected static class LiveContourPatternAdapter extends OneBrandPatternAdapter {

        LiveContourPatternAdapter(Fragment fragment, RecyclerView recyclerView) {
            super(fragment, recyclerView, Arrays.asList(ViewType.values()));
        }

        @Override
        protected int getPatternViewType() {
            return ViewType.PATTERN.ordinal();
        }

        @Override
        public int getItemViewType(int position) {
            return ViewType.PATTERN.ordinal();
        }

        enum ViewType implements AdapterTypes.ViewTypeFactory<ContourTypes.ItemViewHolder> {

            PATTERN {
                @Override public ContourTypes.ItemViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup) {
                    return inflateView(layoutInflater, viewGroup);
                }

                public ContourTypes.ItemViewHolder inflateView(LayoutInflater inflater, ViewGroup parent) {
                    // Accessibility mode is read each time a holder is inflated, so a holder
                    // created before the mode changes keeps its old layout until it is recreated.
                    return new ContourTypes.ItemViewHolder(inflater.inflate(ConsultationModeUnit.isAccessibilityMode() ? R.layout.item_contour_pattern_accessibility : R.layout.item_contour_pattern, parent, false));
                }
            };
        }
    }

    /**
     * Same shape as the contour adapter, using the generic pattern layouts.
     */
    protected static class LivePatternAdapter extends OneBrandPatternAdapter {

        LivePatternAdapter(Fragment fragment, RecyclerView recyclerView) {
            super(fragment, recyclerView, Arrays.asList(ViewType.values()));
        }

        @Override
        protected int getPatternViewType() {
            return ViewType.PATTERN.ordinal();
        }

        @Override
        public int getItemViewType(int position) {
            return ViewType.PATTERN.ordinal();
        }

        enum ViewType implements AdapterTypes.ViewTypeFactory<ContourTypes.ItemViewHolder> {

            PATTERN {
                @Override public ContourTypes.ItemViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup) {
                    return inflateView(layoutInflater, viewGroup);
                }

                public ContourTypes.ItemViewHolder inflateView(LayoutInflater inflater, ViewGroup parent) {
                    return new ContourTypes.ItemViewHolder(inflater.inflate(ConsultationModeUnit.isAccessibilityMode() ? R.layout.item_pattern_accessibility : R.layout.item_pattern, parent, false));
                }
            };
        }
    }

    /**
     * Eyebrow strip with two row types: ORIGINAL (ordinal 0) for the general eyebrow entry and
     * PATTERN (ordinal 1) for all others.
     */
    static class LiveEyebrowPatternAdapter extends OneBrandPatternAdapter {

        LiveEyebrowPatternAdapter(Fragment fragment, RecyclerView recyclerView) {
            super(fragment, recyclerView, Arrays.asList(ViewType.values()));
        }

        @Override
        protected int getPatternViewType() {
            return ViewType.PATTERN.ordinal();
        }

        @Override
        public int getItemViewType(int position) {
            // Matching is by GUID against "Eyebrow_general", ignoring case, so a pattern whose
            // GUID is "EYEBROW_GENERAL" also gets ORIGINAL. Any exception while reading the item
            // or its pattern falls back to PATTERN, so this lookup does not throw.
            try {
                ContourTypes.ItemModel item = getItem(position);
                return ("Eyebrow_general".equalsIgnoreCase(item.getPattern().getGuid()) ? ViewType.ORIGINAL : ViewType.PATTERN).ordinal();
            }
            catch (Exception e) {
                return ViewType.PATTERN.ordinal();
            }
        }

        @Override
        public final Single<List<ContourTypes.ItemModel>> loadPatterns(List<SkuItem> list) {
            List patternList = new ArrayList<>();
            return Single.fromCallable((Callable<List<ContourTypes.ItemModel>>) ()-> collectPatterns(list, patternList))
                .subscribeOn(AppSchedulers.IoScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate(()-> submitPatterns(patternList));
        }

        /**
         * Builds rows through createItem, so they match what the base adapter produces.
         */
        private List collectPatterns(List list, List patternList) throws Exception {
            for (int i = 0, itemCount = list.size(); i < itemCount; ++i)
                patternList.add(createItem((SkuItem) list.get(i)));
            return patternList;
        }

        private void submitPatterns(List patternList) throws Exception {
            setItems(patternList);
        }

        enum ViewType implements AdapterTypes.ViewTypeFactory<ContourTypes.ItemViewHolder> {

            ORIGINAL {
                @Override public ContourTypes.ItemViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup) {
                    return inflateView(layoutInflater, viewGroup);
                }

                public ContourTypes.ItemViewHolder inflateView(LayoutInflater inflater, ViewGroup parent) {
                    return new ContourTypes.ItemViewHolder(inflater.inflate(ConsultationModeUnit.isAccessibilityMode() ? R.layout.item_pattern_original_accessibility : R.layout.item_pattern_original, parent, false));
                }
            },

            PATTERN {
                @Override public ContourTypes.ItemViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup) {
                    return inflateView(layoutInflater, viewGroup);
                }

                public ContourTypes.ItemViewHolder inflateView(LayoutInflater inflater, ViewGroup parent) {
                    // In accessibility mode eyebrow rows share the generic accessible pattern
                    // layout; otherwise they use the eyebrow-specific one.
                    return new ContourTypes.ItemViewHolder(inflater.inflate(ConsultationModeUnit.isAccessibilityMode() ? R.layout.item_pattern_accessibility : R.layout.item_pattern_eyebrow, parent, false));
                }
            };
        }
    }

    /**
     * Eye color strip in which row 0 is the fixed "none" entry with the NONE layout, followed by
     * the loaded patterns. Example: loading three SKUs yields four items, with position 0 of NONE
     * type and positions 1 to 3 of PATTERN type.
     */
    static class LiveEyeColorPatternAdapter extends OneBrandPatternAdapter {

        LiveEyeColorPatternAdapter(Fragment fragment, RecyclerView recyclerView) {
            super(fragment, recyclerView, Arrays.asList(ViewType.values()));
            // The strip's leading "none" entry (the base sets none; isNoneItem tells it by identity).
            noneItem = createItem(SkuItem.NONE);
        }

        @Override
        public final Single<List<ContourTypes.ItemModel>> loadPatterns(List<SkuItem> list) {
            // The none entry is submitted at once, so the strip shows it while the patterns load.
            // The background step then appends to this same list, and the full list is submitted
            // again after the Single ends.
            List patternList = new ArrayList<>();
            patternList.add(noneItem);
            setItems(patternList);
            return Single.fromCallable((Callable<List<ContourTypes.ItemModel>>) ()-> collectPatterns(list, patternList))
                    .subscribeOn(AppSchedulers.IoScheduler)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doAfterTerminate(()-> submitPatterns(patternList));

        }

        /**
         * Being static, it builds each ItemModel with the constructor instead of createItem; this
         * class does not override createItem, so the models come out the same.
         */
        private static List collectPatterns(List list, List patternList) throws Exception {
            for (int i = 0, itemCount = list.size(); i < itemCount; ++i) {
                patternList.add(new ContourTypes.ItemModel((SkuItem) list.get(i)));
            }
            return patternList;
        }

        private void submitPatterns(List patternList) throws Exception {
            setItems(patternList);
        }

        private static int getNoneViewType() {
            return ViewType.NONE.ordinal();
        }

        @Override
        protected int getPatternViewType() {
            return ViewType.PATTERN.ordinal();
        }

        @Override
        public int getItemViewType(int position) {
            // NONE has ordinal 0 and PATTERN ordinal 1, matching their order in the factory list
            // passed to the base.
            return isNoneItem(position) ? getNoneViewType() : getPatternViewType();
        }

        enum ViewType implements AdapterTypes.ViewTypeFactory<ContourTypes.ItemViewHolder> {

            NONE {
                @Override public ContourTypes.ItemViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup) {
                    return inflateView(layoutInflater, viewGroup);
                }

                public ContourTypes.ItemViewHolder inflateView(LayoutInflater inflater, ViewGroup parent) {
                    return new ContourTypes.ItemViewHolder(inflater.inflate(ConsultationModeUnit.isAccessibilityMode() ? R.layout.item_color_none_accessibility : R.layout.item_color_none, parent, false));
                }
            },

            PATTERN {
                @Override public ContourTypes.ItemViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup) {
                    return inflateView(layoutInflater, viewGroup);
                }

                public ContourTypes.ItemViewHolder inflateView(LayoutInflater inflater, ViewGroup parent) {
                    return new ContourTypes.ItemViewHolder(inflater.inflate(ConsultationModeUnit.isAccessibilityMode() ? R.layout.item_pattern_eye_color_pattern_accessibility_consultation : R.layout.item_pattern_eye_color_pattern_consultation, parent, false));
                }
            };
        }
    }
}
