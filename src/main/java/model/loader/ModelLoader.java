/*
 * Prepares a downloadable model and the libclair native library. initModel runs on the IO
 * scheduler: prepareModel clears the model folder once per upgrade and returns true when the model
 * file exists; otherwise it fetches the resource list and downloads, unzips and MD5-checks the
 * archive. onInitResult then loads libclair.so when the result is true. Downloads are registered
 * under string keys, which hasDownloadTask and getDownloadProgress use to find running handles.
 * soLoaded records the last library load.
 */
package model.loader;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.core.VenusLibraryPath;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkDefaults;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskManagerProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.utility.deeplab.ModelHelper;
import com.torletro.youcammakeup.utility.networkcache.Factory;
import com.google.common.hash.Hashing;
import com.google.common.io.Files;
import com.pf.common.downloader.UnzipHelper;
import com.pf.common.network.DownloadHandles;
import com.pf.common.network.DownloadKey;
import com.pf.common.network.DownloadTask;
import com.pf.common.network.FileDownloader;
import com.pf.common.network.KeyValue;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.ExceptionUtils;
import com.pf.common.utility.FileUtils;
import com.pf.common.utility.Log;

import app.network.response.ResourceListResponse;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.Collections;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import io.reactivex.schedulers.Schedulers;

public class ModelLoader {
    /**
     * initModel does not change this; callers use setInitialized and isInitialized.
     */
    public static volatile boolean initialized;
    /**
     * Set by loadSoLibrary and read by onInitResult right after it.
     */
    private static volatile boolean soLoaded;

    public ModelLoader() {
    }

    /**
     * Unpacks the downloaded archive into the model folder, creating the folder if needed, and
     * then checks the archive's MD5. On a mismatch it deletes the whole model folder and returns
     * false; otherwise it returns true only if unzipping produced a folder.
     */
    public static Boolean downloadAndVerify(String md5, KeyValue.FileValue fileValue) {
        File rawDownloadFolder = new File(ModelHelper.getClairDir());
        if (!rawDownloadFolder.exists()) {
            boolean success = rawDownloadFolder.mkdirs();
            Log.i("SoLoadHelper", success + "; mkdirs: " + rawDownloadFolder);
        }

        File libDir = UnzipHelper.unzipToDir(rawDownloadFolder, fileValue.getFile());
        Log.d("SoLoadHelper", "SO " + rawDownloadFolder + "; " + fileValue.getFile().getAbsolutePath());

        try {
            verifyMd5(md5, fileValue.getFile());
        } catch (Exception e) {
            Log.e("SoLoadHelper", "Model MD5 checking failed", e);
            FileUtils.deleteRecursively(rawDownloadFolder);
            return false;
        }

        Log.d("SoLoadHelper", "downloadModelFile(): result = " + libDir);
        return libDir != null;
    }

    @SuppressLint({"UnsafeDynamicallyLoadedCode"})
    public static void loadSoLibrary() {
        File so = getSoDir();
        File soFile = new File(so, "libclair.so");

        try {
            // System.load needs an absolute path. Any Throwable, such as a link error, is caught,
            // so a failed load only clears soLoaded.
            System.load(soFile.getAbsolutePath());
            soLoaded = true;
        } catch (Throwable e) {
            soLoaded = false;
            Log.e("SoLoadHelper", "loadSoFile error!", e);
        }

    }

    public static void setInitialized(boolean initialized) {
        ModelLoader.initialized = initialized;
    }

    /**
     * Synchronized; the folder is wiped only while the preference says the upgrade is unmarked,
     * and it is marked right after.
     */
    public static synchronized void checkClairVersion() {
        if (!PreferenceHelper.isClairModelUpgraded()) {
            Log.i("SoLoadHelper", "checkClairVersion update version");
            File rawDownloadFolder = new File(ModelHelper.getClairDir());
            FileUtils.deleteRecursively(rawDownloadFolder);
            PreferenceHelper.markClairModelUpgraded();
        }

    }

