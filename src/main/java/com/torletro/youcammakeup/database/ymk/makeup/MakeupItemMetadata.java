/*
 * Turns one makeup item's JSON into mostly read-only fields and keeps the JSONObject itself, so
 * toJson and toString give back exactly what was read. Missing mkId, guid or sub-item guid throws
 * JSONException, while every other key falls back to a default. Three sentinel instances, built by
 * the private constructor with an id of -1, empty strings and empty lists, stand for missing,
 * absent or unchosen metadata, and isEmpty recognises them only by identity. The type and the
 * downloaded and updated flags can change after construction, but only in the fields, never in the
 * JSON.
 */
package com.torletro.youcammakeup.database.ymk.makeup;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The server's description of a makeup item (a look, a product pattern, an effect or background pack):
 * ids, texts, download address and size, supported modes, lock state and the items it depends on.
 * Built from the item's JSON and stored as that JSON ({@link #toJson()}).
 */
public class MakeupItemMetadata {
    /** Sentinels, compared by identity: no metadata found / not given / none chosen. */
    public static final MakeupItemMetadata EMPTY = new MakeupItemMetadata();
    /**
     * All sentinels hold the same empty values, so only == tells EMPTY, NULL and NONE apart, or
     * tells a sentinel from a parsed item.
     */
    public static final MakeupItemMetadata NULL = new MakeupItemMetadata();
    public static final MakeupItemMetadata NONE = new MakeupItemMetadata();

    /** status: the item can be downloaded (the metadata handlers store only these; 1 is not found). */
    public static final int STATUS_OK = 0;
    /** status: the app is too old for the item. */
    public static final int STATUS_VERSION_TOO_LOW = 2;

    /**
     * toJson returns this same object, so a change made through it changes what the DAO stores
     * next.
     */
    private final JSONObject json;
    private final long mkId;
    private final String guid;
    private final String name;
    private final String title;
    private final String subtitle;
    private final String description;
    private final String vendorName;
    /**
     * Unlike the other parsed fields it is not final, because setType replaces it.
     */
    private String type;
    private final String subType;
    private final int status;
    private final long lastModified;
    private final long publishDate;
    private final String thumbnailUrl;
    private final String downloadUrl;
    private final long fileSize;
    private final String supportMode;
    private final boolean locked;
    private final boolean visible;
    private final boolean editable;
    private final boolean autoInstall;
    private final String packGuid;
    private final String makeupGuid;
    private final String lookGuid;
    private final String skuGuid;
    private final EffectGuids effectGuids;
    private final List<SubItem> subItems;
    private final List<URI> imageUris;
    private final List<String> lookNames;
    private final String filePath;
    /**
     * Both flags are written by setters after construction; volatile lets reads on other threads
     * see the latest write.
     */
    private volatile boolean downloaded;
    private volatile boolean updated;

    private MakeupItemMetadata() {
        json = new JSONObject();
        // -1 marks the absence of a server id; real items read mkId from the JSON.
        mkId = -1L;
        guid = name = title = subtitle = description = vendorName = type = subType = "";
        // 0 equals STATUS_OK, yet isAvailable is still false for a sentinel because downloaded
        // stays false.
        status = 0;
        lastModified = publishDate = 0L;
        thumbnailUrl = downloadUrl = supportMode = packGuid = makeupGuid = lookGuid = skuGuid = filePath = "";
        fileSize = 0L;
        locked = false;
        visible = false;
        editable = false;
        autoInstall = false;
        effectGuids = null;
        subItems = Collections.emptyList();
        imageUris = Collections.emptyList();
        lookNames = Collections.emptyList();
    }

