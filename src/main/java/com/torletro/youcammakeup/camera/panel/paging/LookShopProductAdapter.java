package com.torletro.youcammakeup.camera.panel.paging;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torletro.beautycircle.Intents;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.utility.ActionUrlHelper;
import com.torletro.youcammakeup.widgetpool.common.AdapterTypes;
import com.torletro.youcammakeup.widgetpool.common.ItemListAdapter;
import com.renvivel.model.network.store.QueryProductBySkuResponse;
import com.pf.common.utility.AccessChecker;
import com.pf.common.utility.CollectionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Adapter for the shop look's product list. Every row is a single PRODUCT view type, and a click
 * opens the product's ycs URL.
 */
final class LookShopProductAdapter extends ItemListAdapter<LookShopProductAdapter.ProductItem, LookShopProductAdapter.ProductViewHolder> {

    LookShopProductAdapter(Activity context,
                           Collection<QueryProductBySkuResponse> productInfoList) {
        super(context, Arrays.asList(ViewType.values()));
        // A null or empty collection gives an empty list, so the adapter always starts with a
        // non-null item list.
        setItems(toProductItems(productInfoList));
    }

    @Override
    public int getItemViewType(int position) {
        // Only one view type exists, so every position maps to PRODUCT's ordinal, which is also
        // its index in the factory list passed to super.
        return ViewType.PRODUCT.ordinal();
    }

    @Override
    public void onBindItemHolder(final ProductViewHolder holder, final int position) {
        super.onBindItemHolder(holder, position);

        final ProductItem item = getItem(position);
        holder.bind(item, view -> openProductUrl(item, view));
    }

    private void openProductUrl(final ProductItem item, final View v) {
        // Does nothing when the item has no URL or the access check fails, so a click on such a
        // row is silently ignored.
        if (!TextUtils.isEmpty(item.ycsUrl) && AccessChecker.forActivity(getActivity()).pass()) {
            final Uri ycs = Uri.parse(item.ycsUrl);
            // sourceType is read from the URL as stored, before hideTryItBtn=true is appended, and
            // is passed to openUrl separately.
            final String source = ycs.getQueryParameter("sourceType");
            final String ycsUrlWithParameter = ActionUrlHelper.appendParameters(item.ycsUrl, "hideTryItBtn=true");
            Intents.openUrl(getActivity(), ycsUrlWithParameter, source);
        }
    }

    /**
     * Keeps the input's iteration order and copies only brand, image and URL from each response;
     * duplicates are kept as separate rows.
     */
    private static List<ProductItem> toProductItems(final Collection<QueryProductBySkuResponse> productInfoList) {
        final List<ProductItem> items = new ArrayList<>();

        if (!CollectionUtils.isCollectionEmpty(productInfoList)) {
            for (final QueryProductBySkuResponse p : productInfoList) {
                final ProductItem item = new ProductItem(p.brandName, p.imageUrl, p.ycsUrl);
                items.add(item);
            }
        }

        return items;
    }

    static class ProductItem implements ItemListAdapter.ItemModel {
        private final String brandName;
        private final String imageUrl;
        private final String ycsUrl;

        private ProductItem(String brandName, String imageUrl, String ycsUrl) {
            this.brandName = brandName;
            this.imageUrl = imageUrl;
            this.ycsUrl = ycsUrl;
        }
    }

    static class ProductViewHolder extends AdapterTypes.AdapterItemHolder {
        private final ImageView productImage;
        private final TextView brandNameText;

        private ProductViewHolder(View itemView) {
            super(itemView);

            productImage = (ImageView) itemView.findViewById(R.id.shop_product_item_image);
            brandNameText = (TextView) itemView.findViewById(R.id.shop_product_item_brand_name);
        }

        void bind(final ProductItem item, final View.OnClickListener onClickListener) {
            brandNameText.setText(item.brandName);
            // Uri.parse throws on a null string, so a null imageUrl clears the image instead.
            productImage.setImageURI(item.imageUrl != null ? Uri.parse(item.imageUrl) : null);
            // A new listener is set on every bind, so a recycled holder always opens the URL of
            // its current item.
            itemView.setOnClickListener(onClickListener);
        }
    }

    enum ViewType implements AdapterTypes.ViewTypeFactory<ProductViewHolder> {
        PRODUCT {
            @Override
            public ProductViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                return createProductViewHolder(inflater, parent);
            }
        };

        ProductViewHolder createProductViewHolder(LayoutInflater inflater, ViewGroup parent) {
            // Inflated with attachToRoot false because the RecyclerView attaches the row itself.
            View view = inflater.inflate(R.layout.shop_look_cam_product_item, parent, false);
            return new ProductViewHolder(view);
        }
    }
}
