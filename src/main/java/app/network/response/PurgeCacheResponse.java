/*
 * Data holder for a cache-purge response. Its result carries a reason and a purge time read from
 * the key purge_cache_time.
 */
package app.network.response;

import com.google.gson.annotations.SerializedName;
import com.pf.common.gson.Gsonlizable;

@Gsonlizable
public class PurgeCacheResponse extends GsonBaseResponse {
    public PurgeResult result;

    @Gsonlizable
    public static class PurgeResult {
        public String reason;

        @SerializedName("purge_cache_time")
        public String purgeCacheTime;
    }
}
