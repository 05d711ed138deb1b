/*
 * Builds a set of network response caches inside one enum singleton and pairs most storage
 * providers with a helper that converts between stored JSON and typed response objects. Providers
 * decide where an entry lives and what can make it stale, such as expiry, language, account
 * country or a remote timestamp. Helpers implement get and saveResponse over a provider, either
 * parsing org.json objects directly or round-tripping through Gson with a captured generic type.
 * The singleton's constructor registers each cache in one list so refresh can flush them together,
 * while the helpers that read INSTANCE fields can only be created once the singleton exists.
 * Static entry points force its creation, flush everything synchronously or on a background pool,
 * or clear only the status and tree caches.
 */
package com.torletro.youcammakeup.utility.networkcache;

import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.cache.CacheInvalidator;
import app.cache.CacheOptions;
import app.cache.CacheProvider;
import app.cache.JsonPreferenceCacheProvider;
import app.cache.NetworkCacheProvider;
import app.cache.ObjectCacheProvider;
import app.cache.PreferenceCacheProvider;
import app.cache.TimestampedCacheProvider;
import category.MakeupCategoryTable;
import app.launcher5.LauncherPrefs;
import app.multilayer.DatabaseHelper;
import app.network.response.AdUnitResponse;
import app.network.response.AnimationHotCategoryResponse;
import app.network.response.BaseResponse;
import app.network.response.CategoryTreeResponse;
import app.network.response.ColorCodeResponse;
import app.network.response.ContentCategoryResponse;
import app.network.response.CustomerInfoResponse;
import app.network.response.DbProvider;
import app.network.response.EffectTreeResponse;
import app.network.response.ResultResponse2;
import app.network.response.GetTreeResponse;
import app.network.response.GsonBaseResponse;
import app.network.response.GuidListResponse;
import app.network.response.ItemListResponse;
import app.network.response.MakeupItemsResponse;
import app.network.response.NoticesResponse;
import app.network.response.PurchaseResponse;
import app.network.response.ResultResponse;
import app.network.response.SkuResponse;
import app.network.response.SkuSetListResponse;
import app.network.response.VendorListResponse;
import com.torletro.youcammakeup.database.ymk.makeup.MakeupMetadataDao;

import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkManager;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.skincare.SkincareBrandResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.skincare.SkincareListResponse;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.template.TemplateUtils;
import com.torletro.youcammakeup.utility.LocaleUtils;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.gson.Gson;
import com.pf.common.utility.DatabaseSharedPreferences;
import com.pf.common.utility.ModelPathDecoders;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import com.google.gson.reflect.TypeToken;

/**
 * Class to store and manage each network cache
 */
public final class CacheProviders {

    // Group the network caches together
    public enum JSONCacheProviders {
        /**
         * The single instance. Its constructor runs the first time the enum is referenced and
         * builds every provider below on that thread.
         */
        INSTANCE;
        /**
         * Every cache registered by the constructor, in creation order. refresh flushes exactly
         * these, so a cache built here but never added would keep its data through a refresh.
         */
        private final List<CacheProvider> all = new ArrayList<>();
        /**
         * Field initializers run before the constructor body, so this helper and its cache already
         * exist when the constructor registers the cache first. MakeupTreeHelper reads the current
         * status through this field.
         */
        public final StatusHelper statusHelper = new StatusHelper(new StatusCacheProvider());
        /**
         * The three makeup tree caches. Together with the status cache, these are the only ones
         * clearAll flushes.
         */
        final JsonPreferenceCacheProvider fullTree;
        final JsonPreferenceCacheProvider editTree;
        final JsonPreferenceCacheProvider liveTree;
        final NetworkCacheProvider downloadItemCache;
        /**
         * Shared by every NoticeHelper. Each helper reads and writes only the entry under its own
         * key.
         */
        final NetworkCacheProvider noticeCache;
        final NetworkCacheProvider getMakeupItemListCache;
        public final NetworkCacheProvider promotionPageCache;
        final JsonPreferenceCacheProvider getBuiltInColorCache;
        public final JsonPreferenceCacheProvider getLauncherFeedCache;
        /**
         * CustomerInfoHelper passes this field to a StringCacheHelper constructor that takes a
         * NetworkCacheProvider, so TimestampedCacheProvider has to be a subtype of it for the code
         * to compile.
         */
        public final TimestampedCacheProvider getCustomerInfoCache;
        /**
         * SkincareDataListTimestamp reads the status through this field, so the staleness of the
         * data list depends on what this cache holds.
         */
        final SkincareStatusHelper skincareStatusCacheHelper;
        final SkincareDataListHelper skincareDataListCacheHelper;
        final PreferenceCacheProvider skincareBrandCache;
        final PreferenceCacheProvider skincareProductCache;
        final PerfectColorProductsHelper productsForPerfectColorCacheHelper;
        final SkuBrandOrderHelper skuBrandOrderCacheHelper;
        final BannerHelper bannerCacheHelper;
        final RacingModeHelper racingModeHelper;
        final NetworkCacheProvider filterCacheProvider;
        final NetworkCacheProvider effectPackCacheProvider;
        final SkuSetIdListHelper skuSetIDListHelper;
        public final TaggingHelper getTaggingCacheHelper;
        public final SubscriptionIdsHelper subscriptionIdsByCountryHelper;
        final CydaTroHelper getCydaTroHelper;
        final GenericSettingHelper getGenericSettingByChannelsHelper;
        final EffectPackGenericSettingHelper getEffectPackGenericSettingByChannelsHelper;
        final ContentCategoryHelper getContentCategoryHelper;
        final AnimationHotCategoryHelper getAnimationHotCategoryHelper;
        public final EffectTreeHelper getEffectTreeHelper;

        /**
         * Holds one helper per GetPromoteItemsTaskBuilder.Type, looked up by the type's key
         * string. It is filled once, in the constructor.
         */
        final Map<String, PromoteItemHelper> getPromoteItemHelperMap;

