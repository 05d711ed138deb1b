/*
 * Keeps the app's persisted settings as static accessors over one shared store, which the static
 * initializer creates once under a fixed name. Each feature accessor pairs a string key with one
 * of the typed helpers near the bottom (readBoolean, writeIntSetting, readString and so on), and
 * those hand the call straight to the store; the Checked and IfNotNull variants add null checks on
 * the key and value. Some values are built on top of strings: comma-joined lists, JSON arrays of
 * ids and a JSON-converted language object, each with an empty or default fallback when nothing
 * usable is stored. A few flows span several keys and calls, such as the rate-us prompts and the
 * photo picker promotion counter. The rate-us prompts compare a save count with a threshold of
 * three times a capped coefficient, gated by a display count and a rated flag. The promotion
 * counter starts negative and resets at most once a day. Several accessors read nothing and return
 * constants.
 */
package com.torletro.youcammakeup.kernelctrl.preference;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.camera.LiveCategoryCtrl;
import com.torletro.youcammakeup.clflurry.UInstallTrackEvent;
import com.torletro.youcammakeup.kernelctrl.sku.SupportedLanguages;
import com.torletro.youcammakeup.setting.PhotoQuality;
import com.torletro.youcammakeup.setting.StoreProvider;
import com.torletro.youperfect.utility.CommonUtils;
import com.pf.common.android.PackageUtils;
import com.pf.common.utility.ModelPathDecoders;
import com.pf.ymk.model.BeautyMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

import com.torletro.youcammakeup.utility.networkcache.JsonConverter;

import app.resources3.AppPrefs;

/**
 * All members are static, so every caller shares the one store in settings and the same key
 * strings.
 */
@SuppressWarnings("WeakerAccess")
public final class PreferenceHelper {
    /**
     * The single store that every read, write, contains, remove and clear below goes through;
     * getSettings hands it out directly, so code using it that way skips the null checks of the
     * Checked and IfNotNull helpers.
     */
    public static final ModelPathDecoders settings;

    static {
        // Runs once when the class is first used, so the store exists before any accessor can
        // reach it.
        settings = new ModelPathDecoders("YOUCAMMAKEUP_ANDROID_SETTING");
    }

    /**
     * Only the key is checked, since an int cannot be null; a null key makes the call do nothing
     * instead of reaching the store.
     */
    public static void writeIntIfNotNull(String key, int i) {
        if (key != null) {
            writeIntSetting(key, i);
        }
    }

    /**
     * The tutorial key holds a three-state int: 0 with nothing stored, 1 after
     * markRegroupingTutorialShown, 2 after markRegroupingTutorialSeen; this returns true only in
     * state 1, so it turns false again once the tutorial is marked seen.
     */
    public static boolean hasSeenRegroupingTutorial() {
        return readInt("HAS_SEEN_REGROUPING_TUTORIAL", 0) == 1;
    }

    public static void markRegroupingTutorialShown() {
        writeIntSetting("HAS_SEEN_REGROUPING_TUTORIAL", 1);
    }

    /**
     * Moving to 2 is the only way out of shouldShowRegroupingTutorial's true range; being marked
     * shown (1) still lets the tutorial show.
     */
    public static void markRegroupingTutorialSeen() {
        writeIntSetting("HAS_SEEN_REGROUPING_TUTORIAL", 2);
    }

    /**
     * True for 0 and 1, false for 2 or any other stored value; a fresh install reads 0 and shows,
     * markRegroupingTutorialShown keeps it showing, and markRegroupingTutorialSeen stops it.
     */
    public static boolean shouldShowRegroupingTutorial() {
        int state = readInt("HAS_SEEN_REGROUPING_TUTORIAL", 0);
        return state == 0 || state == 1;
    }

    /**
     * isFeatureEnabled returns a constant true, so this always returns false.
     */
    public static boolean isFeatureDisabled() {
        return !isFeatureEnabled();
    }

    /**
     * An enum with no constants, used only to hold key strings; the lone semicolon ends the empty
     * constant list so static members can follow.
     */
    public enum Keys {
        ;
        /**
         * Both keys are built once, when Keys is first initialized, by prefixing
         * Globals.getPreferencePrefix(); a later change of that prefix does not reach these
         * strings.
         */
        public static final String upgradePromotionDlgCountKey = Globals.getPreferencePrefix() + "_SHOW_UPGRADE_PROMOTION_DLG_COUNT";
        public static final String launchAndEnterLauncherCountKey = Globals.getPreferencePrefix() + "_LAUNCH_AND_ENTER_LAUNCHER_COUNT";

        /**
         * Keys has no constants, so a zero-length array is the only Keys array this can produce.
         */
        @SuppressWarnings("unused")
        public static Keys[] newEmptyKeyArray() {
            return new Keys[0];
        }

        public static String getUpgradePromotionDlgCountKey() {
            return upgradePromotionDlgCountKey;
        }

        public static String getLaunchAndEnterLauncherCountKey() {
            return launchAndEnterLauncherCountKey;
        }
    }
    /** The locale tag the network answers were last fetched for (NetworkBaseActivity compares it). */
    public static String getLastLocaleTag(String defaultValue) {
        return readString("LAST_LOCALE_TAG", defaultValue);
    }

    /**
     * The tag is stored as given, null included, since writeStringSetting passes the value
     * straight to the store.
     */
    public static void setLastLocaleTag(String v) {
        writeStringSetting("LAST_LOCALE_TAG", v);
    }

    /**
     * Kept as a raw response string; getStopWordsResponse returns "" when nothing is stored, so an
     * empty response and a missing one read the same.
     */
    public static void setStopWordsResponse(String v) {
        writeStringSetting("STOP_WORDS_RESPONSE", v);
    }

    public static String getStopWordsResponse() {
        return readString("STOP_WORDS_RESPONSE", "");
    }

    /**
     * Same raw-string pattern as the stop words response, under its own key, with "" as the empty
     * read.
     */
    public static void setIapCacheResponse(String v) {
        writeStringSetting("IAP_CACHE_RESPONSE", v);
    }

    public static String getIapCacheResponse() {
        return readString("IAP_CACHE_RESPONSE", "");
    }

    public static boolean isVideoButtonClicked() {
        return readBoolean("VIDEO_BUTTON_CLICKED",false);
    }

    /**
     * One-way flag: this helper only ever writes true, and isVideoButtonClicked reads false until
     * it has run.
     */
    public static void markVideoButtonClicked() {
        writeBoolean("VIDEO_BUTTON_CLICKED",true);
    }

    /**
     * Stores wall-clock milliseconds from System.currentTimeMillis(); getCustomBackgroundTimestamp
     * returns 0 until this has run once.
     */
    public static void markCustomBackgroundTimestamp() {
        writeLongSetting("CUSTOM_BACKGROUND_TIMESTAMP", System.currentTimeMillis());
    }

    public static long getCustomBackgroundTimestamp() {
        return readLong("CUSTOM_BACKGROUND_TIMESTAMP", 0L);
    }

    public static void setLatestBackgroundCustomImagePath(String imagePath) {
        writeStringSetting("LATEST_BACKGROUND_CUSTOM_IMAGE_PATH", imagePath);
    }

    public static String getLatestBackgroundCustomImagePath() {
        return readString("LATEST_BACKGROUND_CUSTOM_IMAGE_PATH", "");
    }

    public static void setBackgroundDialogShown(boolean v) {
        writeBoolean("IS_BACKGROUND_DIALOG_SHOWN", v);
    }

    public static boolean isBackgroundDialogShown() {
        return readBoolean("IS_BACKGROUND_DIALOG_SHOWN", false);
    }

    public static void hideBackgroundTip() {
        writeBoolean("BACKGROUND_TIP_STATUS", false);
    }

    /**
     * Writes the key with no mode suffix, which is a different entry from the per-mode keys that
     * isLiveBrandIconClicked and setLiveBrandIconClickedForMode use.
     */
    public static void setLiveBrandIconClicked(boolean isClicked) {
        writeBoolean("IS_LIVE_BRAND_ICON_CLICKED", isClicked);
    }

    /**
     * The key is the fixed prefix plus the mode's string form, so each BeautyMode value has its
     * own flag, false until setLiveBrandIconClickedForMode stores one for that mode.
     */
    public static boolean isLiveBrandIconClicked(BeautyMode mode) {
        return readBoolean("IS_LIVE_BRAND_ICON_CLICKED_" + mode, false);
    }

    public static void setLiveBrandIconClickedForMode(BeautyMode mode, boolean isClicked) {
        writeBoolean("IS_LIVE_BRAND_ICON_CLICKED_" + mode, isClicked);
    }

    public static void setEventsNotificationStatus(boolean isOn) {
        writeBoolean("EVENTS_NOTIFICATION_STATUS", isOn);
    }

    /**
     * Defaults to true, so notifications count as on until setEventsNotificationStatus(false) is
     * stored.
     */
    public static boolean isEventsNotificationStatusOn() {
        return readBoolean("EVENTS_NOTIFICATION_STATUS", true);
    }

    public static void setSeriesCustomerIdUrl(String newUrl) {
        writeStringSetting("SERIES_CUSTOMER_ID_URL", newUrl);
    }

    public static String getSeriesCustomerIdUrl() {
        return readString("SERIES_CUSTOMER_ID_URL", "");
    }

    /**
     * Takes the JSON string as given; getSeriesCustomerIdLocalImage returns it, or "" when nothing
     * is stored.
     */
    public static void setSeriesCustomerIdLocalImage(String jsonCID) {
        writeStringSetting("SERIES_CUSTOMER_ID_LOCAL_IMAGE", jsonCID);
    }

    /**
     * Reads a comma-joined string and splits it; Arrays.asList gives a fixed-size list backed by
     * the split array, so callers that add or remove must copy it first. Example: "ff0000,00ff00"
     * gives two entries, and "" or no entry gives an empty list.
     */
    public static List<String> getInstaFitAddColorList() {
        String joinCommaString = readStringOrEmpty("INSTA_FIT_ADD_COLOR_LIST");
        if (joinCommaString.isEmpty()) {
            return Collections.emptyList();
        }
        return Arrays.asList(joinCommaString.split(","));
    }

