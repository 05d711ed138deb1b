/*
 * Fills an item-info panel with a product's brand, item and product names, product image and a
 * customer or series logo. It also downloads those logos to local files and stores their
 * id-to-path maps as preferences. The static download methods fill those preference maps, and
 * updateLogo later reads them to pick which logo to show. loadAsync reads the item info on the
 * database scheduler and binds it on the main thread through bindProductInfo and applyProductInfo.
 * All views are looked up once in the constructor and any may be missing, so most view updates
 * check for null first.
 */
package com.torletro.youcammakeup.unit;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.DecodeFormat;
import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.unit.sku.SkuRecord;
import com.torletro.youcammakeup.unit.sku.CustomerInfo;
import com.torletro.youcammakeup.utility.CustomerLogoFetcher;
import com.torletro.youcammakeup.utility.ModifiedDateCacheUtils;
import com.torletro.youcammakeup.utility.SkuItemHelper;
import com.torletro.youcammakeup.utility.SkuItemHelper.ItemInfo;
import com.google.common.util.concurrent.FutureCallback;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;

import app.network.response.CustomerInfoByAppResponse;
import app.network.response.CustomerInfoResponse;
import app.network.response.PriceResponse;

import java.io.File;
import java.util.AbstractMap;
import java.util.Collection;

import javax.annotation.Nullable;

import app.multilayer.DatabaseHelper;

import futures.FutureUtils;

import com.bumptech.glide.Glide;

import imagetransform.ScaleTransformation;

import rx.Observers;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

import com.bumptech.glide.request.RequestOptions;

import io.reactivex.functions.Function;

import com.bumptech.glide.request.target.SimpleTarget;

import com.bumptech.glide.request.transition.Transition;

import w.OutlineTextView;

public class ProductItemInfoUnit {
    /**
     * Root panel. If the parent has no product_item_info view, this stays null and so does every
     * other view field.
     */
    private final View itemInfoView;
    @Nullable
    private View textInfoView;
    @Nullable
    private View productImageContainer;
    @Nullable
    private TextView sellingPriceView;
    @Nullable
    private TextView originalPriceView;
    @Nullable
    private TextView brandNameView;
    @Nullable
    private OutlineTextView itemNameView;
    @Nullable
    private ImageView productImageView;
    @Nullable
    private OutlineTextView nameView;
    // for calculating item name width.
    @Nullable
    private TextView nameMeasuredView;
    @Nullable
    private ImageView logoView;
    @Nullable
    private ImageView seriesLogoView;
    private final String pickPhotoUri;
    @Nullable
    private final BeautyMode beautyMode;

    private static final String TAG = "ProductItemInfoUnit";

    /**
     * Does nothing if the customer id-to-local-image preference already holds a non-empty value.
     * Customers come from the cached customer-status JSON: a null cache is logged, and an empty
     * customer list ends quietly. On success the id-to-path map is serialized into that
     * preference, which makes later calls return early. Failure is ignored, so a later call tries
     * again.
     */
    public static void downloadCustomerLogos() {
        if (!TextUtils.isEmpty(PreferenceHelper.getCustomerIdLocalImage())) {
            return;
        }

        JSONObject jsonObject = ModifiedDateCacheUtils.CUSTOMER_STATUS.getCachedJson();
        if (jsonObject == null) {
            Log.error(TAG, "downloadCustomerLogos json object null");
            return;
        }

        Collection<SkuRecord> products = CustomerInfoByAppResponse.parseCustomers(jsonObject);
        if (products.isEmpty()) {
            return;
        }
        FutureUtils.addCallback(
                CustomerLogoFetcher.downloadCustomerLogos(CustomerLogoFetcher.Type.GENERAL, products),
                new FutureCallback<CustomerLogoFetcher.IdLocalPathMap>() {
                    @Override
                    public void onSuccess(CustomerLogoFetcher.IdLocalPathMap result) {
                        PreferenceHelper.setCustomerIdLocalImage(CustomerLogoFetcher.serializeIdLocalPathMap(result));
                    }

                    @Override
                    public void onFailure(@NonNull Throwable t) {
                    }
                });
    }