        /**
         * The order of the add calls fixes the flush order in refresh. Each helper built here
         * comes from a static create method that does not touch INSTANCE. NoticeHelper,
         * MakeupItemListHelper, BuiltInColorHelper and CustomerInfoHelper read INSTANCE fields in
         * their constructors, and INSTANCE is still null while this runs, so they cannot be
         * created here.
         */
        private JSONCacheProviders() {
            all.add(statusHelper.getCache());
            fullTree = new FullTreeCacheProvider();
            all.add(fullTree);
            editTree = new EditTreeCacheProvider();
            all.add(editTree);
            liveTree = new LiveTreeCacheProvider();
            all.add(liveTree);
            downloadItemCache = new DownloadItemCacheProvider();
            all.add(downloadItemCache);
            noticeCache = new NoticeCacheProvider();
            all.add(noticeCache);
            getMakeupItemListCache = new MakeupItemListCacheProvider();
            all.add(getMakeupItemListCache);
            promotionPageCache = new PromotionPageCacheProvider();
            all.add(promotionPageCache);
            getBuiltInColorCache = new BuiltInColorCacheProvider();
            all.add(getBuiltInColorCache);
            getLauncherFeedCache = new LauncherFeedCacheProvider();
            all.add(getLauncherFeedCache);
            getCustomerInfoCache = new CustomerInfoCacheProvider();
            all.add(getCustomerInfoCache);
            skincareStatusCacheHelper = SkincareStatusHelper.create();
            all.add(skincareStatusCacheHelper.getCache());
            skincareDataListCacheHelper = SkincareDataListHelper.create();
            all.add(skincareDataListCacheHelper.getCache());
            skincareBrandCache = new SkincareBrandCacheProvider();
            all.add(skincareBrandCache);
            skincareProductCache = new SkincareProductCacheProvider();
            all.add(skincareProductCache);
            productsForPerfectColorCacheHelper = PerfectColorProductsHelper.create();
            all.add(productsForPerfectColorCacheHelper.getCache());
            skuBrandOrderCacheHelper = SkuBrandOrderHelper.create();
            all.add(skuBrandOrderCacheHelper.getCache());
            bannerCacheHelper = BannerHelper.create();
            all.add(bannerCacheHelper.getCache());
            racingModeHelper = RacingModeHelper.create();
            all.add(racingModeHelper.getCache());
            filterCacheProvider = new FilterCacheProvider();
            all.add(filterCacheProvider);
            effectPackCacheProvider = new EffectPackCacheProvider();
            all.add(effectPackCacheProvider);
            skuSetIDListHelper = SkuSetIdListHelper.create();
            all.add(skuSetIDListHelper.getCache());
            getTaggingCacheHelper = TaggingHelper.create();
            all.add(getTaggingCacheHelper.getCache());
            subscriptionIdsByCountryHelper = SubscriptionIdsHelper.create();
            all.add(subscriptionIdsByCountryHelper.getCache());
            getCydaTroHelper = CydaTroHelper.create();
            all.add(getCydaTroHelper.getCache());
            getGenericSettingByChannelsHelper = GenericSettingHelper.create();
            all.add(getGenericSettingByChannelsHelper.getCache());
            getEffectPackGenericSettingByChannelsHelper = EffectPackGenericSettingHelper.create();
            all.add(getEffectPackGenericSettingByChannelsHelper.getCache());
            getContentCategoryHelper = ContentCategoryHelper.create();
            all.add(getContentCategoryHelper.getCache());
            getAnimationHotCategoryHelper = AnimationHotCategoryHelper.create();
            all.add(getAnimationHotCategoryHelper.getCache());
            getEffectTreeHelper = EffectTreeHelper.create();
            all.add(getEffectTreeHelper.getCache());

            getPromoteItemHelperMap = new HashMap<>();
            // Gives each promote type its own provider and storage key; for example, a type key k
            // stores under GET_PROMOTE_ITEM_k. Each of these caches also goes into all, so refresh
            // reaches them.
            for (Factory.GetPromoteItemsTaskBuilder.Type type : Factory.GetPromoteItemsTaskBuilder.Type.values()) {
                PromoteItemHelper helper = PromoteItemHelper.create(type.key);
                getPromoteItemHelperMap.put(type.key, helper);
                all.add(helper.getCache());
            }
        }

        /**
         * Flushes on the calling thread in registration order. If one flush throws, the loop stops
         * and the caches after it are left unflushed.
         */
        public void refresh() {
            // flush all caches
            for (CacheProvider cache : all) {
                cache.flush();
            }
        }
    }

    /**
     * Cache representing the makeup status
     */
    public static class StatusCacheProvider extends YMKJSONPreferenceCacheProvider {
        /**
         * This is the shortest lifetime in the set. The expiry rule here is one hour, while the
         * trees and most other caches use one day.
         */
        @Override
        public CacheInvalidator createCache() {
            return new CacheInvalidator.CacheInvalidatorBuilder(
                    new ModelPathDecoders("com.torletro.youcammakeup.utility.networkcache.StatusCacheProvider"),
                    PrimaryKey.STATUS.key)
                    .addExpiryRuleWithUnit(1, TimeUnit.HOURS)
                    .build();
        }
    }

    /**
     * Result and network types are both DbProvider, so saving does no conversion and reading only
     * rewraps the stored JSON text.
     */
    public static class StatusHelper extends JsonCacheHelper<DbProvider, DbProvider> {
        public StatusHelper(JsonPreferenceCacheProvider cache) {
            super(cache);
        }

        /**
         * Any failure while building DbProvider returns null. That includes a null json, where
         * toString throws. Callers of get must therefore expect null.
         */
        @Override
        public DbProvider parseResponse(@NonNull JSONObject json) {
            try {
                return new DbProvider(json.toString());
            } catch (Throwable e) {
            }
            return null;
        }

        /**
         * Writes the raw JSON without validating it and returns the same object. A null argument
         * throws NullPointerException on getJson.
         */
        @Override
        public DbProvider saveResponse(DbProvider s) {
            cache.putJson(s.getJson());
            return s;
        }
    }

    /**
     * Cache representing the Full makeup tree
     */
    public static class FullTreeCacheProvider extends YMKJSONPreferenceCacheProvider {
        /**
         * Uses the same one-day expiry as the edit and live trees. The FULL_TREE key marks this
         * entry.
         */
        @Override
        public CacheInvalidator createCache() {
            return new CacheInvalidator.CacheInvalidatorBuilder(
                    new ModelPathDecoders("com.torletro.youcammakeup.utility.networkcache.StatusCacheProvider"),
                    PrimaryKey.FULL_TREE.key)
                    .addExpiryRuleWithUnit(1, TimeUnit.DAYS)
                    .build();
        }
    }

    /**
     * Cache representing the Edit-specific makeup tree
     */
    public static class EditTreeCacheProvider extends YMKJSONPreferenceCacheProvider {
        @Override
        public CacheInvalidator createCache() {
            return new CacheInvalidator.CacheInvalidatorBuilder(
                    new ModelPathDecoders("com.torletro.youcammakeup.utility.networkcache.EditTreeCacheProvider"),
                    PrimaryKey.EDIT_TREE.key)
                    .addExpiryRuleWithUnit(1, TimeUnit.DAYS)
                    .build();
        }
    }

    /**
     * Cache representing the live makeup tree
     */
    public static class LiveTreeCacheProvider extends YMKJSONPreferenceCacheProvider {
        @Override
        public CacheInvalidator createCache() {
            return new CacheInvalidator.CacheInvalidatorBuilder(
                    new ModelPathDecoders("com.torletro.youcammakeup.utility.networkcache.LiveTreeCacheProvider"),
                    PrimaryKey.LIVE_TREE.key)
                    .addExpiryRuleWithUnit(1, TimeUnit.DAYS)
                    .build();
        }
    }

    /**
     * Base class to use with {@link org.json.JSONObject} -based caches
     *
     * @param <Result> Object class stored in the Cache
     * @param <NetworkResponse> Object class responded by the Network
     */
    public abstract static class JsonCacheHelper<Result extends BaseResponse, NetworkResponse extends BaseResponse> implements CacheSource<Result, NetworkResponse> {
        /**
         * Public and final. Subclasses write through it directly in saveResponse, and the enum
         * registers it through getCache.
         */
        public final JsonPreferenceCacheProvider cache;

        public JsonCacheHelper(JsonPreferenceCacheProvider cache) {
            this.cache = cache;
        }

        public JsonPreferenceCacheProvider getCache() {
            return cache;
        }

        /**
         * Reads the stored JSON and has the subclass parse it. No parsed value is kept in memory,
         * so each call parses again.
         */
        @Override
        public Result get() {
            return parseResponse(cache.getJson());
        }