    /**
     * Copied into an ArrayList because both lists getInstaFitAddColorList can return
     * (Arrays.asList and Collections.emptyList) throw on remove.
     */
    public static boolean removeInstaFitAddColor(String colorHex) {
        List<String> colorList = new ArrayList<>(getInstaFitAddColorList());
        if (!colorList.isEmpty()) {
            // List.remove(Object) drops only the first equal entry; a colour not in the list
            // leaves it unchanged.
            colorList.remove(colorHex);
        }
        // Rewrites the list on every call, even when nothing was removed; an empty list joins to
        // "", which getInstaFitAddColorList reads back as empty. Example: "a,b" minus "a" stores
        // "b" and the method returns false.
        writeStringIfNotNull("INSTA_FIT_ADD_COLOR_LIST", TextUtils.join(",", colorList));
        // True means the list is now empty, either because the last colour was removed or because
        // it was empty to begin with.
        return colorList.isEmpty();
    }

    public static String getSeriesCustomerIdLocalImage() {
        return readString("SERIES_CUSTOMER_ID_LOCAL_IMAGE", "");
    }

    /**
     * A separate key from the series customer-id image above, with the same "" empty read.
     */
    public static void setCustomerIdLocalImage(String jsonCID) {
        writeStringSetting("CUSTOMER_ID_LOCAL_IMAGE", jsonCID);
    }

    public static String getCustomerIdLocalImage() {
        return readString("CUSTOMER_ID_LOCAL_IMAGE", "");
    }

    /**
     * A null value is ignored, so it cannot overwrite the stored list.
     */
    public static void setFavoriteAnimatedEffectList(String v) {
        writeStringIfNotNull("FAVORITE_ANIMATED_EFFECT_LIST", v);
    }

    /** The live camera's test switches: nothing in the app stores them, so off / 0. */
    public static boolean isAutoCaptureEnabled() {
        return false;
    }

    public static boolean isFlashCaptureEnabled() {
        return false;
    }

    /**
     * Constant 0 like the switches above; no key is read, so no stored value can change it.
     */
    public static int getSurfaceDepth() {
        return 0;
    }

    public static boolean isPreviewOptionEnabled() {
        return false;
    }

    /** The favorite looks changed since the user last opened their tab (stored flag, false until set). */
    public static void setFavoriteLooksUpdated(boolean updated) {
        writeBoolean("FAVORITE_LOOKS_UPDATED", updated);
    }

    public static boolean isFavoriteLooksUpdated() {
        return readBoolean("FAVORITE_LOOKS_UPDATED", false);
    }

    /** The hair panel's multi-colour tab was opened once (stored flag, false until set). */
    public static void setMultiColorTabVisited(boolean visited) {
        writeBoolean("MULTI_COLOR_TAB_VISITED", visited);
    }

    public static boolean isMultiColorTabVisited() {
        return readBoolean("MULTI_COLOR_TAB_VISITED", false);
    }

    /** The live camera's stored mode (AiHairStyleCameraCtrl writes its own while resumed and restores this one). */
    public static int getLiveCamMode() {
        return readInt("LIVE_CAM_MODE", 0);
    }

    public static void setLiveCamMode(int mode) {
        writeIntSetting("LIVE_CAM_MODE", mode);
    }

    /** The number of saves counted for the save event; -1 resets it. */
    public static int getSaveCount() {
        // Returns -1 when no count is stored, the same value a reset writes.
        return readInt("SAVE_COUNT", -1);
    }

    public static void setSaveCount(int count) {
        writeIntSetting("SAVE_COUNT", count);
    }

    /** The GUIDs of the tracks bought: nothing in the app stores a track purchase, so none (every track locked). */
    public static Set<String> getPurchasedTracks() {
        // A new HashSet on every call, so a caller may change it without affecting other callers.
        return new HashSet<>();
    }

    public static Set<String> getHatedEffectPacks() {
        return readStringSet("HATED_EFFECT_PACKS", Collections.emptySet());
    }

    public static void addHatedEffectPack(String packId) {
        // Copied into a new HashSet because the read can return the immutable
        // Collections.emptySet() default, which would throw on add; adding a pack already present
        // leaves the set the same.
        Set<String> packIds = new HashSet<>(readStringSet("HATED_EFFECT_PACKS", Collections.emptySet()));
        packIds.add(packId);
        writeStringSet("HATED_EFFECT_PACKS", packIds);
    }

    /**
     * The filter counts as on until setCameraSettingFilter(false) is stored.
     */
    public static boolean isCameraSettingFilterOn() {
        return readBoolean("CAMERA_SETTING_FILTER", true);
    }

    public static void setCameraSettingFilter(boolean cameraSettingFilter) {
        writeBoolean("CAMERA_SETTING_FILTER", cameraSettingFilter);
    }

    /**
     * Defaults to true until a false is stored under this key.
     */
    public static boolean isCameraSettingFaceMetering() {
        return readBoolean("CAMERA_SETTING_FACE_METERING", true);
    }

    public static void markTemplateDeepLinkAnimation() {
        writeBoolean("TEMPLATE_DEEP_LINK_ANIMATION", true);
    }

    /**
     * Defaults to true, so the dialog counts as due until a false is stored.
     */
    public static boolean shouldShowAddPhotoTutorialDialog() {
        return readBoolean("SHOW_ADD_PHOTO_TUTORIAL_DIALOG", true);
    }

    public static void setCameraSettingCameraFacingBack(boolean cameraSettingCameraFacingBack) {
        writeBoolean("CAMERA_SETTING_CAMERA_FACING_BACK", cameraSettingCameraFacingBack);
    }

    public static boolean isCameraSettingSound() {
        return readBoolean("CAMERA_SETTING_SOUND", false);
    }

    // The settings screen's "auto flip photo" switch (SettingsHostApi), on until turned off.
    public static boolean isCameraSettingMirror() {
        return readBoolean("AUTO_FLIP_PHOTO", true);
    }

    /**
     * Returns "off" until a mode string is stored; the string is stored and returned as given,
     * with no check against a set of modes.
     */
    public static String getCameraFlashMode() {
        return readString("CAMERA_FLASH_MODE", "off");
    }

    public static void setCameraFlashMode(String flashMode) {
        writeStringSetting("CAMERA_FLASH_MODE", flashMode);
    }

    public static void markCameraMoreOptionButtonClicked() {
        writeBoolean("CAMERA_MORE_OPTION_BUTTON_CLICKED", true);
    }

    /**
     * The key ends in FRONT or BACK, so each facing has its own flag, false until
     * markCameraOneHwCapability has run for that facing.
     */
    public static boolean hasCameraOneHwCapability(boolean isFront) {
        return readBoolean("CAMERA_ONE_HW_CAPABILITY_" + (isFront ? "FRONT" : "BACK"), false);
    }

    /**
     * Only ever writes true; no method in this class clears the capability flag again.
     */
    public static void markCameraOneHwCapability(boolean isFront) {
        writeBoolean("CAMERA_ONE_HW_CAPABILITY_" + (isFront ? "FRONT" : "BACK"), true);
    }

    public static boolean isSeeMoreFiltersEdit() {
        return readBoolean("SEE_MORE_FILTERS_EDIT", false);
    }

    public static void setSeeMoreFiltersEdit(boolean isFavoriteClicked) {
        writeBoolean("SEE_MORE_FILTERS_EDIT", isFavoriteClicked);
    }

    public static boolean isSeeMoreFiltersCamera() {
        return readBoolean("SEE_MORE_FILTERS_CAMERA", false);
    }

    public static void setSeeMoreFiltersCamera(boolean isFavoriteClicked) {
        writeBoolean("SEE_MORE_FILTERS_CAMERA", isFavoriteClicked);
    }

    public static void setCameraTimerValue(int timerValue) {
        writeIntSetting("CAMERA_TIMER_VALUE", timerValue);
    }

    /**
     * 0 until a timer value is stored; the value is kept as given, with no range check.
     */
    public static int getCameraTimerValue() {
        return readInt("CAMERA_TIMER_VALUE", 0);
    }

    public static boolean isAutoSavePhoto() {
        return readBoolean("AUTO_SAVE_PHOTO", false);
    }

    public static void setAutoSavePhoto(boolean autoSave) {
        writeBoolean("AUTO_SAVE_PHOTO", autoSave);
    }

    /**
     * Goes through readBooleanChecked; its null-key check cannot fire here because the key is a
     * constant.
     */
    public static boolean isAnnounceGooglePlayStoreExist() {
        return readBooleanChecked("ANNOUNCE_GOOGLE_PLAY_STORE_EXIST", false);
    }

    /**
     * getCameraRateUsCurrentSaveCount reads this key, and incrementCameraRateUsCurrentSaveCount
     * calls this setter to add one.
     */
    public static void setCameraRateUsCurrentSaveCount(int currentSaveCount) {
        writeIntSetting("CAMERA_RATE_US_CURRENT_SAVE_COUNT", currentSaveCount);
    }

    /**
     * The result page's counterpart, read back by getResultPageRateUsCurrentSaveCount.
     */
    public static void setResultPageRateUsCurrentSaveCount(int currentSaveCount) {
        writeIntSetting("RESULT_PAGE_RATE_US_CURRENT_SAVE_COUNT", currentSaveCount);
    }

    /**
     * Returns -1000 until setCameraFaceReshaperValue stores a value; the eye enlarger value below
     * uses the same default.
     */
    public static int getCameraFaceReshaperValue() {
        return readInt("CAMERA_FACE_RESHAPER_VALUE", -1000);
    }

    public static void setCameraFaceReshaperValue(int v) {
        writeIntSetting("CAMERA_FACE_RESHAPER_VALUE", v);
    }

    public static int getCameraEyeEnlargerValue() {
        return readInt("CAMERA_EYE_ENLARGER_VALUE", -1000);
    }

    public static void setCameraEyeEnlargerValue(int v) {
        writeIntSetting("CAMERA_EYE_ENLARGER_VALUE", v);
    }

    /** Whether the live preview is smoothed (the shade finder camera hands it to the engine); nothing stores it. */
    public static boolean isPreviewSmoothingEnabled() {
        return readBoolean("PREVIEW_SMOOTHING_ENABLED", false);
    }

    /**
     * Unlike the reshaper and enlarger values, skin smoothing starts at 70 when nothing is stored.
     */
    public static int getCameraSkinSmoothValue() {
        return readInt("CAMERA_SKIN_SMOOTH_VALUE", 70);
    }

    public static void setCameraSkinSmoothValue(int v) {
        writeIntSetting("CAMERA_SKIN_SMOOTH_VALUE", v);
    }

    /**
     * -1 until an index is stored, which stays apart from any real index 0 or above.
     */
    public static int getAnimationEraseBrushSizePreviousIndex() {
        return readInt("ANIMATION_ERASE_BRUSH_SIZE_PREVIOUS_INDEX", -1);
    }

    public static void setAnimationEraseBrushSizePreviousIndex(int index) {
        writeIntSetting("ANIMATION_ERASE_BRUSH_SIZE_PREVIOUS_INDEX", index);
    }

