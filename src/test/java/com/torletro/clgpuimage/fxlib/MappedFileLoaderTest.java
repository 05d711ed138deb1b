/*
 * Checks that MappedFileLoader.mapFile maps a whole file into a buffer and returns null for a path
 * that does not exist.
 */
package com.torletro.clgpuimage.fxlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MappedFileLoaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void mapsTheWholeFileAndAnswersNullForAMissingOne() throws Exception {
        File model = folder.newFile("model.tflite");
        Files.write(model.toPath(), new byte[]{5, 6, 7});
        ByteBuffer buffer = MappedFileLoader.mapFile(model.getPath());
        // The buffer spans the whole file: 3 bytes remain, and index 2 holds the last byte, 7.
        assertEquals(3, buffer.remaining());
        assertEquals(7, buffer.get(2));

        // A missing file gives null rather than an exception.
        assertNull(MappedFileLoader.mapFile(new File(folder.getRoot(), "absent").getPath()));
    }
}
