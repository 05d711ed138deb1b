/*
 * Checks that ZipUtils can zip a folder with a nested subfolder and unzip it again, and that
 * unzipping refuses an entry whose name climbs out of the target folder. Each test builds its
 * input inside JUnit's temporary folder, so every file and archive is removed after the run.
 */
package com.torletro.youcammakeup.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ZipUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void zippedFolderUnzipsWithItsNestedPaths() throws Exception {
        File source = tmp.newFolder("look");
        // The subfolder is created before the write, because Files.write does not create missing
        // parent folders.
        new File(source, "parts").mkdirs();
        Files.write(new File(source, "parts/lip.xml").toPath(), "<lip/>".getBytes(StandardCharsets.UTF_8));
        File zip = new File(tmp.getRoot(), "look.zip");

        assertTrue(ZipUtils.zipFile(source.getPath(), zip.getPath()));
        File target = tmp.newFolder("out");
        // On success unzipFile returns the target folder it was given, and the entry path
        // parts/lip.xml must be recreated beneath it with its bytes unchanged.
        assertEquals(target, ZipUtils.unzipFile(target, zip));
        assertEquals("<lip/>", new String(Files.readAllBytes(new File(target, "parts/lip.xml").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void entryLeavingTheTargetFolderFailsTheUnzip() throws Exception {
        File zip = tmp.newFile("evil.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The name starts with ../, so joining it to out would point at tmp's root; the unzip
            // must return null and leave no escaped.txt there.
            out.putNextEntry(new ZipEntry("../escaped.txt"));
            out.write(1);
        }
        File target = tmp.newFolder("out");

        assertNull(ZipUtils.unzipFile(target, zip));
        assertFalse(new File(tmp.getRoot(), "escaped.txt").exists());
    }
}
