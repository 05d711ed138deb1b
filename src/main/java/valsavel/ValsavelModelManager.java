/*
 * Tracks and downloads engine model files kept in one download subfolder. A static block fills the
 * expected model names once from the versions the photo model loader reports. A model counts as
 * present when a file of that name exists in the folder. startDownload uses an atomic flag so only
 * one chain runs at a time. The chain fetches a resource list for one fixed item name, then
 * downloads each listed archive in parallel with retries and unzips it into the folder. Active
 * downloaders sit in a shared list whose progress getProgress averages.
 */
package valsavel;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.core.VenusPhotoHolder;
import com.torletro.youcammakeup.core.VenusPhotoModelLoader;
import com.torletro.youcammakeup.jniproxy.UIFaceModelCacheVector;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkDefaults;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskManagerProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper;
import com.torletro.youcammakeup.utility.networkcache.Factory;
import com.pf.common.downloader.UnzipHelper;
import com.pf.common.network.DownloadHandles;
import com.pf.common.network.FileDownloader;
import com.pf.common.network.KeyValue;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.FileUtils;
import com.pf.common.utility.Log;

import app.network.response.ResourceListResponse;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import io.reactivex.CompletableSource;
import io.reactivex.Completable;
import io.reactivex.internal.functions.Functions;

public final class ValsavelModelManager {
    /**
     * The trailing slash lets getModelPath append a bare file name.
     */
    public static final String MODEL_DIR = DownloadFolderHelper.getDownloadFolder() + "/venus_valsavel_model/";
    public static final AtomicBoolean downloading = new AtomicBoolean(false);
    /**
     * Because this is copy-on-write, getProgress iterates a snapshot. A downloader removing itself
     * meanwhile therefore cannot throw ConcurrentModificationException.
     */
    public static final List<FileDownloader> downloads = new CopyOnWriteArrayList<>();
    /**
     * Filled only by the static block and only read after that.
     */
    public static final List<String> downloadedModels = new ArrayList<>();

    static {
        VenusPhotoModelLoader photoModelLoader = VenusPhotoHolder.getInstance();
        // With no loader the list stays empty. isAllModelsDownloaded then stays false, and
        // createDownloadChain completes without downloading anything.
        if (photoModelLoader != null) {
            UIFaceModelCacheVector faceModelCacheVector = photoModelLoader.getValsaVelModelVersions();
            for (int i = 0; i < faceModelCacheVector.size(); i++) {
                downloadedModels.add(faceModelCacheVector.get(i));
            }
        }
    }

    public static List<FileDownloader> getDownloads() {
        return downloads;
    }

    public static String getModelDir() {
        return MODEL_DIR;
    }

    /**
     * An empty name list counts as not downloaded, so getProgress never reports 1.0 for it.
     */
    public static boolean isAllModelsDownloaded() {
        if (downloadedModels.isEmpty()) {
            return false;
        }
        for (String s : downloadedModels) {
            if (!isModelDownloaded(s)) {
                return false;
            }
        }
        return true;
    }

    /** Whether every model file is in place. */
    public static boolean isModelReady() {
        return isAllModelsDownloaded();
    }

    /** The folder the models are in; the engine loads them from there by name. */
    public static String getModelPath() {
        return getModelDir();
    }

    /** Downloads the missing models; emits whether all of them are in place afterwards. */
    public static Single<Boolean> prepareModelSingle() {
        // defer builds the chain at subscribe time, so the file checks are current. The emitted
        // value is a fresh file check after completion, not the download outcome. Unlike
        // startDownload, this path neither sets nor checks the downloading flag.
        return Completable.defer(ValsavelModelManager::createDownloadChain)
                .toSingle(ValsavelModelManager::isAllModelsDownloaded);
    }

    public static String getModelPath(@NonNull String modelName) {
        return getModelDir() + modelName;
    }

    public static final class ModelDownloader {
        public final int retryCount = 3;
        public final URI uri;
        public final File targetFile;

        public ModelDownloader(URI uri, File targetFile) {
            this.uri = uri;
            this.targetFile = targetFile;
        }

        public final SingleSource<File> downloadSource() throws IOException {
            return download(uri);
        }

        public Single<File> prepareDownload() {
            // defer makes each retry create a new downloader. retry(3) resubscribes up to three
            // more times after an error, so there are up to four attempts.
            return Single.defer(this::downloadSource)
                    .retry(3L);
        }

        public static void removeDownload(FileDownloader download) {
            ValsavelModelManager.getDownloads().remove(download);
        }

