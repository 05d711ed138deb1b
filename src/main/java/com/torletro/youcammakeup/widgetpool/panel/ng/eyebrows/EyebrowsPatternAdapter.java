/*
 * Builds and shows the eyebrow pattern list: loadItemsAsync assembles PatternItems on a
 * computation thread with buildItems, then swaps them into the adapter on the main thread. In
 * 3D-origin mode the 3D original comes first, followed by the other patterns in input order.
 * Otherwise the list starts with the default item, keeps input order, and drops the general
 * eyebrow when the 3D original is also present. Row 0 uses the none layout, a non-customized 3D
 * original uses the original layout, and every other row uses the pattern layout; each row is
 * drawn enabled or disabled from its item's state.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.eyebrows;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import app.pattern.BasePatternAdapter;
import app.pattern.ItemPanelAdapter;
import app.pattern.SelectableAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class EyebrowsPatternAdapter extends ItemPanelAdapter<EyebrowsPatternAdapter.PatternItem, EyebrowsPatternAdapter.PatternViewHolder> {

    /**
     * buildItems matches these IDs exactly, while getItemViewType matches the 3D ID ignoring case.
     */
    private static final String GENERAL_EYEBROW_ID = "Eyebrow_general";
    private static final String _3D_EYEBROW_ID = "pattern_eyebrow_210722_original_eyebrow_3D";

    public enum ViewType implements SelectableAdapter.ViewHolderFactory<PatternViewHolder>  {
        NONE {
            @Override
            public PatternViewHolder createViewHolder(LayoutInflater from, ViewGroup parent) {
                return new PatternViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pattern_none, parent, false));
            }
        },
        ORIGINAL {
            @Override
            public PatternViewHolder createViewHolder(LayoutInflater from, ViewGroup parent) {
                return new PatternViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pattern_eyebrow_original, parent, false));
            }
        },
        PATTERN {
            @Override
            public PatternViewHolder createViewHolder(LayoutInflater from, ViewGroup parent) {
                return new PatternViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pattern_feature, parent, false));
            }
        }
    }

    public EyebrowsPatternAdapter(Fragment fragment, @NonNull RecyclerView rvPatterns) {
        super(fragment, rvPatterns, Arrays.asList(ViewType.values()));
    }

    @Override
    public int getPrefetchCount() {
        // Returns 2, the ordinal of PATTERN, so reordering the enum changes the prefetch count.
        return ViewType.PATTERN.ordinal();
    }

    @Override
    @WorkerThread
    public PatternItem createDefaultItem(SkuUnit.PatternHolder patternHolder) {
        return new PatternItem(patternHolder);
    }

    @Override
    public int getItemViewType(int position) {
        try {
            // Row 0 gets the none layout whichever item it holds.
            if (position == 0) {
                return ViewType.NONE.ordinal();
            } else if (getItem(position).getPattern().isCustomized() || !_3D_EYEBROW_ID.equalsIgnoreCase(getItem(position).getGuid())) {
                return ViewType.PATTERN.ordinal();
            } else {
                return ViewType.ORIGINAL.ordinal();
            }
        } catch (Exception e) {
            // Any exception while reading the item falls back to the regular pattern layout.
            return ViewType.PATTERN.ordinal();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull PatternViewHolder holder, int position) {
        // Binds through the base adapter's bindPatternItem, then applies the item's enabled state
        // to the row.
        super.bindPatternItem(holder, position);
        holder.updateState(getItem(position).getState());
    }

    @NonNull
    public final Single<List<PatternItem>> loadItemsAsync(@NonNull Iterable<SkuUnit.PatternHolder> patterns, boolean origin3D) {
        // A fresh list is made for each call; buildItems fills it and returns the same list.
        List<PatternItem> loadedPatternList = new ArrayList<>();

        // buildItems runs only once the Single is subscribed, on the computation scheduler;
        // replaceItems then runs on the main thread in doOnSuccess, before subscribers receive the
        // list.
        return Single.fromCallable(() -> buildItems(origin3D, patterns, loadedPatternList))
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(list -> applyItems(list));
    }

    /**
     * Appends to itemList without clearing it and returns that same list.
     */
    public final List<PatternItem> buildItems(boolean origin3D, @NonNull Iterable<SkuUnit.PatternHolder> patterns, @NonNull List<PatternItem> itemList) {
        PatternItem generalItem = null;
        PatternItem _3DItem = null;
        // Example: input [A, 3D, B] gives [3D, A, B]; with no 3D pattern it gives [A, B]; if the
        // 3D GUID appears twice, only the first copy is added and the second loop skips both.
        if (origin3D) {
            for (SkuUnit.PatternHolder pattern : patterns) {
                if (TextUtils.equals(pattern.getGuid(), _3D_EYEBROW_ID)) {
                    itemList.add(createDefaultItem(pattern));
                    break;
                }
            }
            // A second pass over the same Iterable, so patterns must support being iterated more
            // than once.
            for (SkuUnit.PatternHolder pattern : patterns) {
                if (!TextUtils.equals(pattern.getGuid(), _3D_EYEBROW_ID)) {
                    itemList.add(createDefaultItem(pattern));
                }
            }
        } else {
            // The inherited default item always takes row 0 in this mode.
            itemList.add(defaultItem);
            for (SkuUnit.PatternHolder pattern : patterns) {
                if (TextUtils.equals(pattern.getGuid(), GENERAL_EYEBROW_ID)) {
                    generalItem = createDefaultItem(pattern);
                    itemList.add(generalItem);
                } else if (TextUtils.equals(pattern.getGuid(), _3D_EYEBROW_ID)) {
                    _3DItem = createDefaultItem(pattern);
                    itemList.add(_3DItem);
                } else {
                    itemList.add(createDefaultItem(pattern));
                }
            }
            // When both are present, the general eyebrow gives way to the 3D original.
            if (generalItem != null && _3DItem != null) {
                // Example: [general, X, 3D] becomes [default, general, X, 3D] and then [default,
                // X, 3D].
                itemList.remove(generalItem);
            }
        }

        return itemList;
    }
    private void applyItems(List<PatternItem> items) {
        replaceItems(items);
    }

    public static final class PatternItem extends BasePatternAdapter.PatternItem {

        @WorkerThread
        public PatternItem(@NonNull SkuUnit.PatternHolder pattern) {
            super(pattern);
        }

        /** The row's state: whether the item can be used (ProductItem.isEnabled; disable() turns it off). */
        public boolean getState() {
            return isEnabled();
        }
    }

    public static class PatternViewHolder extends BasePatternAdapter.PatternViewHolder {

        public PatternViewHolder(View view) {
            super(view);
        }

        /** Shows the item's state: a disabled item's row is drawn disabled. */
        public void updateState(boolean enabled) {
            // A disabled item's row view is set disabled, and setting it enabled again on rebind
            // undoes this for recycled views.
            itemView.setEnabled(enabled);
        }
    }
}
