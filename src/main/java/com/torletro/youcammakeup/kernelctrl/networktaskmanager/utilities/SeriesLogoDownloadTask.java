package com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;

import java.net.URI;

/**
 * Downloads a series customer's logo to its request's folder under the download root, one folder per id; a logo
 * already there is reused.
 */
public final class SeriesLogoDownloadTask extends DownloadHelper {
    public final YMKNetworkAPI.SeriesLogoDownloadRequest request;

    public SeriesLogoDownloadTask(@NonNull YMKNetworkAPI.SeriesLogoDownloadRequest request) {
        this.request = request;
    }

    @Override
    public String getFilePath() {
        return DownloadFolderHelper.getLogoPath(request.getFolder(), request.getId(), request.getUri());
    }

    @Override
    public URI getUri() {
        return request.getUri();
    }
}