    /**
     * Stores the status's toString() form; a null status throws NullPointerException before
     * anything is written.
     */
    public static void setUInstallTrackStatus(UInstallTrackEvent.STATUS status) {
        writeStringSetting("UInstallTrackStatus", status.toString());
    }

    /**
     * Returns the stored string, not the enum; "" means no status was recorded.
     */
    public static String getUInstallTrackStatus() {
        return readString("UInstallTrackStatus", "");
    }

    /**
     * Kept as a long; readMessageNId takes the caller's fallback rather than fixing a default
     * here.
     */
    public static void setMessageNId(long MessageNId) {
        writeLongSetting("MessageNId", MessageNId);
    }

    public static long readMessageNId(long valIfEntryNotFound) {
        return readLong("MessageNId", valIfEntryNotFound);
    }

    public static void setNoticeTotalCount(long NoticeTotalCount) {
        writeLongSetting("NoticeTotalCount", NoticeTotalCount);
    }

    /**
     * Read back by readNoticeLastModified, which returns the caller's fallback until this has run.
     */
    public static void setNoticeLastModified(long NoticeLastModified) {
        writeLongSetting("NoticeLastModified", NoticeLastModified);
    }

    public static long readNoticeLastModified(long valIfEntryNotFound) {
        return readLong("NoticeLastModified", valIfEntryNotFound);
    }

    /**
     * Defaults to index 1, not 0, when nothing is stored.
     */
    public static int getSelectedWatermarkIndex() {
        return readInt("SELECTED_WATERMARK_INDEX", 1);
    }

    public static void setSelectedWatermarkIndex(int selectedWatermarkIndex) {
        writeIntSetting("SELECTED_WATERMARK_INDEX", selectedWatermarkIndex);
    }

    /**
     * Each category GUID gets its own key by suffix; GUID "abc" uses
     * BeautyCategory_LastModified_abc.
     */
    public static void setBeautyCategoryLastModified(String categoryGuid, long lastModifiedMs) {
        writeLongSetting("BeautyCategory_LastModified_" + categoryGuid, lastModifiedMs);
    }

    public static long readBeautyCategoryLastModified(String categoryGuid, long valIfEntryNotFound) {
        return readLong("BeautyCategory_LastModified_" + categoryGuid, valIfEntryNotFound);
    }

    /**
     * Drops the entry through removeStringSetting, which passes only the key to
     * settings.removeKey, even though the value was written as a long.
     */
    public static void removeBeautyCategoryLastModified(String categoryGuid) {
        removeStringSetting("BeautyCategory_LastModified_" + categoryGuid);
    }

    /**
     * Keyed by the numeric category id; id 7 uses BeautyFilmTotalCount_7, the same key
     * removeBeautyFilmTotalCount drops.
     */
    public static void setBeautyFilmTotalCount(long categoryId, long count) {
        writeLongSetting("BeautyFilmTotalCount_" + categoryId, count);
    }

    public static long readBeautyFilmTotalCount(long categoryId, long valIfEntryNotFound) {
        return readLong("BeautyFilmTotalCount_" + categoryId, valIfEntryNotFound);
    }

    public static void removeBeautyFilmTotalCount(long categoryId) {
        removeStringSetting("BeautyFilmTotalCount_" + categoryId);
    }

    public static void setBeautyCategoryVersion(int beautyCategoryVersion) {
        writeIntSetting("BeautyCategoryVersion", beautyCategoryVersion);
    }

    public static int readBeautyCategoryVersion(int valIfEntryNotFound) {
        return readInt("BeautyCategoryVersion", valIfEntryNotFound);
    }

    /**
     * Two separate flags: ApplyLargePhotoFailed is set and cleared, while
     * ApplyLargePhotoFailedOnce is only ever set to true here, so it records that a failure
     * happened at least once.
     */
    public static boolean isApplyLargePhotoFailed() {
        return readBoolean("ApplyLargePhotoFailed", false);
    }

    public static boolean isApplyLargePhotoFailedOnce() {
        return readBoolean("ApplyLargePhotoFailedOnce", false);
    }

    public static void setApplyLargePhotoFailedOnce() {
        writeBoolean("ApplyLargePhotoFailedOnce", true);
    }

    public static void setApplyLargePhotoFailed() {
        writeBoolean("ApplyLargePhotoFailed", true);
    }

    /**
     * Clears only the current-failure flag; the Once flag stays true.
     */
    public static void clearApplyLargePhotoFailed() {
        writeBoolean("ApplyLargePhotoFailed", false);
    }

    public static int getEditViewEnterCount() {
        return readInt("EDIT_VIEW_ENTER_COUNT", 0);
    }

    /**
     * Reads the count and writes it back plus one; from nothing stored, the first call stores 1.
     */
    public static void incrementEditViewEnterCount() {
        writeIntSetting("EDIT_VIEW_ENTER_COUNT", getEditViewEnterCount() + 1);
    }

    /**
     * Uses the prefixed key from Keys rather than a fixed string, as does the upgrade promotion
     * count below.
     */
    public static int getLaunchCount() {
        return readInt(Keys.getLaunchAndEnterLauncherCountKey(), 0);
    }

    /**
     * Goes through writeInt, which hands the key and 0 to settings.incrementInt rather than
     * putIntIfChanged.
     */
    public static void resetLaunchCount() {
        writeInt(Keys.getLaunchAndEnterLauncherCountKey(), 0);
    }

    public static long getUpgradePromotionDlgCount() {
        return readLong(Keys.getUpgradePromotionDlgCountKey(), 0L);
    }

    /**
     * Goes through writeLong, which hands the key and 0 to settings.incrementLong.
     */
    public static void resetUpgradePromotionDlgCount() {
        writeLong(Keys.getUpgradePromotionDlgCountKey(), 0L);
    }

    public static boolean hasClickedDownloadUserLook() {
        return readBoolean("HAS_CLICKED_DOWNLOAD_USER_LOOK", false);
    }

    /**
     * Writes the same key that isLipstickCategoryUsed reads near the end of the class.
     */
    public static void setHasClickedLiptickCategory(boolean hasClicked) {
        writeBoolean("HAS_CLICKED_LISPTICK_CATEGORY", hasClicked);
    }

    /**
     * The stored key string differs from the method name; anything reading the key directly must
     * use the string as written.
     */
    public static void setQueryPromoteFenveBex(boolean v) {
        writeBoolean("IS_QUERY_PROMOTE_LIP_ART", v);
    }

    public static boolean isQueryPromoteFenveBex() {
        return readBoolean("IS_QUERY_PROMOTE_LIP_ART", false);
    }

    public static void setPromoteFenveBexMetadata(String metadata) {
        writeStringSetting("PROMOTE_LIP_ART_METADATA", metadata);
    }

    public static String getPromoteFenveBexMetadata() {
        return readString("PROMOTE_LIP_ART_METADATA", "");
    }

    public static void setEditFpsBuildAndSdkVersion(String v) {
        writeStringSetting("EDIT_FPS_BUILD_AND_SDK_VERSION", v);
    }

    public static String getEditFpsBuildAndSdkVersion() {
        return readString("EDIT_FPS_BUILD_AND_SDK_VERSION", "");
    }

    public static void setVideoWatermarkSwitch(boolean on) {
        writeBoolean("VIDEO_WATERMARK_SWITCH", on);
    }

    public static boolean isVideoWatermarkSwitchOn() {
        // Defaults to on, so the video watermark switch reads true until false is stored.
        return readBoolean("VIDEO_WATERMARK_SWITCH", true);
    }

    /**
     * Defaults to true; hideYcaPickerNewIcon stores false, and nothing in this class sets it back.
     */
    public static boolean isYcaPickerNewIconShown() {
        return readBoolean("YCA_PICKER_NEW_ICON", true);
    }

    public static void hideYcaPickerNewIcon() {
        writeBoolean("YCA_PICKER_NEW_ICON", false);
    }

    public static void hidePlusButtonHint() {
        writeBoolean("SHOW_PLUS_BUTTON_HINT", false);
    }

    /**
     * True until hidePlusButtonHint stores false.
     */
    public static boolean shouldShowPlusButtonHint() {
        return readBoolean("SHOW_PLUS_BUTTON_HINT", true);
    }

    /**
     * True until clearAutoRestoreFirstTime stores false; the trailing _0 is part of the key, so
     * any reader must use the same string to see the flag.
     */
    public static boolean isAutoRestoreFirstTime() {
        return readBooleanChecked("AUTO_RESTORE_FIRST_TIME_0", true);
    }

    public static void clearAutoRestoreFirstTime() {
        writeBooleanIfNotNull("AUTO_RESTORE_FIRST_TIME_0", false);
    }

    /**
     * The default is 1 and hideLayerBlenderButtonNewShown writes 1, so this reads false unless a
     * value other than 1 was stored under the key.
     */
    public static boolean isLayerBlenderButtonNewShown() {
        return readIntChecked("LAYER_BLENDER_BUTTON_NEW_STATUS", 1) != 1;
    }

    public static void hideLayerBlenderButtonNewShown() {
        writeIntIfNotNull("LAYER_BLENDER_BUTTON_NEW_STATUS", 1);
    }

    public static boolean isAddPhotoBringToTop() {
        return readBoolean("ADD_PHOTO_BRING_TO_TOP", false);
    }

    public static void setEverEnterHairCam(boolean isEnter) {
        writeBoolean("IS_EVER_ENTER_HAIR_CAM", isEnter);
    }

    /**
     * Defaults to true until a false is stored; the stored key name differs from the method name.
     */
    public static boolean isSupportedLivePeltaRelWithMakeup() {
        return readBoolean("IS_SUPPORTED_LIVE_HAIR_DYE_WITH_MAKEUP", true);
    }

    public static void setSupportedLivePeltaRelWithMakeup(boolean isSupported) {
        writeBoolean("IS_SUPPORTED_LIVE_HAIR_DYE_WITH_MAKEUP", isSupported);
    }

    /**
     * One-way: setHasCheckedSupportedDevices only ever writes true.
     */
    public static boolean hasCheckedSupportedDevices() {
        return readBoolean("HAS_CHECKED_SUPPORTED_DEVICES", false);
    }

    public static void setHasCheckedSupportedDevices() {
        writeBoolean("HAS_CHECKED_SUPPORTED_DEVICES", true);
    }

    /**
     * Stores the category's toString() form; a null category throws before anything is written.
     */
    public static void setMakeupMirrorLiveCategory(LiveCategoryCtrl.LiveCategory key) {
        PreferenceHelper.writeStringSetting("MAKEUP_MIRROR_LIVE_CATEGORY", key.toString());
    }

