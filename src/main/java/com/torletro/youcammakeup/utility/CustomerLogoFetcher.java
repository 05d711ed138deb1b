/*
 * Downloads customer logos and SKU series logos and remembers where each file landed on disk,
 * keyed by customer id. Each enum constant owns a download folder and the maps it fills.
 * Type.GENERAL shares the static id-to-path map, while SkuSeriesType.GENERAL shares the static
 * series URL and path maps and persists the URL map through PreferenceHelper. The download methods
 * start one request per record and store each successful file path in the type's map. They
 * complete a SettableFuture with that map once every request has ended, whether it succeeded or
 * failed. The lookup methods refill an empty map from a cached string in "id|path,id|path" form,
 * which the serialize and parse helpers write and read.
 */
package com.torletro.youcammakeup.utility;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.network.response.CustomerInfoResponse;

import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.LogoDownloadTask;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.SeriesLogoDownloadTask;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.unit.sku.SkuRecord;
import com.torletro.youcammakeup.unit.sku.CustomerInfo;
import com.torletro.youcammakeup.utility.networkcache.Factory;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;

import java.io.File;
import java.net.URI;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;

import androidx.core.util.Pair;
import io.reactivex.functions.Action;
import io.reactivex.functions.Function;
import org.reactivestreams.Publisher;

/**
 * Downloads customer logos and keeps track of their local paths.
 */
public class CustomerLogoFetcher {

    /**
     * Maps a numeric customer id to the local path of its downloaded logo.
     */
    public static class IdLocalPathMap extends HashMap<Long, String> {
        /**
         * Shared instance returned by parseIdLocalPathMap when the input holds no usable pair.
         */
        public static final IdLocalPathMap EMPTY = new IdLocalPathMap();
    }

    /**
     * map: customer id --> customer logo's local path
     * Define all type of customerId to download
     */
    public enum Type {
        /**
         * Shares the static idLocalPathMap instance, so puts made by downloadCustomerLogos are
         * visible through getIdLocalPathMap, and the reverse.
         */
        GENERAL("customer_info", getIdLocalPathMap());

        private final String downloadFolder;
        private final IdLocalPathMap map;
        Type(String dir, IdLocalPathMap kvm) {
            downloadFolder = dir;
            map = kvm;
        }
        /**
         * Builds a new array on each call, so callers may modify it without affecting the enum.
         */
        public static Type[] getAllTypes() {
            return new Type[] {GENERAL};
        }

        public static String getDownloadFolder(Type type) {
            return type.downloadFolder;
        }
        public static IdLocalPathMap getMap(Type type) {
            return type.map;
        }
    }

    public static class SkuSeriesIdImageUrlMap extends HashMap<String, String> {
        public static final SkuSeriesIdImageUrlMap EMPTY = new SkuSeriesIdImageUrlMap();
    }

    public static class SkuSeriesIdLocalPathMap extends HashMap<String, String> {
        public static final SkuSeriesIdLocalPathMap EMPTY = new SkuSeriesIdLocalPathMap();
    }

    public enum SkuSeriesType {
        /**
         * Uses the same static URL and path maps exposed by getSkuSeriesImageUrlMap and
         * getSkuSeriesLocalPathMap, and stores the URL map in preferences as a serialized string.
         */
        GENERAL("series_customer_info", getSkuSeriesImageUrlMap(), getSkuSeriesLocalPathMap()){
            @Override
            public void persistUrlMap(SkuSeriesIdImageUrlMap map) {
                PreferenceHelper.setSeriesCustomerIdUrl(serializeSkuSeriesImageUrlMap(map));
            }
        },
        /**
         * The consultation's series logos (SkuPanel's watermark while the consultation is on). No
         * such logos are fetched or stored here: its maps start empty and are not persisted, and it
         * names no download folder of its own.
         */
        CONSULTATION("", new SkuSeriesIdImageUrlMap(), new SkuSeriesIdLocalPathMap()) {
            @Override
            public void persistUrlMap(SkuSeriesIdImageUrlMap map) {
            }
        };

        private final String downloadFolder;
        private final SkuSeriesIdImageUrlMap urlMap;
        private final SkuSeriesIdLocalPathMap map;
        SkuSeriesType(String dir, SkuSeriesIdImageUrlMap imageUrlmap, SkuSeriesIdLocalPathMap localPathMap) {
            downloadFolder = dir;
            urlMap = imageUrlmap;
            map = localPathMap;
        }
        /**
         * Lists only GENERAL; CONSULTATION is left out, so code iterating these types never
         * downloads into it.
         */
        public static SkuSeriesType[] getAllTypes() {
            return new SkuSeriesType[] {GENERAL};
        }

        public static SkuSeriesIdImageUrlMap getUrlMap(SkuSeriesType type) {
            return type.urlMap;
        }

