/*
 * Builds analytics events as a name, an optional version and a string parameter map, then hands
 * the whole event to CLFlurryAgentHelper through send or sendImmediately. Static fields hold state
 * shared by every event: the campaign, customer and store ids, and the session id pair that
 * crossListener refreshes. Initial and launch source values are stored through PushMessageTracker
 * setters. Subclasses usually fill a map from newBaseMap or newOperationMap and pass it to
 * finalizeParams, which adds session and country fields, drops null values and keeps the map as
 * params. buildParams separately assembles common fields from the shared state, and
 * FlurryEventBuilder is a fluent path that creates and sends a base event in one step.
 */
package com.torletro.youcammakeup.clflurry;

import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.setting.StoreProvider;
import com.torletro.youcammakeup.unit.ExclusiveModeUnit;
import com.torletro.youcammakeup.utility.LocaleUtils;
import com.torletro.youcammakeup.utility.iap.IAPPrefHelper;
import com.pf.common.android.PackageUtils;
import com.pf.common.utility.Base64Encoder;
import com.pf.common.utility.StringUtils;

import app.preferences.AppSettings;
import validation.Preconditions2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class FlurryBaseEvent {

    /**
     * Written by the setters below and read by buildParams when the initial source is "barcode";
     * volatile so a write on one thread is visible to the thread that builds the event.
     */
    public static volatile String campaignId = "";
    public static volatile String customerId = "";
    public static volatile String storeId = "";

    /**
     * Filled in the static block below and read through getVersionForEvent; a name missing from
     * the table yields null.
     */
    public static final Map<String, String> versionByEvent = new HashMap<>();

    static {
        versionByEvent.put("YMK_Subscription_Page", "67");
        versionByEvent.put("YMK_Popup_Subscribe", "77");
        versionByEvent.put("YMK_Save_Feature", "30");
        versionByEvent.put("YMK_Save", "72");
        versionByEvent.put("YMK_GenAI_Limitation_Panel", "4");
        versionByEvent.put("YMK_NSFW_Panel", "1");
        versionByEvent.put("YMK_Apply", "1");
        versionByEvent.put("YMK_Template_Page", "2");
        versionByEvent.put("YMK_Ai_Image_Result", "3");
        versionByEvent.put("YMK_ImagetoVideo_Result_Page", "3");
        versionByEvent.put("YMK_ImageToVideo_CrossPromote_Dialogue", "2");
    }

    public final String eventName;
    public final String version;
    /**
     * Set to 1 by the constructor and returned by getMode.
     */
    public int mode;
    /**
     * Starts as an empty map; finalizeParams replaces it with the caller's map or with null, and
     * addParams recreates it when it is null.
     */
    public Map<String, String> params = new HashMap<>();
    /**
     * Written by crossListener.onSessionUpdate and copied into every map passed to finalizeParams,
     * so events see the latest session values.
     */
    public static String sessionId = "";
    public static String sessionIdIdx = "";
    /**
     * Copies session updates into the static session fields. Session start does nothing, so the
     * fields keep their earlier values until the first update arrives.
     */
    public static final minerix.EventTracker.SessionListener crossListener = new minerix.EventTracker.SessionListener() {
        @Override
        public void onSessionStart(String sessionId, String sessionIdIdx) {

        }

        @Override
        public void onSessionUpdate(String sessionId, String sessionIdIdx) {
            FlurryBaseEvent.setSessionId(sessionId);
            FlurryBaseEvent.setSessionIdIdx(sessionIdIdx);
        }
    };

    @Deprecated
    public FlurryBaseEvent(String name){
        // Leaves version null, so an event built this way has to put "ver" into its own map if it
        // wants one.
        this(name, null);
    }

    public FlurryBaseEvent(String name, @Nullable String version) {
        this.eventName = name;
        this.version = version;
        this.mode = 1;
    }

    public static void setCustomerId(String id) {
        customerId = id;
    }

    public static void setSource(String source) {
        app.session.PushMessageTracker.setInitialId(source);
    }

    public static void setSourceType(String type) {
        app.session.PushMessageTracker.setInitialSource(type);
    }

    @Deprecated
    public static void putNetworkLegacy(Map<String, String> param) {
        // Writes "1" or "0", while putNetwork writes "yes" or "no" for the same key.
        param.put("network", String.valueOf(YMKNetworkAPI.isNetworkAvailable() ? 1 : 0));
    }

    public static void putNetwork(Map<String, String> param) {
        param.put("network", yesNo(YMKNetworkAPI.isNetworkAvailable()));
    }

    public static void setCrossType(String type) {
        app.session.PushMessageTracker.setLaunchSource(type);
    }

    public static void setCrossId(String id) {
        app.session.PushMessageTracker.setCampaign(id);
    }

    public static void setStoreId(String id) {
        storeId = id;
    }

    /**
     * Explicit extras take precedence. If either extra is present, both are read and a missing one
     * becomes null. Otherwise the CrossType and CrossId query parameters of the data URI are used.
     * With neither, the cross source is left unchanged.
     */
    public static  void captureCrossIntent(Intent intent) {
        if(intent == null) {
            return;
        }

        if(intent.hasExtra("CrossType") || intent.hasExtra("CrossId")) {
            setCrossSource(intent.getStringExtra("CrossType"), intent.getStringExtra("CrossId"));
        } else if(intent.getData() != null && !TextUtils.isEmpty(intent.getData().toString())){
            String crossType = intent.getData().getQueryParameter("CrossType");
            String crossId = intent.getData().getQueryParameter("CrossId");
            setCrossSource(crossType, crossId);
        }
    }

    public static void setCrossSource(String type, String id){
        setCrossType(type);
        setCrossId(id);
    }

    public static void setDeeplinkSource(String type, String id){
        // The initial source defaults to "deeplink" and the initial id to "" when blank. The cross
        // type and id receive the raw arguments, which may be null or empty.
        setSourceType(TextUtils.isEmpty(type)? "deeplink" : type);
        setSource(TextUtils.isEmpty(id)? "" : id);
        setCrossType(type);
        setCrossId(id);
    }

    public static void setPushSource(String pushId) {
        // Writes the same pair to both the initial and the cross source, with a null or empty push
        // id stored as "".
        setSourceType("push_notification");
        setSource(TextUtils.isEmpty(pushId) ? "" : pushId);
        setCrossType("push_notification");
        setCrossId(TextUtils.isEmpty(pushId) ? "" : pushId);
    }

    /**
     * Returns its argument so the caller can store and use the value in one expression.
     */
    public static String setSessionId(String sessionId) {
        FlurryBaseEvent.sessionId = sessionId;
        return sessionId;
    }

    public static String setSessionIdIdx(String sessionIdIdx) {
        FlurryBaseEvent.sessionIdIdx = sessionIdIdx;
        return  sessionIdIdx;
    }

    /**
     * Each key is added only when its value is non-empty; otherwise the map keeps whatever it
     * already had.
     */
    public static void putSessionSource(@NonNull Map<String, String> param) {
        if (!TextUtils.isEmpty(getSessionSource())) {
            param.put("session_source", getSessionSource());
        }

        if (!TextUtils.isEmpty(getSessionSourceId())) {
            param.put("session_source_id", getSessionSourceId());
        }
    }

    public static String getCampaignId() {
        return campaignId;
    }

    public static String getCustomerId() {
        return customerId;
    }

    public static String getInitialId() {
        return app.session.PushMessageTracker.getInitialId();
    }

    public static String getInitialSource() {
        return app.session.PushMessageTracker.getInitialSource();
    }

    /**
     * Conversion truncates toward zero: 1,999,999 ns gives "1".
     */
    public static String nanosToMillis(long nanos) {
        return String.valueOf(TimeUnit.MILLISECONDS.convert(nanos, TimeUnit.NANOSECONDS));
    }

    public static String onOff(boolean value) {
        return value ? "on" : "off";
    }

    public static String getSessionSource() {
        return app.session.PushMessageTracker.getLaunchSource();
    }

    public static String getSessionSourceId() {
        return app.session.PushMessageTracker.getCampaign();
    }

    public static String getStoreId() {
        return storeId;
    }

    /**
     * For example "YMK_Save" gives "72"; an unknown name gives null.
     */
    public static String getVersionForEvent(String event) {
        return versionByEvent.get(event);
    }

    public static String yesNo(boolean value) {
        return value ? "yes" : "no";
    }

    /**
     * The comparison ignores case, so "Barcode" also counts here, while buildParams matches
     * "barcode" exactly.
     */
    public static boolean isBarcodeSource() {
        return "barcode".equalsIgnoreCase(getInitialSource());
    }

    @Deprecated
    public static Map<String, String> buildVersionOperation(String ver, String operation) {
        Map<String, String> params = new HashMap<>();
        params.put("ver", ver);
        params.put("operation", operation);
        return params;
    }

    public static void setCampaignId(String id) {
        campaignId = id;
    }

    // Adds the session fields, drops null values and stores the result (null when empty)
    public final void finalizeParams(@Nullable Map<String, String> params) {
        // A null map returns early, leaving this.params as it was.
        if (params == null) {
            return;
        }
        // These three puts come before the null sweep. A null value here is removed again, so the
        // map can end up empty only when all three values are null.
        params.put("session_id", sessionId);
        params.put("session_id_idx", sessionIdIdx);
        params.put("app_country", LocaleUtils.getCountryCode());
        // Keys are collected first and removed afterwards because removing from a HashMap while
        // iterating its entrySet in a for-each loop throws ConcurrentModificationException.
        Collection<String> toBeRemoved = new ArrayList<>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (value == null) {
                toBeRemoved.add(key);
            }
        }
        for (String key : toBeRemoved) {
            params.remove(key);
        }
        if (params.isEmpty()) {
            this.params = null;
        } else {
            // Stores the caller's map itself, so later changes the caller makes to it also appear
            // in this event.
            this.params = params;
        }
    }

    /**
     * Hook for subclasses; returning true makes buildParams omit initial_source and initial_id.
     */
    public boolean shouldSkipInitialSource() {
        return false;
    }

    /**
     * When params is null, for example after finalizeParams received a map that ended up empty, a
     * copy is made. Otherwise the entries are merged, overwriting equal keys.
     */
    public void addParams(Map<String, String> params) {
        if (this.params == null) {
            this.params = new HashMap<>(params);
        } else {
            this.params.putAll(params);
        }
    }

    /**
     * Builds a new map on each call from shared and global state. It neither reads nor changes
     * this.params.
     */
    public Map<String, String>  buildParams() {
        Map<String, String> params = new HashMap<>();

        if (!shouldSkipInitialSource()) {
            if (!TextUtils.isEmpty(FlurryBaseEvent.getInitialSource())) {
                params.put("initial_source", FlurryBaseEvent.getInitialSource());
            }
            if (!TextUtils.isEmpty(FlurryBaseEvent.getInitialId())) {
                params.put("initial_id", FlurryBaseEvent.getInitialId());
            }
        }
        params.put("app_type", StoreProvider.CURRENT.isChina() ? "china" : "generic");
        params.put("appversion_index", "115301844");

        if(ExclusiveModeUnit.isActive() && !TextUtils.isEmpty(ExclusiveModeUnit.getEntryCode())) {
            params.put("emid", ExclusiveModeUnit.getEntryCode());
        }

        if(!TextUtils.isEmpty(AppSettings.getTrialUserEmail())) {
            // The trial user email is sent Base64-encoded under "requester" rather than in plain
            // form.
            params.put("requester", Base64Encoder.encode(AppSettings.getTrialUserEmail()));
        }

        // Depends on initial_source having been put above, so the barcode ids are skipped when
        // shouldSkipInitialSource returns true or the source differs in case.
        if ("barcode".equals(params.get("initial_source"))) {
            String campaignId = FlurryBaseEvent.getCampaignId();
            if (!StringUtils.isNullOrEmpty(campaignId)) {
                params.put("campaign_id", campaignId);
            }
            String customerId = FlurryBaseEvent.getCustomerId();
            if (!StringUtils.isNullOrEmpty(customerId)) {
                params.put("customer_id", customerId);
            }
            String storeId = FlurryBaseEvent.getStoreId();
            if (!StringUtils.isNullOrEmpty(storeId)) {
                params.put("store_id", storeId);
            }
        }
        if (PackageUtils.isYmk() && !PackageUtils.isNotGooglePlay()) {
            boolean hasPurchaseSubscribed = IAPPrefHelper.hasPurchaseSubscribed();
            params.put("subscriber", FlurryBaseEvent.yesNo(hasPurchaseSubscribed));
            // True when the user is subscribed now or the cached purchase SKU list is non-empty.
            boolean used_to_sub = hasPurchaseSubscribed || !IAPPrefHelper.getCachePurchaseSkuList().isEmpty();
            params.put("used_to_sub", FlurryBaseEvent.yesNo(used_to_sub));
        }
        return params;
    }

    public int getMode() {
        return mode;
    }

    public String getEventName() {
        // Checked on each call: while exclusive mode is active, "YMK_Save" is reported as
        // "ExclusiveMode_YMK_Save".
        return ExclusiveModeUnit.isActive() ? "ExclusiveMode_"+eventName : eventName;
    }

    public Map<String, String> getParams() {
        return params;
    }


    public final Map<String, String> newBaseMap() {
        Map<String, String> map = new HashMap<>();
        // The constructor's version goes through Preconditions2.checkNotNull before it is stored
        // under "ver".
        map.put("ver", Preconditions2.checkNotNull(version, "mVersion can't be null"));
        return map;
    }

    public final Map<String, String> newOperationMap(String opt) {
        Map<String, String> map = newBaseMap();
        map.put("operation", opt);
        return map;
    }

    /**
     * Passes the event object itself, so params should already be finalized before either send
     * method is called.
     */
    public final void send() {
        CLFlurryAgentHelper.logEvent(this);
    }

    public final void sendImmediately() {
        CLFlurryAgentHelper.logEventImmediately(this);
    }

    /**
     * The self-referencing type parameter lets put, operation and source return the subclass type
     * for chaining. Params live in a ConcurrentHashMap, which throws NullPointerException for a
     * null key or value.
     */
    public static class FlurryEventBuilder<V extends FlurryEventBuilder<V>> {
        public final Map<String, String> params = new ConcurrentHashMap<>();
        public final String eventName;

        public FlurryEventBuilder(@NonNull String eventName, @NonNull String version) {
            this.eventName = Preconditions2.requireNonNull(eventName);
            // The version is stored as a normal "ver" entry, so a null version is refused here by
            // ConcurrentHashMap.
            this.put("ver", version);
        }

        public final V put(@NonNull String key, @NonNull String value) {
            params.put(key, value);
            // The unchecked cast holds as long as V is the builder's own class.
            return (V) this;
        }

        public final V operation(String op) {
            return put("operation", op);
        }

        @SuppressWarnings("unchecked")
        public V source(String src) {
            this.put("source", src);
            return (V) this;
        }

        /** Sends an event of this builder's name with its params as they are now. */
        public void send() {
            // The version is read back from "ver", so a later put("ver", ...) changes it. A copy
            // is finalized so the builder's map stays unchanged and the builder can send again.
            FlurryBaseEvent event = new FlurryBaseEvent(eventName, params.get("ver"));
            event.finalizeParams(new HashMap<>(params));
            event.send();
        }
    }

    /**
     * A single-method factory for YMKTryoutEvent instances.
     */
    public interface TryoutEventProvider {
        YMKTryoutEvent createTryoutEvent();
    }
}