    public static void setGpsPermissionAsked() {
        writeBoolean("GPS_PERMISSION_ALREADY_ASKED", true);
    }

    /**
     * Negates the stored flag, so with nothing stored this reads true.
     */
    public static boolean isGpsPermissionNotAsked() {
        return !readBoolean("GPS_PERMISSION_ALREADY_ASKED", false);
    }

    /**
     * Each tip has its own key with the name appended; "hair" uses AUTO_DETECT_TIP_hair, and
     * storing false makes shouldShowAutoDetectTip return false for that name.
     */
    public static void resetAutoDetectTip(@NonNull String tipName) {
        writeBoolean("AUTO_DETECT_TIP_" + tipName, false);
    }

    /**
     * True for any tip name never written, since the default is true.
     */
    public static boolean shouldShowAutoDetectTip(@NonNull String tipName) {
        return readBoolean("AUTO_DETECT_TIP_" + tipName, true);
    }

    public static boolean isEditPageTwoColorHairTabRedDotShown() {
        return readBoolean("IS_EDIT_PAGE_TWO_COLOR_HAIR_TAB_RED_DOT_SHOWN", false);
    }

    public static boolean isLiveTwoColorHairTabRedDotShown() {
        return readBoolean("IS_LIVE_TWO_COLOR_HAIR_TAB_RED_DOT_SHOWN", false);
    }

    public static void setEditPageTwoColorHairTabRedDotShown(boolean isShown) {
        writeBoolean("IS_EDIT_PAGE_TWO_COLOR_HAIR_TAB_RED_DOT_SHOWN", isShown);
    }

    public static void setLiveTwoColorHairTabRedDotShown(boolean isShown) {
        writeBoolean("IS_LIVE_TWO_COLOR_HAIR_TAB_RED_DOT_SHOWN", isShown);
    }

    public static boolean isPremiumCollectionBeenClicked() {
        return readBoolean("IS_PREMIUM_COLLECTION_BEEN_CLICKED", false);
    }

    public static void setPremiumCollectionBeenClicked(boolean isClicked) {
        writeBoolean("IS_PREMIUM_COLLECTION_BEEN_CLICKED", isClicked);
    }

    /**
     * Constant true; no stored value is read.
     */
    public static boolean isFeatureEnabled() {
        return true;
    }

    /**
     * The caller's default comes back when no code is stored.
     */
    public static String getLanguageCode(String dft) {
        return PreferenceHelper.readString("LanguageCode",dft);
    }

    public static void setLanguageCode(String v) {
        writeStringSetting("LanguageCode",v);
    }

    public static String getLiveRetouchValueJson() {
        return readString("live_retouch_value_json", "");
    }

    public static void setLiveRetouchValueJson(String json) {
        writeStringSetting("live_retouch_value_json", json);
    }

    /**
     * Reads the JSON text, "" when nothing is stored, and converts it; when the converter returns
     * null, a new SupportedLanguages is returned instead, so callers never get null.
     */
    public static SupportedLanguages readSkuLanguages() {
        String data = PreferenceHelper.readString("SkuLanguages", "");

        SupportedLanguages f = JsonConverter.GsonHelper.fromJson(data, SupportedLanguages.class);
        if (f == null) {
            f = new SupportedLanguages();
        }
        return f;
    }

    /**
     * Serialized with the same converter and class that readSkuLanguages uses to parse it back.
     */
    public static void setSkuLanguages(SupportedLanguages f) {
        writeStringSetting("SkuLanguages", JsonConverter.GsonHelper.toJson(f, SupportedLanguages.class));
    }

    /**
     * Reads the singular SkuLanguage key, apart from the SkuLanguages JSON above; "" when nothing
     * is stored.
     */
    public static String getSkuLanguage() {
        return PreferenceHelper.readString("SkuLanguage","");
    }

    /**
     * Stored as a float; readFloat reads it back with a caller-supplied default.
     */
    public static void setSkuVersion(float v) {
        writeFloat("SkuVersion", v);
    }

    public static boolean shouldShowEditPageFavoriteRedDot() {
        return readBoolean("SHOW_EDIT_PAGE_FAVORITE_RED_DOT", false);
    }

    public static void setShowEditPageFavoriteRedDot(boolean shouldShow) {
        writeBoolean("SHOW_EDIT_PAGE_FAVORITE_RED_DOT", shouldShow);
    }

    public static boolean shouldShowMakeupCamFavoriteRedDot() {
        return readBoolean("SHOW_MAKEUP_CAM_FAVORITE_RED_DOT", false);
    }

    public static void setShowMakeupCamFavoriteRedDot(boolean shouldShow) {
        writeBoolean("SHOW_MAKEUP_CAM_FAVORITE_RED_DOT", shouldShow);
    }

    public static boolean isRegroupingReshapeUndoHintShown() {
        return readBoolean("REGROUPING_RESHAPE_UNDO_HINT_SHOWN", false);
    }

    public static void setRegroupingReshapeUndoHintShown(boolean shouldShow) {
        writeBoolean("REGROUPING_RESHAPE_UNDO_HINT_SHOWN", shouldShow);
    }

    public static boolean isEditPagePhotoRepairIntroShown() {
        return readBoolean("IS_EDIT_PAGE_PHOTO_REPAIR_INTRO_PAGE_SHOWN", false);
    }

    public static void setEditPagePhotoRepairIntroShown(boolean shouldShow) {
        writeBoolean("IS_EDIT_PAGE_PHOTO_REPAIR_INTRO_PAGE_SHOWN", shouldShow);
    }

    public static void setEditPageAiTransferNewIconShown(boolean isShown) {
        writeBoolean("IS_EDIT_PAGE_AI_TRANSFER_NEW_ICON_SHOWN", isShown);
    }

    public static void setEditPageAiGroupPhotoNewIconShown(boolean isShown) {
        writeBoolean("IS_EDIT_PAGE_AI_GROUP_PHOTO_NEW_ICON_SHOWN", isShown);
    }

    public static void setEditPageAiReplaceNewIconShown(boolean isShown) {
        writeBoolean("IS_EDIT_PAGE_AI_REPLACE_NEW_ICON_SHOWN", isShown);
    }

    public static void setEditPageAiExpressionNewIconShown(boolean isShown) {
        writeBoolean("IS_EDIT_PAGE_AI_EXPRESSION_NEW_ICON_SHOWN", isShown);
    }

    public static void setEditPageAiRetakeNewIconShown(boolean isShown) {
        writeBoolean("IS_EDIT_PAGE_AI_RETAKE_NEW_ICON_SHOWN", isShown);
    }

    public static void setEditPageAiLightingNewIconShown(boolean isShown) {
        writeBoolean("IS_EDIT_PAGE_AI_LIGHTING_NEW_ICON_SHOWN", isShown);
    }

    public static void setEditPageAiClothingNewIconShown(boolean isShown) {
        writeBoolean("IS_EDIT_PAGE_AI_CLOTHING_NEW_ICON_SHOWN", isShown);
    }

    public static boolean isEditPageAiWardrobeNewIconShown() {
        return readBoolean("IS_EDIT_PAGE_AI_WARDROBE_NEW_ICON_SHOWN", false);
    }

    public static void setEditPageAiWardrobeNewIconShown(boolean isShown) {
        writeBoolean("IS_EDIT_PAGE_AI_WARDROBE_NEW_ICON_SHOWN", isShown);
    }

    public static void setEditPageAgingNewIconShown(boolean isShown) {
        writeBoolean("IS_EDIT_PAGE_AGING_NEW_ICON_SHOWN", isShown);
    }

    public static void setEditPageBeardNewIconShown(boolean isShown) {
        writeBoolean("IS_EDIT_PAGE_BEARD_NEW_ICON_SHOWN", isShown);
    }

    public static void setEditPageAiExpansionNewIconShown(boolean isShown) {
        writeBoolean("IS_EDIT_PAGE_AI_EXPANSION_NEW_ICON_SHOWN", isShown);
    }

    /**
     * The trailing _1 is part of the key string, so any reader must use the key exactly, suffix
     * included.
     */
    public static void setEditPageBodyTunerNewIconShown(boolean isShown) {
        writeBoolean("IS_EDIT_PAGE_BODY_TUNER_NEW_ICON_SHOWN_1", isShown);
    }

    public static void setEditPageTextToImageNewIconShown(boolean isShown) {
        writeBoolean("IS_EDIT_PAGE_TEXT_TO_IMAGE_NEW_ICON_SHOWN", isShown);
    }

    public static void setEditPageImageToImageNewIconShown(boolean isShown) {
        writeBoolean("IS_EDIT_PAGE_IMAGE_TO_IMAGE_NEW_ICON_SHOWN", isShown);
    }

    public static void setEditPageImageToVideoNewIconShown(boolean isShown) {
        writeBoolean("IS_EDIT_PAGE_IMAGE_TO_VIDEO_NEW_ICON_SHOWN", isShown);
    }

    /**
     * As with the body tuner icon, the _3 suffix is part of the stored key.
     */
    public static void setEditPageFaceGroupNewIconShown(boolean isShown) {
        writeBoolean("IS_EDIT_PAGE_FACE_GROUP_NEW_ICON_SHOWN_3", isShown);
    }

    public static void setEditPageFaceReshapeNewIconShown(boolean isShown) {
        writeBoolean("IS_EDIT_PAGE_FACE_RESHAPE_NEW_ICON_SHOWN", isShown);
    }

    public static void setEditPageFaceReshapeRedDotShown(boolean isShown) {
        writeBoolean("IS_EDIT_PAGE_FACE_RESHAPE_RED_DOT_SHOWN", isShown);
    }

    public static boolean isEditPageFaceShortenNewIconShown() {
        return readBoolean("IS_EDIT_PAGE_FACE_SHORTEN_NEW_ICON_SHOWN", false);
    }

    public static void setEditPageFaceShortenNewIconShown(boolean isShown) {
        writeBoolean("IS_EDIT_PAGE_FACE_SHORTEN_NEW_ICON_SHOWN", isShown);
    }

    public static boolean isEditPageFaceMiddleNewIconShown() {
        return readBoolean("IS_EDIT_PAGE_FACE_MIDDLE_NEW_ICON_SHOWN", false);
    }

    public static void setEditPageFaceMiddleNewIconShown(boolean isShown) {
        writeBoolean("IS_EDIT_PAGE_FACE_MIDDLE_NEW_ICON_SHOWN", isShown);
    }

    public static boolean isEditPageFaceLessenNewIconShown() {
        return readBoolean("IS_EDIT_PAGE_FACE_LESSEN_NEW_ICON_SHOWN", false);
    }

