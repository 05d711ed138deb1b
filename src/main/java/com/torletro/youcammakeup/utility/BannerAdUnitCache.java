package com.torletro.youcammakeup.utility;

/**
 * The launcher banner lists kept as JSON: the one shown (GENERIC, or CONSULTATION in consultation
 * mode), the one fetched ahead to replace it (NEXT), and an extra one (EXTRA). A list needs a new query when its locale
 * changed or a day has passed since it was stored.
 */
public enum BannerAdUnitCache {
    GENERIC(PeriodicCache.PfLauncherBanner),
    CONSULTATION(PeriodicCache.builder("PF_YMK_LAUNCHER_BANNER_CONSULTATION")
            .addFactory(new PeriodicCache.ElapsedTimeEntryFactory())
            .build()),
    NEXT(PeriodicCache.LauncherBannerNext),
    EXTRA(PeriodicCache.builder("PF_YMK_LAUNCHER_BANNER_EXTRA")
            .addFactory(new PeriodicCache.ElapsedTimeEntryFactory())
            .build()),
    /** The editor's tutorial posts (TutorialHelper): button id to post id. */
    TUTORIAL_POST_IDS(PeriodicCache.TutorialPostStatus);

    private final PeriodicCache cache;

    BannerAdUnitCache(PeriodicCache cache) {
        this.cache = cache;
    }

    /** The stored list; empty when none is stored. */
    public String getJson() {
        return cache.getContent();
    }

    public void setJson(String json) {
        cache.setContent(json);
    }

    /** The stored JSON object; null when nothing (or no JSON object) is stored. */
    @androidx.annotation.Nullable
    public org.json.JSONObject getCachedJson() {
        return cache.getJson();
    }

    public boolean needQuery() {
        return cache.isExpired();
    }

    /** needQuery under the names LauncherBannerRequest and DataHandlers use. */
    public boolean isOutdated() {
        return needQuery();
    }

    /** markUpdated under the name DataHandlers uses. */
    public void updateTimestamp() {
        markUpdated();
    }

    /** Starts the list's freshness period now. */
    public void markUpdated() {
        cache.clear();
    }

    /** Drops the stored list, which then needs a query. */
    public void clear() {
        cache.load();
    }
}
