package com.torletro.youcammakeup.clflurry;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import analytics.EventHelper2;
import com.pf.common.utility.Log;
import threading.NamedThreadFactory;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Sends the app's analytics events ({@link FlurryBaseEvent}) through the app's analytics path,
 * {@link EventHelper2}, and keeps the analytics session: it is open while at least one screen
 * that started it has not ended it.
 */
public final class CLFlurryAgentHelper {

    private static final String TAG = "CLFlurryAgentHelper";

    /** One background thread builds and sends the events in the order they were logged. */
    public static final Scheduler EVENT_SCHEDULER =
            Schedulers.from(Executors.newSingleThreadExecutor(NamedThreadFactory.named("CLFlurryAgentHelper")));
    public static final Scheduler BACKGROUND_SCHEDULER = EVENT_SCHEDULER;
    public static final Scheduler scheduler = EVENT_SCHEDULER;

    /** Receives each event as it is sent, such as a debug view of the events. */
    public interface EventListener {
        void onEvent(MinerixEvent event);
    }

    /**
     * The analytics part of the app's init response: whether events are sent at all. An absent
     * config leaves them on.
     */
    public static final class AnalyticsConfig {
        public final boolean enabled;

        public AnalyticsConfig(boolean enabled) {
            this.enabled = enabled;
        }

        public static AnalyticsConfig fromJson(@Nullable JSONObject json) {
            return new AnalyticsConfig(json == null || json.optBoolean("enabled", true));
        }
    }

    private static volatile boolean enabled = true;
    @Nullable
    private static volatile EventListener eventListener;
    private static WeakReference<Activity> currentActivity = new WeakReference<>(null);
    private static int sessionCount;
    private static long sessionStartMillis;

    private CLFlurryAgentHelper() {
    }

    public static void setAnalyticsConfig(@Nullable AnalyticsConfig config) {
        enabled = config == null || config.enabled;
    }

    public static void setEventListener(@Nullable EventListener listener) {
        eventListener = listener;
    }

    public static synchronized void setCurrentActivity(@Nullable Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    @Nullable
    public static synchronized Activity getCurrentActivity() {
        return currentActivity.get();
    }

    /** Sends the event from the event thread. */
    public static void logEvent(@NonNull final FlurryBaseEvent event) {
        EVENT_SCHEDULER.scheduleDirect(new Runnable() {
            @Override
            public void run() {
                logEventImmediately(event);
            }
        });
    }

    /** Sends the event on the calling thread: the common fields first, then the event's own. */
    public static void logEventImmediately(@NonNull FlurryBaseEvent event) {
        if (!enabled) {
            return;
        }
        Map<String, String> params = new HashMap<>(event.buildParams());
        if (event.getParams() != null) {
            params.putAll(event.getParams());
        }
        String name = event.getEventName();
        EventHelper2.logEvent(name, params);
        EventListener listener = eventListener;
        if (listener != null) {
            listener.onEvent(new MinerixEvent(name, params));
        }
    }

    public static void startSession(Context context) {
        synchronized (CLFlurryAgentHelper.class) {
            if (sessionCount++ == 0) {
                sessionStartMillis = SystemClock.elapsedRealtime();
                Log.debug(TAG, "analytics session starts");
            }
        }
    }

    public static void endSession(Context context) {
        synchronized (CLFlurryAgentHelper.class) {
            if (sessionCount == 0) {
                return;
            }
            if (--sessionCount == 0) {
                Log.debug(TAG, "analytics session ends after " + (SystemClock.elapsedRealtime() - sessionStartMillis) + " ms");
            }
        }
    }

    /** A link is opened in a Chrome custom tab. */
    public static void onChromeTabRequested(Context context) {
        logChromeTab("requested");
    }

    /** A Chrome custom tab could not open, so the link goes to the app's web viewer. */
    public static void onChromeTabFailed(Context context) {
        logChromeTab("failed");
    }

    private static void logChromeTab(String result) {
        if (!enabled) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("result", result);
        EventHelper2.logEvent("Chrome_Custom_Tab", params);
    }
}
