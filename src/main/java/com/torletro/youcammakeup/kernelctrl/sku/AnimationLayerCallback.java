package com.torletro.youcammakeup.kernelctrl.sku;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.kernelctrl.sku.SkuDownloader;
import com.pf.common.downloader.UnzipHelper;
import com.pf.common.utility.Log;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper;

import java.io.File;
import java.net.URI;

/**
 * A step of {@link SkuDownloadTask} over one of a SKU's downloads: once {@link SkuDownloader}
 * has put the download's zip in its folder, the step unpacks the zip there. Subclasses add what
 * they do with the unpacked files.
 */
public abstract class AnimationLayerCallback implements SkuTask {

    /** The download this step works on. */
    protected final SkuDownloader.SkuDownloadRequest nameCache;
    /** The channel whose database and folders the SKU belongs to. */
    protected final ChannelUnit.ChannelId defaultEyebrowMode;

    private volatile boolean done;
    private volatile boolean successful;
    private volatile boolean cancelled;

    protected AnimationLayerCallback(SkuDownloader.SkuDownloadRequest request, ChannelUnit.ChannelId channel) {
        this.nameCache = request;
        this.defaultEyebrowMode = channel;
    }

    /** The name of the download's folder under the SKU folders. */
    public String getDownloadId() {
        return nameCache.name();
    }

    /** Ready when the SKU has this download (a valid address) and its folder holds files. */
    @Override
    public boolean isReady() {
        final URI url = nameCache.url();
        final File[] files = new File(DownloadFolderHelper.getFolderPath(nameCache)).listFiles();
        return !cancelled && url != null && url.getHost() != null && files != null && files.length > 0;
    }

    /** Whether the zip must be unpacked; by default it is, on every run. */
    @Override
    public boolean needsDownload() {
        return true;
    }

    /**
     * Unpacks the downloaded zip into its folder, when it needs it and the zip is there. The zip stays beside its
     * files (the downloader's check reads its MD5), so its entries are written into the folder itself.
     */
    @Override
    public void run() {
        if (cancelled) {
            return;
        }
        try {
            final File zip = new File(DownloadFolderHelper.getFilePath(nameCache));
            // unzipToDir answers null when the unpacking failed (it logs why).
            if (needsDownload() && zip.isFile()
                    && UnzipHelper.unzipToDir(new File(DownloadFolderHelper.getFolderPath(nameCache)), zip) == null) {
                throw new IllegalStateException("unzip failed: " + zip);
            }
            successful = true;
        } catch (RuntimeException e) {
            Log.errorWithThrowable("SkuDownloadFileHandlers", "unzip failed: " + getDownloadId(), e);
            throw e;
        } finally {
            done = true;
        }
    }

    @Override
    public boolean isDone() {
        return done;
    }

    @Override
    public boolean isSuccessful() {
        return successful;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }
}
