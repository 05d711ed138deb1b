/*
 * Holds one product's mask entry as an immutable value: a non-empty productGuid and featureType
 * plus a lastModified time, built through ProductMaskInfoBuilder. The constructor checks the
 * builder's fields, so every instance keeps both strings non-empty. This holds whether the
 * instance comes from database rows or from SKU product summaries via fromSku and fromList.
 */
package com.torletro.youcammakeup.database.ymk.sku;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.sku.SkuProductListResponse.SkuProductSummary;
import com.google.common.base.Preconditions;

import java.util.List;

import io.reactivex.Observable;
import validation.Preconditions2;

/**
 * DTO for {@link ProductMaskInfoDao}
 */
public final class ProductMaskInfo {
    @NonNull
    public final String productGuid;
    public final long lastModified;
    @NonNull
    public final String featureType;

    public ProductMaskInfo(ProductMaskInfoBuilder builder) {
        // Guava checkArgument throws IllegalArgumentException here; because the builder starts
        // both strings empty, calling build() without setting them fails.
        Preconditions.checkArgument(!TextUtils.isEmpty(builder.productGuid), "productGuid can't be empty");
        Preconditions.checkArgument(!TextUtils.isEmpty(builder.featureType), "featureType can't be empty");
        productGuid = builder.productGuid;
        // lastModified is not validated; the builder default of -1 passes through unchanged.
        lastModified = builder.lastModified;
        featureType = builder.featureType;
    }

    @NonNull
    public String getProductGuid() {
        return productGuid;
    }

    public long getLastModified() {
        return lastModified;
    }

    @NonNull
    public String getFeatureType() {
        return featureType;
    }

    public static ProductMaskInfoBuilder builder() {
        return new ProductMaskInfoBuilder();
    }

    public static ProductMaskInfo fromSku(@NonNull SkuProductSummary product, @NonNull String featureType) {
        return builder().setProductGuid(product.getProductGUID())
                .setLastModified(product.getLastModified())
                .setFeatureType(featureType)
                .build();
    }

    /**
     * Create product mask info with last modified from SKU
     */
    public static List<ProductMaskInfo> fromList(@NonNull List<SkuProductSummary> products, @NonNull String featureType) {
        // Maps each summary in list order and blocks until the list is built, all on the calling
        // thread; an empty input gives an empty list.
        return Observable.fromIterable(products)
                .map(product -> fromSkuRequest(featureType, product))
                .toList()
                .blockingGet();
    }

    /**
     * Same as fromSku with the arguments swapped, shaped for the map lambda above.
     */
    public static ProductMaskInfo fromSkuRequest(String featureType, SkuProductSummary product) {
        return fromSku(product, featureType);
    }

    public static final class ProductMaskInfoBuilder {
        public String productGuid = "";
        public long lastModified = -1;
        public String featureType = "";

        public ProductMaskInfoBuilder setProductGuid(@NonNull String productGuid) {
            // The value is passed through Preconditions2.checkNotNull before it is stored;
            // emptiness is only checked later, in the constructor.
            this.productGuid = Preconditions2.checkNotNull(productGuid);
            return this;
        }

        public ProductMaskInfoBuilder setLastModified(long lastModified) {
            this.lastModified = lastModified;
            return this;
        }

        public ProductMaskInfoBuilder setFeatureType(@NonNull String featureType) {
            this.featureType = Preconditions2.checkNotNull(featureType);
            return this;
        }

        public ProductMaskInfo build() {
            return new ProductMaskInfo(this);
        }
    }
}
