/*
 * Static entry points that wipe app state at several depths, from loose cache files up to
 * preferences, databases, downloads and locally cached network data. clearEverything chains
 * clearAppCaches (settings, banner and IAP state, SKU and launcher caches, with a provider refresh
 * in the middle), the download folder, a database reset and the banner cache. clearSkuAndAllCaches
 * and cancelAllNetworkTasks both lock the SkuManager instance, and the former calls the latter
 * first inside that lock. cleanAsync and createCleanupTask delete the preferences directory and
 * whole folders as a Completable step appended to the network task manager's chain.
 */
package com.torletro.youcammakeup.utility;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.context.ContextProvider;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;

import banner.BannerPrefs;

import makeup.collection.db.MakeupCollectionInfoDao;
import makeup.collection.db.MakeupCollectionSubItemDao;

import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.debug.Tracer;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskManagerProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.CollageTemplateRequest;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.TempFolderHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.NetworkCacheHelper;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager;
import com.torletro.youcammakeup.unit.pelnevel.PelneVelUnit;
import com.torletro.youcammakeup.utility.banner.BannerUtils;
import com.torletro.youcammakeup.utility.iap.IAPPrefHelper;
import com.torletro.youcammakeup.utility.networkcache.CacheProviders;
import com.torletro.youcammakeup.utility.networkcache.MakeupItemTreeManager;
import com.torletro.youcammakeup.widgetpool.panel.lookspanel.MakeupStoreShoppingHelper;
import com.pf.common.utility.FileUtils;
import com.pf.common.utility.Log;

import app.multilayer.DatabaseHelper;

import futures.FutureUtils;

import java.io.File;
import java.util.Collection;
import java.util.Objects;

import com.torletro.youcammakeup.database.ymk.makeup.MakeupMetadataDao;

import metadata.BeautyFilmMetadataDAO;
import app.metadata.CategoryMetadata;
import metadata.CategoryMetadataDAO;

import app.preferences.AppSettings;

public final class CacheCleaner {
    /**
     * Deletes the preference files on disk through deleteSharedPrefsDirectory; it does nothing
     * when the app's data directory cannot be resolved.
     */
    public static void clearSharedPrefs() {
        deleteSharedPrefsDirectory();
    }
    public static void clearDownloadFolder() {
        deleteDownloadFolderContents();
    }

    /**
     * The deletions built by createCleanupTask are wrapped in Completable.fromRunnable, so they
     * run only when the returned chain is subscribed and reaches them, not when this method
     * returns.
     */
    @WorkerThread
    public static Completable cleanAsync() {
        return NetworkTaskManagerProvider.getNetworkTaskManager().getTaskChain()
                .then(createCleanupTask());
    }

    /**
     * After the test config changed (server, switches): the cached server answers are fetched again
     * under the new config. The test screens restart the app once it returns.
     */
    @WorkerThread
    public static void refreshConfig() {
        CacheProviders.refreshAll();
    }

