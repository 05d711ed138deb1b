package com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;

import java.io.File;
import java.net.URI;

/**
 * Downloads a customer's logo to its request's folder under the download root, one folder per id; a logo
 * already there is reused.
 */
public final class LogoDownloadTask extends DownloadHelper {
    public final YMKNetworkAPI.LogoDownloadRequest request;

    public LogoDownloadTask(@NonNull YMKNetworkAPI.LogoDownloadRequest request) {
        this.request = request;
    }

    @Override
    public String getFilePath() {
        return DownloadFolderHelper.getDownloadRoot() + "/download/" + request.getFolder() + "/" + request.getId() + "/" + new File(request.getUri().getPath()).getName();
    }

    @Override
    public URI getUri() {
        return request.getUri();
    }
}
