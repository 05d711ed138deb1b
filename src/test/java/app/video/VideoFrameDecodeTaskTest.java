/*
 * Checks that the decode task reads a video's width, height and rotation from the file's metadata
 * and hands them to its info callback. It also checks that a file with no metadata throws before
 * that callback runs. Robolectric's metadata retriever shadow serves the values registered for
 * each path.
 */
package app.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.media.MediaMetadataRetriever;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

@RunWith(RobolectricTestRunner.class)
public class VideoFrameDecodeTaskTest {

    @Test
    public void videoInfoIsReportedFromTheFileMetadata() {
        String path = "/sdcard/clip.mp4";
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1920");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1080");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "90");
        // Lambdas can't assign locals, so this array carries the reported width, height and
        // rotation out of the callback.
        int[] info = new int[3];
        new VideoFrameDecodeTask(path, (w, h, r) -> {
            info[0] = w;
            info[1] = h;
            info[2] = r;
        }, frame -> {
        }).decodeVideoInfo(path);
        assertArrayEquals(new int[]{1920, 1080, 90}, info);
    }

    @Test
    public void missingMetadataFailsWithoutReporting() {
        int[] calls = new int[1];
        try {
            // No metadata is registered for this path, so the call must throw and the counter must
            // stay at 0.
            new VideoFrameDecodeTask("/sdcard/none.mp4", (w, h, r) -> calls[0]++, frame -> {
            }).decodeVideoInfo("/sdcard/none.mp4");
            fail();
        } catch (RuntimeException expected) {
            assertEquals(0, calls[0]);
        }
    }
}
