package com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities;

import androidx.annotation.Nullable;

import app.eventtemplate.TemplateMetadata;

import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTask;

import download.Downloadable;

import java.io.File;
import java.io.IOException;
import java.net.URI;

public enum DownloadFolderHelper {
    ;

    public static String getAcneAnimationFolder() {
        return getDownloadRoot() + "/download/acne_animation";
    }

    public static String getDownloadFolder() {
        return getDownloadRoot() + "/download";
    }

    public static String getDownloadFolderPath() {
        return getDownloadFolder();
    }

    public static String getInplaceFolder() {
        return getDownloadFolder() + "/inplace";
    }

    public static String getIdSystemDataFolder() {
        return getDownloadFolder() + "/id_system_data";
    }

    /**
     * Id and version both go into the name, so each version of an item gets its own path.
     */
    public static String getDownloadPath(NetworkTask.DownloadRequest uri) {
        return getDownloadRoot() + "/download/" + uri.getCategory() + "/" + uri.getId() + "_" + uri.getVersion();
    }

    /** A makeup item's download file: the download root's folder of its type, then its guid (QueuedDownloadHelper). */
    public static String getDownloadPath(com.torletro.youcammakeup.database.ymk.makeup.MakeupItemMetadata metadata) {
        return getDownloadRoot() + "/download/" + metadata.getType() + "/" + metadata.getGuid();
    }

    /** A file request's folder: the download root's folder of its kind, then the request's name. */
    public static String getFolderPath(com.torletro.youcammakeup.kernelctrl.networktaskmanager.download.DownloadRequest request) {
        return getDownloadRoot() + "/download/" + request.folder() + "/" + request.name();
    }

    /** The file that a request's download is written to: its folder and the address's file name. */
    public static String getFilePath(com.torletro.youcammakeup.kernelctrl.networktaskmanager.download.DownloadRequest request) {
        return getFolderPath(request) + "/" + new File(request.url().getPath()).getName();
    }

    public static String getDownloadPathWithFileName(NetworkTask.DownloadRequest uri) {
        // The last segment of the request URI's path is appended after the id and version.
        return getDownloadRoot() + "/download/" + uri.getCategory() + "/" + uri.getId() + "_" + uri.getVersion() + "_" + new File(uri.getUri().getPath()).getName();
    }

    /** A logo's file: the download root's folder of its kind, one folder per owner id, the address's file name. */
    public static String getLogoPath(String folder, Object id, URI uri) {
        return getDownloadRoot() + "/download/" + folder + "/" + id + "/" + new File(uri.getPath()).getName();
    }

    public static String getTempDownloadPath(NetworkTask.DownloadRequest uri) {
        return TempFolderHelper.getTempDir() + "/download/" + uri.getCategory() + "/" + uri.getId() + "_" + uri.getVersion();
    }

    public static String getTempAcneAnimationFolder() {
        return TempFolderHelper.getTempDir() + "/download/acne_animation";
    }

    public static String getLauncherBannerFolder() {
        return getDownloadRoot() + "/download/launcher_banner";
    }

    /**
     * isInternalStorage always returns false, so this always returns the app data folder.
     */
    public static String getDownloadRoot() {
        if (isInternalStorage()) {
            return Globals.getInternalStoragePath();
        } else {
            return Globals.getAppDataFolder();
        }
    }

    /**
     * getDownloadRoot under the name the model loaders and PanelDataCenter use; they add
     * "/download/..." (or their own folder) to it.
     */
    public static String getRootFolder() {
        return getDownloadRoot();
    }

    /**
     * This uses the cache folders rather than the data folders; thumbnail paths are built under
     * this root.
     */
    public static String getStorageRoot() {
        if (isInternalStorage()) {
            return Globals.getCachePath();
        } else {
            return Globals.getAppCacheFolder();
        }
    }