    /**
     * Reads the item's JSON. guid and mkId are required; a publish date that is not a date of the
     * server's format ("yyyy-MM-dd HH:mm:ss", UTC) throws ParseException.
     */
    public MakeupItemMetadata(@NonNull JSONObject json) throws JSONException, ParseException {
        this.json = json;
        // getLong and getString throw JSONException when the key is missing, so an item without
        // mkId or guid cannot be built.
        mkId = json.getLong("mkId");
        guid = json.getString("guid");
        name = json.optString("name");
        // A missing title takes the name, but an explicit empty title stays empty and
        // getDisplayName then falls back to the name.
        title = json.optString("title", name);
        subtitle = json.optString("subtitle");
        description = json.optString("description");
        vendorName = json.optString("vendorName");
        type = json.optString("type");
        subType = json.optString("subType");
        // A missing status counts as downloadable.
        status = json.optInt("status", STATUS_OK);
        lastModified = json.optLong("lastModified");
        // optString gives an empty string for a missing key, which parseDate turns into 0.
        publishDate = parseDate(json.optString("publishDate"));
        thumbnailUrl = json.optString("thumbnail");
        downloadUrl = json.optString("downloadUrl");
        fileSize = json.optLong("downloadFileSize");
        // Without supportMode the item counts as usable in both photo and camera mode.
        supportMode = json.optString("supportMode", "All");
        // isLocked wins when present, otherwise isPremium decides, and neither key means unlocked.
        // For example {"isPremium":true} gives true, and {"isLocked":false,"isPremium":true} gives
        // false.
        locked = json.optBoolean("isLocked", json.optBoolean("isPremium", false));
        visible = json.optBoolean("isVisible", true);
        editable = json.optBoolean("isEditable", false);
        autoInstall = json.optBoolean("autoInstall", false);
        packGuid = json.optString("packGuid");
        makeupGuid = json.optString("makeupGuid");
        // An item without lookGuid uses its own guid as its look guid.
        lookGuid = json.optString("lookGuid", guid);
        skuGuid = json.optString("skuGuid");
        filePath = json.optString("filePath");
        // This is only the starting value; setDownloaded later changes the field, not the JSON.
        downloaded = json.optBoolean("isDownloaded", false);
        String effectGuid = json.optString("effectGuid");
        String backgroundGuid = json.optString("backgroundGuid");
        // An EffectGuids exists only when at least one guid is non-empty. For example effectGuid
        // "a" with no backgroundGuid gives effectGuid "a" and backgroundGuid "".
        effectGuids = TextUtils.isEmpty(effectGuid) && TextUtils.isEmpty(backgroundGuid)
                ? null : new EffectGuids(effectGuid, backgroundGuid);

        List<SubItem> items = new ArrayList<>();
        JSONArray subArray = json.optJSONArray("subItems");
        if (subArray != null) {
            for (int i = 0; i < subArray.length(); i++) {
                // An entry that is not an object, or a sub-item without guid, throws and fails the
                // whole item.
                JSONObject sub = subArray.getJSONObject(i);
                items.add(new SubItem(sub.getString("guid"), sub.optLong("downloadFileSize")));
            }
        }
        // Wrapped unmodifiable so callers cannot change the parsed lists.
        subItems = Collections.unmodifiableList(items);

        List<URI> uris = new ArrayList<>();
        JSONArray images = json.optJSONArray("images");
        if (images != null) {
            for (int i = 0; i < images.length(); i++) {
                try {
                    uris.add(new URI(images.getString(i)));
                } catch (URISyntaxException e) {
                    // A malformed image address is rethrown as ParseException with the entry's
                    // index as error offset, for example 2 for the third address.
                    throw new ParseException(images.getString(i), i);
                }
            }
        }
        imageUris = Collections.unmodifiableList(uris);

        List<String> names = new ArrayList<>();
        JSONArray lookArray = json.optJSONArray("lookNames");
        if (lookArray != null) {
            for (int i = 0; i < lookArray.length(); i++) {
                names.add(lookArray.getString(i));
            }
        }
        lookNames = Collections.unmodifiableList(names);
    }

    private static long parseDate(String text) throws ParseException {
        if (TextUtils.isEmpty(text)) {
            return 0L;
        }
        // SimpleDateFormat keeps parsing state in the instance, so one is made per call rather
        // than shared. Times are read as UTC, so "1970-01-01 00:00:01" gives 1000.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // parse throws ParseException when the text does not begin with a date in this pattern.
        return format.parse(text).getTime();
    }

    /** True for null and for the sentinels. */
    public static boolean isEmpty(@Nullable MakeupItemMetadata metadata) {
        // By identity, so a parsed item whose values happen to be empty is not counted as empty.
        return metadata == null || metadata == EMPTY || metadata == NULL || metadata == NONE;
    }

    /** The JSON the metadata was read from (what is stored). */
    public JSONObject toJson() {
        return json;
    }

    public String getGuid() {
        return guid;
    }

    public long getId() {
        return mkId;
    }

    /** The id download events are tracked under. */
    public long getTrackingInfo() {
        return mkId;
    }