        /**
         * Each implementation in this file catches construction failures and returns null instead
         * of throwing.
         */
        public abstract Result parseResponse(JSONObject json);
    }

    /**
     * Base class to use with caches that store each entry under a {@link String} key
     *
     * @param <Result> Object class stored in the Cache
     * @param <NetworkResponse> Object class responded by the Network
     */
    public abstract static class StringCacheHelper<Result extends BaseResponse, NetworkResponse extends BaseResponse> implements CacheSource<Result, NetworkResponse> {
        /**
         * One provider can back many helpers, and key picks this helper's entry inside it.
         */
        public final NetworkCacheProvider cache;
        public final String key;

        public StringCacheHelper(String key, NetworkCacheProvider cache) {
            this.cache = cache;
            this.key = key;
        }

        public NetworkCacheProvider getCache() {
            return this.cache;
        }

        /**
         * Reads only this helper's key. For example, NoticeHelpers built with keys a and b see
         * separate entries in the shared notice cache.
         */
        @Override
        public Result get() {
            return parseResponse(cache.getJson(key));
        }

        /**
         * Stores the response JSON under key, then parses that same JSON instead of reading it
         * back from the store. If parsing fails, the data stays stored but null is returned.
         */
        @Override
        public Result saveResponse(NetworkResponse networkResponse) {
            cache.putJson(key, networkResponse.getJson());
            return parseResponse(networkResponse.getJson());
        }

        public abstract Result parseResponse(JSONObject json);
    }

    /**
     * Source of a cached result that can also store a new network response
     *
     * @param <Result> Object class stored in the Cache
     * @param <NetworkResponse> Object class responded by the Network
     */
    public interface CacheSource<Result, NetworkResponse> {
        /**
         * Implementations store the response and return the value callers should use. Most return
         * their argument, while StringCacheHelper returns a fresh parse.
         */
        Result saveResponse(NetworkResponse newObject);

        /**
         * Reads the stored value. The org.json helpers return null when the data cannot be parsed,
         * and the Gson helpers leave that case to Gson.
         */
        Result get();
    }

    /**
     * Cache for the promotion page
     */
    public static class PromotionPageCacheProvider extends NetworkCacheProvider {
        /**
         * Only a preference name is supplied here, and no expiry or other invalidation rule is set
         * in this class.
         */
        @Override
        public ModelPathDecoders createPrefs() {
            return new ModelPathDecoders("com.torletro.youcammakeup.utility.networkcache.PromotionPageCacheProvider");
        }
    }


    /**
     * Cache for notices
     */
    public static class NoticeCacheProvider extends NetworkCacheProvider {
        @Override
        public ModelPathDecoders createPrefs() {
            return new ModelPathDecoders("com.torletro.youcammakeup.utility.networkcache.NoticeCacheProvider");
        }
    }

    public static class NoticeHelper extends StringCacheHelper<NoticesResponse, NoticesResponse> {
        public NoticeHelper(String extraKey) {
            super(extraKey, JSONCacheProviders.INSTANCE.noticeCache);
        }

        /**
         * Builds the response from the JSON text, using a new empty list as the second argument.
         * Any exception gives null.
         */
        @Override
        public NoticesResponse parseResponse(@NonNull JSONObject json) {
            try {
                return new NoticesResponse(json.toString(), new ArrayList<>());
            } catch (Throwable e) {
            }

            return null;
        }
    }

    /**
     * Cache for the makeup item list
     */
    public static class MakeupItemListCacheProvider extends NetworkCacheProvider {
        @Override
        public ModelPathDecoders createPrefs() {
            return new ModelPathDecoders("com.torletro.youcammakeup.utility.networkcache.GetMakeupItemListCacheProvider");
        }
    }
    public static class MakeupItemListHelper extends StringCacheHelper<MakeupItemsResponse, MakeupItemsResponse> {
        public MakeupItemListHelper(String extraKey) {
            super(extraKey, JSONCacheProviders.INSTANCE.getMakeupItemListCache);
        }

        /**
         * Any failure while building the response, including a null json, gives null.
         */
        @Override
        public MakeupItemsResponse parseResponse(@NonNull JSONObject json) {
            try {
                return new MakeupItemsResponse(json.toString());
            } catch (Throwable e) {
            }

            return null;
        }
    }

    /**
     * Cache for download items
     */
    public static class DownloadItemCacheProvider extends NetworkCacheProvider {
        @Override
        public ModelPathDecoders createPrefs() {
            return new ModelPathDecoders("com.torletro.youcammakeup.utility.networkcache.DownloadItemCacheProvider");
        }
    }


    /**
     * Cache for built-in colors, also refreshed when the stored country settings change.
     */
    public static class BuiltInColorCacheProvider extends YMKJSONPreferenceCacheProvider {
        /**
         * getConfig adds country checks on top of this one-day expiry, so the cache can need
         * refreshing before the day is up.
         */
        @Override
        public CacheInvalidator createCache() {
            return new CacheInvalidator.CacheInvalidatorBuilder(
                    new ModelPathDecoders("com.torletro.youcammakeup.utility.networkcache.GetBuiltInColorCacheProvider"),
                    PrimaryKey.BUILT_IN_COLOR.key)
                    .addExpiryRuleWithUnit(1, TimeUnit.DAYS)
                    .build();
        }

        /**
         * setEnabled receives needsRefresh(), which is worked out again on every getConfig call.
         * It reads the stored codes, so it reflects the latest save.
         */
        @Override
        public CacheOptions getConfig() {
            return new CacheOptions.CacheOptionsBuilder().setEnabled(needsRefresh()).build();
        }

        /**
         * Short-circuits, so once the cache is stale neither preference read happens. For example,
         * with a fresh cache, a stored code of US and a current code of TW, it returns true
         * through hasLanguageChanged.
         */
        public final boolean needsRefresh() {
            return getCache().isStale()
                || hasLanguageChanged()
                || hasRegionChanged();
        }

        /**
         * Compares the network manager's country code with the one BuiltInColorHelper.saveResponse
         * recorded. TextUtils.equals treats two nulls as equal, so a missing stored value next to
         * a null current code counts as unchanged.
         */
        public final boolean hasLanguageChanged() {
            String currentCountryCode = NetworkManager.getCountryCode(false);
            return !TextUtils.equals(LauncherPrefs.obtain(Globals.getAppContext()).getGetBuildInColorLastCountryCode(), currentCountryCode);
        }

        /**
         * Compares the preferred country from LocaleUtils with the value recorded at the last
         * save. Any difference counts as a change.
         */
        public final boolean hasRegionChanged() {
            String currentCountry = LocaleUtils.getPreferredCountry();
            return !TextUtils.equals(LauncherPrefs.obtain(Globals.getAppContext()).getGetBuildInColorLastSettingCountryCode(), currentCountry);
        }
    }

    /**
     * Its constructor reads INSTANCE.getBuiltInColorCache, and its save also records the codes
     * that needsRefresh checks.
     */
    public static class BuiltInColorHelper extends JsonCacheHelper<ColorCodeResponse, ColorCodeResponse> {
        public BuiltInColorHelper() {
            super(JSONCacheProviders.INSTANCE.getBuiltInColorCache);
        }

