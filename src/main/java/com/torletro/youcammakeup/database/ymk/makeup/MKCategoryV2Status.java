/*
 * Builds an in-memory tree of makeup category status from a JSON object, keeping the source object
 * for later use. The top level holds a lastModified stamp, a list of parent categories and a list
 * of categories. Each category parses its own subcategories recursively, so the tree can go to any
 * depth. Lists hold categories in JSON order, and maps index the same objects by categoryId. Bad
 * top-level entries are dropped one at a time, but a missing top-level lastModified or array
 * aborts the whole parse.
 */
package com.torletro.youcammakeup.database.ymk.makeup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.torletro.youcammakeup.database.ymk.DatabaseEntityBase;

public class MKCategoryV2Status {

    public enum CategoryMode {
        New, Top, Normal;
        /**
         * Returns a new array on each call, in declaration order.
         */
        public static CategoryMode[] allModes() {
            return new CategoryMode[]{New, Top, Normal};
        }
    }

    public static class Category extends DatabaseEntityBase {
        public long categoryId;
        public long maxMkId;
        public CategoryMode mode;
        public boolean showNew;
        public long lastModified;

        public List<Category> subCategories;
        public Map<Long, Category> subCategoryMap;

        /**
         * Numeric fields are read as strings and parsed to long, so a non-numeric value throws
         * NumberFormatException.
         */
        public Category(JSONObject json) throws JSONException {
            categoryId = Long.parseLong(json.getString("categoryId"));
            maxMkId = Long.parseLong(json.getString("maxMkId"));
            String modeString = json.getString("mode");
            // Matching is exact and case-sensitive: "New" gives New, while "new" or any other text
            // falls back to Normal.
            if (modeString.equals("New")) {
                mode = CategoryMode.New;
            } else if (modeString.equals("Top")) {
                mode = CategoryMode.Top;
            } else {
                mode = CategoryMode.Normal;
            }
            showNew = json.getBoolean("showNew");
            lastModified = Long.parseLong(json.getString("lastModified"));

            // The key must be present, or this throws. Any exception here or in a nested
            // subcategory propagates up, so the top-level loop drops the whole category. With an
            // empty array both subcategory fields stay null.
            JSONArray subCategoryList = json.getJSONArray("subCategoryList");
            if (subCategoryList != null && subCategoryList.length() > 0) {
                subCategories = new ArrayList<>(subCategoryList.length());
                subCategoryMap = new HashMap<>(subCategoryList.length());
                for (int i = 0; i < subCategoryList.length(); i++) {
                    Category category = new Category(subCategoryList.getJSONObject(i));
                    subCategories.add(category);
                    // If two subcategories share an id, the map keeps the later one, but the list
                    // keeps both.
                    subCategoryMap.put(category.getCategoryId(), category);
                }
            }
        }

        public long getCategoryId() {
            return categoryId;
        }

        public CategoryMode getMode() {
            return mode;
        }

        public boolean isShowNew() {
            return showNew;
        }

        public Map<Long, Category> getSubCategoryMap() {
            return subCategoryMap;
        }
    }

    public static class ParentCategory {
        public long parentCategoryId;
        public long lastModified;

        /**
         * Both ids are required, and each is parsed from its string form.
         */
        public ParentCategory (JSONObject json) throws JSONException {
            parentCategoryId = Long.parseLong(json.getString("parentCategoryId"));
            lastModified = Long.parseLong(json.getString("lastModified"));
        }
    }

    public JSONObject json;
    public long lastModified;
    public List<ParentCategory> parentCategories;
    public List<Category> categories;
    public Map<Long, Category> categoryMap;

    public MKCategoryV2Status(JSONObject json) throws JSONException {
        this.json = json;

        // A missing or non-numeric stamp here escapes the constructor, so no status object is
        // built.
        lastModified = Long.parseLong(json.getString("lastModified"));

        JSONArray categoryListJson = json.getJSONArray("categoryList");
        // When an array is empty, its list and map stay null rather than empty.
        if (categoryListJson != null && categoryListJson.length() > 0) {
            parentCategories = new ArrayList<>(categoryListJson.length());
            for (int i = 0; i < categoryListJson.length(); ++i) {
                // A bad parent entry is skipped silently, and the rest still load.
                try {
                    ParentCategory parentCategory = new ParentCategory(categoryListJson.getJSONObject(i));
                    parentCategories.add(parentCategory);
                } catch (Exception e) {}
            }
        }

        JSONArray categoryJson = json.getJSONArray("category");
        if (categoryJson != null && categoryJson.length() > 0) {
            categories = new ArrayList<>(categoryJson.length());
            categoryMap = new HashMap<>(categoryJson.length());
            for (int i = 0; i < categoryJson.length(); ++i) {
                // A failure anywhere in a category's subtree skips only that category.
                try {
                    Category category = new Category(categoryJson.getJSONObject(i));
                    categories.add(category);
                    categoryMap.put(category.getCategoryId(), category);
                } catch (Exception e) {}
            }
        }
    }

    /**
     * May be null when the category array was empty.
     */
    public List<Category> getCategories() {
        return categories;
    }

    public Map<Long, Category> getCategoryMap() {
        return categoryMap;
    }

    public long getLastModified() {
        return lastModified;
    }

    public JSONObject getJson() {
        return json;
    }

}
