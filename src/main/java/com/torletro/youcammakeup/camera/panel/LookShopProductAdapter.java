package com.torletro.youcammakeup.camera.panel;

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
import com.torletro.youcammakeup.widgetpool.common.BaseItemAdapter;
import com.torletro.youcammakeup.widgetpool.common.ItemListAdapter;
import com.renvivel.model.network.store.QueryProductBySkuResponse;
import com.pf.common.utility.AccessChecker;
import com.pf.common.utility.CollectionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Read-only list of shop products for a look, all using one view type.
 */
final class LookShopProductAdapter extends ItemListAdapter<LookShopProductAdapter.ProductItem, LookShopProductAdapter.ProductViewHolder> {

    static class ProductItem implements ItemListAdapter.ItemModel {

        private final String imageUrl;

        private final String brandName;

        private final String ycsUrl;

        private ProductItem(String brandName, String imageUrl, String ycsUrl) {
            this.brandName = brandName;
            this.imageUrl = imageUrl;
            this.ycsUrl = ycsUrl;
        }

    }

    enum ViewType implements BaseItemAdapter.ViewTypeFactory<ProductViewHolder> {

        PRODUCT() {
            @Override
            public ProductViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                View itemView = inflater.inflate(R.layout.shop_look_cam_product_item, parent, false);
                return new ProductViewHolder(itemView);
            }
        }

    }

    static class ProductViewHolder extends BaseItemAdapter.AdapterItemHolder {

        private final ImageView imageView;

        private final TextView brandNameView;

        private ProductViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.shop_product_item_image);
            brandNameView = (TextView) itemView.findViewById(R.id.shop_product_item_brand_name);
        }

        void bind(ProductItem productItem, View.OnClickListener listener) {
            brandNameView.setText(productItem.brandName);
            // Sets the image straight from the URL string; a null URL clears the image.
            imageView.setImageURI(productItem.imageUrl != null ? Uri.parse(productItem.imageUrl) : null);
            itemView.setOnClickListener(listener);
        }
    }

    LookShopProductAdapter(Activity activity, Collection<QueryProductBySkuResponse> responses) {
        super(activity, Arrays.asList(ViewType.values()));
        setItems(toProductItems(responses));
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the single PRODUCT view type.
        return ViewType.PRODUCT.ordinal();
    }

    @Override
    public void onBindViewHolder(ProductViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        ProductItem item = getItem(position);
        holder.bind(item, v -> openProduct(item, v));
    }

    private void openProduct(ProductItem item, View view) {
        // Ignored when the product has no link or the activity can no longer be used.
        if (TextUtils.isEmpty(item.ycsUrl) || !AccessChecker.check(getActivity()).pass()) {
            return;
        }
        Uri uri = Uri.parse(item.ycsUrl);
        // sourceType is read from the original link before the extra query is added, and the
        // product page opens with hideTryItBtn=true.
        String sourceType = uri.getQueryParameter("sourceType");

        Intents.openProductPage(getActivity(), ActionUrlHelper.appendQuery(item.ycsUrl, "hideTryItBtn=true"), sourceType);
    }

    /**
     * Copies each response's brand, image and link into an item; a null or empty collection gives
     * an empty list.
     */
    private static List<LookShopProductAdapter.ProductItem> toProductItems(Collection<QueryProductBySkuResponse> responses) {
        List<LookShopProductAdapter.ProductItem> productItems = new ArrayList<>();
        if (!CollectionUtils.isCollectionEmpty(responses)) {
            for (QueryProductBySkuResponse item : responses) {
                productItems.add(new LookShopProductAdapter.ProductItem(item.brandName, item.imageUrl, item.ycsUrl));
            }
        }
        return productItems;
    }

}