        /**
         * Writes the JSON first and records the codes after it. If the write throws, the stored
         * codes stay as they were, so needsRefresh keeps reporting a change. The next comparison
         * uses the codes as they were at the moment of this save.
         */
        @Override
        public ColorCodeResponse saveResponse(ColorCodeResponse s) {
            cache.putJson(s.getJson());

            String newCountryCode = NetworkManager.getCountryCode(false);
            String newCountry = LocaleUtils.getPreferredCountry();

            LauncherPrefs p = LauncherPrefs.obtain(Globals.getAppContext());
            p.setGetBuildInColorLastCountryCode(newCountryCode);
            p.setGetBuildInColorLastSettingCountryCode(newCountry);

            return s;
        }

        /**
         * A null json or unparsable text gives null.
         */
        @Override
        public ColorCodeResponse parseResponse(@NonNull JSONObject json) {
            try {
                return new ColorCodeResponse(json.toString());
            } catch (Throwable e) {
            }

            return null;
        }
    }


    /**
     * Launcher feed data, need to be flushed when country code is changed
     */
    public static final class LauncherFeedCacheProvider extends YMKJSONPreferenceCacheProvider {
        /**
         * Two rules: a one-day expiry and a CountryKeyedEntry that records the account country,
         * giving a second staleness check that does not depend on time.
         */
        @Override
        public CacheInvalidator createCache() {
            return new CacheInvalidator.CacheInvalidatorBuilder(
                    new ModelPathDecoders("com.torletro.youcammakeup.utility.networkcache.GetLauncherFeedCacheProvider"),
                    PrimaryKey.GET_LAUNCHER_FEED.key)
                    .addExpiryRuleWithUnit(1, TimeUnit.DAYS)
                    .addRule(new CacheInvalidator.RuleFactory() {
                        @NonNull
                        @Override
                        public CacheInvalidator.CacheRule createRule(@NonNull ModelPathDecoders p, @NonNull String key) {
                            return new CountryKeyedEntry(p, key);
                        }
                    })
                    .build();
        }
    }

    /**
     * Customer info cache
     */
    public static class CustomerInfoCacheProvider extends YMKPeriodicNetworkCacheProvider {
        /**
         * Registers the one-day expiry for GET_CUSTOMER_INFO as a side effect of building the
         * preferences, so it takes effect only when createPrefs is called.
         */
        @Override
        public ModelPathDecoders createPrefs() {
            setExpiry(PrimaryKey.GET_CUSTOMER_INFO.key, 1, TimeUnit.DAYS);
            return new ModelPathDecoders("com.torletro.youcammakeup.utility.networkcache.GetCustomerInfoCacheProvider");
        }
    }

    public static class CustomerInfoHelper extends StringCacheHelper<CustomerInfoResponse, CustomerInfoResponse> {
        public CustomerInfoHelper(String key) {
            super(key, JSONCacheProviders.INSTANCE.getCustomerInfoCache);
        }

        /**
         * A null json or unparsable text gives null.
         */
        @Override
        public CustomerInfoResponse parseResponse(@NonNull JSONObject json) {
            try {
                return new CustomerInfoResponse(json.toString());
            } catch (Throwable e) {
            }

            return null;
        }
    }

    /**
     * Unlike the other JsonCacheHelper subclasses, its save updates the database tables and the
     * in-memory tree and writes nothing to the cache. The backing cache is chosen by
     * displayType.getCache().
     */
    public static class MakeupTreeHelper extends JsonCacheHelper<GetTreeResponse, GetTreeResponse> {
        /**
         * Chooses both the backing cache and which tree updateTree rebuilds.
         */
        public final MakeupItemTreeManager.DisplayMakeupType displayType;

        public MakeupTreeHelper(MakeupItemTreeManager.DisplayMakeupType displayType) {
            super(displayType.getCache());
            this.displayType = displayType;
        }

        /**
         * Order matters here. The category and item tables are updated before the tree is rebuilt
         * from the stored status. The template version and badge map are written only after that.
         * Any failure is rethrown to the caller, though a partial update can leave the version
         * unwritten. This method never writes the response to the cache
         * itself.
         */
        @Override
        public GetTreeResponse saveResponse(GetTreeResponse s) {
            try {
                MakeupItemTreeManager newManager = MakeupItemTreeManager.INSTANCE;
                // Can be null if the status cache is empty or cannot be parsed. It is passed to
                // updateTree unchanged.
                DbProvider status = JSONCacheProviders.INSTANCE.statusHelper.get();
                MakeupCategoryTable.update(DatabaseHelper.getDatabase());
                MakeupMetadataDao.update(DatabaseHelper.getDatabase());
                newManager.updateTree(
                        displayType,
                        status,
                        s.getTree());

                PreferenceHelper.writeFloat("MAKEUP_TREE_VERSION", TemplateUtils.TREE_VERSION);

                // Read after updateTree, so the badge state receives the categories of the rebuilt
                // tree.
                Map<Long, Long> tabCategoryMap = newManager.getTabCategoryMap();
                NetworkManager.getInstance().getNewBadgeState().updateCategoryMap("MakeupCategory", tabCategoryMap);
            } catch (Throwable t) {
                // Wrapping in RuntimeException lets checked exceptions leave saveResponse, whose
                // signature declares none.
                throw new RuntimeException(t);
            }

            return s;
        }

        /**
         * Expects the tree under a "tree" key. A missing key throws JSONException, a non-object
         * value throws ClassCastException, and both give null.
         */
        @Override
        public GetTreeResponse parseResponse(@NonNull JSONObject json) {
            try {
                return new GetTreeResponse(new GetTreeResponse.MakeupItemTree((JSONObject) json.get("tree")));
            } catch (Throwable e) {
            }
            return null;
        }
    }



    /**
     * Like every YMKStringPreferenceCacheProvider subclass in this file, it wraps a
     * DatabaseSharedPreferences instance instead of a bare preference name.
     */
    public static class SkuBrandOrderCacheProvider extends YMKStringPreferenceCacheProvider {
        @Override
        public CacheInvalidator createCache() {
            return new CacheInvalidator.CacheInvalidatorBuilder(
                    new ModelPathDecoders(DatabaseSharedPreferences.getInstance("com.torletro.youcammakeup.utility.networkcache.GetSkuBrandOrderCacheProvider")),
                    PrimaryKey.GET_SKU_BRAND_ORDER.key)
                    .addExpiryRuleWithUnit(1, TimeUnit.DAYS)
                    .build();
        }
    }

    /**
     * Backed by Gson: store serializes the VendorListResponse, and get deserializes it with the
     * type captured in create.
     */
    public static class SkuBrandOrderHelper extends NetworkCacheHelper<VendorListResponse, VendorListResponse> {
        public SkuBrandOrderHelper(@NonNull Gson gson, @NonNull TypeToken<VendorListResponse> type, @NonNull ObjectCacheProvider cache) {
            super(gson, type, cache);
        }

        /**
         * Each call builds a new provider. The enum calls this once and keeps the result, and its
         * cache is the one registered for refresh.
         */
        public static SkuBrandOrderHelper create() {
            return new SkuBrandOrderHelper(
                    GsonBaseResponse.GSON,
                    new TypeToken<VendorListResponse>(){},
                    new SkuBrandOrderCacheProvider());
        }

