package com.torletro.uma;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import android.os.Environment;

@RunWith(RobolectricTestRunner.class)
// The ID store fixes its files and caches the ID once per class loader; a sandbox of its own keeps
// the screens that other tests start (which read the ID) from having fixed them first.
@Config(instrumentedPackages = "com.torletro.uma")
public class UMAUniqueIDTest {
    @Test
    public void idLeftByAnOlderInstallIsKeptAndMovedToTheCurrentFile() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        byte[] bytes = new byte[32];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (i * 37);
        }
        String oldId = IdEncoder.encode(bytes);
        try (OutputStream out = new FileOutputStream(ExternalFiles.getFile(".uma-id"))) {
            out.write(oldId.getBytes("US-ASCII"));
        }

        String id = UMAUniqueID.getId(RuntimeEnvironment.getApplication());

        assertEquals(oldId, id);
        assertEquals(id, UMAUniqueID.getSecureId(RuntimeEnvironment.getApplication()));
        File current = ExternalFiles.getFile(".uma-id2");
        assertEquals(44, current.length());
        assertEquals(id, UMAUniqueID.ExternalStore.CURRENT.readId());
    }
}
