/*
 * A part task for the fetched-length path. When it starts, it signals the manager's part-start
 * future and skips itself if the first task has already downloaded this far; otherwise it limits
 * itself to its own byte range.
 */
package com.pf.common.downloader;

import com.pf.common.utility.Log;

public class ContentLengthPartTask extends DownloadTask {

    public final ContentLengthHandler handler;
    public final Integer fileLength;
    public final int partCount;
    public final int partIndex;

    public ContentLengthPartTask(
        ContentLengthHandler handler,
        Task.TaskBuilder taskBuilder,
        int type, int partIndex,
        Integer fileLength,
        int partCount) {
        super(taskBuilder, type);
        this.handler = handler;
        this.partIndex = partIndex;
        this.fileLength = fileLength;
        this.partCount = partCount;
    }

    @Override
    public void prepare() {
        Log.debug(MultiPartTaskManager.TAG, "[#" + MultiPartTaskManager.getInstanceId(this.handler.manager) + "] notifyPartStart::addDownloadTasksAfterRetrieveContentLength() #" + this.partIndex);

        MultiPartTaskManager.notifyCompletion(this.handler.manager);

        // checkPart throws a finished abort when the first task has already reached this part
        // index, which ends prepare before setPartition.
        MultiPartTaskManager.checkPart(this.handler.task, this.fileLength, this.partCount, this.partIndex);
        setPartition(partIndex, this.fileLength, this.partCount);
    }
}
