package app.eventtemplate;

import androidx.annotation.NonNull;

import java.net.URI;

import org.json.JSONObject;

/**
 * One entry of a template list response, kept as the server sent it: its guid and its package's
 * download address and size ("guid", "downloadUrl", "downloadFileSize", as the server's makeup
 * item metadata names them).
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

    public String getGuid() {
        return json.optString("guid");
    }

    public URI getDownloadUri() {
        return URI.create(json.optString("downloadUrl"));
    }

    public long getFileSize() {
        return json.optLong("downloadFileSize");
    }
}
