/*
 * Keeps process-wide launch attribution (initial source and id, launch source, campaign, launcher
 * group) and the current session ids in static fields, and attaches them to each event's parameter
 * map before handing the tracker to SessionTracker.send. The static callback copies session ids
 * from EventTracker updates, and onPushReceived switches the initial source to push. Each instance
 * holds an event key, a counter and optional extra parameters. Call setExtraParams before
 * sendSessionInfo, because sendSessionInfo adds its keys into whatever map is already stored.
 */
package app.session;

import android.text.TextUtils;

import com.torletro.beautycircle.utility.AccountManager;
import com.pf.common.utility.StringUtils;

import minerix.EventTracker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class PushMessageTracker {

    /**
     * Stays "direct_launch" until onPushReceived or setInitialSource replaces it.
     */
    public static String initialSource = "direct_launch";
    public static String initialId;
    public static String launchSource = "direct_launch";
    public static String campaign = "";
    public static String launcherGroup = null;

    public static String sessionId = "";
    public static String sessionIdIdx = "";
    public static boolean fromPush;

    public final String key;
    /**
     * Starts at 1 and is only read in this class, through getCounter.
     */
    public int counter = 1;
    public Map<String, String> extraParams;

    public PushMessageTracker(String key) {
        this.key = key;
        extraParams = null;
    }

    public static String setSessionId(String sessionId) {
        return PushMessageTracker.sessionId = sessionId;
    }

    public static String setSessionIdIdx(String sessionIdIdx) {
        return PushMessageTracker.sessionIdIdx = sessionIdIdx;
    }

    /**
     * Only session updates are copied; onSessionStart is empty, so sessionId and sessionIdIdx stay
     * "" until the first update arrives.
     */
    public static final EventTracker.SessionListener callback = new EventTracker.SessionListener() {
        @Override
        public void onSessionStart(String sessionId, String sessionIdIdx) {}

        @Override
        public void onSessionUpdate(String sessionId, String sessionIdIdx) {
            setSessionId(sessionId);
            setSessionIdIdx(sessionIdIdx);
        }
    };

    public static String getInitialId() {
        return initialId;
    }

    public static String getLaunchSource() {
        return launchSource;
    }

    public static String getCampaign() {
        return campaign;
    }

    public static String getInitialSource() {
        return initialSource;
    }

    public static void setInitialId(String initialId) {
        PushMessageTracker.initialId = initialId;
    }

    public static void setInitialSource(String initialSource) {
        PushMessageTracker.initialSource = initialSource;
    }

    public static void setLaunchSource(String launchSource) {
        // A null or empty argument keeps the previous value, so this setter cannot clear the
        // field. For example, setLaunchSource("") after setLaunchSource("widget") leaves "widget".
        PushMessageTracker.launchSource = TextUtils.isEmpty(launchSource) ? PushMessageTracker.launchSource : launchSource;
    }

    public static void setCampaign(String campaign) {
        PushMessageTracker.campaign = TextUtils.isEmpty(campaign) ? PushMessageTracker.campaign : campaign;
    }

    /** Sends one event under the given key, with the session info like every tracked key. */
    public static void track(String event) {
        new PushMessageTracker(event).sendSessionInfo();
    }

    public static void onPushReceived(String id) {
        PushMessageTracker.initialSource = "push_notification";
        // A null or empty id is stored as "", which makes sendSessionInfo leave out initial_id.
        PushMessageTracker.initialId = TextUtils.isEmpty(id) ? "" : id;
        PushMessageTracker.fromPush = true;
    }

    public int getCounter() {
        return counter;
    }

    public String getKey() {
        return key;
    }

    public Map<String, String> getExtraParams() {
        return extraParams;
    }

    /**
     * Creates the map lazily, then writes initial_source (falling back to "direct_launch" when
     * null) and app_country on every call. The other keys are added only when their values are
     * non-empty. Keys already in the map with the same names are overwritten.
     */
    public void sendSessionInfo() {
        if (extraParams == null)
            extraParams = new HashMap<>();

        extraParams.put("initial_source", initialSource == null? "direct_launch": initialSource);
        if (!TextUtils.isEmpty(PushMessageTracker.initialId)) {
            extraParams.put("initial_id", PushMessageTracker.initialId);
        }
        if (!TextUtils.isEmpty(PushMessageTracker.sessionId)) {
            extraParams.put("session_id", PushMessageTracker.sessionId);
        }
        if (!TextUtils.isEmpty(PushMessageTracker.sessionIdIdx)) {
            extraParams.put("session_id_idx", PushMessageTracker.sessionIdIdx);
        }

        extraParams.put("app_country", AccountManager.getAppCountry());

        if (!StringUtils.isNullOrEmpty(launcherGroup)) {
            extraParams.put("launcher_group", launcherGroup);
        }

        // The whole tracker is passed on, so the receiver reads the key, counter and the map
        // filled above.
        SessionTracker.send(this);
    }

    /**
     * Works on the caller's map in place. Keys with null values are collected first and removed
     * afterwards, so the map is not changed while it is being iterated. If nothing is left, the
     * field becomes null. For example, {"a":"1","b":null} is stored as {"a":"1"}, and {"b":null}
     * is stored as null. A null argument throws on entrySet.
     */
    public void setExtraParams(Map<String, String> extraParams) {
        Collection<String> nullKeys = new ArrayList<>();
        for (Map.Entry<String, String> e : extraParams.entrySet()) {
            String key = e.getKey();
            String value = e.getValue();
            if (value != null) {
                continue;
            }
            nullKeys.add(key);
        }

        for (String k : nullKeys) {
            extraParams.remove(k);
        }

        if (extraParams.isEmpty()) {
            this.extraParams = null;
        } else {
            this.extraParams = extraParams;
        }
    }
}
