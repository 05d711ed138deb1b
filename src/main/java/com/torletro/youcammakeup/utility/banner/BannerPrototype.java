/*
 * Base for ad-unit banners. Construction picks a save folder, may clear it in the background, and
 * then requests new banners when needed; subclasses supply loadBanners. Banners become BannerEntry
 * objects whose image and video paths sit under the save folder by item id. Display goes through a
 * static tag-keyed cache and Glide: the request is built on a computation thread and applied on
 * the main thread. After a refresh, refreshCallback forwards to the listener if one is set.
 */
package com.torletro.youcammakeup.utility.banner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.FileUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import com.bumptech.glide.request.RequestOptions;

import ad.AdConfig;

import app.network.response.ItemListResponse;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;

public abstract class BannerPrototype {
    /**
     * Shared across all instances and keyed by the caller's tag, it holds the last path and
     * placeholder shown for that tag.
     */
    public static Map<String, CachedImage> cache = new HashMap<>();
    public final Callback refreshCallback = this::refresh;
    public final BannerUtils.BannerAdUnitType adUnitType;
    public final boolean shouldClearFolder;
    public final String saveFolder;
    public Callback listener;


    public BannerPrototype(BannerUtils.BannerAdUnitType type) {
        adUnitType = type;

        // A static one-shot flag, cleared before init, so later constructions skip init unless the
        // flag is set again.
        if (BannerUtils.needsInit) {
            BannerUtils.needsInit = false;
            BannerUtils.init(type.getAdUnitId());
        }

        // get BannerUtils 's save folder before new request be sent
        saveFolder = BannerUtils.getBannerFolder();
        // The folder is read before the clear decision and before any new request, so this
        // instance keeps the path that existed at construction. onClearFolder runs on the
        // constructing thread, while the file deletion happens in the background task below.
        shouldClearFolder = BannerUtils.shouldClearFolder();
        if (shouldClearFolder) {
            BannerUtils.onClearFolder();
        }
        Log.debug("BannerPrototype", "Default banner save folder : " + (saveFolder == null ? "Unknown" : saveFolder));

        // Cleanup, deletion and the refresh decision run in a PromisedTask rather than inline.
        // Deletion comes before refreshWith, so any request starts against an emptied folder.
        new PromisedTask<Void, Void, Void>() {
            @Override
            public Void process(Void aVoid) {
                BannerUtils.cleanUp();

                if (shouldClearFolder && !TextUtils.isEmpty(saveFolder)) {
                    FileUtils.deleteChildren(new File(saveFolder));
                }
                refreshWith(refreshCallback);
                return null;
            }
        }.execute2(null);
    }

    /**
     * Whether preloading is enabled or not.
     */
    public static boolean isPreloadEnabled() {
        return false;
    }

    /**
     * Notifies the listener, if any, that the banners were refreshed.
     */
    public final void refresh() {
        if (listener != null) {
            listener.onRefresh();
        }
    }

    @FunctionalInterface
    public interface Callback {
        void onRefresh();
    }

    //region Banner related
    public abstract List<AdConfig.AdBanner> loadBanners();

    /**
     * A display limitation other than -1 sets hasValidId, rotationMS becomes timestamp and endDate
     * becomes expireTime. isVideo serves as hasLocalCopy, and only video banners get a local path.
     */
    public BannerEntry toEntry(AdConfig.AdBanner banner) {
        boolean hasId = -1 != banner.getDisplayLimitation();
        boolean isVideo = banner.isVideoBanner();
        return new BannerEntry(
                false,
                getImagePath(banner),
                Uri.parse(banner.getActionURL()),
                banner.getAdUnitItemID(),
                banner.getRotationMS(),
                banner.getEndDate(),
                hasId,
                isVideo,
                isVideo ? getLocalPath(banner) : null);
    }

    @NonNull
    public final String getImagePath(AdConfig.AdBanner banner) {
        // A null banner yields an empty string, which showBanner treats as missing and replaces
        // with the placeholder. Otherwise the path is saveFolder, then the item id and a
        // separator, then the file name chosen for the current display type.
        if (banner == null) {
            return "";
        }
        return saveFolder +
                banner.getAdUnitItemID() + File.separator +
                BannerUtils.getImageFileName(BannerUtils.getDisplayType(), banner.getBannerImageList());
    }

