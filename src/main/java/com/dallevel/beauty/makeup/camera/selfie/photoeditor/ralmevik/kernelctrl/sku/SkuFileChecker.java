package com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.kernelctrl.sku;

import android.text.TextUtils;

import com.pf.common.utility.FileUtils;
import com.pf.common.utility.FileUtils2;
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;

import java.io.File;
import java.net.URI;

/**
 * What of a SKU's downloads is on disk, one checker per download type (images, content, DFP
 * images), each over the folder and file that {@link SkuDownloader} writes.
 */
final class SkuFileChecker {

    private SkuFileChecker() {
    }

    interface Checker {
        /** The SKU has this download at all (a valid address, as the downloader requires). */
        boolean isRequired();

        /** The downloaded file is on disk with the MD5 the SKU gives for it. */
        boolean isComplete();

        /** The download's folder holds any file. */
        boolean hasFile();

        /** Removes the download's folder. */
        void delete();
    }

    private abstract static class FileChecker implements Checker {
        private final SkuDownloader.SkuDownloadRequest request;
        private final URI url;
        private final String md5;

        FileChecker(SkuMetadata metadata, SkuDownloader.DownloadType type, String subFolder, URI url, String md5) {
            this.request = SkuDownloader.createRequest(metadata, type, subFolder);
            this.url = url;
            this.md5 = md5;
        }

        @Override
        public boolean isRequired() {
            return url != null && url.getHost() != null;
        }

        @Override
        public boolean isComplete() {
            final File file = new File(SkuDownloader.folderName(request));
            return file.isFile() && TextUtils.equals(md5, FileUtils.getMd5String(file.getPath()));
        }

        @Override
        public boolean hasFile() {
            final File[] files = new File(SkuDownloader.folderPath(request)).listFiles();
            return files != null && files.length > 0;
        }

        @Override
        public void delete() {
            FileUtils2.delete(new File(SkuDownloader.folderPath(request)));
        }
    }

    static final class ImageChecker extends FileChecker {
        ImageChecker(SkuMetadata metadata, String subFolder) {
            super(metadata, SkuDownloader.DownloadType.IMAGE_ZIP, subFolder, metadata.getSkuImagesRoomZipUri(), metadata.getSkuImagesRoomZipMd5());
        }
    }

    static final class ContentChecker extends FileChecker {
        ContentChecker(SkuMetadata metadata) {
            super(metadata, SkuDownloader.DownloadType.CONTENT_ZIP, null, metadata.getContentZipUri(), metadata.getContentZipMd5());
        }
    }

    static final class DfpChecker extends FileChecker {
        DfpChecker(SkuMetadata metadata, String subFolder) {
            super(metadata, SkuDownloader.DownloadType.DFP_ZIP, subFolder, metadata.getSkuImagesDfpZipUri(), metadata.getSkuImagesDfpZipMd5());
        }
    }
}
