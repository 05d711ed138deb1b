package com.torletro.youcammakeup.kernelctrl.networktaskmanager.state;

import androidx.annotation.Nullable;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkManager;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import app.network.response.DbProvider;
import app.network.response.UpgradeData;

/**
 * The "new" badges that the network results raise: the server's last-modified times per data
 * type, category lookups, and the launcher items marked new. Kept in memory for the app's run.
 */
public class NewBadgeState {

    /** Data whose last-modified time the status response carries. */
    public enum BadgeDataType {
        BeautyTip,
        Extra
    }

    /** Screens that show a "new" mark against the last id seen there. */
    public enum BadgeViewType {
        NoticeView
    }

    /** Launcher items that can carry a "new" badge. */
    public enum BadgeItemType {
        MoreItem,
        ExtrasItem,
        LauncherSettingItem,
        NoticeItem
    }

    public final NetworkManager networkManager;
    public final Map<BadgeDataType, Long> lastModified = new EnumMap<>(BadgeDataType.class);
    public final Map<String, Map<Long, Long>> categoryMaps = new HashMap<>();
    public final Map<BadgeViewType, Long> lastSeenIds = new EnumMap<>(BadgeViewType.class);
    public final EnumSet<BadgeItemType> newItems = EnumSet.noneOf(BadgeItemType.class);
    @Nullable
    public UpgradeData serverValue;
    @Nullable
    public DbProvider status;

    public NewBadgeState(NetworkManager networkManager) {
        this.networkManager = networkManager;
    }

    /** The init response's values. */
    public synchronized void updateServerValue(@Nullable UpgradeData upgradeData) {
        serverValue = upgradeData;
    }

    /** The latest status response. */
    public synchronized void updateStatus(@Nullable DbProvider status) {
        this.status = status;
    }

    public synchronized void updateBadge(BadgeDataType type, long lastModifiedTime) {
        lastModified.put(type, lastModifiedTime);
    }

    /** The data type's time, and the category's id-to-time lookup under its name. */
    public synchronized void updateCategoryBadge(BadgeDataType type, long lastModifiedTime, String category, @Nullable Map<Long, Long> lookup) {
        lastModified.put(type, lastModifiedTime);
        updateCategoryMap(category, lookup);
    }

    public synchronized void updateCategoryMap(String category, @Nullable Map<Long, Long> lookup) {
        categoryMaps.put(category, lookup == null ? Collections.<Long, Long>emptyMap() : new HashMap<>(lookup));
    }

    public synchronized void addNewBadgeItems(Collection<BadgeItemType> items) {
        newItems.addAll(items);
    }

    /** The last id seen on the view; 0 when none was recorded. */
    public synchronized long getLastSeenId(BadgeViewType viewType) {
        Long id = lastSeenIds.get(viewType);
        return id == null ? 0L : id;
    }
}
