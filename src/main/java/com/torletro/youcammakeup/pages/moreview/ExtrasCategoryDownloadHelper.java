/*
 * Downloads every item of one makeup category in three stages. loadCategoryItems fetches the
 * category's item groups and hands them to onItemsLoaded, which stores them and starts paging.
 * Only the first group's items are split into pages of 30, and each page's metadata is fetched
 * concurrently. Once all pages are in, one download per metadata starts, each with its own
 * DownloadCallback. The downloadedCount counter is shared by those callbacks and measured against
 * getFirstItemCount for progress. The listener passed to the constructor is given to both the
 * group loader and the per-item downloader.
 */
package com.torletro.youcammakeup.pages.moreview;

import android.content.Context;

import com.torletro.youcammakeup.BaseFragmentActivity;
import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.database.ymk.makeup.MakeupItemMetadata;
import com.torletro.youcammakeup.database.ymk.types.CategoryType;
import com.torletro.youcammakeup.unit.BusySession;
import com.torletro.youcammakeup.utility.networkcache.MakeupItemTreeManager;
import com.pf.common.rx.hangup.RxHangUpSingle;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;
import com.pf.common.rx.ErrorHandler;

public class ExtrasCategoryDownloadHelper implements DownloadItemUtility.CategoryProvider {

    private static final String TAG = "ExtrasCategoryDownloadHelper";

    /**
     * Page size for metadata requests. A group of 65 items gives ceil(65/30) = 3 pages.
     */
    private static final int BATCH_METADATA_COUNT = 30;
    public final CategoryType categoryType;
    public final DownloadItemUtility.ItemDownloader metadataDownloader;
    public final DownloadItemUtility downloader;
    public final List<DownloadItemUtility.ItemGroup> items;
    public final BaseFragmentActivity activity;

    /**
     * Incremented through getDownloadedCount by every DownloadCallback from this helper. It is
     * atomic so that concurrent increments are not lost.
     */
    public AtomicInteger downloadedCount;

    public ExtrasCategoryDownloadHelper(BaseFragmentActivity activity, CategoryType categoryType, DownloadItemUtility.DownloadListener onCallback) {
        this.activity = activity;
        this.categoryType = categoryType;
        this.items = new ArrayList<>();

        DownloadItemUtility.DownloadBuilder downloadUtilityBuilder = new DownloadItemUtility.DownloadBuilder();
        downloadUtilityBuilder.setListener(onCallback);
        this.downloader = new DownloadItemUtility(this, Globals.ActivityType.ExtraDownloadCategory, MakeupItemTreeManager.DisplayMakeupType.All, downloadUtilityBuilder);
        this.metadataDownloader = new DownloadItemUtility.ItemDownloader(this.activity, onCallback);

        downloadedCount = new AtomicInteger(0);
    }

    public static AtomicInteger getDownloadedCount(ExtrasCategoryDownloadHelper helper) {
        return helper.downloadedCount;
    }

    /**
     * Appends rather than replaces, so groups from repeated loads pile up while paging still reads
     * index 0.
     */
    public void addItems(List<DownloadItemUtility.ItemGroup> items) {
        this.items.addAll(items);
    }

    @Override
    public CategoryType getCategoryType() {
        return this.categoryType;
    }

    @Override
    public MakeupItemMetadata getItemMetadata(int position) {
        return null;
    }

    @Override
    public long getCategoryId() {
        return CategoryType.getCategoryId(this.categoryType);
    }

    @Override
    public Context getContext() {
        return this.activity;
    }

