/*
 * Exposes a deserialized result list of AdConfig entries; it stays an immutable empty list when
 * nothing fills it.
 */
package app.network.response;

import com.pf.common.gson.Gsonlizable;

import java.util.Collections;
import java.util.List;

import ad.AdConfig;

@Gsonlizable
public class ItemListResponse extends GsonBaseResponse {

    private final List<AdConfig> result = Collections.emptyList();

    public List<AdConfig> getItems() {
        return result;
    }
}
