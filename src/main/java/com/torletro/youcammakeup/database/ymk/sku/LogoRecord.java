/*
 * Turns SKU product listings into immutable logo records. Each record ties a product guid and its
 * last-modified time to one SKU guid and a feature type. fromProducts streams the products through
 * recordsFor, which emits one record per item guid of the product's mask by way of toRecord, and
 * collects them into a single list. Every record goes through Builder into the constructor, which
 * rejects an empty or null product guid, SKU guid or feature type.
 */
package com.torletro.youcammakeup.database.ymk.sku;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.sku.SkuListResponse;
import com.google.common.base.Preconditions;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import validation.Preconditions2;

public class LogoRecord {
    public final String productGuid;
    public final String skuGuid;
    public final long   lastModified;
    public final String featureType;

    /**
     * The checks run here rather than in build(), so every path to a record is validated.
     * TextUtils.isEmpty treats null like "", and Guava's checkArgument throws
     * IllegalArgumentException. Example: builder().setProductGuid("p").setSkuGuid("s").build()
     * fails because featureType is still "".
     */
    public LogoRecord(final Builder builder) {
        Preconditions.checkArgument(!TextUtils.isEmpty(Builder.getProductGuid(builder)), "productGuid can't be empty");
        Preconditions.checkArgument(!TextUtils.isEmpty(Builder.getSkuGuid(builder)), "skuGuid can't be empty");
        Preconditions.checkArgument(!TextUtils.isEmpty(Builder.getFeatureType(builder)), "featureType can't be empty");
        this.productGuid = Builder.getProductGuid(builder);
        this.skuGuid = Builder.getSkuGuid(builder);
        this.lastModified = Builder.getLastModified(builder);
        this.featureType = Builder.getFeatureType(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * The output follows the input order: products A (mask guids s1, s2) and B (s3) give A/s1,
     * A/s2, B/s3, and an empty list gives an empty list. With no scheduler, blockingGet runs the
     * chain on the calling thread and passes a failing build to the caller. The raw cast matches
     * recordsFor's raw return type.
     */
    public static List<LogoRecord> fromProducts(@NonNull final List<SkuListResponse.SkuProductInfo> products, @NonNull final String featureType) {
        return (List) Observable.fromIterable(products)
                .flatMap(product -> recordsFor(featureType, product))
                .toList().blockingGet();
    }

    @NonNull
    public String getFeatureType() {
        return featureType;
    }

    public long getLastModified() {
        return lastModified;
    }

    @NonNull
    public String getProductGuid() {
        return productGuid;
    }

    @NonNull
    public String getSkuGuid() {
        return skuGuid;
    }

    /**
     * A product whose mask has no item guids contributes no records.
     */
    public static ObservableSource recordsFor(final String featureType, final SkuListResponse.SkuProductInfo product) {
        return Observable.fromIterable(product.getMask().getItemGuids())
                .map(skuGuid -> toRecord(product, featureType, skuGuid));
    }

    public static LogoRecord toRecord(final SkuListResponse.SkuProductInfo product, final String featureType, final String skuGuid) {
        return LogoRecord.builder()
                .setProductGuid(product.getProductGUID())
                .setSkuGuid(skuGuid)
                .setLastModified(product.getLastModified())
                .setFeatureType(featureType)
                .build();
    }

    public static final class Builder {
        public String productGuid = "";
        public String skuGuid     = "";
        /**
         * The constructor does not validate this value, so a record built without setLastModified
         * keeps -1.
         */
        public long   lastModified = -1L;
        public String featureType = "";

        public static String getProductGuid(Builder builder) {
            return builder.productGuid;
        }

        public static String getSkuGuid(Builder builder) {
            return builder.skuGuid;
        }

        public static long getLastModified(Builder builder) {
            return builder.lastModified;
        }

        public static String getFeatureType(Builder builder) {
            return builder.featureType;
        }

        public LogoRecord build() {
            return new LogoRecord(this);
        }

        public Builder setFeatureType(@NonNull final String featureType) {
            this.featureType = Preconditions2.checkNotNull(featureType);
            return this;
        }

        public Builder setLastModified(final long lastModified) {
            this.lastModified = lastModified;
            return this;
        }

        public Builder setProductGuid(@NonNull final String productGuid) {
            this.productGuid = Preconditions2.checkNotNull(productGuid);
            return this;
        }

        public Builder setSkuGuid(@NonNull final String skuGuid) {
            this.skuGuid = Preconditions2.checkNotNull(skuGuid);
            return this;
        }
    }
}
