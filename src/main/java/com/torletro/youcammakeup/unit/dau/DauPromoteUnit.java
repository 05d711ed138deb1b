/*
 * Schedules a fixed sequence of promotional notifications, one alarm at a time, keeping its state
 * in a string-keyed store. schedule picks the next Notification after the last shown index and
 * computes an evening four days after the last recorded launch, or after now. It then sets a
 * broadcast alarm to DauPromoteReceiver carrying the marker extra that isDauIntent recognizes.
 * Callers record launches with recordLaunchTime, advance the sequence with saveLastShowIndex, and
 * attach name and deeplink with putNotificationExtras, which handleNotificationIntent later reads
 * back for tracking. A change in major or minor app version resets the stored state.
 */
package com.torletro.youcammakeup.unit.dau;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.google.common.collect.ImmutableSet;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.clflurry.YMKPushNotificationReceivedEvent;
import com.torletro.youcammakeup.clflurry.PushNotificationEvent;
import com.torletro.youcammakeup.clflurry.BaseEvent;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.unit.adpush.DauPromoteReceiver;
import com.torletro.youcammakeup.utility.AppVersionHelper;
import com.torletro.youcammakeup.widgetpool.app.VersionInfo;
import com.renvivel.tracking.PushTracker;
import com.pf.common.AppContext;
import com.pf.common.debug.NotAnError;
import com.pf.common.utility.Log;
import com.torletro.youcammakeup.utility.LocaleUtils;
import com.pf.common.utility.ModelPathDecoders;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public final class DauPromoteUnit {

    /**
     * Length of the window passed to setWindow: on KitKat and later the alarm may fire any time
     * within 30 minutes after the trigger time.
     */
    private static final long INTERVAL_MILLIS = TimeUnit.MINUTES.toMillis(30);
    /**
     * Key-value store behind every read and write below: last shown index, last launch time as an
     * epoch-millis string, and last version code.
     */
    private static final ModelPathDecoders preferences = new ModelPathDecoders("DauPromoteUnit");
    // Cleared whenever the app version changes
    private static final Set<String> KEYS_TO_CLEAR = ImmutableSet.of(
            "KEY_LAST_SHOW_INDEX",
            "KEY_LAST_LAUNCH_TIME",
            "KEY_LAST_SHOW_VERSION"
    );

    /**
     * Sets no alarm once all three notifications have been shown, because getNextNotification then
     * returns null.
     */
    public static void schedule(String reason) {
        Notification upcomingNotification = getNextNotification();
        if (upcomingNotification == null) {
            return;
        }

        // This instance is mutated if it becomes the fallback base below.
        Calendar atDay = Calendar.getInstance();

        // Example: a launch recorded Monday 09:15 gives Friday 18:00. If Friday 18:00 is already
        // past, the base becomes now plus four days at 18:00. With no launch stored,
        // getLatestLaunchCalendar returns the current time.
        Calendar nextNotificationDay = addDaysAtEvening(getLatestLaunchCalendar(), 4);
        if (nextNotificationDay.compareTo(atDay) < 0) {
            nextNotificationDay = addDaysAtEvening(atDay, 4);
        }

        // If the last launch falls on the chosen date, the alarm moves one more day, again at
        // 18:00.
        if (isShownOn(nextNotificationDay)) {
            nextNotificationDay = addDaysAtEvening(nextNotificationDay, 1);
        }

        formatDate(nextNotificationDay);
        scheduleAlarm(nextNotificationDay);
    }

    private static void scheduleAlarm(Calendar day) {
        Context context = AppContext.getContext();
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras, so a new schedule replaces the earlier alarm. FLAG_ONE_SHOT lets it be sent only
        // once.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                0,
                new Intent(context, DauPromoteReceiver.class)
                        .putExtra("INTENT_EXTRA_NOTIFICATION", "DauPromoteUnit"),
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | Intent.FILL_IN_DATA);

        setAlarm(AlarmManager.RTC_WAKEUP, day.getTimeInMillis(), pendingIntent);
    }

    /**
     * Failures are logged, not thrown. This includes the NullPointerException from requireNonNull
     * if the alarm service is unavailable.
     */
    private static void setAlarm(int type, long triggerTime, PendingIntent pendingIntent) {
        Log.trace("DauPromoteUnit", "the notification will show at " + SimpleDateFormat.getDateTimeInstance().format(new Date(triggerTime)), new NotAnError());

        AlarmManager alarmManager = (AlarmManager) AppContext.getContext().getSystemService(Context.ALARM_SERVICE);

        // KitKat and later get an inexact window the system may batch; older versions set an alarm
        // at the trigger time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                Objects.requireNonNull(alarmManager).setWindow(type, triggerTime, INTERVAL_MILLIS, pendingIntent);
            } catch (Throwable e) {
                Log.error("DauPromoteUnit", String.valueOf(e), e);
            }
        } else {
            try {
                Objects.requireNonNull(alarmManager).set(type, triggerTime, pendingIntent);
            } catch (Throwable e) {
                Log.error("DauPromoteUnit", String.valueOf(e), e);
            }
        }
    }

    /**
     * Mutates and returns the same Calendar. The hour becomes 18 and minutes and seconds are
     * cleared, but milliseconds are kept, so Monday 09:15:30 plus 4 gives Friday 18:00:00.
     */
    private static Calendar addDaysAtEvening(Calendar origin, int days) {
        origin.add(Calendar.DATE, days);
        origin.set(Calendar.HOUR_OF_DAY, 18);
        origin.clear(Calendar.MINUTE);
        origin.clear(Calendar.SECOND);
        return origin;
    }

    /**
     * The version check runs first so an index left from an older version is dropped. The default
     * -1 yields A, and a stored 2 yields 3, past the end, so null.
     */
    static Notification getNextNotification() {
        refreshVersionState();
        int nextIndex = preferences.getInt("KEY_LAST_SHOW_INDEX", -1) +
                1;
        return nextIndex < Notification.values().length ? Notification.values()[nextIndex] : null;
    }

    // Resets the stored state when the app version changes
    private static void refreshVersionState() {
        AppVersionHelper.AppVersion appVersion = AppVersionHelper.parseVersion(VersionInfo.getVersionName());
        int versionCodeNow = preferences.getInt("KEY_LAST_SHOW_VERSION", -1);
        // For example, version 5.12.3 gives 51200. The patch number is ignored, so only a major or
        // minor change triggers the reset.
        int versionCodeRef = appVersion.major * 10000 + appVersion.minor * 100;

        if (versionCodeNow != versionCodeRef) {
            // Clears the index, launch time and version, then writes the new version so the next
            // call sees a match.
            preferences.removeKeys(KEYS_TO_CLEAR);
            preferences.putInt("KEY_LAST_SHOW_VERSION", versionCodeRef);
        }
    }

    /**
     * Stores the ordinal of the notification just shown; getNextNotification adds one to pick the
     * next.
     */
    static void saveLastShowIndex(int lastShowIndex) {
        preferences.putInt("KEY_LAST_SHOW_INDEX", lastShowIndex);
    }

    /**
     * Does nothing for a null intent or a missing or unknown name. Otherwise the notification's
     * initialId becomes the event initial id, is tracked, and is sent with the APP provider.
     */
    public static void handleNotificationIntent(Intent intent) {
        if (intent != null && hasNotificationName(intent)) {
            String notificationName = intent.getStringExtra("INTENT_EXTRA_NOTIFICATION_NAME");

            // valueOf would throw for an unknown name, but hasNotificationName has already matched
            // the name against the enum.
            DauPromoteUnit.Notification notification = DauPromoteUnit.Notification.valueOf(notificationName);

            BaseEvent.setInitialId(notification.initialId);
            PushTracker.trackNotification(notification.initialId);
            new PushNotificationEvent(
                    null,
                    YMKPushNotificationReceivedEvent.Provider.APP.getName(),
                    notification.initialId).send();
        }
    }

    /**
     * True only for intents carrying the marker extra that scheduleAlarm puts on the alarm intent.
     */
    static boolean isDauIntent(Intent intent) {
        return intent.hasExtra("INTENT_EXTRA_NOTIFICATION") &&
                "DauPromoteUnit".equals(intent.getStringExtra("INTENT_EXTRA_NOTIFICATION"));

    }

    private static boolean hasNotificationName(Intent intent) {
        String notificationName = intent.getStringExtra("INTENT_EXTRA_NOTIFICATION_NAME");
        return !TextUtils.isEmpty(notificationName) && isValidNotificationName(notificationName);
    }

    /**
     * Exact, case-sensitive comparison against each constant's name.
     */
    private static boolean isValidNotificationName(String notificationName) {
        boolean validResult = false;
        for (DauPromoteUnit.Notification notification : DauPromoteUnit.Notification.values()) {
            if (notification.name().equals(notificationName)) {
                validResult = true;
                break;
            }
        }
        return validResult;
    }
    
    /**
     * False when no launch time is stored; otherwise compares only the calendar dates of the last
     * launch and the given day.
     */
    private static boolean isShownOn(final Calendar atDay) {
        String latestLaunchTime = getLatestLaunchTime2();
        if (TextUtils.isEmpty(latestLaunchTime)) {
            return false;
        }

        Calendar launchDay = Calendar.getInstance();
        launchDay.setTimeInMillis(Long.valueOf(latestLaunchTime));
        return isSameDay(launchDay, atDay);
    }

    /**
     * Compares year, month and day-of-month in each Calendar's own zone, ignoring the time of day;
     * null on either side gives false.
     */
    private static boolean isSameDay(Calendar day1, Calendar day2) {
        if (day1 == null || day2 == null) {
            return false;
        }

        return day1.get(Calendar.YEAR) == day2.get(Calendar.YEAR)
                && day1.get(Calendar.MONTH) == day2.get(Calendar.MONTH)
                && day1.get(Calendar.DAY_OF_MONTH) == day2.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * The name extra is what handleNotificationIntent later reads, and the deeplink becomes the
     * intent's data URI.
     */
    static void putNotificationExtras(Intent intent, Notification notification) {
        intent.putExtra("INTENT_EXTRA_NOTIFICATION_NAME", notification.name())
              .setData(Uri.parse(notification.deeplink));
    }

    /**
     * Formats as year/month/day hour:minute:second.millis in the app locale, or returns an empty
     * string for null.
     */
    private static String formatDate(Calendar latestLaunchDate) {
        return (latestLaunchDate != null) ? new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", LocaleUtils.getLocale()).format(latestLaunchDate.getTime()) : "";
    }

    /**
     * Declaration order sets the display sequence, since the stored index is an ordinal. initialId
     * feeds tracking, contentRes is the text resource and deeplink becomes the intent data.
     */
    public enum Notification {
        A("app_1", R.string.dau_promotion_a, "ymk://action/trymakeupcamlooks/?Guid=thumb_live_1"),
        B("app_2", R.string.dau_promotion_b, "ymk://action_makeupcam/lipstick?PaletteGuid=lipstick_palette_01_19&PatternGuid=patten_lipstick_03"),
        C("app_3", R.string.dau_promotion_c, "ymk://extra/NATURAL_LOOKS?categoryId=7420059");

        public final String initialId;
        public final int contentRes;
        public final String deeplink;

        Notification(String initialId, int contentRes, String deeplink) {
            this.initialId = initialId;
            this.contentRes = contentRes;
            this.deeplink = deeplink;
        }
    }

    /**
     * Stores the current epoch millis as a string; both the base date in schedule and the same-day
     * check read it.
     */
    public static void recordLaunchTime() {
        saveLaunchTime(String.valueOf(Calendar.getInstance().getTimeInMillis()));
    }

    private static void saveLaunchTime(String launchTime) {
        preferences.putString("KEY_LAST_LAUNCH_TIME", launchTime);
    }

    /**
     * An empty or non-numeric stored value makes Long.valueOf throw. The error is logged and the
     * calendar keeps the current time.
     */
    private static Calendar getLatestLaunchCalendar() {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTimeInMillis(Long.valueOf(getLatestLaunchTime2()));
        } catch (Exception e) {
            Log.e("DauPromoteUnit", "getLatestLaunchTime() fail, e=" + e);
        }

        return calendar;
    }

    /**
     * Returns an empty string when no launch has been recorded.
     */
    private static String getLatestLaunchTime2() {
        return preferences.getString("KEY_LAST_LAUNCH_TIME", "");
    }
}
