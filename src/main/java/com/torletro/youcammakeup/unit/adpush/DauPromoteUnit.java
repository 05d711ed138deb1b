/*
 * Schedules local promotional notifications from ad-unit items that are fetched from a server. A
 * query result is merged with the item list cached as JSON in preferences, and the merged list is
 * saved. An alarm is then set that broadcasts to DauPromoteReceiver for one item not yet pushed.
 * Item 0 has its own path with a 30-minute period. Later items use a seven-day period and resume
 * from a stored next-show index, which markPushed advances after each push. Alarm times start from
 * the stored last launch time, and when the query fails or returns no items, the cached list is
 * scheduled again.
 */
package com.torletro.youcammakeup.unit.adpush;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import app.context.PfCommon;

import com.torletro.youcammakeup.clflurry.FlurryBaseEvent;
import com.torletro.youcammakeup.clflurry.NotificationClickEvent;
import com.torletro.youcammakeup.clflurry.YMKPushNotificationReceivedEvent;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.setting.StoreProvider;
import com.torletro.youcammakeup.utility.PeriodicCache;
import com.torletro.youcammakeup.utility.networkcache.Factory;
import com.torletro.youcammakeup.utility.VersionUtils;
import com.pf.common.android.PackageUtils;
import com.pf.common.debug.NotAnError;
import com.pf.common.utility.CacheStrategies;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.DatabaseSharedPreferences;
import com.pf.common.utility.Log;
import com.pf.common.utility.ModelPathDecoders;
import com.pf.common.utility.StringUtils;

import ad.AdUnitContent;

import app.network.response.ProductListResponse;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import app.session.PushMessageTracker;

import io.reactivex.internal.functions.Functions;

import com.pf.common.rx.ErrorHandler;

import io.reactivex.Completable;

import threading.ThreadChecks;

import com.google.gson.reflect.TypeToken;

import com.torletro.youcammakeup.utility.networkcache.JsonConverter;

import io.reactivex.schedulers.Schedulers;

/**
 * ====================================
 * Take the Down Alarm And Up Alarm unit returned from AS as notification
 * <p>
 * refreshFromServer():
 * 1. call refresh AS API
 * 2. check if receive result successful
 * * case 2-1: yes,
 * * * a. parse new result to preference
 * * * b. schedule the next notification not pushed yet by setting an alarm for it.
 * * case 2-2: no, give exception log to describe something wrong and reschedule from the cache
 * <p>
 * ====================================
 */
public final class DauPromoteUnit {
    /**
     * Also names the preferences store created below.
     */
    private static final String TAG = "DauPromoteUnit";
    /**
     * Holds epoch milliseconds as a decimal string, written by saveCurrentLaunchTime and parsed
     * back by getLatestLaunchCalendar as the base for every alarm time.
     */
    private static final String KEY_LAST_LAUNCH_TIME = "KEY_LAST_LAUNCH_TIME";
    /**
     * Holds the JSON array of AdUnitItem written by saveCachedNotifications; reschedule and
     * markPushed both work from this list, so the pushed flags persist only here.
     */
    private static final String KEY_CACHED_NOTIFICATIONS = "KEY_CACHED_NOTIFICATIONS";
    // -1 means reset, otherwise the index of the next notification to show
    private static final String KEY_NEXT_SHOW_INDEX = "KEY_NEXT_SHOW_INDEX";
    /**
     * 1440 minutes; computeAlarmTime adds this to move an alarm to the next day.
     */
    public static final int ONE_DAY_IN_MINUTE = (int) TimeUnit.DAYS.toMinutes(1);
    /**
     * 10080 minutes; buildItems gives this period to every item after index 0.
     */
    public static final int SEVEN_DAY_IN_MINUTE = (int) TimeUnit.DAYS.toMinutes(7);
    /**
     * Backing store for the three keys above, created once when the class loads.
     */
    public static final ModelPathDecoders preferences =
            new ModelPathDecoders(DatabaseSharedPreferences.getInstance(TAG));

