/*
 * Holds a collection of SKU ids as given, without copying, and offers emptiness and multiplicity
 * checks; EMPTY is one shared instance over an immutable empty list.
 */
package com.torletro.youcammakeup.kernelctrl.sku;

import androidx.annotation.NonNull;

import com.pf.common.utility.CollectionUtils;

import java.util.Collection;
import java.util.Collections;

/**
 * Wrapper of a collection of SKU ids.
 */
public final class SkuIdList {
    public static final SkuIdList EMPTY = new SkuIdList(Collections.emptyList());

    @NonNull
    public final Collection<String> ids;

    public SkuIdList(@NonNull Collection<String> skus) {
        this.ids = skus;
    }

    public boolean isEmpty() {
        return CollectionUtils.isCollectionEmpty(ids);
    }

    public boolean hasMultiple() {
        // True only for two or more ids.
        return !CollectionUtils.isCollectionEmpty(ids) && ids.size() > 1;
    }
}
