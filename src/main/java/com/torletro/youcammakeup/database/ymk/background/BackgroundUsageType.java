/*
 * Parses the usage type stored for a background. The serialized names are uppercase for Gson,
 * while each constant's lowercase text is what as() matches. as() ignores case, and unknown or
 * null text falls back to FREE, since equalsIgnoreCase(null) is false.
 */
package com.torletro.youcammakeup.database.ymk.background;

import com.google.gson.annotations.SerializedName;
import com.pf.common.gson.Gsonlizable;

@Gsonlizable
public enum BackgroundUsageType {
    @SerializedName("FREE")
    FREE("free"),

    @SerializedName("PURCHASE")
    PURCHASE("purchase");;

    final String text;

    BackgroundUsageType(String text) {
        this.text = text;
    }

    public static BackgroundUsageType as(String text) {
        for (BackgroundUsageType type : values()) {
            if (type.text.equalsIgnoreCase(text)) {
                return type;
            }
        }
        return FREE;
    }
}
