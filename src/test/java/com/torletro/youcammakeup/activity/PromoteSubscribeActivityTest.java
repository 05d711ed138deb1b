package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.torletro.youcammakeup.utility.iap.IAPInfo;
import com.torletro.youcammakeup.utility.interstitial.Usage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedLooper;

@RunWith(RobolectricTestRunner.class)
public class PromoteSubscribeActivityTest {

    @Test
    public void fromTheSplashItWaitsForTheNetworkInitThenHandsOnUnpaid() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The intent the opening tutorial builds after the splash (InterstitialHelper adds the usage).
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PromoteSubscribeActivity.class)
                .putExtra("is_from_splash", true);
        PromoteSubscribeActivity activity = Robolectric.buildActivity(PromoteSubscribeActivity.class, intent).setup().get();

        // The page goes on once the network init answers (here it fails: no server), on the main thread.
        ShadowPausedLooper main = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 60 && !activity.isFinishing(); i++) {
            main.poll(1000);
            main.idle();
        }
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertTrue(activity.isFinishing());
        // No trial is used up and interstitials are on: the interstitial page gets the splash's extras.
        assertEquals(PromoteInterstitialActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("is_from_splash", false));
        assertEquals(Usage.SHOW_INTERSTITIAL_PAGE.ordinal(), next.getIntExtra("INTERSTITIAL_USAGE", -1));
        PromoteInterstitialActivity page = Robolectric.buildActivity(PromoteInterstitialActivity.class, next).setup().get();
        main.idle();
        assertFalse(page.isFinishing());
        assertFalse(IAPInfo.getInstance().hasPurchased());
    }
}