    public static String getThumbnailPath(YMKNetworkAPI.ThumbnailRequest thumbnailRequest) {
        File originalFile = new File(thumbnailRequest.getUri().getPath());
        StringBuilder sb = new StringBuilder();
        sb.append(getStorageRoot());
        sb.append("/");
        sb.append(thumbnailRequest.getCategory());
        sb.append("/");
        sb.append("thumbnail");
        // A non-null custom id takes the place of the request id as the folder name.
        if (thumbnailRequest.getCustomId() == null) {
            sb.append("/");
            sb.append(thumbnailRequest.getId());
        } else {
            sb.append("/");
            sb.append(thumbnailRequest.getCustomId());
        }
        sb.append("/");
        // The path's hash keeps same-named files from different paths apart and may be negative,
        // giving names like "-42_a.png".
        sb.append(originalFile.getPath().hashCode());
        sb.append("_");
        sb.append(originalFile.getName());
        return sb.toString();
    }

    public static String getCachedThumbnailPath(YMKNetworkAPI.CachedThumbnailRequest cachedThumbnailRequest) {
        File originalFile = new File(cachedThumbnailRequest.getUri().getPath());
        return getStorageRoot() + "/" + cachedThumbnailRequest.getCategory() + "/thumbnail/" + cachedThumbnailRequest.getId() + "/" + originalFile.getPath().hashCode() + "_" + originalFile.getName();
    }

    public static File createTempDownloadFile(URI uri) throws IOException {
        File originalFile = new File(uri.getPath());
        // Each call gets its own nanoTime folder, so two downloads with the same file name do not
        // collide.
        String downloadPath = TempFolderHelper.getTempDir() + "/download/" + System.nanoTime() + "/" + originalFile.getName();
        File downloadFile = new File(downloadPath);

        // The parent must exist first, or createNewFile throws IOException.
        downloadFile.getParentFile().mkdirs();
        // The result is ignored; an existing file is returned as it is.
        downloadFile.createNewFile();
        return downloadFile;
    }

    /**
     * Any Throwable, including errors, becomes null, so callers must check for null.
     */
    public static File tryCreateTempDownloadFile(URI uri) {
        try {
            return createTempDownloadFile(uri);
        } catch (Throwable e) {
            return null;
        }
    }

    public static File createDownloadFile(String dir, URI uri) throws IOException {
        File originalFile = new File(uri.getPath());
        String downloadPath = dir + "/download/" + originalFile.getName();
        File downloadFile = new File(downloadPath);

        downloadFile.getParentFile().mkdirs();
        downloadFile.createNewFile();
        return downloadFile;
    }

    public static File tryCreateDownloadFile(String dir, URI uri) {
        try {
            return createDownloadFile(dir, uri);
        } catch (Throwable e) {
            return null;
        }
    }

    public static boolean isInternalStorage() {
        return false;
    }

    /**
     * The folder that holds one subfolder per content channel (ChannelUnit names them
     * "channel_<key>_").
     */
    public static String channelRootDirectory() {
        return getDownloadFolder();
    }

    /** getDownloadFolder under the name the background, frame and beard callers use, made when missing (they write files straight into it). */
    public static String getFolderPath() {
        new File(getDownloadFolder()).mkdirs();
        return getDownloadFolder();
    }

    /** getDownloadRoot under the name the model loaders use (they add their own folder). */
    public static String getDataFolder() {
        return getDownloadRoot();
    }

    /** getRootFolder under the name the skin-care file downloader uses. */
    public static String getRootFolderPath() {
        return getRootFolder();
    }

    /** The folder the downloaded AI models are unpacked under, one subfolder per model. */
    public static String getModelBaseDir() {
        return getDownloadFolder() + "/model";
    }

    /** getModelBaseDir under the name the face-shape model uses. */
    public static String modelRootDirectory() {
        return getModelBaseDir();
    }

    /** The folder of one model version under the model root. */
    public static String modelDirectory(String version) {
        return getModelBaseDir() + "/" + version;
    }