    public static void setEditPageFaceLessenNewIconShown(boolean isShown) {
        writeBoolean("IS_EDIT_PAGE_FACE_LESSEN_NEW_ICON_SHOWN", isShown);
    }

    public static boolean isEditPageHeadTopNewIconShown() {
        return readBoolean("IS_EDIT_PAGE_HEAD_TOP_NEW_ICON_SHOWN", false);
    }

    public static void setEditPageHeadTopNewIconShown(boolean isShown) {
        writeBoolean("IS_EDIT_PAGE_HEAD_TOP_NEW_ICON_SHOWN", isShown);
    }

    /**
     * The stored key string differs from the method name; the flag lives under the key as written.
     */
    public static void setEditPageValsaVelNewIconShown(boolean isShown) {
        writeBoolean("IS_EDIT_PAGE_FACE_LIFT_NEW_ICON_SHOWN", isShown);
    }

    public static boolean isEditPageFaceTempleNewIconShown() {
        return readBoolean("IS_EDIT_PAGE_FACE_TEMPLE_NEW_ICON_SHOWN", false);
    }

    public static void setEditPageFaceTempleNewIconShown(boolean isShown) {
        writeBoolean("IS_EDIT_PAGE_FACE_TEMPLE_NEW_ICON_SHOWN", isShown);
    }

    public static void setEditPageFaceSwapNewIconShown(boolean isShown) {
        writeBoolean("IS_EDIT_PAGE_FACE_SWAP_NEW_ICON_SHOWN", isShown);
    }

    public static boolean isEditPageEyePositionNewIconShown() {
        return readBoolean("IS_EDIT_PAGE_EYE_POSITION_NEW_ICON_SHOWN", false);
    }

    public static void setEditPageEyePositionNewIconShown(boolean isShown) {
        writeBoolean("IS_EDIT_PAGE_EYE_POSITION_NEW_ICON_SHOWN", isShown);
    }

    public static boolean isEditPageNoseRootNewIconShown() {
        return readBoolean("IS_EDIT_PAGE_NOSE_ROOT_NEW_ICON_SHOWN", false);
    }

    public static void setEditPageNoseRootNewIconShown(boolean isShown) {
        writeBoolean("IS_EDIT_PAGE_NOSE_ROOT_NEW_ICON_SHOWN", isShown);
    }

    public static void setEditPageNoseReshapeNewIconShown(boolean isShown) {
        writeBoolean("IS_EDIT_PAGE_NOSE_RESHAPE_NEW_ICON_SHOWN", isShown);
    }

    public static void setEditPageLipReshapeRedDotShown(boolean isShown) {
        writeBoolean("IS_EDIT_PAGE_LIP_RESHAPE_RED_DOT_SHOWN", isShown);
    }

    public static boolean isEditPageEyeUnderNewIconShown() {
        return readBoolean("IS_EDIT_PAGE_EYE_UNDER_NEW_ICON_SHOWN", false);
    }

    public static void setEditPageEyeUnderNewIconShown(boolean isShown) {
        writeBoolean("IS_EDIT_PAGE_EYE_UNDER_NEW_ICON_SHOWN", isShown);
    }

    public static boolean isEditPageEyeInnerNewIconShown() {
        return readBoolean("IS_EDIT_PAGE_EYE_INNER_NEW_ICON_SHOWN", false);
    }

    public static void setEditPageEyeInnerNewIconShown(boolean isShown) {
        writeBoolean("IS_EDIT_PAGE_EYE_INNER_NEW_ICON_SHOWN", isShown);
    }

    public static boolean isEditPageEyeOuterNewIconShown() {
        return readBoolean("IS_EDIT_PAGE_EYE_OUTER_NEW_ICON_SHOWN", false);
    }

    public static void setEditPageEyeOuterNewIconShown(boolean isShown) {
        writeBoolean("IS_EDIT_PAGE_EYE_OUTER_NEW_ICON_SHOWN", isShown);
    }

    public static boolean isEditPageEyeTailNewIconShown() {
        return readBoolean("IS_EDIT_PAGE_EYE_TAIL_NEW_ICON_SHOWN", false);
    }

    public static void setEditPageEyeTailNewIconShown(boolean isShown) {
        writeBoolean("IS_EDIT_PAGE_EYE_TAIL_NEW_ICON_SHOWN", isShown);
    }

    public static void setEditPageEyeReshapeNewIconShown(boolean isShown) {
        writeBoolean("IS_EDIT_PAGE_EYE_RESHAPE_NEW_ICON_SHOWN", isShown);
    }

    public static void setEditPageEyeGroupRedDotShown(boolean isShown) {
        writeBoolean("IS_EDIT_PAGE_EYE_GROUP_RED_DOT_SHOWN", isShown);
    }

    public static void setEditPageSmileNewIconShown(boolean isShown) {
        writeBoolean("IS_EDIT_PAGE_SMILE_NEW_ICON_SHOWN", isShown);
    }

    public static void setEditPageMouthGroupNewIconShown(boolean isShown) {
        writeBoolean("IS_EDIT_PAGE_MOUTH_GROUP_NEW_ICON_SHOWN", isShown);
    }

    public static void setEditPageAiHairstyleNewIconShown(boolean isShown) {
        writeBoolean("IS_EDIT_PAGE_AI_HAIRSTYLE_NEW_ICON_SHOWN_1", isShown);
    }

    public static void setEditPageBeautyAgentNewIconShown(boolean isShown) {
        writeBoolean("IS_EDIT_PAGE_BEAUTY_AGENT_NEW_ICON_SHOWN", isShown);
    }

    public static void setEditPageRetouchNewIconShown(boolean isShown) {
        writeBoolean("IS_EDIT_PAGE_RETOUCH_NEW_ICON_SHOWN", isShown);
    }

    public static void setEditPagePhotoRepairNewIconShown(boolean isShown) {
        writeBoolean("IS_EDIT_PAGE_PHOTO_REPAIR_NEW_ICON_SHOWN", isShown);
    }

    /**
     * Read only here; setEditEffectRedDotShown below writes a different key.
     */
    public static boolean isEditPremiumRedDotShown() {
        return readBoolean("IS_EDIT_PREMIUM_RED_DOT_SHOWN", false);
    }

    public static void setEditEffectRedDotShown(boolean isShown) {
        writeBoolean("IS_EDIT_EFFECT_RED_DOT_SHOWN", isShown);
    }

    /**
     * The body tuner dots share one pattern, an int status where 1 means seen and any other value
     * means show. With the default 1, as here, the dot shows only if another value was stored;
     * markBodyTunerArmRedDotSeen writes 1.
     */
    public static boolean shouldShowBodyTunerArmRedDot() {
        return readIntChecked("BODY_TUNER_ARM_RED_DOT_STATUS", 1) != 1;
    }

    public static void markBodyTunerArmRedDotSeen() {
        writeIntIfNotNull("BODY_TUNER_ARM_RED_DOT_STATUS", 1);
    }

    public static boolean shouldShowBodyTunerNeckRedDot() {
        return readIntChecked("BODY_TUNER_NECK_RED_DOT_STATUS", 1) != 1;
    }

    public static void markBodyTunerNeckRedDotSeen() {
        writeIntIfNotNull("BODY_TUNER_NECK_RED_DOT_STATUS", 1);
    }

    public static boolean shouldShowBodyTunerShoulderRedDot() {
        return readIntChecked("BODY_TUNER_SHOUlDER_RED_DOT_STATUS", 1) != 1;
    }

    public static void markBodyTunerShoulderRedDotSeen() {
        writeIntIfNotNull("BODY_TUNER_SHOUlDER_RED_DOT_STATUS", 1);
    }

    public static boolean shouldShowBodyTunerChestRedDot() {
        return readIntChecked("BODY_TUNER_CHEST_RED_DOT_STATUS", 1) != 1;
    }

    public static void markBodyTunerChestRedDotSeen() {
        writeIntIfNotNull("BODY_TUNER_CHEST_RED_DOT_STATUS", 1);
    }

    public static boolean shouldShowBodyTunerBellyRedDot() {
        return readIntChecked("BODY_TUNER_BELLY_RED_DOT_STATUS", 1) != 1;
    }

    public static void markBodyTunerBellyRedDotSeen() {
        writeIntIfNotNull("BODY_TUNER_BELLY_RED_DOT_STATUS", 1);
    }

    /**
     * Unlike most dots here, the default is 0, so this returns true with nothing stored until
     * markBodyTunerWaistlineRedDotSeen stores 1.
     */
    public static boolean shouldShowBodyTunerWaistlineRedDot() {
        return readIntChecked("BODY_TUNER_WAISTLINE_RED_DOT_STATUS", 0) != 1;
    }

    public static void markBodyTunerWaistlineRedDotSeen() {
        writeIntIfNotNull("BODY_TUNER_WAISTLINE_RED_DOT_STATUS", 1);
    }

    public static boolean shouldShowBodyTunerWaistRedDot() {
        return readIntChecked("BODY_TUNER_WAIST_RED_DOT_STATUS", 1) != 1;
    }

    public static void markBodyTunerWaistRedDotSeen() {
        writeIntIfNotNull("BODY_TUNER_WAIST_RED_DOT_STATUS", 1);
    }

    /**
     * Default 0 as with the waistline dot, so the upper arm dot shows until marked seen.
     */
    public static boolean shouldShowBodyTunerUpperArmRedDot() {
        return readIntChecked("BODY_TUNER_UPPER_ARM_RED_DOT_STATUS", 0) != 1;
    }

    public static void markBodyTunerUpperArmRedDotSeen() {
        writeIntIfNotNull("BODY_TUNER_UPPER_ARM_RED_DOT_STATUS", 1);
    }

    /**
     * Default 0 as well, so the forearm dot shows until markBodyTunerForearmRedDotSeen stores 1.
     */
    public static boolean shouldShowBodyTunerForearmRedDot() {
        return readIntChecked("BODY_TUNER_FOREARM_RED_DOT_STATUS", 0) != 1;
    }

    public static void markBodyTunerForearmRedDotSeen() {
        writeIntIfNotNull("BODY_TUNER_FOREARM_RED_DOT_STATUS", 1);
    }

    public static boolean shouldShowBodyTunerProtectRedDot() {
        return readIntChecked("BODY_TUNER_PROTECT_RED_DOT_STATUS", 1) != 1;
    }

    public static void markBodyTunerProtectRedDotSeen() {
        writeIntIfNotNull("BODY_TUNER_PROTECT_RED_DOT_STATUS", 1);
    }

