/*
 * Feeds a list adapter for the makeup store's category screen. buildItemList turns the category
 * records into a flat item list. Each item's ViewType both creates its view holder and, through
 * its ordinal, serves as the view type id. Outside China the list opens with a premium-collections
 * title, the premium entry and a free-template title, then one entry per category. Holders fill
 * themselves through their own bind method, and each row's view is tagged with its adapter
 * position.
 */
package com.torletro.youcammakeup.pages.moreview;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.galtara.TipRecord;
import app.context.PfCommon;
import app.pattern.ItemAdapter;
import app.pattern.SelectableAdapter;

import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.setting.StoreProvider;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.ResourceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MoreMakeupAdapter extends ItemAdapter<MoreMakeupAdapter.AdapterItem, MoreMakeupAdapter.BaseViewHolder> {
    /**
     * Each constant is a factory for its own holder; the two category types inflate the same
     * layout into the same holder and differ only in their ordinal.
     */
    public enum ViewType implements SelectableAdapter.ViewHolderFactory<BaseViewHolder> {
        ONE_COLUMN_CATEGORY() {
            @Override
            public BaseViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.makeup_download_category_item, parent, false);
                return new CategoryViewHolder(view);
            }
        },
        TWO_COLUMN_CATEGORY() {
            @Override
            public BaseViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.makeup_download_category_item, parent, false);
                return new CategoryViewHolder(view);
            }
        },
        PREMIUM_COLLECTIONS() {
            @Override
            public BaseViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_premium_collection_view, parent, false);
                return new PremiumViewHolder(view);
            }
        },
        TITLE() {
            @Override
            public BaseViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_store_title_view, parent, false);
                return new TitleViewHolder(view);
            }
        },
        ;

        ViewType() {
        }

        /**
         * The array follows declaration order, the same order that ordinal() uses in
         * getItemViewType, and the base adapter receives it as its list of factories.
         */
        public static ViewType[] allValues() {
            return new ViewType[]{ONE_COLUMN_CATEGORY, TWO_COLUMN_CATEGORY, PREMIUM_COLLECTIONS, TITLE};
        }
    }

    /**
     * Which field is set depends on the constructor used: title rows carry text, category rows
     * carry a category, and the premium row carries neither.
     */
    public static class AdapterItem implements ItemAdapter.Item {
        public final ViewType type;
        public TipRecord category;
        public String text;

        public AdapterItem(ViewType type, String text) {
            this.type = type;
            this.text = text;
        }

        public AdapterItem(ViewType type, TipRecord category) {
            this.type = type;
            this.category = category;
        }

        public AdapterItem(ViewType type) {
            this.type = type;
        }

        public static ViewType typeOf(AdapterItem item) {
            return item.type;
        }

        public TipRecord getCategory() {
            return category;
        }

        public String getText() {
            // Null or empty text becomes an empty string, so a title row never displays null.
            return TextUtils.isEmpty(text) ? "" : text;
        }
    }

    public static class BaseViewHolder extends SelectableAdapter.SelectableViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * The default binding does nothing; subclasses override it to fill their views.
         */
        public void bind(AdapterItem item) {

        }
    }

    public static class TitleViewHolder extends BaseViewHolder {
        public final TextView titleView;

        public TitleViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) findChildView(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.title);
        }

        @Override
        public void bind(AdapterItem item) {
            itemView.setVisibility(View.VISIBLE);
            titleView.setText(item.getText());
        }
    }

    public static class PremiumViewHolder extends BaseViewHolder {
        public final ImageView newIconView;

        public PremiumViewHolder(View itemView) {
            super(itemView);
            newIconView = (ImageView) findChildView(R.id.categoryNewIcon);
        }

        @Override
        public void bind(AdapterItem item) {
            // The new badge shows until the preferences record that the premium collection has
            // been clicked.
            newIconView.setVisibility(PreferenceHelper.isPremiumCollectionBeenClicked() ? View.GONE : View.VISIBLE);
        }
    }

    public static class CategoryViewHolder extends BaseViewHolder {
        public final ImageView thumbView;
        public final TextView nameView;
        public final ImageView newIconView;
        public TipRecord category;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            thumbView = (ImageView) findChildView(R.id.categoryImage);
            nameView = (TextView) findChildView(R.id.categoryName);
            newIconView = (ImageView) findChildView(R.id.categoryNewIcon);
        }

        @Override
        public void bind(AdapterItem item) {
            category = item.getCategory();
            // Hidden categories collapse to GONE but keep their slot in the list; the thumbnail
            // drawable is looked up by the category's position value, and the new badge follows
            // its selected flag.
            itemView.setVisibility(category.isVisible() ? View.VISIBLE : View.GONE);
            thumbView.setImageDrawable(ResourceUtils.getDrawable2(category.getPosition()));
            nameView.setText(category.getTitle());
            newIconView.setVisibility(category.isSelected() ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public MoreMakeupAdapter(Activity activity, List<TipRecord> categories) {
        super(activity, Arrays.asList(ViewType.allValues()));
        buildItemList(categories);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int posision) {
        // Base binding runs first, then the item's data, and finally the position is stored as the
        // row view's tag.
        super.onBindViewHolder(holder, posision);
        holder.bind(getItem(posision));
        holder.itemView.setTag(posision);
    }

    public final void buildItemList(Iterable<TipRecord> categories) {
        final List<AdapterItem> list = new ArrayList<>();
        // Outside China three fixed rows come before the categories, so category k lands at
        // adapter position k + 3; in China it lands at k.
        final boolean isChina = StoreProvider.CURRENT.isChina();
        if (!isChina) { // no premium collections in China
            list.add(new AdapterItem(ViewType.TITLE, PfCommon.getContext().getString(R.string.premium_collections)));
            list.add(new AdapterItem(ViewType.PREMIUM_COLLECTIONS));
            list.add(new AdapterItem(ViewType.TITLE, PfCommon.getContext().getString(R.string.free_template)));
        }
        for (TipRecord c : categories) {
            // this category is laid out in a single column
            if (c.getId() == 1420059L) {
                list.add(new AdapterItem(ViewType.ONE_COLUMN_CATEGORY, c));
            }
            else {
                list.add(new AdapterItem(ViewType.TWO_COLUMN_CATEGORY, c));
            }
        }
        // The whole list is replaced on each build, so calling updateItems again does not
        // duplicate rows.
        replaceItems(list);
    }

    public void updateItems(Iterable<TipRecord> categories) {
        buildItemList(categories);
    }

    @Override
    public int getItemViewType(int position) {
        // The ordinal of the item's ViewType is the id used to choose its holder factory.
        return AdapterItem.typeOf(getItem(position)).ordinal();
    }
}
