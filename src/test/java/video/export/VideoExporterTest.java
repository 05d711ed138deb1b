package video.export;

import static org.junit.Assert.assertEquals;

import android.media.MediaFormat;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VideoExporterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void rotatedVideoRaisedToHigherFpsIsEncodedAtItsShownSize() throws Exception {
        String source = folder.newFile("portrait.mp4").getPath();
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 24);
        format.setInteger(MediaFormat.KEY_ROTATION, 90);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(source), format, new byte[1024]);

        VideoExporter exporter = new VideoExporter();
        // 24 fps raised to at least 30 fps at the same size: the frames go through the GL pipeline.
        exporter.export(RuntimeEnvironment.getApplication(), source, folder.getRoot().getPath() + "/out.mp4",
                0.0, 1_000_000.0, null, 30, null, null, null, 60, true);
        MediaFormat encoded = exporter.getEncoder().getOutputFormat();
        exporter.cancel();

        // The source is shown 1080 wide and 1920 high, and the GL path sets no rotation hint.
        assertEquals(1080, encoded.getInteger(MediaFormat.KEY_WIDTH));
        assertEquals(1920, encoded.getInteger(MediaFormat.KEY_HEIGHT));
    }
}
