/*
 * Checks two FeedbackLogs helpers. createLogArchive zips the files of a log folder into
 * YMK_Logs.zip, placed in the folder's parent, and returns that path. copyTail copies only the end
 * of a large file, after a trimming notice, so that the copy is exactly the requested size.
 */
package com.torletro.youcammakeup.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
public class FeedbackLogsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void createLogArchivePacksEveryLogBesideTheFolder() throws Exception {
        File logs = tmp.newFolder("logs");
        Files.write(new File(logs, "a.log").toPath(), "alpha".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(logs, "b.log").toPath(), "beta".getBytes(StandardCharsets.UTF_8));

        // The folder holds two small files; the archive is expected beside it in the temporary
        // root, not inside it.
        String archive = FeedbackLogs.createLogArchive(logs.getPath());

        assertEquals(new File(tmp.getRoot(), "YMK_Logs.zip").getPath(), archive);
        Set<String> names = new TreeSet<>();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(archive))) {
            // Entry names are bare file names, without the logs folder as a prefix.
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                names.add(entry.getName());
            }
        }
        assertEquals(new TreeSet<>(java.util.Arrays.asList("a.log", "b.log")), names);
    }

    @Test
    public void copyTailKeepsTheEndAfterANotice() throws Exception {
        File source = tmp.newFile("big.log");
        // 4096 zero bytes followed by "END" give a 4099-byte source, far larger than the 200-byte
        // limit used below.
        Files.write(source.toPath(), new byte[4096]);
        Files.write(source.toPath(), "END".getBytes(StandardCharsets.UTF_8), java.nio.file.StandardOpenOption.APPEND);
        File target = new File(tmp.getRoot(), "tail.log");

        FeedbackLogs.copyTail(source, target, 200);

        String copied = new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8);
        // The limit covers the whole copy: the notice plus the kept tail together come to 200
        // bytes.
        assertEquals(200, target.length());
        assertTrue(copied.startsWith("\n[Trimmed"));
        // The zero bytes decode as NUL characters, so only the notice at the start and the "END"
        // marker at the end identify the content.
        assertTrue(copied.endsWith("END"));
    }
}
