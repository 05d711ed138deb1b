package com.renvivel.rulenotification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.pf.common.push.PushNotifier;
import com.pf.common.utility.HttpRequest;
import com.pf.common.utility.Log;
import com.pf.common.utility.NamedPreferences;
import com.pf.common.utility.PromisedTask;
import com.renvivel.model.Model;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import app.context.PfCommon;

/**
 * Runs the rule-based notification campaigns: keeps the campaign list that the app's server hands
 * out, posts each campaign once when all its rules pass, and wakes up again at the next rule date
 * (alarm), on a Wi-Fi change a rule waits for (network receiver) and once a day (worker).
 * The campaign list's address is not given in the code, so only a kept list is checked.
 */
public final class NotificationScheduler {
    private static final String TAG = "Rooster";
    static final String ACTION_NOTIFY = "com.renvivel.rulenotification.ACTION_NOTIFY";
    private static final String WORK_NAME = "RuledNotificationWorker";

    private static final String PREFS_NAME = "RuleNotificationScheduler";
    private static final String KEY_CAMPAIGNS = "campaigns";
    private static final String KEY_SHOWN = "shownCampaignIds";
    private static final String KEY_LAST_ACTIVE = "lastActiveTime";

    private NotificationScheduler() {
    }

    private static NamedPreferences prefs() {
        return new NamedPreferences(PREFS_NAME);
    }

    public static boolean isNotificationIntent(Intent intent) {
        return intent != null && ACTION_NOTIFY.equals(intent.getAction());
    }

    /** When the user last left the app's start screen (0 = never); NotActive rules count from it. */
    public static long getLastActiveTime() {
        return prefs().getLong(KEY_LAST_ACTIVE, 0);
    }

    public static void setLastActiveTime(long time) {
        prefs().edit().putLong(KEY_LAST_ACTIVE, time).apply();
    }

    /**
     * Checks the kept campaigns now, then asks fetchCampaigns for a new list (refresh, after a
     * restart, changes nothing while no list can be fetched).
     */
    public static void invokeNotification(boolean refresh) {
        if (RuleNotificationSettings.isDisabled()) {
            Log.debug(TAG, "rule notifications are disabled");
            NotificationNetworkReceiver.setListenFlags(NotificationNetworkReceiver.NETWORK_LISTEN_NONE);
            scheduleAlarm(null);
            return;
        }
        checkCampaigns(loadCampaigns());
        fetchCampaigns();
        schedulePeriodicCheck();
    }

    /**
     * The campaign list has no address (NetworkTask.fetchCampaigns takes a request that no caller
     * builds), so no list is asked for: only the kept campaigns are checked.
     */
    private static void fetchCampaigns() {
        Log.debug(TAG, "no campaign list address is given, campaigns not fetched");
    }

    private static synchronized void checkCampaigns(List<NotificationCampaign> campaigns) {
        Set<String> shown = new HashSet<>(prefs().getStringSet(KEY_SHOWN, new HashSet<String>()));
        long now = System.currentTimeMillis();
        int flags = NotificationNetworkReceiver.NETWORK_LISTEN_NONE;
        Date next = null;
        for (NotificationCampaign campaign : campaigns) {
            if (shown.contains(campaign.campaignID) || !campaign.isValid() || campaign.isExpired()) {
                continue;
            }
            if (campaign.isEligible()) {
                if (PushNotifier.show(campaign)) {
                    Log.debug(TAG, "Notify " + campaign.describe());
                    shown.add(campaign.campaignID);
                }
                continue;
            }
            flags |= campaign.getNetworkConditionFlags();
            Date date = campaign.getLatestRuleDate();
            if (date != null && date.getTime() > now && (next == null || date.before(next))) {
                next = date;
            }
        }
        prefs().edit().putStringSet(KEY_SHOWN, shown).apply();
        NotificationNetworkReceiver.setListenFlags(flags);
        Log.debug(TAG, "listen " + NotificationNetworkReceiver.describeFlags(flags) + ", next check " + (next == null ? "none" : next));
        scheduleAlarm(next);
    }

    private static List<NotificationCampaign> loadCampaigns() {
        List<NotificationCampaign> campaigns = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(prefs().getString(KEY_CAMPAIGNS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                NotificationCampaign campaign = Model.parseModel(NotificationCampaign.class, array.getString(i));
                if (campaign != null) {
                    campaigns.add(campaign);
                }
            }
        } catch (Exception e) {
            Log.error(TAG, "stored campaigns unreadable: " + e);
        }
        return campaigns;
    }

    private static void scheduleAlarm(Date at) {
        Context context = PfCommon.getContext();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(ACTION_NOTIFY).setClass(context, NotificationAlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (alarmManager == null) {
            return;
        }
        if (at == null) {
            alarmManager.cancel(pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, at.getTime(), pendingIntent);
        }
    }

    private static void schedulePeriodicCheck() {
        try {
            WorkManager.getInstance(PfCommon.getContext()).enqueueUniquePeriodicWork(WORK_NAME,
                    ExistingPeriodicWorkPolicy.KEEP,
                    new PeriodicWorkRequest.Builder(RuledNotificationWorker.class, 1, TimeUnit.DAYS).build());
        } catch (IllegalStateException e) {
            Log.error(TAG, "WorkManager unavailable: " + e);
        }
    }
}
