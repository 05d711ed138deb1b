/*
 * Runs the SKU refresh flow for the app through fire-and-forget Rx subscriptions.
 * requestSkuSetAndSku goes ahead only once per process, only when the network is up, and only when
 * the last recorded request is over a day old. It fetches the status, then fetches SKU sets
 * (which, on completion, start the generic SKU download and record the time), the vendor catalog,
 * and the member data. Two shared atomics hold the state: skuRequested stops repeat status
 * requests, and downloadTask holds the generic download in flight so that only one runs at a time.
 * Other entry points fetch banners and badge state and store them in preferences.
 */
package com.torletro.youcammakeup.kernelctrl.sku;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torletro.youcammakeup.abtest.FunnelTracker;
import com.torletro.youcammakeup.activity.SplashActivity;
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkManager;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.RequestUtils;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.state.NewBadgeState;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.unit.ProductItemInfoUnit;
import com.torletro.youcammakeup.unit.sku.SkuSetUnit;
import com.torletro.youcammakeup.utility.banner.BannerUtils;
import com.torletro.youcammakeup.utility.banner.BannerPrefs;
import com.torletro.youcammakeup.utility.ProductFilterHelper;
import app.preferences.AppSettings;
import com.torletro.youcammakeup.utility.networkcache.Factory;
import com.torletro.youcammakeup.utility.networkcache.MakeupItemTreeManager;
import com.torletro.youcammakeup.utility.MakeupItemPreloader;
import com.torletro.youcammakeup.utility.StoreAppUtils;
import com.pf.common.network.NetworkTaskManager;
import com.pf.common.utility.Log;
import com.pf.common.utility.IdProvider;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.NetworkUtils;

import ad.AdConfig;

import io.reactivex.disposables.Disposable;

import rx.CompletableObservers;
import observers.SingleObservers;

import app.network.response.ItemListResponse;
import app.network.response.VendorListResponse;
import app.network.response.DbProvider;
import app.network.response.CustomerInfoByAppResponse;
import app.network.response.GetTreeResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Observable;
import reactive.VisibilityListener;

public final class SkuRequester {
    private static final String TAG = "SkuRequester";
    /**
     * Within this class it is only ever set to true, so after one request passes the checks, later
     * calls to requestSkuSetAndSku do nothing.
     */
    public static final AtomicBoolean skuRequested = new AtomicBoolean(false);
    /**
     * Non-null only while a generic SKU download is running; it is cleared in
     * onDownloadGenericSkuFinish.
     */
    public static final AtomicReference<Observable<TaskResult<SkuMetadata>>> downloadTask = new AtomicReference<>();

    //region Sku status
    public static void requestSkuSetAndSku() {
        Log.debug(TAG, "genericRequestStatusQuerySkuSetAndSku flag 1");
        if (!skuRequested.get() && NetworkUtils.isNetworkAvailable()) {
            // Returns unless the stored last request time is more than one day old.
            if (!StoreAppUtils.isRequestExpired(PreferenceHelper.getLastRequestSkuTime(), TimeUnit.DAYS.toMillis(1))) {
                return;
            }
            Log.debug(TAG, "genericRequestStatusQuerySkuSetAndSku flag 2");
            // Set before the asynchronous request starts, so calls made while it is in flight
            // already return early.
            setSkuRequested(true);
            new Factory.BannerTask()
                    .build()
                    .subscribe(SingleObservers.onSuccess(SkuRequester::processStatusQueryResult));
        }
    }

    public static void processStatusQueryResult(@Nullable DbProvider status) {
        // SKU sets, and so the generic download, are only fetched once this version has
        // initialized; the catalog fetch always runs, and the member query runs whenever status is
        // non-null.
        if (SplashActivity.hasInitializedThisVersion()) {
            SkuSetUnit.fetchSkuSets()
                    .doOnComplete(() -> onSkuSetQuerySuccess(status))
                    .subscribe(CompletableObservers.onError(SkuRequester::onSkuSetQueryError));
        }
        ProductFilterHelper.fetchCatalog().subscribe(SingleObservers.onSuccess(response -> onSkuStatusQueried(status, response)));
        if (status != null) {
            queryAndRecordSkuSet(status.getTime());
        }
        Log.debug(TAG, "genericRequestStatusQuerySkuSetAndSku flag 3");
    }

    public static void onSkuStatusQueried(@Nullable DbProvider status, @NonNull VendorListResponse response) {
        ProductFilterHelper.getInstance().setItems(response.getVendors());
        // Request the sku set when no vendors were returned
        if (status != null && CollectionUtils.isCollectionEmpty(response.getVendors())) {
            querySkuSet(status.getTimestamp());
        }
    }

    public static void onSkuSetQueryError(Throwable ex) {
        Log.debugWithThrowable(TAG, "Something wrong when querySkuSetListAndInsertToDB", ex);
    }

    public static void onSkuSetQuerySuccess(@Nullable DbProvider status) {
        downloadGenericSku(status);
        // The time is recorded once the SKU-set fetch completes, right after the download starts,
        // not when the download ends.
        PreferenceHelper.setLastRequestSkuTime(System.currentTimeMillis());
    }
    //endregion

