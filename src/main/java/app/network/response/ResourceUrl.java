package app.network.response;

import com.pf.common.gson.Gsonlizable;

/**
 * Holds a single url string, which is "" after the no-argument constructor.
 */
@Gsonlizable
public class ResourceUrl extends GsonBaseResponse {
    private final String url;

    public ResourceUrl() {
        url = "";
    }

    public String getUrl() {
        return url;
    }
}