    public Disposable loadCategoryItems() {
        // The busy indicator opens before loading and is closed in doFinally on success, error or
        // disposal. Groups are delivered on the main thread, and errors go to the default handler.
        BusySession session = activity.showBusyIndicator();
        return this.downloader.loadItemGroups(CategoryType.getCategoryId(this.categoryType))
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxHangUpSingle.hangUp(ConditionalGuards.activityCondition(activity)))
                .doFinally(session::close)
                .subscribe(this::onItemsLoaded, ErrorHandler.DEFAULT);
    }

    public int getFirstItemCount() {
        // Requires at least one loaded group; with an empty list, get(0) throws.
        return this.items.get(0).itemInformations.size();
    }

    public final void onItemsLoaded(List<DownloadItemUtility.ItemGroup> items) {
        addItems(items);
        startDownloadPages();
    }

    public final Single<List<MakeupItemMetadata>> loadPage(List<DownloadItemUtility.ItemInformation> downloadItemInformations, DownloadItemUtility.PageInfo pageInfo) {
        // Offset and count are read before advance(), so this page uses the values set by
        // startDownloadPages.
        int offset = pageInfo.offset;
        int pageItemCount = pageInfo.count;
        pageInfo.advance();
        if (offset + pageItemCount > downloadItemInformations.size()) {
            // Trims the last page to the items that remain. With 65 items, offset 60 and count 30,
            // 90 exceeds 65 by 25, so the count becomes 5 and indices 60 to 64 are loaded.
            pageItemCount -= offset + pageItemCount - downloadItemInformations.size();
        }
        List<MakeupItemTreeManager.TreeItem> itemsToDownload = new ArrayList<>();
        for (int loadedItem = offset; loadedItem < offset + pageItemCount; loadedItem++) {
            itemsToDownload.add(downloadItemInformations.get(loadedItem).treeItem);
        }
        return downloader.loadMetadatas(itemsToDownload);
    }

    public final Disposable startDownloadPages() {
        List<DownloadItemUtility.ItemInformation> downloadItemInformations = this.items.get(0).itemInformations;

        List<Single<List<MakeupItemMetadata>>> pageList = new ArrayList<>();
        double totalPage = Math.ceil(downloadItemInformations.size() / (double) BATCH_METADATA_COUNT);
        int offset = 0;
        // An empty group gives zero pages, so merge emits nothing and toList passes an empty list
        // downstream.
        for (int i = 0; i < totalPage; i ++) {
            DownloadItemUtility.PageInfo pageInfo = new DownloadItemUtility.PageInfo();
            pageInfo.offset = offset;
            pageInfo.count = BATCH_METADATA_COUNT;
            offset += BATCH_METADATA_COUNT;
            pageList.add(loadPage(downloadItemInformations, pageInfo));
        }

        // Merge runs the page requests concurrently, so toList collects page lists in completion
        // order. The flattened metadata may therefore not follow the item order. The list of
        // results from downloadMetadatas is discarded.
        return Single.merge(pageList)
            .toList()
            .map(ExtrasCategoryDownloadHelper::flatten)
            .flatMap(this::downloadMetadatas)
            .subscribe(Functions.emptyConsumer(), ErrorHandler.DEFAULT);
    }

    /**
     * Concatenates the inner lists in the order given, one level deep. Raw types let it serve the
     * merged pages of metadata.
     */
    public static List flatten(List listOfLists) {
        List flatList = new ArrayList<>();

        for (List list : (List<List>) listOfLists) {
            flatList.addAll(list);
        }

        return flatList;
    }

    public final SingleSource downloadMetadatas(List<MakeupItemMetadata> makeupItemMetadatas) {
        Log.info(TAG, "makeupItemMetadatas size = " + makeupItemMetadatas.size());
        List<Single<Boolean>> downloadSingles = new ArrayList<>();
        for (MakeupItemMetadata metadata: makeupItemMetadatas) {
            // fromCallable defers each download until the merge subscribes to it.
            downloadSingles.add(Single.fromCallable(() -> downloadItem(metadata)));
        }
        return Single.merge(downloadSingles).toList();
    }

    public final Boolean downloadItem(MakeupItemMetadata metadata) {
        // Returns true as soon as the download is handed to metadataDownloader. Availability,
        // failure and cancellation arrive later through the DownloadCallback.
        metadataDownloader.download(getCategoryId(), getCategoryType(),
            metadata,
            new DownloadCallback(this, metadata));
        return true;
    }
    
}