        /**
         * Stores a serialized snapshot and returns the same instance. Changes made to s afterwards
         * do not reach the stored copy.
         */
        @Override
        public VendorListResponse saveResponse(VendorListResponse s) {
            store(s);
            return s;
        }
    }

    /**
     * Inside this subclass, GET_BANNER resolves to YMKStringPreferenceCacheProvider.PrimaryKey,
     * not to the constant of the same name in the JSON provider's enum.
     */
    public static class BannerCacheProvider extends YMKStringPreferenceCacheProvider {
        @Override
        public CacheInvalidator createCache() {
            return new CacheInvalidator.CacheInvalidatorBuilder(
                    new ModelPathDecoders(DatabaseSharedPreferences.getInstance("com.torletro.youcammakeup.utility.networkcache.GetBannerCacheProvider")),
                    PrimaryKey.GET_BANNER.key)
                    .addExpiryRuleWithUnit(1, TimeUnit.DAYS)
                    .build();
        }
    }

    public static class BannerHelper extends NetworkCacheHelper<ItemListResponse, ItemListResponse> {
        public BannerHelper(@NonNull Gson gson, @NonNull TypeToken<ItemListResponse> type, @NonNull ObjectCacheProvider cache) {
            super(gson, type, cache);
        }

        public static BannerHelper create() {
            return new BannerHelper(
                    GsonBaseResponse.GSON,
                    new TypeToken<ItemListResponse>(){},
                    new BannerCacheProvider());
        }

        @Override
        public ItemListResponse saveResponse(ItemListResponse s) {
            store(s);
            return s;
        }
    }

    public static class RacingModeCacheProvider extends YMKStringPreferenceCacheProvider {
        @Override
        public CacheInvalidator createCache() {
            return new CacheInvalidator.CacheInvalidatorBuilder(
                    new ModelPathDecoders(DatabaseSharedPreferences.getInstance("com.torletro.youcammakeup.utility.networkcache.GetRacingModeProvider")),
                    PrimaryKey.GET_RACING_MODE.key)
                    .addExpiryRuleWithUnit(1, TimeUnit.DAYS)
                    .build();
        }
    }

    public static class RacingModeHelper extends NetworkCacheHelper<AdUnitResponse, AdUnitResponse> {
        public RacingModeHelper(@NonNull Gson gson, @NonNull TypeToken<AdUnitResponse> type, @NonNull ObjectCacheProvider cache) {
            super(gson, type, cache);
        }

        public static RacingModeHelper create() {
            return new RacingModeHelper(
                    GsonBaseResponse.GSON,
                    new TypeToken<AdUnitResponse>(){},
                    new RacingModeCacheProvider());
        }

        @Override
        public AdUnitResponse saveResponse(AdUnitResponse s) {
            store(s);
            return s;
        }
    }

    /**
     * Uses the same preference name as RacingModeCacheProvider and SubscriptionIdsCacheProvider.
     * The primary key is the only thing that tells the three entries apart.
     */
    public static class SkuSetIdListCacheProvider extends YMKStringPreferenceCacheProvider {
        @Override
        public CacheInvalidator createCache() {
            return new CacheInvalidator.CacheInvalidatorBuilder(
                    new ModelPathDecoders(DatabaseSharedPreferences.getInstance("com.torletro.youcammakeup.utility.networkcache.GetRacingModeProvider")),
                    PrimaryKey.GET_SKU_SET_ID_LIST.key)
                    .addExpiryRuleWithUnit(1, TimeUnit.DAYS)
                    .build();
        }
    }

    public static class SkuSetIdListHelper extends NetworkCacheHelper<SkuSetListResponse, SkuSetListResponse> {
        public SkuSetIdListHelper(@NonNull Gson gson, @NonNull TypeToken<SkuSetListResponse> type, @NonNull ObjectCacheProvider cache) {
            super(gson, type, cache);
        }

        public static SkuSetIdListHelper create() {
            return new SkuSetIdListHelper(
                    GsonBaseResponse.GSON,
                    new TypeToken<SkuSetListResponse>(){},
                    new SkuSetIdListCacheProvider());
        }

        @Override
        public SkuSetListResponse saveResponse(SkuSetListResponse s) {
            store(s);
            return s;
        }
    }

    /**
     * Only the primary key is set. Unlike most caches here, no expiry rule is added.
     */
    public static class TaggingCacheProvider extends YMKStringPreferenceCacheProvider {
        @Override
        public CacheInvalidator createCache() {
            return new CacheInvalidator.CacheInvalidatorBuilder(
                    new ModelPathDecoders(DatabaseSharedPreferences.getInstance("com.torletro.youcammakeup.utility.networkcache.GetTaggingCacheProvider")),
                    PrimaryKey.GET_TAGGING.key)
                    .build();
        }
    }

    public static class SubscriptionIdsCacheProvider extends YMKStringPreferenceCacheProvider {
        @Override
        public CacheInvalidator createCache() {
            return new CacheInvalidator.CacheInvalidatorBuilder(
                    new ModelPathDecoders(DatabaseSharedPreferences.getInstance("com.torletro.youcammakeup.utility.networkcache.GetRacingModeProvider")),
                    PrimaryKey.GET_SUBSCRIPTION_IDS_BY_COUNTRY.key)
                    .addExpiryRuleWithUnit(1, TimeUnit.DAYS)
                    .build();
        }
    }

    public static class TaggingHelper extends NetworkCacheHelper<SkuResponse, SkuResponse> {
        public TaggingHelper(@NonNull Gson gson, @NonNull TypeToken<SkuResponse> type, @NonNull ObjectCacheProvider cache) {
            super(gson, type, cache);
        }

        public static TaggingHelper create() {
            return new TaggingHelper(
                    GsonBaseResponse.GSON,
                    new TypeToken<SkuResponse>(){},
                    new TaggingCacheProvider());
        }

        @Override
        public SkuResponse saveResponse(SkuResponse s) {
            store(s);
            return s;
        }
    }

    public static class SubscriptionIdsHelper extends NetworkCacheHelper<PurchaseResponse, PurchaseResponse> {
        public SubscriptionIdsHelper(@NonNull Gson gson, @NonNull TypeToken<PurchaseResponse> type, @NonNull ObjectCacheProvider cache) {
            super(gson, type, cache);
        }

        public static SubscriptionIdsHelper create() {
            return new SubscriptionIdsHelper(
                    GsonBaseResponse.GSON,
                    new TypeToken<PurchaseResponse>(){},
                    new SubscriptionIdsCacheProvider());
        }

        @Override
        public PurchaseResponse saveResponse(PurchaseResponse s) {
            store(s);
            return s;
        }
    }

    /**
     * Result and NetworkResponse have no BaseResponse bound here. The TypeToken describes
     * NetworkResponse while get returns Result, and each subclass in this file uses the same type
     * for both.
     */
    public abstract static class NetworkCacheHelper<Result, NetworkResponse> implements CacheSource<Result, NetworkResponse> {
        public final Gson gson;
        public final ObjectCacheProvider cache;
        public final Type responseType;

        public NetworkCacheHelper(@NonNull Gson gson, @NonNull TypeToken<NetworkResponse> type, @NonNull ObjectCacheProvider cache) {
            this.gson = gson;
            this.cache = cache;
            // The generic type is captured once through an anonymous TypeToken subclass, so Gson
            // can rebuild the full type despite erasure.
            responseType = type.getType();
        }

