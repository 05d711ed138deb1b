/*
 * Drives a look link end to end on a drawn portrait. A server is started over a folder in the
 * app's files dir, and a one-entry zip holding a lipstick look's template is written under that
 * server's data folder. The picker is built with the link's Type and Guid extras, and the editor
 * it opens is polled until the makeup state names the look. The state, the last history step and
 * the lipstick palette are then checked. The finally block stops the server and deletes the
 * fetched look so the next test starts without it.
 */
package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;

import org.robolectric.annotation.GraphicsMode;

import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.template.PanelDataCenter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import server.AppServer;

/**
 * A look link (ymk://trylooks?Guid=...) opens the picker with the look's id; the photo picked there opens the editor, which
 * fetches the look from the servers (here their stand-in's data folder) and puts it on the photo.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LookLinkTest extends EditorRoomTestBase {
    /**
     * The same guid names the zip, fills the preset's guid attribute, goes in the link's extra and
     * is checked in every assertion, so the wait below ends only when all of them agree.
     */
    private static final String GUID = "linked-rose-look";

    @Override
    protected Bitmap photo() {
        return PortraitEditorTest.drawPortrait();
    }

    @Test
    public void aLinkedLookOnTheServersIsFetchedAndEndsOnThePhoto() throws Exception {
        AppServer server = AppServer.startAndPointApp(new File(RuntimeEnvironment.getApplication().getFilesDir(), "server"));
        try {
            File look = new File(server.getDataFolder(), "looks/" + GUID + ".zip");
            // FileOutputStream cannot create a missing parent directory, so looks/ is made before
            // the zip is opened.
            look.getParentFile().mkdirs();
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(look))) {
                zip.putNextEntry(new ZipEntry("makeup_template.xml"));
                zip.write(("<makeup version=\"1.0\"><preset guid=\"" + GUID + "\" supported_mode=\"edit\">"
                        + "<name><def>Linked rose</def></name><look_category><def>Looks</def></look_category>"
                        + "<effect><effect_type>lipstick</effect_type><pattern_guid>lip_full</pattern_guid>"
                        + "<palette_guid>lip_pink</palette_guid><intensity>70</intensity></effect>"
                        + "</preset></makeup>").getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            Intent link = new Intent().putExtra("Type", "Look").putExtra("Guid", GUID);
            openEditor(Robolectric.buildActivity(LibraryPickerActivity.class, link).get());
            // The makeup state may still be null before a look is applied, so the null check must
            // come first to keep getLookGuid from being called on null.
            runUntil(() -> StatusManager.getInstance().getMakeupState() != null && GUID.equals(StatusManager.getInstance().getMakeupState().getLookGuid()));
            draw("look-link");
            assertEquals(GUID, StatusManager.getInstance().getMakeupState().getLookGuid());
            assertEquals(GUID, lastStep().getLookGuid());
            assertEquals("lip_pink", StatusManager.getInstance().getMakeupState().getLipstickState().getPaletteId());
        } finally {
            server.stop();
            // Runs whether or not an assertion failed, after the server stops, so the fetched look
            // is never left among the app's looks.
            PanelDataCenter.deleteLook(GUID, true);
        }
    }
}
