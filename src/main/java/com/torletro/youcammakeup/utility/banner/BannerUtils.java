package com.torletro.youcammakeup.utility.banner;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pf.common.AppContext;
import com.pf.common.rx.ErrorHandler;
import com.pf.common.utility.FileUtils;
import com.pf.common.utility.Log;
import com.torletro.youcammakeup.database.banner.BannerEntity;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.BannerListResponse;
import com.torletro.youcammakeup.utility.StatusBarHelper;
import com.torletro.youcammakeup.utility.iap.IAPInfo;
import com.torletro.youcammakeup.utility.networkcache.Factory;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import ad.AdConfig;
import app.network.response.ItemListResponse;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Banner ad units: their ids, the per-process request bookkeeping, the on-disk banner folder and
 * the parsing of the banner lists that BannerPrefs keeps.
 */
public final class BannerUtils {
    private static final String TAG = "BannerUtils";
    private static final Gson GSON = new Gson();

    /** How long a stored banner response stays fresh before the unit is requested again. */
    public static final long requestInterval = TimeUnit.HOURS.toMillis(1);

    /** Set until the first banner unit of the process has initialised the banner state. */
    public static volatile boolean needsInit = true;

    /** Ad unit id -> the language it was requested in during this process. */
    public static final Map<String, String> requestedLanguages = new ConcurrentHashMap<>();

    /** Landing + message -> JSON of the last banner list received for it. */
    private static final Map<String, String> lastBannerLists = new ConcurrentHashMap<>();
    /** Landing + message -> the last banner list received for it. */
    private static final Map<String, BannerListResponse> lastBannerResponses = new ConcurrentHashMap<>();

    private static volatile boolean clearFolder;

    private BannerUtils() {
    }

    /** The server's banner ad units. Every accessor returns the unit's id. */
    public enum BannerAdUnitType {
        GENERIC_LAUNCHER_BANNER("generic_launcher_banner"),
        CONSULTATION_LAUNCHER_BANNER("consultation_launcher_banner"),
        LAUNCHER_PROMOTE_SUBSCRIPTION("launcher_promote_subscription"),
        PHOTOPICKER_PROMOTE_SUBSCRIPTION("photopicker_promote_subscription"),
        DEFAULT_LANDING_BRAND("default_landing_brand"),
        ONE_ON_ONE("one_on_one"),
        DEDEFP("dfp");

        private final String adUnitId;

        BannerAdUnitType(String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public String getAdUnitId() {
            return adUnitId;
        }

        public String getKey() {
            return adUnitId;
        }

        public String getValue() {
            return adUnitId;
        }

        public String a() {
            return adUnitId;
        }
    }

    /** Aspect ratios of the banner image variants (the names of BannerImageSet's fields). */
    public enum BannerARTypes {
        banner_16to9,
        banner_4to3
    }

    /**
     * First banner unit of the process: a device language other than the one the stored banners were
     * fetched in makes the banner folder be cleared once.
     */
    public static void init(String adUnitId) {
        String language = Value.getDeviceLanguage();
        if (!TextUtils.equals(language, BannerPrefs.getCurrentLanguage())) {
            Log.debug(TAG, "init(" + adUnitId + "): language changed to " + language);
            clearFolder = true;
            BannerPrefs.setCurrentLanguage(language);
        }
    }

    public static boolean shouldClearFolder() {
        return clearFolder;
    }

    public static void onClearFolder() {
        clearFolder = false;
    }

    /** The folder banner images are saved in, ending with a separator; null without a context. */
    @Nullable
    public static String getBannerFolder() {
        if (AppContext.getContext() == null) {
            return null;
        }
        File folder = new File(AppContext.getContext().getFilesDir(), "banner");
        if (!folder.exists() && !folder.mkdirs()) {
            Log.warn(TAG, "cannot create " + folder);
        }
        return folder.getAbsolutePath() + File.separator;
    }

    /** Forgets the units requested in a language other than the current one, so they are requested again. */
    public static void cleanUp() {
        String language = Value.getDeviceLanguage();
        for (Map.Entry<String, String> entry : new ArrayList<>(requestedLanguages.entrySet())) {
            if (!TextUtils.equals(language, entry.getValue())) {
                requestedLanguages.remove(entry.getKey());
            }
        }
    }

