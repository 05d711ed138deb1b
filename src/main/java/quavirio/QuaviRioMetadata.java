/*
 * Turns one JSON metadata record into typed fields, and turns it back into ContentValues for
 * storage. The constructor reads tid, guid and type with throwing getters, so a record without
 * them cannot be built. Optional keys fall back to defaults or null. Collage records are the
 * exception: both of their layout keys are required. The original JSONObject is kept whole and
 * written out as the JsonString value. Only isNew and the JSON text are persisted beyond the Tid
 * and Guid keys.
 */
package quavirio;

import android.content.ContentValues;
import android.text.TextUtils;

import com.torletro.youperfect.database.more.types.CategoryType;
import com.torletro.youcammakeup.database.ymk.types.CollageLayoutType;
import com.torletro.youcammakeup.database.ymk.types.CollageType;
import com.pf.common.utility.Log;

import java.net.URI;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class QuaviRioMetadata {

    public final long tid;
    public final String guid;
    public final CategoryType category;
    public final String name;
    public final long lastModified;
    public final boolean freeTry;
    /**
     * Kept as received and serialized by both ContentValues builders, so stored rows hold every
     * key, including ones this class does not read.
     */
    public final JSONObject json;

    /**
     * Mutable, and stored only by toContentValues. An update through toUpdateContentValues leaves
     * the stored IsNew value as it was.
     */
    public boolean isNew;
    public boolean isFreeTryChecked;

    public URI thumbnailUri;
    public URI downloadUri;
    public int downloadFileSize;

    public String subType;
    public CollageType collageType;
    public CollageLayoutType collageLayout;

    public QuaviRioMetadata(final JSONObject json) throws JSONException {
        // Records built from JSON alone are treated as new.
        this(json, true);
    }

    public QuaviRioMetadata(final JSONObject json, final boolean isNew) throws JSONException {
        this.json = json;
        tid = json.getLong("tid");
        guid = json.getString("guid");

        this.isNew = isNew;
        this.isFreeTryChecked = false;

        // Return -1 if no "lastModified" value.
        if (json.has("lastModified"))
            lastModified = Long.parseLong(json.getString("lastModified"));
        else
            lastModified = (long)-1;

        // The type is upper-cased with Locale.US, so "collages" maps to COLLAGES whatever the
        // device locale. A name with no matching constant throws IllegalArgumentException out of
        // the constructor.
        category = CategoryType.valueOf(json.getString("type").toUpperCase(Locale.US));

        // optString gives an empty string, not null, when the key is missing.
        name = json.optString("name");

        String thumbnail = json.optString("thumbnail");
        try {
            // A missing or empty thumbnail gives null. A malformed one is logged and also gives
            // null instead of failing construction.
            thumbnailUri = (!TextUtils.isEmpty(thumbnail)) ? URI.create(thumbnail) : null;
        } catch (Exception e) {
            thumbnailUri = null;
            Log.error("QuaviRioMetadata", "Failed to create URI: " + thumbnail);
        }

        String downloadurl = json.optString("downloadurl");
        try {
            // Same rule as the thumbnail: missing, empty or malformed all leave downloadUri null.
            downloadUri = (!TextUtils.isEmpty(downloadurl)) ? URI.create(downloadurl) : null;
        } catch (Exception e) {
            downloadUri = null;
            Log.error("QuaviRioMetadata", "Failed to create URI: " + downloadurl);
        }

        try {
            // If the key is missing or not an integer, the exception is swallowed and
            // downloadFileSize keeps its default of 0.
            downloadFileSize = json.getInt("downloadFileSize");
        } catch (Exception e) {
            // do nothing
        }

        try {
            // optString does not throw here, so subType is an empty string when the key is absent.
            subType = json.optString("subType");
        } catch (Exception e) {
            // do nothing
        }

        freeTry = json.optBoolean("freeTry", false);

        // Only collage records read collagetype and collagelayout. If either is missing or
        // unknown, the exception is logged and rethrown, so the whole record fails to construct.
        if (category != CategoryType.COLLAGES) {
            collageType = CollageType.NONE;
            collageLayout = CollageLayoutType.NONE;
        } else {
            try {
                collageType = CollageType.valueOf(json.getString("collagetype").toUpperCase(Locale.US));
                collageLayout = CollageLayoutType.valueOf(json.getString("collagelayout").toUpperCase(Locale.US));
            } catch (Exception e) {
                Log.error("QuaviRioMetadata", "Can NOT parse collagetype or collagelayout");
                throw e;
            }
        }

    }

    public int getDownloadFileSize() {
        return downloadFileSize;
    }

    public URI getDownloadUri() {
        return downloadUri;
    }

    public boolean isFreeTry() {
        return freeTry;
    }

    public String getGuid() {
        return guid;
    }

    public long getLastModified() {
        return lastModified;
    }

    public String getSubType() {
        return subType;
    }

    public URI getThumbnailUri() {
        return thumbnailUri;
    }

    public long getTid() {
        return tid;
    }

    /**
     * Full row for a first insert. Tid and Guid are the columns the DAO later matches on.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("Tid", getTid());
        values.put("JsonString", json.toString());
        values.put("IsNew", isNew);
        values.put("Guid", getGuid());
        return values;
    }

    public ContentValues toUpdateContentValues() {
        // Only the JSON text is replaced on update, so Tid, Guid and IsNew keep their stored
        // values.
        ContentValues values = new ContentValues();
        values.put("JsonString", json.toString());
        return values;
    }
}
