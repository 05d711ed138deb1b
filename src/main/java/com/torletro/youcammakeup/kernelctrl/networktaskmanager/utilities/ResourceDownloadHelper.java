/*
 * Downloads a resource request through DownloadHelper, using the request's URI as the source and a
 * path from DownloadFolderHelper as the local target.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;

import java.net.URI;

import validation.Preconditions2;

public final class ResourceDownloadHelper extends DownloadHelper {
    public final YMKNetworkAPI.ResourceRequest request;
    public ResourceDownloadHelper(@NonNull YMKNetworkAPI.ResourceRequest request) {
        // The request is checked through Preconditions2 before it is stored.
        this.request = Preconditions2.checkNotNull(request);
    }

    @Override
    public String getFilePath() {
        return DownloadFolderHelper.getResourceFilePath(request);
    }

    @Override
    public URI getUri() {
        return request.getUri();
    }
}
