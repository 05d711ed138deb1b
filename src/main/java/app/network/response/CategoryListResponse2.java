/*
 * Parses a category list reply into CategoryMetadata objects plus the server's totalCount. This
 * happens only when the inherited status is OK; otherwise categories is null and totalCount is 0.
 * The no-arg constructor and the setters let callers fill an instance by hand instead of from
 * JSON.
 */
package app.network.response;

import app.metadata.CategoryMetadata;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryListResponse2 extends BaseResponse {
    public Collection<CategoryMetadata> categories;
    public int totalCount;

    public CategoryListResponse2() {
        super();
    }


    public CategoryListResponse2(String rawResponse) throws JSONException {
        super(rawResponse);

        // On a non-OK status the JSON body is never read, so callers must expect null categories
        // and a count of 0 here.
        if (status != YMKNetworkAPI.ResponseStatus.OK) {
            categories = null;
            totalCount = 0;
            return;
        }
        final JSONArray categoryListJson = json.getJSONArray("categoryList");
        final int numberOfCategories = categoryListJson.length();

        categories = new ArrayList<>(numberOfCategories);
        for (int i = 0; i < numberOfCategories; ++i) {
            // The cast sits outside the try, so an element that is not a JSON object throws out of
            // the constructor instead of being skipped.
            final JSONObject category = (JSONObject) categoryListJson.get(i);
            try {
                final CategoryMetadata categoryMeta = new CategoryMetadata(category);
                categories.add(categoryMeta);
            } catch (Exception e) {
                // A failed entry becomes a null placeholder, so the collection keeps one slot per
                // JSON element and its size equals the array length; consumers must skip nulls.
                categories.add(null);
            }
        }
        // Read after the loop, so a missing totalCount throws JSONException even when every
        // category parsed.
        totalCount = json.getInt("totalCount");
    }

    public Collection<CategoryMetadata> getCategories() {
        return categories;
    }

    public void setCategories(final Collection<CategoryMetadata> categories) {
        this.categories = categories;
    }

    public void setTotalCount(final int totalCount) {
        this.totalCount = totalCount;
    }
}
