/*
 * Deserializes a result array of SKU set summaries and maps the JSON guid key to skuSetId;
 * getSkuSets returns a read-only view over that list.
 */
package app.network.response;

import com.google.gson.annotations.SerializedName;
import com.pf.common.gson.Gsonlizable;

import java.util.Collections;
import java.util.List;

@Gsonlizable
public final class SkuSetListResponse extends GsonBaseResponse {

    /**
     * An immutable empty list unless the reply supplies result.
     */
    private final List<SkuSetInfo> result = Collections.emptyList();

    public List<SkuSetInfo> getSkuSets() {
        return Collections.unmodifiableList(result);
    }

    @Gsonlizable
    public static final class SkuSetInfo {
        @SerializedName("guid")
        public final String skuSetId;
        public final String type;
        public final Long lastModified;

        public SkuSetInfo() {
            skuSetId = "";
            type = "";
            lastModified = 0L;
        }
    }
}
