/*
 * Gives each named cache one persisted string payload and a set of staleness rules, kept by a
 * CacheInvalidator: locale tag, country, elapsed time or calendar day. Every static field is built
 * at class initialization. CacheBuilder2 gathers the rule factories in order, the constructor
 * passes them to a CacheInvalidatorBuilder together with a store named "PERIODIC_CACHE_" plus the
 * cache name, and bindEntries then keeps the language and country rules those factories made.
 * Callers test isStale or isExpired, store a payload with setContent or setJson, and reach the
 * invalidator's update, clear and recordAll through load, refresh and clear.
 */
package com.torletro.youcammakeup.utility;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.google.common.collect.ImmutableList;
import com.pf.common.utility.LocaleTags;
import com.pf.common.utility.ModelPathDecoders;

import app.cache.CacheInvalidator;
import app.cache.CacheInvalidator.CacheInvalidatorBuilder;
import app.cache.CacheInvalidator.CacheRule;
import app.cache.CacheInvalidator.RuleFactory;
import app.preferences.AppSettings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public final class PeriodicCache {
    /**
     * builder() already puts a language rule first, so this cache has a language rule and a
     * one-day elapsed-time rule; many fields below follow this pattern, and some add a country
     * rule.
     */
    public static final PeriodicCache PfLauncherBanner = builder("PF_YMK_LAUNCHER_BANNER")
            .addFactory(new ElapsedTimeEntryFactory())
            .build();

    public static final PeriodicCache LauncherBannerNext = builder("YMK_LAUNCHER_BANNER_NEXT")
            .addFactory(new ElapsedTimeEntryFactory())
            .build();

    public static final PeriodicCache DefaultPromotionTask = builder("GET_PROMOTION_TASK_DEFAULT")
            .addFactory(new ElapsedTimeEntryFactory())
            .build();

    public static final PeriodicCache CostumeLooksPromotionTask = builder("GET_PROMOTION_TASK_COSTUME_LOOKS")
            .addFactory(new ElapsedTimeEntryFactory())
            .build();

    public static final PeriodicCache NaturalLooksPromotionTask = builder("GET_PROMOTION_TASK_NATURAL_LOOKS")
            .addFactory(new ElapsedTimeEntryFactory())
            .build();

    public static final PeriodicCache SkuStatusCache = builder("SKU_STATUS_CACHE")
            .addFactory(new ElapsedTimeEntryFactory())
            .build();

    public static final PeriodicCache SkuGuidStatus = builder("SKU_GUID_STATUS")
            .addFactory(new ElapsedTimeEntryFactory())
            .build();

    public static final PeriodicCache AdUnitListTask = builder("GET_AD_UNIT_LIST_TASK")
            .addFactory(new ElapsedTimeEntryFactory())
            .build();

    public static final PeriodicCache AdUnitContentTask = builder("GET_AD_UNIT_CONTENT_TASK")
            .addFactory(new ElapsedTimeEntryFactory())
            .build();

    /**
     * This anonymous factory is not an EntryFactory, so bindEntries binds nothing from it. Its
     * rule is an ElapsedTimeEntry whose window comes from AppSettings in place of the fixed day.
     */
    public static final PeriodicCache NativeAd = builder("NATIVE_AD")
            .addFactory(new RuleFactory() {
                @NonNull
                @Override
                public CacheRule createRule(@NonNull ModelPathDecoders prefs, @NonNull String key) {
                    return new ElapsedTimeEntry(prefs, key) {
                        @Override
                        public boolean isStale() {
                            int cacheHour = AppSettings.getInitResponseAdHours();
                            // The hour setting is read on every check, so a changed value takes
                            // effect without rebuilding the cache: 6 gives a window of 21,600,000
                            // ms, while 0 or a negative value falls back to the one-day rule.
                            return cacheHour > 0 ? isOlderThan(TimeUnit.HOURS.toMillis(cacheHour)) : super.isStale();
                        }
                    };
                }
            })
            .build();

    public static final PeriodicCache TutorialPostStatus = builder("TUTORIAL_POST_STATUS")
            .addFactory(new ElapsedTimeEntryFactory())
            .build();

    public static final PeriodicCache MakeupStoreShoppingLinkStatus = builder("MAKEUP_STORE_SHOPPING_LINK_STATUS")
            .addFactory(new ElapsedTimeEntryFactory())
            .build();

    /**
     * With the language rule from builder(), the invalidator gets three rules here, in the order
     * language, country, elapsed time.
     */
    public static final PeriodicCache InplaceMakeupCollectionNetworkCache = builder("INPLACE_MAKEUP_COLLECTION_NETWORK_CACHE")
            .addFactory(new CountryEntryFactory())
            .addFactory(new ElapsedTimeEntryFactory())
            .build();

    public static final PeriodicCache InplaceMakeupCollection = builder("INPLACE_MAKEUP_COLLECTION")
            .addFactory(new CountryEntryFactory())
            .addFactory(new ElapsedTimeEntryFactory())
            .build();

    public static final PeriodicCache InplaceMakeupCollectionMetadata = builder("INPLACE_MAKEUP_COLLECTION_METADATA")
            .addFactory(new CountryEntryFactory())
            .addFactory(new ElapsedTimeEntryFactory())
            .build();

    public static final PeriodicCache FenveBexInplaceMakeupItemNetworkCache = builder("LIP_ART_INPLACE_MAKEUP_ITEM_NETWORK_CACHE")
            .addFactory(new CountryEntryFactory())
            .addFactory(new ElapsedTimeEntryFactory())
            .build();

    public static final PeriodicCache FenveBexMakeupItemMetadata = builder("LIP_ART_MAKEUP_ITEM_METADATA")
            .addFactory(new CountryEntryFactory())
            .addFactory(new ElapsedTimeEntryFactory())
            .build();

    public static final PeriodicCache FenveBexStoreMakeupItemMetadata = builder("LIP_ART_STORE_MAKEUP_ITEM_METADATA")
            .addFactory(new CountryEntryFactory())
            .addFactory(new ElapsedTimeEntryFactory())
            .build();

    public static final PeriodicCache TopNMakeupCollection = builder("TOP_N_MAKEUP_COLLECTION")
            .addFactory(new CountryEntryFactory())
            .addFactory(new ElapsedTimeEntryFactory())
            .build();

    public static final PeriodicCache TopNMakeupCollectionMetadata = builder("TOP_N_MAKEUP_COLLECTION_METADATA")
            .addFactory(new CountryEntryFactory())
            .addFactory(new ElapsedTimeEntryFactory())
            .build();

    /**
     * Built directly rather than through builder(), so it has no language rule and languageEntry
     * stays null; isStale() on this cache checks its calendar-day rule instead.
     */
    public static final PeriodicCache PremiumCounter = new CacheBuilder2("YMK_PREMIUM_COUNTER")
            .addFactory(new CalendarDayEntryFactory())
            .build();

    // Looks Categories
    public static final PeriodicCache PelneVelTreeV2 = builder("LOOK_CATEGORY_TREE_V2")
            .addFactory(new LanguageEntryFactory())
            .addFactory(new ElapsedTimeEntryFactory())
            .addFactory(new CountryEntryFactory())
            .build();

    public static final PeriodicCache InplaceByCategoryMakeupCollection = builder("INPLACE_BY_CATEGORY_MAKEUP_COLLECTION")
            .addFactory(new CountryEntryFactory())
            .addFactory(new ElapsedTimeEntryFactory())
            .build();

    public static final PeriodicCache InplaceByCategoryMakeupCollectionMetadata = builder("INPLACE_BY_CATEGORY_MAKEUP_COLLECTION_METADATA")
            .addFactory(new CountryEntryFactory())
            .addFactory(new ElapsedTimeEntryFactory())
            .build();

    public static final PeriodicCache DauPromotionLocalNotification = builder("DAU_PROMOTION_LOCAL_NOTIFICATION")
            .addFactory(new ElapsedTimeEntryFactory())
            .build();

    public static final PeriodicCache LauncherAdUnit = builder("LAUNCHER_AD_UNIT")
            .addFactory(new ElapsedTimeEntryFactory())
            .addFactory(new CountryEntryFactory())
            .build();

    /**
     * builder() has already added a LanguageEntryFactory, so this list holds two; bindEntries
     * walks them in order, and languageEntry ends up with the later one's rule.
     */
    public static final PeriodicCache YcvbCrossPromotionAdUnit = builder("YCVB_CROSS_PROMOTION_AD_UNIT")
            .addFactory(new LanguageEntryFactory())
            .addFactory(new ElapsedTimeEntryFactory())
            .addFactory(new CountryEntryFactory())
            .build();

    /**
     * A store of its own, apart from every PERIODIC_CACHE_ store; the code here reads and writes
     * only its OLD_KEYS_REMOVED flag.
     */
    public static final ModelPathDecoders OldKeyStore = new ModelPathDecoders("PeriodicCacheOldKey");
    /**
     * Set by bindEntries; each stays null when no factory of its kind was added, as countryEntry
     * does for PfLauncherBanner.
     */
    public LanguageEntry languageEntry;
    public CountryEntry countryEntry;
    public final CacheInvalidator cache;

    /**
     * Every cache made here starts with a language rule, so its isStale follows the locale tag
     * alone; PremiumCounter uses new CacheBuilder2 directly to avoid this.
     */
    public static CacheBuilder2 builder(String name) {
        return new CacheBuilder2(name).addFactory(new LanguageEntryFactory());
    }

    public PeriodicCache(CacheBuilder2 builder) {
        // The store is named, for example, "PERIODIC_CACHE_NATIVE_AD", and the rules are added in
        // the builder's insertion order.
        CacheInvalidatorBuilder invalidatorBuilder = new CacheInvalidatorBuilder(new ModelPathDecoders("PERIODIC_CACHE_" + CacheBuilder2.getName(builder)), CacheBuilder2.getName(builder));
        for (RuleFactory factory : CacheBuilder2.getFactories(builder)) {
            invalidatorBuilder.addRule(factory);
        }
        cache = invalidatorBuilder.build();
        // bindEntries reads what each factory stored in createRule, so it comes after the
        // invalidator is built; a factory whose createRule has not run gives null.
        bindEntries(builder);
    }

    /**
     * Factories of other kinds, such as ElapsedTimeEntryFactory or the NativeAd factory, are
     * skipped, and when a kind appears twice the later factory wins.
     */
    public final void bindEntries(CacheBuilder2 builder) {
        for (RuleFactory factory : CacheBuilder2.getFactories(builder)) {
            if (factory instanceof PeriodicCache.LanguageEntryFactory) {
                languageEntry = ((LanguageEntryFactory) factory).getEntry();
            } else if (factory instanceof PeriodicCache.CountryEntryFactory) {
                countryEntry = ((CountryEntryFactory) factory).getEntry();
            }
        }
    }

    /**
     * Reports only a change of locale tag, not elapsed time or country; use isExpired() for the
     * combined rule check. A cache without a language rule checks all of its rules.
     */
    public boolean isStale() {
        return languageEntry != null ? languageEntry.isStale() : cache.isStale();
    }

    public boolean isExpired() {
        return cache.isStale();
    }

    public void load() {
        cache.update();
    }

    public void refresh() {
        cache.clear();
    }

    /** Drops what is stored, as refresh does. */
    public void clearCache() {
        refresh();
    }

    /**
     * Calls recordAll, not the invalidator's clear; refresh and clearCache are the methods that
     * call cache.clear().
     */
    public void clear() {
        cache.recordAll();
    }

    @NonNull
    public String getContent() {
        return cache.getSavedKey();
    }

    @Nullable
    public JSONObject getJson() {
        // Parses the saved string again on each call, so changes to the returned object are kept
        // only once it is passed back to setJson.
        return JsonUtils.parseJson(cache.getSavedKey());
    }

    /** getJson under the name LauncherBannerManager uses: null while nothing is stored. */
    @Nullable
    public JSONObject getEntry() {
        return getJson();
    }

    public void setContent(String content) {
        cache.save(content);
    }

    /**
     * Stores json.toString(), so a null argument throws NullPointerException before anything is
     * saved.
     */
    public void setJson(JSONObject json){
        cache.save(json.toString());
    }

    public static boolean isOldKeysRemoved() {
        return OldKeyStore.getBoolean("OLD_KEYS_REMOVED", false);
    }

    public static void markOldKeysRemoved() {
        OldKeyStore.putBooleanIfChanged("OLD_KEYS_REMOVED", true);
    }

    /** isOldKeysRemoved / markOldKeysRemoved under the names SplashActivity uses. */
    public static boolean isCleared() {
        return isOldKeysRemoved();
    }

    public static void markCleared() {
        markOldKeysRemoved();
    }

    /**
     * Works on PreferenceHelper's settings store, not on any PERIODIC_CACHE_ store.
     */
    public static final class CacheKeyMigration {
        @WorkerThread
        public static void clearCacheEntries() {
            // removeKeys gets every key from getCacheKeys in one call; the annotation marks the
            // method for a worker thread.
            PreferenceHelper.getSettings().removeKeys(getCacheKeys());
        }

        public static Iterable<String> getCacheKeys() {
            final List<String> NamePrefixes = ImmutableList.of(
                    "PF_YMK_LAUNCHER_BANNER",
                    "PF_YMK_CONSULTATION_BANNER",
                    "BC_HOW_TO_POST_MAPPING_TO_LOOK",
                    "GetPromotionTaskDefault",
                    "GetPromotionTaskCostume_Looks",
                    "GetPromotionTaskNatural_Looks",
                    "SKU_STATUS_CACHE",
                    "GetStatus",
                    "GetADUnitListTask",
                    "GetADUnitContentTask",
                    // Looks Categories
                    "FULL_TREE",
                    "EDIT_TREE",
                    "LIVE_TREE",
                    // Others
                    "NATIVE_AD",
                    "TUTORIAL_POST_STATUS",
                    "MAKEUP_STORE_SHOPPING_LINK_STATUS",
                    "PRODUCT_PREVIEW",
                    "SHOP_THE_LOOK",
                    "YCS_TILE"
            );

            ImmutableList.Builder<String> builder = ImmutableList.builder();
            for (String prefix : NamePrefixes) {
                // Adds four keys for each of the 19 prefixes, 76 in all, in list order:
                // "NATIVE_AD" gives "CacheUtils NATIVE_AD" (with a space and no suffix) and then
                // NATIVE_AD_LAST_QUERY_TIME, _LANGUAGE and _COUNTRY.
                builder.add("CacheUtils " + prefix);
                builder.add(prefix + "_LAST_QUERY_TIME");
                builder.add(prefix + "_LAST_QUERY_LANGUAGE");
                builder.add(prefix + "_LAST_QUERY_COUNTRY");
            }
            return builder.build();
        }
    }

    /**
     * The factories keep their insertion order and any duplicates, and that order becomes the
     * order in which rules are added to the invalidator.
     */
    public static final class CacheBuilder2 {
        public final String name;
        public final Collection<RuleFactory> factories;

        public CacheBuilder2(String name) {
            this.factories = new ArrayList<>();
            this.name = name;
        }

        public static String getName(CacheBuilder2 b) {
            return b.name;
        }

        public CacheBuilder2 addFactory(@NonNull CacheInvalidator.RuleFactory factory) {
            factories.add(factory);
            return this;
        }

        public static Collection<RuleFactory> getFactories(CacheBuilder2 b) {
            return b.factories;
        }

        /**
         * Each call makes a new PeriodicCache over the same factory objects, and each EntryFactory
         * remembers only the latest rule it created.
         */
        public PeriodicCache build() {
            return new PeriodicCache(this);
        }
    }

    /**
     * createRule is final, so every subclass stores its rule in entry before returning it, and
     * subclasses supply only create; bindEntries reads the stored rule back through getEntry.
     */
    public abstract static class EntryFactory<T extends CacheRule> implements RuleFactory {
        /**
         * volatile so that a rule created on one thread is visible to getEntry on another; null
         * until createRule runs.
         */
        public volatile T entry;

        @NonNull
        @Override
        public final T createRule(@NonNull ModelPathDecoders prefs, @NonNull String key) {
            entry = create(prefs, key);
            return entry;
        }

        public T getEntry() {
            return entry;
        }

        @NonNull
        public abstract T create(@NonNull ModelPathDecoders prefs, @NonNull String key);
    }

    /**
     * Its key is the given key with "_COUNTRY" appended, and it holds the country code saved by
     * the last record().
     */
    public static final class CountryEntry extends CacheRule {

        public CountryEntry(ModelPathDecoders prefs, String key) {
            super(prefs, key + "_COUNTRY");
        }

        @Override
        public boolean isStale() {
            // Case is ignored: a stored "us" matches a current "US", while a stored "US" against a
            // current "JP" makes the rule stale.
            return !LocaleUtils.getCountryCode().equalsIgnoreCase(prefs.getString(key, ""));
        }

        @Override
        public void record() {
            prefs.putStringIfChanged(key, LocaleUtils.getCountryCode());
        }
    }

    public static final class CountryEntryFactory extends EntryFactory<CountryEntry> {

        @NonNull
        @Override
        public CountryEntry create(@NonNull ModelPathDecoders prefs, @NonNull String key) {
            return new CountryEntry(prefs, key);
        }
    }

    public static final class LanguageEntry extends CacheRule {

        public LanguageEntry(ModelPathDecoders prefs, String key) {
            super(prefs, key + "_LANGUAGE");
        }

        @Override
        public boolean isStale() {
            // Same test as CountryEntry but for the locale tag under key + "_LANGUAGE": a stored
            // "en-US" against a current "EN-us" is fresh, and against "fr-FR" it is stale.
            return !LocaleTags.getLocaleTag().equalsIgnoreCase(prefs.getString(key, ""));
        }

        @Override
        public void record() {
            prefs.putStringIfChanged(key, LocaleTags.getLocaleTag());
        }
    }

    public static final class LanguageEntryFactory extends EntryFactory<LanguageEntry> {

        @NonNull
        @Override
        public LanguageEntry create(@NonNull ModelPathDecoders prefs, @NonNull String key) {
            return new LanguageEntry(prefs, key);
        }
    }

    /**
     * Not final, so NativeAd can override isStale with its own window while still using
     * isOlderThan.
     */
    public static class ElapsedTimeEntry extends CacheRule {
        public static final long ONE_DAY_MILLIS = TimeUnit.DAYS.toMillis(1);

        public ElapsedTimeEntry(ModelPathDecoders prefs, String key) {
            super(prefs, key + "_TIMESTAMP");
        }

        @Override
        public boolean isStale() {
            // ONE_DAY_MILLIS is 86,400,000, so a record at t = 1,000 ms turns stale at any time
            // after 86,401,000.
            return isOlderThan(ONE_DAY_MILLIS);
        }

        @Override
        public void record() {
            prefs.putLongIfChanged(key, System.currentTimeMillis());
        }

        public final boolean isOlderThan(long ms) {
            long time = prefs.getLong(key, 0);
            long now = System.currentTimeMillis();
            // With nothing recorded the stored time reads as 0, so the rule is stale. The test is
            // strict: a difference of exactly ms is still fresh, and a clock set before the stored
            // time gives a negative difference, which is not stale.
            return (now - time) > ms;
        }
    }

    public static final class ElapsedTimeEntryFactory extends EntryFactory<ElapsedTimeEntry> {

        @NonNull
        @Override
        public ElapsedTimeEntry create(@NonNull ModelPathDecoders prefs, @NonNull String key) {
            return new ElapsedTimeEntry(prefs, key);
        }
    }

    /**
     * Its key suffix "_TIMESTAMP" is the same one ElapsedTimeEntry uses; the day is taken from
     * Date's year, month and date fields in the default time zone.
     */
    public static class CalendarDayEntry extends CacheRule {

        public CalendarDayEntry(ModelPathDecoders prefs, String key) {
            super(prefs, key + "_TIMESTAMP");
        }

        @Override
        public boolean isStale() {
            Date lastTime = startOfDay(prefs.getLong(key, 0));
            Date today = startOfDay(System.currentTimeMillis());
            // A record at 23:50 yesterday checked at 00:10 today is stale though only 20 minutes
            // have passed, while a record at 00:10 checked at 23:50 the same day is fresh; with
            // nothing stored, time 0 falls on an earlier day, so the rule is stale.
            return lastTime.getTime() < today.getTime();
        }

        @Override
        public void record() {
            prefs.putLongIfChanged(key, System.currentTimeMillis());
        }

        @SuppressWarnings("deprecation")
        public final Date startOfDay(long epochTime) {
            Date d = new Date(epochTime);
            Date startOfDay = new Date();
            startOfDay.setYear(d.getYear());
            startOfDay.setMonth(d.getMonth());
            startOfDay.setDate(d.getDate());
            startOfDay.setHours(0);
            startOfDay.setMinutes(0);
            startOfDay.setSeconds(0);
            // setSeconds leaves the current milliseconds in place, for example 437; subtracting
            // epochTime % 1000 next removes them, so two calls for the same day give the same
            // value.
            epochTime = startOfDay.getTime();
            epochTime = epochTime - epochTime % 1000;   //  have the same year/month/date
            return new Date(epochTime);
        }
    }

    /**
     * Among the caches here, only PremiumCounter uses this factory.
     */
    public static final class CalendarDayEntryFactory extends EntryFactory<CalendarDayEntry> {

        @NonNull
        @Override
        public CalendarDayEntry create(@NonNull ModelPathDecoders prefs, @NonNull String key) {
            return new CalendarDayEntry(prefs, key);
        }
    }
}
