/*
 * Caches the status response through the shared status helper, which NoticeDataHandler also reads
 * to decide notice refreshes. updateCache first stores the response through the superclass. It
 * then feeds the BeautyTip category badge with the beauty tip time and a lookup of each
 * notification's last-modified time, and feeds the Extra badge with the extra time.
 */
package com.torletro.youcammakeup.utility.networkcache;

import androidx.annotation.NonNull;

import app.cache.CacheOptions;
import app.network.response.DbProvider;
import com.torletro.youcammakeup.database.ymk.makeup.MKCategoryV2Status;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkManager;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.state.NewBadgeState;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import notification.NotificationStatus;

public class StatusDataHandler extends ProviderBackedCache<DbProvider, DbProvider> {
    public StatusDataHandler() {
        super(CacheProviders.JSONCacheProviders.INSTANCE.statusHelper);
    }

    @Override
    public CacheOptions getCacheMeta() {
        return super.getCacheMeta();
    }

    public final void releaseStatus(DbProvider newStatus) {
        MKCategoryV2Status mkCategoryV2Status = newStatus != null ? newStatus.getCategoryStatus() : null;
        DbProvider.ItemStatus itemStatus = newStatus != null ? newStatus.getItemStatus() : null;

        if (itemStatus != null) {
            itemStatus.getLastModified();
        }
        if (mkCategoryV2Status != null) {
            mkCategoryV2Status.getLastModified();
        }
    }

    @Override
    public DbProvider updateCache(final DbProvider newDbProvider) {
        // The response is stored first; the badge updates below read from the new response, not
        // from the returned cached value.
        DbProvider cachedDbProvider = super.updateCache(newDbProvider);

        NetworkManager networkManager = NetworkManager.getInstance();

        // Beauty tip badges
        long beautyTipTime = newDbProvider.getBeautyTipLastModified();
        // newDbProvider must be non-null, because it is dereferenced directly. A null notification
        // list leaves this map empty, and a repeated id keeps the later entry's time.
        Map<Long, Long> notificationLookup = new HashMap<>();
        Collection<NotificationStatus> notificationStatusList = newDbProvider.getNotificationStatuses();
        if(notificationStatusList != null) {
            for (NotificationStatus notificationStatus : notificationStatusList) {
                long lastModified = notificationStatus.getLastModified();
                notificationLookup.put(notificationStatus.getId(), lastModified);
            }
        }
        // The category key passed here is always "BeautyCategory".
        networkManager.getNewBadgeState().updateCategoryBadge(NewBadgeState.BadgeDataType.BeautyTip, beautyTipTime, "BeautyCategory", notificationLookup);

        // extra
        long extraLastModified = newDbProvider.getExtraLastModified();
        networkManager.getNewBadgeState().updateBadge(NewBadgeState.BadgeDataType.Extra, extraLastModified);

        // releaseStatus accepts a null cached value, as well as null category or item status.
        releaseStatus(cachedDbProvider);
        return cachedDbProvider;
    }

    @Override
    @NonNull
    public String toString() {
        return "[GetStatusDataHandler]";
    }
}
