package app.eventtemplate;

import androidx.annotation.NonNull;

import org.json.JSONObject;

/**
 * One entry of a template list response, kept as the server sent it.
 */
public class TemplateMetadata {
    private final JSONObject json;

    public TemplateMetadata(@NonNull JSONObject json) {
        this.json = json;
    }

    @NonNull
    public JSONObject toJson() {
        return json;
    }
}
