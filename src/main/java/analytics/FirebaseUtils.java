/*
 * Lazily creates the app-wide Firebase Analytics and Remote Config handles, keeps them in static
 * fields, and wraps their use. Each public method first calls the matching init method, which
 * creates the handle on first use and returns at once afterwards. If Remote Config cannot be set
 * up, the reads return the caller's default and a fetch does nothing. Until a fetch succeeds and
 * is activated, values come from the defaults resource.
 */
package analytics;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pf.common.utility.Log;

import app.context.PfCommon;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import com.google.firebase.FirebaseApp;

public class FirebaseUtils {
    public static FirebaseUtils instance = new FirebaseUtils();
    public static FirebaseRemoteConfig remoteConfig = null;
    public static FirebaseAnalytics analytics = null;

    public static FirebaseRemoteConfig getRemoteConfig(){
        return remoteConfig;
    }

    public static void fetchRemoteConfig(boolean debug, int defaultConfigId){

        if(initRemoteConfig(debug, defaultConfigId)) {
            if(remoteConfig != null){
                // cache expiration in seconds: none in debug, one day otherwise
                Task<Void> t = remoteConfig.fetch(debug ? 0L : 86400L);
                // Runs asynchronously; only on success are the fetched values activated for later
                // reads, and a failure leaves the active values unchanged.
                t.addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            Log.infoCallSite("Firebase Succeeded");
                            getRemoteConfig().activate();
                        } else {
                            Log.infoCallSite("Firebase failed");
                        }
                    }
                });
            }
        }
    }

    /**
     * defaultValue is used only when initialization fails; after that, a key missing from the
     * config yields the library's own false instead.
     */
    public static boolean getBoolean(boolean debug, int defaultConfigId, String s, boolean defaultValue){
        if(initRemoteConfig(debug, defaultConfigId)){
            if(remoteConfig != null){
                return remoteConfig.getBoolean(s);
            }
        }
        return defaultValue;
    }

    public static String getString(boolean debug, int defaultConfigId, String s, String defaultValue){
        if(initRemoteConfig(debug, defaultConfigId)){
            if(remoteConfig != null){
                return remoteConfig.getString(s);
            }
        }
        return defaultValue;
    }

    /**
     * The lock means concurrent first calls create at most one instance; true is always returned,
     * so callers must still null-check analytics.
     */
    public static boolean initAnalytics(Context context){
        synchronized (FirebaseUtils.class) {
            if(analytics == null) {
                analytics = FirebaseAnalytics.getInstance(context);
            }
        }
        return true;
    }

    /**
     * Only the first successful call applies debug and defaultConfigId; later calls ignore both.
     * On IllegalStateException the field stays null and false is returned, so the next call
     * retries.
     */
    public static boolean initRemoteConfig(boolean debug, int defaultConfigId){
        if(remoteConfig == null) {
            try {
                FirebaseApp.initializeApp(PfCommon.getContext());
                remoteConfig = FirebaseRemoteConfig.getInstance();
            }catch (IllegalStateException e){
                Log.wtfFromThrowable("FirebaseUtils", e);
                return false;
            }
            FirebaseRemoteConfigSettings.Builder builder = new FirebaseRemoteConfigSettings.Builder();
            if (debug) {
                // A zero interval lets every debug fetch go through without throttling.
                builder.setMinimumFetchIntervalInSeconds(0L);
            }
            remoteConfig.setConfigSettings(builder.build());
            remoteConfig.setDefaults(defaultConfigId);
        }
        return true;
    }

    public static boolean logFirebaseEvent(Context context, String key, Bundle bundle){
        if(initAnalytics(context)) {
            if (analytics != null) {
                analytics.logEvent(key, bundle);
                return true;
            }
        }
        return false;
    }

}