        public ObjectCacheProvider getCache() {
            return this.cache;
        }

        /**
         * Replaces the provider's single unkeyed entry with the JSON that gson produces from s.
         */
        public void store(Result s) {
            cache.putJson(gson.toJson(s));
        }

        /**
         * Parses on every call with the captured type. Malformed stored text makes Gson throw, and
         * the exception is not caught here.
         */
        @Override
        public Result get() {
            return gson.fromJson(cache.getJson(), responseType);
        }
    }

    /**
     * The language rule is added on top of the one-day expiry, so a language change is another
     * staleness trigger. The stored key string is GET_LOOK_TREE_V2.
     */
    public static class CydaTroCacheProvider extends YMKStringPreferenceCacheProvider {
        @Override
        public CacheInvalidator createCache() {
            return new CacheInvalidator.CacheInvalidatorBuilder(
                    new ModelPathDecoders(DatabaseSharedPreferences.getInstance("com.torletro.youcammakeup.utility.networkcache.GetCydaTroCacheProvider")),
                    PrimaryKey.GET_LOOK_TREE.key)
                    .addExpiryRuleWithUnit(1, TimeUnit.DAYS)
                    .addLanguageRule()
                    .build();
        }
    }

    public static class CydaTroHelper extends NetworkCacheHelper<CategoryTreeResponse, CategoryTreeResponse> {
        public CydaTroHelper(@NonNull Gson gson, @NonNull TypeToken<CategoryTreeResponse> type, @NonNull ObjectCacheProvider cache) {
            super(gson, type, cache);
        }

        public static CydaTroHelper create() {
            return new CydaTroHelper(
                    GsonBaseResponse.GSON,
                    new TypeToken<CategoryTreeResponse>(){},
                    new CydaTroCacheProvider());
        }

        @Override
        public CategoryTreeResponse saveResponse(CategoryTreeResponse s) {
            store(s);
            return s;
        }
    }

    public static class GenericSettingCacheProvider extends YMKStringPreferenceCacheProvider {
        @Override
        public CacheInvalidator createCache() {
            return new CacheInvalidator.CacheInvalidatorBuilder(
                    new ModelPathDecoders(DatabaseSharedPreferences.getInstance("com.torletro.youcammakeup.utility.networkcache.GetGenericSettingByChannelsCacheProvider")),
                    PrimaryKey.GET_GENERIC_SETTING_BY_CHANNELS.key)
                    .addExpiryRuleWithUnit(1, TimeUnit.DAYS)
                    .build();
        }
    }

    public static class GenericSettingHelper extends NetworkCacheHelper<ResultResponse2, ResultResponse2> {
        public GenericSettingHelper(@NonNull Gson gson, @NonNull TypeToken<ResultResponse2> type, @NonNull ObjectCacheProvider cache) {
            super(gson, type, cache);
        }

        public static GenericSettingHelper create() {
            return new GenericSettingHelper(GsonBaseResponse.GSON, new TypeToken<ResultResponse2>(){}, new GenericSettingCacheProvider());
        }

        @Override
        public ResultResponse2 saveResponse(ResultResponse2 s) {
            store(s);
            return s;
        }
    }

    public static class EffectPackGenericSettingCacheProvider extends YMKStringPreferenceCacheProvider {
        @Override
        public CacheInvalidator createCache() {
            return new CacheInvalidator.CacheInvalidatorBuilder(
                    new ModelPathDecoders(DatabaseSharedPreferences.getInstance("com.torletro.youcammakeup.utility.networkcache.GetEffectPackGenericSettingByChannelsCacheProvider")),
                    PrimaryKey.GET_EFFECT_PACK_GENERIC_SETTING_BY_CHANNELS.key)
                    .addExpiryRuleWithUnit(1, TimeUnit.DAYS)
                    .build();
        }
    }

    /**
     * Uses the same response type as GenericSettingHelper but a separate provider and key, so the
     * two settings are stored independently.
     */
    public static class EffectPackGenericSettingHelper extends NetworkCacheHelper<ResultResponse2, ResultResponse2> {
        public EffectPackGenericSettingHelper(@NonNull Gson gson, @NonNull TypeToken<ResultResponse2> type, @NonNull ObjectCacheProvider cache) {
            super(gson, type, cache);
        }

        public static EffectPackGenericSettingHelper create() {
            return new EffectPackGenericSettingHelper(GsonBaseResponse.GSON, new TypeToken<ResultResponse2>(){}, new EffectPackGenericSettingCacheProvider());
        }

        @Override
        public ResultResponse2 saveResponse(ResultResponse2 s) {
            store(s);
            return s;
        }
    }

    /**
     * Uses the same preference name as AnimationHotCategoryCacheProvider. The two differ only in
     * their primary keys, GetContentCategory and GetAnimationHotCategory.
     */
    public static class ContentCategoryCacheProvider extends YMKStringPreferenceCacheProvider {
        @Override
        public CacheInvalidator createCache() {
            return new CacheInvalidator.CacheInvalidatorBuilder(
                    new ModelPathDecoders(DatabaseSharedPreferences.getInstance("com.torletro.youcammakeup.utility.networkcache.GetAnimationHotCategoryCacheProvider")),
                    PrimaryKey.GET_CONTENT_CATEGORY.key)
                    .addExpiryRuleWithUnit(1, TimeUnit.DAYS)
                    .build();
        }
    }

    public static class ContentCategoryHelper extends NetworkCacheHelper<ContentCategoryResponse, ContentCategoryResponse> {
        public ContentCategoryHelper(@NonNull Gson gson, @NonNull TypeToken<ContentCategoryResponse> type, @NonNull ObjectCacheProvider cache) {
            super(gson, type, cache);
        }

        public static ContentCategoryHelper create() {
            return new ContentCategoryHelper(GsonBaseResponse.GSON, new TypeToken<ContentCategoryResponse>(){}, new ContentCategoryCacheProvider());
        }

        @Override
        public ContentCategoryResponse saveResponse(ContentCategoryResponse s) {
            store(s);
            return s;
        }
    }

    public static class AnimationHotCategoryCacheProvider extends YMKStringPreferenceCacheProvider {
        @Override
        public CacheInvalidator createCache() {
            return new CacheInvalidator.CacheInvalidatorBuilder(
                    new ModelPathDecoders(DatabaseSharedPreferences.getInstance("com.torletro.youcammakeup.utility.networkcache.GetAnimationHotCategoryCacheProvider")),
                    PrimaryKey.GET_ANIMATION_HOT_CATEGORY.key)
                    .addExpiryRuleWithUnit(1, TimeUnit.DAYS)
                    .build();
        }
    }

    public static class PerfectColorProductsCacheProvider extends YMKStringPreferenceCacheProvider {
        @Override
        public CacheInvalidator createCache() {
            return new CacheInvalidator.CacheInvalidatorBuilder(
                    new ModelPathDecoders(DatabaseSharedPreferences.getInstance("com.torletro.youcammakeup.utility.networkcache.GetProductsForPerfectColorCacheProvider")),
                    PrimaryKey.GET_PRODUCTS_FOR_PERFECT_COLOR.key)
                    .addExpiryRuleWithUnit(1, TimeUnit.DAYS)
                    .build();
        }
    }