    //region Landing brand banner
    public static void saveLandingBrandSkus(@NonNull ItemListResponse response) {
        Map adUnitMap = new HashMap<>();
        // Maps each ad unit ID to its banners and skips ads with no banners; a later ad with the
        // same unit ID replaces the earlier one, and the whole map is stored as JSON.
        for (AdConfig ad : response.getItems()) {
            if (!CollectionUtils.isCollectionEmpty(ad.getBanners())) {
                adUnitMap.put(ad.getAdUnit().getAdUnitID(), ad.getBanners());
            }
        }
        BannerPrefs.setBrandBanner(RequestUtils.SERIALIZER.toJson(adUnitMap));
    }
    //endregion

    //region Extras session
    /**
     * Show a new badge in Extras session by default when the user starting app newly.
     */
    public static void showExtrasNewBadge(@NonNull GetTreeResponse response) {
        // The stored flag makes the Extras badge be added only once, on the first response.
        if (!PreferenceHelper.readBoolean("HAS_SET_SEEN", false)) {
            final List<NewBadgeState.BadgeItemType> newBadgeList = new ArrayList<>();
            newBadgeList.add(NewBadgeState.BadgeItemType.ExtrasItem);
            NetworkManager.getInstance().getNewBadgeState().addNewBadgeItems(newBadgeList);
            PreferenceHelper.writeBoolean("HAS_SET_SEEN", true);
        }
    }
    //endregion

    public static void handleStatusResult(@Nullable DbProvider status) {
        NetworkManager.getInstance().getNewBadgeState().updateStatus(status);
        SplashActivity.hasInitializedThisVersion();
        requestLandingBrandBanner();

        MakeupItemPreloader.preload(MakeupItemTreeManager.DisplayMakeupType.All).subscribe(SingleObservers.onSuccess(SkuRequester::showExtrasNewBadge));
    }

    public static void refreshFeatureState(@NonNull CustomerInfoByAppResponse customerInfoByAppResponse) {
        ProductItemInfoUnit.downloadCustomerLogos();
    }

    //region Generic sku
    public static void downloadGenericSku(@Nullable DbProvider status) {
        // A null status, preview mode or a download still in progress each stops this call, which
        // then only logs the three flags.
        boolean isStatusNull = status == null;
        boolean isPreviewMode = AppSettings.FeatureFlags.isPreviewMode();
        boolean stillDownloadingSku = downloadTask.get() != null;

        if (!isStatusNull && !isPreviewMode && !stillDownloadingSku) {
            Log.debug("SkuManager", "start download generic sku");

            SkuDownloadOptions option = new SkuDownloadOptions.Builder()
                    .setTaskName(IdProvider.getId())
                    .setPriorityValue(NetworkTaskManager.TaskPriority.LOW)
                    .build();

            Observable<TaskResult<SkuMetadata>> task = SkuManager.getInstance().startGenericSkuDownload(status, option);
            // Another caller may have set a task between the earlier get and here; in that case
            // this newly built task is dropped without being subscribed.
            if (!downloadTask.compareAndSet(null, task)) {
                return;
            }

            FunnelTracker.logDownloadSkuStart();
            // doFinally runs on completion, error or dispose, so downloadTask is always cleared
            // and a later call can start a new download.
            task.doFinally(SkuRequester::onDownloadGenericSkuFinish)
                .subscribe(new VisibilityListener<TaskResult<SkuMetadata>>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // do nothing
                    }

                    @Override
                    public void onSuccess(TaskResult<SkuMetadata> skuTaskResult) {
                        // do nothing
                    }

                    @Override
                    public void onComplete() {
                        Log.debug("SkuManager", "download generic sku success");
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Log.debugWithThrowable("SkuManager", "download generic sku failed", throwable);
                    }
                });
        } else {
            Log.debug("SkuManager",
                    "statusResultIsNull = " + isStatusNull +
                        " isPreviewMode " + isPreviewMode +
                        " stillDownloadingSku= " + stillDownloadingSku);
        }
    }

    public static void onDownloadGenericSkuFinish() {
        Log.debug("SkuManager", "download generic sku finish");
        FunnelTracker.logDownloadSkuComplete();
        downloadTask.set(null);
    }
    //endregion

    //region Requests
    public static void requestLandingBrandBanner() {
        new Factory.BannerAdTask(BannerUtils.BannerAdUnitType.DEFAULT_LANDING_BRAND, Value.getDeviceLanguage())
                .build()
                .subscribe(SingleObservers.onSuccess(SkuRequester::saveLandingBrandSkus));
    }

    public static void queryGenericSkuStatus() {
        new Factory.BannerTask()
                .build()
                .subscribe(SingleObservers.onSuccess(SkuRequester::handleStatusResult));
    }

    public static void queryAndRecordSkuSet(long dbTimestamp) {
        // Uses the status time; the result only triggers the customer logo download.
        new Factory.MemberTask(dbTimestamp)
                .build()
                .subscribe(SingleObservers.onSuccess(SkuRequester::refreshFeatureState));
    }

    public static void querySkuSet(final long dbTimestamp) {
        // Uses the status timestamp and ignores the result.
        new Factory.AccountTask(dbTimestamp).build().subscribe(SingleObservers.ignoreResult());
    }
    //endregion

    //region Others
    public static void setSkuRequested(Boolean skuRequested) {
        Log.debug(TAG, "setRequestedSkuWhenFirstEnterLiveOrPhotoPage isRequested:" + skuRequested);
        SkuRequester.skuRequested.set(skuRequested);
    }
    //endregion
}
