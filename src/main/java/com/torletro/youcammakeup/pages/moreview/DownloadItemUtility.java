/*
 * Finds one category in the stored makeup tree, gathers its items into groups, fetches their
 * metadata by guid and downloads each item's files. loadItemGroups searches the tree depth first
 * for the category and flattens it and its sub categories into groups in pre-order. Callers pass
 * the groups' tree items to loadMetadatas, using PageInfo to page through them. They then hand
 * each metadata to ItemDownloader.download, which passes every download event on to the given
 * callback and reports errors and finishes to the DownloadListener.
 */
package com.torletro.youcammakeup.pages.moreview;

import android.content.Context;

import com.torletro.youcammakeup.BaseFragmentActivity;
import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.database.ymk.makeup.MakeupItemMetadata;
import com.torletro.youcammakeup.database.ymk.types.CategoryType;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadMakeupHelper;
import com.torletro.youcammakeup.utility.networkcache.MakeupItemTreeManager;
import com.pf.common.downloader.MultiPartTaskManager;
import com.pf.common.network.NetworkTaskManager;

import app.network.response.GetTreeResponse;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;

/**
 * Downloads the makeup items of one category of the makeup tree (the test settings' "download
 * more makeup"): the category's items in groups, their metadata page by page, then each item's
 * files.
 */
public final class DownloadItemUtility {

    /** The category whose items are downloaded. */
    public interface CategoryProvider {
        CategoryType getCategoryType();

        MakeupItemMetadata getItemMetadata(int position);

        long getCategoryId();

        Context getContext();
    }

    /** Reports each item's download. */
    public interface DownloadListener {
        void onProgress(MakeupItemMetadata metadata, double progress);

        void onError(MakeupItemMetadata metadata, Throwable throwable);

        void onComplete(MakeupItemMetadata metadata);
    }

    /** Carries the listener of the downloads. */
    public static final class DownloadBuilder {
        public DownloadListener listener;

        /**
         * Returns this so the call can be chained onto construction.
         */
        public DownloadBuilder setListener(DownloadListener listener) {
            this.listener = listener;
            return this;
        }
    }

    /** One item of the tree. */
    public static final class ItemInformation {
        public final MakeupItemTreeManager.TreeItem treeItem;

        public ItemInformation(MakeupItemTreeManager.TreeItem treeItem) {
            this.treeItem = treeItem;
        }
    }

    /** The items of one category of the tree. */
    public static final class ItemGroup {
        public final long categoryId;
        public final List<ItemInformation> itemInformations = new ArrayList<>();

        public ItemGroup(long categoryId) {
            this.categoryId = categoryId;
        }
    }

    /** A page of items: the first item's position and the page size; advance() moves to the next page. */
    public static final class PageInfo {
        /**
         * Position of the page's first item in the full item list; only advance changes it here.
         */
        public int offset;
        public int count;

        public void advance() {
            // Adds the page size, e.g. offset 0 and count 20 give 20, then 40; a count of 0 leaves
            // the offset where it is.
            offset += count;
        }
    }

    public final CategoryProvider provider;
    public final Globals.ActivityType activityType;
    public final MakeupItemTreeManager.DisplayMakeupType displayType;
    public final DownloadBuilder builder;

    /**
     * Stores its arguments without checking them; displayType decides which stored tree
     * loadItemGroups reads.
     */
    public DownloadItemUtility(CategoryProvider provider, Globals.ActivityType activityType,
                               MakeupItemTreeManager.DisplayMakeupType displayType, DownloadBuilder builder) {
        this.provider = provider;
        this.activityType = activityType;
        this.displayType = displayType;
        this.builder = builder;
    }

    /**
     * The category's items as they stand in the stored makeup tree: its own items first, then one
     * group for each sub category. An unknown category, or no stored tree, gives no groups.
     */
    public Single<List<ItemGroup>> loadItemGroups(long categoryId) {
        // fromCallable reads the tree only when subscribed, on the subscriber's scheduler, and an
        // exception thrown while reading reaches the Single as an error.
        return Single.fromCallable(() -> {
            List<ItemGroup> groups = new ArrayList<>();
            GetTreeResponse.MakeupItemTree tree = MakeupItemTreeManager.INSTANCE.getTree(displayType);
            // With no stored tree the search is skipped and the result is an empty list.
            GetTreeResponse.MakeupCategory category = tree == null ? null : findCategory(tree.getCategories(), categoryId);
            if (category != null) {
                addGroups(category, groups);
            }
            return groups;
        });
    }

