/*
 * Follows a promotion from the saved server list to the notification it posts. DauPromoteUnit
 * saves and schedules an item, the test fires the alarm's PendingIntent, the receiver queues a job
 * for DauPromoteService, and the service's onHandleWork posts a notification. Tapping that
 * notification opens DeepLinkActivity with the item's action url. Robolectric's shadows of the
 * alarm, job and notification services let the test read back each step.
 */
package com.torletro.youcammakeup.unit.adpush;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.torletro.youcammakeup.activity.DeepLinkActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DauPromoteReceiverTest {

    @Test
    public void thePromotionAlarmPostsItsNotification() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Posting notifications needs this runtime permission on API levels that require it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        AdUnitItem item = new AdUnitItem();
        item.setAdUnitItemId("promo1");
        item.setTitle("New looks");
        item.setMessage("Try them");
        item.setActionUrl("ymk://action/launcher");
        // The test does not wait out the 30 minutes; it fires the scheduled alarm itself below.
        item.setPeriodOfMinutes(30);
        // The launcher's refresh keeps the server's list and schedules it, off the main thread.
        Thread refresh = new Thread(() -> {
            DauPromoteUnit.saveCachedNotifications(Collections.singletonList(item));
            DauPromoteUnit.reschedule();
        });
        refresh.start();
        // join waits until the save and the schedule are done, so the alarm exists when it is
        // read.
        refresh.join();

        // The alarm goes off: its broadcast reaches the manifest's receiver, which enqueues the service's job.
        PendingIntent alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm().operation;
        // The intent inside the alarm's PendingIntent is kept so it can be handed to onHandleWork
        // later, as the job would be.
        Intent work = shadowOf(alarm).getSavedIntent();
        alarm.send();
        // Delivers the broadcast, so the receiver runs and queues its job.
        ShadowLooper.idleMainLooper();
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The first pending job names DauPromoteService, which shows the receiver queued work for
        // it.
        assertEquals(DauPromoteService.class.getName(), jobs.getAllPendingJobs().get(0).getService().getClassName());

        // The job runs the work on a worker thread, as JobIntentService does.
        DauPromoteService service = Robolectric.buildService(DauPromoteService.class).create().get();
        Thread job = new Thread(() -> service.onHandleWork(work));
        job.start();
        job.join();
        // The notification waits for the picture's load (none here), which Glide answers on the main thread.
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls up to 100 times at 50 ms, about 5 s, and idles the main looper each time so
        // callbacks there can run. It stops as soon as a notification is posted.
        for (int i = 0; i < 100 && shadowOf(manager).size() == 0; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // If nothing was posted in time, get(0) throws and fails the test.
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New looks", posted.extras.getString(Notification.EXTRA_TITLE));
        // The saved intent behind the content intent shows where a tap on the notification leads.
        Intent click = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(DeepLinkActivity.class.getName(), click.getComponent().getClassName());
        assertEquals("ymk://action/launcher", click.getDataString());
    }
}