    public static class PerfectColorProductsHelper extends NetworkCacheHelper<GuidListResponse, GuidListResponse> {
        public PerfectColorProductsHelper(@NonNull Gson gson, @NonNull TypeToken<GuidListResponse> type, @NonNull ObjectCacheProvider cache) {
            super(gson, type, cache);
        }

        public static PerfectColorProductsHelper create() {
            return new PerfectColorProductsHelper(
                    GsonBaseResponse.GSON,
                    new TypeToken<GuidListResponse>(){},
                    new PerfectColorProductsCacheProvider());
        }

        @Override
        public GuidListResponse saveResponse(GuidListResponse s) {
            store(s);
            return s;
        }
    }

    public static class FilterCacheProvider extends NetworkCacheProvider {
        @Override
        public ModelPathDecoders createPrefs() {
            return new ModelPathDecoders("com.torletro.youcammakeup.utility.networkcache.FilterCacheProvider");
        }
    }

    /**
     * Cache for Effect Pack data
     */
    public static class EffectPackCacheProvider extends NetworkCacheProvider {
        @Override
        public ModelPathDecoders createPrefs() {
            return new ModelPathDecoders("com.torletro.youcammakeup.utility.networkcache.EffectPackCacheProvider");
        }
    }

    /**
     * Cache for skincare brands.
     */
    public static class SkincareBrandCacheProvider extends PreferenceCacheProvider {
        /**
         * A plain PreferenceCacheProvider. Unlike the skincare status and data list caches, no
         * invalidator or expiry is configured here.
         */
        @Override
        public ModelPathDecoders createPrefs() {
            return new ModelPathDecoders(
                    DatabaseSharedPreferences.getInstance("com.torletro.youcammakeup.utility.networkcache.SkincareBrandCacheProvider")
            );
        }
    }

    /**
     * Cache for skincare products.
     */
    public static class SkincareProductCacheProvider extends PreferenceCacheProvider {
        @Override
        public ModelPathDecoders createPrefs() {
            return new ModelPathDecoders(
                    DatabaseSharedPreferences.getInstance("com.torletro.youcammakeup.utility.networkcache.SkincareProductCacheProvider")
            );
        }
    }

    /**
     * Cache for skincare status, which also holds the skincare data list timestamp.
     */
    public static class SkincareStatusCacheProvider extends YMKStringPreferenceCacheProvider {
        /**
         * SkincareDataListTimestamp reads this cache through skincareStatusCacheHelper.get(), so
         * what is stored here decides when the data list counts as stale.
         */
        @Override
        public CacheInvalidator createCache() {
            return new CacheInvalidator.CacheInvalidatorBuilder(
                    new ModelPathDecoders(DatabaseSharedPreferences.getInstance("com.torletro.youcammakeup.utility.networkcache.SkincareStatusCacheProvider")),
                    PrimaryKey.SKINCARE_STATUS.key)
                    .addExpiryRuleWithUnit(1, TimeUnit.DAYS)
                    .build();
        }
    }


    /**
     * Cache for skincare data list, invalidated by the last-modified time in the skincare status.
     */
    public static class SkincareDataListCacheProvider extends YMKStringPreferenceCacheProvider {
        @Override
        public CacheInvalidator createCache() {
            // There is no expiry rule, so staleness comes only from the timestamp rule. Its entry
            // sits in the same preferences as the skincare status cache.
            return new CacheInvalidator.CacheInvalidatorBuilder(
                    new ModelPathDecoders(DatabaseSharedPreferences.getInstance("com.torletro.youcammakeup.utility.networkcache.SkincareStatusCacheProvider")),
                    PrimaryKey.SKINCARE_DATA_LIST.key)
                    .addRule((p, k) -> lastModifiedEntry(p, k))
                    .build();
        }

        /**
         * Adds a suffix to the key; for example, SKINCARE_DATA_LIST becomes
         * SKINCARE_DATA_LIST_last_modified.
         */
        private CacheInvalidator.CacheRule lastModifiedEntry(ModelPathDecoders p, String primaryKey) {
            return new SkincareDataListTimestamp(p, primaryKey + "_last_modified");
        }
        
    }

    public static class SkincareDataListHelper extends NetworkCacheHelper<SkincareBrandResponse, SkincareBrandResponse> {
        public SkincareDataListHelper(@NonNull Gson gson, @NonNull TypeToken<SkincareBrandResponse> type, @NonNull ObjectCacheProvider cache) {
            super(gson, type, cache);
        }

        public static SkincareDataListHelper create() {
            return new SkincareDataListHelper(
                    GsonBaseResponse.GSON,
                    new TypeToken<SkincareBrandResponse>(){},
                    new SkincareDataListCacheProvider());
        }

        @Override
        public SkincareBrandResponse saveResponse(SkincareBrandResponse s) {
            store(s);
            return s;
        }
    }

    public static class SkincareStatusHelper extends NetworkCacheHelper<SkincareListResponse, SkincareListResponse> {
        public SkincareStatusHelper(@NonNull Gson gson, @NonNull TypeToken<SkincareListResponse> type, @NonNull ObjectCacheProvider cache) {
            super(gson, type, cache);
        }

        public static SkincareStatusHelper create() {
            // If get here yields null or throws, the timestamp rule catches the failure and uses 0
            // as the remote time.
            return new SkincareStatusHelper(GsonBaseResponse.GSON, new TypeToken<SkincareListResponse>(){}, new SkincareStatusCacheProvider());
        }

        @Override
        public SkincareListResponse saveResponse(SkincareListResponse s) {
            store(s);
            return s;
        }
    }

    public static class AnimationHotCategoryHelper extends NetworkCacheHelper<AnimationHotCategoryResponse, AnimationHotCategoryResponse> {
        public AnimationHotCategoryHelper(@NonNull Gson gson, @NonNull TypeToken<AnimationHotCategoryResponse> type, @NonNull ObjectCacheProvider cache) {
            super(gson, type, cache);
        }

        public static AnimationHotCategoryHelper create() {
            return new AnimationHotCategoryHelper(GsonBaseResponse.GSON, new TypeToken<AnimationHotCategoryResponse>(){}, new AnimationHotCategoryCacheProvider());
        }

        @Override
        public AnimationHotCategoryResponse saveResponse(AnimationHotCategoryResponse s) {
            store(s);
            return s;
        }
    }

    /**
     * Here each key string equals its constant name. These strings become the stored entry keys,
     * so changing one points the cache at a different entry.
     */
    public abstract static class YMKJSONPreferenceCacheProvider extends JsonPreferenceCacheProvider {
        public enum PrimaryKey {
            STATUS("STATUS"),
            FULL_TREE("FULL_TREE"),
            EDIT_TREE("EDIT_TREE"),
            LIVE_TREE("LIVE_TREE"),
            BUILT_IN_COLOR("BUILT_IN_COLOR"),
            GET_LAUNCHER_FEED("GET_LAUNCHER_FEED"),
            GET_BANNER("GET_BANNER");

            public final String key;
            private PrimaryKey(String key) {
                this.key = key;
            }
        }
    }

