/*
 * Hosts the skin-analysis camera fragment, which is shown only after the consent dialog and the
 * permission check succeed. Results go to the static ReportCallback, or to PhotoEditCopilotHandler
 * when no callback is set. When launched with PEC_RETURN_SKINCARE_REPORT, onCreate registers the
 * instance in a static weak reference. The static methods then reach it through getInstance() and
 * use its cancelled flag, so that onDestroy does not send a cancel after a report or an earlier
 * cancel. Key events, back presses and activity results are forwarded to the fragment once it
 * exists.
 */
package com.torletro.youcammakeup.skincare;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torletro.youcammakeup.BaseFragmentActivity;
import com.torletro.youcammakeup.camera.CameraCtrl;
import com.torletro.youcammakeup.clflurry.YMKSkincareLivecam;
import com.torletro.youcammakeup.kernelctrl.BeautifierManager;
import com.torletro.youcammakeup.utility.BipaDialogCallback;
import com.torletro.youcammakeup.utility.BipaDialogPresenter;
import com.torletro.youcammakeup.utility.PermissionHint;
import com.torletro.youcammakeup.utility.beautyagent.PhotoEditCopilotHandler;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.Log;

import app.lanmelor.BipaConsentManager;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import app.multilayer.IntentLauncher;

public final class SkinCareAiActivity extends BaseFragmentActivity {
    private static final String TAG = "SkinCareAiActivity";

    /**
     * Assigned only in showFragment, so it stays null until the permissions are granted; every
     * forwarding method checks for null.
     */
    public @Nullable SkinCareAiFragment fragment;
    public final PermissionHint permissionHint = new PermissionHint();

    /**
     * Set by cancelAnalysis and markCancelled, and reset only in onCreate for PEC launches;
     * onDestroy reads it to decide whether a cancel is still owed.
     */
    public volatile boolean cancelled = false;
    @Nullable
    public static volatile WeakReference<SkinCareAiActivity> activityRef = new WeakReference<>(null);

    @Nullable
    public static volatile ReportCallback callback;

    /**
     * Callback interface for SkinAI report results
     */
    public interface ReportCallback {
        /**
         * Called when analyze completes with report data
         *
         * @param analyzedImagePath Path to the analyzed image
         * @param skinReportData    Skin analysis report data
         */
        void onReport(String analyzedImagePath, Map<String, Object> skinReportData);

        /**
         * Called when cancelled
         */
        void onCancel();
    }

    /**
     * Cancel analysis and handle for cleanup and callback.
     */
    public static void cancelAnalysis() {
        // With no registered instance there is no flag to check, so the cancel still goes through;
        // an instance already marked cancelled, for example after sendSkinReport, stops a second
        // outcome.
        SkinCareAiActivity instance = getInstance();
        if (instance != null && instance.cancelled) return;
        if (instance != null) instance.cancelled = true;

        // Copying to a local and clearing the field before the call means a nested or later call
        // falls through to the handler branch instead of reaching the same callback again.
        ReportCallback cb = callback;
        callback = null;
        if (cb != null) {
            cb.onCancel();
        } else {
            PhotoEditCopilotHandler pec = PhotoEditCopilotHandler.Companion.getInstance();
            if (pec != null) pec.cancel();
        }
    }

    /**
     * Set a callback to receive the analyze result
     *
     * @param reportCallback Callback interface to receive skin analyze result
     */
    public static void setCallback(@Nullable ReportCallback reportCallback) {
        SkinCareAiActivity.callback = reportCallback;
    }

