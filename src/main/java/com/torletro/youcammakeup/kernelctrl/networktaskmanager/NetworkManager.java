/*
 * Keeps one app-wide manager whose construction fetches a token through the shared network task
 * manager. On success it stores the latest version, new-badge values and sunset time from the
 * cached init domain. Listeners sit in a duplicate-free list under the instance monitor and are
 * called only from notifyListeners. The country-code helper tries test config, then the account,
 * then the cached init value.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager;

import android.text.TextUtils;

import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.youcammakeup.debug.Tracer;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.state.NewBadgeState;
import com.google.common.util.concurrent.FutureCallback;
import com.pf.common.network.NetworkTaskManager;
import com.pf.common.utility.LocaleDefaults;
import com.pf.common.utility.Log;

import com.torletro.youcammakeup.utility.RegionConfig;
import app.context.PfCommon;
import futures.FutureUtils;
import futures.TaskCallback;
import app.preferences.AppSettings;
import app.network.response.UpgradeData;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Runs the init request on construction and notifies registered listeners on request.
 */
public final class NetworkManager {
    private static final String TAG = "NetworkManager";

    /**
     * Static lock that guards only the lazy creation of newBadgeState; the listener methods
     * synchronize on the instance instead.
     */
    public static final Object LOCK = new Object();

    /**
     * Parses the init data's sunset time as "yyyy/MM/dd HH:mm:ss" in UTC. It is set up in the
     * constructor before startInit so the callback can use it.
     */
    public final DateFormat dateFormat;
    public final List<Listener> listeners;
    public FutureCallback<String> initCallback;
    public NewBadgeState newBadgeState;

    public static String getCacheDirPath() {
        return PfCommon.getContext().getCacheDir().getAbsolutePath();
    }

    public static String getFilesDirPath() {
        return PfCommon.getContext().getFilesDir().getAbsolutePath();
    }

    public static NetworkManager getInstance() {
        return NetworkManager.InstanceHolder.INSTANCE;
    }

    /**
     * Returns e.g. "TW" or "US".
     *
     *     country code priority is below in order
     *     a. test config
     *     b. account country (when enabled or when ignoreSIM is set)
     *     c. country code cached from the init response
     *
     */
    public static String getCountryCode(boolean ignoreSIM) {
        // Each source is used only when it is non-empty. A forced "TW" wins even with ignoreSIM
        // set, and an empty account country falls through to the cached value.
        String string = TestConfigHelper.getInstance().getForceIpCountry();

        // a. check the test config
        if (!TextUtils.isEmpty(string)) {
            return string;
        }

        // b. check the user account
        if (RegionConfig.isAccountCountryEnabled() || ignoreSIM) {
            // Any exception while reading the account or parsing its locale is swallowed, so the
            // lookup falls back to the cached init country.
            try {
                if (AccountManager.getAccount() != null) {
                    string = LocaleDefaults.parseLocale(AccountManager.getLocaleCode()).getCountry();
                    if (!TextUtils.isEmpty(string)) {
                        return string;
                    }
                }
            } catch (Exception e) {

            }
        }

        // c. cache response from init
        return AppSettings.getInitResponseCountryCode();
    }

    public synchronized void addListener(Listener listener) {

        // A duplicate registration is ignored, so each listener gets at most one onChange per
        // notifyListeners call.
        if(!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public NewBadgeState getNewBadgeState() {
        // Locks on the static LOCK, so concurrent first callers share one NewBadgeState built with
        // this manager.
        synchronized (NetworkManager.LOCK) {
            if (newBadgeState == null) {
                newBadgeState = new NewBadgeState(NetworkManager.this);
            }
            return newBadgeState;
        }
    }

    public final void startInit() {
        // Replaces any earlier callback; each call registers a fresh callback on another
        // fetchToken call.
        initCallback = new TaskCallback<String>() {
            public UpgradeData upgradeData;

            @Override
            public void onSuccess(String result) {
                // The token string itself is unused; update data is read from
                // YMKInitDomainHandler's cached domain instead.
                upgradeData = YMKInitDomainHandler.getCachedDomain();

                try(Tracer.TraceScope ignored = Tracer.begin(TAG, " - init - InitTask - onSuccess - SettingHelper.setDefaultCountryForNewUser")) {
                    // only records the trace point
                }

                try(Tracer.TraceScope ignored = Tracer.begin(TAG, " - init - InitTask - onSuccess - mNewBadgeState.updateServerValue")) {
                    getNewBadgeState().updateServerValue(upgradeData);
                }

                AppSettings.setAboutLatestVersion(upgradeData.getLatestVersion());

                try {
                    // A missing CM info or an unparseable sunset time is logged and skipped, so
                    // the stored sunset time is left as it was.
                    AppSettings.setCMSunsetTime(dateFormat.parse(upgradeData.getCmInfo().sunsetTime).getTime());
                } catch (Throwable e) {
                    Log.error(TAG, e + "");
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                // On failure nothing is stored; only this callback's own upgradeData is cleared.
                upgradeData = null;
            }
        };

        FutureUtils.addCallback(NetworkTaskManagerProvider.getNetworkTaskManager().fetchToken(), initCallback);
    }

    public NetworkManager() {
        dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        try(Tracer.TraceScope ignored = Tracer.begin(TAG, " - construct NetworkManager")) {
            // Whether NetworkTaskManager prints requests follows the test config flag, and it is
            // set before the init request is sent.
            NetworkTaskManager.setEnabled(TestConfigHelper.getInstance().isPrintNetworkRequest());
            listeners = new ArrayList<>();
            try(Tracer.TraceScope ignored2 = Tracer.begin(TAG, " - init (background thread)")) {
                startInit();
            }
        }
    }

    public synchronized void notifyListeners() {
        // Runs under the instance monitor, so add and remove calls from other threads wait until
        // every listener has returned.
        for(Listener listener : listeners) {
            listener.onChange();
        }
    }

    public synchronized void removeListener(Listener listener) {
        if(listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public interface Listener {
        void onChange();
    }

    /**
     * Loaded on the first getInstance call. Class initialization runs once, so only one manager is
     * built and init starts even with concurrent first callers.
     */
    public static final class InstanceHolder {
        public static final NetworkManager INSTANCE = new NetworkManager();
    }
}
