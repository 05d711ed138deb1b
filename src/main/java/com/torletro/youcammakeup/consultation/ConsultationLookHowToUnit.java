/*
 * Downloads and caches the web content behind each look's buttons for the current consultation
 * brand, and answers lookups about those looks by guid. startDownload reads the brand's look
 * promotion infos and sorts their links into image, plain-URL and archive groups; the archive
 * group is resolved through a value cache. It then turns each entry into a downloader and runs
 * them all. Each downloader records its result through a storage that pairs a folder under the
 * download directory with a preference entry keyed by category and guid. The getCached methods
 * read those preference entries back later, and clearStorage removes both halves.
 */
package com.torletro.youcammakeup.consultation;

import android.content.Context;
import android.content.Intent;
import androidx.core.util.Pair;
import android.text.TextUtils;

import com.pf.common.utility.ExceptionUtils;
import com.google.common.collect.ImmutableList;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkScheduler;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.CacheResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.torletro.youcammakeup.utility.ActionUrlHelper;
import com.torletro.youcammakeup.utility.networkcache.CacheRequests;
import com.torletro.youcammakeup.activity.LookHowToWebViewActivity;
import com.pf.common.network.DownloadManager;
import com.pf.common.network.DownloadTask;
import com.google.common.util.concurrent.MoreExecutors;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskManagerProvider;
import com.torletro.youcammakeup.utility.FileDownloader;
import futures.FutureConverter;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.FileUtils2;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;

public class ConsultationLookHowToUnit {
    /**
     * URL last set by setCurrentUrl; static, so it is shared by every caller in the process and
     * starts as the empty string.
     */
    private static String currentUrl = "";

