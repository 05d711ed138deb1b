/*
 * Data holder for a response that carries a message and a list of GUID strings.
 */
package app.network.response;

import androidx.annotation.NonNull;

import com.pf.common.gson.Gsonlizable;

import java.util.Collections;
import java.util.List;

@Gsonlizable
public class GuidListResponse extends GsonBaseResponse {
    private final String message = "";
    private final List<String> guids = Collections.emptyList();

    public @NonNull List<String> getGuids() {
        // Returns a read-only view, or an empty list when guids is null, so callers never get
        // null.
        return guids != null ? Collections.unmodifiableList(guids) : Collections.emptyList();
    }
}
