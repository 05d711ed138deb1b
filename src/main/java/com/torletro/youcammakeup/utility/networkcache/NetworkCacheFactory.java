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

    /**
     * The request of the editor's tutorial posts (TutorialHelper), whose answer is kept in the given
     * cache. Stand-in: the tutorial post server's address is given nowhere in the tree, so the request
     * fails and the editor shows no tutorial post.
     */
    public static final class TutorialPostIdsRequest {
        /** The cache the answer would be kept in. */
        private final com.torletro.youcammakeup.utility.BannerAdUnitCache cache;

        public TutorialPostIdsRequest(@NonNull com.torletro.youcammakeup.utility.BannerAdUnitCache cache) {
            this.cache = cache;
        }

        public io.reactivex.Single<com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.TutorialPostIdsResponse> load() {
            return io.reactivex.Single.error(new IllegalStateException("No tutorial post server address is given"));
        }
    }
}
