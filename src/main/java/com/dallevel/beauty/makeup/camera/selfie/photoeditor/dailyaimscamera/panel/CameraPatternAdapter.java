/*
 * Supplies RecyclerView adapters for camera pattern pickers: each subclass turns a list of SKU
 * items into item models and picks a row layout per position. loadPatterns returns a Single that
 * builds the models on the IO scheduler, switches to the main thread and, in doFinally, hands the
 * collected list to setItems. Each subclass passes its ViewType enum values as view-holder
 * factories and reports view types as ordinals of that same enum. The factories read a static
 * isVideo flag to choose video layouts. The eye color and eyebrow adapters also put headerItem
 * first and give none rows separate layouts.
 */
package com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimscamera.panel;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torletro.youcammakeup.AppContext;
import com.torletro.youcammakeup.Globals;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.unit.sku.SkuItems;
import com.torletro.youcammakeup.utility.VideoConsultationUtility;
import com.torletro.youcammakeup.widgetpool.common.AdapterTypes;
import com.torletro.youcammakeup.widgetpool.common.BaseFragmentAdapter;
import com.torletro.youcammakeup.widgetpool.common.ContourTypes;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

abstract class CameraPatternAdapter extends BaseFragmentAdapter<ContourTypes.ItemModel, CameraPatternAdapter.PatternViewHolder> {
    // Shared by all pattern adapters; picks the video variants of the item layouts.
    private static boolean isVideo;

    private CameraPatternAdapter(
            Fragment fragment,
            RecyclerView parent,
            final List<? extends AdapterTypes.ViewTypeFactory<PatternViewHolder>> viewTypeFactories,
            boolean isVideo) {
        super(fragment, parent, viewTypeFactories);
        // Video consultation mode forces the video layouts even when the caller passes false.
        CameraPatternAdapter.isVideo = isVideo || VideoConsultationUtility.isVideoConsultationMode();
    }

    public Single<List<ContourTypes.ItemModel>> loadPatterns(List<SkuItems.SkuItem> patterns) {
        // Nothing runs until the Single is subscribed. The callable fills this list, and doFinally
        // passes it to setItems on success, error or disposal, so a failed load still shows the
        // items collected before the failure.
        final List<ContourTypes.ItemModel> items = new ArrayList<>();
        return Single.fromCallable((Callable<List<ContourTypes.ItemModel>>) () -> collectPatterns(patterns, items))
                .subscribeOn(AppContext.IoScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> submitItems(items));
    }

    private List collectPatterns(List patterns, List items) throws Exception {
        // The unchecked cast needs every element to be a SkuItem, or the loop throws
        // ClassCastException.
        for (SkuItems.SkuItem pattern : (List<SkuItems.SkuItem>) patterns) {
            items.add(createItemModel(pattern));
        }
        return items;
    }

    /**
     * Called from doFinally after observeOn, so on success or error the adapter's items are
     * replaced on the main thread.
     */
    private void submitItems(List items) throws Exception {
        setItems(items);
    }

    @Override
    protected ContourTypes.ItemModel createItemModel(SkuItems.SkuItem pattern) {
        return new ContourTypes.ItemModel(pattern);
    }

    @Override
    public void bindViewHolder(PatternViewHolder holder, int position) {
        super.bindViewHolder(holder, position);
        final ContourTypes.ItemModel pattern = getItem(position);
        holder.bindViewHolder(pattern.getBindingData());
    }

    static class PatternViewHolder extends ContourTypes.ItemViewHolder {
        public PatternViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Adds nothing to PatternViewHolder; the single-layout adapters and the eyebrow adapter
         * create this subtype, while the eye color adapter uses the base class.
         */
        private static class InflatedViewHolder extends PatternViewHolder {
            InflatedViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

    static class LipstickPatternAdapter extends CameraPatternAdapter {
        LipstickPatternAdapter(Fragment fragment, RecyclerView parent, boolean isVideo) {
            super(fragment, parent, Arrays.asList(ViewType.values()), isVideo);
        }

        @Override
        public void bindViewHolder(PatternViewHolder holder, int position) {
            super.bindViewHolder(holder, position);

            final ContourTypes.ItemModel item = getItem(position);
            // The label is the string resource for the lipstick type in the item's pattern
            // profile; the row layout must contain this TextView and the SKU's pattern must be a
            // YMKPrimitiveData.Pattern.
            final TextView text = (TextView) holder.itemView.findViewById(R.id.camera_lipstick_pattern_text);
            text.setText(Globals.getInstance().getString(PanelDataCenter.getLipstickTypeStringId(
                    ((YMKPrimitiveData.Pattern) item.getSkuItem().getPattern()).getLipstickProfile().getLipstickType())));
        }

        @Override
        protected int getPatternViewType() {
            return ViewType.PATTERN.ordinal();
        }

        @Override
        public int getItemViewType(int position) {
            return ViewType.PATTERN.ordinal();
        }

