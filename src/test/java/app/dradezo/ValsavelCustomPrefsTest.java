/*
 * Checks that the singleton ValsavelCustomPrefs saves levels for each subtype along with a
 * thumbnail path, and reads them back. Both tests work on the same instance, so each one asserts
 * only the values its own saves should produce.
 */
package app.dradezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pf.ymk.model.ItemSubType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ValsavelCustomPrefsTest {

    /**
     * Both tests use this shared INSTANCE, and the class does not reset it between them.
     */
    private final ValsavelCustomPrefs prefs = ValsavelCustomPrefs.INSTANCE;

    @Test
    public void customLevelsAreSavedWithTheirThumbnail() {
        Map<ItemSubType, Integer> levels = new EnumMap<>(ItemSubType.class);
        levels.put(ItemSubType.CONTOUR, 3);
        levels.put(ItemSubType.HIGHLIGHT, 0);

        // Saving CONTOUR 3 and HIGHLIGHT 0 makes hasCustom true; HIGHLIGHT then reads 0, while
        // EYELASHES, which was never put, reads -1, so -1 marks a subtype left out of the save.
        prefs.saveCustom(levels, "/thumbs/custom.jpg");

        assertTrue(prefs.hasCustom());
        assertEquals(3, prefs.getSavedLevel(ItemSubType.CONTOUR));
        assertEquals(0, prefs.getSavedLevel(ItemSubType.HIGHLIGHT));
        assertEquals(-1, prefs.getSavedLevel(ItemSubType.EYELASHES));
        assertEquals("/thumbs/custom.jpg", prefs.getCustomThumbnailPath());
    }

    @Test
    public void allZeroLevelsWriteNothingAndNoPathKeepsTheOldThumbnail() {
        // A save whose only level is 0 is expected to leave hasCustom false.
        prefs.saveCustom(Collections.singletonMap(ItemSubType.CONTOUR, 0), "/thumbs/zero.jpg");
        assertFalse(prefs.hasCustom());

        prefs.saveCustom(Collections.singletonMap(ItemSubType.CONTOUR, 2), "/thumbs/first.jpg");
        // A null path still updates the level but keeps the earlier thumbnail: CONTOUR reads 5 and
        // the path stays /thumbs/first.jpg.
        prefs.saveCustom(Collections.singletonMap(ItemSubType.CONTOUR, 5), null);

        assertEquals(5, prefs.getSavedLevel(ItemSubType.CONTOUR));
        assertEquals("/thumbs/first.jpg", prefs.getCustomThumbnailPath());
    }
}
