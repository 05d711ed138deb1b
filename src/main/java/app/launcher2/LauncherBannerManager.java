/*
 * Runs the launcher's rotating banner carousel. It reads banner ad-unit JSON from two periodic
 * caches, current and next, and parses the current one. It filters the parsed banners by expiry,
 * type, tags, device capability and app version into the shared static activeBanners list. When
 * either cache is empty or the current one has expired, it queries the network on a single-thread
 * scheduler and downloads every banner's image, static image and optional video; after the first
 * valid file appears, the response goes into whichever cache needs it, on the main thread.
 * initBanners builds two paired ViewPagers over a local banner list, and the page listener drives
 * the indicator, logo, video and auto-rotation. Bitmaps are decoded lazily through a two-level
 * cache and cropped against the status bar.
 */
package app.launcher2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Insets;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.view.WindowMetrics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import ad.AdConfig;
import app.cache.BitmapCache;
import app.cache.WeakLazyValue;
import app.context.PfCommon;
import io.reactivex.disposables.Disposable;
import download.Downloadable;
import org.apache.commons.io.FileUtils;
import futures.TaskCallback;
import app.info.ProductInfo;
import io.reactivex.internal.functions.Functions;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Scheduler;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import app.network.response.AdUnitResponse;
import app.network.response.ItemListResponse;
import com.pf.common.rx.ErrorHandler;
import futures.FutureConverter;
import io.reactivex.schedulers.Schedulers;
import threading.NamedThreadFactory;
import threading.ThreadPool;
import w.IndicatorView;

import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.activity.LauncherActivity;
import com.torletro.youcammakeup.activity.LauncherFragment2;
import com.torletro.youcammakeup.camera.CameraCapabilityHelper;
import com.torletro.youcammakeup.clflurry.YMKLauncherBannerEvent;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskManagerProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.ApiRequests;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.utility.ActionUrlHelper;
import com.torletro.youcammakeup.utility.BitmapUtilsWrapper;
import com.torletro.youcammakeup.utility.LauncherUtility;
import com.torletro.youcammakeup.utility.LowMemoryRestriction;
import com.torletro.youcammakeup.utility.PeriodicCache;
import com.torletro.youcammakeup.utility.StatusBarHelper;
import com.torletro.youcammakeup.utility.VersionUtils;
import com.torletro.youcammakeup.utility.ad.AdEventListener;
import com.torletro.youcammakeup.utility.banner.BannerPrototype;
import com.torletro.youcammakeup.utility.banner.BannerUtils;
import com.torletro.youcammakeup.utility.banner.launcher.Type;
import com.torletro.youcammakeup.utility.networkcache.Factory;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.Log;
import com.pf.common.utility.ResourceUtils;
import com.pf.makeupcam.utility.CameraUtils;

