/*
 * Reports one makeup item's download back to the helper that started it, using the helper's
 * category and the item's id in each message. Availability, failure and cancellation are logged.
 * Availability also bumps the helper's shared counter and shows a progress toast. Start, part
 * progress, finish, resume and complete do nothing.
 */
package com.torletro.youcammakeup.pages.moreview;

import com.torletro.youcammakeup.database.ymk.makeup.MakeupItemMetadata;
import com.torletro.youcammakeup.utility.ToastUtils;
import com.pf.common.downloader.MultiPartTaskManager;
import com.pf.common.utility.Log;

public class DownloadCallback implements com.pf.common.network.DownloadListener {

    private final ExtrasCategoryDownloadHelper helper;
    private final MakeupItemMetadata metadata;

    public DownloadCallback(ExtrasCategoryDownloadHelper helper, MakeupItemMetadata metadata) {
        this.helper = helper;
        this.metadata = metadata;
    }

    @Override
    public void onStart() {

    }

    /**
     * Increments the counter shared by every callback this helper created. For example, when the
     * third of 30 items in the first group becomes available, the toast reads "category: 3/30".
     * The total always comes from the helper's first item group.
     */
    public void onAvailable() {
        Log.info("ExtrasCategoryDownloadHelper", helper.getCategoryType() + ": " + metadata.getId() + " onAvailable");
        ToastUtils.showToastMessageDefaultGravity(helper.getCategoryType() + ": " + ExtrasCategoryDownloadHelper.getDownloadedCount(helper).incrementAndGet() + "/" + helper.getFirstItemCount());
    }

    @Override
    public void onError(Throwable throwable) {
        // Failures are only logged and do not advance the counter, so the toast count can stay
        // below the total.
        Log.error("ExtrasCategoryDownloadHelper", helper.getCategoryType() + ": " + metadata.getId() + " onFailed", throwable);
    }

    @Override
    public void onPartProgress(MultiPartTaskManager.DownloadResult result) {

    }

    @Override
    public void onFinish() {

    }

    /** DownloadMakeupHelper reports the installed, available item through onPause. */
    @Override
    public void onPause() {
        onAvailable();
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onCancel() {
        Log.info("ExtrasCategoryDownloadHelper", helper.getCategoryType() + ": " + metadata.getId() + " onAbort");
    }

    public void onComplete() {

    }
}
