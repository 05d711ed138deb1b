package com.pf.common.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.work.WorkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BasicPreferenceWorkManagerInitializerTest {

    @Test
    public void creatingTheProviderSetsUpWorkManager() {
        BasicPreferenceWorkManagerInitializer provider =
                Robolectric.setupContentProvider(BasicPreferenceWorkManagerInitializer.class);

        assertNotNull(provider);
        assertNotNull(WorkManager.getInstance(RuntimeEnvironment.getApplication()));
        assertTrue(WorkManager.isInitialized());
    }
}
