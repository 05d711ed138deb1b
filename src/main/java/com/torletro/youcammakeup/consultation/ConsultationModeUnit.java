/*
 * Holds consultation-mode state and actions as static methods around one cached BrandSetting.
 * getCurrentBrand() builds that setting from the stored brand JSON when the preference says the
 * device is activated, and nearly every flag reads its JSON behind an isActive() check.
 * clearBrandSelection() and activateBrandAndRestart() drop the cache so the next read rebuilds it.
 * Brand-server calls end in an error: activate and getSecretMenuUrl always do, and the downloads
 * do only while a brand is active. Uploads go through the network-cache upload task, QR codes are
 * drawn locally, and nested timers track session start and idle time.
 */
package com.torletro.youcammakeup.consultation;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pf.common.utility.Log;
import com.torletro.youcammakeup.camera.LiveCategoryCtrl;
import com.torletro.youcammakeup.kernelctrl.ShareActionProvider;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.torletro.youcammakeup.template.TemplateUtils;
import com.torletro.youcammakeup.unit.sku.BrandEntry;
import com.torletro.youcammakeup.utility.networkcache.Factory;

import futures.FutureConverter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import io.reactivex.Completable;
import io.reactivex.Single;

/**
 * Consultation (in-store, brand kiosk) mode. The mode is on only after a brand was activated: the
 * activation code and the brand setting the brand server sent are kept in
 * {@link QuickLaunchPreferenceHelper.ConsultationPreference}. Activation and the brand's downloads go
 * to the brand server, which this build cannot reach: they fail, so the mode stays off (the
 * activation check stays in force). A photo's upload goes to the app server, which keeps it and
 * gives its address; its QR code is drawn here. Everything else reads the stored brand setting.
 */
public final class ConsultationModeUnit {
    private static final String TAG = "ConsultationModeUnit";
    /**
     * Key of the last code passed to activate(). It lives in this class's own preference file,
     * apart from ConsultationPreference.
     */
    private static final String KEY_ACTIVATION_CODE = "CONSULTATION_ACTIVATION_CODE";
    /**
     * Key of the user's accessibility toggle; isAccessibilityMode honours it only while a brand is
     * active.
     */
    private static final String KEY_ACCESSIBILITY = "CONSULTATION_ACCESSIBILITY_MODE";

    private static final ConsultationModeUnit INSTANCE = new ConsultationModeUnit();

    /**
     * Built lazily by getCurrentBrand() and set back to null wherever the stored brand may change.
     * It is volatile, so a reset on one thread is seen by the next read on another.
     */
    private static volatile BrandSetting cachedBrand;

    private ConsultationModeUnit() {
    }

    /**
     * Private preference file that holds the activation code and the accessibility toggle; each
     * call looks it up again from the app context.
     */
    private static android.content.SharedPreferences prefs() {
        return com.pf.common.AppContext.getContext().getSharedPreferences("CONSULTATION_MODE_UNIT", android.content.Context.MODE_PRIVATE);
    }

    public static ConsultationModeUnit getInstance() {
        return INSTANCE;
    }

    /** Thrown when the brand server is needed. */
    public static final class BrandServerUnavailableException extends RuntimeException {
        public BrandServerUnavailableException(String what) {
            super("brand server not available: " + what);
        }
    }

    // region State

    /** The brand setting of the activated brand; an empty, inactive one when none is. */
    @NonNull
    public static BrandSetting getCurrentBrand() {
        // The field is read once into a local, so the null check and the return see the same
        // object even if another thread clears the cache in between.
        BrandSetting brand = cachedBrand;
        if (brand == null) {
            // The stored JSON is used only while the preference says activated. Otherwise
            // BrandSetting gets null and is invalid, so every isActive() check returns false.
            JSONObject json = QuickLaunchPreferenceHelper.ConsultationPreference.isActivated()
                    ? QuickLaunchPreferenceHelper.ConsultationPreference.getBrandSettingJsonCache() : null;
            brand = new BrandSetting(json);
            // The result is cached even when it is the empty setting, so a later activation is
            // only seen after the cache is cleared.
            cachedBrand = brand;
        }
        return brand;
    }

    @NonNull
    public static BrandSetting getBrandSetting() {
        return getCurrentBrand();
    }

    public static boolean isInitialized() {
        // Checks only validity, meaning a non-empty brandId, and not the expiry date that
        // isActive() also checks.
        return getCurrentBrand().isValid();
    }

