/*
 * Sends data messages to FirebaseMessagingServicePf under Robolectric and checks their effects. A
 * normal message posts a notification whose tap opens DeepLinkActivity on the message's link.
 * Silent messages post nothing and run their command link against AppSettings. A new service is
 * built for each delivery, and results are read from the shadow NotificationManager.
 */
package com.torletro.youcammakeup.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.pf.common.push.FirebaseMessagingServicePf;
import com.torletro.youcammakeup.activity.DeepLinkActivity;

import app.preferences.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PushListenerTest {

    @Test
    public void aPushMessagePostsItsNotification() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Posting a notification needs POST_NOTIFICATIONS granted to the application.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Bundle data = new Bundle();
        data.putString("Nid", "5");
        data.putString("Title", "Sale");
        data.putString("Msg", "Half price today");
        // The tap intent of the posted notification must carry this link as its data.
        data.putString("Link", "ymk://action/launcher");

        // The messaging host delivers the message to the app's service on a worker thread.
        FirebaseMessagingServicePf service = Robolectric.buildService(FirebaseMessagingServicePf.class).create().get();
        // onMessageReceived runs on its own thread, which is joined, so delivery has returned
        // before the polling starts.
        Thread delivery = new Thread(() -> service.onMessageReceived(new RemoteMessage(data)));
        delivery.start();
        delivery.join();
        // The notification waits for the message's picture (none), which Glide answers on the main thread.
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Up to 100 rounds of a 50 ms sleep and a main-looper idle, about five seconds, until a
        // notification is posted.
        for (int i = 0; i < 100 && shadowOf(manager).size() == 0; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }

        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Sale", posted.extras.getString(Notification.EXTRA_TITLE));
        // The content intent's saved Intent is what a tap on the notification would send.
        Intent click = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(DeepLinkActivity.class.getName(), click.getComponent().getClassName());
        assertEquals("ymk://action/launcher", click.getDataString());
    }

    /**
     * Builds a new service for each message, whose data has IsSilent set and only a Link besides.
     */
    private static void deliverSilent(String link) {
        Bundle data = new Bundle();
        data.putString("IsSilent", "true");
        data.putString("Link", link);
        Robolectric.buildService(FirebaseMessagingServicePf.class).create().get().onMessageReceived(new RemoteMessage(data));
    }

    @Test
    public void aSilentCommandSwitchesRuleBasedNotificationsAndABadOneIsDropped() {
        // A silent message shows nothing; its "ymk://action/command" link runs (ActionUrlHelper.handleActionUrlCommand).
        try {
            // enable=false turns the disabled flag on; the bare command link leaves it unchanged;
            // the same command without enable turns it off again.
            deliverSilent("ymk://action/command/rule_based_notification?enable=false");
            assertTrue(AppSettings.isRuleBasedNotificationDisabled());
            deliverSilent("ymk://action/command");
            assertTrue(AppSettings.isRuleBasedNotificationDisabled());
            deliverSilent("ymk://action/command/rule_based_notification");
            assertFalse(AppSettings.isRuleBasedNotificationDisabled());
        } finally {
            // The flag lives in AppSettings beyond this test, so it is cleared even when an
            // assertion fails.
            AppSettings.putDisableRuleBasedNotification(false);
        }
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // None of the three silent messages posted a notification.
        assertEquals(0, shadowOf(manager).size());
    }
}
