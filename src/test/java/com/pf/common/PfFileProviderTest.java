package com.pf.common;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.pf.common.utility.UriUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class PfFileProviderTest {

    @Test
    public void aSharedFileReadsThroughItsContentUri() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File photo = new File(app.getCacheDir(), "share/look.jpg");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write("jpeg".getBytes(StandardCharsets.UTF_8));
        }

        // The share page turns the saved file into the URI it hands to other apps.
        Uri shared = UriUtils.toContentUri(Uri.fromFile(photo));

        assertEquals(ContentResolver.SCHEME_CONTENT, shared.getScheme());
        assertEquals(PfFileProvider.getAuthority(), shared.getAuthority());
        // The receiving app asks the provider for the file's name and size.
        try (Cursor cursor = app.getContentResolver().query(shared, null, null, null, null)) {
            cursor.moveToFirst();
            assertEquals("look.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(4, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        }
    }
}
