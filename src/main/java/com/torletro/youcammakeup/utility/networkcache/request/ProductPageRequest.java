/*
 * Asks for the details of several products at once: the constructor keeps only the entries' ids,
 * and each build call hands them to SkinCareRequests, which returns a Single of the ProductDetails
 * read from the JSON answer.
 */
package com.torletro.youcammakeup.utility.networkcache.request;

import com.google.common.collect.FluentIterable;
import com.google.gson.reflect.TypeToken;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.BrandList;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.ProductDetails;

import java.util.List;

import io.reactivex.Single;

/** Fetches the details of the given products, asked by their ids (the brand center asks 30 at most). */
public final class ProductPageRequest {

    private final List<String> productIds;

    public ProductPageRequest(List<BrandList.ProductInfo> productInfos) {
        // The ids are copied once into an immutable list, in input order.
        this.productIds = FluentIterable.from(productInfos).transform(BrandList.ProductInfo::getId).toList();
    }

    public Single<ProductDetails> build() {
        return SkinCareRequests.submit(SkinCareRequests.newTask(
                SkinCareRequests.PRODUCT_PAGE_URL, productIds, new TypeToken<ProductDetails>() {}));
    }
}
