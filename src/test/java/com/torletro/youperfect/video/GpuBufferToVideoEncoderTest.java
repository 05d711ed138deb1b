/*
 * Checks the recording-status rules of GpuBufferToVideoEncoder after configure. finish sets STOP,
 * resume moves the status to START only from STOP, and reset returns it to UNKNOWN, after which
 * resume again changes nothing.
 */
package com.torletro.youperfect.video;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GpuBufferToVideoEncoderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void resumeRestartsOnlyAStoppedRecordingAndResetForgetsTheStop() {
        GpuBufferToVideoEncoder encoder = new GpuBufferToVideoEncoder();
        encoder.configure(new File(folder.getRoot(), "temp.mp4").getPath(), 64, 64, 1_000_000, 10);

        // Before any finish the status is UNKNOWN, and resume leaves it there.
        encoder.resume();
        assertEquals(GpuBufferToVideoEncoder.RecordingStatus.UNKNOWN, encoder.recordingStatus);

        encoder.finish();
        assertEquals(GpuBufferToVideoEncoder.RecordingStatus.STOP, encoder.recordingStatus);
        encoder.resume();
        assertEquals(GpuBufferToVideoEncoder.RecordingStatus.START, encoder.recordingStatus);

        encoder.reset();
        assertEquals(GpuBufferToVideoEncoder.RecordingStatus.UNKNOWN, encoder.recordingStatus);
        encoder.resume();
        assertEquals(GpuBufferToVideoEncoder.RecordingStatus.UNKNOWN, encoder.recordingStatus);
    }
}