    /**
     * Report skin analysis results to the callback, or to PhotoEditCopilotHandler when no callback is set
     * 
     * @param analyzedImagePath URI or path to the analyzed photo
     * @param skinReportData    Skin analysis report data
     */
    public static void sendSkinReport(String analyzedImagePath, Map<String, Object> skinReportData) {
        // Marking the instance first makes the onDestroy check skip cancelAnalysis after a report
        // has been delivered.
        markCancelled();
        ReportCallback cb = callback;
        callback = null;
        if (cb != null) {
            cb.onReport(analyzedImagePath, skinReportData);
        } else {
            PhotoEditCopilotHandler pec = PhotoEditCopilotHandler.Companion.getInstance();
            if (pec == null) return;

            analyzedImagePath = toLocalPath(analyzedImagePath);

            // Working on a copy leaves the caller's map unchanged; null report data yields an
            // empty map.
            Map<String, Object> normalized = new HashMap<>();
            if (skinReportData != null) {
                normalized.putAll(skinReportData);
            }

            // Example: {"overallScore": "82"} gives overall = 82, which is added under "overall"
            // because that key is absent.
            Integer overall = parseInteger(normalized.get("overallScore"));
            if (overall == null) {

                overall = parseInteger(normalized.get("overall"));
            }

            Integer skinAge = parseInteger(normalized.get("skinAge"));
            if (skinAge == null) {

                skinAge = parseInteger(normalized.get("skin_age"));
            }

            // Keys that are already present are never overwritten, even when their value did not
            // parse, for example "overall": "high".
            if (!normalized.containsKey("overall") && overall != null) {
                normalized.put("overall", overall);
            }
            if (!normalized.containsKey("skin_age") && skinAge != null) {
                normalized.put("skin_age", skinAge);
            }
            if (!normalized.containsKey("time")) {
                // Epoch seconds, not milliseconds.
                normalized.put("time", System.currentTimeMillis() / 1000L);
            }

            Map<String, Object> outputData = new HashMap<>();
            // The same converted path is sent under both keys.
            outputData.put("image", analyzedImagePath);

            outputData.put("analyzed_image", analyzedImagePath);
            outputData.put("skin_report", normalized);

            pec.sendPecResult(outputData);
        }
    }

    public static void markCancelled() {
        SkinCareAiActivity instance = getInstance();
        if (instance != null) instance.cancelled = true;
    }

    /**
     * Returns null when no PEC launch registered an instance or the activity has been garbage
     * collected.
     */
    public static @Nullable SkinCareAiActivity getInstance() {
        Reference<SkinCareAiActivity> inst = activityRef;
        return inst != null ? inst.get() : null;
    }

    /**
     * Convert URI string to file path.
     * If the URI is already a file path, returns as-is.
     * 
     * @param pathOrUri The file path or URI string
     * @return The file path
     */
    @NonNull
    public static String toLocalPath(@Nullable String pathOrUri) {
        // Null gives "", and a blank string trims to "".
        if (pathOrUri == null) return "";
        String trimmed = pathOrUri.trim();
        if (trimmed.isEmpty()) return trimmed;

        try {
            Uri uri = Uri.parse(trimmed);
            String scheme = uri.getScheme();
            if (scheme != null) {
                // Lowercasing lets "FILE:" match as well.
                scheme = scheme.toLowerCase();
                if ("file".equals(scheme)) {
                    String path = uri.getPath();
                    return path != null ? path : trimmed;
                }
                if ("content".equals(scheme)) {
                    return trimmed;
                }
            }
        } catch (Throwable ignored) {
        }
        return trimmed;
    }

