package com.torletro.youcammakeup.utility.networkcache;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.pf.common.AppContext;

import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.cache.JsonPreferenceCacheProvider;
import app.network.response.DbProvider;
import app.network.response.GetTreeResponse;

/**
 * The makeup item tree of each display type (all, live camera, photo edit): the tree last received,
 * the status times it was received under (so a cache knows when it is stale) and the map from each
 * category to the top-level tab it sits in.
 */
public final class MakeupItemTreeManager {
    public static final MakeupItemTreeManager INSTANCE = new MakeupItemTreeManager();

    private static final String PREFS = "MAKEUP_ITEM_TREE_MANAGER";

    private final Map<DisplayMakeupType, GetTreeResponse.MakeupItemTree> trees = new EnumMap<>(DisplayMakeupType.class);
    private final Map<Long, Long> tabCategoryMap = new HashMap<>();

    private MakeupItemTreeManager() {
    }

    /** The kinds of makeup tree the server sends. */
    public enum DisplayMakeupType {
        All,
        Live,
        Edit;

        /** The JSON cache the tree of this type is stored in. */
        public JsonPreferenceCacheProvider getCache() {
            CacheProviders.JSONCacheProviders providers = CacheProviders.JSONCacheProviders.INSTANCE;
            switch (this) {
                case Live:
                    return providers.liveTree;
                case Edit:
                    return providers.editTree;
                default:
                    return providers.fullTree;
            }
        }
    }

    private static SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * True when the tree of the type was stored under the same category-status and tree times as the
     * given ones.
     */
    public synchronized boolean isTreeUpToDate(DisplayMakeupType type, long categoryLastModified, long treeLastModified) {
        SharedPreferences prefs = prefs();
        String prefix = type.name();
        return prefs.contains(prefix + "_CATEGORY_LAST_MODIFIED")
                && prefs.getLong(prefix + "_CATEGORY_LAST_MODIFIED", 0L) == categoryLastModified
                && prefs.getLong(prefix + "_TREE_LAST_MODIFIED", 0L) == treeLastModified;
    }

    /** Keeps the tree of the type with the status times it came with, and maps its categories to tabs. */
    public synchronized void updateTree(DisplayMakeupType type, @Nullable DbProvider status, @Nullable GetTreeResponse.MakeupItemTree tree) {
        if (tree != null) {
            trees.put(type, tree);
        } else {
            trees.remove(type);
        }
        long categoryLastModified = Long.MAX_VALUE;
        long treeLastModified = Long.MAX_VALUE;
        if (status != null) {
            if (status.getCategoryStatus() != null) {
                categoryLastModified = status.getCategoryStatus().getLastModified();
            }
            if (status.getMeta() != null) {
                treeLastModified = status.getMeta().getLastModified();
            }
        }
        prefs().edit()
                .putLong(type.name() + "_CATEGORY_LAST_MODIFIED", categoryLastModified)
                .putLong(type.name() + "_TREE_LAST_MODIFIED", treeLastModified)
                .apply();
        rebuildTabCategoryMap();
    }

    @Nullable
    public synchronized GetTreeResponse.MakeupItemTree getTree(DisplayMakeupType type) {
        return trees.get(type);
    }

    private void rebuildTabCategoryMap() {
        tabCategoryMap.clear();
        for (GetTreeResponse.MakeupItemTree tree : trees.values()) {
            List<GetTreeResponse.MakeupCategory> tabs = tree.getCategories();
            if (tabs == null) {
                continue;
            }
            for (GetTreeResponse.MakeupCategory tab : tabs) {
                mapToTab(tab, tab.getCategoryId());
            }
        }
    }

    private void mapToTab(GetTreeResponse.MakeupCategory category, long tabId) {
        tabCategoryMap.put(category.getCategoryId(), tabId);
        List<GetTreeResponse.MakeupCategory> children = category.getSubCategories();
        if (children != null) {
            for (GetTreeResponse.MakeupCategory child : children) {
                mapToTab(child, tabId);
            }
        }
    }

    /** Category id -> the id of the top-level tab category it belongs to. */
    public synchronized Map<Long, Long> getTabCategoryMap() {
        return Collections.unmodifiableMap(new HashMap<>(tabCategoryMap));
    }

    /** Forgets the trees and their status times, so every tree is fetched again. */
    public synchronized void clearCache() {
        trees.clear();
        tabCategoryMap.clear();
        prefs().edit().clear().apply();
    }

    /** An item the tree lists, by id. */
    public static class ItemKey {
        public final long id;

        public ItemKey(long id) {
            this.id = id;
        }
    }

    /** A category of the tree with the version it was listed in. */
    public static class CategoryInfo {
        public final long categoryId;
        public final long version;

        public CategoryInfo(long categoryId, long version) {
            this.categoryId = categoryId;
            this.version = version;
        }
    }

    /** A category of the tree with the time it last changed. */
    public static class CategoryEntry {
        public final long id;
        public final long lastModified;

        public CategoryEntry(long id, long lastModified) {
            this.id = id;
            this.lastModified = lastModified;
        }
    }

    /** An item of the tree with the time it last changed. */
    public static class ItemEntry {
        public final long id;
        public final long lastModified;

        public ItemEntry(long id, long lastModified) {
            this.id = id;
            this.lastModified = lastModified;
        }
    }

    /** A node of the item tree. */
    public static class ItemNode {
        public final long id;

        public ItemNode(long id) {
            this.id = id;
        }
    }

    /** A node of the category tree. */
    public static class CategoryNode {
        public final long id;

        public CategoryNode(long id) {
            this.id = id;
        }
    }

    /** An item of the tree to download. */
    public static class TreeItem {
        public final long id;
        public final String guid;
        public final long lastModified;

        public TreeItem(long id, String guid, long lastModified) {
            this.id = id;
            this.guid = guid;
            this.lastModified = lastModified;
        }

        public static TreeItem of(GetTreeResponse.MakeupItem item) {
            return new TreeItem(item.getMkId(), item.getGuid(), item.getLastModified());
        }
    }
}
