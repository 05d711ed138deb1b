/*
 * Holds a loaded native ad with its load time in a static map keyed by ad id; callers build one
 * with the chained setters, store it, then takeAd removes it so each stored entry is handed out
 * once.
 */
package app.ads;

import app.ads.nativead.NativeAd2;

import java.util.HashMap;
import java.util.Map;

public class CachedAd {
    public long loadTime;
    public NativeAd2 ad;
    public static final Map<String, CachedAd> cache = new HashMap<>();

    public static CachedAd create() {
        return new CachedAd();
    }

    /**
     * Null-tolerant; deactivates the wrapped ad but leaves any cache entry in place.
     */
    public static void releaseAd(CachedAd ad) {
        if (ad != null && ad.ad != null) {
            ad.ad.setActive(false);
        }
    }

    public static CachedAd takeAd(String aid) {
        return cache.remove(aid);
    }

    public static boolean hasAd(String aid) {
        return cache.containsKey(aid);
    }

    public void store(String aid) {
        cache.put(aid, this);
    }

    public boolean isExpired() {
        return AdUtils.isExpired(loadTime);
    }

    public CachedAd setLoadTime(long time) {
        this.loadTime = time;
        return this;
    }

    public CachedAd setAd(NativeAd2 ad) {
        this.ad = ad;
        return this;
    }
}
