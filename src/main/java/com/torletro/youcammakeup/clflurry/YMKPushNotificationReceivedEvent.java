/*
 * Records that a push notification was received. Both constructors reduce their arguments to
 * strings and pass them to logEvent, which builds the parameter map and hands it to
 * finalizeParams. The first constructor uses this file's Provider names. The second uses the
 * PushProvider constant name and the filtered reason's getName.
 */
package com.torletro.youcammakeup.clflurry;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torletro.youcammakeup.push.PushListener;

import java.util.HashMap;
import java.util.Map;

import push.PushProvider;

/**
 * YMK_PushNotificationReceived.
 */
public class YMKPushNotificationReceivedEvent extends FlurryBaseEvent {
    /**
     * The Provider which is the push notification provider.
     */
    public enum Provider {
        GOOGLE("GOOGLE"),
        BAIDU("BAIDU"),
        /**
         * APP reports the lowercase "app", while the other providers report uppercase names.
         */
        APP("app")
        ;

        Provider(final String name) {
            mName = name;
        }

        final String mName;

        public String getName() {
            return mName;
        }

        public static Provider[] allValues() {
            return new Provider[] {GOOGLE, BAIDU, APP};
        }
    }

    /**
     * Returns a new empty map on each call. The event's parameters are built in logEvent instead.
     */
    @Override
    public Map<String, String> buildParams() {
        return new HashMap<>();
    }

    public YMKPushNotificationReceivedEvent(
            @Nullable final String nid,
            @NonNull final Provider provider,
            @NonNull final String initial_id,
            @NonNull final String filteredReason,
            @NonNull final String url) {
        super("YMK_PushNotificationReceived");
        // logEvent is final, so a subclass cannot override this call while the object is still
        // being constructed.
        logEvent(nid, provider.getName(), initial_id, filteredReason, url);
    }

    // constructor taking a push provider and a filtered reason
    public YMKPushNotificationReceivedEvent(@NonNull final String nid,
                                            @NonNull final PushProvider pushProvider,
                                            @NonNull final String initializationId,
                                            @NonNull final PushListener.FilteredReason reason,
                                            @NonNull final String url) {
        super("YMK_PushNotificationReceived");
        // This overload reports the provider by its enum constant name and the reason by getName,
        // not by the Provider enum's names.
        logEvent(nid, pushProvider.name(), initializationId, reason.getName(), url);
    }

    public final void logEvent(
            @Nullable final String nid,
            @NonNull final String provider,
            @NonNull final String initial_id,
            @NonNull final String filteredReason,
            @NonNull final String url) {
        final Map<String, String> params = new HashMap<>();

        // add required parameters
        if (nid != null) {
            // The "Nid" key is left out when nid is null, and the other keys are always put.
            params.put("Nid", nid);
        }
        params.put("Provider", provider);
        params.put("initial_id", initial_id);
        params.put("filteredReason", filteredReason);
        params.put("url", url);
        // Every event of this kind reports version "5".
        params.put("ver", "5");

        finalizeParams(params);
    }
}
