package com.pf.common.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class UnzipHelperTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static byte[] zip(String... namesAndContents) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (int i = 0; i < namesAndContents.length; i += 2) {
                out.putNextEntry(new ZipEntry(namesAndContents[i]));
                out.write(namesAndContents[i + 1].getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    @Test
    public void unzipsEntriesIntoTheDestination() throws Exception {
        File src = tmp.newFile("pack.zip");
        try (FileOutputStream out = new FileOutputStream(src)) {
            out.write(zip("a.txt", "alpha", "dir/b.txt", "beta"));
        }
        File dst = new File(tmp.getRoot(), "pack");

        UnzipHelper.unzipFile(src, dst);

        assertEquals("alpha", new String(Files.readAllBytes(new File(dst, "a.txt").toPath()), StandardCharsets.UTF_8));
        assertEquals("beta", new String(Files.readAllBytes(new File(dst, "dir/b.txt").toPath()), StandardCharsets.UTF_8));
        assertFalse(new File(tmp.getRoot(), "pack_temp").exists());
    }

    @Test
    public void entryEscapingTheFolderFailsAndLeavesNothing() throws Exception {
        File dst = new File(tmp.getRoot(), "out");

        assertThrows(RuntimeException.class, () ->
                UnzipHelper.unzipStream(new ByteArrayInputStream(zip("../evil.txt", "x")), dst));

        assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
        assertFalse(dst.exists());
        assertFalse(new File(tmp.getRoot(), "out_temp").exists());
    }

    @Test
    public void crcMismatchKeepsTheDestinationUnwritten() throws Exception {
        ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(zip("a.txt", "alpha")));
        ZipEntry entry = zin.getNextEntry();
        File dest = new File(tmp.getRoot(), "a.txt");

        assertThrows(ZipException.class, () -> UnzipHelper.unzipEntry(zin, dest, 12345L, 1024));

        assertFalse(dest.exists());
        assertTrue(entry != null);
    }
}