    public long getTag() {
        return mkId;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getDisplayName() {
        // An empty title falls back to the name.
        return TextUtils.isEmpty(title) ? name : title;
    }

    public String getLocalizedName() {
        return getDisplayName();
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getDescription() {
        return description;
    }

    public String getVendorName() {
        return vendorName;
    }

    public String getType() {
        return type;
    }

    /** The look's type as the launcher's remote look list gives it (LauncherLookRemoteDataSource). */
    public void setType(String type) {
        this.type = type;
    }

    public String getSubType() {
        return subType;
    }

    public int getStatus() {
        return status;
    }

    public long getLastModified() {
        return lastModified;
    }

    /** Publish time in milliseconds (0 when none). */
    public long getPublishDate() {
        return publishDate;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    /** The key a download of the item runs under (its download address). */
    public String getDownloadId() {
        return downloadUrl;
    }

    /** The download address; null when it is missing or not an address. */
    @Nullable
    public URI getUri() {
        // Checked first because new URI("") succeeds with an empty path rather than failing.
        if (TextUtils.isEmpty(downloadUrl)) {
            return null;
        }
        try {
            return new URI(downloadUrl);
        } catch (URISyntaxException e) {
            return null;
        }
    }

    public long getFileSize() {
        return fileSize;
    }

    public boolean isSupportPhoto() {
        // The match ignores case, so "all" or "EDIT" also count. "Live", or any other value, gives
        // false here.
        return "All".equalsIgnoreCase(supportMode) || "Edit".equalsIgnoreCase(supportMode);
    }

    public boolean isSupportCamera() {
        return "All".equalsIgnoreCase(supportMode) || "Live".equalsIgnoreCase(supportMode);
    }

    public boolean isPhotoOnly() {
        // True only for an Edit mode: All supports both modes, Live supports only the camera, and
        // unknown values support neither.
        return isSupportPhoto() && !isSupportCamera();
    }

    /** A premium item the user has not unlocked (the purchase check decides unlocking). */
    public boolean isLocked() {
        return locked;
    }

    public boolean isUnlocked() {
        return !locked;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isEditable() {
        return editable;
    }

    public boolean isAutoInstall() {
        return autoInstall;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    /** Downloaded and usable in this app version. */
    public boolean isAvailable() {
        // Both conditions are needed, so a downloaded item with STATUS_VERSION_TOO_LOW is not
        // available.
        return downloaded && status == STATUS_OK;
    }

    public boolean isUpdated() {
        return updated;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }

    public String getPackGuid() {
        return packGuid;
    }

    public String getMakeupGuid() {
        return makeupGuid;
    }

    public String getLookGuid() {
        return lookGuid;
    }

    public String getSkuGuid() {
        return skuGuid;
    }

    public String getFilePath() {
        return filePath;
    }

    @Nullable
    public EffectGuids getEffectGuids() {
        return effectGuids;
    }

    public String getEffectGuid() {
        // Gives an empty string instead of null when the item brings no effect.
        return effectGuids != null ? effectGuids.effectGuid : "";
    }

    public String getBackgroundGuid() {
        return effectGuids != null ? effectGuids.backgroundGuid : "";
    }

    public List<SubItem> getSubItems() {
        return subItems;
    }

    /** Whether downloading the item also needs other items (sub-items, a makeup or an effect). */
    public boolean hasDependencies() {
        // Any one of the three makes it true. For example an item with only a backgroundGuid has
        // an EffectGuids and so has dependencies.
        return !subItems.isEmpty() || !TextUtils.isEmpty(makeupGuid) || effectGuids != null;
    }

    public List<URI> getImageUris() {
        return imageUris;
    }

    public List<String> getLookNames() {
        return lookNames;
    }

    @Override
    public String toString() {
        // Prints the JSON as read, so changes made by setType, setDownloaded or setUpdated do not
        // appear.
        return json.toString();
    }

    /** The effect and background an item brings with it. */
    public static final class EffectGuids {
        public final String effectGuid;
        public final String backgroundGuid;

        public EffectGuids(String effectGuid, String backgroundGuid) {
            // Null becomes an empty string, so readers of either field need no null check.
            this.effectGuid = effectGuid != null ? effectGuid : "";
            this.backgroundGuid = backgroundGuid != null ? backgroundGuid : "";
        }
    }

    /** An item downloaded together with this one. */
    public static final class SubItem {
        private final String guid;
        private final long size;

        public SubItem(String guid, long size) {
            this.guid = guid;
            this.size = size;
        }

        public String getGuid() {
            return guid;
        }

        public long getSize() {
            return size;
        }
    }
}