    /**
     * Rebuilds the alarm from the cached list alone, without a network query; the query handlers
     * call it when the query fails or the response has no items.
     */
    @WorkerThread
    public static void reschedule() {
        Log.debugWithThrowable(TAG, "reschedule", new NotAnError("reschedule"));
        List<AdUnitItem> cachedNotifications = getCachedNotifications();
        scheduleNotifications(cachedNotifications);
    }

    /**
     * Takes exactly one path: the item-0 alarm when item 0 is unpushed and the tutorial is not
     * due, otherwise the scan of later items.
     */
    @WorkerThread
    public static void scheduleNotifications(List<AdUnitItem> notifications) {
        ThreadChecks.assertWorkerThread();
        if (needsFirstOneReschedule(notifications)) {
            rescheduleFirstOne(notifications);
        } else {
            scheduleNonFirst(notifications);
        }
    }

    @WorkerThread
    public static void scheduleNonFirst(List<AdUnitItem> notifications) {
        setupNonFirstOneAlarms(notifications);
    }

    /**
     * On an empty list, get(0) throws and the catch only logs it. The isPushed check means that
     * direct callers cannot re-push item 0.
     */
    @WorkerThread
    public static void rescheduleFirstOne(List<AdUnitItem> notifications) {
        try {
            AdUnitItem firstNotificationInfo = notifications.get(0);
            if (firstNotificationInfo != null && !firstNotificationInfo.isPushed()) {
                setupFirstOneAlarm(firstNotificationInfo);
            }
        } catch (Throwable e){
            Log.errorWithThrowable(TAG, "rescheduleTheFirstOne exception", e);
        }
    }

    /**
     * Overwrites the whole cached list, so any change to a pushed flag is lost unless the list is
     * saved afterwards.
     */
    @WorkerThread
    public static void saveCachedNotifications(@NonNull List<AdUnitItem> unitNotifications) {
        String cachedJson = JsonConverter.GsonHelper.toJson(unitNotifications);
        preferences.putString(KEY_CACHED_NOTIFICATIONS, cachedJson);
    }

    @WorkerThread
    public static void saveNextShowIndex(int nextShowIndex) {
        preferences.putInt(KEY_NEXT_SHOW_INDEX, nextShowIndex);
    }

    /**
     * Maps the stored index to where the later-item scan begins; the reset values map to 1 because
     * index 0 belongs to the item-0 path. Example: with size 4, a stored -1 gives 1, a stored 2
     * gives 2, and a stored 4 (past the end) gives 1; a stored 0 would be returned unchanged.
     */
    public static int computeStartIndex(int cachedNotificationSize, int nextShowIndex) {
        return (nextShowIndex == -1 || nextShowIndex >= cachedNotificationSize) ? 1 : nextShowIndex;
    }

