/*
 * Checks that when a download callback reports a look item as deleted, it removes the item's
 * makeup folder on the given channel, along with the files inside it.
 */
package com.torletro.youcammakeup.camera.panel;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torletro.youcammakeup.database.ymk.makeup.MakeupItemMetadata;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MakeupItemDownloaderTest {

    @Test
    public void aFailedLookDownloadRemovesTheFolderItWroteOnItsChannel() throws Exception {
        // A minimal look item; its mkId, GUID and type are all the test supplies.
        MakeupItemMetadata item = new MakeupItemMetadata(new JSONObject("{\"mkId\":1,\"guid\":\"look-1\",\"type\":\"look\"}"));
        ChannelUnit.ChannelId channel = ChannelUnit.getDefaultChannelId();
        // The path comes from the same helper and channel the callback is given, so both point at
        // one folder.
        File folder = new File(DownloadFolderHelper.getMakeupDir(item, channel));
        folder.mkdirs();
        // A file inside makes the folder non-empty, so it can only vanish if its contents go too.
        new File(folder, "part.zip").createNewFile();
        assertTrue(folder.exists());

        // Built with null as the first argument; only the channel matters for this callback.
        new MakeupItemDownloader.DownloadCallback(null, channel).onItemDeleted(item);

        assertFalse(folder.exists());
    }
}