    /**
     * Checks each category before its sub categories and before its later siblings, so if an id
     * appears twice, the first one met in that order wins. A null list at any level counts as no
     * match.
     */
    private static GetTreeResponse.MakeupCategory findCategory(List<GetTreeResponse.MakeupCategory> categories, long categoryId) {
        if (categories == null) {
            return null;
        }
        for (GetTreeResponse.MakeupCategory category : categories) {
            if (category.getCategoryId() == categoryId) {
                return category;
            }
            GetTreeResponse.MakeupCategory found = findCategory(category.getSubCategories(), categoryId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Adds the category's group before the groups of its children. For example, A with item a1 and
     * children B (item b1) and C (no items) gives [A:[a1], B:[b1], C:[]]. A category with null
     * items still gets an empty group, and recursion is as deep as the tree.
     */
    private static void addGroups(GetTreeResponse.MakeupCategory category, List<ItemGroup> groups) {
        ItemGroup group = new ItemGroup(category.getCategoryId());
        if (category.getMakeupItems() != null) {
            for (GetTreeResponse.MakeupItem item : category.getMakeupItems()) {
                group.itemInformations.add(new ItemInformation(MakeupItemTreeManager.TreeItem.of(item)));
            }
        }
        groups.add(group);
        if (category.getSubCategories() != null) {
            for (GetTreeResponse.MakeupCategory child : category.getSubCategories()) {
                addGroups(child, groups);
            }
        }
    }

    /** The metadata of the items, fetched by their guids. */
    public Single<List<MakeupItemMetadata>> loadMetadatas(List<MakeupItemTreeManager.TreeItem> items) {
        // Guids keep the order of the items and any duplicates, and an empty list sends an empty
        // guid list.
        List<String> guids = new ArrayList<>();
        for (MakeupItemTreeManager.TreeItem item : items) {
            guids.add(item.guid);
        }
        // Fetches on the default channel at normal priority, and the returned Single comes from
        // the helper as it is.
        return DownloadMakeupHelper.downloadMakeups(guids, false, NetworkTaskManager.TaskPriority.NORMAL,
                ChannelUnit.getDefaultChannelId());
    }

    /** Downloads an item's files; the listener hears how each item ends. */
    public static final class ItemDownloader {
        public final BaseFragmentActivity activity;
        public final DownloadListener listener;

        public ItemDownloader(BaseFragmentActivity activity, DownloadListener listener) {
            this.activity = activity;
            this.listener = listener;
        }

        public void download(long categoryId, CategoryType categoryType, MakeupItemMetadata metadata,
                             com.pf.common.network.DownloadListener callback) {
            // The handle carries the item's metadata and category id, and submit starts the
            // download.
            DownloadMakeupHelper.DownloadMakeupHandleBuilder.of(metadata)
                    .setCategoryId(categoryId)
                    .setListener(new com.pf.common.network.DownloadListener() {
                        @Override
                        public void onStart() {
                            callback.onStart();
                        }

                        @Override
                        public void onPause() {
                            callback.onPause();
                        }

                        @Override
                        public void onError(Throwable t) {
                            // The callback hears the error before the listener does; both are
                            // called without a null check, so neither may be null.
                            callback.onError(t);
                            listener.onError(metadata, t);
                        }

                        @Override
                        public void onPartProgress(MultiPartTaskManager.DownloadResult result) {
                            callback.onPartProgress(result);
                        }

                        @Override
                        public void onResume() {
                            callback.onResume();
                        }

                        @Override
                        public void onCancel() {
                            callback.onCancel();
                        }

                        @Override
                        public void onFinish() {
                            // Completion reaches the listener only after the callback's onFinish
                            // returns, and an exception thrown by the callback would stop the
                            // listener from hearing it.
                            callback.onFinish();
                            listener.onComplete(metadata);
                        }
                    })
                    .submit();
        }
    }
}
