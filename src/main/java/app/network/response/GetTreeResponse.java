/*
 * Parses the makeup item tree reply into nested objects. MakeupItemTree reads the top-level
 * makeupItemTree array into MakeupCategory objects, and each category recursively reads its own
 * makeupItems and subCategoryList arrays. Parsing is tolerant at the category and item levels: an
 * element that fails becomes a null entry, keeping list positions aligned with the JSON arrays.
 * The tree also keeps the root JSON for callers that need the raw data. The outer response builds
 * the tree only when the inherited status is OK.
 */
package app.network.response;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;

import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetTreeResponse extends BaseResponse {

    public final String TAG = "GetTreeResponse";

    public static class MakeupItemTree {
        public JSONObject json;

        @SneakyThrows
        public MakeupItemTree(JSONObject json) {
            this.json = json;
            JSONArray categoryJsonArray = json.getJSONArray("makeupItemTree");
            final int length = categoryJsonArray.length();

            categories = new ArrayList<>(length);

            for (int i = 0; i < length; ++i) {
                // Starts as null so a category that fails to parse is still added, leaving a null
                // slot that callers must check.
                MakeupCategory makeupCategory = null;
                try {
                    makeupCategory = new MakeupCategory(categoryJsonArray.getJSONObject(i));
                } catch (Exception e) {
                    //ignore exception
                }
                categories.add(makeupCategory);
            }
        }

        public List<MakeupCategory> getCategories() {
            return categories;
        }

        public List<MakeupCategory> categories;

        public JSONObject getJson() {
            return json;
        }

    }

    public static class MakeupCategory {

        /**
         * Builds an empty placeholder with -1 ids and empty lists; the JSON constructor instead
         * leaves a list null when its key is absent.
         */
        public MakeupCategory() {
            categoryId = -1L;
            lastModified = -1L;
            internalName = "";
            makeupItems = new ArrayList<>();
            subCategories = new ArrayList<>();
        }

        public List<MakeupCategory> getSubCategories() {
            return subCategories;
        }

        public List<MakeupItem> getMakeupItems() {
            return makeupItems;
        }

        public MakeupCategory(JSONObject json) throws JSONException {
            // Ids and timestamps arrive as JSON strings and go through Long.parseLong, so a
            // non-numeric value throws NumberFormatException, which the enclosing loop catches and
            // records as a null entry.
            categoryId = Long.parseLong(json.getString("categoryId"));
            lastModified = Long.parseLong(json.getString("lastModified"));
            internalName = json.getString("internalName");

            // makeupItems is assigned only when the key exists, so a category without items keeps
            // a null list rather than an empty one.
            if (json.has("makeupItems")) {
                JSONArray makeupItemJsonArray = json.getJSONArray("makeupItems");
                final int length = makeupItemJsonArray.length();

                makeupItems = new ArrayList<>(length);
                for (int i = 0; i < length; ++i) {
                    MakeupItem makeupItem = null;
                    try {
                        makeupItem = new MakeupItem(makeupItemJsonArray.getJSONObject(i));
                    } catch (Exception ignore) {

                    }
                    makeupItems.add(makeupItem);
                }
            }

            if (json.has("subCategoryList")) {
                JSONArray subCategoryJsonArray = json.getJSONArray("subCategoryList");
                final int length = subCategoryJsonArray.length();

                subCategories = new ArrayList<>(length);
                for (int i = 0; i < length; i++) {
                    MakeupCategory subCategory = null;
                    try {
                        // Recursive call: each nested category parses its own items and
                        // subcategories, so the depth follows the JSON nesting.
                        subCategory = new MakeupCategory(subCategoryJsonArray.getJSONObject(i));
                    } catch (Exception ignore) {

                    }
                    subCategories.add(subCategory);
                }
            }

        }

        public long getCategoryId() {
            return categoryId;
        }

        public long getLastModified() {
            return lastModified;
        }

        public long categoryId;
        public long lastModified;
        public String internalName;
        public List<MakeupItem> makeupItems;
        public List<MakeupCategory> subCategories;

        public void setSubCategories(List<MakeupCategory> subCategories) {
            this.subCategories = subCategories;
        }

        /** Whether the category changed since the copy stored before (MakeupCategoryMetadataCache sets it). */
        public boolean changed;

        public void setChanged(boolean changed) {
            this.changed = changed;
        }
    }

    /**
     * Makeup Item
     */
    public static class MakeupItem {

        public MakeupItem(JSONObject json) throws JSONException {
            // mkId and lastModified are required and throw if absent, while optString gives an
            // empty string for a missing guid.
            mkId = json.getLong("mkId");
            guid = json.optString("guid");
            lastModified = json.getLong("lastModified");
        }

        public String getGuid() {
            return guid;
        }

        public long getLastModified() {
            return lastModified;
        }

        public long getMkId() {
            return mkId;
        }

        public long mkId;
        public String guid;
        public long lastModified;
    }

    public MakeupItemTree tree = null;

    public GetTreeResponse() {

    }

    public GetTreeResponse(MakeupItemTree tree) {
        this.tree = tree;
    }

    public GetTreeResponse(String rawResponse) {
        super(rawResponse);
        if (status != YMKNetworkAPI.ResponseStatus.OK) {
            tree = null;
            return;
        }

        tree = new MakeupItemTree(json);
    }

    public MakeupItemTree getTree() {
        return tree;
    }
}
