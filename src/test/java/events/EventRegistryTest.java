/*
 * Checks EventRegistry.findFontInfo against a fonts folder under the app's external files
 * directory. A file created there is found with its folder and name, while a missing name, null or
 * an empty string gives null. setUp sets the shared context first, then makes sure the folder
 * exists.
 */
package events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import app.context.PfCommon;

@RunWith(RobolectricTestRunner.class)
public class EventRegistryTest {

    private File fontFolder;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        PfCommon.setContext(context);
        fontFolder = new File(context.getExternalFilesDir(null), "fonts");
        // mkdirs returns false when the folder already exists, so isDirectory is checked first.
        assertTrue(fontFolder.isDirectory() || fontFolder.mkdirs());
    }

    @Test
    public void findsADownloadedFontByName() throws Exception {
        // createNewFile returns false if the file is already there, so this assertion also needs a
        // fresh folder.
        assertTrue(new File(fontFolder, "Heffer.ttf").createNewFile());

        EventRegistry.FontInfo info = EventRegistry.getInstance().findFontInfo("Heffer.ttf");

        assertEquals(fontFolder.getAbsolutePath(), info.rootFolder);
        assertEquals("Heffer.ttf", info.fontName);
    }

    @Test
    public void answersNoneForAFontThatIsNotThere() {
        assertNull(EventRegistry.getInstance().findFontInfo("Missing.ttf"));
        assertNull(EventRegistry.getInstance().findFontInfo(null));
        assertNull(EventRegistry.getInstance().findFontInfo(""));
    }
}