    @Nullable
    public static Integer parseInteger(@Nullable Object value) {
        // Numbers are truncated (82.7 becomes 82). Strings must be plain integers: "82.5" or " 82"
        // throw NumberFormatException and give null, as does any other type.
        if (value instanceof Number) {
            return ((Number) value).intValue();
        } else if (value instanceof String) {
            try {
                return Integer.parseInt((String) value);
            } catch (NumberFormatException ignored) {
            }
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        BeautifierManager.ensureInstance();
        // Passing null instead of the saved state stops saved fragments from being restored, so
        // the fragment comes only from showFragment.
        super.onCreate(null);
        Log.d(TAG, "Create");

        setContentView(R.layout.activity_skin_care);

        // Only PEC launches register the instance, so the static report and cancel methods find no
        // instance otherwise.
        if (getIntent() != null && getIntent().getBooleanExtra("PEC_RETURN_SKINCARE_REPORT", false)) {
            // Reset cancellation flags
            cancelled = false;
            activityRef = new WeakReference<>(this);
        }

        // Runs consent, then permissions, then the fragment.
        startAnalysisFlow();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;

        final SkinCareAiFragment subFrag = this.fragment;
        if (subFrag != null && subFrag.checkCtrlState(keyCode)) consumed = true;

        return consumed || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        Log.d(TAG, "NewIntent");
        super.onNewIntent(intent);

        // Returning here also skips setIntent, so getIntent keeps the earlier extras that onCancel
        // and onDestroy read.
        if (intent.getBooleanExtra("IGNORE_NEW_INTENT", false))
            return;

        // No callbacks are passed, so a grant here does not create the fragment.
        permissionHint.checkPermissions(
                this,
                getLifecycle(),
                PermissionHint.Type.SKIN_ANALYSIS_MODERN,
                CameraCtrl.getCameraPermissions(),
                CameraCtrl.getPromotionPermissions(),
                null,
                null);

        setIntent(intent);
    }

    @Override
    public void handleBackPress() {
        final SkinCareAiFragment subFrag = this.fragment;
        if (subFrag != null) {
            // The base back handling is not invoked, so a back press does nothing here until a
            // fragment exists.
            subFrag.isCtrlActive();
        }
    }

    private void startAnalysisFlow() {
        BipaConsentManager bipaConsentManager = new BipaConsentManager();
        // Both dismiss and agree lead to the permission check, and cancel finishes the activity.
        bipaConsentManager.show(this, new BipaDialogPresenter(this, new BipaDialogCallback() {
            @Override
            public void onDismiss() {
                requestPermissions();
            }

            @Override
            public void onCancel() {
                // A PEC launch just finishes; because cancelled is still false, onDestroy then
                // calls cancelAnalysis. Other launches open the launcher first.
                if (getIntent() != null && getIntent().getBooleanExtra("PEC_RETURN_SKINCARE_REPORT", false)) {
                    finish();
                } else {
                    IntentLauncher.startLauncher(SkinCareAiActivity.this);
                    finish();
                }
            }

            @Override
            public void onAgree() {
                requestPermissions();
            }

            public final void requestPermissions() {
                // The same runnable is passed as both trailing callbacks of checkPermissions, so
                // either one shows the fragment.
                Runnable onGranted = () -> showFragment();
                permissionHint.checkPermissions(
                        SkinCareAiActivity.this,
                        getLifecycle(),
                        PermissionHint.Type.SKIN_ANALYSIS_MODERN,
                        CameraCtrl.getCameraPermissions(),
                        CameraCtrl.getPromotionPermissions(),
                        onGranted,
                        onGranted);
            }

            public final void showFragment() {
                // The field is assigned before the transaction so forwarded events reach the
                // fragment; commitAllowingStateLoss avoids the exception raised when committing
                // after the state has been saved.
                fragment = new SkinCareAiFragment();

                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.cameraLayout, fragment)
                        .commitAllowingStateLoss();
            }
        }));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Sends an analytics event on every pause.
        new YMKSkincareLivecam.Builder("enter_background")
                .send();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        Log.w(TAG, "onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode + " data:" + data);
        super.onActivityResult(requestCode, resultCode, data);

        final SkinCareAiFragment subFrag = this.fragment;
        if (subFrag != null) {
            subFrag.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean consumed = false;

        final SkinCareAiFragment subFrag = this.fragment;
        if (subFrag != null && subFrag.checkCtrlMode(keyCode)) consumed = true;

        return consumed || super.onKeyUp(keyCode, event);
    }

    @Override
    public void onDestroy() {
        boolean fromPec = getIntent() != null && getIntent().getBooleanExtra("PEC_RETURN_SKINCARE_REPORT", false);
        // Example: a PEC launch closed without a report is finishing with cancelled false, so the
        // caller gets onCancel. After sendSkinReport, or during a rotation, the cancel is skipped.
        if (fromPec && isFinishing() && !cancelled && !isChangingConfigurations()) {
            cancelAnalysis();
        }
        // The reference is cleared only if it still points here, so a newer instance registered in
        // its own onCreate is kept.
        if (fromPec && getInstance() == this) {
            activityRef = new WeakReference<>(null);
        }

        super.onDestroy();
    }
}