        enum ViewType implements AdapterTypes.ViewTypeFactory<CameraPatternAdapter.PatternViewHolder> {
            PATTERN {
                @Override
                public CameraPatternAdapter.PatternViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                    // Decided each time a holder is created from the static isVideo, so the mode
                    // of the most recently constructed adapter applies.
                    return new CameraPatternAdapter.PatternViewHolder.InflatedViewHolder(inflater.inflate(isVideo ? R.layout.item_pattern_lipstick_video : R.layout.item_pattern_lipstick, parent, false));
                }
            },
        }
    }

    static class CameraEyeColorPatternAdapter extends CameraPatternAdapter {
        private boolean builtIn;

        CameraEyeColorPatternAdapter(Fragment fragment, RecyclerView parent, boolean isVideo) {
            super(fragment, parent, Arrays.asList(ViewType.values()), isVideo);
        }

        @Override
        public final Single<List<ContourTypes.ItemModel>> loadPatterns(List<SkuItems.SkuItem> patterns) {
            // Built-in mode is decided from the first SKU only; an empty list gives false, which
            // selects the SKU layouts.
            builtIn = !patterns.isEmpty() && patterns.get(0).isBuiltIn();
            // The header item is shown at once; the patterns are added in the background.
            final List<ContourTypes.ItemModel> items = new ArrayList<>();
            items.add(headerItem);
            setItems(items);
            // The callable appends to the same list already passed to setItems, and doFinally
            // submits it again once loading ends.
            return Single.fromCallable((Callable<List<ContourTypes.ItemModel>>) () -> collectPatterns(patterns, items))
                    .subscribeOn(AppContext.IoScheduler)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(() -> submitItems(items));
        }

        private static List collectPatterns(List patterns, List items) throws Exception {
            for (SkuItems.SkuItem pattern : (List<SkuItems.SkuItem>) patterns) {
                // Builds models directly rather than through createItemModel, so an override of
                // that method does not change this list.
                items.add(new ContourTypes.ItemModel(pattern));
            }
            return items;
        }

        private void submitItems(List items) throws Exception {
            setItems(items);
        }

        private int getNoneViewType() {
            // Example: in built-in mode a none row gets NONE_BUILT_IN (ordinal 0); otherwise it
            // gets NONE_SKU (ordinal 2).
            return (builtIn ? ViewType.NONE_BUILT_IN : ViewType.NONE_SKU).ordinal();
        }

        @Override
        protected int getPatternViewType() {
            return (builtIn ? ViewType.PATTERN_BUILT_IN : ViewType.PATTERN_MAIN_SKU).ordinal();
        }

        @Override
        public int getItemViewType(int position) {
            // isNoneItem comes from the base adapter; every other row takes the pattern layout for
            // the current builtIn mode.
            return isNoneItem(position) ? getNoneViewType() : getPatternViewType();
        }

