/*
 * Supplies RecyclerView adapters for a camera pattern panel: an abstract base plus six nested
 * variants that differ in which row layouts they inflate and which view type each position gets.
 * Each variant's loadPatterns turns PatternHolder lists into PatternItems on Threads.background,
 * then replaces the adapter's items in doFinally once the result reaches the main thread. Each
 * ViewType enum's values() is the factory list handed to the base constructor, and getItemViewType
 * returns ordinals into that list. A static video flag, written by every constructor, is read by
 * the factories when choosing layouts and by the lipstick binder when deciding the hot icon.
 */
package com.torletro.youcammakeup.camera.panel;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.WorkerThread;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.unit.sku.SkuUnit.PatternHolder;
import com.ralmevik.livepalette.LiveTheme;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.ymk.model.BeautyMode;

import app.pattern.BasePatternAdapter;
import app.pattern.BasePatternAdapter.PatternItem;
import app.pattern.ItemPanelAdapter;
import app.pattern.ProductListAdapter;
import app.pattern.SelectableAdapter.ViewHolderFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import feature.HotTag;

import io.reactivex.Single;

import io.reactivex.android.schedulers.AndroidSchedulers;

import threading.Threads;

public abstract class CameraPatternAdapter extends ItemPanelAdapter<BasePatternAdapter.PatternItem, CameraPatternAdapter.PatternViewHolder> {


    /**
     * Static, so one value is shared by every adapter instance and by the ViewType factories,
     * which read it through isVideoMode() whenever a view holder is created.
     */
    public static boolean videoMode = false;
    public static boolean isVideoMode() {
        return videoMode;
    }

    public CameraPatternAdapter(Fragment fragment, RecyclerView recyclerView, List<? extends ViewHolderFactory<PatternViewHolder>> viewTypes, boolean videoMode) {
        super(fragment, recyclerView, viewTypes);
        // this.videoMode names the static field, so each construction overwrites the flag for all
        // adapters; the most recently built adapter decides the layouts and the hot-icon rule for
        // every one.
        this.videoMode = videoMode;
    }

    /**
     * Runs inside the Single's callable on the background thread; appends one item per holder, in
     * order, to the caller's list and returns that same list, so an empty holders list yields an
     * empty result.
     */
    private List fillItems(List holders, List result) {
        for (PatternHolder holder : (List<PatternHolder>) holders) {
            result.add(createDefaultItem(holder));
        }
        return result;
    }

    /** Whether a pattern is selected. */
    public final boolean hasSelectedPattern() {
        return getSelectedCount() > 0;
    }

    public final int getCount() {
        return getItemCount();
    }

    public final void selectItem(int position) {
        setSelectedPosition(position);
    }

    /** Draws all items again (their states changed). */
    public final void refreshItems() {
        notifyDataSetChanged();
    }

    private void submitItems(List items) {
        replaceItems(items);
    }

    /**
     * Called from fillItems on Threads.background, not on the main thread.
     */
    @Override
    @WorkerThread
    public PatternItem createDefaultItem(PatternHolder holder) {
        return new PatternItem(holder);
    }

    @Override
    public void onBindViewHolder(PatternViewHolder viewHolder, int position) {
        // The base adapter binds the shared pattern state first, then the thumbnail is loaded into
        // the same holder.
        super.bindPatternItem(viewHolder, position);
        viewHolder.loadImage(getItem(position).getThumbnail());
    }

