/*
 * Caches notices through a NoticeHelper for the given key, and invalidates them when the cached
 * status reports newer notices. shouldRefreshNotice compares the notice last-modified time in the
 * status cache with the one saved in preferences. When the status is ahead, it flushes the notice
 * cache, saves the newer time and returns true.
 */
package com.torletro.youcammakeup.utility.networkcache;

import androidx.annotation.NonNull;

import app.cache.CacheOptions;
import app.network.response.DbProvider;
import app.network.response.NoticesResponse;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;

import java.util.Optional;

public class NoticeDataHandler extends ProviderBackedDataHandler<NoticesResponse, NoticesResponse> {
    public NoticeDataHandler(String key) {
        super(new CacheProviders.NoticeHelper(key));
    }

    @Override
    public CacheOptions getCacheMeta() {
        // shouldRefreshNotice runs first, and because of || the helper's enabled flag is read only
        // when no refresh is due.
        return new CacheOptions.CacheOptionsBuilder().setEnabled(shouldRefreshNotice() || helper2.getCache().getConfig().enabled).build();
    }

    @Override
    public NoticesResponse updateCache(NoticesResponse response) {
        // This call is made for its side effects; the returned flag is not used.
        shouldRefreshNotice();
        NoticesResponse result = super.updateCache(response);
        PreferenceHelper.setNoticeTotalCount(result.getTotalCount());
        return result;
    }

    public final boolean shouldRefreshNotice() {
        DbProvider dbProvider = CacheProviders.JSONCacheProviders.INSTANCE.statusHelper.get();
        // A missing status, notice status or time counts as 0.
        long statusLastModified = Optional.ofNullable(dbProvider).map(DbProvider::getNoticeStatus).map(DbProvider.NoticeStatus::getLastModified).orElse(0L);

        long noticesLastModified = PreferenceHelper.readNoticeLastModified(0L);

        if (noticesLastModified < statusLastModified) {
            // For example, a saved 0 with a status of 500 saves 500 without flushing, while a
            // saved 300 with a status of 500 flushes and then saves 500.
            if (noticesLastModified != 0) {
                helper2.getCache().flush();
            }

            PreferenceHelper.setNoticeLastModified(statusLastModified);

            return true;
        } else {
            return false;
        }
    }

    @Override
    @NonNull
    public String toString() {
        return "[GetNoticeDataHandler, key:" + helper2.key + "]";
    }
}
