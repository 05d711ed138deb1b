/*
 * Downloads a URL request through DownloadHelper, taking the source URI from the request and the
 * local target path from DownloadFolderHelper.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.pf.common.network.NetworkTaskManager;

import java.net.URI;

public class UrlDownloadHelper extends DownloadHelper {
    public NetworkTaskManager.TaskPriority taskPriority = NetworkTaskManager.TaskPriority.LOW;
    public final YMKNetworkAPI.UrlRequest request;
    public UrlDownloadHelper(@NonNull YMKNetworkAPI.UrlRequest request) {
        this.request = request;
    }

    @Override
    public String getFilePath() {
        // This same path is used for the existence check and as the base of the ".tmp" download
        // name.
        return DownloadFolderHelper.getUrlFilePath(request);
    }

    @Override
    public URI getUri() {
        return request.getUri();
    }
}