    public static String getCurrentBrandId() {
        return getCurrentBrand().getBrandId();
    }

    public static String getBrandId() {
        return getCurrentBrandId();
    }

    public static String getStoreId() {
        return QuickLaunchPreferenceHelper.ConsultationPreference.getStoreId();
    }

    public static String getDeviceId() {
        return QuickLaunchPreferenceHelper.ConsultationPreference.getDeviceId();
    }

    public static String getActivationCode() {
        // Empty when activate() was never called. activate() stores the code before it fails, so
        // this returns the last code tried.
        return prefs().getString(KEY_ACTIVATION_CODE, "");
    }

    /** The brand's language ("en_US" style); the device's when the brand sets none. */
    public static String getLocale() {
        String locale = getCurrentBrand().getLocale();
        // Falls back both when the locale key is missing and when it is empty, e.g. a brand
        // without one on an en_US device gives "en_US".
        return TextUtils.isEmpty(locale) ? Locale.getDefault().toString() : locale;
    }

    /** Where the SKUs come from: the brand's own SKU set in consultation mode, else the general one. */
    public static String getSkuSourceType() {
        return getCurrentBrand().isActive() ? "consultation" : "general";
    }

    public static boolean isAccessibilityMode() {
        // Needs both an active brand and the stored toggle. setAccessibilityMode writes the toggle
        // in any state, so the toggle takes effect only once a brand is active.
        return getCurrentBrand().isActive() && prefs().getBoolean(KEY_ACCESSIBILITY, false);
    }

    public static boolean isAccessibilityEnabled() {
        // Reads whether the brand setting offers accessibility at all, not the user's toggle that
        // isAccessibilityMode reads.
        return getCurrentBrand().isActive() && getCurrentBrand().json.optBoolean("accessibility", false);
    }

    public static void setAccessibilityMode(boolean enabled) {
        prefs().edit().putBoolean(KEY_ACCESSIBILITY, enabled).apply();
    }

    public static boolean isSelraTiaMode() {
        return getCurrentBrand().isActive() && getCurrentBrand().json.optBoolean("shadeFinder", false);
    }

    public static boolean isMultiBrandMode() {
        // Needs two or more entries in the brands array. It does not check isActive(), but the
        // cached setting is empty unless the device is activated.
        return getCurrentBrand().getBrands().size() > 1;
    }

    public static boolean isAlwaysShowBrandWall() {
        return getCurrentBrand().isActive() && getCurrentBrand().json.optBoolean("alwaysShowBrandWall", false);
    }

    public static boolean isPeltaRelDeepLinkAllowed() {
        return getCurrentBrand().isActive() && getCurrentBrand().json.optBoolean("hairDyeDeepLink", false);
    }

    public static boolean shouldHideBack() {
        return getCurrentBrand().isActive() && getCurrentBrand().json.optBoolean("hideBack", false);
    }

    public static boolean needsLocation() {
        return getCurrentBrand().isActive() && getCurrentBrand().json.optBoolean("needLocation", false);
    }

    /** Whether the launcher should hand over to the consultation screens. */
    public static boolean d(@Nullable Activity activity) {
        return activity != null && getCurrentBrand().isActive();
    }

    /** Shows the preview-mode label on the launcher while the brand runs in preview. */
    public static void a(@Nullable View previewText) {
        if (previewText != null) {
            // The label shows only when the brand is active and preview mode is set. Otherwise it
            // is set to GONE, so it takes no layout space.
            previewText.setVisibility(getCurrentBrand().isActive()
                    && QuickLaunchPreferenceHelper.ConsultationPreference.isPreviewMode() ? View.VISIBLE : View.GONE);
        }
    }

    /** Forgets the chosen brand (the secret page's store change). */
    public static void clearBrandSelection() {
        // The stored brand data and the activated flag are cleared before the cache is dropped, so
        // the next getCurrentBrand() rebuilds from the cleared state and returns the empty
        // setting.
        QuickLaunchPreferenceHelper.ConsultationPreference.clearBrandData();
        QuickLaunchPreferenceHelper.ConsultationPreference.setActivated(false);
        cachedBrand = null;
    }

    public static void stopBrandModeSession() {
        // Zeroes the session start and pauses the idle timer, which adds any running idle stretch
        // to its total.
        SessionTimer.stop();
        IdleTimer.getInstance().pause();
    }

