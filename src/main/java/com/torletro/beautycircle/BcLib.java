package com.torletro.beautycircle;

import android.content.pm.PackageManager;

import appcontext.ContextHolder;
import app.resources3.AppPrefs;
import app.resources3.ResourceSetup;

import com.torletro.beautycircle.utility.AccountManager;
import com.pf.common.android.PackageUtils;
import com.pf.common.utility.Log;

import analytics.AppPaths;

import io.reactivex.Completable;

import io.reactivex.functions.Action;

import io.reactivex.schedulers.Schedulers;

/**
 * Process-wide singleton holder; getInstance creates it once under sLock and init publishes it.
 */
public class BcLib {
    public static boolean needInitServerMode = true ;
    public static String serverMode = "PRODUCTION" ;
    public static volatile BcLib sInstance = null ;
    public static final Object sLock = new Object();
    public static String version;

    /**
     * Returns 1 when no launch count has been stored yet.
     */
    public static int getLaunchCount() {
        return (AppPrefs.getInstance().getInt("NumOfLaunch" , 1 ));
    }

    public static void setLaunchCount(int count) {
        AppPrefs.getInstance().setInt("NumOfLaunch" , count);
    }

    public static String getServerMode() {
        // Runs initServerMode once per process; the flag is neither volatile nor locked.
        if (needInitServerMode) {
            initServerMode();
            needInitServerMode = false;
        }
        // A stored "BC_Server_Mode" value overrides the serverMode field, which is only the
        // fallback.
        return AppPrefs.getInstance().getString("BC_Server_Mode" , serverMode );
    }


    public static void setServerMode(String mode) {
        AppPrefs.getInstance().setString("BC_Server_Mode" , mode );
    }

    public static void initServerMode() {
    }

    /** Switches the BC server environment by name (such as "TEST_ENV"): it is the stored server mode. */
    public static void setEnvironment(String mode) {
        setServerMode(mode);
    }

    /** Drops the stored server mode, so getServerMode gives the default one again. */
    public static void resetEnvironment() {
        AppPrefs.getInstance().edit().remove("BC_Server_Mode").apply();
    }

    /**
     * Lets a developer pick the server mode (the default PRODUCTION or TEST_ENV); the pick is stored and
     * onChanged runs after it.
     */
    public static void showServerSwitcher(android.app.Activity activity, Runnable onChanged) {
        final String[] modes = {"PRODUCTION", "TEST_ENV"};
        new android.app.AlertDialog.Builder(activity)
                .setSingleChoiceItems(modes, java.util.Arrays.asList(modes).indexOf(getServerMode()), (dialog, which) -> {
                    if (which == 0) {
                        resetEnvironment();
                    } else {
                        setServerMode(modes[which]);
                    }
                    dialog.dismiss();
                    onChanged.run();
                })
                .show();
    }


    /**
     * Whether the Beauty Circle's messaging is on: a switch nothing stores, so it is
     * off (the privacy page then shows no message-request row).
     */
    public static boolean isMessagingEnabled() {
        return false;
    }

    public static BcLib getInstance() {
        // Double-checked locking: sInstance is volatile, so the unlocked read sees a fully
        // published instance.
        if (sInstance == null) {
            synchronized (sLock) {
                if (sInstance == null) {
                    // The constructor result is not assigned here; init() stores this into
                    // sInstance before any other setup.
                    new BcLib().init();
                }
            }
        }
        return sInstance;
    }

    public static String getShortVersion() {
        String shortVersion = "";
        try {
            version = ContextHolder.getContext().getPackageManager().getPackageInfo(ContextHolder.getContext().getPackageName() , 0).versionName;
            // The limit of 4 keeps any tail after the third dot in one piece, so "1.2.3.4.5"
            // yields "1.2.3".
            String[] versionCodes = version.split("\\." , 4);
            // Versions with fewer than three parts, and a missing package, give an empty string.
            if (versionCodes.length >= 3) {
                shortVersion = String.format("%s.%s.%s" , versionCodes[0] , versionCodes[1] , versionCodes[2]);
            }
        } catch ( PackageManager.NameNotFoundException e )  {
            Log.errorCallSite("Could not get versionName name: " + e);
        }

        return shortVersion;
    }

    public final void init() {
        Log.debug("BcLib" , "initBcLib Start");
        AppPrefs.getInstance();
        sInstance = this;
        ResourceSetup.init();
        // Background setup; account init is skipped for non-Google-Play and YMK builds.
        Completable.fromAction(new Action() {
            @Override
            public void run() {
                AppPaths.prepare();
                if (!PackageUtils.isNotGooglePlay() && !PackageUtils.isYmk()) {
                    AccountManager.init();
                }
            }
        }).onErrorComplete().subscribeOn(Schedulers.io()).subscribe();
        Log.debug("BcLib" , "initBcLib Done");
    }

    public static void clearPreferences() {
        AppPrefs.getInstance().edit().clear().apply();
    }

    public @interface Feature {
    }
}
