/*
 * Builds two item folders in a temporary directory, each with a template, metadata, category id
 * and backup file. It then runs PanelDataCenter.restoreFromDirectory against the app's shared
 * database. Only the folder whose backup says sourceType DOWNLOAD is expected back, with its
 * pattern and one file-info row for its folder. The DEFAULT one is expected to be left out.
 * tearDown deletes the rows the restore can write, because the database outlives each test.
 */
package com.torletro.youcammakeup.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import app.multilayer.DatabaseHelper;
import pattern.palette.db.PeltaRelCatalog;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A new live database takes back the makeup items downloaded before, from the files each download left in its folder
 * (DownloadMakeupHelper.writeMetadataFiles), as the union's first open does (updateAfterViewCreated).
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadedItemsRestoreTest {
    /**
     * JUnit creates a fresh folder per test and deletes it afterwards; database rows pointing into
     * it are removed separately by tearDown.
     */
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        db.execSQL("DELETE FROM Live.PatternInfo WHERE GUID IN ('restored', 'prefetched')");
        // Matches file-info rows by path prefix, which covers every item folder created under this
        // test's temporary root.
        db.execSQL("DELETE FROM Live.MakeupTemplateFileInfo WHERE FolderPath LIKE ?", new Object[]{folder.getRoot() + "%"});
    }

    /**
     * Creates makeup/<name> with the four files a download leaves. The pattern guid in the
     * template and the sourceType in data_backup.json are the values the tests vary.
     */
    private File item(String name, String patternGuid, String sourceType) throws Exception {
        File dir = folder.newFolder("makeup", name);
        write(new File(dir, "makeup_template.xml"), "<makeup version=\"5.0\"><lipstick><patterns><pattern guid=\""
                + patternGuid + "\"/></patterns></lipstick></makeup>");
        write(new File(dir, "makeup_metadata.json"), "{\"mkId\":1,\"guid\":\"" + name + "-look\",\"type\":\"look\"}");
        write(new File(dir, "makeup_category_id"), "1420059");
        write(new File(dir, "data_backup.json"), "{\"sourceType\":\"" + sourceType + "\"}");
        return dir;
    }

    private static void write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void itemsDownloadedFromTheStoreAreRestoredAndOthersLeft() throws Exception {
        // Folder name and pattern guid are both "restored", so the existence check below finds the
        // pattern from this folder's template.
        File restored = item("restored", "restored", "DOWNLOAD");
        item("prefetched", "prefetched", "DEFAULT");
        SQLiteDatabase db = DatabaseHelper.getDatabase();

        // The path given is the parent makeup folder; each subfolder under it is one item.
        PanelDataCenter.restoreFromDirectory(db, folder.getRoot() + "/makeup");

        assertTrue(PeltaRelCatalog.exists(db, "restored"));
        // With its file record, as the download's install writes it.
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "MakeupTemplateFileInfo", "FolderPath=?", new String[]{restored.getPath()}));
        // The DEFAULT folder's pattern is absent, so that folder was not restored.
        assertFalse(PeltaRelCatalog.exists(db, "prefetched"));
    }
}