    /**
     * A boolean rather than an int status: true until hideBodyTunerProtectDialog stores false.
     */
    public static boolean shouldShowBodyTunerProtectDialog() {
        return readBooleanChecked("BODY_TUNER_PROTECT_DIALOG_STATUS", true);
    }

    public static void hideBodyTunerProtectDialog() {
        writeBooleanIfNotNull("BODY_TUNER_PROTECT_DIALOG_STATUS", false);
    }

    public static boolean shouldShowBodyTunerWidthRedDot() {
        return readIntChecked("BODY_TUNER_WIDTH_RED_DOT_STATUS", 1) != 1;
    }

    public static void markBodyTunerWidthRedDotSeen() {
        writeIntIfNotNull("BODY_TUNER_WIDTH_RED_DOT_STATUS", 1);
    }

    public static boolean shouldShowBodyTunerLeanRedDot() {
        return readIntChecked("BODY_TUNER_LEAN_RED_DOT_STATUS", 1) != 1;
    }

    public static void markBodyTunerLeanRedDotSeen() {
        writeIntIfNotNull("BODY_TUNER_LEAN_RED_DOT_STATUS", 1);
    }

    public static boolean shouldShowBodyTunerHipRedDot() {
        return readIntChecked("BODY_TUNER_HIP_RED_DOT_STATUS", 1) != 1;
    }

    public static void markBodyTunerHipRedDotSeen() {
        writeIntIfNotNull("BODY_TUNER_HIP_RED_DOT_STATUS", 1);
    }

    public static boolean shouldShowBodyTunerLegRedDot() {
        return readIntChecked("BODY_TUNER_LEG_RED_DOT_STATUS", 1) != 1;
    }

    public static void markBodyTunerLegRedDotSeen() {
        writeIntIfNotNull("BODY_TUNER_LEG_RED_DOT_STATUS", 1);
    }

    /**
     * 0 until recordAppFirstLaunchTime has run once.
     */
    public static long getAppFirstLaunchTime() {
        return readLong("APP_FIRST_LAUNCH_TIME", 0L);
    }

    public static void recordAppFirstLaunchTime() {
        // The contains check means only the first call writes; later calls keep the first
        // timestamp.
        if (!containsSetting("APP_FIRST_LAUNCH_TIME")) {
            writeLongSetting("APP_FIRST_LAUNCH_TIME", System.currentTimeMillis());
        }
    }

    public static boolean isBodyEnhanceIntroDialogShown() {
        // Checked read with a constant key; false until markBodyEnhanceIntroDialogShown stores
        // true.
        return readBooleanChecked("IS_SHOWN_BODY_ENHANCE_INTRO_DIALOG", false);
    }

    public static void markBodyEnhanceIntroDialogShown() {
        writeBooleanIfNotNull("IS_SHOWN_BODY_ENHANCE_INTRO_DIALOG", true);
    }

    /** An intro setting as the test page lists it: the value is what the row shows. */
    public static final class IntroSetting {
        /**
         * Set only by the package-private constructor and never changed, so only code in this
         * package can create one.
         */
        private final String value;

