package com.torletro.youcammakeup.utility.networkcache;

import androidx.annotation.NonNull;

import com.pf.common.network.HandlerProvider;
import com.pf.common.network.RequestTask;
import com.pf.common.network.ResponseConverter;

/**
 * Builds request tasks from a request source and the converter of their response, with the shared
 * response listener of Factory.
 */
public final class NetworkCacheFactory {

    private NetworkCacheFactory() {
    }

    public static <Result> RequestTask.RequestTaskBuilder<Result> create(@NonNull HandlerProvider requestProvider,
                                                                         @NonNull ResponseConverter<Result> responseConverter) {
        return new RequestTask.RequestTaskBuilder<>(requestProvider, responseConverter).setResponseCache(Factory.getResponseListener());
    }
}
