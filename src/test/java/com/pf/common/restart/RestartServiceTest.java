package com.pf.common.restart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RestartServiceTest {

    @Test
    public void restartOpensTheLaunchScreenWithTheNextScreenAndReason() {
        final Application app = RuntimeEnvironment.getApplication();
        final Intent next = new Intent(Intent.ACTION_VIEW, Uri.parse("ymk://action/test"));

        RestartService.restart(app, "crash", next);

        final Intent launch = shadowOf(app).getNextStartedActivity();
        assertNotNull(launch);
        assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("crash", RestartService.getReason(launch));
        assertEquals(next.getData(), RestartService.getNextActivity(launch).getData());
        assertNull(RestartService.getRestartMessage(launch));
    }

    @Test
    public void aPlainStartCarriesNoRestartExtras() {
        final Intent plain = new Intent(Intent.ACTION_MAIN);
        assertNull(RestartService.getRestartExtras(plain));
        assertNull(RestartService.getNextActivity(plain));
        assertNull(RestartService.getRestartMessage(null));
    }
}
