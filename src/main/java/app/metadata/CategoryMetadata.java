package app.metadata;

import androidx.annotation.NonNull;

import org.json.JSONObject;

/**
 * One beauty category of the category list, kept as the server sent it: its id ("categoryId")
 * and last-modified time ("lastModified"), as the server's category trees name them.
 */
public final class CategoryMetadata {
    private final JSONObject json;

    public CategoryMetadata(@NonNull JSONObject json) {
        this.json = json;
    }

    @NonNull
    public JSONObject toJson() {
        return json;
    }

    public long getId() {
        return json.optLong("categoryId");
    }

    /** The category's last-modified time, or the fallback when it has none. */
    public long getLastModified(long fallback) {
        return json.optLong("lastModified", fallback);
    }
}
