/*
 * Reports download parts that needed retries. TimeoutReporter walks each part of a download result
 * and immediately sends one event per part that has retry data. Within an event, retryIndexes
 * values go under connection_timeout_N and retryLabels values go under read_timeout_N, numbered
 * from 1.
 */
package com.torletro.youcammakeup.clflurry;

import com.pf.common.downloader.MultiPartTaskManager;
import com.pf.common.utility.CollectionUtils;

import java.util.HashMap;
import java.util.Map;

public class DownloadPartTimeoutEvent extends FlurryBaseEvent {

    private static final String EVENT_NAME = "YMK_download_part_timeout";

    public DownloadPartTimeoutEvent(MultiPartTaskManager.PartResult partResult) {
        super(EVENT_NAME);
        Map<String, String> params = new HashMap<>();
        params.put("ver", "1");
        // Keys are 1-based. For example, retryIndexes [3, 5] give connection_timeout_1="3" and
        // connection_timeout_2="5".
        for (int i = 0; i < partResult.retryIndexes.size(); i++) {
            params.put("connection_timeout_" + (i + 1),
                    Integer.toString(partResult.retryIndexes.get(i)));
        }
        for (int i = 0; i < partResult.retryLabels.size(); i++) {
            params.put("read_timeout_" + (i + 1),
                    Integer.toString(partResult.retryLabels.get(i)));
        }
        finalizeParams(params);
    }

    public static final class TimeoutReporter {
        public final MultiPartTaskManager.DownloadResult result;

        public TimeoutReporter(MultiPartTaskManager.DownloadResult result) {
            this.result = result;
        }

        public void runTimeouts() {
            for (MultiPartTaskManager.PartResult partResult : result.parts) {
                // Parts with both retry lists empty are skipped and produce no event.
                if (CollectionUtils.isCollectionEmpty(partResult.retryIndexes) &&
                        CollectionUtils.isCollectionEmpty(partResult.retryLabels)) {
                    continue;
                }
                new DownloadPartTimeoutEvent(partResult).sendImmediately();
            }
        }
    }
}
