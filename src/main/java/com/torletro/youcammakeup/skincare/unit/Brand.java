package com.torletro.youcammakeup.skincare.unit;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.BrandList;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.Catalog;

import java.util.Objects;

/**
 * A loaded skin-care brand (SkinCareBrandCenter): its entry in the brand list and its catalog
 * item.
 */
public final class Brand {

    private final BrandList.Entry entry;
    private final Catalog.Item item;

    private Brand(BrandList.Entry entry, Catalog.Item item) {
        this.entry = Objects.requireNonNull(entry);
        this.item = Objects.requireNonNull(item);
    }

    public static Brand create(Catalog.Item item, BrandList.Entry entry) {
        return new Brand(entry, item);
    }

    /** The brand list's id for the brand, which the brand center orders and files products by. */
    public String getId() {
        return entry.getId();
    }
}