    public abstract static class YMKStringPreferenceCacheProvider extends ObjectCacheProvider {
        /**
         * The string passed to the builder is the one in parentheses, not the constant name. For
         * example, GET_LOOK_TREE stores under GET_LOOK_TREE_V2, and the channel and category keys
         * use mixed case.
         */
        public enum PrimaryKey {
            SKINCARE_STATUS("SKINCARE_STATUS"),
            SKINCARE_DATA_LIST("SKINCARE_DATA_LIST"),
            GET_PRODUCTS_FOR_PERFECT_COLOR("GET_PRODUCTS_FOR_PERFECT_COLOR"),
            GET_SKU_BRAND_ORDER("GET_SKU_BRAND_ORDER"),
            GET_BANNER("GET_BANNER"),
            GET_RACING_MODE("GET_RACING_MODE"),
            GET_SKU_SET_ID_LIST("GET_SKU_SET_ID_LIST"),
            TOP_N_COLLECTION("TOP_N_COLLECTION"),
            GET_TAGGING("GET_TAGGING"),
            GET_SUBSCRIPTION_IDS_BY_COUNTRY("GET_SUBSCRIPTION_IDS_BY_COUNTRY"),

            GET_LOOK_TREE("GET_LOOK_TREE_V2"),
            GET_GENERIC_SETTING_BY_CHANNELS("GetGenericSettingByChannels"),
            GET_EFFECT_PACK_GENERIC_SETTING_BY_CHANNELS("GetEffectPackGenericSettingByChannels"),
            GET_CONTENT_CATEGORY("GetContentCategory"),
            GET_ANIMATION_HOT_CATEGORY("GetAnimationHotCategory"),

            GET_EFFECT_TREE("GET_EFFECT_TREE"),
            GET_PROMOTE_ITEM("GET_PROMOTE_ITEM");

            public final String key;
            private PrimaryKey(String key) {
                this.key = key;
            }
        }
    }

    public abstract static class YMKPeriodicNetworkCacheProvider extends TimestampedCacheProvider {
        /**
         * Holds the single key that CustomerInfoCacheProvider passes to setExpiry.
         */
        public enum PrimaryKey {
            GET_CUSTOMER_INFO("GET_CUSTOMER_INFO");

            public final String key;
            private PrimaryKey(String key) {
                this.key = key;
            }
        }
    }

    /**
     * Stale when the country stored with the cache differs from the account's current country.
     */
    public static final class CountryKeyedEntry extends CacheInvalidator.CacheRule {

        /**
         * Keeps its own entry next to the data under primaryKey plus _COUNTRY; for example,
         * GET_LAUNCHER_FEED becomes GET_LAUNCHER_FEED_COUNTRY.
         */
        public CountryKeyedEntry(ModelPathDecoders p, String primaryKey) {
            super(p, primaryKey + "_COUNTRY");
        }

        /**
         * A missing entry reads as an empty string. A rule that was never recorded is therefore
         * stale unless the account country is also empty. A null account country compared with a
         * stored value also counts as changed.
         */
        @Override
        public boolean isStale() {
            String lastCountry = prefs.getString(key, "");
            String currentCountry = AccountManager.getCountryCode();
            return !TextUtils.equals(lastCountry, currentCountry);
        }

        /**
         * Saves the account country as it is when record is called, and isStale compares later
         * reads against that value.
         */
        @Override
        public void record() {
            //save current country to prefs
            prefs.putStringIfChanged(key, AccountManager.getCountryCode());
        }
    }

    public static class EffectTreeHelper extends NetworkCacheHelper<EffectTreeResponse, EffectTreeResponse> {
        public EffectTreeHelper(@NonNull Gson gson, @NonNull TypeToken<EffectTreeResponse> type, @NonNull ObjectCacheProvider cache) {
            super(gson, type, cache);
        }

        public static EffectTreeHelper create() {
            return new EffectTreeHelper(GsonBaseResponse.GSON, new TypeToken<EffectTreeResponse>(){}, new EffectTreeCacheProvider());
        }

        @Override
        public EffectTreeResponse saveResponse(EffectTreeResponse s) {
            store(s);
            return s;
        }
    }

    public static class EffectTreeCacheProvider extends YMKStringPreferenceCacheProvider {
        @Override
        public CacheInvalidator createCache() {
            // Like the look tree cache, it combines a one-day expiry with a language rule.
            return new CacheInvalidator.CacheInvalidatorBuilder(
                    new ModelPathDecoders(DatabaseSharedPreferences.getInstance("com.torletro.youcammakeup.utility.networkcache.GetEffectTreeCacheProvider")),
                    PrimaryKey.GET_EFFECT_TREE.key)
                    .addExpiryRuleWithUnit(1, TimeUnit.DAYS)
                    .addLanguageRule()
                    .build();
        }
    }

    public static class PromoteItemHelper extends NetworkCacheHelper<ResultResponse, ResultResponse> {
        public PromoteItemHelper(@NonNull Gson gson, @NonNull TypeToken<ResultResponse> type, @NonNull ObjectCacheProvider cache) {
            super(gson, type, cache);
        }

        public static PromoteItemHelper create(String key) {
            return new PromoteItemHelper(GsonBaseResponse.GSON, new TypeToken<ResultResponse>(){}, new PromoteItemCacheProvider(key));
        }

        @Override
        public ResultResponse saveResponse(ResultResponse s) {
            store(s);
            return s;
        }
    }

    /**
     * promoteType is set in the constructor and added to the key in createCache. Every promote
     * cache uses the same preference name and differs only by this suffix.
     */
    public static class PromoteItemCacheProvider extends YMKStringPreferenceCacheProvider {
        final public String promoteType;

        public PromoteItemCacheProvider(String key) {
            promoteType = key;
        }

        @Override
        public CacheInvalidator createCache() {
            return new CacheInvalidator.CacheInvalidatorBuilder(
                    new ModelPathDecoders(DatabaseSharedPreferences.getInstance("com.torletro.youcammakeup.utility.networkcache.GetEffectTreeCacheProvider")),
                    PrimaryKey.GET_PROMOTE_ITEM.key + "_" + promoteType)
                    .addExpiryRuleWithUnit(1, TimeUnit.DAYS)
                    .addLanguageRule()
                    .build();
        }
    }
    
    /**
     * Runs refreshAll on AsyncTask's shared pool and returns the task itself as the future. The
     * future resolves to true, or fails with the exception a flush threw.
     */
    public static ListenableFuture<Boolean> refreshAsync() {
        ListenableFutureTask<Boolean> task = ListenableFutureTask.create(() -> refreshAll());
        AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
        return task;
    }

    /**
     * Flushes only the status cache and the three makeup trees. Every other cache keeps its data,
     * unlike with refreshAll.
     */
    public static void clearAll() {
        JSONCacheProviders c = JSONCacheProviders.INSTANCE;
        c.statusHelper.getCache().flush();
        c.fullTree.flush();
        c.editTree.flush();
        c.liveTree.flush();
    }
    
    /** Creates the cache providers (the JSONCacheProviders set) off the main thread, as the splash screen does. */
    public static void init() {
        // Reading INSTANCE starts enum initialization, which runs the constructor and builds all
        // providers. Wrapping the read in requireNonNull makes it a legal statement.
        Objects.requireNonNull(JSONCacheProviders.INSTANCE);
    }

    /**
     * Always returns true when it returns, so the value carries no failure information; a failed
     * flush surfaces as an exception instead.
     */
    public static Boolean refreshAll() {
        JSONCacheProviders.INSTANCE.refresh();
        return true;
    }

}
