/*
 * Checks the app's launch path. The tutorial activity must be the single launcher entry and stay
 * open once its first page loads. Its skip button starts the splash activity with the launcher
 * action and category and finishes the tutorial, and the splash activity must resolve and start
 * from that intent.
 */
package com.ralmevik.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.widget.Button;

import com.torletro.youcammakeup.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTutorialActivityTest {

    private static Intent launcherIntent() {
        // Limited to the app's own package, so only this app's launcher activities are counted.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    @Test
    public void launcherStartsTheTutorialThenForwardsToTheSplash() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        List<ResolveInfo> launchers = pm.queryIntentActivities(launcherIntent(), 0);
        // Exactly one activity may answer the launcher intent, and it must be the tutorial.
        assertEquals(1, launchers.size());
        assertEquals(FirstRunTutorialActivity.class.getName(), launchers.get(0).activityInfo.name);

        ActivityController<FirstRunTutorialActivity> controller =
                Robolectric.buildActivity(FirstRunTutorialActivity.class, launcherIntent()).setup();
        FirstRunTutorialActivity activity = controller.get();
        // The first page's image loaded from the assets, so the tutorial stays open.
        assertFalse(activity.isFinishing());

        // Looked up by the numeric id 1001, so the activity must keep giving the skip button that
        // id.
        Button skip = activity.findViewById(1001);
        skip.performClick();

        // getNextStartedActivity returns the intent the tutorial started from the click.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.torletro.youcammakeup.activity.SplashActivity", next.getComponent().getClassName());
        // The forwarded intent keeps MAIN and LAUNCHER, so the splash gets the same kind of launch
        // as from the home screen.
        assertEquals(Intent.ACTION_MAIN, next.getAction());
        assertTrue(next.hasCategory(Intent.CATEGORY_LAUNCHER));
        // The tutorial finishes itself, so it does not stay on the back stack under the splash.
        assertTrue(activity.isFinishing());

        // The splash screen the tutorial hands on to is registered and starts.
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0));
        // setup takes the splash through create, start and resume; a window shows it came up.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, next).setup().get();
        assertNotNull(splash.getWindow());
    }
}
