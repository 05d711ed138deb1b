/*
 * Pack usage types, each stored in the database as lowercase text.
 */
package com.torletro.youcammakeup.database.ymk.effect;

public enum EffectUsageType {
    FREE("free"),
    PURCHASE("purchase");

    final String text;

    EffectUsageType(String text) {
        this.text = text;
    }

    /**
     * Returns a new array on every call.
     */
    public static EffectUsageType[] getAll() {
        return new EffectUsageType[] {FREE, PURCHASE};
    }

    /**
     * Matching ignores case, so "Purchase" gives PURCHASE, while unknown or null text gives FREE.
     */
    public static EffectUsageType fromText(String text) {
        for (EffectUsageType type : values()) {
            if (type.text.equalsIgnoreCase(text)) {
                return type;
            }
        }
        return FREE;
    }
}
