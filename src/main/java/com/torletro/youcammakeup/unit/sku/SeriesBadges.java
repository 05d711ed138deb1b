package com.torletro.youcammakeup.unit.sku;

/**
 * The badge texts a series item of the SKU panel can carry. NONE shows no badge.
 */
final class SeriesBadges {

    static final String NONE = "";
    static final String LUXURY = "luxury";
    static final String MULTI_COLOR = "multi_color";

    private SeriesBadges() {
    }
}
