/*
 * Fetches subscription IDs. buildRequest holds only the common params, and createRequestTask
 * defers it into a HeaderAddingNetworkProvider. responseParser parses the body with Model.parse
 * and rejects it unless its status is OK. createCachedTask hands both to the network-cache
 * Factory.createTask and returns a RequestTask builder for the caller to finish.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.HeaderAddingNetworkProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.GetSubscriptionIdsResponse;
import com.torletro.youcammakeup.utility.networkcache.Factory;
import com.renvivel.model.Model;
import com.pf.common.network.HandlerProvider;
import com.pf.common.network.RequestTask;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.ExceptionUtils;
import com.pf.common.utility.HttpRequest;

public class SubscriptionIdsRequests {

    public static RequestTask.RequestTaskBuilder<GetSubscriptionIdsResponse> createCachedTask() {
        // createRequestTask and responseParser run anew on each call, so every builder gets its
        // own provider and converter.
        return Factory.createTask(createRequestTask(), responseParser());
    }

    public static HandlerProvider createRequestTask() {
        return new HeaderAddingNetworkProvider(SubscriptionIdsRequests::buildRequest);
    }

    public static ResponseConverter<GetSubscriptionIdsResponse> responseParser() {
        return new ResponseConverter<GetSubscriptionIdsResponse>() {
            @Override
            public GetSubscriptionIdsResponse convert(final String content) {
                GetSubscriptionIdsResponse result;
                try {
                    result = Model.parse(GetSubscriptionIdsResponse.class, content);
                    // The check ignores case, so "ok" or "Ok" pass. A null status fails, since
                    // equalsIgnoreCase(null) is false, and is thrown like a parse error.
                    if (!"OK".equalsIgnoreCase(result.status)) {
                        throw new Throwable("The status is not OK.");
                    }
                } catch (Throwable e) {
                    // Parse errors, the status Throwable and a NullPointerException from a null
                    // result all go through ExceptionUtils.wrap and are thrown, so convert never
                    // returns a response whose status is not OK.
                    throw ExceptionUtils.wrap(e);
                }
                return result;
            }
        };
    }

    public static HttpRequest buildRequest() {
        final HttpRequest request = new HttpRequest(YMKNetworkAPI.getSubscriptionIdsUrl());
        YMKNetworkAPI.addCommonParams(request);
        return request;
    }
}
