package com.torletro.youcammakeup.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The makeup item that a screen opened from the colour picker reads off its intent (MakeupItemId.fromActivity). */
@RunWith(RobolectricTestRunner.class)
public class MakeupItemIdTest {

    @Test
    public void aColourPickerSelectionGivesItsPatternAndPaletteIds() {
        Intent intent = new Intent().putExtra("COLOR_PICKER_SKU_ID", "sku-1").putExtra("COLOR_PICKER_SKU_TYPE", "eye_shadow")
                .putExtra("COLOR_PICKER_PALETTE_ID", "palette-1").putExtra("COLOR_PICKER_PATTERN_ID", "pattern-1");
        Activity activity = Robolectric.buildActivity(Activity.class, intent).setup().get();

        MakeupItemId item = MakeupItemId.fromActivity(activity);

        // getThumbnailUrl is the pattern id and getSourceUrl the palette id, as for every other source.
        assertEquals("pattern-1", item.getThumbnailUrl());
        assertEquals("palette-1", item.getSourceUrl());
        assertFalse(item.isPatternOnly());
    }
}