    public static void onActivityStart(Activity activity) {
        if (getCurrentBrand().isActive()) {
            // Only an active brand restarts the idle count on each activity start.
            IdleCounter.reset();
        }
    }

    public static void log(String tag, String message) {
        Log.debug(tag, message);
    }

    public static void log(String tag, String message, Throwable throwable) {
        Log.debugWithThrowable(tag, message, throwable);
    }

    public static void logTest(String tag, String message) {
        Log.debug(tag, message);
    }

    // endregion
    // region Brand server

    /** Activates a brand by its code: the brand server answers with the brand setting. */
    public static Completable activate(Activity activity, String activationCode) {
        return Completable.defer(() -> {
            // The code is stored, empty for null, before the error is returned. Because defer runs
            // this lambda per subscription, the code is stored only when someone subscribes, once
            // each time.
            prefs().edit().putString(KEY_ACTIVATION_CODE, activationCode != null ? activationCode : "").apply();
            // Always ends in BrandServerUnavailableException, so subscribers take the error path
            // and the brand stays inactive.
            return Completable.error(new BrandServerUnavailableException("activate"));
        });
    }

    public static void enterConsultationMode(Activity activity, Object support, String brandId, ServerConfig serverConfig) {
        Log.debug(TAG, "enterConsultationMode " + brandId + " " + serverConfig);
        // brandId is passed on as the activation code, with no restart delay.
        activateBrandAndRestart(activity, brandId, 0L);
    }

    /** Activates the brand and restarts the app into it; without the brand server the launcher stays. */
    public static void activateBrandAndRestart(Activity activity, String brandId, long delayMillis) {
        // The cache is dropped first so the brand is read again after this attempt. The restart
        // runs only if activation completes, which activate() never does, so the error handler
        // logs a warning and the current screen stays.
        cachedBrand = null;
        activate(activity, brandId).subscribe(() -> restart(activity, delayMillis),
                error -> Log.warnWithThrowable(TAG, "activate " + brandId, error));
    }

