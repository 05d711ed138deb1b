package com.torletro.youcammakeup.unit.sku;

/**
 * A brand (vendor) a consultation brand setting lets the SKU panel show: its vendor id and name.
 */
public final class BrandEntry {
    public final long id;
    public final String name;

    public BrandEntry(long id, String name) {
        this.id = id;
        this.name = name != null ? name : "";
    }
}
