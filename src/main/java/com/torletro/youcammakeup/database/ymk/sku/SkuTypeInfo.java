/*
 * Holds a SKU type name and its last-modified value read from JSON.
 */
package com.torletro.youcammakeup.database.ymk.sku;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class SkuTypeInfo {
    public String type;
    public long lastModified;

    /**
     * JSON errors escape undeclared via SneakyThrows; lastModified arrives as a string and is
     * parsed to long.
     */
    @SneakyThrows
    public SkuTypeInfo(JSONObject jsonValue) {
        type = jsonValue.getString("type");
        lastModified = Long.parseLong(jsonValue.getString("lastModified"));
    }

    public long getLastModified() {
        return lastModified;
    }

    public String getType() {
        return type;
    }

}
