package notice;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

/**
 * One notice of the server's notice list (NoticesResponse "notices" array), as the notice page
 * shows it: a group row with the feature name and date, and a child row with the description and
 * an action button that opens the action URL.
 *
 * <p>The tree holds no sample of this JSON, so the keys are the getters' names in camelCase, like
 * the other responses: "id" (required; a notice without it is dropped by the response),
 * "feature", "featureDescription", "actionName", "actionUrl", "date" (milliseconds since the
 * epoch). Absent text reads as "", an absent date as the epoch.
 */
public final class NoticeMetadata {
    private final long id;
    @NonNull
    private final String feature;
    @NonNull
    private final String featureDescription;
    @NonNull
    private final String actionName;
    @NonNull
    private final String actionUrl;
    private final long dateMillis;

    public NoticeMetadata(@NonNull JSONObject json) throws JSONException {
        this(json.getLong("id"),
                json.optString("feature", ""),
                json.optString("featureDescription", ""),
                json.optString("actionName", ""),
                json.optString("actionUrl", ""),
                json.optLong("date", 0L));
    }

    public NoticeMetadata(long id, @Nullable String feature, @Nullable String featureDescription,
                          @Nullable String actionName, @Nullable String actionUrl, long dateMillis) {
        this.id = id;
        this.feature = feature == null ? "" : feature;
        this.featureDescription = featureDescription == null ? "" : featureDescription;
        this.actionName = actionName == null ? "" : actionName;
        this.actionUrl = actionUrl == null ? "" : actionUrl;
        this.dateMillis = dateMillis;
    }

    public long getId() {
        return id;
    }

    /** The feature's name (the group row's title). */
    @NonNull
    public String getFeature() {
        return feature;
    }

    @NonNull
    public String getFeatureDescription() {
        return featureDescription;
    }

    /** The action button's label. */
    @NonNull
    public String getActionName() {
        return actionName;
    }

    /** The action URL the button opens (through ActionUrlHelper). */
    @NonNull
    public String getActionUrl() {
        return actionUrl;
    }

    /** A new Date each call, so callers can't change the notice's date. */
    @NonNull
    public Date getDate() {
        return new Date(dateMillis);
    }

    public long getDateMillis() {
        return dateMillis;
    }

    /** The notice as JSON under the keys it is read from. */
    @NonNull
    public JSONObject toJson() throws JSONException {
        return new JSONObject()
                .put("id", id)
                .put("feature", feature)
                .put("featureDescription", featureDescription)
                .put("actionName", actionName)
                .put("actionUrl", actionUrl)
                .put("date", dateMillis);
    }

    @NonNull
    @Override
    public String toString() {
        return "NoticeMetadata{id=" + id + ", feature=" + feature + "}";
    }
}
