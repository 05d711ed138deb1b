/*
 * Data holder for an ad-unit list response. result defaults to an empty list, and each AdUnit's on
 * flag, read through isEnabled, defaults to false.
 */
package app.network.response;

import com.pf.common.gson.Gsonlizable;

import java.util.Collections;
import java.util.List;

@Gsonlizable
public class AdUnitResponse extends GsonBaseResponse {
    private final List<AdUnit> result = Collections.emptyList();

    public List<AdUnit> getResult() {
        return result;
    }

    @Gsonlizable
    public static final class AdUnit {
        private final boolean on;
        private final String adUnitID = "";

        public AdUnit() {
            on = false;
        }

        public boolean isEnabled() {
            return on;
        }
    }
}