        public static String getDownloadFolder(SkuSeriesType type) {
            return type.downloadFolder;
        }
        public static SkuSeriesIdLocalPathMap getMap(SkuSeriesType type) {
            return type.map;
        }

        /**
         * Called by downloadSeriesLogos after the URLs are recorded; each constant decides whether
         * the map is kept.
         */
        public abstract void persistUrlMap(SkuSeriesIdImageUrlMap map);
    }

    private static final String TAG = "CustomerLogoFetcher";

    public static final IdLocalPathMap idLocalPathMap = new IdLocalPathMap();
    public static final SkuSeriesIdImageUrlMap skuSeriesImageUrlMap = new SkuSeriesIdImageUrlMap();
    public static final SkuSeriesIdLocalPathMap skuSeriesLocalPathMap = new SkuSeriesIdLocalPathMap();

    public static IdLocalPathMap getIdLocalPathMap() {
        return idLocalPathMap;
    }

    public static SkuSeriesIdImageUrlMap getSkuSeriesImageUrlMap() {
        return skuSeriesImageUrlMap;
    }

    public static SkuSeriesIdLocalPathMap getSkuSeriesLocalPathMap() {
        return skuSeriesLocalPathMap;
    }

    /**
     * Starts every download immediately and returns a future that completes with the type's shared
     * map after the last request ends. Failed or cancelled downloads are only logged and leave no
     * entry, so the map can hold fewer ids than the input. An empty collection starts no request,
     * so the future is never set. URI.create throws IllegalArgumentException for a record name
     * that is not a valid URI.
     */
    public static ListenableFuture<IdLocalPathMap> downloadCustomerLogos(@NonNull final Type type, final Collection<SkuRecord> idUrlMap) {
        final SettableFuture<IdLocalPathMap> result = SettableFuture.create();
        final int[] counter = {0};
        for (final SkuRecord skuRecord : idUrlMap) {
            final YMKNetworkAPI.LogoDownloadRequest request = new YMKNetworkAPI.LogoDownloadRequest(skuRecord.id, Type.getDownloadFolder(type), URI.create(skuRecord.name));
            LogoDownloadTask kernelCtrlRequest = new LogoDownloadTask(request);
            kernelCtrlRequest.download()
                    .doAfterTerminate(new Action() {
                        @Override
                        public void run() {
                            counter[0]++;
                            if (counter[0] == idUrlMap.size()) {
                                result.set(Type.getMap(type));
                            }
                        }
                    })
                    .subscribe(new Consumer<File>() {
                        @Override
                        public void accept(File file) {
                            Log.debug(TAG, "download#success, id:" + skuRecord.id + ", path:" + file.getPath());
                            Type.getMap(type).put(skuRecord.id, file.getPath());
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            if (throwable instanceof CancellationException) {
                                Log.error(TAG, "download#cancel");
                            } else {
                                Log.errorWithThrowable(TAG, "download#error: id = " + skuRecord.id + ", imgURL = " + skuRecord.name, throwable);
                            }
                        }
                    });
        }
        return result;
    }

    public static ListenableFuture<SkuSeriesIdLocalPathMap> downloadSeriesLogos(@NonNull final SkuSeriesType type,  final Collection<CustomerInfo> recordList) {
        final SettableFuture<SkuSeriesIdLocalPathMap> result = SettableFuture.create();

        final AtomicInteger counter = new AtomicInteger(0);
        for (final CustomerInfo record : recordList) {
            // The image URL is recorded before its download starts, so the URL map lists every
            // record even when that download fails.
            SkuSeriesType.getUrlMap(type).put(record.getId(), record.getImageUrl());
            final YMKNetworkAPI.SeriesLogoDownloadRequest request = new YMKNetworkAPI.SeriesLogoDownloadRequest(record.getId(), SkuSeriesType.getDownloadFolder(type), URI.create(record.getImageUrl()));
            SeriesLogoDownloadTask kernelCtrlRequest = new SeriesLogoDownloadTask(request);
            kernelCtrlRequest.download()
            .retryWhen(new Function<Flowable<Throwable>, Publisher<?>>() {
                @Override
                public Publisher<?> apply(Flowable<Throwable> errors) {
                    return createRetryPolicy(errors);
                }
            })
            .doAfterTerminate(new Action() {
                @Override
                public void run() {
                    onSeriesDownloadsFinished(counter, recordList, result, type);
                }
            })
            .subscribe(new Consumer<File>() {
                @Override
                public void accept(File file) {
                    onSeriesLogoDownloaded(record, type, file);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) {
                    onSeriesLogoDownloadFailed(record, throwable);
                }
            });
        }

        // Runs right after all downloads are started, not when they finish, so the persisted URL
        // map can be ahead of the local path map.
        type.persistUrlMap(SkuSeriesType.getUrlMap(type));

        return result;
    }

