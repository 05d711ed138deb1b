package com.torletro.youcammakeup.unit.sku;

import java.util.Objects;

/**
 * A brand customer of the makeup server: its id and the URL of its icon. Two entries with the same
 * id and icon are equal.
 */
public final class CustomerInfo {
    public final String customerId;
    public final String iconURL;

    public CustomerInfo(String customerId, String iconURL) {
        this.customerId = customerId;
        this.iconURL = iconURL;
    }

    public String getId() {
        return customerId;
    }

    public String getImageUrl() {
        return iconURL;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CustomerInfo)) {
            return false;
        }
        CustomerInfo that = (CustomerInfo) o;
        return Objects.equals(customerId, that.customerId) && Objects.equals(iconURL, that.iconURL);
    }

    @Override
    public int hashCode() {
        return Objects.hash(customerId, iconURL);
    }
}
