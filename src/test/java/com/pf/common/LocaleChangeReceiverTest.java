package com.pf.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.context.PfCommon;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class LocaleChangeReceiverTest {

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    @Test
    public void localeChangedBroadcastCreatesTheDefaultChannelAgain() {
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.deleteNotificationChannel(PfCommon.DEFAULT_NOTIFICATION_CHANNEL_ID);
        assertNull(manager.getNotificationChannel(PfCommon.DEFAULT_NOTIFICATION_CHANNEL_ID));

        // The manifest registers the receiver for this action.
        app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        ShadowLooper.idleMainLooper();

        assertNotNull(manager.getNotificationChannel(PfCommon.DEFAULT_NOTIFICATION_CHANNEL_ID));
        assertEquals(app.getString(R.string.pfcommon_notification_channel_name),
                manager.getNotificationChannel(PfCommon.DEFAULT_NOTIFICATION_CHANNEL_ID).getName().toString());
    }
}