    /**
     * Returns a Completable that runs on the io scheduler once subscribed. It fetches series logo
     * sources for the given SKU metadata, deletes local files whose server URL changed, then
     * downloads the current logos and merges their paths into the stored series map. A null
     * response or an empty customer list completes without doing anything.
     */
    public static Completable downloadSkuSeriesLogos(final Iterable<SkuMetadata> skuMetadata) {
        return CustomerLogoFetcher.fetchLogoSources(skuMetadata)
                .flatMapCompletable(new Function<CustomerInfoResponse, CompletableSource>() {
                    @Override
                    public CompletableSource apply(CustomerInfoResponse response) {
                        if (response == null) {
                            Log.error(TAG, "downloadSkuSeriesLogos response null");
                            return Completable.complete();
                        }
                        final Collection<CustomerInfo> products = response.getCustomers();
                        if (products.isEmpty()) {
                            Log.error(TAG, "downloadSkuSeriesLogos customer is empty");
                            return Completable.complete();
                        }

                        // delete outdated logos
                        {
                            AbstractMap idImageUrlMap = CustomerLogoFetcher.parseSkuSeriesImageUrlMap(PreferenceHelper.getSeriesCustomerIdUrl());
                            if (!idImageUrlMap.isEmpty()) {
                                AbstractMap idPathMap = CustomerLogoFetcher.parseSkuSeriesLocalPathMap(PreferenceHelper.getSeriesCustomerIdLocalImage());
                                for (CustomerInfo product : products) {
                                    String id = product.getId();
                                    String serverImageUrl = (String) idImageUrlMap.get(id);
                                    if (serverImageUrl == null || serverImageUrl.equals(product.getImageUrl())) {
                                        continue;
                                    }
                                    String localImagePath = (String) idPathMap.get(id);
                                    if (TextUtils.isEmpty(localImagePath)) {
                                        continue;
                                    }
                                    File localImage = new File(localImagePath);
                                    // A failed delete is only logged. The download below still
                                    // runs, and putAll overwrites the stored path for an id that
                                    // comes back.
                                    if (localImage.exists() && !localImage.delete()) {
                                        Log.warn(TAG, "file.delete() failed, path: " + localImagePath);
                                    }
                                }
                            }
                        }

                        // The returned Completable is built from the future that
                        // FutureUtils.addCallback returns around the series download, so it
                        // follows that download.
                        return Completable.fromFuture(FutureUtils.addCallback(
                                CustomerLogoFetcher.downloadSeriesLogos(CustomerLogoFetcher.SkuSeriesType.GENERAL, products),
                                new FutureCallback<CustomerLogoFetcher.SkuSeriesIdLocalPathMap>() {
                                    @Override
                                    public void onSuccess(@Nullable CustomerLogoFetcher.SkuSeriesIdLocalPathMap localImage) {
                                        Log.debug(TAG, "downloadSeriesLogos success");
                                        // New paths are merged into the stored map rather than
                                        // replacing it, so series missing from this download keep
                                        // their entries. A null or empty result leaves the
                                        // preference unchanged.
                                        if (!CollectionUtils.isMapEmpty(localImage)) {
                                            CustomerLogoFetcher.SkuSeriesIdLocalPathMap idLocalPathMap = CustomerLogoFetcher.parseSkuSeriesLocalPathMap(PreferenceHelper.getSeriesCustomerIdLocalImage());
                                            idLocalPathMap.putAll(localImage);
                                            PreferenceHelper.setSeriesCustomerIdLocalImage(CustomerLogoFetcher.serializeSkuSeriesLocalPathMap(idLocalPathMap));
                                        }
                                    }

                                    @Override
                                    public void onFailure(@NonNull Throwable t) {
                                        Log.debugWithThrowable(TAG, "downloadSeriesLogos failed", t);
                                    }
                                }));
                    }
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * Child views are looked up only when the panel exists. The original-price view gets a
     * strike-through paint flag so it reads as a crossed-out price.
     */
    public ProductItemInfoUnit(@Nullable BeautyMode beautyMode, View parentView) {
        this.beautyMode = beautyMode;
        pickPhotoUri = "android-app://" + Globals.getInstance().getApplicationContext().getPackageName() + "/ymk/action/pickphoto/";

        itemInfoView = parentView.findViewById(R.id.product_item_info);
        if (itemInfoView != null) {
            textInfoView = itemInfoView.findViewById(R.id.product_text_info);
            sellingPriceView = itemInfoView.findViewById(R.id.product_selling_price);
            originalPriceView = itemInfoView.findViewById(R.id.product_original_price);
            if (originalPriceView != null) {
                originalPriceView.setPaintFlags(originalPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
            brandNameView = itemInfoView.findViewById(R.id.product_brand_name);
            itemNameView = itemInfoView.findViewById(R.id.product_item_name);
            productImageView = itemInfoView.findViewById(R.id.productImage);
            productImageContainer = itemInfoView.findViewById(R.id.productImageContainer);
            nameView = itemInfoView.findViewById(R.id.product_name);
            nameMeasuredView = itemInfoView.findViewById(R.id.product_name_measured_view);
            logoView = itemInfoView.findViewById(R.id.product_logo);
            seriesLogoView = itemInfoView.findViewById(R.id.product_series_logo);
        }
    }

    public final ImageView getProductImage() {
        return productImageView;
    }

    public final View getProductImageContainer() {
        return productImageContainer;
    }

    /**
     * Empties the brand, item, product and measured-name texts. Unlike the display methods it does
     * no null checks, so all four views must exist.
     */
    public void clearTexts() {
        firstLineTexts();
    }

    private void firstLineTexts() {
        this.brandNameView.setText("");
        this.itemNameView.setText("");
        this.nameView.setText("");
        this.nameMeasuredView.setText("");
    }

    public void recycle() {
    }

    /**
     * The panel becomes INVISIBLE and keeps its layout space, while the image container becomes
     * GONE and gives its space up.
     */
    public void hideAll() {
        if (itemInfoView != null) {
            itemInfoView.setVisibility(View.INVISIBLE);
        }
        if (productImageContainer != null) {
            productImageContainer.setVisibility(View.GONE);
        }
    }

    public void hideTextInfo() {
        if (textInfoView != null) {
            textInfoView.setVisibility(View.INVISIBLE);
        }
    }

    public boolean isTextInfoVisible() {
        return textInfoView != null && textInfoView.getVisibility() == View.VISIBLE;
    }

    public boolean isItemInfoVisible() {
        return itemInfoView != null && itemInfoView.getVisibility() == View.VISIBLE;
    }

    private ItemInfo createProductInfo(String guid, ChannelUnit.ChannelId channelId) {
        return SkuItemHelper.getItemInfoForChannel(this.beautyMode, guid, channelId);
    }

    private void bindProductInfo(String brandName, String paletteGuid, boolean withImage, boolean isCustomerLogo, @Nullable PriceResponse priceResponse, ItemInfo itemInfo) {
        applyProductInfo(brandName, paletteGuid, itemInfo, withImage, isCustomerLogo, priceResponse);
    }

    /**
     * Makes the text area visible along with the panel, so an earlier hideTextInfo does not leave
     * the text hidden when the panel reappears. Nothing happens without a panel.
     */
    public void show() {
        if (itemInfoView != null) {
            showTextInfo();
            itemInfoView.setVisibility(View.VISIBLE);
        }
    }

    private void showTextInfo() {
        if (textInfoView != null) {
            textInfoView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses the default channel, no price response and no product image or customer-logo scaling.
     */
    public void load(String brandName, String paletteId) {
        loadAsync(brandName, paletteId, false, false, ChannelUnit.getDefaultChannelId(), null);
    }

    /**
     * The item info is read on DatabaseHelper.SCHEDULER and bound on the main thread, so views are
     * touched only on the UI thread. The subscription is not kept.
     */
    public void loadAsync(String brandName, String paletteId, boolean withImage, boolean isCustomerLogo, ChannelUnit.ChannelId channelId, @Nullable PriceResponse priceResponse) {
        Single.fromCallable(() -> createProductInfo(paletteId, channelId))
                .subscribeOn(DatabaseHelper.SCHEDULER).observeOn(AndroidSchedulers.mainThread())
                .subscribe(Observers.fromConsumer(itemInfo -> bindProductInfo(brandName, paletteId, withImage, isCustomerLogo, priceResponse, itemInfo)
                ));
    }

    /**
     * The series logo takes priority. If the stored series map has a non-empty path for the SKU's
     * source customer id, that logo is shown and the general logo is hidden. Otherwise the general
     * logo is looked up by customer id in the customer map and shown, and the series logo is
     * hidden.
     */
    private void updateLogo(SkuMetadata skuMetadata) {
        final CustomerLogoFetcher.SkuSeriesType seriesType = CustomerLogoFetcher.SkuSeriesType.GENERAL;
        final String seriesLocalImageJson = PreferenceHelper.getSeriesCustomerIdLocalImage();
        final String seriesImagePath = CustomerLogoFetcher.getSkuSeriesImagePath(seriesType, skuMetadata.getSourceCustomerId(), seriesLocalImageJson);
        if (seriesLogoView != null && !android.text.TextUtils.isEmpty(seriesImagePath)) {
            seriesLogoView.setImageURI(Uri.parse(seriesImagePath));
            seriesLogoView.setVisibility(View.VISIBLE);
            logoView.setVisibility(View.INVISIBLE);
        } else if (logoView != null) {
            final CustomerLogoFetcher.Type logoType = CustomerLogoFetcher.Type.GENERAL;
            final long customers = skuMetadata.getCustomerId();
            final String localImageJson = PreferenceHelper.getCustomerIdLocalImage();
            final String imagePath = CustomerLogoFetcher.getImagePath(logoType, customers, localImageJson);
            logoView.setImageURI(Uri.parse(imagePath));
            logoView.setVisibility(View.VISIBLE);
            if (seriesLogoView != null) {
                seriesLogoView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Each text view gets its value and becomes visible when that value is non-empty, and is set
     * GONE otherwise. The measured-name view gets the product name but stays INVISIBLE, so it
     * takes part in layout for width measurement without being seen.
     */
    @SuppressLint({"CheckResult", "SetTextI18n"})
    private void applyProductInfo(String brandName, String paletteGuid, ItemInfo itemInfo, boolean withImage, boolean isCustomerLogo, @Nullable PriceResponse priceResponse) {
        // When a price response is given, both price views are only hidden. No price text is set
        // here.
        if (sellingPriceView != null && originalPriceView != null && priceResponse != null) {
            originalPriceView.setVisibility(View.GONE);
            sellingPriceView.setVisibility(View.GONE);
        }
        if (this.brandNameView != null && !TextUtils.isEmpty(itemInfo.getBrandName())) {
            this.brandNameView.setText(itemInfo.getBrandName());
            this.brandNameView.setVisibility(View.VISIBLE);
        } else if (this.brandNameView != null) {
            this.brandNameView.setVisibility(View.GONE);
        }
        if (this.itemNameView != null && !TextUtils.isEmpty(itemInfo.getItemName())) {
            this.itemNameView.setText(itemInfo.getItemName());
            this.itemNameView.setVisibility(View.VISIBLE);
        } else if (this.itemNameView != null) {
            this.itemNameView.setVisibility(View.GONE);
        }
        if (this.nameMeasuredView != null && !TextUtils.isEmpty(itemInfo.getProductName())) {
            this.nameMeasuredView.setText(itemInfo.getProductName());
            this.nameMeasuredView.setVisibility(View.INVISIBLE);
        } else if (this.nameMeasuredView != null) {
            this.nameMeasuredView.setVisibility(View.GONE);
        }
        if (this.nameView != null && !TextUtils.isEmpty(itemInfo.getProductName())) {
            this.nameView.setText(itemInfo.getProductName());
            this.nameView.setVisibility(View.VISIBLE);
        } else if (this.nameView != null) {
            this.nameView.setVisibility(View.GONE);
        }
        // The image is requested only when withImage is set and the item has an image path. Glide
        // scales it by 1.0 for customer logos and by 0.85 otherwise, and decodes it as ARGB_8888.
        // The container is shown only once the drawable is ready. Without withImage the container
        // is hidden, and an empty path leaves the image views unchanged.
        if (this.productImageView != null && !TextUtils.isEmpty(itemInfo.getImagePath())) {
            if (withImage) {
                Glide.with(this.itemInfoView)
                        .load(itemInfo.getImagePath())
                        .apply(new RequestOptions()
                                .transform(new ScaleTransformation(isCustomerLogo ? 1.0d : 0.85d))
                                .format(DecodeFormat.PREFER_ARGB_8888))
                        .into(new SimpleTarget<Drawable>() {
                            public void onResourceReady(@NonNull Drawable resource, @androidx.annotation.Nullable Transition<? super Drawable> transition) {
                                ProductItemInfoUnit.this.getProductImage().setImageDrawable(resource);
                                ProductItemInfoUnit.this.getProductImageContainer().setVisibility(View.VISIBLE);
                            }
                        });
            } else {
                this.productImageContainer.setVisibility(View.GONE);
            }
        }
        // The logo is refreshed on every bind, from the SKU metadata carried by the item info.
        updateLogo(itemInfo.getSku().getMetadata());
    }
}
