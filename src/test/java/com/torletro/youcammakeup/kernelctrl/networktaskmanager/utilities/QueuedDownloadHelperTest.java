/*
 * Checks that a QueuedMakeupItem created from MakeupItemMetadata parsed from JSON passes the
 * item's downloadFileSize on as the fileSize of its download request. The JSON holds only id,
 * guid, type and size.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities;

import static org.junit.Assert.assertEquals;

import com.torletro.youcammakeup.database.ymk.makeup.MakeupItemMetadata;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QueuedDownloadHelperTest {

    @Test
    public void aQueuedMakeupDownloadCarriesTheItemsFileSize() throws Exception {
        MakeupItemMetadata item = new MakeupItemMetadata(new JSONObject("{\"mkId\":1,\"guid\":\"look-1\",\"type\":\"look\",\"downloadFileSize\":2048}"));

        QueuedDownloadHelper.QueuedMakeupItem queued = QueuedDownloadHelper.QueuedMakeupItem.create(item);

        // 2048 is the downloadFileSize in the JSON above.
        assertEquals(2048, QueuedDownloadHelper.QueuedMakeupItem.getRequest(queued).fileSize);
    }
}