        IntroSetting(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** The skin care intro's setting: no key stores one, so its value is empty. */
    public static IntroSetting getSkinCareIntroSetting() {
        return new IntroSetting("");
    }

    public static boolean isTallerIntroDialogShown() {
        return readBooleanChecked("IS_SHOWN_TALLER_INTRO_DIALOG", false);
    }

    public static void markTallerIntroDialogShown() {
        writeBooleanIfNotNull("IS_SHOWN_TALLER_INTRO_DIALOG", true);
    }

    /**
     * readLongChecked returns a boxed Long that is unboxed here; 0 until setLastRequestSkuTime
     * stores a time.
     */
    public static long getLastRequestSkuTime() {
        return readLongChecked("LAST_REQUEST_SKU_TIME", 0L);
    }

    public static void setLastRequestSkuTime(long time) {
        // The time is boxed to go through writeLongIfNotNull, which checks only the key.
        PreferenceHelper.writeLongIfNotNull("LAST_REQUEST_SKU_TIME", time);
    }

    /**
     * Stores now as the last show time; isPhotoPickerIapShowDue measures its one-day interval from
     * this value.
     */
    public static void markPhotoPickerIapShown() {
        writeLongSetting("LAST_PROMOTE_PHOTO_PICKER_IAP_SHOW_TIME", System.currentTimeMillis());
    }

    /**
     * Reads the counter and stores it plus one; the counter may be negative after
     * recordPhotoPickerFirstLaunch.
     */
    public static void incrementPhotoPickerPromoteCount() {
        writeIntSetting("PHOTO_PICKER_PROMOTE_SUBSCRIBE_COUNTING", getPhotoPickerPromoteCount() + 1);
    }

    public static int getPhotoPickerPromoteCount() {
        return readInt("PHOTO_PICKER_PROMOTE_SUBSCRIBE_COUNTING", 0);
    }

    /**
     * On the first call only (the flag defaults to true), the counter is set to minus the minimum
     * show count and the flag turns false. Example: a minimum of 3 stores -3, so three
     * incrementPhotoPickerPromoteCount calls bring it to 0, the point from which
     * resetPhotoPickerPromoteCountIfDue can act.
     */
    public static void recordPhotoPickerFirstLaunch(int minimumIapShowCount) {
        if (readBoolean("PHOTO_PICKER_FIRST_LAUNCH", true)) {
            // Negated so the count has to climb back to zero before the promotion can come due.
            writeIntSetting("PHOTO_PICKER_PROMOTE_SUBSCRIBE_COUNTING", -minimumIapShowCount);
            // Written after the counter, so later calls leave an already-counting value alone.
            writeBoolean("PHOTO_PICKER_FIRST_LAUNCH", false);
        }
    }

    public static void resetPhotoPickerPromoteCountIfDue() {
        // Acts only when a day has passed since the last show and the counter is 0 or more; it
        // then stamps the show time and zeroes the counter, which starts the next day-long wait.
        if (isPhotoPickerIapShowDue() && getPhotoPickerPromoteCount() >= 0) {
            markPhotoPickerIapShown();
            writeIntSetting("PHOTO_PICKER_PROMOTE_SUBSCRIBE_COUNTING", 0);
        }
    }

    public static boolean isPhotoPickerIapShowDue() {
        // 0 when no show time has been stored.
        final long lastTryMs = readLong("LAST_PROMOTE_PHOTO_PICKER_IAP_SHOW_TIME", 0L);
        // One day is 86,400,000 ms, passed with the last show time to
        // CommonUtils.isIntervalElapsed.
        final long intervalMs = TimeUnit.DAYS.toMillis(1);
        return CommonUtils.isIntervalElapsed(lastTryMs, intervalMs);
    }

    public static long readBuyCreditsTimes() {
        return readLongChecked("BUY_CREDITS_TIMES", 0L);
    }

    public static void incrementBuyCreditsTimes() {
        long times = readBuyCreditsTimes();
        // Stops at Long.MAX_VALUE so the count cannot wrap around to negative.
        if (times < Long.MAX_VALUE) {
            writeLongIfNotNull("BUY_CREDITS_TIMES", times + 1);
        }
    }

    public static com.torletro.youperfect.setting.PhotoQuality getPhotoQualityYcp() {
        // The fallback is DEFAULT's string form, so a missing entry parses back to DEFAULT.
        String fallback = com.torletro.youperfect.setting.PhotoQuality.DEFAULT.toString();
        String id = PreferenceHelper.readStringChecked("PHOTO_QUALITY_YCP", fallback);
        // If fromString throws for the stored id, DEFAULT is written back under PHOTO_QUALITY_YCP
        // and returned, so the unparsable value is replaced on that read.
        try {
            return com.torletro.youperfect.setting.PhotoQuality.fromString(id);
        } catch (Exception e) {
            setLegacyPhotoQuality(com.torletro.youperfect.setting.PhotoQuality.DEFAULT);
            return com.torletro.youperfect.setting.PhotoQuality.DEFAULT;
        }
    }

    /**
     * Null ids are ignored; nothing validates the id here, so getPhotoQualityYcp deals with an
     * unparsable one when it reads it.
     */
    public static void setPhotoQualityYcp(String id) {
        PreferenceHelper.writeStringIfNotNull("PHOTO_QUALITY_YCP", id);
    }

    /**
     * A missing entry falls back to HIGH; unlike getPhotoQualityYcp, nothing here catches a failed
     * parse.
     */
    public static PhotoQuality getPhotoQuality() {
        String fallback = PhotoQuality.HIGH.toString();
        return PhotoQuality.fromString(PreferenceHelper.readString("PHOTO_QUALITY", fallback));
    }

    /**
     * Readies the beautifier for a high-quality photo before its edit is processed again. Stand-in: the engine
     * stand-in has no quality switch and the photo quality is already stored (getPhotoQuality), so nothing is set.
     */
    public static void applyHighQualitySetting() {
    }

    /**
     * Stores toString(); getPhotoQuality parses it back with PhotoQuality.fromString.
     */
    public static void setPhotoQuality(PhotoQuality quality) {
        PreferenceHelper.writeStringSetting("PHOTO_QUALITY", quality.toString());
    }

    /**
     * Goes through setPhotoQualityYcp, so the quality is stored by its string form under
     * PHOTO_QUALITY_YCP.
     */
    public static void setLegacyPhotoQuality(com.torletro.youperfect.setting.PhotoQuality quality) {
        setPhotoQualityYcp(quality.toString());
    }

    /**
     * Hands out the shared store itself; writes made through it skip these helpers' null checks.
     */
    @NonNull
    public static ModelPathDecoders getSettings() {
        return settings;
    }

    /**
     * Delegates to settings.clearAll and returns its boolean result.
     */
    public static boolean clearAllSettings() {
        return settings.clearAll();
    }

    /**
     * Tells an absent key apart from one that holds the default value; recordAppFirstLaunchTime
     * relies on this.
     */
    public static boolean containsSetting(@NonNull String key) {
        return settings.contains(key);
    }

    /**
     * val is the fallback for an absent key; the other typed readers below take their defaults the
     * same way.
     */
    public static boolean readBoolean(@NonNull String key, boolean val) {
        return settings.getBoolean(key, val);
    }

    /**
     * Throws NullPointerException with its own message for a null key; the default is a primitive
     * and cannot be null.
     */
    public static boolean readBooleanChecked(String key, boolean dft) {
        if (key == null) {
            throw new NullPointerException("onGetPrefBoolSetting(), Parameter can not be null.");
        }
        return readBoolean(key, dft);
    }

    /**
     * Delegates to putBooleanIfChanged; every boolean setter above ends up here.
     */
    public static void writeBoolean(@NonNull String key, boolean val) {
        settings.putBooleanIfChanged(key, val);
    }

    /**
     * Skips the write when either key or value is null; a non-null Boolean is unboxed for
     * writeBoolean.
     */
    public static void writeBooleanIfNotNull(String key, Boolean val) {
        if (key != null && val != null) {
            writeBoolean(key, val);
        }
    }

    public static String readString(@NonNull String key, @Nullable String dft) {
        return settings.getString(key, dft);
    }

    /**
     * Same as readStringChecked with "" as the default, so it still throws on a null key.
     */
    public static String readStringOrEmpty(String key) {
        return readStringChecked(key, "");
    }

    /**
     * Rejects a null default as well as a null key, so no null reaches the store through this
     * path.
     */
    public static String readStringChecked(String key, String dft) {
        if (key == null || dft == null) {
            throw new NullPointerException("onGetPrefStringSetting(), Parameter can not be null.");
        }
        return readString(key, dft);
    }

    public static void writeStringSetting(@NonNull String key, @Nullable String val) {
        settings.putStringIfChanged(key, val);
    }

    /**
     * Either argument being null makes this do nothing, leaving the stored value untouched.
     */
    public static void writeStringIfNotNull(String key, String val) {
        if (key != null && val != null) {
            writeStringSetting(key, val);
        }
    }

    /**
     * Passes only the key to settings.removeKey; the beauty category and film count removers call
     * it for keys written as longs.
     */
    public static void removeStringSetting(String key) {
        settings.removeKey(key);
    }

    public static float readFloat(@NonNull String key, float dft) {
        return settings.getFloat(key, dft);
    }

    public static void writeFloat(@NonNull String key, float val) {
        settings.putFloatIfChanged(key, val);
    }

    public static int readInt(@NonNull String key, int dft) {
        return settings.getInt(key, dft);
    }

    public static int readIntChecked(String key, int dft) {
        if (key == null) {
            throw new NullPointerException("onGetPrefIntSetting(), Parameter can not be null.");
        }
        return readInt(key, dft);
    }

    /**
     * Calls settings.incrementInt, not putIntIfChanged; resetLaunchCount goes through here.
     */
    public static void writeInt(String key, int val) {
        settings.incrementInt(key, val);
    }

    /**
     * The plain int setter that most int accessors above use.
     */
    public static void writeIntSetting(@NonNull String key, int val) {
        settings.putIntIfChanged(key, val);
    }

    public static long readLong(@NonNull String key, long dft) {
        return settings.getLong(key, dft);
    }

    /**
     * Unlike the other Checked readers, a null key throws IllegalArgumentException here; the Long
     * default is unboxed when passed to readLong.
     */
    public static Long readLongChecked(String key, Long dft) {
        if (key == null) {
            throw new IllegalArgumentException("onGetPrefLongSetting(), Parameter can not be null.");
        }
        return readLong(key, dft);
    }

    /**
     * Calls settings.incrementLong; resetUpgradePromotionDlgCount goes through here.
     */
    public static void writeLong(String key, long val) {
        settings.incrementLong(key, val);
    }

    public static void writeLongSetting(@NonNull String key, long val) {
        settings.putLongIfChanged(key, val);
    }

    /**
     * Checks only the key before handing the value to writeLongSetting.
     */
    public static void writeLongIfNotNull(String key, Long val) {
        if (key != null) {
            writeLongSetting(key, val);
        }
    }

    /**
     * Returns dft when nothing is stored; addHatedEffectPack copies the result before changing it.
     */
    public static Set<String> readStringSet(@NonNull String key, @Nullable Set<String> dft) {
        return settings.getStringSet(key, dft);
    }

    public static void writeStringSet(@NonNull String key, @Nullable Set<String> v) {
        settings.putStringSetIfChanged(key, v);
    }

    /**
     * Parses the stored JSON array of ids. With nothing stored the default "" is parsed, which
     * JSONArray rejects, so the catch returns an empty list, as it does for any malformed text.
     * Example: ["p1","p2"] gives an unmodifiable list of p1 and p2.
     */
    @NonNull
    public static List<String> getFreePremiumPatterns() {
        try {
            JSONArray ja = new JSONArray(readString("FREE_PREMIUM_PATTERNS", ""));
            List<String> idList = new ArrayList<>();
            for (int i = 0; i < ja.length(); ++i) {
                idList.add(ja.getString(i));
            }
            // Wrapped as unmodifiable, so callers must copy before changing it, as
            // addFreePremiumPattern does.
            return Collections.unmodifiableList(idList);

        } catch (Throwable ignore) {
            return Collections.emptyList();
        }
    }

    /**
     * Copies, adds the id only if absent and rewrites the whole array, so adding the same id twice
     * leaves a single entry.
     */
    public static void addFreePremiumPattern(@NonNull String patternID) {
        List<String> patternIDs = new ArrayList<>(getFreePremiumPatterns());
        if (!patternIDs.contains(patternID)) {
            patternIDs.add(patternID);
        }
        writeStringSetting("FREE_PREMIUM_PATTERNS", new JSONArray(patternIDs).toString());
    }

    /**
     * Same parsing and empty fallback as getFreePremiumPatterns, under FREE_PREMIUM_LOOKS.
     */
    @NonNull
    public static List<String> getFreePremiumLooks() {
        try {
            JSONArray ja = new JSONArray(readString("FREE_PREMIUM_LOOKS", ""));
            List<String> idList = new ArrayList<>();
            for (int i = 0; i < ja.length(); ++i) {
                idList.add(ja.getString(i));
            }
            return Collections.unmodifiableList(idList);

        } catch (Throwable ignore) {
            return Collections.emptyList();
        }
    }

    /**
     * Same copy, add-if-absent and full rewrite as addFreePremiumPattern.
     */
    public static void addFreePremiumLook(@NonNull String LookID) {
        List<String> LookIDs = new ArrayList<>(getFreePremiumLooks());
        if (!LookIDs.contains(LookID)) {
            LookIDs.add(LookID);
        }
        writeStringSetting("FREE_PREMIUM_LOOKS", new JSONArray(LookIDs).toString());
    }

    /**
     * Same parsing and empty fallback as the two lists above, under FREE_MAKEUP_COLLECTIONS.
     */
    @NonNull
    public static List<String> getFreeMakeupCollections() {
        try {
            JSONArray ja = new JSONArray(readString("FREE_MAKEUP_COLLECTIONS", ""));
            List<String> idList = new ArrayList<>();
            for (int i = 0; i < ja.length(); ++i) {
                idList.add(ja.getString(i));
            }
            return Collections.unmodifiableList(idList);

        } catch (Throwable ignore) {
            return Collections.emptyList();
        }
    }

    /**
     * Same add-if-absent and rewrite as the pattern and look lists.
     */
    public static void addFreeMakeupCollection(@NonNull String id) {
        List<String> ids = new ArrayList<>(getFreeMakeupCollections());
        if (!ids.contains(id)) {
            ids.add(id);
        }
        writeStringSetting("FREE_MAKEUP_COLLECTIONS", new JSONArray(ids).toString());
    }

    /**
     * Unlike the lists above, duplicates in the stored array collapse on read; stored
     * ["a","b","a"] gives [b, a], because the second a is removed from the front and re-added at
     * the end.
     */
    @NonNull
    public static List<String> getInplacePromoteCollectionIds() {
        try {
            JSONArray ja = new JSONArray(readString("INPLACE_PROMOTE_COLLECTION_IDS", ""));
            List<String> idList = new ArrayList<>();
            for (int i = 0; i < ja.length(); ++i) {
                // Remove before adding so each id is kept once, at its last position
                idList.remove(ja.getString(i));
                idList.add(ja.getString(i));
            }
            return Collections.unmodifiableList(idList);
        } catch (Throwable ignore) {
            return Collections.emptyList();
        }
    }

    /**
     * Stores the list as given, duplicates included; getInplacePromoteCollectionIds collapses them
     * on the next read.
     */
    public static void setInplacePromoteCollectionIds(@NonNull List<String> idList) {
        writeStringSetting("INPLACE_PROMOTE_COLLECTION_IDS", new JSONArray(idList).toString());
    }

    /**
     * Works on the deduplicated read, so one remove drops the id entirely from what is written
     * back.
     */
    public static void removeInplacePromoteCollectionId(@NonNull String id) {
        List<String> ids = new ArrayList<>(getInplacePromoteCollectionIds());
        ids.remove(id);
        setInplacePromoteCollectionIds(ids);
    }

    public static boolean isLauncherBannerRacingMode() {
        return readBoolean("LAUNCHER_BANNER_RACING_MODE", false);
    }

    public static void setLauncherBannerRacingMode(boolean isRacingMode) {
        writeBoolean("LAUNCHER_BANNER_RACING_MODE", isRacingMode);
    }

    /**
     * Same parsing and empty fallback as the other JSON id lists.
     */
    @NonNull
    public static List<String> getLauncherBannerLastSeenIdSequence() {
        try {
            JSONArray ja = new JSONArray(readString("LAUNCHER_BANNER_LAST_SEEN_ID_SEQUENCE", ""));
            List<String> idList = new ArrayList<>();
            for (int i = 0; i < ja.length(); ++i) {
                idList.add(ja.getString(i));
            }
            return Collections.unmodifiableList(idList);
        } catch (Throwable ignore) {
            return Collections.emptyList();
        }
    }

    public static void clearLauncherBannerLastSeenIdSequence() {
        // Stores "[]", which reads back as an empty list just as an absent entry does.
        writeStringSetting("LAUNCHER_BANNER_LAST_SEEN_ID_SEQUENCE", new JSONArray(Collections.emptyList()).toString());
    }

    public static void addLauncherBannerLastSeenIds(String... ids) {
        // Kept so the contains checks run against what was stored before this call; the returned
        // list is unmodifiable, so new ids go into a fresh JSONArray copy instead.
        List<String> seenIds = getLauncherBannerLastSeenIdSequence();
        JSONArray ja = new JSONArray(seenIds);
        for (String id : ids) {
            // "ad" banners are not recorded
            if (!seenIds.contains(id) && !TextUtils.equals(id, "ad")) {
                // New ids are appended after the old ones, keeping the order they were first seen;
                // with [x] stored, a call with (y, ad, x) stores [x, y].
                ja.put(id);
            }
        }
        // Nothing new was appended, so the write is skipped.
        if (ja.length() == seenIds.size()) {
            return;
        }
        writeStringSetting("LAUNCHER_BANNER_LAST_SEEN_ID_SEQUENCE", ja.toString());
    }

    public static String getLastPushNotificationTime() {
        return readString("LAST_PUSH_NOTIFICATION_TIME", "");
    }

    public static void setLastPushNotificationTime(@NonNull String id) {
        writeStringSetting("LAST_PUSH_NOTIFICATION_TIME", id);
    }

    /**
     * Comma-joined like the insta-fit colour list, and Arrays.asList again gives a fixed-size
     * list; split drops trailing empty parts, so "a,b," gives two entries.
     */
    public static List<String> getIbonCollages() {
        String saved = readString("IBON_COLLAGES", "");
        if (saved.isEmpty()) {
            return Collections.emptyList();
        }
        String[] list = saved.split(",");
        return Arrays.asList(list);
    }

    public static void setIbonCollages(Iterable<String> newCollages) {
        // Appends each collage and a comma, then trims the last comma, so [c1, c2] becomes
        // "c1,c2"; no items give "", which getIbonCollages reads as empty. An id containing a
        // comma would come back split into two entries.
        StringBuilder sb = new StringBuilder();
        for (String collage : newCollages) {
            sb.append(collage);
            sb.append(",");
        }
        if (sb.length() > 0) {
            sb.setLength(sb.length() - 1);
        }
        PreferenceHelper.writeStringSetting("IBON_COLLAGES", sb.toString());
    }

    public static String getIbonHtmlPackUrl() {
        return readString("IBON_HTML_PACK_URL", "");
    }

    public static void setIbonHtmlPackUrl(String url) {
        writeStringSetting("IBON_HTML_PACK_URL", url);
    }

    /**
     * Removes the key, so getIbonHtmlPackUrl returns "" again.
     */
    public static void clearIbonHtmlPackUrl() {
        removeStringSetting("IBON_HTML_PACK_URL");
    }

    public static String getIbonHtmlUrl() {
        return readString("IBON_HTML_URL", "");
    }

    public static void setIbonHtmlUrl(String url) {
        writeStringSetting("IBON_HTML_URL", url);
    }

    public static void clearIbonHtmlUrl() {
        removeStringSetting("IBON_HTML_URL");
    }

    /**
     * An int version flag where only 1 counts as upgraded; the default 0 and any other value read
     * false. The AI removal and SOD flags below follow the same rule.
     */
    public static boolean isClairModelUpgraded() {
        return readIntChecked("CLAIR_MODEL_UPGRADE_VERSION", 0) == 1;
    }

    public static void markClairModelUpgraded() {
        writeIntIfNotNull("CLAIR_MODEL_UPGRADE_VERSION", 1);
    }

    public static boolean isDeviceMemoryRangeEventSent() {
        return readBooleanChecked("KEY_DEVICE_MEMORY_RANGE_EVENT_SENT", false);
    }

    public static void setDeviceMemoryRangeEventSent() {
        // Boolean.TRUE passes writeBooleanIfNotNull's null check and is unboxed for the write.
        writeBooleanIfNotNull("KEY_DEVICE_MEMORY_RANGE_EVENT_SENT", Boolean.TRUE);
    }

    public static boolean isAiRemovalModelUpgraded() {
        return readIntChecked("AI_REMOVAL_MODEL_UPGRADE_VERSION", 0) == 1;
    }

    public static void markAiRemovalModelUpgraded() {
        writeIntIfNotNull("AI_REMOVAL_MODEL_UPGRADE_VERSION", 1);
    }

    public static void markSodModelUpgraded() {
        writeIntIfNotNull("SOD_MODEL_UPGRADE_VERSION", 1);
    }

    public static boolean isSodModelUpgraded() {
        return readIntChecked("SOD_MODEL_UPGRADE_VERSION", 0) == 1;
    }

    /**
     * False in the China store or when PackageUtils.isYmk4b() is true; otherwise true only if
     * canShowCameraRateUs allows it and the save count has reached the threshold. Example:
     * coefficient 2 gives a threshold of 6, so 5 saves are not enough and 6 are.
     */
    public static boolean shouldShowCameraRateUsPromotion() {
        if (StoreProvider.CURRENT.isChina()) {
            return false;
        }
        if (PackageUtils.isYmk4b()) {
            return false;
        }
        return PreferenceHelper.canShowCameraRateUs() && PreferenceHelper.getCameraRateUsCurrentSaveCount() >= PreferenceHelper.getCameraRateUsThreshold();
    }

    public static int getCameraRateUsDisplayCount() {
        return readInt("CAMERA_RATE_US_DISPLAY_COUNT", 0);
    }

    public static int getCameraRateUsCurrentSaveCount() {
        return readInt("CAMERA_RATE_US_CURRENT_SAVE_COUNT", 0);
    }

    /**
     * Three times the coefficient; incrementCameraRateUsCoefficient caps the coefficient at 3, so
     * the threshold runs 3, 6, 9 as it grows from the default 1.
     */
    public static int getCameraRateUsThreshold() {
        return 3 * PreferenceHelper.readCameraRateUsCoefficient();
    }

    public static int readCameraRateUsCoefficient() {
        // 1 when nothing is stored, giving the first threshold of 3.
        return readInt("CAMERA_RATE_US_COEFFICIENT", 1);
    }

    public static boolean canShowCameraRateUs() {
        // The rated flag is read through AppPrefs rather than the settings store used everywhere
        // else here.
        final boolean hasRated = AppPrefs.getPreferences().getBoolean("PREF_KEY_HAS_RATE", false);
        final int displayCount = getCameraRateUsDisplayCount();
        // Five displays is the limit: counts 0 to 4 allow a show, and 5 or more stop it.
        return !hasRated && displayCount < 5;
    }

    public static void incrementCameraRateUsDisplayCount() {
        writeIntSetting("CAMERA_RATE_US_DISPLAY_COUNT", getCameraRateUsDisplayCount() + 1);
    }

    /**
     * Same store and package gates as shouldShowCameraRateUsPromotion, so in those cases saves are
     * never counted.
     */
    public static void incrementCameraRateUsCurrentSaveCount() {
        if (StoreProvider.CURRENT.isChina()) {
            return;
        }
        if (PackageUtils.isYmk4b()) {
            return;
        }
        // Counting stops once the user has rated or five displays were reached, so the count does
        // not grow when no prompt can follow.
        if (canShowCameraRateUs()) {
            PreferenceHelper.setCameraRateUsCurrentSaveCount(getCameraRateUsCurrentSaveCount() + 1);
        }
    }

    public static void incrementCameraRateUsCoefficient() {
        int maxCoefficient = 3;
        // Capped at 3: from the default 1, two calls reach 3, and any further call stores 3 again.
        int coefficient = Math.min(maxCoefficient, PreferenceHelper.readCameraRateUsCoefficient() + 1);
        writeIntSetting("CAMERA_RATE_US_COEFFICIENT", coefficient);
    }

    public static int getResultPageRateUsDisplayCount() {
        return readInt("RESULT_PAGE_RATE_US_DISPLAY_COUNT", 0);
    }

    public static int getResultPageRateUsCurrentSaveCount() {
        return readInt("RESULT_PAGE_RATE_US_CURRENT_SAVE_COUNT", 0);
    }

    /**
     * Same formula as the camera threshold, driven by the result page's own coefficient key.
     */
    public static int getResultPageRateUsThreshold() {
        return 3 * PreferenceHelper.readResultPageRateUsCoefficient();
    }

    public static int readResultPageRateUsCoefficient() {
        return readInt("RESULT_PAGE_RATE_US_COEFFICIENT", 1);
    }

    public static boolean canShowResultPageRateUs() {
        // Reads the same rated flag as the camera prompt, so rating once stops both.
        final boolean hasRated = AppPrefs.getPreferences().getBoolean("PREF_KEY_HAS_RATE", false);
        final int displayCount = getResultPageRateUsDisplayCount();
        return !hasRated && displayCount < 5;
    }

    public static void incrementResultPageRateUsDisplayCount() {
        writeIntSetting("RESULT_PAGE_RATE_US_DISPLAY_COUNT", getResultPageRateUsDisplayCount() + 1);
    }

    public static void incrementResultPageRateUsCoefficient() {
        int maxCoefficient = 3;
        // Same cap of 3 as the camera coefficient.
        int coefficient = Math.min(maxCoefficient, PreferenceHelper.readResultPageRateUsCoefficient() + 1);
        writeIntSetting("RESULT_PAGE_RATE_US_COEFFICIENT", coefficient);
    }

    /**
     * Defaults to false (not back-facing) until setCameraSettingCameraFacingBack(true) is stored.
     */
    public static boolean isCameraSettingCameraFacingBack() {
        return readBoolean("CAMERA_SETTING_CAMERA_FACING_BACK", false);
    }

    /** The switch of the beauty feature (the editor shows it only when on, or when the test config forces it): nothing in the app stores it, so off. */
    public static boolean isBeautyFeatureEnabled() {
        return false;
    }

    /** Whether the free-trial promotion dialog was shown (stored right after it shows). */
    public static void setFreeTrialDialogShown(boolean shown) {
        writeBoolean("FREE_TRIAL_DIALOG_SHOWN", shown);
    }

    /** What the free-trial promotion dialog shows (its image path): nothing in the app stores one, so "" (the layout's image). */
    public static String getFreeTrialDialogType() {
        return "";
    }

    /** Clears the last stored location, so stale coordinates are not reused. */
    public static void resetLastLocation() {
        com.torletro.youcammakeup.utility.CachedLocation.getInstance().clearLastLocation();
    }

    /** The login type of the signed-in account: nothing in the app stores one, so 0 (none). */
    public static long getLoginType() {
        return 0L;
    }

    /**
     * Reads the key that setHasClickedLiptickCategory writes; false until that has stored true.
     */
    public static boolean isLipstickCategoryUsed() {
        return readBoolean("HAS_CLICKED_LISPTICK_CATEGORY", false);
    }

    // How many times the live lipstick panel has shown its category hint (it stops after three).
    public static long getLipstickCategoryHintCount() {
        return readLong("LIPSTICK_CATEGORY_HINT_COUNT", 0L);
    }

    /**
     * Reads the long count and writes it back plus one; from nothing stored, three calls leave 3.
     */
    public static void increaseLipstickCategoryHintCount() {
        writeLongSetting("LIPSTICK_CATEGORY_HINT_COUNT", getLipstickCategoryHintCount() + 1);
    }

    /** The live camera's premium tab was opened (its red dot hides after that). */
    public static boolean isPremiumTabVisited() {
        return readBoolean("PREMIUM_TAB_VISITED", false);
    }

    public static void setPremiumTabVisited(boolean visited) {
        writeBoolean("PREMIUM_TAB_VISITED", visited);
    }
}
