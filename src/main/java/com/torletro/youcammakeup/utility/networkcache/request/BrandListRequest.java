package com.torletro.youcammakeup.utility.networkcache.request;

import com.google.gson.reflect.TypeToken;
import com.pf.common.network.NetworkTask;
import com.pf.common.network.RequestTask;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.BrandList;

import io.reactivex.Single;

/**
 * Downloads the skin-care brand list. The list is kept for {@link DownloadRequest}, and the
 * finished task is what this request emits.
 */
public final class BrandListRequest {

    public Single<NetworkTask> build() {
        final RequestTask<BrandList> task = SkinCareRequests.newTask(
                SkinCareRequests.BRAND_LIST_URL, null, new TypeToken<BrandList>() {});
        return SkinCareRequests.submit(task)
                .doOnSuccess(DownloadRequest::keep)
                .map(brandList -> task);
    }
}