    /** Clears the stored banners, their files and this process's request bookkeeping. */
    public static void clearCache() {
        BannerPrefs.clearAll();
        String folder = getBannerFolder();
        if (!TextUtils.isEmpty(folder)) {
            FileUtils.deleteChildren(new File(folder));
        }
        resetState();
    }

    public static void resetState() {
        requestedLanguages.clear();
        lastBannerLists.clear();
        lastBannerResponses.clear();
        needsInit = true;
        clearFolder = false;
    }

    /** True when the last request time is 0 (never) or older than interval. */
    public static boolean isExpired(long lastRequestTime, long interval) {
        return lastRequestTime <= 0 || System.currentTimeMillis() - lastRequestTime >= interval;
    }

    /**
     * Requests the unit's banners in the given language; the banner cache stores the response, and
     * the callback runs on the main thread once it arrived.
     */
    public static void requestBanners(BannerAdUnitType adUnitType, String location,
                                      final BannerPrototype.Callback callback, boolean isCacheEmpty) {
        Log.debug(TAG, "requestBanners " + adUnitType + " in " + location + ", cache empty " + isCacheEmpty);
        new Factory.BannerAdTask(adUnitType, location, isCacheEmpty).build()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (callback != null) {
                        callback.onRefresh();
                    }
                }, ErrorHandler.DEFAULT);
    }

    /** A response for a language other than the one last requested for the unit is not saved. */
    public static boolean shouldSkipSaving(String adUnitId, String placement, ItemListResponse response) {
        if (response == null) {
            return true;
        }
        String requested = requestedLanguages.get(adUnitId);
        return requested != null && !TextUtils.isEmpty(placement) && !requested.equals(placement);
    }

    /** A response is valid when its first item carries the ad unit. */
    public static boolean isValidResponse(String adUnitId, ItemListResponse response) {
        if (response == null || response.getItems() == null || response.getItems().isEmpty()) {
            return false;
        }
        AdConfig config = response.getItems().get(0);
        return config != null && config.getAdUnit() != null;
    }

    /** Records the banner list of a landing and tells whether it equals the one received before. */
    public static boolean isUnchanged(String landing, String msg, BannerListResponse response) {
        String key = landing + "|" + msg;
        String json = response != null ? GSON.toJson(response) : "";
        String previous = lastBannerLists.put(key, json);
        if (response != null) {
            lastBannerResponses.put(key, response);
        } else {
            lastBannerResponses.remove(key);
        }
        return json.equals(previous);
    }

    /** Ad unit id -> its banners, from the banner lists received in this process. */
    public static Map<String, List<BannerEntity.BannerItem>> getBannerMap() {
        Map<String, List<BannerEntity.BannerItem>> map = new HashMap<>();
        for (BannerListResponse response : lastBannerResponses.values()) {
            for (BannerEntity entity : response.getBanners()) {
                if (entity != null && entity.getAdUnit() != null && entity.getAdUnit().getAdUnitId() != null) {
                    map.put(entity.getAdUnit().getAdUnitId(), entity.getBanners());
                }
            }
        }
        return map;
    }

    @Nullable
    public static ItemListResponse parseResponse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GSON.fromJson(json, ItemListResponse.class);
        } catch (RuntimeException e) {
            Log.warnWithThrowable(TAG, "parseResponse", e);
            return null;
        }
    }

    public static ArrayList<AdConfig.AdBanner> parseHistory(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                ArrayList<AdConfig.AdBanner> history = GSON.fromJson(json, new TypeToken<ArrayList<AdConfig.AdBanner>>() {
                }.getType());
                if (history != null) {
                    return history;
                }
            } catch (RuntimeException e) {
                Log.warnWithThrowable(TAG, "parseHistory", e);
            }
        }
        return new ArrayList<>();
    }

    /** Brand id -> its banners. */
    public static Map<String, List<AdConfig.AdBanner>> parseBrandBanners(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                Map<String, List<AdConfig.AdBanner>> map = GSON.fromJson(json,
                        new TypeToken<Map<String, List<AdConfig.AdBanner>>>() {
                        }.getType());
                if (map != null) {
                    return map;
                }
            } catch (RuntimeException e) {
                Log.warnWithThrowable(TAG, "parseBrandBanners", e);
            }
        }
        return Collections.emptyMap();
    }

    /**
     * The rotation time in milliseconds of the banner at index of the unit's stored result; 0 when
     * there is none.
     */
    public static long a(String adUnitId, int index) {
        List<AdConfig.AdBanner> banners = getStoredBanners(adUnitId);
        if (index < 0 || index >= banners.size()) {
            return 0L;
        }
        return banners.get(index).getRotationMS();
    }

    private static List<AdConfig.AdBanner> getStoredBanners(String adUnitId) {
        ItemListResponse response = parseResponse(BannerPrefs.getPrefs().getString(adUnitId + "_RESULT", ""));
        if (response == null || response.getItems() == null || response.getItems().isEmpty()
                || response.getItems().get(0) == null || response.getItems().get(0).getBanners() == null) {
            return Collections.emptyList();
        }
        return response.getItems().get(0).getBanners();
    }

    /** Subscription promotion: a stored promotion banner, for a user who has not purchased. */
    public static boolean shouldPromoteSubscription() {
        if (IAPInfo.getInstance().hasPurchased()) {
            return false;
        }
        ItemListResponse response = BannerPrefs.getPromoteSubscribeResult();
        return response != null && response.getItems() != null && !response.getItems().isEmpty()
                && response.getItems().get(0) != null && response.getItems().get(0).getBanners() != null
                && !response.getItems().get(0).getBanners().isEmpty();
    }

    public static boolean isPromoteSubscribeEnabled() {
        return shouldPromoteSubscription();
    }

    /** The variant the screen shows: 16:9 on tall screens, else 4:3. */
    public static BannerARTypes getDisplayType() {
        return StatusBarHelper.isTallScreen() ? BannerARTypes.banner_16to9 : BannerARTypes.banner_4to3;
    }

    @Nullable
    private static AdConfig.AdBanner.BannerImageSet firstSet(List<AdConfig.AdBanner.BannerImageSet> sets) {
        if (sets == null) {
            return null;
        }
        for (AdConfig.AdBanner.BannerImageSet set : sets) {
            if (set != null) {
                return set;
            }
        }
        return null;
    }

    /** The animated (or only) image URL of the variant. */
    public static String getImageUrl(BannerARTypes type, List<AdConfig.AdBanner.BannerImageSet> sets) {
        AdConfig.AdBanner.BannerImageSet set = firstSet(sets);
        if (set == null) {
            return "";
        }
        return nonNull(type == BannerARTypes.banner_16to9 ? set.banner_16to9 : set.banner_4to3);
    }

    /** The still image URL of the variant, falling back to its banner image. */
    public static String getStaticImageUrl(BannerARTypes type, List<AdConfig.AdBanner.BannerImageSet> sets) {
        AdConfig.AdBanner.BannerImageSet set = firstSet(sets);
        if (set == null) {
            return "";
        }
        String url = type == BannerARTypes.banner_16to9 ? set.static_16to9 : set.static_4to3;
        return TextUtils.isEmpty(url) ? getImageUrl(type, sets) : url;
    }

    public static String getVideoUrl(BannerARTypes type, List<AdConfig.AdBanner.BannerImageSet> sets) {
        AdConfig.AdBanner.BannerImageSet set = firstSet(sets);
        if (set == null) {
            return "";
        }
        return nonNull(type == BannerARTypes.banner_16to9 ? set.video_16to9 : set.video_4to3);
    }

    /** The file name a downloaded banner image is saved under: the last segment of its URL. */
    public static String getImageFileName(BannerARTypes type, List<AdConfig.AdBanner.BannerImageSet> sets) {
        return fileNameOf(getImageUrl(type, sets));
    }

    public static String getVideoFileName(BannerARTypes type, List<AdConfig.AdBanner.BannerImageSet> sets) {
        return fileNameOf(getVideoUrl(type, sets));
    }

    private static String fileNameOf(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String segment = Uri.parse(url).getLastPathSegment();
        return segment != null ? segment : "";
    }

    private static String nonNull(String s) {
        return s != null ? s : "";
    }

    /** The region (x, y, width, height) of the bitmap, clipped to its bounds; the bitmap itself when empty. */
    public static Bitmap cropBitmap(Bitmap bitmap, int x, int y, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        int w = Math.min(width, bitmap.getWidth() - x);
        int h = Math.min(height, bitmap.getHeight() - y);
        if (x < 0 || y < 0 || w <= 0 || h <= 0) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, x, y, w, h);
    }
}
