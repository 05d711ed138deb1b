/*
 * Keeps the launcher's rotating banner carousel supplied with server-driven banners and shows them
 * in two synchronized looping ViewPagers. fetchBanners reads the banner list JSON from the GENERIC
 * or CONSULTATION cache and rebuilds the shared static banners list, filtering by type, expiry,
 * device capability and app version. It then may query the server, download each banner's image
 * archive into a per-banner folder, and store the response in the current cache or in NEXT.
 * createBannerPager turns the available banners (plus an optional ad and a DEFAULT fallback) into
 * adapters and a controller that auto-rotates pages. resetBanners later swaps NEXT into GENERIC
 * once the shown list is stale or fully seen. All state is static and shared, so a load should
 * come before building a pager, and a pager's controller should be released when its screen goes
 * away.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.controller.clflurry.LiveListEvent;
import com.torletro.beautycircle.controller.clflurry.LiveWatchEvent;
import com.torletro.beautycircle.controller.live.banner.LiveBannerHelper;
import com.torletro.beautycircle.utility.LiveLauncher;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.torletro.youcammakeup.Globals;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.clflurry.YMKLauncherBannerEvent;
import com.torletro.youcammakeup.database.banner.BannerEntity;
import com.torletro.youcammakeup.database.banner.BannerEntity.BannerItem;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.DownloadSettings;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkScheduler;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.model.NetworkRequest;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.BannerListResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.RacingModeResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.torletro.youcammakeup.utility.ActionUrlHelper;
import com.torletro.youcammakeup.utility.AppVersionHelper;
import com.torletro.youcammakeup.utility.BannerAdUnitCache;
import imaging.BitmapUtils;
import com.torletro.youcammakeup.utility.LowMemoryRestriction;
import com.torletro.youcammakeup.utility.ScreenUtils;
import com.torletro.youcammakeup.utility.ad.AdConfig;
import com.torletro.youcammakeup.utility.ad.AdController;
import com.torletro.youcammakeup.utility.ad.AdUnitRequest;
import com.torletro.youcammakeup.utility.banner.BannerUtils;
import com.torletro.youcammakeup.utility.networkcache.NetworkCacheFactory;
import com.torletro.youcammakeup.activity.WeekStarActivity;
import com.torletro.youcammakeup.camera.VideoCapability;
import com.torletro.youcammakeup.consultation.ConsultationModeUnit;
import com.torletro.youcammakeup.widgetpool.app.VersionInfo;
import com.renvivel.utility.PathUtils;
import com.pf.common.AppContext;
import com.pf.common.android.BuildInfo;
import com.pf.common.cache.CreatingLruCache;
import com.torletro.youcammakeup.pages.moreview.DownloadCallback;
import com.pf.common.concurrent.ThreadFactories;
import com.pf.common.network.DownloadManager;
import com.pf.common.network.DownloadTask;
import com.pf.common.network.download.DownloadResult;
import com.pf.common.rx.ErrorHandler;
import com.pf.common.utility.AccessChecker;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.FileUtils2;
import com.pf.common.utility.Log;
import com.pf.makeupcam.utility.CameraUtility;

import proguard.annotation.Keep;

import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import org.apache.commons.io.FileUtils;

import w.IndicatorView;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.disposables.Disposables;
import io.reactivex.Single;
import io.reactivex.functions.Consumer;
import io.reactivex.SingleSource;
import io.reactivex.subjects.Subject;
import io.reactivex.internal.functions.Functions;
import io.reactivex.Observable;
import io.reactivex.functions.Predicate;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;

/**
 * Has no instance state: every field and helper is static, so all launcher screens and callers see
 * the same banner list, caches, query handle and flags.
 */
public final class LauncherBannerRequest {
   /**
    * A one-shot switch: when true, the next deleteCacheIfNecessary wipes the JSON caches, shown-id
    * history and banner folders, then sets it back to false.
    */
   public static boolean forceReset = false;
   /**
    * Written by BannerFilter each time a pager is built, and read by the controller and the
    * start-position logic, so it always reflects the most recently built pager.
    */
   private static boolean adBannerShown = false;
   /**
    * Holds the last racing-mode value from the server; while true, the pager ignores the shown-id
    * history and starts at the base position.
    */
   private static boolean racingModeOn = false;
   /**
    * A non-empty value turns on test mode: requestBannerList sends this id instead of the
    * configured launcher banner id, and the loaders take the single-test-banner shortcut.
    */
   private static String testBannerId = null;
   /**
    * Formats only the end date shown in the debug area of BannerFragment.
    */
   private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss'(UTC)'");
   /**
    * Shared by every decode in bitmapCache, so a change here affects the default, background and
    * downloaded images alike.
    */
   static final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
   /**
    * Converts between BannerListResponse and the JSON strings held by the BannerAdUnitCache
    * entries; pretty printing changes only the whitespace of the stored JSON.
    */
   private static final com.google.gson.Gson gson = new com.google.gson.GsonBuilder().setPrettyPrinting().create();
   /**
    * The shared working list: it starts with DEFAULT, is rebuilt by buildBannerList, emptied by
    * deleteCacheIfNecessary, and searched by id from BannerFragment when a page is created.
    */
   private static final List<Banner> banners;
   /**
    * Runs the banner list request on one named background thread, so subscriptions made through it
    * execute one after another.
    */
   private static final Scheduler scheduler;
   /**
    * Sentinel compared by identity: queryDisposable equal to this object means no banner query is
    * in flight.
    */
   private static final Disposable emptyDisposable;
   /**
    * Points at the running query's subscription, or at emptyDisposable when idle;
    * loadBannersFromCache sets it and onQueryEnd resets it.
    */
   private static Disposable queryDisposable;
   /**
    * Maps a file path, or one of the two fixed keys, to a decoded and possibly down-scaled bitmap
    * that every banner image view shares.
    */
   private static final CreatingLruCache<String> bitmapCache;
   /**
    * Entities parsed from the current cache's JSON; only the first entity's items are ever turned
    * into banners.
    */
   private static List<BannerEntity> bannerEntities;

   static {
      // Makes formatted end dates come out in UTC, matching the literal suffix in the pattern.
      dateFormat.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
      // Halves width and height on decode, so each bitmap uses about a quarter of the memory.
      decodeOptions.inSampleSize = 2;
      // A LinkedList seeded with DEFAULT, so a fragment created before any load can still resolve
      // DEFAULT's id.
      banners = new LinkedList<>(Collections.singletonList(Banner.DEFAULT));
      // A dedicated thread keeps the list request (and the blocking future waits in its flatMap)
      // off the main thread and out of the shared io pool.
      scheduler = Schedulers.from(Executors.newSingleThreadExecutor(ThreadFactories.named("LauncherBannerRequest")));
      emptyDisposable = Disposables.empty();
      queryDisposable = emptyDisposable;
      // The anonymous subclass supplies create, which routes each key to a decode through
      // createBitmap and then to scaleImageSize.
      bitmapCache = new CreatingLruCache(4096, "LauncherBannerRequest") {
         @Override
         protected Object create(Object key) {
            return this.createBitmap((String) key);
         }

         // A null bitmap passed here is returned as it is on screens 1080 px or wider, and makes
         // getWidth throw on narrower screens; callers that read the cache catch any Throwable and
         // fall back.
         private Bitmap scaleImageSize(Bitmap bitmap) {
            Log.d("FABRIC_94547_TAG", "BITMAP_CACHE scaleImageSize - ScreenUtils.getWidthInPixel(): " + ScreenUtils.getWidthInPixel());
            // Screens narrower than 1080 px get images at 80% size. Example: 1080×600 becomes
            // 864×480, and decoding already halved each side through inSampleSize 2.
            if (ScreenUtils.getWidthInPixel() < 1080) {
               Bitmap scaled = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * 0.8), (int) (bitmap.getHeight() * 0.8), true);
               // The source is recycled only when createScaledBitmap returned a new bitmap, since
               // the same object may come back.
               if (scaled != bitmap) {
                  Log.d("FABRIC_94547_TAG", "BITMAP_CACHE scaleImageSize - bitmap.recycle");
                  bitmap.recycle();
               }

               return scaled;
            } else {
               return bitmap;
            }
         }

