/*
 * Continues a download whose length had to be fetched first. Given that length, it either falls
 * back to the lone first task or adds part tasks 1 to n-1, then waits for all of them through the
 * manager's combineParts.
 */
package com.pf.common.downloader;

import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.utility.Log;

import java.util.Collections;

public class ContentLengthHandler implements AsyncFunction<Integer, MultiPartTaskManager.DownloadResult> {

    public final MultiPartTaskManager manager;
    public final long startMillis;
    public final DownloadTask task;

    public ContentLengthHandler(MultiPartTaskManager manager, long startMillis, DownloadTask task) {
        this.manager = manager;
        this.startMillis = startMillis;
        this.task = task;
    }

    @Override
    public ListenableFuture<MultiPartTaskManager.DownloadResult> apply(Integer fileLength) {
        // Zero or below means the length was unknown, the HEAD request failed or ranges are
        // unsupported. Only the first task, already in the tasks list, is run, and nothing is
        // added to downloadTasks.
        if (fileLength <= 0) {
            Log.info(MultiPartTaskManager.TAG, "Invalid file length:" + fileLength);

            return MultiPartTaskManager.waitForParts(manager, MultiPartTaskManager.getTasks(manager));
        }

        Log.debug(MultiPartTaskManager.TAG, "File size=" + fileLength);

        int partCount = MultiPartTaskManager.calculatePartCount(fileLength);

        // Parts are added from the last index down to 1; index 0 is covered by the first task,
        // which downloads without a partition.
        for (int index = partCount - 1; index > 0; --index) {
            int patchIndex = index;
            ContentLengthPartTask task = new ContentLengthPartTask(this,
                MultiPartTaskManager.getTaskBuilder(manager), 2, patchIndex, fileLength, partCount);
            MultiPartTaskManager.addTask(manager, task);
            MultiPartTaskManager.addDownloadTask(manager, task);
        }
        MultiPartTaskManager.addDownloadTask(manager, this.task);

        // Reversing puts downloadTasks in part order. With 3 parts the list goes from [2, 1,
        // first] to [first, 1, 2], so PartResult indexes match part indexes.
        Collections.reverse(MultiPartTaskManager.getDownloadTasks(manager));

        return MultiPartTaskManager.waitForParts(manager, MultiPartTaskManager.getTasks(manager));
    }
}