    /**
     * An empty or null expected MD5 skips the comparison. Guava prints the hash in lowercase hex
     * and TextUtils.equals is case-sensitive, so a case difference also fails. Any error,
     * including a mismatch, leaves through ExceptionUtils.wrap.
     */
    public static void verifyMd5(String md5, File file) {
        try {
            String actualMd5 = computeMd5(file);
            Log.d("SoLoadHelper", "Metadata MD5: " + md5 + ", file MD5: " + actualMd5);
            if (!TextUtils.isEmpty(md5) && !TextUtils.equals(md5, actualMd5)) {
                throw new RuntimeException("MD5 check failed");
            }
        } catch (Throwable e) {
            throw ExceptionUtils.wrap(e);
        }
    }

    @NonNull
    public static FileDownloader buildDownloadTask(@NonNull String uri, @NonNull String fileName, @NonNull String parent, @NonNull DownloadTask.TaskKey taskKey, int version) {
        // Registers the downloader with the network task manager under taskKey, writing into a
        // fresh file from createCacheFile; the version argument goes to setConcurrency.
        return (new DownloadHandles.DownloadHandleBuilder()).setUri(URI.create(uri)).setFile(createCacheFile(fileName, parent)).setKey(taskKey).enableCache().setConcurrency(version).setTimeout(NetworkDefaults.getRetryLimit()).build(NetworkTaskManagerProvider.getNetworkTaskManager());
    }

