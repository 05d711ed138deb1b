/*
 * A download listener that only logs. Errors are logged with the item id and the throwable,
 * completions with the item id, and progress updates are ignored.
 */
package com.torletro.youcammakeup.activity;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.database.ymk.makeup.MakeupItemMetadata;
import com.torletro.youcammakeup.pages.moreview.DownloadItemUtility;
import com.pf.common.utility.Log;

public class DownloadLogListener implements DownloadItemUtility.DownloadListener {

    public final TestSettingActivity2 activity;

    public DownloadLogListener(TestSettingActivity2 activity) {
        this.activity = activity;
    }

    /**
     * Progress reports are dropped, so no log line is written per update.
     */
    @Override
    public void onProgress(@NonNull MakeupItemMetadata metadata, double v) {

    }

    @Override
    public void onError(@NonNull MakeupItemMetadata metadata, Throwable throwable) {
        Log.e("TestSettingActivity2", "downloadMoreMakeup error " + metadata.getId(), throwable);
    }

    @Override
    public void onComplete(@NonNull MakeupItemMetadata metadata) {
        Log.d("TestSettingActivity2", "downloadMoreMakeup completes " + metadata.getId());
    }
}