    private static void restart(Activity activity, long delayMillis) {
        // Posting to the main looper runs the restart on the UI thread after delayMillis, whatever
        // thread the caller is on.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            // The app's launch intent starts as a fresh task that clears the current one. If the
            // package has no launch intent, the activity still finishes.
            Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
            if (intent != null) {
                activity.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
            }
            activity.finish();
        }, delayMillis);
    }

    private static Completable brandDownload(String what) {
        // Without an active brand there is nothing to download, so these calls complete at once;
        // with an active brand they fail because the brand server is needed.
        if (!getCurrentBrand().isActive()) {
            return Completable.complete();
        }
        return Completable.error(new BrandServerUnavailableException(what));
    }

    public static Completable createSetupCompletable() {
        return brandDownload("setup");
    }

    public static Completable createDownloadCompletable(Activity activity, Object progress, boolean showProgress) {
        return brandDownload("brand data");
    }

    public static Completable initSkuDatabase(Activity activity) {
        return brandDownload("sku database");
    }

    public static Completable downloadBrandResources() {
        return brandDownload("brand resources");
    }

    public static Completable downloadCustomerLogos() {
        return brandDownload("customer logos");
    }

    public static Completable downloadSkuAndCustomerLogos() {
        return brandDownload("sku and customer logos");
    }

    public static Completable fetchLocation() {
        // Only a brand that asks for location needs the server; any other state completes at once.
        return needsLocation() ? Completable.error(new BrandServerUnavailableException("location")) : Completable.complete();
    }

    public static Completable uploadImage(String path) {
        // Runs the upload and drops the URL, keeping only success or failure.
        return uploadFileAsync(new java.io.File(path)).ignoreElement();
    }

    public static ListenableFuture<Uri> uploadFile(String path) {
        // Adapts the Single into a ListenableFuture through FutureConverter; the future's value is
        // the uploaded file's Uri.
        return new FutureConverter.SingleFuture<>(uploadFileAsync(new java.io.File(path)));
    }

    /** The share screen's upload of an image file, kept by the app server (as the brand's other uploads): its URL. */
    public static Single<Uri> uploadFileAsync(java.io.File file) {
        // The task's build() yields the uploaded item, and its URL string is parsed into a Uri.
        return new Factory.S3UploadTask(file, true, "", "Y4B_Android", 0).build().map(uploaded -> Uri.parse(uploaded.getUrl()));
    }

    /** The QR code of the uploaded photo's address (target), drawn by zxing into a PNG in the cache folder named by time. */
    public static ListenableFuture<Uri> downloadPhotoQrCode(long time, Uri target) {
        try {
            BitMatrix code = new QRCodeWriter().encode(target.toString(), BarcodeFormat.QR_CODE, 512, 512);
            int[] pixels = new int[code.getWidth() * code.getHeight()];
            for (int y = 0; y < code.getHeight(); y++) {
                for (int x = 0; x < code.getWidth(); x++) {
                    // Fills the pixels row by row at index y * width + x, black for set bits and
                    // white otherwise, e.g. bit (3, 2) in a 512-wide matrix lands at 2 * 512 + 3 =
                    // 1027.
                    pixels[y * code.getWidth() + x] = code.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(pixels, code.getWidth(), code.getHeight(), Bitmap.Config.ARGB_8888);
            // The file name carries the caller's time value, so two calls with the same time write
            // over the same PNG in the cache folder.
            java.io.File file = new java.io.File(com.pf.common.AppContext.getContext().getCacheDir(), "photo_qr_code_" + time + ".png");
            // try-with-resources closes the stream even when compress or the write throws.
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            return Futures.immediateFuture(Uri.fromFile(file));
        } catch (Exception e) {
            return Futures.immediateFailedFuture(e);
        }
    }

    public static Single<String> getSecretMenuUrl() {
        // Always an error Single, since the secret menu needs the brand server.
        return Single.error(new BrandServerUnavailableException("secret menu"));
    }

    public static String getNetworkErrorMessage() {
        return com.pf.common.AppContext.getContext().getString(R.string.network_not_available);
    }

    public static String getActivationErrorMessage(Throwable throwable) {
        String message = throwable != null ? throwable.getMessage() : null;
        // An error without a message, or a null throwable, falls back to the generic network
        // message.
        return TextUtils.isEmpty(message) ? getNetworkErrorMessage() : message;
    }

    // endregion
    // region Dialogs and links

    public static void showBrandMismatchDialog(Activity activity, DialogInterface.OnClickListener onContinue) {
        // Cancel only closes the dialog; only OK runs the caller's onContinue.
        new android.app.AlertDialog.Builder(activity)
                .setMessage(R.string.consultation_brand_mismatch)
                .setPositiveButton(android.R.string.ok, onContinue)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static void showChangeBrandIdDialog(Activity activity, Object busyIndicatorOwner) {
        new android.app.AlertDialog.Builder(activity)
                .setMessage(R.string.consultation_change_brand)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // The brand is cleared before the restart, so the relaunch comes up without a
                    // brand.
                    clearBrandSelection();
                    openConsultation(activity);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** Opens the brand's consultation link (its makeup-cam deep link) in a browser. */
    public static void openConsultationLink(@Nullable Activity activity) {
        String link = getCurrentBrand().getMakeupCamDeepLink();
        // Returns without action for a null activity or a missing deep link. With no active brand
        // the setting is empty and has no link, so nothing opens.
        if (activity == null || TextUtils.isEmpty(link)) {
            return;
        }
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    /** Restarts into the launcher, which runs the activation of the consultation mode. */
    public static void openConsultation(Activity activity) {
        restart(activity, 0L);
    }

    // endregion
    // region Timers

    public static void initIdleTimer() {
        // resume() does nothing if the timer already runs. The reset then zeroes the total and
        // restarts the clock, so idle time counts from this call.
        IdleTimer.getInstance().resume();
        IdleCounter.reset();
    }

    /** Time the current customer session started. */
    public static final class SessionTimer {
        /**
         * 0 means no session, and getElapsedMillis then returns 0.
         */
        private static volatile long startedAt;

        public static void start() {
            startedAt = System.currentTimeMillis();
        }

        public static void stop() {
            startedAt = 0L;
        }

        public static long getElapsedMillis() {
            // e.g. a session started at 1000 and read at 4500 gives 3500 ms.
            return startedAt == 0L ? 0L : System.currentTimeMillis() - startedAt;
        }
    }

    /** Counts idle time (no customer action) while the camera runs. */
    public static final class IdleTimer {
        private static final IdleTimer INSTANCE = new IdleTimer();
        /**
         * Starts paused, so time before the first resume() is not counted.
         */
        private boolean paused = true;
        private long resumedAt;
        private long idleMillis;

        public static IdleTimer getInstance() {
            return INSTANCE;
        }

        public synchronized void pause() {
            if (!paused) {
                // Adds the time since the last resume to the total, e.g. resumed at 10000 and
                // paused at 13000 adds 3000; a second pause does nothing.
                idleMillis += System.currentTimeMillis() - resumedAt;
                paused = true;
            }
        }

        public synchronized void resume() {
            if (paused) {
                // Only a paused timer sets resumedAt, so repeated resume calls do not lose the
                // stretch already running.
                resumedAt = System.currentTimeMillis();
                paused = false;
            }
        }

        public synchronized boolean isPaused() {
            return paused;
        }

        public synchronized long getIdleMillis() {
            // While running, the live stretch is added to the result without changing any state,
            // so reading has no side effects.
            return paused ? idleMillis : idleMillis + System.currentTimeMillis() - resumedAt;
        }

        synchronized void reset() {
            // Zeroes the total and restarts the stretch clock without touching paused. When
            // paused, the next resume() sets resumedAt again anyway.
            idleMillis = 0L;
            resumedAt = System.currentTimeMillis();
        }
    }

    /** Restarts the idle count on a customer action. */
    public static final class IdleCounter {
        public static void reset() {
            IdleTimer.getInstance().reset();
        }
    }

    // endregion
    // region Instance (live camera categories)

    /** Recommend mode: the camera only shows the categories the brand recommends. */
    public boolean isAiRecommendMode() {
        // Like the other brand flags, this is off unless the brand is active and its key is true.
        return getCurrentBrand().isActive() && getCurrentBrand().json.optBoolean("aiRecommend", false);
    }

    public Set<LiveCategoryCtrl.LiveCategory> getHiddenCategories() {
        return categories("hiddenCategories");
    }

    public Set<LiveCategoryCtrl.LiveCategory> getSkuRequiredCategories() {
        return categories("skuRequiredCategories");
    }

    public boolean hasBrandFilter() {
        return !getCurrentBrand().getBrands().isEmpty();
    }

    /** HD textures, unless the brand turns them off. */
    public boolean isHdAllowed() {
        // Defaults to allowed: no active brand, or an active brand without the key, both give
        // true. Only an explicit false turns HD off.
        return !getCurrentBrand().isActive() || getCurrentBrand().json.optBoolean("hdAllowed", true);
    }

    private static Set<LiveCategoryCtrl.LiveCategory> categories(String key) {
        // EnumSet keeps each category once, even if the JSON lists it twice.
        Set<LiveCategoryCtrl.LiveCategory> result = EnumSet.noneOf(LiveCategoryCtrl.LiveCategory.class);
        for (String name : getCurrentBrand().strings(key)) {
            for (LiveCategoryCtrl.LiveCategory category : LiveCategoryCtrl.LiveCategory.values()) {
                // Case is ignored, e.g. "lips" and "LIPS" name the same constant; a listed name
                // with no matching constant is dropped.
                if (category.name().equalsIgnoreCase(name)) {
                    result.add(category);
                }
            }
        }
        return result;
    }

    /** Filters the camera's categories by the brand's recommendation. */
    public static final class AiRecommendHelper {
        /** Keeps the categories whose name one of the pre-selected SKU types ("a,b,c") names. */
        public static void filterCategoriesBySkus(List<LiveCategoryCtrl.LiveCategory> categories, String skuTypes) {
            List<String> types = new ArrayList<>();
            // Splits on commas, then trims and upper-cases each part with Locale.US so the match
            // does not depend on the device language. For example, " eye, ,lips" gives [EYE,
            // LIPS].
            for (String type : skuTypes.split(",")) {
                if (!TextUtils.isEmpty(type.trim())) {
                    types.add(type.trim().toUpperCase(Locale.US));
                }
            }
            // An empty or blank type string leaves the list untouched instead of removing
            // everything.
            if (!types.isEmpty()) {
                // Each type must equal the constant's name exactly after upper-casing, and the
                // caller's list is changed in place.
                categories.removeIf(category -> !types.contains(category.name()));
            }
        }

        public static void filterByRecommendedCategories(List<LiveCategoryCtrl.LiveCategory> categories) {
            Set<LiveCategoryCtrl.LiveCategory> recommended = categories("recommendedCategories");
            // No recommended categories means no filtering; otherwise the list keeps only those,
            // in its own order.
            if (!recommended.isEmpty()) {
                categories.retainAll(recommended);
            }
        }
    }

    // endregion
    // region Types

    /** Runs when a consultation action starts. */
    public interface ActionCallback {
        /**
         * Shared no-op callback for callers that need no start action.
         */
        ActionCallback NONE = () -> {
        };

        void onStart();
    }

    /** The brand servers a consultation device can use. */
    public enum Server {
        PRODUCTION(false, false),
        TEST_BED(true, false),
        TEST_NETWORK(false, true);

        private final boolean testBed;
        private final boolean testNetwork;

        Server(boolean testBed, boolean testNetwork) {
            this.testBed = testBed;
            this.testNetwork = testNetwork;
        }

        public boolean isTestBed() {
            return testBed;
        }

        public boolean isTestNetwork() {
            return testNetwork;
        }

        /**
         * Matching ignores case; null or an unknown name falls back to PRODUCTION.
         */
        public static Server fromName(@Nullable String name) {
            for (Server server : values()) {
                if (server.name().equalsIgnoreCase(name)) {
                    return server;
                }
            }
            return PRODUCTION;
        }
    }

    /** How a consultation device talks to the brand server. */
    public static final class ServerConfig {
        public final boolean enabled;
        public final boolean analyticsEnabled;
        public final boolean syncEnabled;
        public final boolean testServer;

        private ServerConfig(Builder builder) {
            enabled = builder.enabled;
            analyticsEnabled = builder.analyticsEnabled;
            syncEnabled = builder.syncEnabled;
            testServer = builder.testServer;
        }

        @Override
        public String toString() {
            return "ServerConfig{enabled=" + enabled + ", analytics=" + analyticsEnabled + ", sync=" + syncEnabled
                    + ", test=" + testServer + "}";
        }

        public static final class Builder {
            private boolean enabled;
            private boolean analyticsEnabled;
            private boolean syncEnabled;
            private boolean testServer;

            public Builder setEnabled(boolean enabled) {
                this.enabled = enabled;
                return this;
            }

            public Builder enableAnalytics(boolean enabled) {
                this.analyticsEnabled = enabled;
                return this;
            }

            public Builder enableSync(boolean enabled) {
                this.syncEnabled = enabled;
                return this;
            }

            public Builder setTestServer(boolean testServer) {
                this.testServer = testServer;
                return this;
            }

            /**
             * Each flag that was never set stays false.
             */
            public ServerConfig build() {
                return new ServerConfig(this);
            }
        }
    }

    /** What the brand shows for a promoted look: its buttons and their links. */
    public static final class LookPromotionInfo {
        private final String guid;
        private final String lookButtonType;
        private final String lookButtonLink;
        private final String promotionButtonLink;
        private final String promotionButtonThumbnail;

        LookPromotionInfo(JSONObject json) {
            // optString gives an empty string for a missing key, so every field is non-null.
            guid = json.optString("guid");
            lookButtonType = json.optString("lookButtonType");
            lookButtonLink = json.optString("lookButtonLink");
            promotionButtonLink = json.optString("promotionButtonLink");
            promotionButtonThumbnail = json.optString("promotionButtonThumbnail");
        }

        public String getGuid() {
            return guid;
        }

        public String getLookButtonType() {
            return lookButtonType;
        }

        public String getLookButtonLink() {
            return lookButtonLink;
        }

        public String getPromotionButtonLink() {
            return promotionButtonLink;
        }

        public String getPromotionButtonThumbnail() {
            return promotionButtonThumbnail;
        }
    }

    /** The brand setting the brand server sent on activation (an empty one when there is none). */
    public static final class BrandSetting {
        final JSONObject json;
        private final boolean valid;

        BrandSetting(@Nullable JSONObject json) {
            // A setting is valid only with a non-empty brandId. A null json is replaced by an
            // empty object, so the getters below never hit null.
            this.valid = json != null && !TextUtils.isEmpty(json.optString("brandId"));
            this.json = json != null ? json : new JSONObject();
        }

        public boolean isValid() {
            return valid;
        }

        /** Valid and not past the activation's expiry date. */
        public boolean isActive() {
            long expiredDate = QuickLaunchPreferenceHelper.ConsultationPreference.getExpiredDate();
            // An expiry of 0 or less means no expiry, e.g. with expiry at 5000 the brand is active
            // at 4000 but not at 5000.
            return valid && (expiredDate <= 0L || System.currentTimeMillis() < expiredDate);
        }

        public String getBrandId() {
            return json.optString("brandId");
        }

        public String getId() {
            return getBrandId();
        }

        String getLocale() {
            return json.optString("locale");
        }

        public boolean isLandscapeEnabled() {
            return json.optBoolean("landscape", false);
        }

        public boolean isConceptEnabled() {
            return json.optBoolean("concept", false);
        }

        public boolean isSkinSmoothDisabled() {
            return json.optBoolean("disableSkinSmooth", false);
        }

        public boolean isShareEnabled() {
            // Share defaults to on, unlike the other boolean settings here, which default to off.
            return json.optBoolean("share", true);
        }

        public boolean isPrintEnabled() {
            return json.optBoolean("print", false);
        }

        public boolean isLegacyFaceTracking() {
            return json.optBoolean("legacyFaceTracking", false);
        }

        public boolean isLabelEnabled() {
            return json.optBoolean("label", false);
        }

        public boolean isGetPhotoEnabled() {
            return json.optBoolean("getPhoto", false);
        }

        /** The screen orientation the brand runs in (0 portrait). */
        public int getOrientation() {
            return json.optInt("orientation", 0);
        }

        /** The kind of consultation (0 none). */
        public int getConsultationMode() {
            return json.optInt("consultationMode", 0);
        }

        public String getEmailSubject() {
            return json.optString("emailSubject");
        }

        public String getEmailContent() {
            return json.optString("emailContent");
        }

        public String getMakeupCamDeepLink() {
            return json.optString("makeupCamDeepLink");
        }

        /** Whether the launcher jumps to the brand's promotion page. */
        public boolean c() {
            // Needs both an active brand and a non-empty promotionUrl.
            return isActive() && !TextUtils.isEmpty(b());
        }

        /** The brand's promotion page (an action URL). */
        public String b() {
            return json.optString("promotionUrl");
        }

        public List<String> getTwoLineFeatureTypes() {
            return strings("twoLineFeatureTypes");
        }

        public List<ShareActionProvider.ShareActionType> getShareActionTypes() {
            List<ShareActionProvider.ShareActionType> types = new ArrayList<>();
            for (String name : strings("shareActions")) {
                for (ShareActionProvider.ShareActionType type : ShareActionProvider.ShareActionType.values()) {
                    if (type.name().equalsIgnoreCase(name)) {
                        types.add(type);
                    }
                }
            }
            return types;
        }

        public List<LookPromotionInfo> getLookPromotionInfos() {
            JSONArray array = json.optJSONArray("lookPromotions");
            if (array == null) {
                return Collections.emptyList();
            }
            List<LookPromotionInfo> infos = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                // Entries that are not objects are skipped, so the list can be shorter than the
                // array.
                if (item != null) {
                    infos.add(new LookPromotionInfo(item));
                }
            }
            return infos;
        }

        /** The vendors the brand lets the SKU panel show. */
        public List<BrandEntry> getBrands() {
            JSONArray array = json.optJSONArray("brands");
            if (array == null) {
                return Collections.emptyList();
            }
            List<BrandEntry> brands = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    // A missing vendorId reads as 0 and a missing name as an empty string.
                    brands.add(new BrandEntry(item.optLong("vendorId"), item.optString("name")));
                }
            }
            return brands;
        }

        /** The vendor ids an updated brand setting enables (empty when it names none). */
        public List<Long> checkBrandSettingUpdate() {
            JSONArray array = json.optJSONArray("enabledVendorIds");
            if (array == null) {
                return Collections.emptyList();
            }
            List<Long> ids = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                // optLong gives 0 for an entry that is not a number, so such an entry still adds
                // an id of 0.
                ids.add(array.optLong(i));
            }
            return ids;
        }

        /** The id-system items the brand needs downloaded. */
        public Collection<TemplateUtils.DownloadComponent> getIdSystemIds() {
            return Collections.emptyList();
        }

        List<String> strings(String key) {
            JSONArray array = json.optJSONArray(key);
            if (array == null) {
                return Collections.emptyList();
            }
            List<String> values = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                // optString turns each entry into text, e.g. a number 7 gives "7".
                values.add(array.optString(i));
            }
            return values;
        }
    }

    // endregion
}