    @SuppressLint({"CheckResult"})
    public static Single<Boolean> initModel() {
        // subscribeOn puts the whole chain, including the folder wipe and file checks in
        // prepareModel, on the IO scheduler.
        return Single.just(true).flatMap((isSupported) -> {
            return prepareModel(isSupported);
        }).map((isSoDownload) -> {
            return onInitResult((Boolean) isSoDownload);
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Emits true at once if the model file exists, and false if a download under the model key is
     * already running. Otherwise it downloads the archive and emits the downloadAndVerify result.
     */
    public static Single<Boolean> downloadModel(String uri, int version, String md5) {
        if (isModelDownloaded()) {
            return Single.just(true);
        } else if (hasDownloadTask()) {
            return Single.just(false);
        } else {
            Log.d("SoLoadHelper", "start download model: " + uri);
            return buildDownloadTask(uri, ModelHelper.getModelFileName() + ".zip", getDownloadPath(ModelHelper.getModelFileName()), getDownloadKey(ModelHelper.getModelFileName()), version).observeDefault().map((modelFileValue) -> {
                return downloadAndVerify(md5, modelFileValue);
            }).subscribeOn(Schedulers.io());
        }
    }

    public static String getDownloadPath(String modelName) {
        return DownloadFolderHelper.getDownloadFolder() + File.separator + modelName;
    }

    /**
     * Creates parent folders and replaces any existing file with a new empty one; failures are
     * only logged, and the File is returned either way.
     */
    public static File createCacheFile(@NonNull String fileName, @NonNull String parent) {
        File cacheFile = new File(parent, fileName);
        File parentFile = cacheFile.getParentFile();
        if (parentFile != null) {
            parentFile.mkdirs();
        }

        try {
            if (cacheFile.exists()) {
                FileUtils.deleteRecursively(cacheFile);
            }

            if (cacheFile.createNewFile()) {
                Log.i("SoLoadHelper", "Cache file created: " + cacheFile.getAbsolutePath());
            } else {
                Log.e("SoLoadHelper", "Failed to create cache file: " + cacheFile.getAbsolutePath());
            }
        } catch (IOException e) {
            Log.e("SoLoadHelper", "Failed to create cache file: " + cacheFile.getAbsolutePath());
        }

        return cacheFile;
    }

    public static DownloadTask.TaskKey getDownloadKey(@NonNull String name) {
        return DownloadKey.StringKey.of(name);
    }

    /**
     * Each missing handle counts as 100, and with both handles missing the result is -1. For
     * example, the model handle at 0.4 and no library handle give (40 + 100) / 200 = 0.7.
     */
    public static double getDownloadProgress() {
        FileDownloader modelDownloader = DownloadHandles.findHandle(getDownloadKey(ModelHelper.getModelFileName()));
        FileDownloader soDownloader = DownloadHandles.findHandle(getDownloadKey("libclair1"));
        double modelProgress = 100.0;
        if (modelDownloader != null) {
            modelProgress = modelDownloader.getProgress() * 100.0;
        }

        double soProgress = 100.0;
        if (soDownloader != null) {
            soProgress = soDownloader.getProgress() * 100.0;
        }

        Log.d("SoLoadHelper", "p1: " + modelProgress + ", model download: " + (modelDownloader == null) + "; p2: " + soProgress + ", so download: " + (soDownloader == null));
        return modelDownloader == null && soDownloader == null ? -1.0D : (modelProgress + soProgress) / 200.0D;
    }

    public static File getSoDir() {
        return new File(VenusLibraryPath.getNativeLibDir());
    }

    public static String computeMd5(File file) {
        try {
            // Streams the file through Guava's MD5 and returns its hex string; failures are logged
            // and rethrown wrapped.
            return Files.asByteSource(file).hash(Hashing.md5()).toString();
        } catch (Throwable e) {
            Log.e("SoLoadHelper", "Get file MD5 String failed", e);
            throw ExceptionUtils.wrap(e);
        }
    }

    public static String getModelName() {
        // Chooses the large or small name through ModelHelper.isLargeModel; this name keys the
        // resource-list lookup and the URL, size and MD5 taken from the response.
        return ModelHelper.isLargeModel() ? "clair_l_person_seg_model_v_1" : "clair_s_person_seg_model_v_1";
    }

    public static boolean isModelDownloaded() {
        return (new File(ModelHelper.getModelFilePath())).exists();
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean hasDownloadTask() {
        return DownloadHandles.findHandle(getDownloadKey(ModelHelper.getModelFileName())) != null;
    }

    public static boolean shouldForceDownload() {
        return false;
    }

    public static boolean isDownloadEnabled() {
        return true;
    }

    /**
     * Throwing here fails the Single, so an empty resource list ends the download chain with an
     * error.
     */
    public static ResourceListResponse requireNonEmpty(ResourceListResponse response) {
        if (CollectionUtils.isCollectionEmpty(response.getItems())) {
            throw new IllegalArgumentException("download items are empty");
        } else {
            return response;
        }
    }

    public static Single downloadFromItem(ResourceListResponse response) {
        // The file size from the response is passed as downloadModel's version.
        return downloadModel(response.getUrl(getModelName()), response.getFileSize(getModelName()), response.getMd5(getModelName()));
    }

    public static SingleSource prepareModel(Boolean isSupported) {
        checkClairVersion();
        // checkClairVersion runs first, so a just-wiped folder makes isModelDownloaded false and
        // leads to a new download.
        if (isDownloadEnabled() && isModelDownloaded()) {
            return Single.just(true);
        } else if (!shouldForceDownload() && !isDownloadEnabled() || !isModelDownloaded() && !hasDownloadTask()) {
            return (new Factory.ItemsTask(Collections.singletonList(getModelName()))).execute().map(Factory.ItemsTask.responseMapper()).map((response) -> {
                return requireNonEmpty(response);
            }).flatMap((response) -> {
                return downloadFromItem(response);
            });
        } else {
            return Single.just(false);
        }
    }

    public static Boolean onInitResult(Boolean isSoDownload) {
        // A false result is logged and passed on. Any other value loads the library, and a failed
        // load turns the result into false.
        if (Boolean.FALSE.equals(isSoDownload)) {
            Log.e("SoLoadHelper", "Download fail : " + isSoDownload);
        } else {
            loadSoLibrary();
            if (!soLoaded) {
                Log.e("SoLoadHelper", "Load so fail");
                return false;
            }
            Log.d("SoLoadHelper", "Init model success : " + ModelHelper.getModelInfo());
        }

        return isSoDownload;
    }
}
