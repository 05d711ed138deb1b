/*
 * Checks that InAppUpdateHelper.INSTANCE.checkUpdate, under Robolectric, calls onNoUpdate exactly
 * once and never onUpdateAvailable.
 */
package com.pf.common.utility;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InAppUpdateHelperTest {

    @Test
    public void checkWithoutThePlayStoreReportsNoUpdateOnce() {
        // Records callback names in call order, so a wrong callback and a repeated one both show
        // in the final list.
        List<String> calls = new ArrayList<>();
        InAppUpdateHelper.INSTANCE.checkUpdate(new InAppUpdateHelper.UpdateCallback() {
            @Override
            public void onUpdateAvailable() {
                calls.add("available");
            }

            @Override
            public void onNoUpdate() {
                calls.add("none");
            }
        });
        // Runs pending main-looper tasks so that a callback posted there has fired before the
        // check.
        ShadowLooper.idleMainLooper();

        assertEquals(List.of("none"), calls);
    }
}
