/*
 * Supplies the face contour thumbnails to a RecyclerView: a leading none row, then one pattern row
 * per SKU item. loadItems publishes a list holding only the none item at once. It then returns a
 * Single that appends a ContourItem per SKU on the IO scheduler and hands that same list to
 * setItems when the Single ends. Rows at none positions use the NONE layout and all others use
 * PATTERN, and each bind copies the item's thumbnail into its holder.
 */
package com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimswidgetpool.panel.ng.facecontour;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torletro.youcammakeup.AppContext;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.unit.sku.SkuItems;
import com.torletro.youcammakeup.widgetpool.common.AdapterTypes;
import com.torletro.youcammakeup.widgetpool.common.BaseFragmentAdapter;
import com.torletro.youcammakeup.widgetpool.common.ContourTypes;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import io.reactivex.android.schedulers.AndroidSchedulers;

final class FaceContourPatternAdapter extends BaseFragmentAdapter<FaceContourPatternAdapter.ContourItem, FaceContourPatternAdapter.ContourViewHolder> {

    FaceContourPatternAdapter(Fragment fragment, RecyclerView recyclerView) {
        // The factories are passed in enum order, so each factory's list index equals the ordinal
        // that getItemViewType and getPatternViewType return.
        super(fragment, recyclerView, Arrays.asList(ViewType.values()));
    }

    @Override
    protected ContourItem createItem(SkuItems.SkuItem skuItem) {
        // Delegates to newContourItem, which a subclass can override to change the item built for
        // each SKU.
        return newContourItem(skuItem);
    }

    protected ContourItem newContourItem(SkuItems.SkuItem skuItem) {
        return new ContourItem(skuItem);
    }

    @Override
    public void onBindViewHolder(ContourViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // The base bind runs first, and the thumbnail is then set from the item at the same
        // position.
        holder.setThumbnail(getItem(position).getThumbnail());
    }

    @Override
    protected int getPatternViewType() {
        return ViewType.PATTERN.ordinal();
    }

    @Override
    public int getItemViewType(int position) {
        // Only positions the base class reports as none get the NONE layout; every other row gets
        // PATTERN.
        return (isNonePosition(position) ? ViewType.NONE : ViewType.PATTERN).ordinal();
    }

    static class ContourViewHolder extends ContourTypes.ItemViewHolder {

        ContourViewHolder(View itemView) {
            super(itemView);
        }
    }

    static enum ViewType implements AdapterTypes.ViewTypeFactory<ContourViewHolder> {

        NONE {
            @Override
            public ContourViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                // The inflater argument is ignored; the layout is inflated from the parent's
                // context with attachToRoot false, because RecyclerView adds the view itself.
                final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_thumbnail_face_contour_none, parent, false);
                return new ContourViewHolder(view);
            }
        },
        PATTERN {
            @Override
            public ContourViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_thumbnail_face_contour, parent, false);
                return new ContourViewHolder(view);
            }
        },
    }

    public static final class ContourItem extends ContourTypes.ItemModel {
        ContourItem(SkuItems.SkuItem skuItem) {
            super(skuItem);
        }

        @Override
        public boolean isNoneItem() {
            // Every ContourItem counts as a pattern; the none row is the base class's noneItem.
            return false;
        }
    }

    // Shows only the none item at once; the pattern items are built in the background and set when done.
    public final Single<List<ContourItem>> loadItems(final Iterable<SkuItems.SkuItem> skuItems) {
        final List<ContourItem> items = new ArrayList<>();
        // The none item is added first, so it stays at position 0 while SKU items are appended
        // after it.
        items.add(noneItem);
        setItems(items);

        // Nothing in the callable runs until the returned Single is subscribed; calling loadItems
        // without subscribing leaves only the none row. With three SKU items the list ends as the
        // none item plus three, four entries in all.
        return Single.fromCallable((Callable<List<ContourItem>>) () -> {
            for (SkuItems.SkuItem skuItem : skuItems) {
                items.add(new ContourItem(skuItem));
            }
            return items;

        }).subscribeOn(AppContext.IoScheduler).observeOn(AndroidSchedulers.mainThread()).doFinally(() -> submitItems(items));
    }

    private void submitItems(List<ContourItem> items) throws Exception {
        setItems(items);
    }
}
