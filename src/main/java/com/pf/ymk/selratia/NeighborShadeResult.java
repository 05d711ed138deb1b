/*
 * Plain result holder with four item indices and four matching float delta-E values in public
 * fields that callers assign directly; toString prints all eight as name=value pairs through
 * Guava's MoreObjects.
 */
package com.pf.ymk.selratia;

import androidx.annotation.Keep;

import com.google.common.base.MoreObjects;

@Keep
public class NeighborShadeResult {
    /**
     * Fields never assigned keep the Java defaults 0 and 0.0f, so an unset index cannot be told
     * apart from index 0.
     */
    public int lighter_item_index;
    public int darker_item_index;
    public int warmer_item_index;
    public int cooler_item_index;

    public float lighter_item_delta_e;
    public float darker_item_delta_e;
    public float warmer_item_delta_e;
    public float cooler_item_delta_e;

    @Override
    public String toString() {
        return MoreObjects.toStringHelper("NeighborShadeResult")
                .add("lighter_item_index", lighter_item_index)
                .add("darker_item_index", darker_item_index)
                .add("warmer_item_index", warmer_item_index)
                .add("cooler_item_index", cooler_item_index)
                .add("lighter_item_delta_e", lighter_item_delta_e)
                .add("darker_item_delta_e", darker_item_delta_e)
                .add("warmer_item_delta_e", warmer_item_delta_e)
                .add("cooler_item_delta_e", cooler_item_delta_e)
                .toString();
    }
}
