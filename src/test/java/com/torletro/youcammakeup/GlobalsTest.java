package com.torletro.youcammakeup;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.context.PfCommon;

@RunWith(RobolectricTestRunner.class)
public class GlobalsTest {

    @Test
    public void appStartsWithGlobalsAsItsApplication() {
        // Robolectric creates the manifest's application and runs its onCreate.
        Globals app = (Globals) RuntimeEnvironment.getApplication();
        assertSame(app, Globals.getInstance());
        assertSame(app, PfCommon.getContext());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(manager.getNotificationChannel(PfCommon.DEFAULT_NOTIFICATION_CHANNEL_ID));
    }
}
