/*
 * Parses a SKU list reply into SkuItem objects. The BaseResponse super-constructor supplies status
 * and json. The constructor reads the skus array only when status is OK. For each entry it builds
 * SkuMetadata with the given language and wraps it, together with the raw JSON, in a SkuItem.
 * getMetadataList exposes those items' metadata as a view.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.sku;

import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.database.ymk.sku.SkuItem;
import com.google.common.collect.Collections2;
import com.pf.common.utility.Log;

import app.network.response.BaseResponse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSkusResponse extends BaseResponse {
    public final Collection<SkuItem> skus;

    public GetSkusResponse(String response, String language) {
        super(response);
        try {
            // Any non-OK status leaves skus as an immutable empty list, so callers get no items
            // rather than null.
            if (status != YMKNetworkAPI.ResponseStatus.OK) {
                skus = Collections.emptyList();
                return;
            }

            // A missing skus array throws JSONException, which the outer catch rethrows unchecked.
            JSONArray skusJson = json.getJSONArray("skus");
            int skuCount = skusJson.length();
            skus = new ArrayList<>(skuCount);
            for (int i = 0; i < skuCount; i++) {
                // A failing entry is logged and skipped, so it drops only itself; for example,
                // three entries whose second fails yield two items.
                try {
                    final JSONObject skuJson = skusJson.getJSONObject(i);
                    SkuMetadata metadata = SkuMetadata.parse(skuJson.toString(), language);
                    skus.add(new SkuItem(skuJson, metadata));
                } catch (Throwable forward) {
                    Log.wtfWithThrowable("GetSkusResponse", "", forward);
                }
            }
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static SkuMetadata toMetadata(SkuItem skuItem) {
        return Objects.requireNonNull(skuItem).getMetadata();
    }

    /**
     * Collections2.transform returns a lazy view: metadata is read on each access, and a null item
     * fails in toMetadata at that point.
     */
    public Collection<SkuMetadata> getMetadataList() {
        return Collections2.transform(skus, GetSkusResponse::toMetadata);
    }

    public Collection<SkuItem> getSkus() {
        return skus;
    }
}
