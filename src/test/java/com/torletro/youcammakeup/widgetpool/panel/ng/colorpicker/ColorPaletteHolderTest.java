/*
 * Checks the palette holder, which keys palettes by a group and a name. A second save under the
 * same key is expected to leave the first palette in place. Reading a palette's colors should give
 * new color objects with the same values, and an unknown name should give an empty list. Removing
 * one palette should leave the others in its group.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.pf.ymk.model.YMKPrimitiveData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ColorPaletteHolderTest {

    /**
     * Builds a palette whose only color is the given ARGB value.
     */
    private static ColorPaletteHolder.Palette palette(int color) {
        return new ColorPaletteHolder.Palette.PaletteBuilder()
                .setColors(Collections.singletonList(new YMKPrimitiveData.MakeupColor(color)))
                .build();
    }

    @Test
    public void savedPaletteGivesCopiesOfItsColorsAndTheFirstSaveWins() {
        ColorPaletteHolder holder = new ColorPaletteHolder();
        ColorPaletteHolder.Palette first = palette(0xFF112233);
        holder.savePalette("lipstick", "red", first);
        // This save uses the same group and name with a different color, so the assertions below
        // show it is ignored and 0xFF112233 stays.
        holder.savePalette("lipstick", "red", palette(0xFF445566));

        List<YMKPrimitiveData.MakeupColor> colors = holder.getMakeupColors("lipstick", "red");
        assertEquals(1, colors.size());
        assertEquals(0xFF112233, colors.get(0).getColor());
        // assertNotSame shows the returned color is a different object from the one saved, so
        // callers can change it without touching the stored palette.
        assertNotSame(first.colors.get(0), colors.get(0));
        // An unknown name under a known group yields an empty list, not null.
        assertTrue(holder.getMakeupColors("lipstick", "pink").isEmpty());
    }

    @Test
    public void removingAPaletteLeavesTheOthersOfItsGroup() {
        ColorPaletteHolder holder = new ColorPaletteHolder();
        holder.savePalette("blush", "a", palette(1));
        holder.savePalette("blush", "b", palette(2));

        holder.removePalette("blush", "a");

        assertFalse(holder.hasPalette("blush", "a"));
        assertTrue(holder.hasPalette("blush", "b"));
        // After removing "a", listPalettes reports one palette left in the "blush" group.
        assertEquals(1, holder.listPalettes("blush").size());
    }
}
