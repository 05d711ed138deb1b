/*
 * Looks up customer info for a set of customer IDs. joinCustomerIds folds the collection into one
 * comma-separated string, and buildCustomerIdsRequest sends it as the customerIds parameter.
 * createCustomerIdsTask defers that build into a HeaderAddingNetworkProvider, and
 * customerIdsParser builds a CustomerInfoResponse from the reply body. The lambda holds the
 * collection itself, not a copy.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.HeaderAddingNetworkProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.pf.common.network.HandlerProvider;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.HttpRequest;

import app.util.Throwables2;

import java.util.Collection;
import java.util.Iterator;

import app.network.response.CustomerInfoResponse;

public final class CustomerIdsRequests {

    /**
     * An empty collection gives "" without touching the iterator. Otherwise the first ID is
     * written and each later one is prefixed by a comma, so {"a","b","c"} becomes "a,b,c" with no
     * trailing comma. A null collection throws at size().
     */
    public static String joinCustomerIds(Collection<String> customerIds) {
        if (customerIds.size() <= 0) {
            return "";
        }
        Iterator<String> iterator = customerIds.iterator();
        StringBuilder builder = new StringBuilder();
        builder.append(iterator.next());
        while (iterator.hasNext()) {
            builder.append(",");
            builder.append(iterator.next());
        }
        return builder.toString();
    }

    public static HandlerProvider createCustomerIdsTask(@NonNull Collection<String> customerIds) {
        return new HeaderAddingNetworkProvider(() -> buildCustomerIdsRequest(customerIds));
    }

    public static ResponseConverter<CustomerInfoResponse> customerIdsParser() {
        return new ResponseConverter<CustomerInfoResponse>() {
            @Override
            public CustomerInfoResponse convert(final String content) {
                try {
                    return new CustomerInfoResponse(content);
                } catch (Throwable e) {
                    // Any failure while constructing the response is handed to
                    // Throwables2.sneakyRethrow and the result is thrown, so a bad body fails the
                    // conversion instead of producing a response.
                    throw Throwables2.sneakyRethrow(e);
                }
            }
        };
    }

    public static HttpRequest buildCustomerIdsRequest(Collection customerIds) {
        HttpRequest request = new HttpRequest(YMKNetworkAPI.getCustomerInfoUrl());
        YMKNetworkAPI.addCommonParams(request);

        request.addParam("customerIds", joinCustomerIds(customerIds));
        return request;
    }
}