        /**
         * Only the two none layouts switch on isVideo; the pattern layouts are the same in both
         * modes. The constant order fixes the ordinals reported above.
         */
        enum ViewType implements AdapterTypes.ViewTypeFactory<CameraPatternAdapter.PatternViewHolder> {
            NONE_BUILT_IN {
                @Override
                public CameraPatternAdapter.PatternViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                    return new CameraPatternAdapter.PatternViewHolder(inflater.inflate(isVideo ? R.layout.item_color_none_eye_color_video : R.layout.item_color_none_eye_color, parent, false));
                }
            },
            PATTERN_BUILT_IN {
                @Override
                public CameraPatternAdapter.PatternViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                    return new CameraPatternAdapter.PatternViewHolder(inflater.inflate(R.layout.item_camera_pattern_eye_color_pattern, parent, false));
                }
            },
            NONE_SKU {
                @Override
                public CameraPatternAdapter.PatternViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                    return new CameraPatternAdapter.PatternViewHolder(inflater.inflate(isVideo ? R.layout.item_color_none_video : R.layout.item_color_none_camera, parent, false));
                }
            },
            PATTERN_MAIN_SKU {
                @Override
                public CameraPatternAdapter.PatternViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                    return new CameraPatternAdapter.PatternViewHolder(inflater.inflate(R.layout.item_pattern_eye_color_pattern_camera, parent, false));
                }
            };
        }
    }

    /**
     * Every row is a face contour thumbnail, with no none row and no video variant.
     */
    static class LiveContourPatternAdapter extends CameraPatternAdapter {
        LiveContourPatternAdapter(Fragment fragment, RecyclerView parent, boolean isVideo) {
            super(fragment, parent, Arrays.asList(ViewType.values()), isVideo);
        }

        @Override
        protected int getPatternViewType() {
            return ViewType.PATTERN.ordinal();
        }

        @Override
        public int getItemViewType(int position) {
            return ViewType.PATTERN.ordinal();
        }

        enum ViewType implements AdapterTypes.ViewTypeFactory<CameraPatternAdapter.PatternViewHolder> {
            PATTERN {
                @Override
                public CameraPatternAdapter.PatternViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                    return new CameraPatternAdapter.PatternViewHolder.InflatedViewHolder(inflater.inflate(R.layout.item_thumbnail_face_contour, parent, false));
                }
            },
        }
    }

    static class LiveEyebrowPatternAdapter extends CameraPatternAdapter {
        LiveEyebrowPatternAdapter(Fragment fragment, RecyclerView parent, boolean isVideo) {
            super(fragment, parent, Arrays.asList(ViewType.values()), isVideo);
        }

        @Override
        protected int getPatternViewType() {
            return ViewType.PATTERN.ordinal();
        }

        @Override
        public int getItemViewType(int position) {
            try {
                // Position 0 holds the headerItem that collectPatterns adds first, so it always
                // gets the NONE layout.
                if (position == 0) {
                    return ViewType.NONE.ordinal();
                } else {
                    final ContourTypes.ItemModel item = getItem(position);
                    // A pattern id of Eyebrow_general in any letter case gets the ORIGINAL layout;
                    // if getItem or getPatternId throws, the row falls back to PATTERN.
                    return "Eyebrow_general".equalsIgnoreCase(item.getPatternId()) ? ViewType.ORIGINAL.ordinal() : ViewType.PATTERN.ordinal();
                }
            } catch (Exception ignore) {
                return ViewType.PATTERN.ordinal();
            }
        }

        /**
         * Unlike the eye color adapter, the header is added inside the background callable, so
         * setItems is first called only when loading ends.
         */
        public final Single<List<ContourTypes.ItemModel>> loadPatterns(List<SkuItems.SkuItem> units) {
            final List<ContourTypes.ItemModel> collectedUnits = new ArrayList<>();
            return Single.fromCallable((Callable<List<ContourTypes.ItemModel>>) () -> collectPatterns(collectedUnits, units))
                    .subscribeOn(AppContext.IoScheduler)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(() -> submitItems(collectedUnits));
        }

        /**
         * Argument order is the reverse of the base helper: the output list comes first, the SKU
         * units second.
         */
        private List collectPatterns(List _items, List units) throws Exception {
            final List<ContourTypes.ItemModel> items = _items;
            items.add(headerItem);
            for (SkuItems.SkuItem unit : (List<SkuItems.SkuItem>) units) {
                items.add(createItemModel(unit));
            }
            return items;
        }

        private void submitItems(List items) throws Exception {
            setItems(items);
        }

        enum ViewType implements AdapterTypes.ViewTypeFactory<CameraPatternAdapter.PatternViewHolder> {
            NONE {
                @Override
                public CameraPatternAdapter.PatternViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                    // Only the none row has a video variant here; ORIGINAL and PATTERN use the
                    // same layouts in both modes.
                    return new CameraPatternAdapter.PatternViewHolder.InflatedViewHolder(inflater.inflate(isVideo ? R.layout.item_color_none_video : R.layout.item_pattern_none, parent, false));
                }
            },
            ORIGINAL {
                @Override
                public CameraPatternAdapter.PatternViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                    return new CameraPatternAdapter.PatternViewHolder.InflatedViewHolder(inflater.inflate(R.layout.item_pattern_original_camera, parent, false));
                }
            },
            PATTERN {
                @Override
                public CameraPatternAdapter.PatternViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                    return new CameraPatternAdapter.PatternViewHolder.InflatedViewHolder(inflater.inflate(R.layout.item_pattern_camera, parent, false));
                }
            },
        }
    }

    /**
     * Every row uses the ex pattern layout, with no none row and no video variant.
     */
    static class LivePatternExAdapter extends CameraPatternAdapter {
        LivePatternExAdapter(Fragment fragment, RecyclerView parent, boolean isVideo) {
            super(fragment, parent, Arrays.asList(ViewType.values()), isVideo);
        }

        @Override
        protected int getPatternViewType() {
            return ViewType.PATTERN.ordinal();
        }

        @Override
        public int getItemViewType(int position) {
            return ViewType.PATTERN.ordinal();
        }

        enum ViewType implements AdapterTypes.ViewTypeFactory<CameraPatternAdapter.PatternViewHolder> {
            PATTERN {
                @Override
                public CameraPatternAdapter.PatternViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                    return new CameraPatternAdapter.PatternViewHolder.InflatedViewHolder(inflater.inflate(R.layout.item_pattern_ex_camera, parent, false));
                }
            },
        }
    }

    /**
     * Same layout as the eyebrow adapter's PATTERN rows, used here for every position.
     */
    protected static class LivePatternAdapter extends CameraPatternAdapter {
        public LivePatternAdapter(Fragment fragment, RecyclerView parent, boolean isVideo) {
            super(fragment, parent, Arrays.asList(ViewType.values()), isVideo);
        }

        @Override
        protected int getPatternViewType() {
            return ViewType.PATTERN.ordinal();
        }

        @Override
        public int getItemViewType(int position) {
            return ViewType.PATTERN.ordinal();
        }

        enum ViewType implements AdapterTypes.ViewTypeFactory<CameraPatternAdapter.PatternViewHolder> {
            PATTERN {
                @Override
                public CameraPatternAdapter.PatternViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                    return new CameraPatternAdapter.PatternViewHolder.InflatedViewHolder(inflater.inflate(R.layout.item_pattern_camera, parent, false));
                }
            },
        }
    }
}