        public final SingleSource<File> download(URI uri) throws IOException {
            // Because this runs inside Single.defer, the handle is created and added to the shared
            // list only on subscription.
            FileDownloader download = new DownloadHandles.DownloadHandleBuilder()
                    .setUri(uri)
                    .setFile(DownloadFolderHelper.getDownloadFile(uri))
                    .setTimeout(NetworkDefaults.getRetryLimit())
                    .build(NetworkTaskManagerProvider.getNetworkTaskManager());
            ValsavelModelManager.getDownloads().add(download);
            // doFinally removes the handle on success, error or dispose, so failed attempts leave
            // no stale entries in the progress average.
            return download
                    .observeDefault()
                    .doFinally(() -> removeDownload(download))
                    .map(this::unzipTo);
        }

        /**
         * The archive is deleted after unzipping. The returned value is the target folder, not an
         * extracted file.
         */
        public final File unzipTo(KeyValue.FileValue fileValue) {
            UnzipHelper.unzipFile(fileValue.getFile(), targetFile);
            FileUtils.deleteRecursively(fileValue.getFile());
            return targetFile;
        }
    }

    public static void resetDownloading() {
        downloading.set(false);
    }

    public static void logError(Object o) {
        Log.errorCallSite(o);
    }

    public static Single<File> downloadItem(ResourceListResponse.ResourceItem item) {
        // Every item unzips into the same MODEL_DIR.
        return new ModelDownloader(item.url, new File(MODEL_DIR)).prepareDownload();
    }

    public static CompletableSource combineDownloads(ResourceListResponse response) {
        // Inside flatMapCompletable this exception becomes an error of the chain rather than
        // escaping to the caller.
        if (CollectionUtils.isCollectionEmpty(response.getItems())) {
            throw new IllegalArgumentException("download item is empty");
        }
        // Clearing the list first makes getProgress cover only this batch.
        downloads.clear();
        List<CompletableSource> downloadCompletes = new ArrayList<>();
        for (ResourceListResponse.ResourceItem item : response.getItems()) {
            downloadCompletes.add(downloadItem(item).toCompletable());
        }
        // All downloads run together. With merge, the first error ends the whole completable and
        // disposes the other downloads.
        return Completable.merge(downloadCompletes);
    }

    public static Completable createDownloadChain() {
        if (isAllModelsDownloaded()) {
            return Completable.complete();
        }
        List<String> needDownloadModelNames = new ArrayList<>();
        for (String name : downloadedModels) {
            if (!isModelDownloaded(name)) {
                needDownloadModelNames.add(name);
            }
        }
        if (needDownloadModelNames.isEmpty()) {
            return Completable.complete();
        }
        // Whichever models are missing, one fixed resource name is requested. The items in the
        // response decide what actually gets downloaded.
        List<String> lastNeed = new ArrayList<>();
        lastNeed.add("ymk_venus_valsavel_model_20251127");
        Factory.ItemsTask request = new Factory.ItemsTask(lastNeed);
        return request.fetch()
                .map(Factory.ItemsTask.responseMapper())
                .flatMapCompletable(ValsavelModelManager::combineDownloads);
    }

    @SuppressLint("CheckResult")
    public static void startDownload() {
        // A second call while a chain is running returns at once. doFinally clears the flag on
        // completion, error or dispose.
        if (!downloading.compareAndSet(false, true)) {
            return;
        }
        createDownloadChain()
                .doFinally(ValsavelModelManager::resetDownloading)
                .subscribe(Functions.EMPTY_ACTION, ValsavelModelManager::logError);
    }

    public static boolean isDownloading() {
        return downloading.get();
    }

    public static boolean isModelDownloaded(@NonNull String modelName) {
        return new File(getModelPath(modelName)).exists();
    }

    /**
     * Example: two downloads at 0.5 and 1.0 give 0.75. While the flag is set but no downloader is
     * listed yet, this returns 0.01 rather than 0.
     */
    public static double getProgress() {
        if (isAllModelsDownloaded()) {
            return 1.0;
        }
        if (downloads.isEmpty()) {
            return isDownloading() ? 0.01 : 0.0;
        }

        double progress = 0.0;
        for (FileDownloader download : downloads) {
            progress += download.getProgress();
        }
        return progress / downloads.size();
    }

    /**
     * This sets the flag directly, without the compareAndSet guard. Setting it to true while no
     * chain is running makes startDownload return without downloading until the flag is cleared.
     */
    public static void setDownloading(boolean isDownloading) {
        ValsavelModelManager.downloading.set(isDownloading);
    }
}
