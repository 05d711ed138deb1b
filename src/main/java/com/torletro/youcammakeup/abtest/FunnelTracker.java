/*
 * Logs funnel and daily analytics events to Firebase. A one-time step is remembered as an
 * AppSettings boolean keyed "FUNNEL_" plus the step name plus the device id, so each step is
 * logged at most once per device id. The completion step is logged only after the start step has
 * been marked. The face-tracking event uses a timestamp in the "FirebaseFunnel" preference store
 * to fire at most about once a day, and can run off the main thread through
 * logAiFaceTrackingAsync.
 */
package com.torletro.youcammakeup.abtest;

import android.annotation.SuppressLint;
import android.os.Bundle;

import app.context.PfCommon;
import analytics.FirebaseUtils;

import com.torletro.youcammakeup.utility.DeviceInfo;
import com.torletro.youcammakeup.utility.StoreAppUtils;
import com.pf.common.utility.DatabaseSharedPreferences;
import com.pf.common.utility.ModelPathDecoders;

import device.DeviceIdProvider;

import app.preferences.AppSettings;

import java.util.concurrent.TimeUnit;

import com.pf.common.rx.ErrorHandler;
import io.reactivex.Completable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

public final class FunnelTracker {
    /**
     * Holds the "ai_face_tracking_timestamp" value used by the daily check.
     */
    public static final ModelPathDecoders prefs
            = new ModelPathDecoders(DatabaseSharedPreferences.getInstance("FirebaseFunnel"));

    /**
     * Returns true exactly when PfCommon.isDebuggable() is false; both SKU funnel methods log
     * nothing when it returns false.
     */
    public static boolean isNotChina() {
        return !PfCommon.isDebuggable();
    }

    /**
     * For step "YMK_DOWNLOAD_SKU_START" and device id "abc", the key read is
     * "FUNNEL_YMK_DOWNLOAD_SKU_STARTabc"; a changed device id starts the funnel over.
     */
    public static boolean isFunnelStepDone(String stepName) {
        return AppSettings.getBoolean("FUNNEL_" + stepName + getFunnelSuffix(), false);
    }

    public static void markFunnelStep(String stepName) {
        AppSettings.putBoolean("FUNNEL_" + stepName + getFunnelSuffix(), true);
    }

    public static String getFunnelSuffix() {
        return DeviceIdProvider.getDeviceId(PfCommon.getContext());
    }

    public static void logDownloadSkuStart() {
        if(isNotChina()) {
            // The event is logged before the step is marked, so an exception while logging leaves
            // the step unmarked and it is retried on the next call.
            if (!isFunnelStepDone("YMK_DOWNLOAD_SKU_START")) {
                FirebaseUtils.logFirebaseEvent(PfCommon.getContext(), "YMK_DOWNLOAD_SKU_START", new Bundle());
                markFunnelStep("YMK_DOWNLOAD_SKU_START");
            }
        }
    }

    public static void logDownloadSkuComplete() {
        if(isNotChina()) {
            // Requiring the start step keeps the funnel ordered: a complete event with no recorded
            // start is never logged.
            if (!isFunnelStepDone("YMK_DOWNLOAD_SKU_COMPLETE") && isFunnelStepDone("YMK_DOWNLOAD_SKU_START")) {
                FirebaseUtils.logFirebaseEvent(PfCommon.getContext(), "YMK_DOWNLOAD_SKU_COMPLETE", new Bundle());
                markFunnelStep("YMK_DOWNLOAD_SKU_COMPLETE");
            }
        }
    }

    /**
     * A stored 0 means the event has never been sent. The new timestamp is saved only when
     * logFirebaseEvent returns true, so a failed send is retried on the next call instead of
     * waiting a day.
     */
    public static void logAiFaceTrackingDaily() {
        long last = prefs.getLong("ai_face_tracking_timestamp", 0);
        if (last == 0 || StoreAppUtils.isRequestExpired(last, TimeUnit.DAYS.toMillis(1))) {
            Bundle bundle = new Bundle();
            bundle.putString("behavior",
                    DeviceInfo.isOverrideEnabled() ? "ai_face_tracking_enabled" : "ai_face_tracking_disabled");
            if (FirebaseUtils.logFirebaseEvent(PfCommon.getContext(), "ai_face_tracking", bundle)) {
                prefs.putLongIfChanged("ai_face_tracking_timestamp", System.currentTimeMillis());
            }
        }
    }

    @SuppressLint("CheckResult")
    public static void logAiFaceTrackingAsync() {
        Completable
                .fromAction(FunnelTracker::logAiFaceTrackingDaily)
                .subscribeOn(Schedulers.io())
                .subscribe(Functions.EMPTY_ACTION, ErrorHandler.DEFAULT);
    }
}
