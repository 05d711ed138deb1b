package com.pf.common.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.work.WorkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// WorkManager is set up once per process (its instance is static); a sandbox of its own keeps this
// setup from reaching the test classes that share the default one (NotificationSchedulerTest sets it up too).
@Config(instrumentedPackages = "com.pf.common.android")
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
