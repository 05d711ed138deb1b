package com.torletro.youcammakeup.utility.networkcache.request;

import com.google.gson.reflect.TypeToken;
import com.pf.common.network.RequestTask;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.HttpRequest;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.HeaderAddingNetworkProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskManagerProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.JoinUtils;

import app.network.response.GsonBaseResponse;

import io.reactivex.Single;

/**
 * What the skin-care brand center's requests share: their addresses, the parameter that carries
 * their ids, and how a request is built and sent on the app's network task manager.
 */
final class SkinCareRequests {

    /** The address of the skin-care brand list. Unset: empty. */
    static final String BRAND_LIST_URL = "";

    /** The address of a brand's catalog. Unset: empty. */
    static final String PRODUCT_LIST_URL = "";

    /** The address of a page of product details. Unset: empty. */
    static final String PRODUCT_PAGE_URL = "";

    /** The name of the parameter that carries the requested ids. Unset: empty. */
    static final String IDS_PARAM = "";

    private SkinCareRequests() {
    }

    /**
     * A request to the address with the app's common parameters and headers; the ids, when there
     * are any, go joined in one parameter. The answer is read with Gson into the given type.
     */
    static <T> RequestTask<T> newTask(String url, Iterable<String> ids, TypeToken<T> type) {
        return new RequestTask.RequestTaskBuilder<>(
                new HeaderAddingNetworkProvider(() -> newRequest(url, ids)),
                new ResponseConverter.GsonConverter<>(GsonBaseResponse.GSON, type))
                .build();
    }

    private static HttpRequest newRequest(String url, Iterable<String> ids) {
        final HttpRequest request = new HttpRequest(url);
        YMKNetworkAPI.addCommonParams(request);
        if (ids != null) {
            request.addParam(IDS_PARAM, JoinUtils.join(ids));
        }
        return request;
    }

    /** Sends the task on the shared network task manager; the answer comes on its thread. */
    static <T> Single<T> submit(RequestTask<T> task) {
        return NetworkTaskManagerProvider.getNetworkTaskManager().submitAndMap(task, null);
    }
}
