/*
 * Gives the inherited handler the shared getAnimationHotCategoryHelper instance; input and output
 * are both AnimationHotCategoryResponse, and nothing else is added.
 */
package com.torletro.youcammakeup.utility.networkcache;

import app.network.response.AnimationHotCategoryResponse;

public class AnimationHotCategoryCache extends AbstractHelperDataHandler<AnimationHotCategoryResponse, AnimationHotCategoryResponse> {
    public AnimationHotCategoryCache() {
        super(CacheProviders.JSONCacheProviders.INSTANCE.getAnimationHotCategoryHelper);
    }
}