    /**
     * The editor's start: the loose files in the app's cache folder (Context.getCacheDir; camera captures, exports) are
     * deleted. Its sub-folders stay with their owners (http, CacheImageStore's caches, masks); preferences, databases and
     * downloads are not touched.
     */
    public static void clear() {
        // listFiles returns null when the cache directory is missing or cannot be read, so in that
        // case the method ends with nothing deleted.
        final File[] files = ContextProvider.getContext().getCacheDir().listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Directories are skipped, so nested folders and everything inside them survive; a
            // file whose delete fails stays in place and the loop goes on.
            if (file.isFile()) {
                file.delete();
            }
        }
    }

    @WorkerThread
    public static void deleteHttpCache() {
        final File cacheDir = new File(ContextProvider.getContext().getCacheDir(), "http");
        // Nothing happens when no "http" entry exists or when that entry is a plain file rather
        // than a folder.
        if (cacheDir.exists() && cacheDir.isDirectory()) {
            FileUtils.deleteRecursively(cacheDir);
        }
    }

    @WorkerThread
    public static void clearEverything() {
        // Every step runs on the calling thread in this order, settings before files and database;
        // an exception from one step stops the ones after it.
        clearAppCaches();
        deleteDownloadFolderContents();
        DatabaseHelper.reset();
        BannerUtils.clearCache();
    }

    /** clearEverything under the name the "clear_data" deep-link command uses. */
    @WorkerThread
    public static void clearAll() {
        clearEverything();
    }

    @WorkerThread
    public static void clearAppCaches() {
        PreferenceHelper.clearAllSettings();
        AppSettings.clearAll();
        BannerUtils.resetState();

        // Placed after the preference and settings clears, so the providers refresh against the
        // reset values rather than the old ones.
        FutureUtils.awaitResult(CacheProviders.refreshAsync());

        PelneVelUnit.reset();

        CloudSettingUtils.INSTANCE.resetRequestTime();

        // IAP
        IAPPrefHelper.setLastUpdateUpgradePremiumInfo(0L);

        PeriodicCache.LauncherAdUnit.clearCache();

        IAPPrefHelper.clearAnimationCategoryRequestTime();
        IAPPrefHelper.clearPromoteAnimationEffectRequestTime();
        IAPPrefHelper.clearPromoteAnimationStickerRequestTime();

        SkuManager.clearCaches();

        // Clear launcher promotion caches
        clearLauncherPromotions();
        BannerPrefs.INSTANCE.clear();
    }

    /**
     * Holds the SkuManager instance's monitor for the whole run; the nested lock taken in
     * cancelAllNetworkTasks succeeds because Java monitors are reentrant. Each step sits in its
     * own Tracer scope inside rootScope, and there is no try/finally, so an exception skips the
     * later steps and leaves those scopes open.
     */
    public static void clearSkuAndAllCaches() {
        synchronized (SkuManager.getInstance()) {
            Tracer.TraceScope rootScope = Tracer.begin("CleanHelper", "cleanSkuAndAllCaches");
            // Runs first: besides cancelling tasks it empties the makeup metadata table and the
            // SKU caches.
            cancelAllNetworkTasks();
            Tracer.TraceScope scope = Tracer.begin("CleanHelper", "MakeupItemTreeManager.INSTANCE.cleanCache");
            MakeupItemTreeManager.INSTANCE.clearCache();
            scope.close();

            scope = Tracer.begin("CleanHelper", "PeriodicCacheUtils.AD_UNIT_LIST.clearCache");
            PeriodicCache.AdUnitListTask.clearCache();
            scope.close();

            scope = Tracer.begin("CleanHelper", "PeriodicCacheUtils.AD_UNIT_CONTENT.clearCache");
            PeriodicCache.AdUnitContentTask.clearCache();
            scope.close();

            scope = Tracer.begin("CleanHelper", "PeriodicCacheUtils.NATIVE_AD.clearCache");
            PeriodicCache.NativeAd.clearCache();
            scope.close();

            scope = Tracer.begin("CleanHelper", "PeriodicCacheUtils.INPLACE_MAKEUP_COLLECTION_NETWORK_CACHE");
            PeriodicCache.InplaceMakeupCollectionNetworkCache.clearCache();
            scope.close();

            scope = Tracer.begin("CleanHelper", "PeriodicCacheUtils.INPLACE_MAKEUP_COLLECTION");
            PeriodicCache.InplaceMakeupCollection.clearCache();
            scope.close();

            scope = Tracer.begin("CleanHelper", "PeriodicCacheUtils.INPLACE_MAKEUP_COLLECTION_METADATA");
            PeriodicCache.InplaceMakeupCollectionMetadata.clearCache();
            scope.close();

            scope = Tracer.begin("CleanHelper", "PeriodicCacheUtils.TOP_N_MAKEUP_COLLECTION");
            PeriodicCache.TopNMakeupCollection.clearCache();
            scope.close();

            scope = Tracer.begin("CleanHelper", "PeriodicCacheUtils.TOP_N_MAKEUP_COLLECTION_METADATA");
            PeriodicCache.TopNMakeupCollectionMetadata.clearCache();
            scope.close();

            scope = Tracer.begin("CleanHelper", "CollageTemplateRequest.deleteDownloadContent");
            CollageTemplateRequest.deleteDownloadContent();
            scope.close();

            scope = Tracer.begin("CleanHelper", "MakeupStoreShoppingHelper.clearMap");
            MakeupStoreShoppingHelper.clearCache();
            scope.close();

            Collection<CategoryMetadata> beautyCategoryList;
            scope = Tracer.begin("CleanHelper", "CategoryMetadataDAO.getAll");
            // Categories are read before anything is deleted because the per-category preferences
            // and film rows are keyed by category id; once CategoryMetadataDAO.deleteAll runs
            // further down, this list could no longer be built.
            beautyCategoryList = CategoryMetadataDAO.getAll(DatabaseHelper.getReadableDatabase());
            scope.close();
            for (CategoryMetadata beautyCategory : beautyCategoryList) {
                // The value only labels a trace scope that is closed at once; -1 is passed to
                // getLastModified as its argument.
                final long lastModifiedTime = beautyCategory.getLastModified(-1);
                scope = Tracer.begin("CleanHelper", "CategoryMetadata=" + lastModifiedTime);
                scope.close();

                scope = Tracer.begin("CleanHelper", "PreferenceHelper.removeBeautyCategoryLastModified");
                // The last-modified key takes the id as a String, while the film-count call below
                // takes the id itself.
                PreferenceHelper.removeBeautyCategoryLastModified(String.valueOf(beautyCategory.getId()));
                scope.close();

                scope = Tracer.begin("CleanHelper", "PreferenceHelper.removeBeautyFilmTotalCount");
                PreferenceHelper.removeBeautyFilmTotalCount(beautyCategory.getId());
                scope.close();

                scope = Tracer.begin("CleanHelper", "BeautyFilmMetadataDAO.deleteAll");
                BeautyFilmMetadataDAO.deleteByCategoryId(DatabaseHelper.getWritableDatabase(), beautyCategory.getId());
                scope.close();
            }
            scope = Tracer.begin("CleanHelper", "PreferenceHelper.removeBeautyCategoryLastModified");
            // The aggregate "KEY_BEAUTY_CATEGORY_ALL" entry is removed on its own after the loop,
            // whether or not any category existed.
            PreferenceHelper.removeBeautyCategoryLastModified("KEY_BEAUTY_CATEGORY_ALL");
            scope.close();

            scope = Tracer.begin("CleanHelper", "CategoryMetadataDAO.deleteAll");
            CategoryMetadataDAO.deleteAll(DatabaseHelper.getWritableDatabase());
            scope.close();

            scope = Tracer.begin("CleanHelper", "MakeupCollectionInfoDao.deleteAll");
            MakeupCollectionInfoDao.deleteAll(DatabaseHelper.getWritableDatabase());
            scope.close();

            scope = Tracer.begin("CleanHelper", "MakeupCollectionSubItemInfoDao.deleteAll");
            MakeupCollectionSubItemDao.deleteAll(DatabaseHelper.getWritableDatabase());
            scope.close();

            // Started without waiting for its result, unlike clearAppCaches, which passes the same
            // call to FutureUtils.awaitResult.
            CacheProviders.refreshAsync();

            scope = Tracer.begin("CleanHelper", "PreferenceHelper.removeIbonHtmlPackUrl");
            IbonManager.clearIbonPreferences();
            scope.close();

            scope = Tracer.begin("CleanHelper", "PelneVelUnit.clearCache");
            PelneVelUnit.clearCache();
            PelneVelUnit.reset();
            scope.close();

            rootScope.close();
        }
    }

    /**
     * Besides cancelling network tasks it clears the makeup metadata table, releases and clears
     * the SKU caches and clears the network cache preferences, all under the SkuManager lock; it
     * can be called alone or from clearSkuAndAllCaches.
     */
    public static void cancelAllNetworkTasks() {
        synchronized (SkuManager.getInstance()) {
            Tracer.TraceScope scope = Tracer.begin("CleanHelper", "NetworkManager.getInstance().cancelAllTask");
            NetworkTaskManagerProvider.getNetworkTaskManager().cancelAllTasks();
            scope.close();

            scope = Tracer.begin("CleanHelper", "MakeupItemDAO.deleteAll");
            MakeupMetadataDao.clear(DatabaseHelper.getWritableDatabase());
            scope.close();

            scope = Tracer.begin("CleanHelper", "SkuManager.getInstance().cancelAllDownloads");
            SkuManager.getInstance().releaseSkuCaches();
            scope.close();

            scope = Tracer.begin("CleanHelper", "SkuManager.getInstance().clearAll");
            SkuManager.getInstance().clearAll2();
            scope.close();

            scope = Tracer.begin("CleanHelper", "NetworkCache.clearAll");
            NetworkCacheHelper.clearPreferences();
            scope.close();
        }
    }

    public static void deleteSharedPrefsDirectory() {
        Context context = Globals.getInstance();
        final File sharedPrefsDir = getSharedPrefsDirectory(context);
        // A null directory means the package lookup failed and was logged; the recursive delete is
        // then skipped.
        if (sharedPrefsDir != null && sharedPrefsDir.exists()) {
            FileUtils.deleteRecursively(sharedPrefsDir);
        }
    }
    /**
     * clearApplicationUserData wipes all of the app's data and the system then kills the app, so
     * nothing after this call can be relied on; its boolean result is not checked, and
     * requireNonNull throws if the activity service is unavailable.
     */
    public static void clearApplicationData() {
        ActivityManager am = (ActivityManager) Objects.requireNonNull(Globals.getInstance().getSystemService(Context.ACTIVITY_SERVICE));
        am.clearApplicationUserData();
    }

    @WorkerThread
    public static void clearLauncherPromotions() {
        // Also called from clearAppCaches, so it runs within clearEverything too.
        PeriodicCache.PfLauncherBanner.clearCache();
        PeriodicCache.LauncherBannerNext.clearCache();
        PreferenceHelper.clearLauncherBannerLastSeenIdSequence();
    }
    public static void deleteDownloadFolderContents() {
        final File downloadDir = new File(DownloadFolderHelper.getDownloadFolder());
        if (downloadDir.exists() && downloadDir.isDirectory()) {
            FileUtils.deleteRecursively(downloadDir);
        }
    }

    /**
     * The steps run in this order: preferences directory, database reset, download folder, Glide's
     * disk cache, then the cache, large-photo, temp and download-root folders. Glide's
     * clearDiskCache must not run on the main thread. An exception in any step ends the Runnable,
     * the Completable signals it as an error, and the later deletions do not happen.
     */
    public static CompletableSource createCleanupTask() {
        return Completable.fromRunnable(new Runnable() {
            @Override
            public void run() {
                clearSharedPrefs();
                DatabaseHelper.reset();
                clearDownloadFolder();
                com.bumptech.glide.Glide.get(Globals.getInstance()).clearDiskCache();
                FileUtils.deleteRecursively(new File(Globals.getCachePath()));
                FileUtils.deleteRecursively(new File(StatusManager.getLargePhotoPath()));
                FileUtils.deleteRecursively(new File(TempFolderHelper.getTempDir()));
                FileUtils.deleteRecursively(new File(DownloadFolderHelper.getDownloadRoot()));
            }
        });
    }

    @Nullable
    public static File getSharedPrefsDirectory(Context context) {
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        String dataDirectory;
        try {
            // dataDir is the app's private data folder; for a dataDir of D the result is
            // D/shared_prefs. NameNotFoundException is logged and turns into null, which callers
            // have to check.
            dataDirectory = pm.getPackageInfo(packageName, 0).applicationInfo.dataDir;
        } catch (PackageManager.NameNotFoundException ex) {
            Log.logException("CacheCleaner", "getSharedPrefsDirectory", ex);
            return null;
        }
        return new File(dataDirectory + "/shared_prefs");
    }

}
