/*
 * Checks that a Stroke's compressed data survives being saved to a cache file and read back with
 * decompressInto. The test expects toString to end in '_' once the data is in the cache and in '@'
 * after it is restored.
 */
package com.torletro.youperfect.pfphotoedit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StrokeTest {

    @Test
    public void compressedDataSurvivesTheCacheFile() throws Exception {
        byte[] data = new byte[4096];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i % 7);
        }
        Stroke stroke = new Stroke(new BrushParams((short) 10, 0.5f), 0);
        // A clone is passed in, so data stays intact for the final comparison.
        stroke.compress(data.clone());
        stroke.saveToCache(Files.createTempDirectory("strokes").toFile());
        assertTrue(stroke.toString(), stroke.toString().endsWith("_"));

        byte[] restored = new byte[data.length];
        stroke.decompressInto(restored);

        assertArrayEquals(data, restored);
        assertTrue(stroke.toString(), stroke.toString().endsWith("@"));
    }
}