    /**
     * On Android 12 and later without permission for exact alarms, an inexact alarm is used,
     * because setExact would throw SecurityException there. Any exception is logged and not
     * rethrown, so a failure leaves no alarm and the caller is not told. RTC_WAKEUP reads the time
     * as wall-clock milliseconds.
     */
    @WorkerThread
    public static void setAlarm(long timeInMillis, PendingIntent pendingIntent) {
        AlarmManager alarmManager = (AlarmManager) PfCommon.getContext().getSystemService(Context.ALARM_SERVICE);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
                Objects.requireNonNull(alarmManager).set(AlarmManager.RTC_WAKEUP, timeInMillis, pendingIntent);
            } else {
                Objects.requireNonNull(alarmManager).setExact(AlarmManager.RTC_WAKEUP, timeInMillis, pendingIntent);
            }
        } catch (Throwable e) {
            Log.wtfFromThrowable(TAG, e);
        }
    }

    /**
     * A false result does not skip scheduling: the caller then scans the later items instead,
     * including while the tutorial is due and when the list is empty.
     */
    public static boolean needsFirstOneReschedule(List<AdUnitItem> notifications) {
        if (VersionUtils.shouldShowOpeningTutorial()) { // not to see any of these when open tutorial.
            return false;
        }

        if (CollectionUtils.isCollectionEmpty(notifications)) {
            return false;
        }

        return !notifications.get(0).isPushed();
    }

    /**
     * Only refreshAndQuery calls this; refreshFromServer does not, so only that entry point moves
     * the alarm base forward.
     */
    public static void saveCurrentLaunchTime() {
        String currentTimeInMillis = String.valueOf(Calendar.getInstance().getTimeInMillis());
        saveLastLaunchTime(currentTimeInMillis);
    }

    public static void saveLastLaunchTime(String timeInMillis) {
        preferences.putString(KEY_LAST_LAUNCH_TIME, timeInMillis);
    }

    /**
     * Returns a cold Completable that runs refreshAndQuery on the io scheduler only when
     * subscribed; error handling is left to the subscriber, unlike refreshInBackground.
     */
    public static Completable createRefreshTask(String pushSource) {
        return Completable
                .fromAction(() -> refreshAndQuery(pushSource))
                .subscribeOn(Schedulers.io());
    }

    /**
     * Request code 0 and the fixed receiver class make every call produce an equal PendingIntent.
     * FLAG_UPDATE_CURRENT therefore replaces the extras, and AlarmManager replaces the earlier
     * alarm, so only the most recently scheduled item stays pending. The extras carry everything
     * the receiver needs, so it does not have to read the cache.
     */
    @WorkerThread
    public static void scheduleBroadcast(@NonNull Calendar calendar, @NonNull AdUnitItem adUnitItem) {
        Context appContext = PfCommon.getContext();
        PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, 0,
                new Intent(appContext, DauPromoteReceiver.class)
                        .putExtra("INTENT_EXTRA_NOTIFICATION", "DauPromoteUnit")
                        .putExtra("INTENT_DAU_ID", adUnitItem.getAdUnitItemId())
                        .putExtra("INTENT_DAU_TITLE", adUnitItem.getTitle())
                        .putExtra("INTENT_DAU_MESSAGE", adUnitItem.getMessage())
                        .putExtra("INTENT_DAU_IMAGE_URL", adUnitItem.getImageUrl())
                        .putExtra("INTENT_DAU_ACTION_URL", adUnitItem.getActionUrl())
                , PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | 2);

        long timeInMillis = calendar.getTimeInMillis();
        Log.debug(TAG, "the notification will show at " + DateFormat.getDateTimeInstance().format(new Date(timeInMillis)) + ", id: " + adUnitItem.getAdUnitItemId());
        DauPromoteUnit.setAlarm(timeInMillis, pendingIntent);
    }

    /**
     * Ignores a null intent or one without a non-empty id. Otherwise the id is set as the push
     * source and tracked before the click event is sent.
     */
    public static void onNotificationReceived(Intent intent) {
        if (intent == null || !hasItemId(intent)) {
            return;
        }

        String pushId = intent.getStringExtra("INTENT_DAU_ID");
        // Record for pushId
        FlurryBaseEvent.setPushSource(pushId);
        PushMessageTracker.track(pushId);

        // String.valueOf yields the text "null" when the intent carries no data URI.
        new NotificationClickEvent(null, YMKPushNotificationReceivedEvent.Provider.APP.getName(), pushId, String.valueOf(intent.getData())).send();
    }

    /**
     * Uses the last launch time as the base and the item's own period, which buildItems sets to 30
     * minutes for item 0; any exception is logged and no alarm is set.
     */
    @WorkerThread
    public static void setupFirstOneAlarm(@NonNull AdUnitItem adUnitItem) {
        Calendar now = Calendar.getInstance();
        Calendar lastLaunchTime = getLatestLaunchCalendar();
        try {
            if (!adUnitItem.isPushed()) {
                Log.debug(TAG, "setupFirstOneAlarm, first was not pushed. setAlarm for it");
                Calendar alarmCalendar = DauPromoteUnit.computeAlarmTime(lastLaunchTime, now, adUnitItem.getPeriodOfMinutes());
                scheduleBroadcast(alarmCalendar, adUnitItem);
            } else {
                Log.debug(TAG, "setupFirstOneAlarm, first is pushed");
            }
        } catch (Throwable e) {
            Log.errorWithThrowable(TAG, "setupNonFirstOneAlarms exception", e);
        }
    }

    /**
     * Scans from computeStartIndex to the end, schedules the first unpushed item and stops. If
     * every item from the start index on is pushed, no alarm is set. An exception for one item is
     * logged and the scan moves on to the next index.
     */
    @WorkerThread
    public static void setupNonFirstOneAlarms(@NonNull List<AdUnitItem> cachedNotifications) {
        Calendar now = Calendar.getInstance();
        Calendar lastLaunchTime = getLatestLaunchCalendar();
        int cachedNotificationSize = cachedNotifications.size();
        int nextShowIndex = DauPromoteUnit.preferences.getInt(KEY_NEXT_SHOW_INDEX, -1);
        int startIndex = computeStartIndex(cachedNotificationSize, nextShowIndex);
        for (int index = startIndex; index < cachedNotificationSize; index++) {
            try {
                AdUnitItem adUnitItem = cachedNotifications.get(index);
                if (!adUnitItem.isPushed()) {
                    Log.debug(TAG, "setupNonFirstOneAlarms, index " + index + " was not pushed. setAlarm for it");
                    Calendar alarmCalendar = DauPromoteUnit.computeAlarmTime(lastLaunchTime, now, adUnitItem.getPeriodOfMinutes());
                    scheduleBroadcast(alarmCalendar, adUnitItem);
                    return; // only setup the first one not pushed yet
                }
            } catch (Throwable e) {
                Log.wtfWithThrowable(TAG, "setupNonFirstOneAlarms exception, cachedNotificationSize: " + cachedNotificationSize + ", nextIndex: " + index, e);
            }
        }
    }

    /**
     * Matches the id case-insensitively and acts only on the first match. Example: for cached ids
     * A, B, C and pushId "b", B is marked pushed, 2 is stored and the list is saved, so the next
     * scan starts at C. With no match the list stays as it is and the index resets to -1, so the
     * scan restarts at 1.
     */
    @WorkerThread
    public static void markPushed(@NonNull String pushId) {
        List<AdUnitItem> cachedNotifications = getCachedNotifications();
        for (int index = 0; index < cachedNotifications.size(); index++) {
            String cachedNotificationId = cachedNotifications.get(index).getAdUnitItemId();
            if (pushId.equalsIgnoreCase(cachedNotificationId)) {
                cachedNotifications.get(index).setPushed(true);
                DauPromoteUnit.saveNextShowIndex(index+1);
                DauPromoteUnit.saveCachedNotifications(cachedNotifications);
                return;
            }
        }
        DauPromoteUnit.saveNextShowIndex(-1);
    }

    /**
     * Mutates and returns the same Calendar instance, so the caller's argument changes too.
     */
    public static Calendar addMinutes(Calendar calendar, int minutes) {
        calendar.add(Calendar.MINUTE, minutes);
        return calendar;
    }

    /**
     * Sorts the caller's newItems in place by ascending duration, then compares their ids in that
     * order with the cached order. On a mismatch, the flags of all items after index 0 reset and
     * the stored index is cleared, so the next scan restarts at 1.
     */
    @NonNull
    @WorkerThread
    public static List<AdUnitItem> buildNotificationList(@NonNull List<AdUnitContent.AdUnitItem> newItems, @NonNull List<AdUnitItem> oldItems) {
        ThreadChecks.assertWorkerThread();
        Collections.sort(newItems, DauPromoteUnit::compareByIndex);
        boolean isSame = isSameAdUnitItemId(newItems, oldItems);
        if (isSame) {
            // If same ids, keep the pushed state of the old items.
            return buildItems(newItems, oldItems, false);
        } else {
            // If not same ids, reset the pushed state of all but the first
            List<AdUnitItem> result = buildItems(newItems, oldItems, true);
            DauPromoteUnit.saveNextShowIndex(-1);
            return result;
        }
    }

    /**
     * Copies the display fields from the server item; the pushed flag is false on reset or taken
     * from oldItem. The period is left for buildItems to set.
     */
    public static AdUnitItem buildItem(AdUnitContent.AdUnitItem newItem, AdUnitItem oldItem, boolean isReset) {
        AdUnitItem adUnitItem = new AdUnitItem();
        adUnitItem.setTitle(newItem.getDfpTitle());
        adUnitItem.setMessage(newItem.getMessage());
        adUnitItem.setAdUnitItemId(newItem.getAdUnitItemID());
        adUnitItem.setLastModified(newItem.getLastModified());
        adUnitItem.setActionUrl(newItem.getActionURL());
        adUnitItem.setImageUrl(newItem.getAdImageURL());
        if (isReset) {
            adUnitItem.setPushed(false);
        } else {
            adUnitItem.setPushed(oldItem.isPushed());
        }
        return adUnitItem;
    }

    /**
     * Pairs new and old items by position, not by id. Index 0 always keeps the old pushed flag,
     * even on reset, so an item 0 that was already pushed stays pushed after the list changes.
     * Positions past the end of the old list get a newly constructed AdUnitItem. Example: 3 new
     * items, 2 old items and a reset give item 0 the old flag, items 1 and 2 false, and periods of
     * 30, 10080 and 10080.
     */
    @NonNull
    public static List<AdUnitItem> buildItems(@NonNull List<AdUnitContent.AdUnitItem> newItems, @NonNull List<AdUnitItem> oldItems, boolean isReset) {
        // For new ones, by default not pushed.
        // For old ones, keep the pushed result in the old by comparing to the new.
        int oldItemSize = oldItems.size();
        List<AdUnitItem> result = new LinkedList<>();
        for (int index = 0; index < newItems.size(); index++) {
            AdUnitContent.AdUnitItem newItem = newItems.get(index);
            AdUnitItem oldItem;
            if (index < oldItemSize) {
                oldItem = oldItems.get(index);
            } else {
                oldItem = new AdUnitItem();
            }

            AdUnitItem build;
            if (index == 0) {
                build = buildItem(newItem, oldItem, false);
            } else {
                build = buildItem(newItem, oldItem, isReset);
            }

            build.setPeriodOfMinutes(index == 0 ? 30: SEVEN_DAY_IN_MINUTE);
            result.add(build);
        }
        return result;
    }

    /**
     * Returns an empty string when no launch time was ever saved.
     */
    public static String getLastLaunchTime() {
        return preferences.getString(KEY_LAST_LAUNCH_TIME, "");
    }

    /**
     * Falls back to the current time when nothing is stored or the value is not numeric, because
     * parseLong then throws and the exception is caught.
     */
    public static Calendar getLatestLaunchCalendar() {
        Calendar latestTimeCalendar = Calendar.getInstance();
        try {
            String lastLaunchTime = getLastLaunchTime();
            latestTimeCalendar.setTimeInMillis(Long.parseLong(lastLaunchTime));
        } catch (Exception e) {
            Log.error(TAG, "getLatestLaunchTime() fail, e=" + e);
        }
        return latestTimeCalendar;
    }

    // alarm at the last launch time plus the period, or at now plus the period if that is already past
    @WorkerThread
    public static Calendar computeAlarmTime(Calendar lastPushedCalendar, Calendar nowCalendar, int periodOfMinutes) {
        // Mutates its arguments: lastPushedCalendar always gets the period added, and nowCalendar
        // does too when it is chosen. Callers pass fresh instances for this reason.
        Objects.requireNonNull(lastPushedCalendar);
        Calendar lastPushNotificationTimePlusPeriod = addMinutes(lastPushedCalendar, periodOfMinutes);
        // Example: last launch 09:00, period 30, now 12:00 gives 09:30, which is before now, so
        // the alarm is 12:30. A last launch of 11:50 gives 12:20, which is kept.
        Calendar alarmTime = lastPushNotificationTimePlusPeriod.compareTo(Objects.requireNonNull(nowCalendar)) < 0 ?
                addMinutes(nowCalendar, periodOfMinutes) : lastPushNotificationTimePlusPeriod;

        // if alarm time is same day of last pushed, push the next day. otherwise, push today.
        if (isLaunchedToday(alarmTime)) {
            addMinutes(alarmTime, ONE_DAY_IN_MINUTE);
        }
        return alarmTime;
    }

    /**
     * Returns an empty list when nothing is stored or the converter yields null, so callers can
     * iterate without a null check. The result is a LinkedList, so get(index) inside a loop walks
     * the list each time.
     */
    @NonNull
    @WorkerThread
    public static List<AdUnitItem> getCachedNotifications() {
        String cachedJson = DauPromoteUnit.preferences.getString(KEY_CACHED_NOTIFICATIONS, "");
        List<AdUnitItem> adUnitItems = JsonConverter.GsonHelper.fromJson(cachedJson, new TypeToken<LinkedList<AdUnitItem>>() {}.getType());
        return adUnitItems == null ? new LinkedList<>() : adUnitItems;
    }

    /**
     * Compares the target with the stored last push notification time, not the launch time. No
     * stored time gives false; a non-numeric value makes parseLong throw to the caller.
     */
    public static boolean isLaunchedToday(Calendar targetTime) {
        String lastPushNotificationTime = PreferenceHelper.getLastPushNotificationTime();
        if (TextUtils.isEmpty(lastPushNotificationTime)) {
            return false;
        }
        Calendar lastCalendar = Calendar.getInstance();
        lastCalendar.setTimeInMillis(Long.parseLong(lastPushNotificationTime));
        return isSameDay(lastCalendar, targetTime);
    }

    /**
     * Concatenates the ids in list order on both sides, so both order and values must match; two
     * empty lists count as equal.
     */
    public static boolean isSameAdUnitItemId(@NonNull List<AdUnitContent.AdUnitItem> newItems, @NonNull List<AdUnitItem> oldItems) {
        StringBuilder newIds = new StringBuilder();
        StringBuilder oldIds = new StringBuilder();
        for (AdUnitContent.AdUnitItem newItem : newItems) {
            newIds.append(newItem.getAdUnitItemID());
        }
        for (AdUnitItem oldItem : oldItems) {
            oldIds.append(oldItem.getAdUnitItemId());
        }
        String newIdsString = newIds.toString();
        String oldIdsString = oldIds.toString();
        Log.debug(TAG, "isSameAdUnitItemId new: " + newIdsString + ", old: " + oldIdsString);
        return newIdsString.equals(oldIdsString);
    }

    /**
     * Compares the calendar day by year, month and day of month, each in its own calendar's time
     * zone; a null argument gives false.
     */
    public static boolean isSameDay(Calendar teatDay, Calendar controlDay) {
        return teatDay != null &&
                controlDay != null &&
                teatDay.get(Calendar.YEAR) == controlDay.get(Calendar.YEAR) &&
                teatDay.get(Calendar.MONTH) == controlDay.get(Calendar.MONTH) &&
                teatDay.get(Calendar.DAY_OF_MONTH) == controlDay.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Recognises intents built by scheduleBroadcast: the marker extra must equal "DauPromoteUnit"
     * and the id must be non-empty.
     */
    public static boolean isDauPromoteIntent(Intent intent) {
        return intent.hasExtra("INTENT_EXTRA_NOTIFICATION")
                && "DauPromoteUnit".equals(intent.getStringExtra("INTENT_EXTRA_NOTIFICATION"))
                && !StringUtils.isEmpty(intent.getStringExtra("INTENT_DAU_ID"));
    }

    public static boolean hasItemId(Intent intent) {
        String dauId = intent.getStringExtra("INTENT_DAU_ID");
        return !TextUtils.isEmpty(dauId);
    }

    /**
     * Orders items by ascending duration by subtracting one from the other; used as the sort key
     * in buildNotificationList.
     */
    public static int compareByIndex(AdUnitContent.AdUnitItem one, AdUnitContent.AdUnitItem two) {
        return one.getDuration()-two.getDuration();
    }

    // ==============================================
    // ============ Query dau promote AS API start ==
    // ==============================================

    public static void onQuerySucceeded(ProductListResponse response) {
        // Reads only the first product. When products are missing or empty, or the first product
        // has no items, the cached list is rescheduled and left unchanged.
        Log.debug(TAG, "queryDauPromoteList succeeded");
        if (response.getProducts() == null || response.getProducts().isEmpty()
                || response.getProducts().get(0).getAdUnitItems().isEmpty()) {
            Log.debug(TAG, "queryDauPromoteList empty items");
            // reschedule if response seems query nothing
            reschedule();
            return;
        }

        // The merged list is saved before scheduling, so markPushed later finds the same positions
        // the alarm was scheduled from.
        List<AdUnitItem> oldItems = getCachedNotifications();
        List<AdUnitContent.AdUnitItem> newItems = response.getProducts().get(0).getAdUnitItems();
        List<AdUnitItem> notifications = buildNotificationList(newItems, oldItems);
        saveCachedNotifications(notifications);
        scheduleNotifications(notifications);
    }

    /**
     * Reschedules from the cache, so a failed query still leaves the existing schedule in place.
     */
    public static void onQueryFailed(Throwable e) {
        Log.errorWithThrowable(TAG, "queryDauPromoteList exception", e);
        // reschedule if exception was thrown
        reschedule();
    }

    /**
     * Returns without querying or rescheduling for the ymk4b package. The flag string picks the
     * server ad unit by store region, and observeOn(io) keeps both handlers, which need a worker
     * thread, off the main thread.
     */
    @WorkerThread
    public static void queryDauPromoteList(String pushSource) {
        ThreadChecks.assertWorkerThread();
        if (PackageUtils.isYmk4b()) {
            // now only for ymk, if not , return here.
            return;
        }

        String flagString = StoreProvider.CURRENT.isChina()
                ? "ymkcn_android_local_notification"
                : "ymk_and_local_notification";

        new Factory.AdUnitIdsTask(Collections.singletonList(flagString), PeriodicCache.DauPromotionLocalNotification)
                .withCacheStrategy(CacheStrategies.Strategy.REFRESH_WHEN_EXPIRED)
                .build()
                .observeOn(Schedulers.io())
                .subscribe(DauPromoteUnit::onQuerySucceeded, DauPromoteUnit::onQueryFailed);
    }

    // ==============================================
    // ============ Query dau promote AS API end ====
    // ==============================================

    // ==============================================
    // ============ DO the refresh and reschedule start ==
    // ==============================================

    public static void refreshInBackground(String pushSource) {
        // Runs without a caller to wait on, and errors go to ErrorHandler.DEFAULT. Unlike
        // createRefreshTask, it leaves the stored launch time unchanged.
        Completable
                .fromAction(() -> refreshFromServer(pushSource))
                .subscribeOn(Schedulers.io())
                .subscribe(Functions.EMPTY_ACTION, ErrorHandler.DEFAULT);
    }

    public static void refreshFromServer(String pushSource) {
        queryDauPromoteList(pushSource);
    }

    /**
     * Saves the launch time before the query, so alarm times computed for this refresh start from
     * the current moment.
     */
    public static void refreshAndQuery(String pushSource) {
        saveCurrentLaunchTime();
        queryDauPromoteList(pushSource);
    }

    // ==============================================
    // ============ DO the refresh and reschedule end ==
    // ==============================================
}