import io.reactivex.disposables.Disposables;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class LauncherBannerManager {
    /**
     * Shared decode options whose static block sets inSampleSize 2, so a 1920x1080 banner decodes
     * to 960x540. Every decode uses this one instance, so changing a field here affects all later
     * loads.
     */
    public static final BitmapFactory.Options downsampleOptions = new BitmapFactory.Options();
    /**
     * Left at default settings, so images decode at full size; only the 4:3 and 16:9 banner files
     * on wide screens use it.
     */
    public static final BitmapFactory.Options fullSizeOptions = new BitmapFactory.Options();
    private static final String TAG = "LauncherBannerRequest";
    /**
     * Serializes and parses ItemListResponse JSON for both periodic caches, so cache content must
     * stay in the shape this instance writes.
     */
    public static final com.google.gson.Gson gson = new com.google.gson.GsonBuilder().setPrettyPrinting().create();
    /**
     * Key that makes the lazy loader decode the bundled 16:9 default drawable instead of reading a
     * file or URL.
     */
    private static final String DEFAULT_IMAGE = "DEFAULT_IMAGE";

    static {
        downsampleOptions.inSampleSize = 2;
    }

    /**
     * Starts holding only the model banner; filterBanners and addBanner rebuild it from cached
     * JSON, and initBanners replaces it with the local list. It has no synchronization, so every
     * mutation happens on whichever thread calls those methods.
     */
    public static List<LauncherBanner> activeBanners = new LinkedList<LauncherBanner>(Collections.singletonList(LauncherBanner.modelBanner));
    /**
     * One named worker thread on which the ad-unit query is subscribed, so query setup runs off
     * the main thread and one at a time.
     */
    public static final Scheduler bannerTransformer = Schedulers.from(ThreadPool.newSingleThreadExecutor(NamedThreadFactory.named("LauncherBannerRequest")));
    /**
     * Sentinel meaning no query is in flight; loadBannersImpl compares queryDisposable against it
     * by identity, and both onQueryEnd and clearCache put it back.
     */
    public static final Disposable emptyDisposable = Disposables.empty();
    public static Disposable queryDisposable = emptyDisposable;
    /**
     * Second level behind bitmapLruCache: one WeakLazyValue per url or path, created on first
     * request and reused afterwards, whose load() does the actual decode and crop.
     */
    public static final Map<String, WeakLazyValue<Bitmap>> bitmapCache = new HashMap<>();
    /**
     * Keyed by url, file path or DEFAULT_IMAGE; on a miss create() finds or creates the holder for
     * that key in bitmapCache and returns the holder's value.
     */
    public static final BitmapCache<String> bitmapLruCache = new BitmapCache<String>(4096, "LauncherBannerRequest") {
        @Override
        public Bitmap create(final String urlOrPath) {
            WeakLazyValue<Bitmap> entry = getBitmapCache().get(urlOrPath);
            if (entry == null) {
                entry = createEntry(urlOrPath);
                getBitmapCache().put(urlOrPath, entry);
            }
            return entry.get();
        }

        // Builds the holder whose load() picks the source and decode options for one key, then
        // crops the result against the status bar.
        public final WeakLazyValue<Bitmap> createEntry(final String urlOrPath) {
            return new WeakLazyValue<Bitmap>() {
                @Override
                public Bitmap load() {
                    Bitmap src = null;
                    final Bitmap adjustedBitmap;
                    final LauncherActivity activity = Globals.getInstance().getLauncherActivity();
                    // Without a launcher activity there is no window to size or crop against, so a
                    // 1x1 ARGB bitmap is returned instead of decoding anything.
                    if (activity == null) {
                        return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                    }

                    if (DEFAULT_IMAGE.equals(urlOrPath)) {
                        src = BitmapFactory.decodeResource(Globals.getInstance().getResources(), R.drawable.top_default_banner_16to9, getDownsampleOptions());
                    } else if (shouldUseWideBanner(activity)) {
                        if (urlOrPath != null && (urlOrPath.contains("banner_4to3.png") || urlOrPath.contains("banner_16to9.png"))) {
                            src = BitmapUtilsWrapper.loadBitmapSafely(Globals.getInstance(), urlOrPath, getFullSizeOptions());
                        } else {
                            src = BitmapUtilsWrapper.loadBitmapSafely(Globals.getInstance(), urlOrPath, getDownsampleOptions());
                        }
                    } else {
                        src = BitmapUtilsWrapper.loadBitmapSafely(Globals.getInstance(), urlOrPath, getDownsampleOptions());
                    }
                    // adjustBitmap may hand back a cropped copy; in that case the source is
                    // recycled right away. When no crop applies it returns src itself, which must
                    // then stay alive, hence the identity check.
                    adjustedBitmap = adjustBitmap(activity, src);
                    if (src != null && adjustedBitmap != src) {
                        src.recycle();
                    }
                    return adjustedBitmap;
                }
            };
        }
    };

    /**
     * Items parsed from the current cache JSON; index 0 is the config filterBanners reads. It is
     * emptied on resets so the next load parses the cache again.
     */
    public static List<AdConfig> adUnitCache = new ArrayList<>();

    /**
     * When true, clearCache performs its full reset even if the cache is not stale, and then sets
     * this back to false.
     */
    public static boolean forceReset;
    /**
     * When non-empty, requests send it as the item id in place of the test config value, and a
     * lone active banner whose id equals it is downloaded directly without a query.
     */
    public static String regionCode;
    /**
     * Mirrors the enabled flag of the latest ad-unit response; while true, the pager always starts
     * at its middle page.
     */
    public static boolean racingMode;
    /**
     * Read together with forceShow in onPageSelected to divert one page selection to the listener.
     */
    public static boolean pendingOverride;
    /**
     * Armed when the user starts dragging away from the ad banner and consumed by the next
     * onPageSelected that takes the diverted path.
     */
    public static boolean forceShow;
    /**
     * Stored by initBanners and dropped by clearCaches.
     */
    public static BannerListener listener;
    /**
     * Most recent one-shot listener that positions the pager after layout; it unregisters itself
     * after its first run.
     */
    public static ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * Banner id to open first; the layout listener uses it only when the adapter contains it, and
     * then sets it back to null.
     */
    public static String pendingBannerKey;

    public static String getRegionCode() {
        return regionCode;
    }

    /**
     * Low-RAM devices never count as wide, so they stay on downsampled bitmaps. A window 1440 px
     * wide qualifies; 1080 or exactly 1280 does not.
     */
    public static boolean isWideScreen(Activity activity) {
        if (LowMemoryRestriction.isLowRam3Gb()) {
            return false;
        }
        Log.debug(TAG, "screen width: " + getScreenWidth(activity));
        return getScreenWidth(activity) > 1280;
    }

    public static boolean shouldUseWideBanner(Activity activity) {
        return isWideScreen(activity);
    }

    public static boolean hasRegionCode() {
        return !TextUtils.isEmpty(regionCode);
    }

    /**
     * Download descriptor that carries only a name and the fixed key launcher_banner. Its size
     * reads as 0 and getUri throws, so it cannot serve anywhere a download location is required.
     */
    public static Downloadable createAdUnit(final String downloadKey) {
        return new Downloadable() {

            @Override
            public URI getUri() {
                throw new UnsupportedOperationException();
            }

            @Override
            public String getName() {
                return downloadKey;
            }

            @Override
            public String getKey() {
                return "launcher_banner";
            }

            @Override
            public long getSize() {
                return 0;
            }
        };
    }

    public static BitmapFactory.Options getDownsampleOptions() {
        return downsampleOptions;
    }

    public static BitmapFactory.Options getFullSizeOptions() {
        return fullSizeOptions;
    }

    public static Map<String, WeakLazyValue<Bitmap>> getBitmapCache() {
        return bitmapCache;
    }

    public static void setRegionCode(@NonNull String regionCode) {
        LauncherBannerManager.regionCode = regionCode;
    }

    /**
     * Ties the visible pager's scroll state to auto-rotation, video playback, analytics and the
     * indicator. Pager positions are virtual and are reduced modulo the banner count before any
     * banner lookup.
     */
    public static final class BannerPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        public final IndicatorView indicator;
        public final BannerAdapter bannerAdapter;
        public final FragmentActivity pageActivity;
        public final BannerAdapter nextBannerAdapter;
        public final BannerViewPagerController pagerHelper;
        public final androidx.fragment.app.Fragment pageFragment;
        public final ViewPager pager;
        public final List<LauncherBanner> banners;
        /**
         * Previous scroll state, kept so SETTLING can tell a user drag apart from a programmatic
         * page change.
         */
        public int scrollState = ViewPager.SCROLL_STATE_IDLE;

        public BannerPageChangeListener(List<LauncherBanner> banners, IndicatorView indicator, BannerAdapter bannerAdapter, FragmentActivity pageActivity, androidx.fragment.app.Fragment pageFragment, BannerAdapter nextBannerAdapter, BannerViewPagerController pagerHelper, ViewPager pager) {
            this.banners = banners;
            this.indicator = indicator;
            this.bannerAdapter = bannerAdapter;
            this.pageActivity = pageActivity;
            this.nextBannerAdapter = nextBannerAdapter;
            this.pageFragment = pageFragment;
            this.pagerHelper = pagerHelper;
            this.pager = pager;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
            case ViewPager.SCROLL_STATE_IDLE:
                // Idle again: restart the rotation timer and resume the visible banner's video.
                pagerHelper.scheduleRotation();
                bannerAdapter.resumeCurrentVideo();
                break;

            case ViewPager.SCROLL_STATE_DRAGGING:
                // Slip events are logged only with more than one banner, since a single banner
                // cannot slide. With 5 banners, page 23 maps to banner 3.
                if (banners.size() > 1) {
                    LauncherBanner banner = banners.get(pager.getCurrentItem() % banners.size());
                    // Dragging off the ad banner arms forceShow, so the next selected page is
                    // reported to the listener instead of being handled normally.
                    if (banner == LauncherBanner.adBanner) {
                        setForceShow(true);
                    }
                    YMKLauncherBannerEvent.Builder logBuilder = new YMKLauncherBannerEvent.Builder(YMKLauncherBannerEvent.Operation.SLIP);
                    // NOT_LIVE is left off the event, so only live statuses are recorded.
                    if (banner.getBannerStatus() != YMKLauncherBannerEvent.BannerStatus.NOT_LIVE) {
                        logBuilder.setBannerStatus(banner.getBannerStatus());
                    }
                    logBuilder.setBannerSequence(banner).submit();
                }
                // Any drag pauses the video and stops the rotation, so the timer cannot flip pages
                // under the user's finger.
                bannerAdapter.pauseCurrentVideo();
                pagerHelper.cancelRotation();
                break;

            case ViewPager.SCROLL_STATE_SETTLING:
                // SETTLING directly after DRAGGING means the user caused the page change; SETTLING
                // that follows a programmatic setCurrentItem is not flagged.
                if (this.scrollState == ViewPager.SCROLL_STATE_DRAGGING) {
                    Log.debug(TAG, "userScrollChange = true");
                    if (pageFragment instanceof LauncherFragment2) {
                        ((LauncherFragment2) pageFragment).setUserScrollChange(true);
                    }
                }
                break;

            default:
                // Any other state also pauses the video and stops the rotation.
                bannerAdapter.pauseCurrentVideo();
                pagerHelper.cancelRotation();
                break;
            }
            // Recorded last, so the SETTLING branch above still sees the state that came before
            // it.
            this.scrollState = state;
        }

        @Override
        public void onPageSelected(int position) {
            // banners must be non-empty, because the modulo divides by its size; with 4 banners,
            // virtual page 41 is banner 1.
            final int POS = position % banners.size();
            final LauncherBanner banner = banners.get(POS);
            // With an override pending, forceShow armed and a listener present, the listener gets
            // the new banner's id. Indicator, last-seen tracking and logo updates are skipped for
            // this page, and forceShow is reset so only one selection is diverted.
            if (pendingOverride && LauncherBannerManager.isForceShow() && LauncherBannerManager.getListener() != null) {
                LauncherBannerManager.getListener().onNextBanner(banner.bannerId);
                LauncherBannerManager.setForceShow(false);
                return;
            }
            // The indicator is hidden while the ad banner is on screen and shown for every other
            // banner.
            if (banner == LauncherBanner.adBanner) {
                indicator.setVisibility(View.GONE);
            } else {
                indicator.setVisibility(View.VISIBLE);
            }
            indicator.setIndex(POS);
            Log.verbose(TAG, "onPageSelected, pos: " + POS);
            bannerAdapter.setPrimaryBanner(position, banner);
            banner.onShown();
            // Every selected banner is appended to the persisted last-seen sequence, which
            // allBannersAcknowledged and the start-page logic both read.
            PreferenceHelper.addLauncherBannerLastSeenIds(banner.bannerId);
            // View work is skipped once the activity fails the guard, because its views may no
            // longer be usable.
            if (ConditionalGuards.activityCondition(pageActivity).isSatisfied()) {
                // Live banners get their click listener on the fragment at the same index in the
                // shadow adapter; that fragment's view can still be null, and then no listener is
                // set.
                if (banner.getType() == Type.LIVE_BANNER) {
                    final View view = nextBannerAdapter.fragments.get(POS).getView();
                    if (view != null) {
                        view.setOnClickListener(banner.createClickListener(pageActivity));
                    }
                }
                updateLogo(banner, pageActivity.findViewById(R.id.launcherLogo));
            }
        }
    }

    /**
     * Linear search on exact, case-sensitive ids that returns the first match, or null when no
     * banner matches.
     */
    public static LauncherBanner findBannerById(Iterable<LauncherBanner> banners, String bannerId) {
        for (LauncherBanner banner : banners) {
            if (banner.getBannerId().equals(bannerId)) {
                return banner;
            }
        }
        return null;
    }

    // -- inner interface --
    public interface LoadCallback {
        final static LoadCallback NO_OP = new LoadCallback() {
            public void onStart() {}

            public void onCompleted() {}

            public void onError(Throwable th) {}
        };

        void onStart();

        void onCompleted();

        void onError(Throwable th);
    }

    public interface ResultCallback {
        final static ResultCallback NO_OP = new ResultCallback() {
            @Override
            public void onResult(boolean customized) {}
        };

        /**
         * customized is true when the current cache was just filled, or when it has expired and
         * the next cache was rewritten; it is false when only the empty next cache was filled.
         */
        void onResult(boolean customized);
    }

    // -- open method --
    public static void clearActiveBanners() {
        // Empties the list only; unlike clearCache, it cancels no downloads and leaves files on
        // disk.
        activeBanners.clear();
    }

    /**
     * The full reset runs only when the current cache is stale and has an entry, or when
     * forceReset is set. It calls load() on both periodic caches, forgets the last-seen ids,
     * cancels banner downloads and deletes the download folder before emptying activeBanners.
     */
    public static void clearCache() {
        PeriodicCache pfLauncherBanner = PeriodicCache.PfLauncherBanner;
        if ((pfLauncherBanner.isStale() && pfLauncherBanner.getEntry() != null) || forceReset) {
            // Disposing before the reset keeps an in-flight query from delivering into the reset
            // state; restoring the sentinel lets the next load start a fresh query.
            if (queryDisposable != emptyDisposable) {
                queryDisposable.dispose();
                queryDisposable = emptyDisposable;
            }
            forceReset = false;
            if (!CollectionUtils.isCollectionEmpty(adUnitCache)) {
                adUnitCache.clear();
            }
            pfLauncherBanner.load();
            PeriodicCache.LauncherBannerNext.load();
            PreferenceHelper.clearLauncherBannerLastSeenIdSequence();
            // Downloads are cancelled before the folder is deleted, while activeBanners still
            // lists them.
            for (LauncherBanner banner : activeBanners) {
                banner.cancelDownloads();
            }
            try {
                FileUtils.deleteDirectory(new File(DownloadFolderHelper.getDownloadFolder()));
            } catch (IOException e) {
                Log.errorWithThrowable(TAG, "deleteDirectory", e);
            }
            activeBanners.clear();
        }
    }

    /**
     * Drops decoded bitmaps from both cache levels along with the listener, so the next bitmap
     * request decodes from scratch.
     */
    public static void clearCaches() {
        bitmapLruCache.evictAll();
        bitmapCache.clear();
        listener = null;
    }

    /**
     * Builds fresh LauncherBanner objects for every banner in the first response item and starts
     * their downloads, passing the changed flag for ids found by getChangedBannerIds. It returns a
     * Single of the downloaded files that exist. The cache write goes through doneSubject and
     * fires as soon as the first valid file arrives, not after all downloads finish.
     */
    public static SingleSource<List<File>> downloadBanners(ItemListResponse bannerItems, final PeriodicCache cache, final PeriodicCache nextCache, final LoadCallback loadCallback, final ResultCallback resultCallback) {

        // A null response, an empty item list or a null first item fails the Single at once, so no
        // download starts and no cache is written.
        if (bannerItems == null || CollectionUtils.isCollectionEmpty(bannerItems.getItems()) || bannerItems.getItems().get(0) == null) {
            return Single.error(new RuntimeException("Invalid getBannersResponse"));
        }

        List<ListenableFuture<File>> downloadTasks = new ArrayList<>();
        final List<LauncherBanner> banners = new ArrayList<>();
        final List<AdConfig.AdBanner> bannerItemsData = Collections.unmodifiableList(bannerItems.getItems().get(0).getBanners());
        // Compared against the banners currently in activeBanners to find ids whose modification
        // stamp has moved.
        final List<String> changedBannerIds = getChangedBannerIds(activeBanners, bannerItemsData);
        for (AdConfig.AdBanner data : bannerItemsData) {
            LauncherBanner banner = LauncherBanner.fromData(data);
            banners.add(banner);

            // Each banner adds an image and a static-image download, plus a video download when
            // hasVideo is set; 3 banners with one video give 7 tasks.
            downloadTasks.add(banner.fetchBanner(null, loadCallback, changedBannerIds.contains(banner.getBannerId()), banner.getImageKey(), false));
            downloadTasks.add(banner.fetchStatic(null, loadCallback, changedBannerIds.contains(banner.getBannerId()), banner.getStaticImageKey(), false));
            if (banner.hasVideo) downloadTasks.add(banner.fetchBanner(null, loadCallback, changedBannerIds.contains(banner.getBannerId()), banner.getVideoKey(), true));
        }

        // Given the checks above, this is reached only when the first item's banner list is empty.
        if (CollectionUtils.isCollectionEmpty(downloadTasks)) {
            return Single.error(new RuntimeException("No downloadTasks"));
        }

        // doneSubject separates the cache write from the file stream: the first valid file
        // completes it, and that completion runs onDoOnComplete once.
        final Subject<Object> doneSubject = PublishSubject.create();
        final Disposable bingo = doneSubject.subscribeOn(Schedulers.io()).doOnComplete(
                () -> LauncherBannerManager.onDoOnComplete(cache, bannerItems, resultCallback, nextCache)).subscribe(Functions.emptyConsumer(), ErrorHandler.DEFAULT);
        // flatMapSingle merges downloads in completion order, files that are null or missing on
        // disk are dropped, and toList collects the rest. doFinally disposes the done subscription
        // when no valid file ever arrived, so a run without files never touches the caches.
        return Observable.fromIterable(downloadTasks)
                .flatMapSingle(LauncherBannerManager::fromFuture)  // wrap each download future
                .filter(LauncherBannerManager::isFileValid)
                .doOnNext(file -> LauncherBannerManager.onFileReady(doneSubject, file))
                .toList()
                .doFinally(() -> LauncherBannerManager.disposeIfNotDone(doneSubject, bingo));
    }

    /**
     * Rebuilds activeBanners from one ad-unit config. Expired banners and unknown types are
     * skipped, event, feature and video banners go through addBanner with action-URL checks, and
     * live banners go through it without them. When the loop finishes with nothing added, the
     * last-seen sequence is cleared so the pager starts fresh.
     */
    public static void filterBanners(final AdConfig adUnit, final @Nullable TaskCallback<File> cb) {
        activeBanners.clear();
        for (AdConfig.AdBanner banner : adUnit.getBanners()) {
            // getEndDate is compared with System.currentTimeMillis, so it is epoch milliseconds,
            // and an end date already past drops the banner.
            if (banner.getEndDate() < System.currentTimeMillis()) {
                Log.debug(LauncherBannerManager.TAG, "banner:" + banner.getAdUnitItemID() + " is overdue, no need to show it");
                continue;
            }
            try {
                // Type.valueOf throws IllegalArgumentException for a name the enum lacks; it is
                // caught below, so one unknown type does not stop the remaining banners.
                switch (Type.valueOf(banner.getType())) {
                    case EVENT_BANNER:
                    case FEATURE_BANNER:
                    case VIDEO_BANNER:
                        if (BannerPrototype.isPreloadEnabled() && banner.isVideoBanner()) {
                            return;
                        }
                        addBanner(true, banner);
                        break;
                    // Live banners skip the deep-link mode check in addBanner.
                    case LIVE_BANNER:
                        addBanner(false, banner);
                        break;
                    default:
                        break;
                }
            } catch (IllegalArgumentException e) { // in case Type doesn't define the server's type
                Log.error(TAG, "server return a type that is not define in our enum ");
            }
        }

        if (CollectionUtils.isCollectionEmpty(activeBanners)) {
            PreferenceHelper.clearLauncherBannerLastSeenIdSequence();
        }
    }

    public static BannerUtils.BannerAdUnitType getAdUnitType() {
        return BannerUtils.BannerAdUnitType.GENERIC_LAUNCHER_BANNER;
    }

    /**
     * Lists ids of active, non-built-in banners that match a response item by case-insensitive id
     * but whose start time differs from that item's last-modified value; start time 100 against
     * lastModified 200 is listed. Active banners absent from the response are never listed, and an
     * empty response gives an empty list.
     */
    public static List<String> getChangedBannerIds(final Iterable<LauncherBanner> activeBanners, final Collection<AdConfig.AdBanner> bannerItems) {
        final List<String> ids = new ArrayList<>();
        if (!CollectionUtils.isCollectionEmpty(bannerItems)) {
            for (final LauncherBanner banner : activeBanners) {
                if (banner.isBuiltIn()) {
                    continue;
                }
                for (final AdConfig.AdBanner item : bannerItems) {
                    if (banner.getBannerId().equalsIgnoreCase(item.getAdUnitItemID())) {
                        if (banner.getStartTime() != (item.getLastModified())) {
                            ids.add(banner.getBannerId());
                            // Breaking after the first differing match adds each active banner's
                            // id at most once.
                            break;
                        }
                    }
                }
            }
        }
        return ids;
    }

    /**
     * Requests the generic launcher banner ad unit and applies its enabled flag as racing mode on
     * the main thread; failures are only logged.
     */
    public static void fetchBannerAdUnits() {
        new Factory.PageTask(Collections.singletonList(getAdUnitType().getAdUnitId()))
                .build()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(LauncherBannerManager::applyRacingMode, LauncherBannerManager::logRacingError);
    }

    /**
     * Only the first ad unit in the result is read. When racing mode turns on while the stored
     * flag is off, every active banner is marked seen and the next cache is loaded; the flag is
     * then persisted, so this step runs once per off-to-on change.
     */
    public static void applyRacingMode(final AdUnitResponse adUnitResponse) {
        if (adUnitResponse != null) {
            if (!CollectionUtils.isCollectionEmpty(adUnitResponse.getResult())) {
                final AdUnitResponse.AdUnit adUnit = adUnitResponse.getResult().get(0);
                racingMode = adUnit.isEnabled();
                if (racingMode && !PreferenceHelper.isLauncherBannerRacingMode()) {
                    List<String> ids = new ArrayList<>();
                    for (LauncherBanner banner : activeBanners) {
                        ids.add(banner.bannerId);
                    }
                    PreferenceHelper.addLauncherBannerLastSeenIds(ids.toArray(new String[ids.size()]));
                    PeriodicCache.LauncherBannerNext.load();
                }
                PreferenceHelper.setLauncherBannerRacingMode(racingMode);
            }
        }
    }

    public static void logRacingError(final Throwable throwable) {
        Log.error(TAG, "getRacingMode " + throwable);
    }

    /**
     * On API 30 and later this is the window bounds minus the left and right system-bar insets, so
     * a 1440 px window with 0 and 48 px insets gives 1392. Earlier versions use the default
     * display's widthPixels.
     */
    public static int getScreenWidth(@NonNull Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            final WindowMetrics currentWindowMetrics = activity.getWindowManager().getCurrentWindowMetrics();
            final Insets insets = currentWindowMetrics.getWindowInsets()
                    .getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
            return currentWindowMetrics.getBounds().width() - insets.left - insets.right;
        } else {
            final DisplayMetrics outMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
            return outMetrics.widthPixels;
        }
    }

    public static Bitmap adjustBitmap(final Activity activity, final Bitmap src) {
        return adjustBannerBitmap(activity, src);
    }

    public static void updateLogo(LauncherBanner banner, View logoView) {
        updateLogoVisibility(banner, logoView);
    }

    // true when every banner id is in the last seen id sequence
    public static boolean allBannersAcknowledged(List<LauncherBanner> banners) {
        // Starts true, so an empty list counts as acknowledged; the persisted sequence is read
        // once per call.
        boolean result = true;
        List<String> lastSeenIdList = PreferenceHelper.getLauncherBannerLastSeenIdSequence();
        for (LauncherBanner banner : banners) {
            result &= lastSeenIdList.contains(banner.bannerId);
        }
        return result;
    }

    /**
     * True only when the controller's adapter shows exactly one banner, that banner matches the
     * model banner's id case-insensitively, and it has been seen. A null controller, adapter or
     * banner list gives false.
     */
    public static boolean isSingleDefaultBanner(final BannerViewPagerController viewPagerHelper) {
        BannerAdapter adapter = null;
        if (viewPagerHelper != null && viewPagerHelper.bannerAdapter != null) {
            adapter = viewPagerHelper.bannerAdapter;
        }
        List<LauncherBanner> banners = null;
        if (adapter != null) {
            banners = adapter.banners;
        }
        return !CollectionUtils.isCollectionEmpty(banners) &&
                ((banners.size() == 1 && LauncherBanner.modelBanner.getBannerId().equalsIgnoreCase(banners.get(0).getBannerId())) && allBannersAcknowledged(banners));
    }

    /**
     * When the current cache has expired, or every displayed banner has been seen, the next
     * cache's content is promoted to current and the last-seen sequence is cleared. With no next
     * content, a new load starts with no-op callbacks instead. viewPagerHelper and its adapter
     * must be non-null.
     */
    public static void resetBanners(final BannerViewPagerController viewPagerHelper) {
        final PeriodicCache pfLauncherBanner = PeriodicCache.PfLauncherBanner;
        if (pfLauncherBanner.isExpired() || allBannersAcknowledged(viewPagerHelper.bannerAdapter.banners)) {
            final PeriodicCache pfLauncherBannerNext = PeriodicCache.LauncherBannerNext;
            if (!TextUtils.isEmpty(pfLauncherBannerNext.getContent())) {
                Log.debug(TAG, "[resetBanners] replace by next");
                pfLauncherBanner.setContent(pfLauncherBannerNext.getContent());
                // Parsed config is dropped so the next loadBannersImpl parses the promoted JSON.
                adUnitCache.clear();
                pfLauncherBannerNext.load();
                PreferenceHelper.clearLauncherBannerLastSeenIdSequence();
            } else {
                Log.debug(TAG, "[resetBanners] request next");
                loadBanners(null, LoadCallback.NO_OP, ResultCallback.NO_OP);
            }
        }
    }

    /**
     * Entry point for a load. Under the low-memory restriction it fails at once through onError;
     * otherwise clearCache may reset stale state, loadBannersImpl applies cached banners and may
     * query, and fetchBannerAdUnits refreshes racing mode on its own.
     */
    public static void loadBanners(@Nullable final TaskCallback<File> callback, @Nullable LoadCallback loadCallback, @NonNull final ResultCallback resultCallback) {
        if (loadCallback == null) {
            loadCallback = LoadCallback.NO_OP;
        }
        if (LowMemoryRestriction.isLauncherBannerRestricted()) {
            loadCallback.onError(new RuntimeException("Low memory restriction"));
            return;
        }
        clearCache();
        loadBannersImpl(callback, loadCallback, resultCallback);
        fetchBannerAdUnits();
    }

    /**
     * Applies the current cache first, so banners come from disk before any network result, then
     * starts at most one query at a time.
     */
    public static void loadBannersImpl(@Nullable final TaskCallback<File> callback, LoadCallback loadCallback, final ResultCallback resultCallback) {
        final PeriodicCache pfLauncherBanner = PeriodicCache.PfLauncherBanner;
        final PeriodicCache pfLauncherBannerNext = PeriodicCache.LauncherBannerNext;
        final BannerUtils.BannerAdUnitType bannerAdUnitType = getAdUnitType();

        // bannerAdUnitCache
        final String bannerAdUnitCacheJson = pfLauncherBanner.getContent();
        try {
            if (!TextUtils.isEmpty(bannerAdUnitCacheJson)) {
                // Parse failures of any kind go to onError and end the load before any query runs.
                adUnitCache = gson.fromJson(bannerAdUnitCacheJson, ItemListResponse.class).getItems();
            }
        } catch (Throwable t) {
            Log.errorWithThrowable(TAG, "[Banner] parse json error", t);
            loadCallback.onError(t);
            return;
        }
        if (!CollectionUtils.isCollectionEmpty(adUnitCache)) {
            AdConfig bannerAdUnitCache = adUnitCache.get(0);
            // When a region code is set and the only active banner carries it as its id, that
            // banner is downloaded directly and no query is made.
            if (hasRegionCode() && activeBanners.size() == 1 && regionCode.equals(activeBanners.get(0).getBannerId())) {
                activeBanners.get(0).downloadBanner(callback, loadCallback);
                return;
            } else {
                filterBanners(bannerAdUnitCache, callback);
            }
        }

        // While a query is in flight this call returns without attaching its callbacks, so they
        // receive nothing from it.
        if (queryDisposable != emptyDisposable) { // in-progress
            Log.debug(TAG, "[QueryFlow] in-progress, skip sendImpl");
            return;
        }
        if (!YMKNetworkAPI.isNetworkAvailable()) {
            loadCallback.onError(new RuntimeException("No network"));
            Log.debug(TAG, "[QueryFlow] no network, skip sendImpl");
            return;
        }

        // A query runs when either cache is empty or the current one has expired; otherwise the
        // cached content stands and neither callback fires.
        final boolean needQuery = pfLauncherBanner.isExpired();
        if (TextUtils.isEmpty(pfLauncherBanner.getContent()) || TextUtils.isEmpty(pfLauncherBannerNext.getContent()) || needQuery) {
            Log.debug(TAG, "[QueryFlow] begin");

            // The ad-unit request is subscribed on bannerTransformer, downloads are chained with
            // flatMap, and results are delivered on the main thread. doFinally restores the
            // sentinel whether the query succeeds, fails or is disposed.
            queryDisposable = FutureConverter.toSingle(requestBannerAdUnit(bannerAdUnitType), CallingThread.ANY)
                    .subscribeOn(bannerTransformer)
                    .flatMap(bannerItems -> requestBannerItemAsync(pfLauncherBanner, pfLauncherBannerNext, loadCallback, resultCallback, bannerItems))
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(LauncherBannerManager::onQueryEnd)
                    .subscribe(downloadedList -> onQuerySuccess(loadCallback, downloadedList), error -> onQueryError(loadCallback, error));
        }
    }

    public static boolean isRacingMode() {
        return racingMode;
    }

    public static String getPendingBannerKey() {
        return pendingBannerKey;
    }

    public static boolean isForceShow() {
        return forceShow;
    }

    public static BannerListener getListener() {
        return listener;
    }

    /**
     * Crops only when status-bar handling is enabled and the activity passes the guard. With a
     * visible status bar it calls cropBitmap with 0, 0, the screen width and the status-bar
     * height; with a hidden one it passes the t24dp dimension as the second argument instead.
     * Otherwise the input comes back unchanged, which createEntry relies on to skip recycling.
     */
    public static Bitmap adjustBannerBitmap(final Activity activity, final Bitmap bitmap) {
        final Bitmap bmp;
        if (StatusBarHelper.isEnabled() && ConditionalGuards.activityCondition(activity).isSatisfied() && LauncherUtility.isStatusBarVisible(activity.getWindow().getDecorView())) {
            // status bar visible
            bmp = BannerUtils.cropBitmap(bitmap, 0, 0, getScreenWidth(activity), LauncherUtility.getStatusBarHeight(activity.getWindow().getDecorView(), LauncherUtility.getDefaultStatusBarHeight()));
        } else if (StatusBarHelper.isEnabled() && ConditionalGuards.activityCondition(activity).isSatisfied() && !LauncherUtility.isStatusBarVisible(activity.getWindow().getDecorView())) {
            // status bar invisible
            final int width = getScreenWidth(activity);
            final int height = LauncherUtility.getStatusBarHeight(activity.getWindow().getDecorView(), LauncherUtility.getDefaultStatusBarHeight());
            bmp = BannerUtils.cropBitmap(bitmap,
                    0,
                    ResourceUtils.getDimensionPixels(R.dimen.t24dp),
                    width,
                    height);
        } else {
            bmp = bitmap;
        }
        return bmp;
    }

    /**
     * Returns the value it stored so callers can test and set in one expression.
     */
    public static boolean setForceShow(boolean forceShow) {
        LauncherBannerManager.forceShow = forceShow;
        return forceShow;
    }

    public static String setPendingBannerKey(final String pendingBannerKey) {
        LauncherBannerManager.pendingBannerKey = pendingBannerKey;
        return pendingBannerKey;
    }

    /**
     * Replaces activeBanners with the six local banners, lets BannerFilter assign their positions,
     * applies pending updates and then builds the paired pagers. listener and pendingBannerKey are
     * stored first because the page and layout listeners read them later.
     */
    public static BannerViewPagerController initBanners(final FragmentActivity activity, final Fragment fragment, final ViewPager viewPager, final ViewPager shadowViewPager, final IndicatorView indicator, AdEventListener adListener, boolean forceRead, BannerListener bannerListener, @Nullable final String pendingBannerId) {
        final List<LauncherBanner> activeList;
        listener = bannerListener;
        pendingBannerKey = pendingBannerId;
        activeBanners = createLocalBanners();
        activeList = (new BannerFilter(activeBanners, adListener, forceRead)).assignPositions();
        preloadBanners(activeList);
        return setupBannerPager(activity, fragment, activeList, viewPager, shadowViewPager, indicator);
    }

    /**
     * Appends a banner only when the device can serve what it needs. Tags split on ';' mark photo
     * or video needs, so 'Camera;Video' sets both, and the action URL's deep-link mode can mark
     * them too. Photo banners then require camera support and video banners preview support.
     */
    public static void addBanner(boolean allowPrototype, AdConfig.AdBanner banner) {
        // check tag
        boolean allowVideo = false;
        boolean allowPhoto = false;
        if (!TextUtils.isEmpty(banner.getTag())) {
            String[] tagSet = banner.getTag().split(";");
            for (String tag : tagSet) {
                if ("Camera".equalsIgnoreCase(tag)) {
                    allowPhoto = true;
                } else if ("Video".equalsIgnoreCase(tag)) {
                    allowVideo = true;
                }
            }
        }

        // check actionUrl
        if (allowPrototype) {
            // A PARSE_FAILED deep-link mode drops the banner; only callers passing allowPrototype
            // true reach this check.
            switch (ActionUrlHelper.getDeepLinkMode(banner.getActionURL())) {
                case CAMERA:
                    allowPhoto = true;
                    break;
                case VIDEO:
                    allowVideo = true;
                    break;
                case PARSE_FAILED:
                    return;
                default:
                    break;
            }
        }

        // check device's capability
        if (allowPhoto && !CameraUtils.isDeviceSupported()) {
            return;
        }
        if (allowVideo && !CameraCapabilityHelper.isPreviewSupported()) {
            return;
        }

        // consider minAppVersion/maxAppVersion field
        final VersionUtils.Version appVersion = VersionUtils.parseVersion(ProductInfo.getVersionName());
        final VersionUtils.Version min = VersionUtils.parseVersion(banner.getMaxAppVersion());
        final VersionUtils.Version max = VersionUtils.parseVersion(banner.getMinAppVersion());
        if (appVersion != VersionUtils.Version.NONE && min != VersionUtils.Version.NONE && VersionUtils.VERSION_ORDER.compare(appVersion, min) > 0) {
            return;
        }
        if (appVersion != VersionUtils.Version.NONE && max != VersionUtils.Version.NONE && VersionUtils.VERSION_ORDER.compare(appVersion, max) < 0) {
            return;
        }

        // Banners that pass are converted and appended in server order.
        LauncherBanner launcherBanner = LauncherBanner.fromData(banner);
        activeBanners.add(launcherBanner);
    }

    /**
     * Calls applyPendingUpdate on each banner before the pager is built; an empty list does
     * nothing.
     */
    public static void preloadBanners(final Collection<LauncherBanner> list) {
        if (CollectionUtils.isCollectionEmpty(list)) {
            return;
        }
        for (LauncherBanner banner : list) {
            banner.applyPendingUpdate();
        }
    }

    /**
     * Six feature banners with fixed ids; mapLocalBannerName converts each one.
     */
    public static List createLocalBanners() {
        final List bannerList = new ArrayList<>();
        bannerList.add(new LauncherBanner(Type.FEATURE_BANNER, "local_launcher_banner_1"));
        bannerList.add(new LauncherBanner(Type.FEATURE_BANNER, "local_launcher_banner_2"));
        bannerList.add(new LauncherBanner(Type.FEATURE_BANNER, "local_launcher_banner_3"));
        bannerList.add(new LauncherBanner(Type.FEATURE_BANNER, "local_launcher_banner_4"));
        bannerList.add(new LauncherBanner(Type.FEATURE_BANNER, "local_launcher_banner_5"));
        bannerList.add(new LauncherBanner(Type.FEATURE_BANNER, "local_launcher_banner_6"));
        return bannerList;
    }

    /**
     * Maps local_launcher_banner_N to launcher_banner_N for N from 1 to 6; null or any other name
     * gives null.
     */
    public static String mapLocalBannerName(final String name) {
        if (name == null) {
            return null;
        }
        if ("local_launcher_banner_1".equals(name)) {
            return "launcher_banner_1";
        } else if ("local_launcher_banner_2".equals(name)) {
            return "launcher_banner_2";
        } else if ("local_launcher_banner_3".equals(name)) {
            return "launcher_banner_3";
        } else if ("local_launcher_banner_4".equals(name)) {
            return "launcher_banner_4";
        } else if ("local_launcher_banner_5".equals(name)) {
            return "launcher_banner_5";
        } else if ("local_launcher_banner_6".equals(name)) {
            return "launcher_banner_6";
        }
        return null;
    }

    /**
     * Two adapters share one list: the visible pager, and a shadow pager whose adapter serves as
     * nextBannerAdapter in the page listener. Only the visible pager gets the page listener, and
     * the layout listener moves both pagers to the same start page.
     */
    public static BannerViewPagerController setupBannerPager(final FragmentActivity activity, final Fragment fragment, final List<LauncherBanner> banners, final ViewPager viewPager, final ViewPager shadowViewPager, final IndicatorView indicator) {

        final BannerAdapter adapter = new BannerAdapter(fragment, banners, false);
        viewPager.setAdapter(adapter);
        adapter.refresh();

        final BannerAdapter shadowAdapter = new BannerAdapter(fragment, banners, true);
        shadowViewPager.setAdapter(shadowAdapter);
        shadowAdapter.refresh();

        final BannerViewPagerController helper = new BannerViewPagerController(activity, viewPager, shadowViewPager, adapter, shadowAdapter);
        // Old page listeners are removed so that running setup again on the same pagers does not
        // stack listeners.
        viewPager.clearOnPageChangeListeners();
        shadowViewPager.clearOnPageChangeListeners();

        // Keeps one page on each side of the current one alive in both pagers.
        viewPager.setOffscreenPageLimit(1);
        shadowViewPager.setOffscreenPageLimit(1);
        final ViewPager.SimpleOnPageChangeListener pageListener = new BannerPageChangeListener(banners, indicator, adapter, activity, fragment, shadowAdapter, helper, viewPager);
        viewPager.addOnPageChangeListener(pageListener);

        // initialize indicator for banner ViewPager
        if (banners.size() > 1) {
            IndicatorView.setup(indicator, banners.size(), R.drawable.shape_indicator_flat_rectangle_launcher_banner, R.drawable.shape_indicator_flat_rectangle_launcher_banner_focus, 14.0F, 2.0F, 9.0F);
            indicator.setVisibility(View.VISIBLE);
            // initial page index: ten rounds into the looping banner list
            final int MIDDLE = banners.size() * 10;
            // Positioning waits for a global layout pass, and the listener removes itself, so it
            // runs once.
            layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // check racing mode
                    int pos;
                    List<String> lastSeenIdList = PreferenceHelper.getLauncherBannerLastSeenIdSequence();
                    // With no history, or in racing mode, the pager starts at MIDDLE.
                    if (CollectionUtils.isCollectionEmpty(lastSeenIdList) || LauncherBannerManager.isRacingMode()) {
                        pos = MIDDLE;
                    } else {
                        // Otherwise it starts on the banner after the last one seen: with 5
                        // banners and indexOf returning 2, pos is 2 + 50 + 1 = 53, which shows
                        // banner 3. A last-seen id not found in the adapter falls back to MIDDLE.
                        String bannerId = lastSeenIdList.get(lastSeenIdList.size() - 1);
                        final int MIN_POS = adapter.indexOf(bannerId);
                        if (MIN_POS < 0) {
                            pos = MIDDLE;
                        } else {
                            // A pending key found in the adapter wins and its index is used
                            // directly as the page; it is consulted only when the last-seen id is
                            // found, and is cleared afterwards either way.
                            if (!TextUtils.isEmpty(pendingBannerKey) && adapter.indexOf(pendingBannerKey) > -1) {
                                pos = adapter.indexOf(pendingBannerKey);
                            } else {
                                pos = MIN_POS + MIDDLE + 1;
                            }
                        }
                        pendingBannerKey = null;
                    }

                    int oldPos = viewPager.getCurrentItem();
                    // Pages jump without animation. When the pager already sat on pos no
                    // page-selected event fires, which is why onPageSelected is called by hand
                    // further down.
                    viewPager.setCurrentItem(pos, false);
                    shadowViewPager.setCurrentItem(pos, false);
                    String bannerId = banners.get(pos % banners.size()).bannerId;
                    PreferenceHelper.addLauncherBannerLastSeenIds(bannerId);
                    helper.scheduleRotation();

                    viewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    if (oldPos == pos) {
                        pageListener.onPageSelected(pos);
                    }
                }
            };
            viewPager.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        } else {
            // A single banner gets no indicator and no rotation; its shown, logo and last-seen
            // steps run at once because no page-selected event will arrive. banners must hold at
            // least one item.
            indicator.setVisibility(View.INVISIBLE);
            banners.get(0).onShown();
            updateLogoVisibility(banners.get(0), activity.findViewById(R.id.launcherLogo));
            PreferenceHelper.addLauncherBannerLastSeenIds(banners.get(0).bannerId);
        }
        // Video banners are given the controller as their callback.
        for (final LauncherBanner banner : banners) {
            if (banner.hasVideo) {
                banner.setCallback(helper);
            }
        }
        return helper;
    }

    /**
     * The downloaded list is ignored; the callback only learns that the query finished.
     */
    public static void onQuerySuccess(LoadCallback loadCallback, List downloadedList) {
        Log.debug(TAG, "[QueryFlow] onSuccess");
        loadCallback.onCompleted();
    }

    public static void onQueryError(LoadCallback loadCallback, Throwable error) {
        Log.debug(TAG, "[QueryFlow] onError:" + error);
        loadCallback.onError(error);
    }

    /**
     * Restores the sentinel so later loads may query again; it runs from doFinally on every
     * outcome.
     */
    public static void onQueryEnd() {
        Log.debug(TAG, "[QueryFlow] end");
        queryDisposable = emptyDisposable;
    }

    /**
     * Runs inside flatMap on the query chain and hands the response straight to downloadBanners
     * with both caches.
     */
    public static SingleSource<List<File>> requestBannerItemAsync(PeriodicCache pfLauncherBanner, PeriodicCache pfLauncherBannerNext, LoadCallback loadCallback, ResultCallback resultCallback, ItemListResponse bannerItems) {
        Log.debug(TAG, "[QueryFlow] requestBannerItemAsync complete");
        return downloadBanners(bannerItems, pfLauncherBanner, pfLauncherBannerNext, loadCallback, resultCallback);
    }

    /**
     * Bridges the Rx request into a ListenableFuture: a response sets the future's value and a
     * failure sets its exception, with the request running on the io scheduler.
     */
    public static ListenableFuture<ItemListResponse> requestBannerAdUnit(final BannerUtils.BannerAdUnitType adUnitType) {
        final SettableFuture<ItemListResponse> result = SettableFuture.create();
        final String code;
        if (TextUtils.isEmpty(getRegionCode())) {
            code = TestConfigHelper.getInstance().getBannerAdUnitItemId();
        } else {
            code = getRegionCode();
        }
        // request with the region code, or the test config's item id when none is set
        ApiRequests.bannerAdTask(adUnitType, code, "")
                .submit(NetworkTaskManagerProvider.getNetworkTaskManager(), Schedulers.io())
                .subscribe(result::set, result::setException);
        return result;
    }

    /**
     * doneSubject completes on whichever thread delivered the first file, so the cache write is
     * moved to the main thread.
     */
    public static void onDoOnComplete(PeriodicCache pfLauncherBanner, ItemListResponse bannerItems, ResultCallback resultCallback, PeriodicCache pfLauncherBannerNext) {
        Log.debug(TAG, "[QueryFlow] doOnComplete");
        PfCommon.runOnMainThread(() -> updateCache(pfLauncherBanner, bannerItems, resultCallback, pfLauncherBannerNext));
    }

    /**
     * Fills whichever cache needs it first. An empty current cache takes the response and
     * adUnitCache is reset from it, with result true; otherwise an empty next cache takes it, with
     * result false. Otherwise, if either cache has expired, next is overwritten and the result is
     * whether current has expired. With both caches filled and fresh nothing changes and
     * resultCallback is not called.
     */
    public static void updateCache(PeriodicCache pfLauncherBanner, ItemListResponse bannerItems, ResultCallback resultCallback, PeriodicCache pfLauncherBannerNext) {
        if (TextUtils.isEmpty(pfLauncherBanner.getContent())) {
            Log.debug(TAG, "[QueryFlow] update bannerAdUnitCache due to bannerAdUnitCache is empty");
            pfLauncherBanner.setContent(gson.toJson(bannerItems, ItemListResponse.class));
            pfLauncherBanner.clear();
            adUnitCache = bannerItems.getItems();
            resultCallback.onResult(true);
        } else if (TextUtils.isEmpty(pfLauncherBannerNext.getContent())) {
            Log.debug(TAG, "[QueryFlow] update nextBannerAdUnitCache due to nextBannerAdUnitCache is empty.");
            pfLauncherBannerNext.setContent(gson.toJson(bannerItems, ItemListResponse.class));
            pfLauncherBannerNext.clear();
            resultCallback.onResult(false);
        } else if (pfLauncherBanner.isExpired() || pfLauncherBannerNext.isExpired()) {
            Log.debug(TAG, "[QueryFlow] update nextBannerAdUnitCache, current needQuery:" + pfLauncherBanner.isExpired() + ", next needQuery:" + pfLauncherBannerNext.isExpired());
            pfLauncherBannerNext.setContent(gson.toJson(bannerItems, ItemListResponse.class));
            pfLauncherBannerNext.clear();
            resultCallback.onResult(pfLauncherBanner.isExpired());
        } else {
            Log.debug(TAG, "[QueryFlow] No need update cache");
        }
    }

    /**
     * Converts a download future with CallingThread.ANY so it can be merged by flatMapSingle.
     */
    public static <T> SingleSource<T> fromFuture(ListenableFuture<T> future) {
        return FutureConverter.toSingle(future, CallingThread.ANY);
    }

    /**
     * A null result or a path missing on disk counts as a failed download and is filtered out.
     */
    public static boolean isFileValid(File file) {
        return file != null && file.exists();
    }

    /**
     * Completes the subject only for the first valid file; later files find it already complete,
     * so the cache write runs once per query.
     */
    public static void onFileReady(Subject<Object> subject, File file) {
        if (!subject.hasComplete()) {
            subject.onComplete();
        }
    }

    /**
     * Runs when the download stream ends for any reason; if no valid file completed the subject,
     * the pending cache-write subscription is disposed and never fires.
     */
    public static void disposeIfNotDone(Subject<Object> subject, Disposable disposable) {
        if (!subject.hasComplete()) {
            disposable.dispose();
        }
    }

    /**
     * Live and ad banners set the logo INVISIBLE, so it keeps its layout space, while every other
     * type shows it; a null view is ignored.
     */
    public static void updateLogoVisibility(LauncherBanner banner, final View logoView) {
        final boolean liveBanner = (banner.getType() == Type.LIVE_BANNER);
        final boolean adBanner = (banner.getType() == Type.AD_BANNER);
        if (logoView != null) {
            logoView.setVisibility((liveBanner || adBanner ? View.INVISIBLE : View.VISIBLE));
        }
    }
}