    /**
     * Returns a lazy Single, so nothing is built until it is subscribed. doFinally hands the list
     * to replaceItems after success, error or disposal, so on a failure the items added before the
     * error are still submitted, and the emitted list is the same object that was submitted.
     */
    public Single<List<PatternItem>> loadPatterns(List<PatternHolder> holders) {
        final List<PatternItem> items = new ArrayList<>();
        return Single
                .<List<PatternItem>>fromCallable(() -> fillItems(holders, items))
                .subscribeOn(Threads.background)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> submitItems(items));
    }

    /**
     * Adds no behavior of its own; most factories create the nested PatternItemViewHolder subtype,
     * while the eye-color factories use this class directly.
     */
    public static class PatternViewHolder extends BasePatternAdapter.PatternViewHolder {
        public PatternViewHolder(View itemView) {
            super(itemView);
        }

        public static class PatternItemViewHolder extends PatternViewHolder {
            public PatternItemViewHolder(View itemView) {
                super(itemView);
            }
        }

    }

    public static class LiveContourPatternAdapter extends CameraPatternAdapter {

        public LiveContourPatternAdapter(Fragment fragment, RecyclerView recyclerView, boolean videoMode) {
            // Arrays.asList(ViewType.values()) lists the factories in ordinal order, so each
            // constant's ordinal equals its index in the list passed to the base.
            super(fragment, recyclerView, Arrays.asList(ViewType.values()), videoMode);
        }

        @Override
        public int getPrefetchCount() {
            // PATTERN is the only constant, so this returns 0.
            return ViewType.PATTERN.ordinal();
        }

        public enum ViewType implements ViewHolderFactory<PatternViewHolder> {
            PATTERN {
                @Override
                public PatternViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                    return new PatternViewHolder.PatternItemViewHolder(inflater.inflate(R.layout.item_thumbnail_face_contour, parent,
                            false));
                }
            };

            /**
             * Holds the same single constant, in the same order, as values().
             */
            public static ViewType[] allTypes() {
                return new ViewType[] {PATTERN};
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Every row maps to ordinal 0, the PATTERN factory's index in the constructor's list.
            return ViewType.PATTERN.ordinal();
        }
    }

    public static class LipstickPatternAdapter extends CameraPatternAdapter {

        public LipstickPatternAdapter(Fragment fragment, RecyclerView recyclerView, boolean videoMode) {
            super(fragment, recyclerView, Arrays.asList(ViewType.values()), videoMode);
        }

        @Override
        public int getPrefetchCount() {
            return ViewType.PATTERN.ordinal();
        }

        public enum ViewType implements ViewHolderFactory<PatternViewHolder> {
            PATTERN {
                @Override
                public PatternViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                    // The layout is picked when the holder is created, from the static flag at
                    // that moment; a holder created earlier keeps its layout if the flag later
                    // changes.
                    int layoutId = isVideoMode() ? R.layout.item_pattern_lipstick_video : LiveTheme.finishLayout(inflater.getContext());
                    return new PatternViewHolder.PatternItemViewHolder(inflater.inflate(layoutId, parent, false));
                }
            };

            public static ViewType[] allTypes() {
                return new ViewType[] {PATTERN};
            }
        }

        @Override
        public void onBindViewHolder(PatternViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            PatternItem item = getItem(position);
            TextView textView = holder.itemView.findViewById(R.id.camera_lipstick_pattern_text);
            // Only lipstick-mode items get a label and hot-icon update; for any other mode this
            // method leaves the text and icon unchanged.
            if (item.getBeautyMode() == BeautyMode.LIP_STICK) {
                textView.setText(Globals.getAppContext().getString(PanelDataCenter
                        .getLipstickPatternNameRes(item.getPattern().getPattern().getLipstickStyle().getType())));
                ImageView hotIcon = holder.itemView.findViewById(R.id.hotIcon);
                // The same lipstick style type that chose the label also decides the icon: BRIGHT
                // and THICK share one case, and every other type hides it.
                switch (item.getPattern().getPattern().getLipstickStyle().getType()) {
                    case BRIGHT:
                    case THICK:
                        boolean hotTag = HotTag.isEnabled();
                        // Shown only when the hot-tag feature is on and video mode is off; for
                        // example, a THICK item in video mode gets GONE even with the tag enabled.
                        if (hotTag && !CameraPatternAdapter.isVideoMode()) {
                            hotIcon.setVisibility(View.VISIBLE);
                        } else {
                            hotIcon.setVisibility(View.GONE);
                        }
                        break;
                    default:
                        hotIcon.setVisibility(View.GONE);
                        break;
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            return ViewType.PATTERN.ordinal();
        }
    }

    /**
     * Eyebrow panel with a leading none row and a dedicated layout for original-eyebrow items,
     * built through its own private fillItems and submitItems from its final loadPatterns.
     */
    public static class LiveEyebrowPatternAdapter extends CameraPatternAdapter {

        public LiveEyebrowPatternAdapter(Fragment fragment, RecyclerView recyclerView, boolean videoMode) {
            super(fragment, recyclerView, Arrays.asList(ViewType.values()), videoMode);
        }

        private List fillItems(List result, List holders) {
            // The inherited defaultItem always takes position 0, which getItemViewType maps to
            // NONE.
            result.add(defaultItem);
            // When the first item is enabled, the 3D original holder moves right after the none
            // row: holders [A, O, B] give [default, O, A, B], while the else branch keeps
            // [default, A, O, B]. Only the first holder with that guid is added, since the second
            // loop skips every match, so duplicates collapse to one; if none matches, holders [A,
            // B] give [default, A, B].
            if (ProductListAdapter.isFirstItemEnabled(holders)) {
                for (PatternHolder holder : (List<PatternHolder>) holders) {
                    if (TextUtils.equals(holder.getGuid(), "pattern_eyebrow_210722_original_eyebrow_3D")) {
                        result.add(createDefaultItem(holder));
                        break;
                    }
                }
                for (PatternHolder holder : (List<PatternHolder>) holders) {
                    if (!TextUtils.equals(holder.getGuid(), "pattern_eyebrow_210722_original_eyebrow_3D")) {
                        result.add(createDefaultItem(holder));
                    }
                }
            } else {
                for (PatternHolder holder : (List<PatternHolder>) holders) {
                    result.add(createDefaultItem(holder));
                }
            }
            return result;
        }

        private void submitItems(List items) {
            replaceItems(items);
        }

        @Override
        public int getPrefetchCount() {
            // Returns 2, the ordinal of PATTERN after NONE and ORIGINAL.
            return ViewType.PATTERN.ordinal();
        }

        public enum ViewType implements ViewHolderFactory<PatternViewHolder> {
            NONE {
                @Override
                public PatternViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                    // The none layout depends on the static video flag read at creation time.
                    return new PatternViewHolder.PatternItemViewHolder(inflater.inflate(
                            isVideoMode() ? R.layout.item_color_none_video : R.layout.item_pattern_none, parent,
                            false));
                }
            },
            ORIGINAL {
                @Override
                public PatternViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                    return new PatternViewHolder.PatternItemViewHolder(inflater.inflate(R.layout.item_pattern_original_camera, parent,
                            false));
                }
            },
            PATTERN {
                @Override
                public PatternViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                    return new PatternViewHolder.PatternItemViewHolder(inflater.inflate(R.layout.item_pattern_camera, parent,
                            false));
                }
            };

            public static ViewType[] allTypes() {
                return new ViewType[] {NONE, ORIGINAL, PATTERN};
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 is always NONE (0); any other row whose guid matches either original id,
            // ignoring case, gets ORIGINAL (1), and the rest get PATTERN (2). Any exception while
            // reading the item falls back to PATTERN instead of propagating.
            try {
                if (position == 0) {
                    return ViewType.NONE.ordinal();
                } else {
                    return ("Eyebrow_general".equalsIgnoreCase(getItem(position).getGuid()) ||
                            "pattern_eyebrow_210722_original_eyebrow_3D".equalsIgnoreCase(getItem(position).getGuid())) ?
                            ViewType.ORIGINAL.ordinal() : ViewType.PATTERN.ordinal();
                }
            } catch (Exception e) {
                return ViewType.PATTERN.ordinal();
            }
        }

        @Override
        public final Single<List<BasePatternAdapter.PatternItem>> loadPatterns(List<PatternHolder> holders) {
            final List<PatternItem> items = new ArrayList<>();
            return Single
                    .<List<PatternItem>>fromCallable(() -> fillItems(items, holders))
                    .subscribeOn(Threads.background)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(() -> submitItems(items));
        }
    }

    /**
     * Single-layout variant in which every row inflates item_pattern_ex_camera.
     */
    public static class LivePatternExAdapter extends CameraPatternAdapter {

        public LivePatternExAdapter(Fragment fragment, RecyclerView recyclerView, boolean videoMode) {
            super(fragment, recyclerView, Arrays.asList(ViewType.values()), videoMode);
        }

        @Override
        public int getPrefetchCount() {
            return ViewType.PATTERN.ordinal();
        }

        public enum ViewType implements ViewHolderFactory<PatternViewHolder> {
            PATTERN {
                @Override
                public PatternViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                    return new PatternViewHolder.PatternItemViewHolder(inflater.inflate(R.layout.item_pattern_ex_camera, parent,
                            false));
                }
            };

            public static ViewType[] allTypes() {
                return new ViewType[] {PATTERN};
            }
        }

        @Override
        public int getItemViewType(int position) {
            return ViewType.PATTERN.ordinal();
        }
    }

    /**
     * Same shape as the ex variant, but every row inflates item_pattern_camera.
     */
    public static class LivePatternAdapter extends CameraPatternAdapter {

        public LivePatternAdapter(Fragment fragment, RecyclerView recyclerView, boolean videoMode) {
            super(fragment, recyclerView, Arrays.asList(ViewType.values()), videoMode);
        }

        @Override
        public int getPrefetchCount() {
            return ViewType.PATTERN.ordinal();
        }

        public enum ViewType implements ViewHolderFactory<PatternViewHolder> {
            PATTERN {
                @Override
                public PatternViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                    return new PatternViewHolder.PatternItemViewHolder(inflater.inflate(R.layout.item_pattern_camera, parent,
                            false));
                }
            };

            public static ViewType[] allTypes() {
                return new ViewType[] {PATTERN};
            }
        }

        @Override
        public int getItemViewType(int position) {
            return ViewType.PATTERN.ordinal();
        }
    }

    /**
     * Eye-color panel with two layout sets, built-in and SKU, each with a none row and a pattern
     * row; builtInMode picks one set for the whole list.
     */
    public static class CameraEyeColorPatternAdapter extends CameraPatternAdapter {

        /**
         * Set by loadPatterns and read by getPrefetchCount and noneViewType; it is public, so any
         * writer changes the view types returned afterwards.
         */
        public boolean builtInMode;

        public CameraEyeColorPatternAdapter(Fragment fragment, RecyclerView recyclerView, boolean videoMode) {
            super(fragment, recyclerView, Arrays.asList(ViewType.values()), videoMode);
        }

        @Override
        public int getPrefetchCount() {
            // Returns 1 (PATTERN_BUILT_IN) in built-in mode, otherwise 3 (PATTERN_MAIN_SKU);
            // getItemViewType reuses it for every row after position 0.
            return (this.builtInMode ? ViewType.PATTERN_BUILT_IN : ViewType.PATTERN_MAIN_SKU).ordinal();
        }

        public enum ViewType implements ViewHolderFactory<PatternViewHolder> {
            NONE_BUILT_IN {
                @Override
                public PatternViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                    // Unlike the other variants, these factories create the base PatternViewHolder
                    // rather than PatternItemViewHolder.
                    return new PatternViewHolder(
                            inflater.inflate(isVideoMode() ? R.layout.item_color_none_eye_color_video : R.layout.item_color_none_eye_color, parent,
                                    false));
                }
            },
            PATTERN_BUILT_IN {
                @Override
                public PatternViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                    return new PatternViewHolder(inflater.inflate(R.layout.item_camera_pattern_eye_color_pattern,
                            parent, false));
                }
            },
            NONE_SKU {
                @Override
                public PatternViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                    return new PatternViewHolder(inflater.inflate(isVideoMode() ? R.layout.item_color_none_video : R.layout.item_color_none_camera, parent, false));
                }
            },
            PATTERN_MAIN_SKU {
                @Override
                public PatternViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                    return new PatternViewHolder(inflater.inflate(R.layout.item_pattern_eye_color_pattern_camera, parent, false));
                }
            };

            public static ViewType[] allTypes() {
                return new ViewType[] {NONE_BUILT_IN, PATTERN_BUILT_IN, NONE_SKU, PATTERN_MAIN_SKU};
            }
        }

        /**
         * Builds each PatternItem directly instead of through createDefaultItem, so an override of
         * that method does not affect these rows; being static, it reads no adapter state while
         * running in the background.
         */
        public static List fillItems(List holders, List result) {
            for (PatternHolder holder : (List<PatternHolder>) holders) {
                result.add(new PatternItem(holder));
            }
            return result;
        }

        public final void submitItems(List items) {
            replaceItems(items);
        }

        @Override
        public final Single<List<PatternItem>> loadPatterns(List<PatternHolder> holders) {
            // Decided from the first holder alone, when loadPatterns is called rather than at
            // subscription; an empty list means SKU mode. With built-in holders, rows get types 0
            // then 1; otherwise 2 then 3.
            this.builtInMode = !holders.isEmpty() && holders.get(0).isBuiltin();

            final List<PatternItem> items = new ArrayList<>();
            // Added on the calling thread before the background fill appends the holders after it,
            // so the default item stays at position 0.
            items.add(defaultItem);

            return Single
                    .<List<PatternItem>>fromCallable(() -> fillItems(holders, items))
                    .subscribeOn(Threads.background)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(() -> submitItems(items));
        }

        public final int noneViewType() {
            // Returns 0 (NONE_BUILT_IN) in built-in mode, otherwise 2 (NONE_SKU).
            return (this.builtInMode ? ViewType.NONE_BUILT_IN : ViewType.NONE_SKU).ordinal();
        }

        @Override
        public int getItemViewType(int position) {
            // The "none" layout is chosen by position: the default item at position 0 gets the
            // "none" layout and every other row gets the pattern layout for the current mode.
            return position == 0 ? noneViewType() : getPrefetchCount();
        }
    }
}
