/*
 * Lists accessory patterns after a leading default row and records each pattern's hot and
 * purchased state. loadPatterns builds the items on the background scheduler, one PatternItem for
 * each holder after the default row, and on success passes the finished list to replaceItems on
 * the main thread. Nothing is built until a caller subscribes to the Single it returns. Binding
 * sets the preview, the name and the badge state on top of the base pattern bind. The row at the
 * selected position uses the NONE layout instead of the pattern layout.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.accessory;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.multilayer.TableNames;
import app.pattern.BasePatternAdapter;
import app.pattern.ItemPanelAdapter;
import app.pattern.SelectableAdapter.ViewHolderFactory;

import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.torletro.youcammakeup.utility.iap.IAPInfo;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.Single;

import io.reactivex.android.schedulers.AndroidSchedulers;

public final class AccessoryPatternAdapter extends ItemPanelAdapter<AccessoryPatternAdapter.PatternItem, AccessoryPatternAdapter.PatternViewHolder> {

    public AccessoryPatternAdapter(final Fragment fragment, final RecyclerView parent) {
        super(fragment, parent, Arrays.asList(ViewType.values()));
    }

    private List<PatternItem> buildItems(final List<PatternItem> dst, final List<SkuUnit.PatternHolder> src) {
        // defaultItem comes from the base class, so it is cast to this adapter's item type.
        dst.add((PatternItem) defaultItem);
        for (final SkuUnit.PatternHolder e : src) {
            dst.add(createDefaultItem(e));
        }
        return dst;
    }

    private void submitItems(final List<PatternItem> items) {
        replaceItems(items);
    }

    @Override
    public int getPrefetchCount() {
        // PATTERN is the second constant, so this returns 1.
        return ViewType.PATTERN.ordinal();
    }

    @Override
    public boolean shouldPrefetch() {
        return true;
    }

    public static class PatternItem extends BasePatternAdapter.PatternItem {
        /**
         * Both flags are fixed when the item is built and read again on each bind.
         */
        public final boolean purchased;
        public final boolean hot;

        @WorkerThread
        public PatternItem(@NonNull final SkuUnit.PatternHolder holder, final boolean purchased, final boolean hot) {
            super(holder);
            this.purchased = purchased;
            this.hot = hot;
        }

        public boolean getPurchased() {
            return purchased;
        }

        public boolean getHot() {
            return hot;
        }
    }

    @WorkerThread
    @Override
    public PatternItem createDefaultItem(final SkuUnit.PatternHolder holder) {
        // The holder's purchase state and its SKU info's hot flag are read once, when the item is
        // built.
        return new PatternItem(holder, holder.isPurchased(), holder.getSkuInfo().isHot());
    }

    @Override
    public void onBindViewHolder(final PatternViewHolder holder, final int position) {
        // The base class's per-item bind runs first; the per-item fields below are set on top
        // of it.
        super.bindPatternItem(holder, position);

        final PatternItem item = getItem(position);
        holder.setPreview(item.getPreview());
        holder.setName(item.getName());
        final boolean purchased = item.getPurchased();
        // A row that is not activated and has a non-empty name always shows that name, whatever
        // the three flags below hold.
        final boolean hasSelected = holder.itemView.isActivated();
        final boolean free = item.getPattern().isFree();
        final boolean hasDescriptionInfo = item.getPattern().hasDescriptionInfo();
        final boolean hasName = !TextUtils.isEmpty(item.getName());
        // An activated item hides its name as soon as any of the three flags is set.
        holder.setNameVisibility(hasName && (!hasSelected || (!purchased && !free && !hasDescriptionInfo)) ? View.VISIBLE : View.GONE);

        // The view is looked up on each bind, and the step is skipped when the inflated layout has
        // no such view.
        final View hotIcon = holder.itemView.findViewById(R.id.hotIcon);
        if (hotIcon != null) {
            // The badge shows only for a hot item while IAPInfo reports no purchase; a non-hot
            // item or a purchase hides it.
            hotIcon.setVisibility(!item.getHot() || IAPInfo.getInstance().hasPurchased() ? View.GONE : View.VISIBLE);
        }
    }

    public Single<List<PatternItem>> loadPatterns(final List<SkuUnit.PatternHolder> src) {
        // Items are built into this list on the background scheduler and then submitted as the
        // same list once it is complete.
        final List<PatternItem> dst = new ArrayList<>();
        // The callable runs only when the Single is subscribed. doOnSuccess submits the list
        // before downstream subscribers receive it.
        return Single.fromCallable(() -> buildItems(dst, src))
            .subscribeOn(TableNames.backgroundScheduler)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess(list -> submitItems(list));
    }

    @Override
    public int getItemViewType(final int position) {
        // The selected position gets the NONE layout, and every other row gets PATTERN.
        if (isSelectedAt(position)) {
            return ViewType.NONE.ordinal();
        }
        else {
            return ViewType.PATTERN.ordinal();
        }
    }

    public enum ViewType implements ViewHolderFactory<PatternViewHolder> {
        NONE {
            @Override
            public PatternViewHolder createViewHolder(
                final LayoutInflater inflater,
                final ViewGroup parent
            ) {
                // NONE rows use the inflater passed in and a plain PatternViewHolder, whose name
                // setters do nothing.
                return new PatternViewHolder(inflater.inflate(R.layout.item_color_feature_none, parent, false));
            }
        },
        PATTERN {
            @Override
            public PatternViewHolder createViewHolder(
                final LayoutInflater inflater,
                final ViewGroup parent
            ) {
                final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pattern_accessory, parent, false);
                // Only this layout gets a holder with a real name view.
                return new PatternViewHolder.TemplateNameViewHolder(view);
            }
        }
    }

    public static class PatternViewHolder extends BasePatternAdapter.PatternViewHolder {
        public PatternViewHolder(final View view) {
            super(view);
        }

        /**
         * These are no-op defaults, so onBindViewHolder can set the name on NONE rows without
         * checking the holder type.
         */
        public void setName(final String ignoredName) {}

        public void setNameVisibility(final int ignoredVisibility) {}

        public static final class TemplateNameViewHolder extends PatternViewHolder {
            public final TextView nameView;

            public TemplateNameViewHolder(final View view) {
                super(view);
                nameView = view.findViewById(R.id.panel_beautify_template_name);
            }

            @Override
            public void setName(final String name) {
                nameView.setText(name);
            }

            @Override
            public void setNameVisibility(final int visibility) {
                // This check covers a layout that lacks the name view id.
                if (nameView != null) {
                    nameView.setVisibility(visibility);
                }
            }
        }
    }
}