    /**
     * Builds a lazy Single, so nothing is read until it is subscribed. Ids are collected into a
     * HashSet, which drops duplicates, and empty ids are skipped; for example, ids A, A, empty, B
     * give the set {A, B}.
     */
    public static Single<CustomerInfoResponse> fetchLogoSources(final Iterable<SkuMetadata> metadata) {
        return Single.fromCallable(new Callable<Collection<String>>() {

            @Override
            public Collection<String> call() {
                final Collection<String> tableIds = new HashSet<>();
                for (SkuMetadata sku : metadata) {
                    if (!TextUtils.isEmpty(sku.getSourceCustomerId())) {
                        tableIds.add(sku.getSourceCustomerId());
                    }
                }
                return tableIds;
            }
        })
                .flatMap(new Function<Collection<String>, SingleSource<CustomerInfoResponse>>() {
                    @Override
                    public SingleSource<CustomerInfoResponse> apply(Collection<String> tableIds) {
                        // With no ids, an empty response is emitted without building a network
                        // task.
                        if (CollectionUtils.isCollectionEmpty(tableIds)) {
                            return Single.just(CustomerInfoResponse.empty());
                        } else {
                            return new Factory.CustomerIdsTask(tableIds).build();
                        }
                    }
                });
    }

    /**
     * An empty in-memory map is filled from the cached string before the lookup; if the cache
     * yields nothing, later calls parse it again. Unknown ids return an empty string rather than
     * null, and a non-numeric cached id throws NumberFormatException out of this method.
     */
    public static String getImagePath(Type type, long customerId, @NonNull String cachedCustomerInfo) {
        if (Type.getMap(type).isEmpty()) {
            Type.getMap(type).putAll(parseIdLocalPathMap(cachedCustomerInfo));
        }
        if (Type.getMap(type).isEmpty() || !Type.getMap(type).containsKey(customerId)) {
            Log.verbose(TAG, "can't getImagePath, id:" + customerId);
            return "";
        }

        return Type.getMap(type).get(customerId);
    }

    /**
     * Same lookup for series logos, with string ids and no numeric parsing; unknown ids give an
     * empty string.
     */
    public static String getSkuSeriesImagePath(SkuSeriesType type, String customerId, @NonNull String cachedCustomerInfo) {
        if (SkuSeriesType.getMap(type).isEmpty()) {
            SkuSeriesType.getMap(type).putAll(parseSkuSeriesLocalPathMap(cachedCustomerInfo));
        }
        if (SkuSeriesType.getMap(type).isEmpty() || !SkuSeriesType.getMap(type).containsKey(customerId)) {
            Log.verbose(TAG, "can't getSkuSeriesImagePath, id: " + customerId);
            return "";
        }

        return SkuSeriesType.getMap(type).get(customerId);
    }

    /**
     * The second value is the zero-based error count: indices 0, 1 and 2 emit a signal that
     * triggers a resubscribe, and index 3 emits the error itself, which ends the retries.
     */
    public static Publisher<?> mapRetryResult(Pair<Throwable, Integer> pair) {
        if (pair.second != null && pair.second < 3) {
            return Flowable.just(0);
        } else {
            return Flowable.error(Objects.requireNonNull(pair.first));
        }
    }

    // retries a failed download up to three times, then passes the error on
    public static Publisher<?> createRetryPolicy(Flowable<Throwable> errors) {
        // zipWith pairs each error with the next of four indices. For example, three failures
        // followed by a success deliver the file, while four failures deliver the fourth error to
        // the subscriber.
        return errors.zipWith(Arrays.asList(0, 1, 2, 3), (BiFunction<Throwable, Integer, Pair<Throwable, Integer>>) Pair::create)
                .flatMap(new Function<Pair<Throwable, Integer>, Publisher<?>>() {
                    @Override
                    public Publisher<?> apply(Pair<Throwable, Integer> pair) {
                        return mapRetryResult(pair);
                    }
                });
    }

    /**
     * Cancellation is logged without the throwable, and other errors log the id, URL and
     * throwable; no map entry is written either way.
     */
    public static void onSeriesLogoDownloadFailed(CustomerInfo record, Throwable throwable) {
        if (throwable instanceof CancellationException) {
            Log.error(TAG, "download#cancel");
        } else {
            Log.errorWithThrowable(TAG, "download#error: series customer id = " + record.getId() + ", imgURL = " + record.getImageUrl(), throwable);
        }
    }

    /**
     * Overwrites any earlier path stored for the same id.
     */
    public static void onSeriesLogoDownloaded(CustomerInfo record, SkuSeriesType type, File file) {
        Log.debug(TAG, "download#success, series customer id:" + record.getId() + ", path:" + file.getPath());
        SkuSeriesType.getMap(type).put(record.getId(), file.getPath());
    }

