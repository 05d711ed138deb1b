package com.torletro.youcammakeup.kernelctrl.networktaskmanager;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.push.PushListener;
import com.torletro.youcammakeup.template.TemplateUtils;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.IdProvider;

import app.preferences.AppSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;

/**
 * Has no constants and works only as a holder for static helpers and nested types, so allValues is
 * always empty.
 */
public enum Value {
    ;

    public static Value[] allValues() {
        return new Value[0];
    }

    public enum VersionType {
        /**
         * The text passed to each constant is what getType returns, not the constant's name.
         */
        DEFAULT("for Android"),
        MAKEUP_COLLECTION("MakeupCollection"),
        NFT("NFT");

        private final String type;

        VersionType(String type){
            this.type = type;
        }

        public static VersionType[] allValues(){
            return new VersionType[]{
                            DEFAULT,
                            MAKEUP_COLLECTION,
                            NFT
            };


        }

        public final String getType() {
            return type;
        }
    }



    public static String getAppVersion() {
        return
                Globals.getAppVersion()
        ;
    }

    /**
     * Falls back to the app version when the build number resource holds the literal "Unknown".
     */
    public static String getBuildNumber(Context context) {
        final String appVersion = getAppVersion();
        final String buildNumber = context.getString(R.string.BUILD_NUMBER);
        return "Unknown".equals(buildNumber) ? appVersion : buildNumber;
    }

    /**
     * Gives the default display size as width "X" height, e.g. "1080X1920". Throws when the window
     * service is missing.
     */
    public static String getScreenSize(Context context) {
        final Display display = ((WindowManager) Objects.requireNonNull(context.getSystemService(Context.WINDOW_SERVICE))).getDefaultDisplay();
        final Point screenSize = new Point();
        display.getSize(screenSize);
        return screenSize.x + "X" + screenSize.y;
    }

    public static String getDeviceId(Context context) {
        return
                AppSettings.getInstallationId(context)
        ;
    }

    /**
     * Despite the method name, this returns IdProvider's id and not a language code.
     */
    public static String getDeviceLanguage() {
        return
                IdProvider.getId()
        ;
    }

    /** The locale the server's texts are asked in; callers also name it getLanguage. */
    public static String getLocaleCode() {
        return getDeviceLanguage();
    }

    public static String getLanguage() {
        return getDeviceLanguage();
    }

    public interface NumericConstants {
        /**
         * These hold Float text forms, so each ends in ".0", e.g. "12.0".
         */
        String valueTwelve = String.valueOf(12.0F);

        float templateScale = TemplateUtils.scale;
        String valueTwo = String.valueOf(2.0F);
        String valueThree = String.valueOf(3.0F);
        String valueSix = String.valueOf(6.0F);
        String valueThirteen = String.valueOf(13.0F);
        /** The makeup collection version this app reads (ContentVersionInfoActivity shows valueTwelve as it). */
        String makeupCollection = valueTwelve;
    }

    /** The content versions requests send beside the makeup version. */
    public interface ContentVersion {
        /** Unset: empty. */
        String CATEGORY = "";
    }

    /**
     * The content versions this app supports, as ActionUrlHelper checks them: makeup collection
     * (CoVer), background (bgVer) and effect pack (packVer).
     */
    public interface AppInfo {
        String APP_INFO_MAKEUP_COLLECTION_VER = NumericConstants.valueTwelve;
        String APP_INFO_BACKGROUND_VER = NumericConstants.valueThree;
        String APP_INFO_EFFECTS_PACK_VER = NumericConstants.valueThirteen;
    }

    public static String getSrNumber(Context context) {
        final String srNumber = context.getString(R.string.SR_NUMBER);
        // The fixed SR number is used when the resource holds "Unknown".
        return "Unknown".equals(srNumber) ? "YMK140514-01" : srNumber;
    }

    public static List<String> getSupportedFeatures() {
        // The list is mutable, so callers may add features to it.
        List<String> features = new ArrayList<>(Arrays.asList("Image2Video"));

        return features;
    }

    /**
     * Uses {@link java.util.TimeZone#getDefault()} to get the device time zone.
     * @return the ID of the default time zone.
     */
    public static String getTimeZoneId() {
        final TimeZone timeZoneDefault = TimeZone.getDefault();
        // The ID of the default time zone.
        String timeZoneDefaultID = timeZoneDefault.getID();
        return timeZoneDefaultID;
    }

    /** The device's region as the app's requests send it ("country"): the preferred country. */
    public static String getRegion() {
        return com.torletro.youcammakeup.utility.LocaleUtils.getPreferredCountry();
    }

    public static String getPushToken() {
        return PushListener.getRegistrationId2();
    }

    public static final String model = android.os.Build.MODEL;
    public static final String manufacturer = Build.MANUFACTURER;
}
