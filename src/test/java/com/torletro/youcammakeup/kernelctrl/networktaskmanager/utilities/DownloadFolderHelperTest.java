/*
 * Checks where DownloadFolderHelper places item downloads, thumbnails and temporary files, using
 * one fixed URL whose last path segment is a.png. Item downloads go under the app data folder in
 * download/<type>/<id>_<version>; thumbnails go under the app cache folder's <type>/thumbnail/
 * folder, in a subfolder named by the request's last argument or else its id. Temp downloads each
 * get their own folder under the temp dir, and a channel's cached file is created on request.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTask;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.URI;

@RunWith(RobolectricTestRunner.class)
public class DownloadFolderHelperTest {

    private static final URI URL = URI.create("https://cdn.example/pack/a.png");

    @Test
    public void pathsNameTheItemsFolderAndFile() {
        String root = Globals.getAppDataFolder();
        // With id 42, type look and version 3.0 the folder is download/look/42_3.0; the next path
        // appends an underscore and the URL's file name.
        assertEquals(root + "/download/look/42_3.0",
                DownloadFolderHelper.getDownloadPath(new NetworkTask.DownloadRequest("42", "look", URL, "3.0")));
        assertEquals(root + "/download/look/42_3.0_a.png",
                DownloadFolderHelper.getDownloadPathWithFileName(new NetworkTask.DownloadRequest("42", "look", URL, "3.0")));

        String thumbs = Globals.getAppCacheFolder() + "/look/thumbnail/";
        // The file part is a slash, the Java String hashCode of the URL path /pack/a.png, an
        // underscore and the file name; joined after the folder it gives a double slash.
        String file = "/" + "/pack/a.png".hashCode() + "_a.png";
        assertEquals(thumbs + "42" + file,
                DownloadFolderHelper.getThumbnailPath(new YMKNetworkAPI.ThumbnailRequest("42", "look", URL, null)));
        // A non-null fourth argument replaces the id 42 as the thumbnail's folder name.
        assertEquals(thumbs + "banner" + file,
                DownloadFolderHelper.getThumbnailPath(new YMKNetworkAPI.ThumbnailRequest("42", "look", URL, "banner")));
    }

    @Test
    public void eachTempDownloadGetsItsOwnFolder() throws Exception {
        File first = DownloadFolderHelper.createTempDownloadFile(URL);
        File second = DownloadFolderHelper.createTempDownloadFile(URL);
        // isFile shows both files are created on disk, not just named.
        assertTrue(first.isFile() && second.isFile());
        assertEquals("a.png", first.getName());
        assertTrue(first.getPath().startsWith(TempFolderHelper.getTempDir() + "/download/"));
        // Two calls for the same URL keep the file name a.png but differ in parent folder, so two
        // temp downloads of one URL don't share a file.
        assertTrue(!first.getParent().equals(second.getParent()));
    }

    @Test
    public void aChannelZipFileIsMadeForItsDownload() {
        // getCachedFile for the default channel leaves an existing file behind, not just a path.
        assertTrue(DownloadFolderHelper.getCachedFile(URL, ChannelUnit.getDefaultChannelId()).isFile());
    }
}