    /** Where the camera's background segmentation (deep-lab) files are kept. */
    public static String getDeepLabFolder() {
        return getDownloadFolder() + "/deeplab";
    }

    /** Root of the user's own images (custom backgrounds), one subfolder per item. */
    public static String getCustomFolder() {
        return getDownloadRoot() + "/custom";
    }

    /** Where the files of feature notices are downloaded. */
    public static String getFeatureNoticeDownloadFileFolderPath() {
        return getDownloadFolder() + "/feature_notice";
    }

    /** Root of the id-system pattern images, one subfolder per pattern GUID. */
    public static String getPatternFolder() {
        return getIdSystemDataFolder() + "/pattern";
    }

    /** The folder of one downloaded SKU template. */
    public static String getSkuFolderPath(String downloadId) {
        return getDownloadFolder() + "/sku/" + downloadId;
    }

    /** A temporary file for a download that is unpacked and deleted afterwards. */
    public static File getDownloadFile(URI uri) throws IOException {
        return createTempDownloadFile(uri);
    }

    /** tryCreateDownloadFile under the names the banner callers use: null when it fails. */
    public static File getDownloadFile(String dir, URI uri) {
        return tryCreateDownloadFile(dir, uri);
    }

    /** One launcher banner's folder, named by the banner (the download unit's name). */
    public static String getBannerFolderPath(Downloadable banner) {
        return getLauncherBannerFolder() + "/" + banner.getName();
    }

    /** Where a banner's files are downloaded: its own folder (files go under its "download"). */
    public static String getDownloadFolder(Downloadable banner) {
        return getBannerFolderPath(banner);
    }

    public static File createDownloadFileIn(String dir, URI uri) {
        return tryCreateDownloadFile(dir, uri);
    }

    // ---- per-channel folders (ChannelUnit names a channel's folder "channel_<key>_" under
    // channelRootDirectory() and deletes it with the channel) ----

    /** A channel's own folder under the channel root: the folder ChannelUnit.clearAllChannels deletes. */
    public static String getChannelRoot(ChannelUnit.ChannelId channel) {
        return new File(getDownloadFolder(), ChannelUnit.getChannelFolderPrefix(channel)).getPath();
    }

    /** Where a channel's accessory files are gathered (DownloadMakeupHelper.downloadAccessory). */
    public static String getAccessoryDir(ChannelUnit.ChannelId channel) {
        return getChannelRoot(channel) + "/accessory";
    }

    /** The folder an event template is unpacked into, one per template guid. */
    public static String getEventTemplateDir(TemplateMetadata info, ChannelUnit.ChannelId channel) {
        return getChannelRoot(channel) + "/event_template/" + info.getGuid();
    }

    /** A makeup item's download file in a channel: its type's folder, then its guid (as getDownloadPath(metadata)). */
    public static String getMakeupDir(com.torletro.youcammakeup.database.ymk.makeup.MakeupItemMetadata metadata,
                                      ChannelUnit.ChannelId channel) {
        return getChannelRoot(channel) + "/" + metadata.getType() + "/" + metadata.getGuid();
    }

    /** The channel's background images (look states keep "background/<file>" relative to the channel folder). */
    public static String getBackgroundFolder(ChannelUnit.ChannelId channel) {
        return getChannelRoot(channel) + "/background";
    }

    /** The file a channel's download of the address is written to (created, with its folders). */
    public static File getDownloadFile(URI uri, ChannelUnit.ChannelId channel) throws IOException {
        return createDownloadFile(getChannelRoot(channel), uri);
    }

    /** The channel's download file of the address, created (with its folders) for the download; null when it can't be. */
    @Nullable
    public static File getCachedFile(URI uri, ChannelUnit.ChannelId channel) {
        return tryCreateDownloadFile(getChannelRoot(channel), uri);
    }
}
