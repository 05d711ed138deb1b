/*
 * Robolectric tests of EmulationIntent: a parameter written with putParameter must come back from
 * parseParameter with its enter panel, and an extra that is not valid JSON must give null.
 */
package com.torletro.youcammakeup.skincare.emulationremoval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.pf.ymk.model.BeautyMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EmulationIntentTest {

    @Test
    public void parameterTravelsThroughTheIntentAsJson() {
        Intent intent = new Intent();
        EmulationIntent.putParameter(intent, new EmulationIntent.EmulationParameter(BeautyMode.BLUSH));

        assertEquals(BeautyMode.BLUSH, EmulationIntent.parseParameter(intent).enterPanel);
    }

    @Test
    public void unreadableExtraGivesNoParameter() {
        // The extra's key is the one parseParameter reads; its value is broken JSON.
        Intent intent = new Intent().putExtra("EmulationIntentExtraParameter", "{not json");

        assertNull(EmulationIntent.parseParameter(intent));
    }
}
