/*
 * Declares four hooks that each turn one of IAPWebStoreHelper's store URL builders into a URL
 * string.
 */
package com.torletro.youcammakeup.utility.iap;

public interface IAPWebStoreUrlProvider {
    String resolveUrlP(IAPWebStoreHelper.StoreUrlBuilderP builder);
    String resolveUrlU(IAPWebStoreHelper.StoreUrlBuilderU builder);
    String resolveUrlQ(IAPWebStoreHelper.StoreUrlBuilder builder);
    String resolveUrlR(IAPWebStoreHelper.StoreUrlBuilderR builder);
}
