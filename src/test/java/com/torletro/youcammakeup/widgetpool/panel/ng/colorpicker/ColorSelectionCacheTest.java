/*
 * Checks the color selection cache, a shared singleton keyed by group, item and position. The
 * first color added at a position is expected to stay. A color is removed only when the name
 * matches as well. Removing an item leaves its group in place. The cache is cleared before each
 * test, since every test touches the same instance.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pf.ymk.model.YMKPrimitiveData.MakeupColor;

import org.junit.Before;
import org.junit.Test;

public class ColorSelectionCacheTest {

    /**
     * getInstance returns the shared cache, so entries from one test would carry into the next
     * without the clear below.
     */
    private final ColorSelectionCache cache = ColorSelectionCache.getInstance();

    private static MakeupColor named(int color, String name) {
        MakeupColor makeupColor = new MakeupColor(color);
        makeupColor.setName(name);
        return makeupColor;
    }

    @Before
    public void setUp() {
        // Runs before each test so that both tests start from an empty cache.
        cache.clear();
    }

    @Test
    public void firstColorAtAPositionIsKeptPerGroupAndItem() {
        cache.addColor("lip", "matte", 0, named(0xFFAA0000, "red"));
        // A second add at the same group, item and position is ignored, so the red value
        // 0xFFAA0000 is what getColor returns.
        cache.addColor("lip", "matte", 0, named(0xFF0000AA, "blue"));

        assertEquals(0xFFAA0000, cache.getColor("lip", "matte", 0).getColor());
        assertTrue(cache.hasColor("lip", "matte", 0));
        assertFalse(cache.hasColor("lip", "matte", 1));
        // A different item in the same group and a different group with the same item name both
        // give null. Keys do not match across levels.
        assertNull(cache.getColor("lip", "gloss", 0));
        assertNull(cache.getColor("eye", "matte", 0));
    }

    @Test
    public void colorIsRemovedOnlyByItsOwnNameAndItemRemovalDropsTheItem() {
        cache.addColor("lip", "matte", 0, named(0xFFAA0000, "red"));

        // Same color value, different name: the entry stays, so removal compares names and not
        // only colors.
        cache.removeColor("lip", "matte", 0, named(0xFFAA0000, "other"));
        assertTrue(cache.hasColor("lip", "matte", 0));
        cache.removeColor("lip", "matte", 0, named(0xFFAA0000, "red"));
        assertFalse(cache.hasColor("lip", "matte", 0));

        assertTrue(cache.containsItem("lip", "matte"));
        // Removing the last item drops the item key, but containsGroup still finds "lip".
        cache.removeItem("lip", "matte");
        assertFalse(cache.containsItem("lip", "matte"));
        assertTrue(cache.containsGroup("lip"));
    }
}
