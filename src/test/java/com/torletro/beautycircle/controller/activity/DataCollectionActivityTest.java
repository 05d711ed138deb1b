/*
 * Builds DataCollectionActivity through its full setup and checks that its title exactly matches
 * the Korean consent text.
 */
package com.torletro.beautycircle.controller.activity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataCollectionActivityTest {

    @Test
    public void showsTheConsentPageUnderItsTitle() {
        DataCollectionActivity activity = Robolectric.buildActivity(DataCollectionActivity.class).setup().get();

        assertEquals("개인정보 수집·이용 동의", activity.getTitle().toString());
    }
}
