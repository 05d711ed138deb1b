/*
 * Makes sure the FaceMe model files exist on disk and emits the model folder. If signature.txt is
 * missing, it deletes the folder, queries the model list for a fixed item name and takes the first
 * result. It then downloads that zip to a temp file, unzips it into the folder and deletes the
 * zip. The download and unzip step is retried on error, and the folder is emitted when it
 * finishes.
 */
package com.torletro.youcammakeup.consultation.faceme;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkRequest;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkScheduler;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.DownloadResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper;
import com.torletro.youcammakeup.utility.networkcache.NetworkCacheFactory;
import com.pf.common.downloader.UnzipHelper;
import com.pf.common.network.DownloadManager;
import com.pf.common.network.DownloadTask;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.FileUtils2;

import io.reactivex.functions.Function;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.Collections;

public enum FaceMeInitHelper {
    Instance;

    /**
     * The one folder where models are unpacked and checked, under the app's download root.
     */
    private static final String modelDir = DownloadFolderHelper.getDownloadRoot() + "/faceme_model/";

    private boolean isInitSharedObjects;

    /**
     * Emits the model folder, not the signature file itself.
     */
    public Single<File> getSignatureFile() {
        return getModelFile("signature.txt");
    }

    private Single<File> getModelFile(String signatureFileName) {
        File signatureFile = new File(modelDir + signatureFileName);

        // Only the presence of the signature file is checked. The other model files are not
        // inspected.
        if (!signatureFile.exists()) {

            // The delete runs at call time, before anyone subscribes, so the unzip targets an
            // emptied folder.
            FileUtils2.delete(new File(modelDir));
            return downloadModel("FACEME_ANDROID_MODEL_3_4_0");
        }
        // Already present: emits the folder at once with no network access.
        return Single.just(new File(modelDir));
    }

    private static Single<File> downloadModel(String itemName) {
        return new NetworkCacheFactory.ModelListRequest(Collections.singletonList(itemName))
        .query()
        .map(FaceMeInitHelper::pickFirstItem)
        .flatMap((Function<DownloadResponse.DownloadItem, SingleSource<? extends File>>) FaceMeInitHelper::downloadItem);
    }

    /**
     * An empty item list ends the Single with IllegalArgumentException. Any items after the first
     * are ignored.
     */
    private static DownloadResponse.DownloadItem pickFirstItem(DownloadResponse models) throws Exception {
        if (CollectionUtils.isCollectionEmpty(models.getItems())) {
            throw new IllegalArgumentException("download item is empty");
        }
        return models.getItems().get(0);
    }

    private static SingleSource downloadItem(DownloadResponse.DownloadItem item) throws Exception {
        // The cast in downloadModel only selects the flatMap overload that takes this method.
        return new ModelDownloader(item.downloadUri, new File(modelDir)).download();
    }


    /**
     * Download the file, unzip it into the given folder and delete the downloaded file.
     * Retries up to three times.
     */
    private static final class ModelDownloader {

        private final URI uri;
        private final File folder;

        private ModelDownloader(URI uri, File folder) {
            this.uri = uri;
            this.folder = folder;
        }

        private SingleSource fetchDownload() throws Exception {
            return downloadAndUnzip(uri);
        }

        Single<File> download() {
            // defer rebuilds the request on each subscription, so each of up to four attempts (the
            // first plus three retries) gets a new temp file. An error in the unzip step also
            // triggers a retry.
            return Single.defer(this::fetchDownload).retry(3L);
        }

        private Single<File> downloadAndUnzip(final URI uri) throws IOException {
            return new DownloadManager.RequestBuilder()
                    .url(uri)
                    .file(DownloadFolderHelper.createTempDownloadFile(uri))
                    .options(NetworkRequest.defaultOptions())
                    .scheduler(NetworkScheduler.get())
                    .build()
                    .map(this::unzipAndClean);
        }

        private File unzipAndClean(DownloadTask.DownloadResult downloadResult) throws Exception {
            // Runs after the download completes. The result is the target folder, not the zip.
            UnzipHelper.unzip(downloadResult.getFile(), folder);
            FileUtils2.delete(downloadResult.getFile());
            return folder;
        }
    }


}