    public String getLocalPath(AdConfig.AdBanner banner) {
        return saveFolder +
                banner.getAdUnitItemID() + File.separator +
                BannerUtils.getVideoFileName(BannerUtils.getDisplayType(), banner.getBannerImageList());
    }

    /**
     * Turns an empty list into null; refreshWith tests emptiness either way.
     */
    public List<AdConfig.AdBanner> getNonEmptyBanners() {
        List<AdConfig.AdBanner> banners = loadBanners();
        return CollectionUtils.isCollectionEmpty(banners) ? null : banners;
    }

    /**
     * Returns false when no save folder is known or the response is null. Otherwise the first item
     * must exist and carry an ad unit.
     */
    public final boolean hasValidResponse(ItemListResponse response) {
        if (TextUtils.isEmpty(saveFolder) || response == null) {
            return false;
        }
        AdConfig cfg = response.getItems().get(0);
        return cfg != null && cfg.getAdUnit() != null;
    }
    //endregion
    //region Image cache related
    public static void loadCached(@NonNull Context context, @NonNull ImageView into, @NonNull String tag) {
        CachedImage cache = BannerPrototype.cache.get(tag);
        if (cache != null) {
            showBanner(context, into, cache.source, true, cache.placeholderRes, tag);
        }
    }

    @SuppressLint("CheckResult")
    public static void showBanner(@NonNull Context context, @NonNull ImageView into, String path, boolean preload,
                                   @DrawableRes int placeholderRes, @NonNull String tag) {
        // The entry is cached before loading, so loadCached can replay the same source and
        // placeholder for this tag.
        BannerPrototype.cache.put(tag, new CachedImage(path, placeholderRes));

        // The request is built on a computation thread and applied on the main thread, where views
        // must be touched. Errors go to an empty consumer and are dropped.
        Single.just(0)
                .subscribeOn(Schedulers.computation())
                .map(i -> buildRequest(context, path, placeholderRes, preload, i))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(req -> applyRequest(into, req), Functions.emptyConsumer());
    }

    /**
     * A null or empty path loads the placeholder resource instead. The memory cache is skipped for
     * these requests. Preload uses a fixed 750 ms cross-fade, while the normal path uses Glide's
     * default cross-fade.
     */
    public static RequestBuilder buildRequest(Context context, String path, int placeholderRes, boolean preload, Integer i) {
        return Glide
                .with(context)
                .load(TextUtils.isEmpty(path) ? placeholderRes : path)
                .apply(new RequestOptions().skipMemoryCache(true).transform(new CenterCropTransformation()))
                .transition(preload ? DrawableTransitionOptions.withCrossFade(750) : new DrawableTransitionOptions().crossFade());
    }

    public static void applyRequest(ImageView into, RequestBuilder req) {
        req.into(into);
    }

    public static class CachedImage {
        public String source;
        public int placeholderRes;

        public CachedImage(String source, int placeholderRes) {
            this.source = source;
            this.placeholderRes = placeholderRes;
        }
    }
    //endregion

    /**
     * Sends a new banner request for this ad unit when needed.
     */
    public final void refreshWith(Callback callback) {
        // Returns early only when banners are cached and hasRecentRequest is false, so an empty
        // cache always goes on toward a request.
        boolean isCacheEmpty = CollectionUtils.isCollectionEmpty(getNonEmptyBanners());
        if ((!BannerPrefs.hasRecentRequest(adUnitType.getAdUnitId()) && !isCacheEmpty)) {
            return;
        }
        String location = Value.getDeviceLanguage();

        // Without a folder clear, an ad unit already in requestedLanguages is not requested again.
        // After a clear, its entry is overwritten and the request repeats.
        if (!shouldClearFolder) {
            if (BannerUtils.requestedLanguages.containsKey(adUnitType.getAdUnitId())) {
                return;
            }
        }
        BannerUtils.requestedLanguages.put(adUnitType.getAdUnitId(), location);
        BannerUtils.requestBanners(adUnitType, location, callback, isCacheEmpty);
    }
}
