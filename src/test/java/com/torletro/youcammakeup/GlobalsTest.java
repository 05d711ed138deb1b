/*
 * Checks the application class Globals as Robolectric starts it: it is the shared instance and
 * PfCommon's context, and it has created both default notification channels. It also checks that
 * finishOtherActivities finishes each tracked activity except the last one added, and that the
 * global flag marks a window as secure.
 */
package com.torletro.youcammakeup;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.context.PfCommon;
import com.pf.common.android.PackageUtils;

@RunWith(RobolectricTestRunner.class)
public class GlobalsTest {

    @Test
    public void appStartsWithGlobalsAsItsApplication() {
        // Robolectric creates the manifest's application and runs its onCreate.
        Globals app = (Globals) RuntimeEnvironment.getApplication();
        // The same object is also expected from Globals.getInstance, so code that reaches the app
        // through the static accessor sees the running application.
        assertSame(app, Globals.getInstance());
        assertSame(app, PfCommon.getContext());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // getNotificationChannel returns null for an id that was never created, so a non-null
        // result shows that startup created both channels.
        assertNotNull(manager.getNotificationChannel(PfCommon.DEFAULT_NOTIFICATION_CHANNEL_ID));
        assertNotNull(manager.getNotificationChannel(PackageUtils.NotificationChannelConfig.DEFAULT.id));
    }

    @Test
    public void finishOtherActivitiesLeavesOnlyTheNewestOpen() {
        Activity older = Robolectric.buildActivity(Activity.class).create().get();
        Activity newest = Robolectric.buildActivity(Activity.class).create().get();
        Globals.addActivity(older);
        // Order matters: the activity added last is the one treated as newest and left open.
        Globals.addActivity(newest);
        try {
            Globals.getInstance().finishOtherActivities();
            assertTrue(older.isFinishing());
            assertFalse(newest.isFinishing());
        } finally {
            // The activities are removed in finally so the static list, which outlives this test,
            // holds no leftovers even when an assertion fails.
            Globals.removeActivity(older);
            Globals.removeActivity(newest);
        }
    }

    @Test
    public void globalFlagKeepsTheWindowFromScreenCapture() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        Globals.setGlobalFlag(true, activity);
        // FLAG_SECURE is one bit in the flags mask, so any non-zero result of the AND means the
        // flag is set.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
    }
}