    /**
     * Returns a cold Completable, so nothing is read or downloaded until it is subscribed. On
     * subscription it builds the URL groups off the main thread, makes one downloader per entry
     * and completes once every downloader has finished.
     */
    static Completable startDownload(final ConsultationModeUnit.ActionCallback callback) {
        ConsultationModeUnit.log("Test_Log", "start download how to");
        return loadUrlMap()
                .flatMapIterable(new Function<Map<HowToUrlType, Collection<UrlEntry>>, Iterable<BaseDownloader>>() {
                    @Override
                    public Iterable<BaseDownloader> apply(Map<HowToUrlType, Collection<UrlEntry>> allUrls) throws Exception {
                        ConsultationModeUnit.log("Test_Log", "start create how to downloader from setting");
                        return buildDownloaders(allUrls);
                    }
                }).flatMapCompletable(new Function<BaseDownloader, CompletableSource>() {
                    @Override
                    public CompletableSource apply(BaseDownloader downloader) throws Exception {
                        return downloader
                                .start(callback)
                                .ignoreElement();
                    }
                }, true)
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ConsultationModeUnit.log("Test_Log", "download how to failed", throwable);
                    }
                }).doFinally(new Action() {
            @Override
            public void run() throws Exception {
                ConsultationModeUnit.log("Test_Log", "download how to finish");
            }
        });
    }

    /**
     * Counts, per look, a non-URL look link, a non-URL promotion link and a URL thumbnail. For
     * example, a look with a local look link, a web promotion link and a web thumbnail adds 2. The
     * callable runs on whatever scheduler the subscriber chooses.
     */
    static Single<Integer> countDownloadItems() {
        ConsultationModeUnit.log("Test_Log", "Start create how to download count single");
        return Single.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                ConsultationModeUnit.log("Test_Log", "Start get how to from setting");
                List<ConsultationModeUnit.LookPromotionInfo> infos = ConsultationModeUnit.getCurrentBrand().getLookPromotionInfos();
                ConsultationModeUnit.log("Test_Log", "Finish get how to from setting");
                int gCount = 0;
                for (ConsultationModeUnit.LookPromotionInfo info : infos) {
                    if (!ActionUrlHelper.isUrl(info.getLookButtonLink())) {
                        gCount++;
                    }

                    if (!ActionUrlHelper.isUrl(info.getPromotionButtonLink())) {
                        gCount++;
                    }

                    if (ActionUrlHelper.isUrl(info.getPromotionButtonThumbnail())) {
                        gCount++;
                    }
                }
                ConsultationModeUnit.log("Test_Log", "Return how to count");
                return gCount;
            }
        });
    }

    /**
     * Reads the value the look-link storage recorded for this guid: a URL for web links or the
     * absolute path of a found file for downloaded content.
     */
    public static String getCachedLookButtonLink(String key) {
        DownloadStorage storage = lookButtonLinkStorage(key);
        return storage.getStored();
    }

    public static String getCachedPromotionButtonLink(String key) {
        DownloadStorage storage = promotionButtonLinkStorage(key);
        return storage.getStored();
    }

    public static String getCachedPromotionButtonThumbnail(String key) {
        DownloadStorage storage = promotionThumbnailStorage(key);
        return storage.getStored();
    }

    /**
     * Does a linear search of the current brand's looks and returns the first match, or "" when no
     * look has this guid; guid must be non-null because equals is called on it.
     */
    public static String findLookButtonTypeName(String guid) {
        for (ConsultationModeUnit.LookPromotionInfo info : ConsultationModeUnit.getCurrentBrand().getLookPromotionInfos()) {
            if (guid.equals(info.getGuid())) {
                return info.getLookButtonType();
            }
        }

        return "";
    }

    public static String findLookButtonLink(String guid) {
        for (ConsultationModeUnit.LookPromotionInfo info : ConsultationModeUnit.getCurrentBrand().getLookPromotionInfos()) {
            if (guid.equals(info.getGuid())) {
                return info.getLookButtonLink();
            }
        }

        return "";
    }

    public static String findPromotionButtonLink(String guid) {
        for (ConsultationModeUnit.LookPromotionInfo info : ConsultationModeUnit.getCurrentBrand().getLookPromotionInfos()) {
            if (guid.equals(info.getGuid())) {
                return info.getPromotionButtonLink();
            }
        }

        return "";
    }

    public static void setCurrentUrl(String url) {
        currentUrl = url;
    }

    public static String getCurrentUrl() {
        return currentUrl;
    }

    /**
     * Uses the same first-match search as the find methods, reporting only whether any look of the
     * current brand carries this guid.
     */
    public static boolean hasGuid(String guid) {
        for (ConsultationModeUnit.LookPromotionInfo info : ConsultationModeUnit.getCurrentBrand().getLookPromotionInfos()) {
            if (guid.equals(info.getGuid())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Falls back to HOW_TO both when the guid is unknown and when the stored type string matches
     * no constant.
     */
    public static LookButtonType getLookButtonType(String guid) {
        for (ConsultationModeUnit.LookPromotionInfo info : ConsultationModeUnit.getCurrentBrand().getLookPromotionInfos()) {
            if (guid.equals(info.getGuid())) {
                return LookButtonType.fromString(info.getLookButtonType());
            }
        }
        return LookButtonType.HOW_TO;
    }

    /**
     * Opens the target in the how-to web view with its top bar hidden; a null or empty target
     * opens nothing.
     */
    public static void openLookHowTo(Context context, String target) {
        if (TextUtils.isEmpty(target)) {
            return;
        }

        if (!ActionUrlHelper.isUrl(target)) {
            target = "file://" + target;
        }

        context.startActivity(new Intent(context, LookHowToWebViewActivity.class)
                .putExtra("RedirectUrl", target).putExtra("HideTopBar", true));
    }

    /**
     * Clears all three storages for every guid, in the order look link, promotion link, thumbnail.
     * The work runs on the Schedulers.io() scheduler.
     */
    public static Completable clearStorage(Iterable<String> guids) {
        // Concat subscribes to the clears one after another, so an error stops the remaining ones.
        // guids is iterated three times, once per helper, and must therefore be re-iterable.
        return Completable.concat(
                ImmutableList.<Completable>builder()
                    .addAll(lookButtonLinkCompletables(guids))
                    .addAll(promotionButtonLinkCompletables(guids))
                    .addAll(promotionThumbnailCompletables(guids))
                    .build())
                .subscribeOn(Schedulers.io());
    }

    /**
     * Only collects the clear Completables; no preference or file is touched until the
     * concatenated Completable is subscribed.
     */
    private static Iterable<Completable> lookButtonLinkCompletables(Iterable<String> keys) {
        Collection<Completable> completables = new ArrayList<>();
        for (String key : keys) {
            DownloadStorage storage = lookButtonLinkStorage(key);
            completables.add(storage.clear());
        }

        return completables;
    }

    private static Iterable<Completable> promotionButtonLinkCompletables(Iterable<String> keys) {
        Collection<Completable> completables = new ArrayList<>();
        for (String key : keys) {
            DownloadStorage storage = promotionButtonLinkStorage(key);
            completables.add(storage.clear());
        }

        return completables;
    }

    private static Iterable<Completable> promotionThumbnailCompletables(Iterable<String> keys) {
        Collection<Completable> completables = new ArrayList<>();
        for (String key : keys) {
            DownloadStorage storage = promotionThumbnailStorage(key);
            completables.add(storage.clear());
        }

        return completables;
    }

    /**
     * Builds three groups. IMAGE holds one entry per look whose thumbnail is a URL. HTTP holds
     * links that are already URLs. ZIP holds non-URL links whose files the value
     * cache resolved.
     */
    private static Observable<Map<HowToUrlType, Collection<UrlEntry>>> loadUrlMap() {
        // The first stage builds the IMAGE and HTTP groups and also a map from a composite key to
        // a file name for every non-URL link. The second stage resolves those names through the
        // value cache.
        return Observable.fromCallable(
                new Callable<Pair<Map<HowToUrlType, Collection<UrlEntry>>, Map<String, String>>>() {
                    @Override
                    public Pair<Map<HowToUrlType, Collection<UrlEntry>>, Map<String, String>> call()
                            throws Exception {
                        List<ConsultationModeUnit.LookPromotionInfo> lookPromotionInfoList = ConsultationModeUnit.getCurrentBrand().getLookPromotionInfos();

                        // EnumMap keeps the groups in HowToUrlType order; the ZIP group is added
                        // only after the cache lookup.
                        Map<HowToUrlType, Collection<UrlEntry>> allUrls = new EnumMap<>(HowToUrlType.class);

                        Collection<UrlEntry> httpUrls = new ArrayList<>();
                        Collection<UrlEntry> imageUrls = new ArrayList<>();
                        // Keys are "<guid>_<fileName>_type_<category>" and values are file names;
                        // a repeated key for the same guid, name and category keeps only the last
                        // put.
                        HashMap<String, String> ids = new HashMap<>();
                        for (ConsultationModeUnit.LookPromotionInfo info : lookPromotionInfoList) {
                            String lookButtonKey = info.getGuid();
                            String lookButtonLink = info.getLookButtonLink();
                            String promotionButtonLink = info.getPromotionButtonLink();
                            String promotionButtonThumbnail = info.getPromotionButtonThumbnail();

                            // The entry's category is not consulted for IMAGE entries;
                            // buildDownloaders always pairs them with the thumbnail storage.
                            if (ActionUrlHelper.isUrl(promotionButtonThumbnail)) {
                                imageUrls.add(new UrlEntry(UrlCategory.PROMOTION_BUTTON_LINK, info.getGuid(), "", promotionButtonThumbnail));
                            }

                            // Each look contributes up to two link entries, look link first and
                            // promotion link second, each landing in HTTP or in ids depending on
                            // whether it is a URL.
                            collectUrl(lookButtonKey, httpUrls, ids, lookButtonLink, UrlCategory.LOOK_BUTTON_LINK);
                            collectUrl(lookButtonKey, httpUrls, ids, promotionButtonLink, UrlCategory.PROMOTION_BUTTON_LINK);
                        }

                        allUrls.put(HowToUrlType.IMAGE, imageUrls);
                        allUrls.put(HowToUrlType.HTTP, httpUrls);

                        return Pair.create(allUrls, ids);
                    }
                }
        ).flatMap(new Function<Pair<Map<HowToUrlType, Collection<UrlEntry>>, Map<String, String>>, ObservableSource<Map<HowToUrlType, Collection<UrlEntry>>>>() {
            @Override
            public ObservableSource<Map<HowToUrlType, Collection<UrlEntry>>> apply(
                    Pair<Map<HowToUrlType, Collection<UrlEntry>>, Map<String, String>> pair)
                    throws Exception {
                final Map<HowToUrlType, Collection<UrlEntry>> allUrls = pair.first;
                final Map<String, String> ids = pair.second;
                // Pair.create does not forbid null members, so this guard fails the stream with an
                // explicit error instead of a later null dereference.
                if (allUrls == null || ids == null) {
                    throw new RuntimeException("allUrls == null || ids == null");
                }
                // The cache is asked for every collected file name at once, and its single
                // snapshot is then read back per key.
                return new CacheRequests.ValueCache(ids.values())
                        .fetch()
                        .map(new Function<CacheResponse.Snapshot, Map<HowToUrlType, Collection<UrlEntry>>>() {
                            @Override
                            public Map<HowToUrlType, Collection<UrlEntry>> apply(
                                    CacheResponse.Snapshot snapshot) throws Exception {
                                Collection<UrlEntry> zipUrls = new ArrayList<>();
                                for (String key : ids.keySet()) {
                                    String url = ids.get(key);
                                    // The snapshot value for a file name becomes the entry's url,
                                    // which ZipDownloader later passes to URI.create and downloads
                                    // from.
                                    String filePath = snapshot.getEntry(url).value;
                                    // Names the cache has no value for are dropped, so they get no
                                    // ZIP downloader.
                                    if (TextUtils.isEmpty(filePath) || url == null) {
                                        continue;
                                    }

                                    // Keys are built as "<guid>_<fileName>_type_<category>"
                                    int index = key.lastIndexOf("_type_");
                                    // The text after the last "_type_" is the enum name written by
                                    // collectUrl, so valueOf maps it back to the category.
                                    UrlCategory urlCategory = UrlCategory.valueOf(key.substring(index + "_type_".length()));

                                    String substring = key.substring(0, index);
                                    // Strips "_<fileName>" off the prefix to recover the guid. For
                                    // key "g1_look.zip_type_LOOK_BUTTON_LINK" and name "look.zip",
                                    // lastIndexOf gives 3, minus 1 is 2, and the id is "g1".
                                    String id = substring.substring(0, key.lastIndexOf(url) - 1);
                                    zipUrls.add(new UrlEntry(urlCategory, id, url, filePath));
                                }
                                // The ZIP group is put into the same map built in the first stage,
                                // so the emitted map holds all three groups.
                                allUrls.put(HowToUrlType.ZIP, zipUrls);
                                return allUrls;
                            }
                        }).toObservable();
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Order is images, then plain URLs, then archives, but flatMapCompletable subscribes to them
     * all, so this order does not serialize the work. A missing or empty group adds nothing.
     */
    private static Iterable<BaseDownloader> buildDownloaders(
            Map<HowToUrlType, Collection<UrlEntry>> allUrls) {
        Collection<BaseDownloader> downloaders = new ArrayList<>();
        Collection<UrlEntry> imageUrls = allUrls.get(HowToUrlType.IMAGE);
        if (!CollectionUtils.isCollectionEmpty(imageUrls)) {
            for (UrlEntry entry : imageUrls) {
                downloaders.add(new ImageDownloader(entry.url, promotionThumbnailStorage(entry.key)));
            }
        }

        Collection<UrlEntry> urls = allUrls.get(HowToUrlType.HTTP);
        if (!CollectionUtils.isCollectionEmpty(urls)) {
            for (UrlEntry entry : urls) {

                // Only a LOOK_BUTTON_LINK entry writes to the look-link storage; every other
                // category is recorded as a promotion link.
                downloaders.add(
                        new HttpDownloader(entry.url, entry.category == UrlCategory.LOOK_BUTTON_LINK ?
                                lookButtonLinkStorage(entry.key) :
                                promotionButtonLinkStorage(entry.key))
                );
            }
        }

        Collection<UrlEntry> zipUrls = allUrls.get(HowToUrlType.ZIP);
        if (!CollectionUtils.isCollectionEmpty(zipUrls)) {
            for (UrlEntry entry : zipUrls) {
                downloaders.add(
                        new ZipDownloader(entry.url, entry.category == UrlCategory.LOOK_BUTTON_LINK ?
                                lookButtonLinkStorage(entry.key) :
                                promotionButtonLinkStorage(entry.key))
                );
            }
        }

        return downloaders;
    }

    /**
     * Routes one link: a URL is queued for HttpDownloader under the guid, while any other link is
     * registered for the value-cache lookup under a composite key.
     */
    private static void collectUrl(
            String lookButtonKey,
            Collection<UrlEntry> httpUrls,
            Map<String, String> ids,
            String lookButtonLink,
            UrlCategory category
    ) {
        if (ActionUrlHelper.isUrl(lookButtonLink)) {
            httpUrls.add(new UrlEntry(category, lookButtonKey, "", lookButtonLink));
        } else {
            // A link that yields an empty file name is skipped entirely and leaves no trace in
            // either collection.
            String name = ActionUrlHelper.getFileName(lookButtonLink, "");
            if (!TextUtils.isEmpty(name)) {
                // Enum concatenation uses the constant's name. For example, guid "g1", name
                // "look.zip" and LOOK_BUTTON_LINK give "g1_look.zip_type_LOOK_BUTTON_LINK", which
                // loadUrlMap later splits apart.
                ids.put(lookButtonKey + "_" + name + "_type_" + category, name);
            }
        }
    }

    /**
     * Each call builds a new storage object, but it holds no state of its own. The folder path and
     * the preference section and key depend only on key, so separate calls reach the same file and
     * value.
     */
    private static DownloadStorage lookButtonLinkStorage(final String key) {
        return new FileStorage(
                new File(DownloadFolderHelper.getDownloadFolder() + "/consultation_look_how_to/" + "LOOK_BUTTON_LINK_" + key),
                new PreferenceAccessor() {
                    @Override
                    public String get() {
                        return QuickLaunchPreferenceHelper.ConsultationPreference.getValue("LOOK_BUTTON_LINK", key);
                    }

                    @Override
                    public void set(String value) {
                        QuickLaunchPreferenceHelper.ConsultationPreference.setValue("LOOK_BUTTON_LINK", key, value);
                    }

                    @Override
                    public void remove() {
                        QuickLaunchPreferenceHelper.ConsultationPreference.removeValue("LOOK_BUTTON_LINK", key);
                    }
                });
    }

    /**
     * Same layout as the look-link storage, using the PROMOTION_BUTTON_THUMBNAIL folder prefix and
     * preference section.
     */
    private static DownloadStorage promotionThumbnailStorage(final String key) {
        return new FileStorage(
                new File(DownloadFolderHelper.getDownloadFolder() + "/consultation_look_how_to/" + "PROMOTION_BUTTON_THUMBNAIL_" + key),
                new PreferenceAccessor() {
                    @Override
                    public String get() {
                        return QuickLaunchPreferenceHelper.ConsultationPreference.getValue("PROMOTION_BUTTON_THUMBNAIL", key);
                    }

                    @Override
                    public void set(String value) {
                        QuickLaunchPreferenceHelper.ConsultationPreference.setValue("PROMOTION_BUTTON_THUMBNAIL", key, value);
                    }

                    @Override
                    public void remove() {
                        QuickLaunchPreferenceHelper.ConsultationPreference.removeValue("PROMOTION_BUTTON_THUMBNAIL", key);
                    }
                });
    }

    /**
     * Same layout again, with the PROMOTION_BUTTON_LINK prefix and section; HTTP and ZIP entries
     * of non-look categories land here.
     */
    private static DownloadStorage promotionButtonLinkStorage(final String key) {
        return new FileStorage(
                new File(DownloadFolderHelper.getDownloadFolder() + "/consultation_look_how_to/" + "PROMOTION_BUTTON_LINK_" + key),
                new PreferenceAccessor() {
                    @Override
                    public String get() {
                        return QuickLaunchPreferenceHelper.ConsultationPreference.getValue("PROMOTION_BUTTON_LINK", key);
                    }

                    @Override
                    public void set(String value) {
                        QuickLaunchPreferenceHelper.ConsultationPreference.setValue("PROMOTION_BUTTON_LINK", key, value);
                    }

                    @Override
                    public void remove() {
                        QuickLaunchPreferenceHelper.ConsultationPreference.removeValue("PROMOTION_BUTTON_LINK", key);
                    }
                });
    }

    /**
     * Each constant carries the lowercase string used for look button types in the brand data.
     */
    public enum LookButtonType {
        HOW_TO("howto"),
        SHOPPING_CART("shoppingcart"),
        FREE_GIFT("freegift"),
        ;
        private final String type;

        LookButtonType(String type) {
            this.type = type;
        }

        final String getType() {
            return type;
        }

        /**
         * Matching ignores case, so "HowTo" matches HOW_TO; null or unmatched input falls back to
         * HOW_TO because equalsIgnoreCase(null) is false.
         */
        static LookButtonType fromString(String type) {
            for (LookButtonType e : LookButtonType.values()) {
                if (e.getType().equalsIgnoreCase(type)) {
                    return e;
                }
            }
            return HOW_TO;
        }
    }

    /**
     * Groups the entries that loadUrlMap builds; each group maps to one downloader class in
     * buildDownloaders.
     */
    private enum HowToUrlType {
        HTTP, ZIP, IMAGE
    }

    /**
     * Category decides which storage an HTTP or ZIP downloader writes to, and it is the suffix
     * encoded in the composite cache keys.
     */
    private enum UrlCategory {
        LOOK_BUTTON_LINK, PROMOTION_BUTTON_LINK, PROMOTION_BUTTON_THUMBNAIL
    }

    /**
     * Pairs a local folder, which the downloaders use as their target directory, with a stored
     * string that records the usable result.
     */
    private interface DownloadStorage {
        File getFile();

        void setStored(String path);

        String getStored();

        Completable clear();
    }

    /**
     * Both parts are required at construction, so a null file or accessor fails immediately with a
     * NullPointerException.
     */
    private static final class FileStorage implements DownloadStorage {
        private final File file;
        private final PreferenceAccessor preference;

        private FileStorage(File file, PreferenceAccessor preference) {
            this.file = Objects.requireNonNull(file);
            this.preference = Objects.requireNonNull(preference);
        }

        @Override
        public File getFile() {
            return file;
        }

        @Override
        public String getStored() {
            return preference.get();
        }

        @Override
        public void setStored(String path) {
            preference.set(path);
        }

        /**
         * Deferred until subscription; the preference entry is removed before the file is deleted.
         */
        @Override
        public Completable clear() {
            return Completable.fromRunnable(new Runnable() {
                @Override
                public void run() {
                    preference.remove();
                    FileUtils2.delete(file);
                }
            });
        }
    }

    /**
     * Binds one preference section and key, so the storage itself never needs to know which
     * category it belongs to.
     */
    private interface PreferenceAccessor {
        String get();

        void set(String value);

        void remove();
    }

    /**
     * Both fields are checked for null at construction. start returns a Single of a string, which
     * the download pipeline discards and keeps only completion or error.
     */
    private static abstract class BaseDownloader {
        final String url;
        final DownloadStorage storage;

        BaseDownloader(String url, DownloadStorage storage) {
            this.url = Objects.requireNonNull(url);
            this.storage = Objects.requireNonNull(storage);
        }

        abstract Single<String> start(ConsultationModeUnit.ActionCallback callback);
    }

    private static class HttpDownloader extends BaseDownloader {
        HttpDownloader(String url, DownloadStorage storage) {
            super(url, storage);
        }

        @Override
        Single<String> start(ConsultationModeUnit.ActionCallback callback) {
            // Does no network work: on subscription it records the URL itself as the stored value
            // and emits it.
            return Single.just(url)
                    .map(new Function<String, String>() {
                        @Override
                        public String apply(String url) throws Exception {
                            storage.setStored(url);
                            return url;
                        }
                    });
        }
    }

    /**
     * Downloads a single file into the storage folder unless an earlier result still exists, then
     * records the absolute path of the file named fileName().
     */
    private static class ImageDownloader extends BaseDownloader {
        private ImageDownloader(String url, DownloadStorage storage) {
            super(url, storage);
        }

        @Override
        Single<String> start(final ConsultationModeUnit.ActionCallback callback) {
            // getFile is treated as a folder here and is passed on as the download target.
            return Single.just(storage.getFile())
                    .flatMap(new Function<File, SingleSource<? extends String>>() {
                        @Override
                        public SingleSource<? extends String> apply(File downloadFolder) throws Exception {
                            File copyOfStored = findFile(storage.getStored());
                            // The cached copy is reused only when both the folder and the
                            // previously stored file still exist; otherwise the content is
                            // downloaded again.
                            if (!downloadFolder.exists() || copyOfStored == null || !copyOfStored.exists()) {
                                return downloadFile(downloadFolder);
                            } else {
                                return Single.just(downloadFolder.getPath());
                            }
                        }
                    })
                    .map(new Function<String, String>() {
                        @Override
                        public String apply(String resultFolder) throws Exception {
                            // onStart is invoked only after the file is ready, whether it was
                            // freshly downloaded or reused.
                            callback.onStart();
                            String fileName = fileName();
                            // The downloaded path may be the file itself, which findFileByName
                            // matches by name, or a folder, which it searches. For example,
                            // ".../thumb.png" with fileName "thumb.png" matches directly.
                            File resultFile = findFileByName(new File(resultFolder), fileName);
                            if (resultFile == null) {
                                throw new FileNotFoundException(fileName + " is missing");
                            }
                            // The stored value becomes the absolute path of the found file, which
                            // the getCached methods later return.
                            storage.setStored(resultFile.getAbsolutePath());
                            return resultFolder;
                        }
                    });
        }

        /**
         * Downloads the URL into a file named after the URL's last path segment inside the storage
         * folder, and emits that file's path.
         */
        protected SingleSource<String> downloadFile(File downloadFolder) {
            URI url = URI.create(this.url);
            File file = prepareFile(downloadFolder, ActionUrlHelper.getFileName(this.url, ""));
            DownloadTask task = new DownloadManager.Builder()
                    .url(url)
                    .file(file)
                    .build(NetworkTaskManagerProvider.getNetworkTaskManager());
            // directExecutor runs the mapping on whichever thread completes the download future.
            return FutureConverter.toSingle(task.getFuture(), MoreExecutors.directExecutor())
                    .map(new Function<File, String>() {
                        @Override
                        public String apply(File downloaded) throws Exception {
                            return downloaded.getPath();
                        }
                    });
        }

        /**
         * Creates missing parent folders and an empty placeholder file before the download task
         * gets it; an IOException is rethrown unchecked.
         */
        private static File prepareFile(File downloadFolder, String fileName) {
            File file = new File(downloadFolder, fileName);
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    throw Objects.requireNonNull(ExceptionUtils.unchecked(e));
                }
            }
            return file;
        }

        protected String fileName() {
            return ActionUrlHelper.getFileName(this.url, "");
        }

        /**
         * Returns null rather than a File when nothing exists at the path, so callers can test
         * existence with a single null check.
         */
        static File findFile(String path) {
            File file = new File(path);
            if (file.exists()) {
                return file;
            }

            return null;
        }

        /**
         * Depth-first search that returns the first regular file with this exact name. Folders are
         * only descended into, so a folder is never matched by name.
         */
        static File findFileByName(File parentFile, String name) {
            if (parentFile.isDirectory()) {
                for (File file : parentFile.listFiles()) {
                    file = findFileByName(file, name);
                    if (file != null) {
                        return file;
                    }
                }
                return null;
            }

            return (TextUtils.equals(parentFile.getName(), name)) ? parentFile : null;
        }
    }

    /**
     * Reuses ImageDownloader's caching and lookup but replaces the download with an archive
     * extracted into the storage folder.
     */
    private static class ZipDownloader extends ImageDownloader {
        ZipDownloader(String url, DownloadStorage storage) {
            super(url, storage);
        }

        @Override
        protected SingleSource<String> downloadFile(File storage) {
            URI url = URI.create(this.url);
            // The archive goes to the download folder, then is unzipped into the storage folder.
            File zipFile = ImageDownloader.prepareFile(new File(DownloadFolderHelper.getDownloadFolder()), ActionUrlHelper.getFileName(this.url, ""));
            DownloadTask task = new DownloadManager.Builder()
                    .url(url)
                    .file(zipFile)
                    .build(NetworkTaskManagerProvider.getNetworkTaskManager());
            // FileDownloader.unzip chains extraction onto the download future, so the emitted path
            // is the extraction result rather than the archive.
            return FutureConverter.toSingle(FileDownloader.unzip(task.getFuture(), storage), MoreExecutors.directExecutor())
                    .map(new Function<File, String>() {
                        @Override
                        public String apply(File unzipped) throws Exception {
                            return unzipped.getPath();
                        }
                    });
        }

        /**
         * After extraction, start searches the extracted tree for index.html and stores its path.
         * openLookHowTo turns such a path into a file URL.
         */
        @Override
        protected String fileName() {
            return "index.html";
        }
    }

    /**
     * Callback taking the name of an activated item.
     */
    public interface ItemActivatedListener {
        void onItemActivated(String name);
    }

    /**
     * key holds the look's guid. url is what the downloader fetches or records: the link itself
     * for HTTP and IMAGE entries, and the cache value for ZIP entries. sourceUrl is empty except
     * for ZIP entries, where it holds the file name.
     */
    private static final class UrlEntry {
        final UrlCategory category;
        final String key;
        final String sourceUrl;
        final String url;

        UrlEntry(UrlCategory category, String key, String sourceUrl, String url) {
            this.category = category;
            this.key = key;
            this.sourceUrl = sourceUrl;
            this.url = url;
        }
    }
}
