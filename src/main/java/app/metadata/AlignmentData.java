package app.metadata;

import androidx.annotation.NonNull;

import org.json.JSONObject;

/**
 * One beauty film of a category's film list, kept as the server sent it: the film cache stores it
 * in the film table and reads it back from there.
 */
public final class AlignmentData {
    private final JSONObject json;

    public AlignmentData(@NonNull JSONObject json) {
        this.json = json;
    }

    @NonNull
    public JSONObject toJson() {
        return json;
    }
}