         // Picks the bitmap source by key: the two fixed keys decode bundled drawables, and every
         // other key is treated as a file path on disk.
         protected Bitmap createBitmap(String key) {
            if ("DEFAULT_IMAGE".equals(key)) {
               Log.d("FABRIC_94547_TAG", "BITMAP_CACHE create - scaleImageSize KEY_DEFAULT_IMAGE");
               return this.scaleImageSize(BitmapFactory.decodeResource(Globals.getInstance().getResources(), R.drawable.launcher_images, LauncherBannerRequest.decodeOptions));
            } else if ("BANNER_BACKGROUD".equals(key)) {
               Log.d("FABRIC_94547_TAG", "BITMAP_CACHE create - scaleImageSize KEY_BANNER_BACKGROUD");
               return this.scaleImageSize(BitmapFactory.decodeResource(Globals.getInstance().getResources(), R.drawable.bg_banner_ad, LauncherBannerRequest.decodeOptions));
            } else {
               Log.d("FABRIC_94547_TAG", "BITMAP_CACHE create - scaleImageSize BitmapUtilsWrapper");
               return this.scaleImageSize(BitmapUtils.decodeFile(Globals.getInstance(), key, LauncherBannerRequest.decodeOptions));
            }
         }
      };
      // Starts empty, so the CollectionUtils emptiness checks treat it as not yet loaded until a
      // cache JSON is parsed.
      bannerEntities = new ArrayList<>();
   }

   /**
    * A null or empty id both mean test mode is off.
    */
   private static boolean isTestMode() {
      return !TextUtils.isEmpty(testBannerId);
   }

   /**
    * Takes effect on the next list request and on the next test-mode checks in getDownloadCount
    * and loadBannersFromCache.
    */
   public static void setTestBannerId(String bannerId) {
      testBannerId = bannerId;
   }

   public static String getTestBannerId() {
      return testBannerId;
   }

   /**
    * Frees in-memory state only; downloaded files, JSON caches and the banners list are left as
    * they are.
    */
   public static void clearBannerCache() {
      // The cached live fragment is dropped along with the bitmaps, so the next pager creates a
      // fresh one.
      Banner.LiveBanner liveBanner = findLiveBanner(banners);
      if (liveBanner != null) {
         liveBanner.clearFragment();
      }

      Log.d("FABRIC_94547_TAG", "cleanLiveAndBuiltInBanner - BITMAP_CACHE.evictAll");
      // Every cached bitmap is dropped, so the next setupImage call decodes from disk or resources
      // again.
      bitmapCache.evictAll();
   }

   /**
    * Runs three steps in order: stale caches are wiped first, so loadBannersFromCache never
    * rebuilds banners from data that is about to be deleted, and the racing-mode query then runs
    * independently of the banner query.
    */
   public static void fetchBanners(DownloadCallback<File> downloadCallback, BannerCallback callback, ResultCallback resultCallback) {
      // Only callback gets a no-op default; downloadCallback and resultCallback are passed on
      // unchanged.
      if (callback == null) {
         callback = BannerCallback.EMPTY;
      }

      // Under low-memory restriction, banners are skipped unless consultation mode is on.
      if (!QuickLaunchPreferenceHelper.ConsultationPreference.isActivated() && LowMemoryRestriction.isLauncherBannerRestricted()) {
         callback.onError(new RuntimeException("Low memory restriction"));
         return;
      }

      // May clear banners and bannerEntities, so it must precede the cache load below.
      deleteCacheIfNecessary();
      loadBannersFromCache(downloadCallback, callback, resultCallback);
      // Starts on every call, even when loadBannersFromCache returned early on a parse error or
      // skipped its query.
      fetchRacingMode();
   }

   /**
    * Resolves to the number of items in the first entity of a fresh server response, without
    * downloading any image; along the way it rebuilds the shared banners list from the cached
    * JSON, just as a normal load does.
    */
   public static Single<Integer> getDownloadCount() {
      ConsultationModeUnit.logTest("Test_Log", "start create launcher banner download count single");
      // Uses the same low-memory and consultation gate as fetchBanners, but reports 0 instead of
      // an error.
      if (!QuickLaunchPreferenceHelper.ConsultationPreference.isActivated() && LowMemoryRestriction.isLauncherBannerRestricted()) {
         ConsultationModeUnit.logTest("Test_Log", "No banner, return single with value 0");
         return Single.just(0);
      } else {
         ConsultationModeUnit.logTest("Test_Log", "start delete cache if necessary");
         deleteCacheIfNecessary();
         ConsultationModeUnit.logTest("Test_Log", "finish delete cache if necessary");
         ConsultationModeUnit.logTest("Test_Log", "start get launcher banner item list");
         // Consultation mode decides both which JSON cache is read and which ad unit type is
         // queried, so the two always match.
         BannerAdUnitCache cache;
         if (QuickLaunchPreferenceHelper.ConsultationPreference.isActivated()) {
            cache = BannerAdUnitCache.CONSULTATION;
         } else {
            cache = BannerAdUnitCache.GENERIC;
         }

         BannerUtils.BannerAdUnitType type;
         if (QuickLaunchPreferenceHelper.ConsultationPreference.isActivated()) {
            type = BannerUtils.BannerAdUnitType.CONSULTATION_LAUNCHER_BANNER;
         } else {
            type = BannerUtils.BannerAdUnitType.GENERIC_LAUNCHER_BANNER;
         }

         // Unlike loadBannersFromCache, which reparses whenever JSON exists, this path keeps
         // already loaded entities.
         String json = cache.getJson();

         try {
            // The cached JSON is parsed only when no entities are loaded yet. A parse failure
            // resolves to a count of 0 instead of an error.
            if (CollectionUtils.isCollectionEmpty(bannerEntities) && !TextUtils.isEmpty(json)) {
               bannerEntities = ((BannerListResponse) gson.fromJson(json, BannerListResponse.class)).getBanners();
            }
         } catch (Throwable e) {
            ConsultationModeUnit.logTest("Test_Log", "failed get launcher banner item list, return single with value 0");
            return Single.just(0);
         }

         if (!CollectionUtils.isCollectionEmpty(bannerEntities)) {
            ConsultationModeUnit.logTest("Test_Log", "banner item list not empty");
            // Only the first entity is used, matching how downloadBanners and countBanners read a
            // response.
            BannerEntity entity = bannerEntities.get(0);
            // In test mode with only the test banner loaded, the count is always 1 and no query is
            // made.
            if (isTestMode() && banners.size() == 1 && testBannerId.equals(banners.get(0).getId())) {
               ConsultationModeUnit.logTest("Test_Log", "banner item list not empty, in test mode, return single with value 1");
               return Single.just(1);
            }

            ConsultationModeUnit.logTest("Test_Log", "start fetch banner data");
            // No download callback is passed, so this only refreshes the banners list and starts
            // no downloads.
            buildBannerList(entity, null);
            ConsultationModeUnit.logTest("Test_Log", "finish fetch banner data");
         }

         // Without network the count is 0 even when the cached list has items, since the count
         // always comes from the server.
         if (!YMKNetworkAPI.isNetworkAvailable()) {
            ConsultationModeUnit.logTest("Test_Log", "no network, return single with value 0");
            return Single.just(0);
         } else {
            ConsultationModeUnit.logTest("Test_Log", "start query download count from banner id");
            return queryDownloadCount(type);
         }
      }
   }

   /**
    * Wipes the current cache, NEXT, shown-id history, banner downloads and banner folders
    * together, so none of them outlives the others.
    */
   private static void deleteCacheIfNecessary() {
      BannerAdUnitCache cache;
      if (QuickLaunchPreferenceHelper.ConsultationPreference.isActivated()) {
         cache = BannerAdUnitCache.CONSULTATION;
      } else {
         cache = BannerAdUnitCache.GENERIC;
      }

      // The && binds before ||, so this reads (outdated and ever updated) or forceReset. A cache
      // that was never updated is not wiped just for being outdated.
      if (cache.isOutdated() && cache.getUpdateTime() != null || forceReset) {
         // A local copy is disposed, so the field can be reset to the sentinel right after.
         Disposable disposable = queryDisposable;
         // Any query still in flight is disposed first, so it cannot write results into caches
         // that are about to be cleared.
         if (disposable != emptyDisposable) {
            disposable.dispose();
            queryDisposable = emptyDisposable;
         }

         // Reset before the clearing steps, so a failure below cannot leave the switch set for
         // another wipe.
         forceReset = false;
         if (!CollectionUtils.isCollectionEmpty(bannerEntities)) {
            bannerEntities.clear();
         }

         // The cache chosen by the current consultation setting is cleared; the other mode's cache
         // is kept.
         cache.clear();
         // NEXT is shared by both modes and is always cleared, so a prefetched list is never
         // swapped in after a wipe.
         BannerAdUnitCache.NEXT.clear();
         // The history is cleared so the pager's resume position and allBannersShown start over.
         PreferenceHelper.clearLauncherBannerLastSeenIdSequence();
         // Each banner cancels its future and task and deletes its own and temp folders; DEFAULT's
         // clear does nothing.
         for (Banner banner : banners) {
            banner.clear();
         }

         try {
            // Removes every downloaded banner folder in one pass, after each banner has cancelled
            // its own download.
            FileUtils.deleteDirectory(new File(DownloadFolderHelper.getLauncherBannerFolder()));
         } catch (IOException e) {
            Log.e("LauncherBannerRequest", "deleteDirectory", e);
         }

         // The list is left empty, without DEFAULT. BannerFilter puts DEFAULT back when nothing is
         // available.
         banners.clear();
      }
   }

   /**
    * Returns the ids of held banners whose server item has the same id but a different version.
    * Example: held banner "a" at version 3 and item "A" at version 4 give ["a"]; an empty or null
    * item collection gives an empty list.
    */
   private static List<String> findUpdatedBannerIds(Iterable<Banner> bannerList, Collection<BannerItem> items) {
      List<String> updatedIds = new ArrayList<>();
      if (!CollectionUtils.isCollectionEmpty(items)) {
         for (Banner banner : bannerList) {
            if (banner.isBuiltIn()) {
               continue;
            }

            boolean updated = false;
            for (BannerItem item : items) {
               // The id match ignores case, and any difference in version counts as an update,
               // whether newer or older. Built-in banners are skipped.
               if (banner.getId().equalsIgnoreCase(item.getId()) && banner.getVersion() != item.getVersion()) {
                  updated = true;
                  break;
               }
            }

            // A banner matching several items is added at most once, since the inner loop stops at
            // the first changed version.
            if (updated) {
               updatedIds.add(banner.getId());
            }
         }
      }

      return updatedIds;
   }

   /**
    * Subscribes on the io pool; the fromFuture wait blocks that thread until the request's future
    * settles, and a failed request makes the returned Single fail.
    */
   private static Single<Integer> queryDownloadCount(BannerUtils.BannerAdUnitType type) {
      ConsultationModeUnit.logTest("Test_Log", "send get banner task to network manager");
      return Single.fromFuture(requestBannerList(type)).subscribeOn(Schedulers.io()).map(response -> countBanners(response));
   }

   /**
    * Example: a response whose first entity has 5 items yields 5, regardless of expiry or type,
    * since no filtering happens here.
    */
   private static Integer countBanners(BannerListResponse response) throws Exception {
      ConsultationModeUnit.logTest("Test_Log", "banner task returned");
      if (response == null) {
         ConsultationModeUnit.logTest("Test_Log", "banner task return null, return count 0");
         return 0;
      } else {
         int count = 0;
         List<BannerEntity> entities = response.getBanners();
         if (!CollectionUtils.isCollectionEmpty(entities)) {
            // Only the first entity's items are counted. A null response or an empty list counts
            // as 0.
            count = entities.get(0).getItems().size();
         }

         ConsultationModeUnit.logTest("Test_Log", "return count from banner task result");
         return count;
      }
   }

   /**
    * Bridges the request's Rx result into a ListenableFuture, completed with the response on
    * success or the error on failure, so callers can wrap it with Single.fromFuture.
    */
   private static ListenableFuture<BannerListResponse> requestBannerList(BannerUtils.BannerAdUnitType type) {
      SettableFuture<BannerListResponse> future = SettableFuture.create();
      // The banner id is the test id when set, otherwise the configured launcher id; the
      // consultation id is sent only for the consultation type while consultation mode is on, and
      // an empty string otherwise.
      RequestBuilderHelper.createBannerRequest(type,
            TextUtils.isEmpty(getTestBannerId()) ? TestConfigHelper.getInstance().getLauncherBannerId() : getTestBannerId(),
            BannerUtils.BannerAdUnitType.CONSULTATION_LAUNCHER_BANNER == type && QuickLaunchPreferenceHelper.ConsultationPreference.isActivated()
                  ? QuickLaunchPreferenceHelper.ConsultationPreference.getConsultationId() : "")
            .send(NetworkScheduler.instance(), Schedulers.io())
            .subscribe((Consumer<BannerListResponse>) future::set, (Consumer<Throwable>) future::setException);
      return future;
   }

   /**
    * This builds one download per item in the first entity. A banner whose version changed is
    * fetched into its temp folder, so the image in use is not overwritten.
    */
   private static SingleSource<List<File>> downloadBanners(BannerListResponse response, BannerAdUnitCache currentCache, BannerAdUnitCache nextCache, BannerCallback callback, ResultCallback resultCallback) {
      // Rejects a null response, an empty entity list, or a null first entity with an error
      // instead of throwing.
      if (response != null && !CollectionUtils.isCollectionEmpty(response.getBanners()) && response.getBanners().get(0) != null) {
         List<ListenableFuture<File>> downloadTasks = new ArrayList<>();
         List<Banner> newBanners = new ArrayList<>();
         // Read-only view of the first entity's items, shared by the update check and the loop
         // below.
         List<BannerItem> items = Collections.unmodifiableList(response.getBanners().get(0).getItems());
         // Ids are compared against the banners currently held, before any new Banner objects are
         // created.
         List<String> updatedIds = findUpdatedBannerIds(banners, items);

         // Fresh Banner objects are created here; they share folders with the held banners because
         // each folder path is derived only from the banner id.
         for (BannerItem item : items) {
            // Banner.create runs Type.valueOf on the item type, so an item with a type name not in
            // Type makes this call throw IllegalArgumentException and ends the query with an
            // error.
            Banner banner = Banner.create(item);
            newBanners.add(banner);
            // A banner whose version changed downloads into its temp folder; an unchanged banner
            // that already has its image returns an immediate future with no download.
            downloadTasks.add(banner.fetch(null, callback, updatedIds.contains(banner.getId())));
         }

         if (CollectionUtils.isCollectionEmpty(downloadTasks)) {
            // An empty item list is reported as an error, so the caller's onError runs.
            return Single.error(new RuntimeException("No downloadTasks"));
         } else {
            // Used only as a one-shot completion signal between the download stream and the cache
            // update.
            Subject subject = PublishSubject.create();
            // The subject completes after the first file is ready. That completion posts the cache
            // update to the main thread.
            Disposable disposable = subject.subscribeOn(Schedulers.io()).doOnComplete(() -> onAllDownloaded(currentCache, response, resultCallback, nextCache)).subscribe(Functions.emptyConsumer(), ErrorHandler.DEFAULT);
            // Missing or failed-to-exist files are filtered out before they can complete the
            // subject.
            return Observable.fromIterable(downloadTasks).flatMapSingle(future -> toSingle(future)).filter((Predicate<File>) file -> isFileReady(file)).doOnNext((Consumer<File>) file -> onFileDownloaded(subject, file)).toList().doFinally(() -> onDownloadsFinished(subject, disposable));
         }
      } else {
         // Routed to onQueryError, so the caller's onError receives this exception.
         return Single.error(new RuntimeException("Invalid getBannersResponse"));
      }
   }

   /**
    * Runs on whichever thread completed the subject, so the cache work is handed off through
    * AppContext.post.
    */
   private static void onAllDownloaded(BannerAdUnitCache currentCache, BannerListResponse response, ResultCallback resultCallback, BannerAdUnitCache nextCache) throws Exception {
      Log.d("LauncherBannerRequest", "[QueryFlow] doOnComplete");
      AppContext.post(() -> updateCaches(currentCache, response, resultCallback, nextCache));
   }

   /**
    * Decides where a fresh response goes. Example: empty current cache means it is filled,
    * entities replaced and onCacheUpdated(true); current filled and NEXT empty means NEXT is
    * filled and onCacheUpdated(false); both filled and neither needing a query means nothing is
    * written and no callback runs.
    */
   private static void updateCaches(BannerAdUnitCache currentCache, BannerListResponse response, ResultCallback resultCallback, BannerAdUnitCache nextCache) {
      // The current cache is filled only when it is empty. Otherwise the new response goes to
      // NEXT, and resetBanners later swaps it in.
      if (TextUtils.isEmpty(currentCache.getJson())) {
         Log.d("LauncherBannerRequest", "[QueryFlow] update bannerAdUnitCache due to bannerAdUnitCache is empty");
         currentCache.setJson(gson.toJson(response, BannerListResponse.class));
         currentCache.markUpdated();
         // Only a write to the current cache replaces the in-memory entities; a write to NEXT
         // leaves the shown list unchanged until resetBanners swaps it in.
         bannerEntities = response.getBanners();
         resultCallback.onCacheUpdated(true);
      } else if (TextUtils.isEmpty(nextCache.getJson())) {
         Log.d("LauncherBannerRequest", "[QueryFlow] update nextBannerAdUnitCache due to nextBannerAdUnitCache is empty.");
         nextCache.setJson(gson.toJson(response, BannerListResponse.class));
         nextCache.markUpdated();
         resultCallback.onCacheUpdated(false);
      } else if (!currentCache.needQuery() && !nextCache.needQuery()) {
         Log.d("LauncherBannerRequest", "[QueryFlow] No need update cache");
      } else {
         Log.d("LauncherBannerRequest", "[QueryFlow] update nextBannerAdUnitCache, current needQuery:" + currentCache.needQuery() + ", next needQuery:" + nextCache.needQuery());
         nextCache.setJson(gson.toJson(response, BannerListResponse.class));
         nextCache.markUpdated();
         // The flag tells the caller whether the current cache was the stale one.
         resultCallback.onCacheUpdated(currentCache.needQuery());
      }
   }

   /**
    * Single.fromFuture waits on the future; a cancelled or failed future makes this Single fail,
    * which fails the whole download list.
    */
   private static SingleSource<File> toSingle(ListenableFuture<File> future) throws Exception {
      return Single.fromFuture(future);
   }

   /**
    * The file is the banner folder for a finished download or the image file for an existing one;
    * null or missing files are dropped.
    */
   private static boolean isFileReady(File file) throws Exception {
      return file != null && file.exists();
   }

   // The first finished file completes the subject, which triggers the cache update.
   private static void onFileDownloaded(Subject subject, File file) throws Exception {
      // Completion happens once; later ready files pass through without side effects.
      if (!subject.hasComplete()) {
         subject.onComplete();
      }
   }

   /**
    * Runs from doFinally after the download stream succeeds, fails or is disposed.
    */
   private static void onDownloadsFinished(Subject subject, Disposable disposable) throws Exception {
      // If every download ended without a ready file, the subject never completed, so its
      // subscription is disposed and no cache update happens.
      if (!subject.hasComplete()) {
         disposable.dispose();
      }
   }

   /**
    * The racing-mode query always uses the generic launcher ad unit id, whatever the consultation
    * setting, and results are handled on the main thread.
    */
   private static void fetchRacingMode() {
      new NetworkCacheFactory.RacingModeQuery(BannerUtils.BannerAdUnitType.GENERIC_LAUNCHER_BANNER.getAdUnitId())
            .query().observeOn(AndroidSchedulers.mainThread())
            .subscribe((Consumer<RacingModeResponse>) response -> applyRacingMode(response), (Consumer<Throwable>) e -> logRacingModeError(e));
   }

   /**
    * Only the first result is read; a null response or empty result list changes neither the flag
    * nor the stored preference.
    */
   private static void applyRacingMode(RacingModeResponse response) throws Exception {
      if (response != null && !CollectionUtils.isCollectionEmpty(response.getResults())) {
         // This static flag is what the pager's start-position logic reads, not the preference.
         racingModeOn = ((RacingModeResponse.Result) response.getResults().get(0)).isRacingMode();
         // Entering racing mode marks every current banner as shown and drops NEXT. This happens
         // only on the switch from off to on.
         if (racingModeOn && !PreferenceHelper.isLauncherBannerRacingMode()) {
            List<String> bannerIds = new ArrayList<>();
            for (Banner banner : banners) {
               bannerIds.add(banner.bannerId);
            }

            // Racing mode is stored on every successful response, so a later response with it off
            // clears it.
            PreferenceHelper.addLauncherBannerLastSeenIds(Objects.requireNonNull(bannerIds.toArray(new String[0])));
            BannerAdUnitCache.NEXT.clear();
         }

         // Written after the switch check above, so the check compares against the value from the
         // previous response.
         PreferenceHelper.setLauncherBannerRacingMode(racingModeOn);
      }

   }

   /**
    * Racing-mode errors are only logged and do not reach any banner callback.
    */
   private static void logRacingModeError(Throwable e) throws Exception {
      Log.e("LauncherBannerRequest", "getRacingMode " + e);
   }

   /**
    * Loads the cached list into banners and then decides whether a server query is needed;
    * callbacks fire from the query chain, or directly for parse failure, no network, or the test
    * shortcut.
    */
   private static void loadBannersFromCache(DownloadCallback<File> downloadCallback, BannerCallback callback, ResultCallback resultCallback) {
      BannerAdUnitCache currentCache;
      if (QuickLaunchPreferenceHelper.ConsultationPreference.isActivated()) {
         currentCache = BannerAdUnitCache.CONSULTATION;
      } else {
         currentCache = BannerAdUnitCache.GENERIC;
      }

      // NEXT is shared by both modes and holds a prefetched response to swap in later.
      final BannerAdUnitCache nextCache = BannerAdUnitCache.NEXT;
      BannerUtils.BannerAdUnitType type;
      if (QuickLaunchPreferenceHelper.ConsultationPreference.isActivated()) {
         type = BannerUtils.BannerAdUnitType.CONSULTATION_LAUNCHER_BANNER;
      } else {
         type = BannerUtils.BannerAdUnitType.GENERIC_LAUNCHER_BANNER;
      }

      // A non-empty JSON always replaces bannerEntities, so the current cache wins over whatever
      // was loaded before.
      String json = currentCache.getJson();

      try {
         if (!TextUtils.isEmpty(json)) {
            bannerEntities = ((BannerListResponse) gson.fromJson(json, BannerListResponse.class)).getBanners();
         }
      } catch (Throwable e) {
         Log.e("LauncherBannerRequest", "[Banner] parse json error", e);
         // Returning here also skips the server query, so a corrupt cache stays until it is wiped.
         callback.onError(e);
         return;
      }

      if (!CollectionUtils.isCollectionEmpty(bannerEntities)) {
         BannerEntity entity = bannerEntities.get(0);
         // In test mode, once the list holds only the test banner, that banner is downloaded
         // directly and the rest of the flow is skipped.
         if (isTestMode() && banners.size() == 1 && testBannerId.equals(banners.get(0).getId())) {
            banners.get(0).download(downloadCallback, callback);
            return;
         }

         // The download callback is passed, but buildBannerList only rebuilds the list and does
         // not start downloads.
         buildBannerList(entity, downloadCallback);
      }

      // Only one query runs at a time. queryDisposable goes back to emptyDisposable only in
      // onQueryEnd.
      if (queryDisposable != emptyDisposable) {
         Log.d("LauncherBannerRequest", "[QueryFlow] in-progress, skip sendImpl");
      } else if (!YMKNetworkAPI.isNetworkAvailable()) {
         callback.onError(new RuntimeException("No network"));
         Log.d("LauncherBannerRequest", "[QueryFlow] no network, skip sendImpl");
      } else {
         // Read once here; updateCaches reads needQuery again after the downloads finish.
         boolean needQuery = currentCache.needQuery();
         // A network query runs only when the current or next cache is empty, or the current cache
         // asks for a refresh. Otherwise the cached JSON is enough.
         if (TextUtils.isEmpty(currentCache.getJson()) || TextUtils.isEmpty(nextCache.getJson()) || needQuery) {
            Log.d("LauncherBannerRequest", "[QueryFlow] begin");
            // A final copy so the lambda below can capture it.
            final BannerAdUnitCache queryCache = currentCache;
            // The list request runs on the private single-thread scheduler. Downloads follow, and
            // the callbacks are delivered on the main thread.
            queryDisposable = Single.fromFuture(requestBannerList(type)).subscribeOn(scheduler)
                  .flatMap((Function) ((Function<BannerListResponse, SingleSource>) response -> requestBannerItemAsync(queryCache, nextCache, callback, resultCallback, response)))
                  .observeOn(AndroidSchedulers.mainThread()).doFinally(() -> onQueryEnd())
                  .subscribe((Consumer<List>) files -> onQuerySuccess(callback, files), (Consumer<Throwable>) e -> onQueryError(callback, e));
         }
      }

   }

   /**
    * Called inside the flatMap on the query scheduler thread, so downloadBanners and its blocking
    * future waits run there.
    */
   private static SingleSource requestBannerItemAsync(BannerAdUnitCache currentCache, BannerAdUnitCache nextCache, BannerCallback callback, ResultCallback resultCallback, BannerListResponse response) throws Exception {
      Log.d("LauncherBannerRequest", "[QueryFlow] requestBannerItemAsync complete");
      return downloadBanners(response, currentCache, nextCache, callback, resultCallback);
   }

   /**
    * Runs through doFinally on success, error or disposal, so the next load can start another
    * query.
    */
   private static void onQueryEnd() throws Exception {
      Log.d("LauncherBannerRequest", "[QueryFlow] end");
      queryDisposable = emptyDisposable;
   }

   /**
    * Also called when no file was ready, because an empty filtered list still completes
    * successfully; the file list itself is not used.
    */
   private static void onQuerySuccess(BannerCallback callback, List files) throws Exception {
      Log.d("LauncherBannerRequest", "[QueryFlow] onSuccess");
      callback.onSuccess();
   }

   /**
    * Receives list request failures, download failures and the "No downloadTasks" or "Invalid
    * getBannersResponse" errors alike.
    */
   private static void onQueryError(BannerCallback callback, Throwable e) throws Exception {
      Log.d("LauncherBannerRequest", "[QueryFlow] onError:" + e);
      callback.onError(e);
   }

   /**
    * Rebuilds banners from one entity, keeping only unexpired items of the five handled types that
    * pass addBanner's device and version checks.
    */
   private static void buildBannerList(BannerEntity entity, DownloadCallback<File> downloadCallback) {
      // Cleared first, so an entity with no usable items leaves banners empty, and BannerFilter
      // then shows DEFAULT.
      banners.clear();
      for (BannerItem item : entity.getItems()) {
         // Expired items are skipped. endTime is compared with System.currentTimeMillis, so it is
         // in epoch milliseconds.
         if (item.getEndDate() < System.currentTimeMillis()) {
            Log.d("LauncherBannerRequest", "banner:" + item.getId() + " is overdue, no need to show it");
            continue;
         }

         try {
            // valueOf throws on a type name not in Type. Such an item is logged and skipped
            // instead of ending the whole loop.
            switch (Type.valueOf(item.getType())) {
               case CONSULTATION_BANNER:
               case EVENT_BANNER:
               case FEATURE_BANNER:
                  // Only these three types have their action URL checked for a camera or video
                  // launch. Week star and live banners skip that check.
                  addBanner(true, item);
                  break;
               case WEEK_STAR_BANNER:
                  addBanner(false, item);
                  break;
               case LIVE_BANNER:
                  addBanner(false, item);
                  break;
               // AD_BANNER and MODEL items land here and are skipped, since those banners are only
               // created locally.
               default:
                  break;
            }
         } catch (IllegalArgumentException e) {
            Log.e("LauncherBannerRequest", "server return a type that is not define in our enum ");
         }
      }

      // When nothing survives the filters, the shown-id history is reset, so a later list starts
      // fresh.
      if (CollectionUtils.isCollectionEmpty(banners)) {
         // Together with an empty list this lets the next non-empty list start from its first
         // banner.
         PreferenceHelper.clearLauncherBannerLastSeenIdSequence();
      }
   }

   /**
    * Adds one item as a banner when the device can run what it needs and the app version lies
    * inside the item's bounds; otherwise the item is silently dropped.
    */
   private static void addBanner(boolean checkActionUrl, BannerItem item) {
      int needCamera = 0;
      int needVideo = 0;
      // Example: requirements "camera;Video" set both needs to 1, and "Camera;Audio" sets only
      // needCamera.
      if (!TextUtils.isEmpty(item.getRequirements())) {
         // Requirements are a semicolon list; matching ignores case, and names other than Camera
         // and Video are ignored.
         String[] requirements = item.getRequirements().split(";");
         for (String requirement : requirements) {
            if ("Camera".equalsIgnoreCase(requirement)) {
               needCamera = 1;
            } else if ("Video".equalsIgnoreCase(requirement)) {
               needVideo = 1;
            }
         }
      }

      // The action URL can only add a need; it never clears one set by the requirements string.
      if (checkActionUrl) {
         switch (ActionUrlHelper.getLaunchAction(item.getActionUrl())) {
            case CAMERA:
               needCamera = 1;
               break;
            case VIDEO:
               needVideo = 1;
               break;
            // A banner whose action URL cannot be parsed is dropped.
            case PARSE_FAILED:
               return;
            default:
               break;
         }
      }

      // A banner needing the camera or video is kept only when the matching capability check
      // passes.
      if (needCamera == 0 || CameraUtility.isSupported()) {
         if (needVideo == 0 || VideoCapability.isSupported()) {
            AppVersionHelper.AppVersion currentVersion = AppVersionHelper.parse(VersionInfo.getVersionName());
            AppVersionHelper.AppVersion maxVersion = AppVersionHelper.parse(item.getMaxAppVersion());
            AppVersionHelper.AppVersion minVersion = AppVersionHelper.parse(item.getMinAppVersion());
            // An unparseable version, whether the app's or a bound, disables that bound instead of
            // rejecting the banner. Both bounds are inclusive.
            if (currentVersion == AppVersionHelper.AppVersion.INVALID || maxVersion == AppVersionHelper.AppVersion.INVALID || AppVersionHelper.COMPARATOR.compare(currentVersion, maxVersion) <= 0) {
               if (currentVersion == AppVersionHelper.AppVersion.INVALID || minVersion == AppVersionHelper.AppVersion.INVALID || AppVersionHelper.COMPARATOR.compare(currentVersion, minVersion) >= 0) {
                  banners.add(Banner.create(item));
               }
            }
         }
      }
   }

   /**
    * Builds a request object used only as a key for DownloadFolderHelper path helpers, so each
    * banner's folders depend on its id and the fixed category alone.
    */
   private static NetworkRequest createNetworkRequest(final String bannerId) {
      return new NetworkRequest() {
         @Override
         public String getId() {
            return bannerId;
         }

         @Override
         public URI getUri() {
            // Only the id and category are used to build folder paths here; this request is never
            // sent, so it has no URI.
            throw new UnsupportedOperationException();
         }

         // Always 0, so folder paths never depend on a banner's version.
         @Override
         public long getVersion() {
            return 0L;
         }

         @Override
         public String getCategory() {
            return "launcher_banner";
         }
      };
   }

   /**
    * Wide screens use the 16:9 try image and others the 4:3 one; week star banners pass this file
    * path to their activity.
    */
   static String getTryImageName() {
      return ScreenUtils.isWideScreen() ? "try_16to9.jpg" : "try_4to3.jpg";
   }

   /**
    * Must match the file name inside each downloaded archive, since availability and image loading
    * look for exactly this name.
    */
   private static String getBannerImageName() {
      return ScreenUtils.isWideScreen() ? "banner_16to9.jpg" : "banner_4to3.jpg";
   }

   /**
    * Runs before the pager is built, so swapped folders are in place before any fragment reads its
    * image.
    */
   private static void applyPendingUpdates(Collection<Banner> bannerList) {
      if (!CollectionUtils.isCollectionEmpty(bannerList)) {
         for (Banner banner : bannerList) {
            banner.applyPendingUpdate();
         }
      }
   }

   /**
    * Both pagers are built over the same list: the primary adapter creates fresh fragments per
    * page, while the secondary adapter keeps live banner fragments, and the controller moves both
    * together.
    */
   private static BannerPagerController setupBannerPager(final FragmentActivity activity, Fragment fragment, final List<Banner> bannerList, final ViewPager pager, final ViewPager secondaryPager, final IndicatorView indicator) {
      final BannerPagerAdapter adapter = new BannerPagerAdapter(fragment, bannerList, false);
      pager.setAdapter(adapter);
      adapter.notifyDataSetChanged();
      final BannerPagerAdapter secondaryAdapter = new BannerPagerAdapter(fragment, bannerList, true);
      secondaryPager.setAdapter(secondaryAdapter);
      secondaryAdapter.notifyDataSetChanged();
      final BannerPagerController controller = new BannerPagerController(activity, pager, secondaryPager, adapter, secondaryAdapter);
      // Old listeners are cleared first, so rebuilding a pager on the same views does not stack
      // listeners.
      pager.clearOnPageChangeListeners();
      secondaryPager.clearOnPageChangeListeners();
      // Keeps one page on each side alive, which limits how many banner fragments exist at once.
      pager.setOffscreenPageLimit(1);
      secondaryPager.setOffscreenPageLimit(1);
      pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
         @Override
         public void onPageSelected(int position) {
            // Pager positions are virtual; the modulo maps them onto the list. Example: position
            // 23 with 5 banners is index 3.
            int index = position % bannerList.size();
            // Each selection updates the dot, logs a show and appends the banner id to the shown
            // history that drives the next launch's start page.
            indicator.setIndex(index);
            bannerList.get(index).logShow();
            PreferenceHelper.addLauncherBannerLastSeenIds(new String[]{bannerList.get(index).bannerId});
            if (AccessChecker.of(activity).pass()) {
               // The live view's click handler is attached here, because the secondary pager's
               // fragment view exists only after the page is shown.
               if (bannerList.get(index).getType() == Type.LIVE_BANNER) {
                  View view = secondaryAdapter.getItem(index).getView();
                  if (view != null) {
                     view.setOnClickListener(bannerList.get(index).createClickListener(activity));
                  }
               }

               LauncherBannerRequest.updateLogoVisibility(bannerList.get(index), activity.findViewById(R.id.launcherLogo));
            }

         }

         @Override
         public void onPageScrollStateChanged(int state) {
            // Uses ViewPager's state values: 0 is idle, which schedules the next rotation, 1 is
            // dragging, which logs a swipe and stops rotation, and settling stops rotation too.
            switch (state) {
               case 0:
                  controller.scheduleNextBanner();
                  Log.d("LauncherBannerRequest", "show next banner called from viewPager's @onPageScrollStateChanged, case: state idle");
                  break;
               case 1:
                  // A swipe is logged only when there is more than one banner to slide between.
                  if (bannerList.size() > 1) {
                     Banner banner = bannerList.get(pager.getCurrentItem() % bannerList.size());
                     YMKLauncherBannerEvent.Builder builder = new YMKLauncherBannerEvent.Builder(YMKLauncherBannerEvent.Operation.SLIP);
                     YMKLauncherBannerEvent.BannerStatus status = banner.getStatus();
                     if (status != YMKLauncherBannerEvent.BannerStatus.NOT_LIVE) {
                        builder.setStatus(status);
                     }

                     builder.setBanner(banner).send();
                  }

                  controller.stopAutoScroll();
                  break;
               default:
                  controller.stopAutoScroll();
                  break;
            }

         }
      });
      // Single-banner lists get no indicator, no start-position logic and no rotation, since the
      // adapter then has just one page.
      if (bannerList.size() > 1) {
         IndicatorView.setup(indicator, bannerList.size(), R.drawable.shape_indicator_dot_launcher_banner, R.drawable.shape_indicator_dot_launcher_banner_focus, 7.0F);
         indicator.setVisibility(View.VISIBLE);
         // Starting at ten times the size puts the pager mid-range, so it can scroll both ways.
         // Example: 4 banners start at position 40 out of 80 pages, which is banner 0.
         final int basePosition = bannerList.size() * 10;
         // Waits for the first layout so setCurrentItem works on a measured pager; the listener
         // removes itself after running once.
         pager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
               List<String> shownIds = PreferenceHelper.getLauncherBannerLastSeenIdSequence();
               int position;
               // In racing mode, or when the ad banner leads the list, the pager always starts at
               // the base position and ignores what was shown before.
               if (!CollectionUtils.isCollectionEmpty(shownIds) && !LauncherBannerRequest.racingModeOn && !LauncherBannerRequest.adBannerShown) {
                  int lastShownIndex = adapter.indexOfBanner(shownIds.get(shownIds.size() - 1));
                  if (lastShownIndex >= 0) {
                     // Resumes one past the last banner the user saw, so each launch shows the
                     // next banner. If that id is no longer in the adapter, it falls back to the
                     // base position.
                     position = basePosition + lastShownIndex + 1;
                  } else {
                     position = basePosition;
                  }
               } else {
                  position = basePosition;
               }

               pager.setCurrentItem(position, false);
               secondaryPager.setCurrentItem(position, false);
               // Example: 4 banners with the last shown at index 2 give position 43, and 43 % 4 =
               // 3, which is recorded as seen.
               String[] shownBannerIds = new String[]{bannerList.get(position % bannerList.size()).bannerId};
               PreferenceHelper.addLauncherBannerLastSeenIds(shownBannerIds);
               // Rotation starts only after the start page is set, so the first period belongs to
               // the banner actually shown.
               controller.scheduleNextBanner();
               Log.d("LauncherBannerRequest", "show next banner called from @OnGlobalLayoutListener");
               pager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
         });
      } else {
         // INVISIBLE keeps the indicator's space in the layout while hiding the dots.
         indicator.setVisibility(View.INVISIBLE);
         // With one page, onPageSelected never fires, so the show log and history update happen
         // here instead.
         bannerList.get(0).logShow();
         updateLogoVisibility(bannerList.get(0), activity.findViewById(R.id.launcherLogo));
         PreferenceHelper.addLauncherBannerLastSeenIds(new String[]{bannerList.get(0).bannerId});
      }

      return controller;
   }

   /**
    * Hides the launcher logo over live and ad banners, shows it for every other type, and does
    * nothing when the layout has no logo view.
    */
   private static void updateLogoVisibility(Banner banner, View logo) {
      boolean isLive = banner.getType() == Type.LIVE_BANNER;
      boolean isAd = banner.getType() == Type.AD_BANNER;
      if (logo != null) {
         int visibility;
         if (isLive || isAd) {
            visibility = View.INVISIBLE;
         } else {
            visibility = View.VISIBLE;
         }

         logo.setVisibility(visibility);
      }

   }

   /**
    * Filters the shared list, assigns 1-based positions, promotes pending downloads, then builds
    * both pagers; the returned controller owns rotation and must be released by the caller.
    */
   public static BannerPagerController createBannerPager(FragmentActivity activity, Fragment fragment, ViewPager pager, ViewPager secondaryPager, IndicatorView indicator, AdUnitRequest adUnitRequest, boolean showAd, boolean resetAd) {
      BannerFilter filter = new BannerFilter(banners, adUnitRequest, showAd, resetAd);
      List<Banner> bannerList = filter.getBanners();
      applyPendingUpdates(bannerList);
      return setupBannerPager(activity, fragment, bannerList, pager, secondaryPager, indicator);
   }

   /**
    * Returns the first live banner, or null when the list has none.
    */
   private static Banner.LiveBanner findLiveBanner(Iterable<Banner> bannerList) {
      for (Banner banner : bannerList) {
         if (banner.getType() == Type.LIVE_BANNER) {
            return (Banner.LiveBanner) banner;
         }
      }

      return null;
   }

   /**
    * Matches ids case-sensitively, unlike the pager adapter's indexOfBanner; returns null when no
    * banner has that id.
    */
   private static Banner findBannerById(Iterable<Banner> bannerList, String bannerId) {
      for (Banner banner : bannerList) {
         if (banner.getId().equals(bannerId)) {
            return banner;
         }
      }

      return null;
   }

   /**
    * Example: shown ids [a, b] and a list [a, b, c] give false, while the list [a, b] gives true.
    */
   private static boolean allBannersShown(List<Banner> bannerList) {
      List<String> shownIds = PreferenceHelper.getLauncherBannerLastSeenIdSequence();
      boolean allShown = true;

      for (Banner banner : bannerList) {
         // A banner not in the history clears the flag. An empty list counts as all shown.
         allShown &= shownIds.contains(banner.bannerId);
      }

      return allShown;
   }

   /**
    * Reads GENERIC and NEXT whatever the consultation setting, and changes only stored data, not
    * the pager currently shown.
    */
   public static void resetBanners(BannerPagerController controller) {
      // Swaps in the prefetched NEXT list once the current list is stale or every banner has been
      // shown. If NEXT is empty, it starts a fetch for it.
      if (BannerAdUnitCache.GENERIC.needQuery() || allBannersShown(controller.adapter.banners)) {
         if (!TextUtils.isEmpty(BannerAdUnitCache.NEXT.getJson())) {
            Log.d("LauncherBannerRequest", "[resetBanners] replace by next");
            // The JSON is copied before NEXT is cleared, since both lines read the same cache.
            BannerAdUnitCache.GENERIC.setJson(BannerAdUnitCache.NEXT.getJson());
            // Cleared entities force the next load to parse the new GENERIC JSON.
            bannerEntities.clear();
            BannerAdUnitCache.NEXT.clear();
            // Clearing the history makes the new list start from its first banner and resets the
            // all-shown check.
            PreferenceHelper.clearLauncherBannerLastSeenIdSequence();
         } else {
            Log.d("LauncherBannerRequest", "[resetBanners] request next");
            // Starts a fresh load with no-op callbacks; its results land in NEXT when the current
            // cache is already filled.
            fetchBanners(null, BannerCallback.EMPTY, ResultCallback.EMPTY);
         }

      }
   }

   /**
    * onCacheUpdated receives true when the current cache was written, false when only NEXT was
    * written, and the current cache's needQuery value when NEXT was overwritten.
    */
   public interface ResultCallback {
      ResultCallback EMPTY = new ResultCallback() {
         @Override
         public void onCacheUpdated(boolean current) {
         }
      };

      void onCacheUpdated(boolean current);
   }

   /**
    * onDownloaded fires per banner download; onSuccess and onError report the outcome of a whole
    * load or query.
    */
   public interface BannerCallback {
      BannerCallback EMPTY = new BannerCallback() {
         @Override
         public void onDownloaded() {
         }

         @Override
         public void onError(Throwable e) {
         }

         @Override
         public void onSuccess() {
         }
      };

      void onDownloaded();

      void onError(Throwable e);

      void onSuccess();
   }

   /**
    * Holds only the banner id in its arguments and resolves the Banner at view creation, so the
    * state adapter can recreate it after state restore.
    */
   public static class BannerFragment extends Fragment {
      private String bannerId;
      private ImageView imageView;

      public static Fragment newInstance(String bannerId) {
         BannerFragment fragment = new BannerFragment();
         Bundle arguments = new Bundle();
         // The fixed argument key is read back in onCreateView below.
         arguments.putString("BannerFragment_ARG_BANNER_ID", bannerId);
         fragment.setArguments(arguments);
         return fragment;
      }

      @Override
      public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         View view = inflater.inflate(R.layout.fragment_launcher_banner, container, false);
         this.imageView = (ImageView) view.findViewById(R.id.banner_image);
         if (this.getArguments() != null) {
            this.bannerId = this.getArguments().getString("BannerFragment_ARG_BANNER_ID");
         }

         // A missing id falls back to DEFAULT's id.
         if (TextUtils.isEmpty(this.bannerId)) {
            this.bannerId = Banner.DEFAULT.getId();
         }

         // Looks up the id in the shared static list, so a banner removed from that list since the
         // page was created falls through to the ad or default branches.
         Banner banner = LauncherBannerRequest.findBannerById(LauncherBannerRequest.banners, this.bannerId);
         if (banner != null) {
            Log.v("BannerFragment", "[BannerFragment] onCreateView banner:" + banner.getId());
            banner.setupImage(this.getActivity(), this.imageView, null);
         } else if (this.bannerId.equals("ad")) {
            // AD is never in the shared list, so its id is recognized here; the root view is
            // passed because AD looks up its native ad container in it.
            Banner.AD.setupImage(this.getActivity(), this.imageView, view);
            // Runs after AD's setup, so the image view ends up holding the ad background bitmap
            // with its click listener cleared whichever branch showNativeAd took.
            Banner.setAdBackground(this.imageView);
         } else {
            Banner.setDefaultImage(this.imageView);
         }

         // Debug builds overlay the banner id and UTC end date; any failure filling the overlay is
         // ignored.
         if (BuildInfo.isDebugBuild() && banner != null) {
            ViewGroup debugArea = (ViewGroup) view.findViewById(R.id.launcher_banner_debug_area);
            try {
               ((TextView) debugArea.findViewById(R.id.launcher_banner_debug_id)).setText("id: " + this.bannerId);
               ((TextView) debugArea.findViewById(R.id.launcher_banner_debug_enddate)).setText("endDate: " + LauncherBannerRequest.dateFormat.format(new Date(banner.getExpireTime())));
            } catch (Throwable ignored) {
            }
         }

         return view;
      }

      @Override
      public void onDestroyView() {
         super.onDestroyView();
         // Drops the bitmap from the destroyed view, so the view no longer references the shared
         // cached bitmap.
         this.imageView.setImageDrawable(null);
         Log.v("BannerFragment", "[BannerFragment] onDestroyView banner:" + this.bannerId);
      }
   }

   /**
    * Produces the list a pager shows: an optional AD first, then every available banner in order,
    * and DEFAULT when that would be empty.
    */
   private static class BannerFilter {
      final List<Banner> banners;

      BannerFilter(List<Banner> source, AdUnitRequest adUnitRequest, boolean showAd, boolean resetAd) {
         this.banners = filterBanners(source, adUnitRequest, showAd, resetAd);
      }

      /**
       * Rewrites each banner's position on every call, so the same Banner object reports its place
       * in the latest pager.
       */
      public List<Banner> getBanners() {
         int index = 0;

         for (int size = this.banners.size(); index < this.banners.size(); ++index) {
            // Positions run 1-based. Example: the third of five banners gets (3, 5).
            this.banners.get(index).setPosition(index + 1, size);
         }

         return this.banners;
      }

      /**
       * Example: showAd true with banners b1 and b2 both having local images gives [AD, b1, b2];
       * showAd false with no available banners gives [DEFAULT].
       */
      private static List<Banner> filterBanners(Iterable<Banner> source, AdUnitRequest adUnitRequest, boolean showAd, boolean resetAd) {
         List<Banner> result = new LinkedList<>();
         if (showAd) {
            if (resetAd) {
               Banner.AD.resetAd();
               // Resetting both the ad banner and the stored ad unit state makes the next showing
               // request a new ad.
               PreferenceHelper.resetAdUnit("ymk_android_launcher_banner_ad2");
            }

            // The ad request is stored on the shared AD object, so the latest pager's request
            // replaces any earlier one.
            Banner.AD.setAdUnitRequest(adUnitRequest);
            result.add(Banner.AD);
            // This flag stops auto-rotation and sets the start page, so it must be set before the
            // pager is built.
            LauncherBannerRequest.adBannerShown = true;
         } else {
            LauncherBannerRequest.adBannerShown = false;
         }

         for (Banner banner : source) {
            // A banner counts as available only when its image file already exists in its main
            // folder.
            if (banner.isAvailable()) {
               result.add(banner);
            }
         }

         // The list is never empty; DEFAULT fills in, so the pager code can always read index 0.
         if (result.isEmpty()) {
            Log.d("LauncherBannerRequest", "available banner is empty, use default banner");
            result.add(Banner.DEFAULT);
         }

         return result;
      }
   }

   /**
    * Owns the auto-rotation of a pager pair: it posts showNextRunnable after each banner's rotate
    * period and moves both pagers to the same page.
    */
   public static class BannerPagerController {
      private final Activity activity;
      private final ViewPager viewPager;
      private final ViewPager secondaryPager;
      private final BannerPagerAdapter adapter;
      private final BannerPagerAdapter secondaryAdapter;
      /**
       * A single runnable instance, so removeCallbacks can cancel exactly the step this controller
       * posted.
       */
      private final Runnable showNextRunnable;

      private BannerPagerController(Activity activity, ViewPager viewPager, ViewPager secondaryPager, BannerPagerAdapter adapter, BannerPagerAdapter secondaryAdapter) {
         this.showNextRunnable = new Runnable() {
            @Override
            public void run() {
               // Stops rotating once the activity no longer passes AccessChecker, the pager has
               // lost its adapter, or there is only one page.
               if (AccessChecker.of(BannerPagerController.this.activity).pass() && BannerPagerController.this.viewPager.getAdapter() != null && BannerPagerController.this.viewPager.getAdapter().getCount() > 1) {
                  // On the last page the pager jumps back to the base position (size times ten)
                  // without animation. This keeps it from running past getCount.
                  if (BannerPagerController.this.adapter.getCount() - 1 <= BannerPagerController.this.viewPager.getCurrentItem()) {
                     int position = BannerPagerController.this.adapter.banners.size() * 10;
                     BannerPagerController.this.viewPager.setCurrentItem(position, false);
                     BannerPagerController.this.secondaryPager.setCurrentItem(position, false);
                  } else if (BannerPagerController.this.viewPager.isShown()) {
                     // Example: 3 banners at page 31 move to 32; a pager that is not on screen
                     // does not move but is still rescheduled.
                     int position = BannerPagerController.this.viewPager.getCurrentItem() + 1;
                     BannerPagerController.this.viewPager.setCurrentItem(position, false);
                     BannerPagerController.this.secondaryPager.setCurrentItem(position, false);
                  }

                  // Rescheduling uses the period of the banner now showing, so banners with
                  // different periods stay on screen for their own times.
                  BannerPagerController.this.scheduleNextBanner();
                  Log.d("LauncherBannerRequest", "show next banner called from ViewPagerCtrl.showNextPageRunnable");
               }

            }
         };
         this.activity = activity;
         this.viewPager = viewPager;
         this.secondaryPager = secondaryPager;
         this.adapter = adapter;
         this.secondaryAdapter = secondaryAdapter;
      }

      void scheduleNextBanner() {
         // When the ad banner is shown, rotation stays stopped, so the ad is never scrolled away
         // automatically.
         if (LauncherBannerRequest.adBannerShown) {
            this.stopAutoScroll();
         } else {
            // Example: a banner with a 5000 ms rotation period at the current page posts the next
            // step 5000 ms later.
            long rotatePeriod = this.adapter.getRotatePeriod(this.viewPager.getCurrentItem());
            // A rotate period of zero or less means this banner does not auto-advance. DEFAULT
            // returns 0, so a lone default banner never rotates.
            if (rotatePeriod > 0L) {
               // Any pending step is cancelled before a new one is posted, so only one
               // showNextRunnable is queued at a time.
               this.stopAutoScroll();
               Globals.postDelayed(this.showNextRunnable, rotatePeriod);
               Log.v("LauncherBannerRequest", "Show next banner. RotatePeriod: " + rotatePeriod + ". Pager index: " + this.viewPager.getCurrentItem());
            }

         }
      }

      /**
       * Safe to call when nothing is posted; it only removes this controller's runnable.
       */
      public void stopAutoScroll() {
         Globals.removeCallbacks(this.showNextRunnable);
      }

      /**
       * Stops rotation first so no step moves pagers being torn down, then removes the kept live
       * fragments and detaches the page listeners from both pagers.
       */
      public void release() {
         this.stopAutoScroll();
         this.adapter.clearFragments();
         this.secondaryAdapter.clearFragments();
         this.viewPager.clearOnPageChangeListeners();
         this.secondaryPager.clearOnPageChangeListeners();
      }

      /**
       * Logs a show for the current page only while the activity passes AccessChecker.
       */
      public void logCurrentBanner() {
         if (AccessChecker.of(this.activity).pass()) {
            if (this.adapter != null && this.viewPager != null) {
               this.adapter.logShow(this.viewPager.getCurrentItem());
            }
         }

      }
   }

   /**
    * Presents a possibly short banner list as a long looping page sequence, creating fragments per
    * page, except that the secondary adapter keeps one fragment per live banner.
    */
   private static class BannerPagerAdapter extends FragmentStatePagerAdapter {
      private final List<Banner> banners;
      private final FragmentManager fragmentManager;
      private final boolean liveOnly;
      /**
       * Keyed by real list index and filled only for live positions of the secondary adapter;
       * emptied by clearFragments.
       */
      private final Map<Integer, Fragment> fragments;

      /**
       * Both the state adapter and this class's removals use the fragment's child manager, so kept
       * fragments are removed from the same manager that added them.
       */
      BannerPagerAdapter(Fragment fragment, Collection<Banner> bannerList, boolean liveOnly) {
         super(fragment.getChildFragmentManager());
         this.fragments = new ConcurrentHashMap<>();
         // The adapter holds its own immutable copy, so later changes to the shared banner list do
         // not shift its pages.
         this.banners = ImmutableList.copyOf(bannerList);
         this.fragmentManager = fragment.getChildFragmentManager();
         this.liveOnly = liveOnly;
      }

      /**
       * BannerFilter never returns an empty list, so the modulo never divides by zero.
       */
      private int toRealPosition(int position) {
         return position % this.banners.size();
      }

      /**
       * Only the secondary adapter (liveOnly true) keeps live banner fragments. The primary
       * adapter builds a new fragment for every position.
       */
      private boolean isLivePosition(int position) {
         // Always false for the primary adapter, so it never caches fragments or skips
         // destroyItem.
         return this.liveOnly && this.banners.get(this.toRealPosition(position)).getType() == Type.LIVE_BANNER;
      }

      @Override
      public Fragment getItem(int position) {
         int realPosition = this.toRealPosition(position);
         // The position is reduced first, so the cache key is the real index. Every virtual page
         // of the same live banner shares one fragment.
         if (this.isLivePosition(realPosition)) {
            if (this.fragments.containsKey(realPosition)) {
               return this.fragments.get(realPosition);
            } else {
               // The LiveBanner also keeps this fragment, so the same fragment comes back after
               // clearFragments unless clearBannerCache dropped it.
               Fragment fragment = ((Banner.LiveBanner) this.banners.get(realPosition)).getOrCreateFragment();
               this.fragments.put(realPosition, fragment);
               return fragment;
            }
         } else {
            // Every other page gets a new fragment, even when another virtual page of the same
            // banner already exists.
            return this.banners.get(realPosition).createFragment();
         }
      }

      // A large page count lets the pager loop through the banners.
      @Override
      public int getCount() {
         // With more than one banner the count is twenty times the list size so the pager can
         // loop; positions map back through toRealPosition. Example: 3 banners give 60 pages, and
         // page 31 shows banner 1.
         return this.banners.size() == 1 ? 1 : this.banners.size() * 20;
      }

      @Override
      public int getItemPosition(Object object) {
         // POSITION_NONE makes notifyDataSetChanged rebuild every page, instead of reusing stale
         // fragments.
         return POSITION_NONE;
      }

      @Override
      public Object instantiateItem(ViewGroup container, int position) {
         // A cached live fragment is returned as it is, rather than letting the state adapter
         // create or restore a new one.
         return this.isLivePosition(position) && this.fragments.containsKey(this.toRealPosition(position)) ? Objects.requireNonNull(this.fragments.get(this.toRealPosition(position))) : super.instantiateItem(container, position);
      }

      @Override
      public void destroyItem(ViewGroup container, int position, Object object) {
         // Live fragments are never destroyed by the pager, so the live view survives paging. They
         // are removed only by clearFragments.
         if (!this.isLivePosition(position)) {
            super.destroyItem(container, position, object);
         }

      }

      /**
       * Each kept fragment is removed from the manager before the map is emptied, so no live
       * fragment remains attached after release.
       */
      void clearFragments() {
         for (Fragment fragment : this.fragments.values()) {
            // commitNowAllowingStateLoss removes each fragment at once, even after state has been
            // saved, so cleanup during teardown does not throw.
            this.fragmentManager.beginTransaction().remove(fragment).commitNowAllowingStateLoss();
         }

         this.fragments.clear();
      }

      /**
       * Reads the period of the banner at a virtual position; DEFAULT and AD return 0.
       */
      long getRotatePeriod(int position) {
         return this.banners.get(this.toRealPosition(position)).getRotatePeriod();
      }

      /**
       * Matches ids ignoring case and returns the list index of the first match, or -1 when no
       * banner has the id.
       */
      int indexOfBanner(String bannerId) {
         for (Banner banner : this.banners) {
            if (banner.bannerId.equalsIgnoreCase(bannerId)) {
               return this.banners.indexOf(banner);
            }
         }

         return -1;
      }

      /**
       * The size check always passes for non-negative positions, since toRealPosition already
       * wraps into the list.
       */
      void logShow(int position) {
         if (position >= 0 && this.toRealPosition(position) < this.banners.size()) {
            Banner banner = this.banners.get(this.toRealPosition(position));
            YMKLauncherBannerEvent.Builder builder = new YMKLauncherBannerEvent.Builder(YMKLauncherBannerEvent.Operation.SHOW).setBannerId(banner.getId());
            YMKLauncherBannerEvent.BannerStatus status = banner.getStatus();
            if (status != YMKLauncherBannerEvent.BannerStatus.NOT_LIVE) {
               builder.setStatus(status);
            }

            builder.setBanner(banner).send();
         }

      }

   }

   /**
    * One banner: its fixed data comes from a server item or a built-in definition, and it tracks
    * one running download through downloading, downloadFuture and downloadTask.
    */
   public static class Banner {
      /**
       * A single shared ad banner: it keeps the last activity, image view, container and ad
       * request it was given, so each new pager overwrites them.
       */
      public static final Banner AD = new Banner(Type.AD_BANNER, "ad") {
         private Activity activity;
         private ImageView imageView;
         private ViewGroup adContainer;
         private AdUnitRequest adUnitRequest;
         private boolean listenerSet = false;
         private boolean adRequested = false;

         @Override
         void logShow() {
            // Logs the ad unit id from the ad configuration instead of a banner status.
            AdConfig.AdUnitInfo adUnitInfo = AdController.getAdUnitInfo("ymk_android_launcher_banner_ad2");
            // Network type 26 reports the mediation id instead of the unit id.
            String unitId = adUnitInfo.networkType == 26 ? adUnitInfo.mediationId : adUnitInfo.unitId;
            new YMKLauncherBannerEvent.Builder(YMKLauncherBannerEvent.Operation.SHOW).setAdUnitId(unitId).setBannerId(bannerId).setBanner(this).send();
         }

         @Override
         boolean setupImage(Activity activity, ImageView imageView, View view) {
            this.activity = activity;
            this.imageView = imageView;
            this.adContainer = (ViewGroup) view.findViewById(R.id.background_native_ad_container);
            this.showNativeAd(this.adContainer);
            return true;
         }

         @Override
         void setAdUnitRequest(AdUnitRequest adUnitRequest) {
            this.adUnitRequest = adUnitRequest;
         }

         // Marks the ad as requested and binds an already loaded native ad; when none is loaded it
         // shows the default image instead.
         private void showNativeAd(ViewGroup container) {
            this.adRequested = true;
            AdController controller = AdController.from(this.activity);
            // A native ad is bound only when it is already loaded; otherwise the default image
            // shows. The load listener is registered only once per AD instance.
            if (controller != null && controller.getNativeAd() != null && controller.getNativeAd().isLoaded()) {
               // Binding happens before the request is attached, and the load listener is added
               // only on the first bind.
               controller.bindView(container, R.id.native_ad_image);
               controller.setAdUnitRequest(this.adUnitRequest);
               if (!this.listenerSet) {
                  this.listenerSet = true;
                  controller.load(new AdConfig.AdListener2() {
                  }, AdConfig.getDefaultOptions(), this.activity);
               }
            } else {
               setDefaultImage(this.imageView);
            }

         }

         @Override
         boolean isAvailable() {
            return true;
         }
      };
      /**
       * The bundled fallback banner: built-in, no URLs, no download, always available and never
       * rotating, with its image coming from the drawable resource.
       */
      static final Banner DEFAULT = new Banner("", "", Type.MODEL, "feature_model_1") {
         @Override
         boolean setupImage(Activity activity, ImageView imageView, View view) {
            setDefaultImage(imageView);
            return true;
         }

         // Does nothing, so the test-mode shortcut cannot start a download for DEFAULT.
         @Override
         void download(DownloadCallback<File> downloadCallback, BannerCallback callback) {
         }

         @Override
         boolean isAvailable() {
            return true;
         }

         @Override
         public long getRotatePeriod() {
            return 0L;
         }

         @Override
         void clear() {
         }
      };
      /**
       * The id is the key for the folder path, history entries, fragment arguments and event logs.
       */
      final String bannerId;
      /**
       * Main image folder; a temp sibling with a "_temp" suffix receives update downloads.
       */
      final String directory;
      private final Type type;
      private final String imageUrl;
      private final String clickUrl;
      private final long version;
      private final boolean builtIn;
      private final long rotatePeriod;
      private final long expireTime;
      /**
       * Set when a download starts and cleared in doFinally; fetch and download refuse a second
       * download while it is true.
       */
      private boolean downloading;
      /**
       * Completed with the unpacked folder, or failed, by the running download; null when idle.
       */
      private SettableFuture<File> downloadFuture;
      /**
       * Kept so clear can cancel the running download.
       */
      private DownloadTask downloadTask;
      /**
       * 1-based position and total count written by BannerFilter for event logging.
       */
      private int index;
      private int count;

      /**
       * Type.valueOf throws IllegalArgumentException on a type name not in Type, so this
       * constructor accepts only known types.
       */
      private Banner(BannerItem item) {
         // Banners built from server items always count as not built-in, so version checks apply
         // to them.
         this.bannerId = item.getId();
         this.imageUrl = item.getAdImageUrl();
         this.clickUrl = item.getActionUrl();
         // Server banners with the same id get the same folder, so a new Banner object finds
         // images downloaded for an older one.
         this.directory = DownloadFolderHelper.getFolderPath(LauncherBannerRequest.createNetworkRequest(this.bannerId));
         this.type = Type.valueOf(item.getType());
         this.version = item.getVersion();
         this.builtIn = false;
         this.rotatePeriod = item.getRotationMs();
         this.expireTime = item.getEndDate();
      }

      /**
       * Uses version 0 and no rotation or expiry, which keeps built-in banners out of update
       * checks and auto-rotation.
       */
      private Banner(String imageUrl, String clickUrl, Type type, String bannerId) {
         this.bannerId = bannerId;
         this.imageUrl = imageUrl;
         this.clickUrl = clickUrl;
         this.directory = DownloadFolderHelper.getFolderPath(LauncherBannerRequest.createNetworkRequest(this.bannerId));
         this.type = type;
         this.version = 0L;
         // Only this constructor marks a banner built-in, which keeps DEFAULT out of update
         // checks.
         this.builtIn = true;
         this.rotatePeriod = 0L;
         this.expireTime = 0L;
      }

      /**
       * Used only by AD: not built-in, no URLs, and no rotation period.
       */
      private Banner(Type type, String bannerId) {
         this.bannerId = bannerId;
         this.imageUrl = "";
         this.clickUrl = "";
         this.directory = DownloadFolderHelper.getFolderPath(LauncherBannerRequest.createNetworkRequest(this.bannerId));
         this.type = type;
         this.version = 0L;
         this.builtIn = false;
         this.rotatePeriod = 0L;
         this.expireTime = 0L;
      }

      /**
       * Week star and live items get their own subclasses for clicks and fragments; every other
       * known type becomes a plain Banner.
       */
      public static Banner create(BannerItem item) {
         switch (Type.valueOf(item.getType())) {
            case WEEK_STAR_BANNER:
               return new WeekStarBanner(item);
            case LIVE_BANNER:
               return new LiveBanner(item);
            default:
               return new Banner(item);
         }
      }

      public long getExpireTime() {
         return this.expireTime;
      }

      String getDirectory() {
         return this.directory;
      }

      public Type getType() {
         return this.type;
      }

      public String getId() {
         return this.bannerId;
      }

      public long getVersion() {
         return this.version;
      }

      boolean isBuiltIn() {
         return this.builtIn;
      }

      /**
       * The temp folder is ignored, so a banner whose first download went to temp stays
       * unavailable until it is promoted.
       */
      boolean isAvailable() {
         return this.hasLocalImage();
      }

      public long getRotatePeriod() {
         return this.rotatePeriod;
      }

      /**
       * Plain banners always report NOT_LIVE, which the loggers skip when setting a status.
       */
      YMKLauncherBannerEvent.BannerStatus getStatus() {
         return YMKLauncherBannerEvent.BannerStatus.NOT_LIVE;
      }

      /**
       * Live banners add their image or video status; other banners log only id and position.
       */
      void logShow() {
         YMKLauncherBannerEvent.Builder builder = new YMKLauncherBannerEvent.Builder(YMKLauncherBannerEvent.Operation.SHOW).setBannerId(this.bannerId);
         YMKLauncherBannerEvent.BannerStatus status = this.getStatus();
         if (status != YMKLauncherBannerEvent.BannerStatus.NOT_LIVE) {
            builder.setStatus(status);
         }

         builder.setBanner(this).send();
      }

      /**
       * Returns false only when the image file is missing; a decode failure still returns true
       * with the default image shown.
       */
      boolean setupImage(Activity activity, ImageView imageView, View view) {
         if (!this.hasLocalImage()) {
            setDefaultImage(imageView);
            return false;
         } else {
            // Set before the decode, so a banner still opens its action URL when its bitmap fails
            // to load; a null listener is set when there is no click URL.
            imageView.setOnClickListener(this.createClickListener(activity));

            try {
               // Images are cached by file path. Any decode failure falls back to the default
               // image, but the click listener stays set.
               Bitmap bitmap = (Bitmap) LauncherBannerRequest.bitmapCache.get(PathUtils.join(this.getDirectory(), LauncherBannerRequest.getBannerImageName()));
               if (bitmap.isRecycled()) {
                  Log.d("FABRIC_94547_TAG", "setupImage - bitmap isRecycled");
               }

               imageView.setImageBitmap(bitmap);
            } catch (Throwable e) {
               setDefaultImage(imageView);
            }

            return true;
         }
      }

      /**
       * Clears the click listener first, so the fallback image never opens a stale action; a
       * decode failure leaves the view empty.
       */
      static void setDefaultImage(ImageView imageView) {
         imageView.setOnClickListener(null);

         try {
            Bitmap bitmap = (Bitmap) LauncherBannerRequest.bitmapCache.get("DEFAULT_IMAGE");
            if (bitmap.isRecycled()) {
               Log.d("FABRIC_94547_TAG", "setDefaultImage - bitmap isRecycled");
            }

            imageView.setImageBitmap(bitmap);
         } catch (Throwable e) {
            imageView.setImageDrawable(null);
         }

      }

      /**
       * Same fallback handling as setDefaultImage, but with the ad background resource.
       */
      static void setAdBackground(ImageView imageView) {
         imageView.setOnClickListener(null);

         try {
            Bitmap bitmap = (Bitmap) LauncherBannerRequest.bitmapCache.get("BANNER_BACKGROUD");
            if (bitmap.isRecycled()) {
               Log.d("FABRIC_94547_TAG", "setTopBannerAdBackgroundImage - bitmap isRecycled");
            }

            imageView.setImageBitmap(bitmap);
         } catch (Throwable e) {
            imageView.setImageDrawable(null);
         }

      }

      /**
       * Only AD would need ad state reset; other banners do nothing here.
       */
      void resetAd() {
      }

      /**
       * Cancels without interrupting, then deletes both folders; the download fields are reset
       * later by the download chain's doFinally, not here.
       */
      void clear() {
         SettableFuture<File> future = this.downloadFuture;
         if (future != null) {
            future.cancel(false);
         }

         DownloadTask task = this.downloadTask;
         if (task != null) {
            task.cancel();
         }

         this.deleteFiles();
      }

      /**
       * An IOException on the main folder skips deleting the temp folder, since both deletes share
       * one try.
       */
      final void deleteFiles() {
         try {
            FileUtils.deleteDirectory(this.getDirectoryFile());
            FileUtils.deleteDirectory(this.getTempDirectoryFile());
         } catch (IOException e) {
            Log.e("LauncherBannerRequest", "deleteDirectory", e);
         }

      }

      /**
       * The expected file is the screen-shape image name inside the main folder.
       */
      private boolean hasLocalImage() {
         return new File(this.getDirectory(), LauncherBannerRequest.getBannerImageName()).exists();
      }

      /**
       * The archive is saved into the request's download folder and unpacked into targetFolder,
       * the main or temp folder chosen by fetch.
       */
      private ListenableFuture<File> startDownload(DownloadCallback<File> downloadCallback, BannerCallback callback, File targetFolder) {
         this.downloadFuture = SettableFuture.create();
         // Folder creation can fail; the caller then gets a failed future and the banner is not
         // marked downloading.
         File downloadFile = DownloadFolderHelper.createDownloadFileIn(DownloadFolderHelper.getDownloadFolderPath(LauncherBannerRequest.createNetworkRequest(this.bannerId)), URI.create(this.imageUrl));
         // Returns without starting anything, so downloading stays false and a later fetch can
         // retry.
         if (downloadFile == null) {
            return Futures.immediateFailedFuture(new IOException("Create download file failed"));
         } else {
            Log.d("LauncherBannerRequest", "[Banner] [DownloadTask] start download image: " + this.imageUrl);
            // The same URL builds both the request and the download file name.
            this.downloadTask = new DownloadManager.Builder().setUri(URI.create(this.imageUrl)).setFile(downloadFile).setSettings(DownloadSettings.getDefault()).setUnzipFolder(targetFolder).build(NetworkScheduler.instance());
            // The future resolves to the target folder, not the image file. Cleanup in
            // onDownloadDone runs on the main thread, on success and on failure.
            this.downloadTask.toSingle().map(result -> this.finishTempDownload(targetFolder, result))
                  .observeOn(AndroidSchedulers.mainThread())
                  .doFinally(() -> this.onDownloadDone(downloadCallback))
                  .subscribe((Consumer<File>) file -> this.onDownloadSuccess(callback, downloadCallback, file), (Consumer<Throwable>) e -> this.onDownloadFailure(downloadCallback, e));
            // Set after the task is built. A second fetch during the download returns a cancelled
            // future instead of starting another.
            this.downloading = true;
            return this.downloadFuture;
         }
      }

      /**
       * Ignores the download result and passes the target folder on as the value that completes
       * downloadFuture.
       */
      private File finishTempDownload(File folder, DownloadResult result) throws Exception {
         Log.d("LauncherBannerRequest", "[Banner] finish download image: " + this.imageUrl);
         return folder;
      }

      /**
       * Runs on the main thread after the success or failure handler, so the state is reset only
       * after callers were notified.
       */
      private void onDownloadDone(DownloadCallback<File> downloadCallback) throws Exception {
         if (downloadCallback != null) {
            downloadCallback.onComplete();
         }

         this.downloading = false;
         this.downloadFuture = null;
         this.downloadTask = null;
      }

      /**
       * The future is completed before the callbacks, so downloadBanners sees the folder before
       * onDownloaded fires.
       */
      private void onDownloadSuccess(BannerCallback callback, DownloadCallback<File> downloadCallback, File file) throws Exception {
         this.downloadFuture.set(file);
         callback.onDownloaded();
         if (downloadCallback != null) {
            downloadCallback.onSuccess(file);
         }

      }

      /**
       * Failing the future ends the downloadBanners stream with this error.
       */
      private void onDownloadFailure(DownloadCallback<File> downloadCallback, Throwable e) throws Exception {
         this.downloadFuture.setException(e);
         if (downloadCallback != null) {
            downloadCallback.onFailure(e);
         }

      }

      final File getTempDirectoryFile() {
         return new File(this.directory + "_temp");
      }

      final File getDirectoryFile() {
         return new File(this.directory);
      }

      /**
       * Example: with no download running and an image in "x", an existing "x_temp" replaces "x"
       * and is then deleted.
       */
      void applyPendingUpdate() {
         // A pending temp download is promoted only when no download is running and an old image
         // exists, so an image in use is swapped only between pager builds.
         if (!this.downloading && this.hasLocalImage()) {
            File tempDirectory = this.getTempDirectoryFile();
            File directoryFile = this.getDirectoryFile();
            if (tempDirectory.exists() && tempDirectory.isDirectory()) {
               try {
                  Log.v("LauncherBannerRequest", "[Banner] doPendingUpdate:" + this.getId());
                  FileUtils2.delete(directoryFile);
                  // The old folder is deleted, then the temp folder is copied in and removed. A
                  // failure midway is only logged.
                  FileUtils2.copyDirectory(tempDirectory, directoryFile);
                  FileUtils2.delete(tempDirectory);
               } catch (IOException e) {
                  Log.d("LauncherBannerRequest", "" + e);
               }
            }
         }
      }

      /**
       * Three outcomes: an immediate future for an existing image when no update is asked, a
       * cancelled future while a download runs, or a new download into the main or temp folder.
       */
      ListenableFuture<File> fetch(DownloadCallback<File> downloadCallback, BannerCallback callback, boolean update) {
         // An existing image is reused unless an update is requested; updates go to the temp
         // folder.
         if (!this.hasLocalImage() || update) {
            if (this.downloading) {
               if (downloadCallback != null) {
                  downloadCallback.onFailure(new Throwable("this banner is downloading"));
               }

               Log.v("LauncherBannerRequest", "[Banner]" + this.getId() + " is download, return");
               // A cancelled future fails the fromFuture Single in downloadBanners, so a
               // concurrent download makes the whole query end with an error.
               return Futures.immediateCancelledFuture();
            } else {
               return update ? this.startDownload(downloadCallback, callback, this.getTempDirectoryFile()) : this.startDownload(downloadCallback, callback, this.getDirectoryFile());
            }
         } else {
            // The success callback receives the image file, whereas a new download completes with
            // the folder.
            if (downloadCallback != null) {
               downloadCallback.onSuccess(new File(this.getDirectory(), LauncherBannerRequest.getBannerImageName()));
            }

            Log.v("LauncherBannerRequest", "[Banner] " + this.getId() + " exist, return");
            return Futures.immediateFuture(new File(this.getDirectory(), LauncherBannerRequest.getBannerImageName()));
         }
      }

      /**
       * A direct variant for the test shortcut: it reports only through the callbacks and returns
       * no future.
       */
      void download(DownloadCallback<File> downloadCallback, BannerCallback callback) {
         if (this.hasLocalImage()) {
            if (downloadCallback != null) {
               downloadCallback.onSuccess(new File(this.getDirectory(), LauncherBannerRequest.getBannerImageName()));
            }

         } else if (this.downloading) {
            if (downloadCallback != null) {
               downloadCallback.onFailure(new Throwable("this banner is downloading"));
            }

         } else {
            // Uses createDownloadFile rather than the per-request download folder used by
            // startDownload.
            File downloadFile = DownloadFolderHelper.createDownloadFile(URI.create(this.imageUrl));
            if (downloadFile == null) {
               if (downloadCallback != null) {
                  downloadCallback.onFailure(new Throwable("create download file failed"));
               }

            } else {
               File directoryFile = this.getDirectoryFile();
               // Marked as downloading before the task is built and subscribed, so concurrent
               // calls see the flag at once.
               this.downloading = true;
               this.downloadFuture = SettableFuture.create();
               this.downloadTask = new DownloadManager.Builder().setUri(URI.create(this.imageUrl)).setFile(downloadFile).setUnzipFolder(this.getDirectoryFile()).setSettings(DownloadSettings.getDefault()).build(NetworkScheduler.instance());
               // This direct download unpacks straight into the live folder, and onDownloaded is
               // called when it ends, whether it succeeded or failed.
               this.downloadTask.toSingle().map(result -> this.finishDownload(directoryFile, result))
                     .observeOn(AndroidSchedulers.mainThread())
                     .doFinally(() -> this.onDownloadCompleteNoFile(callback, downloadCallback))
                     .subscribe((Consumer<File>) file -> this.notifySuccess(downloadCallback, file), (Consumer<Throwable>) e -> this.notifyFailure(downloadCallback, e));
            }
         }
      }

      /**
       * Ignores the download result and passes the main folder on to notifySuccess.
       */
      private File finishDownload(File folder, DownloadResult result) throws Exception {
         Log.d("LauncherBannerRequest", "[Banner] finish download image: " + this.imageUrl);
         return folder;
      }

      /**
       * Runs after success or failure, so onDownloaded fires either way and the download fields
       * reset.
       */
      private void onDownloadCompleteNoFile(BannerCallback callback, DownloadCallback<File> downloadCallback) throws Exception {
         callback.onDownloaded();
         if (downloadCallback != null) {
            downloadCallback.onComplete();
         }

         this.downloading = false;
         this.downloadFuture = null;
         this.downloadTask = null;
      }

      /**
       * The future is completed before the success callback runs.
       */
      private void notifySuccess(DownloadCallback<File> downloadCallback, File file) throws Exception {
         this.downloadFuture.set(file);
         if (downloadCallback != null) {
            downloadCallback.onSuccess(file);
         }

      }

      private void notifyFailure(DownloadCallback<File> downloadCallback, Throwable e) throws Exception {
         this.downloadFuture.setException(e);
         if (downloadCallback != null) {
            downloadCallback.onFailure(e);
         }

      }

      /**
       * Passes only the id; the fragment finds this banner again in the shared list.
       */
      Fragment createFragment() {
         return BannerFragment.newInstance(this.getId());
      }

      /**
       * Returns null when there is no click URL, which clears any listener when set on a view.
       */
      View.OnClickListener createClickListener(final Activity activity) {
         return TextUtils.isEmpty(this.clickUrl) ? null : new BannerClickListener() {
            @Override
            public void onClick(View view) {
               super.onClick(view);
               // The action URL is handed to Intents.handleActionUrl with fixed source labels.
               Uri uri = Uri.parse(Banner.this.clickUrl);
               Intents.handleActionUrl(activity, uri, "ymk", "launcher_banner");
            }
         };
      }

      /**
       * Adds a live status only for live banners; other types log id and position.
       */
      void logClick() {
         YMKLauncherBannerEvent.Builder builder = new YMKLauncherBannerEvent.Builder(YMKLauncherBannerEvent.Operation.CLICK).setBannerId(this.bannerId);
         YMKLauncherBannerEvent.BannerStatus status = this.getStatus();
         if (status != YMKLauncherBannerEvent.BannerStatus.NOT_LIVE) {
            builder.setStatus(status);
         }

         builder.setBanner(this).send();
      }

      void setPosition(int index, int count) {
         this.index = index;
         this.count = count;
      }

      public int getIndex() {
         return this.index;
      }

      public int getCount() {
         return this.count;
      }

      final String getClickUrl() {
         return this.clickUrl;
      }

      void setAdUnitRequest(AdUnitRequest adUnitRequest) {
      }

      /**
       * The base click behavior only logs; subclasses call super first, so each click is logged
       * before any navigation.
       */
      private class BannerClickListener implements View.OnClickListener {
         BannerClickListener() {
         }

         @Override
         public void onClick(View view) {
            Banner.this.logClick();
         }
      }

      /**
       * A banner whose primary page shows the image with a live fragment and whose secondary page
       * keeps one live fragment for the whole pager.
       */
      private static class LiveBanner extends Banner {
         /**
          * The kept secondary-pager fragment; click handling and status read live state from it.
          */
         Fragment fragment;

         LiveBanner(BannerItem item) {
            super(item);
         }

         @Override
         View.OnClickListener createClickListener(final Activity activity) {
            return ((Banner) this).new BannerClickListener() {
               @Override
               public void onClick(View view) {
                  super.onClick(view);
                  Long liveId = LiveBannerHelper.getLiveId(LiveBanner.this.fragment);
                  // The live screen opens only for a positive id that is currently live; otherwise
                  // the live list opens.
                  if (liveId > 0L && LiveBannerHelper.isLive(LiveBanner.this.fragment)) {
                     LiveWatchEvent.log("YMK_Launcher_Banner");
                     LiveLauncher.builder(activity).setEnabled(false).setLiveId(liveId.longValue()).launch();
                  } else {
                     LiveListEvent.log("YMK_Launcher_Banner");
                     LiveLauncher.openLiveList((Context) activity);
                  }

               }
            };
         }

         /**
          * Reports IMAGE until a kept fragment exists, then VIDEO or IMAGE by LiveBannerHelper's
          * live check.
          */
         @Override
         YMKLauncherBannerEvent.BannerStatus getStatus() {
            Fragment current = this.fragment;
            if (current == null) {
               return YMKLauncherBannerEvent.BannerStatus.IMAGE;
            } else {
               return LiveBannerHelper.isLive(current) ? YMKLauncherBannerEvent.BannerStatus.VIDEO : YMKLauncherBannerEvent.BannerStatus.IMAGE;
            }
         }

         /**
          * The primary pager gets a fragment built from the downloaded image and click URL, or a
          * plain BannerFragment when the helper returns null.
          */
         @Override
         Fragment createFragment() {
            File imageFile = new File(this.getDirectory(), LauncherBannerRequest.getBannerImageName());
            Uri imageUri = Uri.fromFile(imageFile);
            Fragment liveFragment = LiveBannerHelper.createFragment(imageUri, this.getClickUrl(), true);
            if (liveFragment != null) {
               return liveFragment;
            } else {
               return super.createFragment();
            }
         }

         /**
          * When the helper returns null, the field stays null and a plain BannerFragment is
          * returned, so the next call tries the helper again.
          */
         Fragment getOrCreateFragment() {
            if (this.fragment != null) {
               return this.fragment;
            } else {
               // The secondary pager's fragment is created once and kept, so its live state
               // carries across pages.
               this.fragment = LiveBannerHelper.createFragment(null, this.getClickUrl(), false);
               if (this.fragment != null) {
                  return this.fragment;
               } else {
                  return super.createFragment();
               }
            }
         }

         /**
          * Only forgets the reference; removing the fragment from its manager is done by the
          * adapter's clearFragments.
          */
         void clearFragment() {
            this.fragment = null;
         }
      }

      /**
       * A banner that opens the week star screen with the item's extra info instead of following
       * its action URL.
       */
      private static class WeekStarBanner extends Banner {
         /**
          * Read at click time for the guid list and button extras.
          */
         final BannerItem.WeekStarInfo weekStarInfo;

         WeekStarBanner(BannerItem item) {
            super(item);
            this.weekStarInfo = item.getWeekStarInfo();
         }

         @Override
         View.OnClickListener createClickListener(final Activity activity) {
            return ((Banner) this).new BannerClickListener() {
               @Override
               public void onClick(View view) {
                  super.onClick(view);
                  // The extras use distinct keys, "guid" for the banner id and "Guid" for the
                  // list, which differ only in case.
                  Intent intent = new Intent(activity.getApplicationContext(), WeekStarActivity.class);
                  intent.putExtra("guid", WeekStarBanner.this.getId());
                  intent.putStringArrayListExtra("Guid", WeekStarBanner.this.weekStarInfo.getGuids());
                  intent.putExtra("Button", WeekStarBanner.this.weekStarInfo.getButton());
                  // Passes the path of the try image from the banner folder, not the banner image.
                  File imageFile = new File(WeekStarBanner.this.directory, LauncherBannerRequest.getTryImageName());
                  intent.putExtra("ImageURI", imageFile.toString());
                  activity.startActivity(intent);
                  // The launcher activity is finished after the week star screen starts.
                  activity.finish();
               }
            };
         }
      }
   }

   /**
    * Type.valueOf matches server type strings against these constant names, so renaming a constant
    * changes which items are accepted.
    */
   @Keep
   public enum Type {
      WEEK_STAR_BANNER,
      CONSULTATION_BANNER,
      EVENT_BANNER,
      FEATURE_BANNER,
      LIVE_BANNER,
      AD_BANNER,
      MODEL
   }
}
