package com.torletro.youcammakeup.database.ymk.makeup;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * The server's description of a makeup category (as the category list sends it): id, names and the
 * time it last changed. Stored as its JSON in the MakeupCategoryCache table.
 */
public class MakeupCategoryMetadata {
    private static final Gson GSON = new Gson();

    @SerializedName("categoryId")
    private long id;
    @SerializedName("lastModified")
    private long lastModified;
    @SerializedName("name")
    private String name;
    @SerializedName("internalName")
    private String internalName;

    /** Whether the category changed since the copy stored before; not part of the JSON. */
    private transient boolean updated;

    public long getId() {
        return id;
    }

    public long getLastModified() {
        return lastModified;
    }

    public String getName() {
        return name != null ? name : "";
    }

    public String getInternalName() {
        return internalName != null ? internalName : "";
    }

    public boolean isUpdated() {
        return updated;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }

    public String toJson() {
        return GSON.toJson(this);
    }

    /** The category stored as JSON; null when the text is not one. */
    public static MakeupCategoryMetadata fromJson(String json) {
        try {
            return GSON.fromJson(json, MakeupCategoryMetadata.class);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
