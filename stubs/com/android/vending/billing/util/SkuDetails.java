// Stand-in for the in-app billing sample's SkuDetails: not served by a registry. A product's store listing read from its JSON record.
package com.android.vending.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String itemType;
    private final String json;
    private final String sku;
    private final String price;
    private final String priceAmountMicros;
    private final String priceCurrencyCode;
    private final String introductoryPriceAmountMicros;

    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        this.itemType = itemType;
        this.json = jsonSkuDetails;
        JSONObject o = new JSONObject(jsonSkuDetails);
        sku = o.optString("productId");
        price = o.optString("price");
        priceAmountMicros = o.optString("price_amount_micros");
        priceCurrencyCode = o.optString("price_currency_code");
        introductoryPriceAmountMicros = o.optString("introductoryPriceAmountMicros");
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public String getIntroductoryPriceAmountMicros() {
        return introductoryPriceAmountMicros;
    }

    @Override
    public String toString() {
        return "SkuDetails(type:" + itemType + "):" + json;
    }
}