    /**
     * One AtomicInteger is shared by all requests of a single downloadSeriesLogos call; only the
     * termination whose increment reaches the record count sets the future, e.g. the second of
     * two.
     */
    public static void onSeriesDownloadsFinished(AtomicInteger counter, Collection<CustomerInfo> recordList, SettableFuture<SkuSeriesIdLocalPathMap> result, SkuSeriesType type) {
        if (counter.incrementAndGet() == recordList.size()) {
            Log.debug(TAG, "finish downloadSeriesLogos set map to future");
            result.set(SkuSeriesType.getMap(type));
        }
    }

    /**
     * Writes entries as id|path joined by commas in HashMap iteration order, e.g. {7: /a.png, 9:
     * /b.png} may become "7|/a.png,9|/b.png". A path containing ',' or '|' does not parse back
     * into the same entry.
     */
    public static String serializeIdLocalPathMap(IdLocalPathMap map) {
        String result = "";
        for (Long key : map.keySet()) {
            if (!result.isEmpty()) {
                result += ",";
            }
            result += key + "|" + map.get(key);
        }
        return result;
    }

    /**
     * Same format as serializeIdLocalPathMap, with string ids; the result is what
     * parseSkuSeriesLocalPathMap reads.
     */
    public static String serializeSkuSeriesLocalPathMap(SkuSeriesIdLocalPathMap map) {
        String result = "";
        for (String key : map.keySet()) {
            if (!result.isEmpty()) {
                result += ",";
            }
            result += key + "|" + map.get(key);
        }
        return result;
    }

    /**
     * Feeds SkuSeriesType.GENERAL.persistUrlMap in the same id|value format, with image URLs as
     * values.
     */
    public static String serializeSkuSeriesImageUrlMap(SkuSeriesIdImageUrlMap map) {
        String result = "";
        for (String key : map.keySet()) {
            if (!result.isEmpty()) {
                result += ",";
            }
            result += key + "|" + map.get(key);
        }
        return result;
    }

    /**
     * Splits on commas, then each piece on '|'. Any piece with fewer than two parts discards all
     * pairs and returns EMPTY, as does a string without '|'. A string of only commas splits into
     * no pieces and also gives EMPTY. Text after a second '|' in a piece is ignored, and a
     * non-numeric id throws NumberFormatException.
     */
    public static IdLocalPathMap parseIdLocalPathMap(String customerInfo) {
        String[] sets = customerInfo.split(",");
        if (sets.length == 0) {
            return IdLocalPathMap.EMPTY;
        }
        IdLocalPathMap result = new IdLocalPathMap();

        for (String set : sets) {
            String[] pairs = set.split("\\|");
            if (pairs.length < 2) {
                return IdLocalPathMap.EMPTY;
            }
            long customerId = Long.parseLong(pairs[0]);
            String localPath = pairs[1];
            result.put(customerId, localPath);
        }
        return result;
    }

    /**
     * String-keyed counterpart of parseIdLocalPathMap with the same rules, but ids are kept as
     * text, so no number parsing can fail.
     */
    public static SkuSeriesIdLocalPathMap parseSkuSeriesLocalPathMap(String customerInfo) {
        String[] sets = customerInfo.split(",");
        if (sets.length == 0) {
            return SkuSeriesIdLocalPathMap.EMPTY;
        }
        SkuSeriesIdLocalPathMap result = new SkuSeriesIdLocalPathMap();

        for (String set : sets) {
            String[] pairs = set.split("\\|");
            if (pairs.length < 2) {
                return SkuSeriesIdLocalPathMap.EMPTY;
            }
            String customerId = pairs[0];
            String localPath = pairs[1];
            result.put(customerId, localPath);
        }

        return result;
    }

    /**
     * Reads the format serializeSkuSeriesImageUrlMap writes; an entry whose URL contains '|' keeps
     * only the text before it, e.g. "5|u1|u2" maps 5 to u1.
     */
    public static SkuSeriesIdImageUrlMap parseSkuSeriesImageUrlMap(String customerInfo) {
        String[] sets = customerInfo.split(",");
        if (sets.length == 0) {
            return SkuSeriesIdImageUrlMap.EMPTY;
        }
        SkuSeriesIdImageUrlMap result = new SkuSeriesIdImageUrlMap();

        for (String set : sets) {
            String[] pairs = set.split("\\|");
            if (pairs.length < 2) {
                return SkuSeriesIdImageUrlMap.EMPTY;
            }
            String customerId = pairs[0];
            String imageUrl = pairs[1];
            result.put(customerId, imageUrl);
        }

        return result;
    }
}
