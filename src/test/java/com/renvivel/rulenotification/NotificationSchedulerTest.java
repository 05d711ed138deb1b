/*
 * Tests the rule-notification scheduler by storing campaign JSON with a fresh fetch time in its
 * preferences, then running the scheduler and reading Robolectric's shadow notification and alarm
 * managers. Most tests call invokeNotification directly. Others reach it through the boot
 * receiver, the daily worker, a fired alarm or a connectivity broadcast. Between tests, setUp
 * re-enables campaigns and tearDown clears the network receiver's listen flags. The tests cover
 * once-only posting, waiting for a future rule date, skipping a newer campaign version, the
 * settings switch, Wi-Fi rules and the default channel.
 */
package com.renvivel.rulenotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import app.context.PfCommon;

import java.util.Collections;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;

import com.pf.common.android.BasicPreferenceWorkManagerInitializer;
import com.pf.common.utility.NamedPreferences;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
// The boot test sets WorkManager up as the process start does, once per process (its instance is static);
// a sandbox of its own keeps that setup from meeting or outliving another test class's.
@Config(instrumentedPackages = "androidx.work")
public class NotificationSchedulerTest {
    /**
     * Shadows of the application's own system services, so the assertions see exactly what the
     * scheduler posted and which alarms it set.
     */
    private NotificationManager manager;
    private ShadowNotificationManager notifications;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications = Shadows.shadowOf(manager);
        alarms = Shadows.shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // Each test starts with campaigns turned on; only theSettingsSwitchStopsCampaigns turns
        // them off.
        RuleNotificationSettings.setDisabled(false);
    }

    @After
    public void tearDown() {
        // Listen flags set on the receiver during a test are reset to NETWORK_LISTEN_NONE, so the
        // next test starts with it listening for nothing.
        NotificationNetworkReceiver.setListenFlags(NotificationNetworkReceiver.NETWORK_LISTEN_NONE);
    }

    /**
     * Builds one campaign with a single UTCDateTime rule at ruleStart and one Message action
     * titled "Title " plus the id. For example, campaign("c1", ...) yields the title "Title c1".
     * The 2099 end date keeps every campaign unexpired, and the arguments are pasted in unescaped,
     * so they must not hold quotes.
     */
    private static String campaign(String id, String version, String ruleStart) {
        return "{\"campaignID\":\"" + id + "\",\"campaignVersion\":\"" + version + "\",\"endDate\":\"2099-01-01 00:00:00\","
                + "\"rules\":[{\"ruleType\":\"UTCDateTime\",\"utcDateTime\":\"" + ruleStart + "\"}],"
                + "\"actions\":[{\"actionType\":\"Message\",\"message\":{\"title\":\"Title " + id + "\",\"body\":\"Body\"}}]}";
    }

    /** Keeps the campaigns as a reply fetched just now, so nothing is asked of the server. */
    private static void keep(String... campaigns) {
        // put(String) adds each campaign as a string element, so the stored value is an array of
        // JSON texts rather than nested objects.
        JSONArray array = new JSONArray();
        for (String c : campaigns) array.put(c);
        // The campaigns and their fetch time go in one commit, so they are stored together.
        new NamedPreferences("RuleNotificationScheduler").edit()
                .putString("campaigns", array.toString())
                .putLong("fetchTime", System.currentTimeMillis()).commit();
    }

    @Test
    public void postsACampaignWhoseRulesPassOnlyOnce() {
        // A rule date in 2000 has already passed, so the campaign is due at once.
        keep(campaign("c1", "1.0", "2000-01-01 00:00:00"));

        NotificationScheduler.invokeNotification(false);
        assertEquals(1, notifications.size());
        Notification posted = notifications.getAllNotifications().get(0);
        assertEquals("Title c1", posted.extras.getString(Notification.EXTRA_TITLE));

        // Clearing the shown notifications and running again proves that the scheduler itself
        // records c1 as posted, rather than skipping it because the notification is still on
        // screen.
        manager.cancelAll();
        NotificationScheduler.invokeNotification(false);
        assertEquals(0, notifications.size());
    }

    @Test
    public void waitsForAFutureRuleDateAndSkipsUnsupportedVersions() {
        // "later" waits for a 2098 date. "newer" has a passing rule but version 2.0, so neither
        // may post, and only "later" should lead to an alarm.
        keep(campaign("later", "1.0", "2098-06-01 12:00:00"), campaign("newer", "2.0", "2000-01-01 00:00:00"));

        NotificationScheduler.invokeNotification(false);

        assertEquals(0, notifications.size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        // The alarm fires at the parsed rule time, so the scheduler wakes exactly when "later"
        // becomes due.
        assertEquals(RuleConditions.parseDate("2098-06-01 12:00:00", true).getTime(), alarm.getTriggerAtMs());
    }

    @Test
    public void theSettingsSwitchStopsCampaigns() {
        keep(campaign("c2", "1.0", "2000-01-01 00:00:00"));
        // The switch is turned off after the campaign is stored but before the scheduler runs.
        RuleNotificationSettings.setDisabled(true);

        NotificationScheduler.invokeNotification(false);

        assertEquals(0, notifications.size());
        // With campaigns disabled, no alarm is set either.
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void bootEnqueuesTheDailyCheck() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The host creates the manifest's providers at process start; this one sets up WorkManager.
        Robolectric.setupContentProvider(BasicPreferenceWorkManagerInitializer.class);
        // The receiver is called directly with BOOT_COMPLETED rather than through a sent
        // broadcast.
        new NotificationBootReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));

        // Exactly one entry must exist under the unique name "RuledNotificationWorker". get()
        // blocks on WorkManager's future.
        assertEquals(1, WorkManager.getInstance(context).getWorkInfosForUniqueWork("RuledNotificationWorker").get().size());
    }

    @Test
    public void theDailyWorkPostsOnTheDefaultChannel() {
        keep(campaign("c3", "1.0", "2000-01-01 00:00:00"));
        // The parameters are built by hand because doWork is called directly rather than through
        // WorkManager. Runnable::run as the executor runs anything posted on the calling thread.
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.<String>emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, 0, Runnable::run, null, null, null, null);

        ListenableWorker.Result result = new RuledNotificationWorker(RuntimeEnvironment.getApplication(), params).doWork();

        assertEquals(ListenableWorker.Result.success(), result);
        assertEquals(1, notifications.size());
        // A worker-posted notification must use the shared default channel id.
        assertEquals(PfCommon.DEFAULT_NOTIFICATION_CHANNEL_ID, notifications.getAllNotifications().get(0).getChannelId());
    }

    @Test
    public void theAlarmChecksTheCampaignsAgain() throws Exception {
        keep(campaign("later", "1.0", "2098-06-01 12:00:00"));
        // This first run only sets an alarm for the 2098 rule. The store is then replaced, so only
        // the run started by the alarm can find "due".
        NotificationScheduler.invokeNotification(false);
        keep(campaign("due", "1.0", "2000-01-01 00:00:00"));

        // The alarm the scheduler set goes off: its broadcast reaches the manifest's alarm receiver.
        alarms.getNextScheduledAlarm().operation.send();
        // Idling the main looper delivers the broadcast to the receiver, which runs the scheduler.
        ShadowLooper.idleMainLooper();

        assertEquals(1, notifications.size());
        // The title is "Title due", so the re-run read the newly stored campaigns.
        assertEquals("Title due", notifications.getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void joiningWifiChecksTheCampaignsThatWaitForIt() {
        // One campaign whose only rule requires Wi-Fi to be ON.
        keep("{\"campaignID\":\"w\",\"campaignVersion\":\"1.0\",\"endDate\":\"2099-01-01 00:00:00\","
                + "\"rules\":[{\"ruleType\":\"Wifi\",\"status\":\"ON\"}],"
                + "\"actions\":[{\"actionType\":\"Message\",\"message\":{\"title\":\"On Wi-Fi\",\"body\":\"Body\"}}]}");
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // While the active network is mobile, the Wi-Fi rule fails and nothing is posted.
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        NotificationScheduler.invokeNotification(false);
        assertEquals(0, notifications.size());

        // Once the active network switches to Wi-Fi, the CONNECTIVITY_ACTION broadcast and the
        // looper idle let the network receiver run the scheduler again.
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();

        assertEquals(1, notifications.size());
        assertEquals("On Wi-Fi", notifications.getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    }
}
