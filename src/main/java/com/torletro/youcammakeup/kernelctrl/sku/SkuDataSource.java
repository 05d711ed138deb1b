/*
 * Reads SKU information for one database channel on worker threads and prepares it for callers.
 * Each query goes through SkuQueries on the channel's readable database. Unless skipPolicy is set,
 * results then pass through SkuDbHelper's policy filtering. List results are finally reordered by
 * the GUID sequence of the SKU tree fetched for the filter type. The GUIDs "Perfect" and
 * "NO_SKU_ID" never reach the database and map to SkuManager's fixed entries. Single-item lookups
 * that throw are logged and answered with the "Perfect" entry, and removeSkus is the one path that
 * writes.
 */
package com.torletro.youcammakeup.kernelctrl.sku;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.database.ymk.sku.SkuRecord;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.sku.SkuResponse;
import com.torletro.youcammakeup.unit.sku.SkuItemInfo;
import com.torletro.youcammakeup.utility.AppLogger;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;

import app.network.response.DbProvider;
import app.multilayer.DatabaseHelper;
import threading.ThreadChecks;
import validation.Preconditions2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public final class SkuDataSource implements SkuDataSource2 {
    /**
     * Locale passed to every SkuQueries lookup and, together with fallbackLocale, to the SKU tree
     * lookup that supplies the preferred order.
     */
    @NonNull
    public final String preferredLocale;
    @NonNull
    public final String fallbackLocale;
    public final DbProvider dbProvider;
    /**
     * When true, results are returned as read; when false, single SKUs pass through
     * SkuDbHelper.applyPolicy and lists through filterSkus or filterOutExcluded.
     */
    public final boolean skipPolicy;
    /**
     * Selects which database DatabaseHelper opens for every read and for the write in removeSkus.
     */
    public final ChannelUnit.ChannelId channel;

    public SkuDataSource(@NonNull String preferredLocale, @NonNull String fallbackLocale, DbProvider dbProvider, boolean skipPolicy, ChannelUnit.ChannelId channel) {
        this.preferredLocale = Preconditions2.checkNotNull(preferredLocale);
        this.fallbackLocale = Preconditions2.checkNotNull(fallbackLocale);
        this.dbProvider = dbProvider;
        this.skipPolicy = skipPolicy;
        this.channel = channel;
    }

    public static String getInfoGuid(SkuInfo info) {
        return Preconditions2.checkNotNull(info).getMetadataId();
    }

    public static SkuMetadata infoToMetadata(SkuInfo info) {
        return Preconditions2.checkNotNull(info).getMetadata();
    }

    public static SkuMetadata skuInfoToMetadata(SkuInfo info) {
        return Preconditions2.checkNotNull(info).getMetadata();
    }

    /**
     * Returns a new list in which items whose GUID appears in guidOrder come first, in guidOrder's
     * sequence, and all others follow in their original order. Example: guidOrder [b, a] with
     * input [a, c, b] gives ordered [a, b], sorted to [b, a], then rest [c], so the result is [b,
     * a, c].
     */
    @NonNull
    public static List<SkuInfo> sortInfosByOrder(@NonNull Iterable<SkuInfo> from, @NonNull List<String> guidOrder) {
        // Guava's explicit ordering throws on values it was not given and rejects a guidOrder with
        // duplicates, which is why unknown GUIDs are split off before sorting.
        Ordering ordering = Ordering.explicit(guidOrder).onResultOf(SkuDataSource::getInfoGuid);
        ArrayList ordered = new ArrayList();
        ArrayList rest = new ArrayList();
        for (SkuInfo skuInfo : from) {
            if (guidOrder.contains(skuInfo.getMetadataId())) {
                ordered.add(skuInfo);
                continue;
            }
            rest.add(skuInfo);
        }
        // Collections.sort is stable, so repeated GUIDs in the input keep their relative order.
        Collections.sort(ordered, ordering);
        ordered.addAll(rest);
        return ordered;
    }

    /**
     * Same split, sort and append as sortInfosByOrder, applied to the GUID strings themselves;
     * each contains call scans guidOrder linearly.
     */
    @NonNull
    public static List<String> sortStringsByOrder(@NonNull Iterable<String> from, @NonNull List<String> guidOrder) {
        Ordering ordering = Ordering.explicit(guidOrder);
        ArrayList ordered = new ArrayList();
        ArrayList rest = new ArrayList();
        for (String guid : from) {
            if (guidOrder.contains(guid)) {
                ordered.add(guid);
                continue;
            }
            rest.add(guid);
        }
        Collections.sort(ordered, ordering);
        ordered.addAll(rest);
        return ordered;
    }

    @Override
    @WorkerThread
    public boolean isEnabled(@NonNull String guid, boolean fromServer) {
        ThreadChecks.assertWorkerThread();
        return SkuQueries.containsSku(DatabaseHelper.getReadableDatabase(this.channel), guid, fromServer);
    }

    @Override
    @WorkerThread
    @NonNull
    public SkuMetadata getMetadata(@NonNull String skuGuid, boolean fromServer) {
        ThreadChecks.assertWorkerThread();
        return this.readMetadata(DatabaseHelper.getReadableDatabase(this.channel), skuGuid, fromServer);
    }

    /**
     * The two fixed GUIDs return SkuManager's metadata directly. Any other GUID goes through
     * resolveSkuInfo, whose query failures come back as the Perfect info instead of an exception.
     */
    @Override
    @WorkerThread
    @NonNull
    public SkuMetadata readMetadata(SQLiteDatabase db, @NonNull String skuGuid, boolean fromServer) {
        ThreadChecks.assertWorkerThread();
        if (TextUtils.equals("Perfect", skuGuid)) {
            return SkuManager.perfectSkuMetadata;
        }
        if (TextUtils.equals("NO_SKU_ID", skuGuid)) {
            return SkuManager.noSkuMetadata;
        }
        return this.resolveSkuInfo(db, skuGuid, fromServer).getMetadata();
    }

    @Override
    @WorkerThread
    @NonNull
    public SkuInfo getSkuInfoByGuid(@NonNull String skuGuid) {
        ThreadChecks.assertWorkerThread();
        return getSkuInfoFlagged(skuGuid, false);
    }

    @Override
    @WorkerThread
    @NonNull
    public SkuInfo getSkuInfoFlagged(@NonNull String skuGuid, boolean fromServer) {
        ThreadChecks.assertWorkerThread();
        return this.resolveSkuInfo(DatabaseHelper.getReadableDatabase(this.channel), skuGuid, fromServer);
    }

    /**
     * Shared end point of getSkuInfoFlagged and readMetadata; it repeats the fixed-GUID checks so
     * direct callers also skip the database for them.
     */
    @WorkerThread
    @NonNull
    public final SkuInfo resolveSkuInfo(SQLiteDatabase db, @NonNull String skuGuid, boolean fromServer) {
        if (TextUtils.equals("Perfect", skuGuid)) {
            return SkuManager.perfectSkuInfo;
        }
        if (TextUtils.equals("NO_SKU_ID", skuGuid)) {
            return SkuManager.noSkuInfo;
        }
        return this.querySkuInfoByGuid(db, skuGuid, fromServer);
    }

    /**
     * Any Throwable from the query or the policy step is logged and turned into
     * SkuManager.perfectSkuInfo, so a failed lookup returns the same object as asking for
     * "Perfect".
     */
    public final SkuInfo querySkuInfoByGuid(SQLiteDatabase db, @NonNull String skuGuid, boolean fromServer) {
        try {
            SkuInfo skuInfo = SkuQueries.querySkuInfo(db, skuGuid, this.preferredLocale, fromServer);
            AppLogger.debug("SkuManager", "getSkuInfoByGUIDWithDefaultPerfectSku get info success skuInfo.guid=" + skuInfo.getMetadataId() + " begin filter");
            return this.skipPolicy ? skuInfo : SkuDbHelper.applyPolicy(db, skuInfo);
        }
        catch (Throwable e) {
            AppLogger.error("SkuManager", "getSkuInfoByGUIDWithDefaultPerfectSku " + skuGuid + " failed", e);
            return SkuManager.perfectSkuInfo;
        }
    }

    /**
     * getSkuInfo already maps its own failures to the Perfect info; this catch also covers
     * getMetadata, so the result is perfectSkuMetadata whenever anything throws.
     */
    @Override
    @WorkerThread
    @NonNull
    public SkuMetadata getMetadataForTypes(@NonNull String skuGuid, @NonNull Collection<String> enabledTypes) {
        ThreadChecks.assertWorkerThread();
        try {
            return this.getSkuInfo(skuGuid, enabledTypes).getMetadata();
        }
        catch (Throwable e) {
            return SkuManager.perfectSkuMetadata;
        }
    }

    /**
     * Pipeline: GUID query for the filter, exclusion by filter.type unless skipPolicy, then
     * reordering by the SKU tree for the same type.
     */
    @Override
    @WorkerThread
    @NonNull
    public List<String> getGuids(@NonNull SkuFilterSetting filter) {
        ThreadChecks.assertWorkerThread();
        SQLiteDatabase db = DatabaseHelper.getReadableDatabase(this.channel);
        List<String> guids = SkuQueries.queryGuids(db, filter, this.preferredLocale);
        if (!this.skipPolicy) {
            guids = SkuDbHelper.filterOutExcluded(db, guids, filter.type);
        }
        return this.applyPreferredOrder(guids, filter.type);
    }

    /**
     * When no SKU tree is found the list is returned unchanged; otherwise GUIDs missing from the
     * tree trail the tree's GUIDs.
     */
    public final List<String> applyPreferredOrder(List<String> guids, @Nullable String order) {
        List<String> preferredOrder = this.getPreferredOrder(order);
        if (preferredOrder != null) {
            guids = SkuDataSource.sortStringsByOrder(guids, preferredOrder);
        }
        return guids;
    }

    @Override
    @WorkerThread
    @NonNull
    public List<SkuMetadata> getMetadataList(@NonNull SkuFilterSetting filter) {
        ThreadChecks.assertWorkerThread();
        // Lists.transform returns a lazy view, so each element access re-runs skuInfoToMetadata on
        // the underlying list.
        return Lists.transform(this.listSkuInfosFor(filter), SkuDataSource::skuInfoToMetadata);
    }

    /**
     * An empty or null GUID returns the Perfect info without opening the database, and typePref
     * narrows the lookup through querySkuInfoChecked. Failures, including in the policy step, are
     * logged and also yield perfectSkuInfo.
     */
    @Override
    @NonNull
    @WorkerThread
    public SkuInfo getSkuInfo(@NonNull String extraArg, @NonNull Collection<String> typePref) {
        ThreadChecks.assertWorkerThread();
        try {
            if (TextUtils.isEmpty(extraArg)) {
                return SkuManager.perfectSkuInfo;
            }
            SQLiteDatabase db = DatabaseHelper.getReadableDatabase(this.channel);
            SkuInfo skuInfo = SkuQueries.querySkuInfoChecked(db, extraArg, typePref, this.preferredLocale);
            return this.skipPolicy ? skuInfo : SkuDbHelper.applyPolicy(db, skuInfo);
        }
        catch (Throwable e) {
            AppLogger.error("SkuManager", "getSkuInfo " + extraArg + " failed", e);
            return SkuManager.perfectSkuInfo;
        }
    }

    /**
     * Same order of steps as getGuids but for full SkuInfo rows, using filterSkus for the policy
     * stage.
     */
    @WorkerThread
    @NonNull
    public List<SkuInfo> listSkuInfosFor(@NonNull SkuFilterSetting filter) {
        ThreadChecks.assertWorkerThread();
        SQLiteDatabase db = DatabaseHelper.getReadableDatabase(this.channel);
        List<SkuInfo> skuList = SkuQueries.querySkuInfoList(db, filter, this.preferredLocale);
        if (!this.skipPolicy) {
            skuList = SkuDbHelper.filterSkus(db, skuList);
        }
        return this.sortByPreferredOrder(skuList, filter.type);
    }

    public final List<SkuInfo> sortByPreferredOrder(List<SkuInfo> skuList, @Nullable String order) {
        List<String> preferredOrder = this.getPreferredOrder(order);
        if (preferredOrder != null) {
            skuList = SkuDataSource.sortInfosByOrder(skuList, preferredOrder);
        }
        return skuList;
    }

    @Override
    @WorkerThread
    @NonNull
    public Collection<SkuInfo> queryInfos(Collection<String> guids, String typePref, boolean flag) {
        // Unlike listSkuInfosFor, no preferred-order pass follows; the result keeps the order that
        // querySkuInfoListSorted produced.
        ThreadChecks.assertWorkerThread();
        SQLiteDatabase db = DatabaseHelper.getReadableDatabase(this.channel);
        List<SkuInfo> skuList = SkuQueries.querySkuInfoListSorted(db, guids, typePref, this.preferredLocale, flag);
        if (!this.skipPolicy) {
            skuList = SkuDbHelper.filterSkus(db, skuList);
        }
        return skuList;
    }

    @Override
    @WorkerThread
    @NonNull
    public Collection<SkuInfo> queryInfosByGuid(Collection<String> guids, boolean flag) {
        ThreadChecks.assertWorkerThread();
        SQLiteDatabase db = DatabaseHelper.getReadableDatabase(this.channel);
        List<SkuInfo> skuList = SkuQueries.querySkuInfoListSortedByGuid(db, guids, this.preferredLocale, flag);
        if (!this.skipPolicy) {
            skuList = SkuDbHelper.filterSkus(db, skuList);
        }
        return skuList;
    }

    /**
     * Bound to a worker thread through queryMetadata's assertion even without the annotation.
     * Returns false if no GUID survives the query and policy filter; otherwise hands the matches
     * to SkuManager with the writable database and returns true.
     */
    @Override
    public boolean removeSkus(@NonNull Collection<String> skuGuids, boolean internalUseOnly) {
        // Copying materializes the lazy transform view once, so the emptiness check and the
        // removal see the same list.
        List<SkuMetadata> toRemove = Lists.newArrayList(queryMetadata(skuGuids, true));
        if (toRemove.isEmpty()) {
            return false;
        }
        SkuManager.getInstance().removeSkuMetadata(DatabaseHelper.getWritableDatabase(channel), toRemove, internalUseOnly, preferredLocale, channel);
        return true;
    }

    @Override
    @WorkerThread
    @NonNull
    public Collection<SkuMetadata> queryMetadata(Collection<String> guids, boolean flag) {
        ThreadChecks.assertWorkerThread();
        return Collections2.transform(this.queryInfosByGuid(guids, flag), SkuDataSource::infoToMetadata);
    }

    @Override
    @WorkerThread
    public boolean hasSkus(@NonNull Collection<String> guids, boolean flag) {
        ThreadChecks.assertWorkerThread();
        return SkuQueries.containsAllSkus(DatabaseHelper.getReadableDatabase(this.channel), guids, flag);
    }

    /**
     * Returns the GUID sequence of the SKU tree found for this type and the two locales, or null
     * when there is no tree; null turns off reordering in both callers.
     */
    @Nullable
    public final List<String> getPreferredOrder(@Nullable String type) {
        SkuResponse tree = SkuUtils2.fetchSkuTree(this.dbProvider, type, this.fallbackLocale, this.preferredLocale);
        if (tree != null) {
            return tree.getSkuGuids();
        }
        return null;
    }

    @Override
    @WorkerThread
    @NonNull
    public Collection<SkuItemInfo> getSkuList(@NonNull SkuFilterSetting filterSetting) {
        ThreadChecks.assertWorkerThread();
        try {
            List<SkuRecord> records = SkuQueries.querySkuMetadataList(DatabaseHelper.getReadableDatabase(this.channel), filterSetting, this.preferredLocale);
            // The HashSet drops repeated SkuItemInfo values, so the result can be smaller than
            // records and does not keep the query order. Duplicate detection depends on
            // SkuItemInfo's equals and hashCode.
            HashSet skuList = new HashSet();
            for (SkuRecord r : records) {
                skuList.add(new SkuItemInfo(r.getVendor(), r.getCustomerId(), r.getSourceCustomerId(), r.getSourceVendor()));
            }
            return skuList;
        }
        catch (Throwable e) {
            AppLogger.error("SkuManager", "getSkuList failed", e);
            // An empty result stands for failure and cannot be told apart from a filter that
            // matched nothing.
            return Collections.emptyList();
        }
    }
}
