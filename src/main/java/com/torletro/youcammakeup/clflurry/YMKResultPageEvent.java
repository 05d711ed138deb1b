/*
 * Builds analytics events for the result page under the name YMK_Result_Page, either for one user
 * operation or for the set of cards shown. Page-wide context lives in static fields (source, mode,
 * hasAd, startTime) that callers set before constructing an event, and each constructor reads
 * their current values, so an event reflects whatever was set last. In the operation constructor
 * the chosen Operation can add its own keys through applyParams, shared keys follow, and
 * finalizeParams is called once the map is complete. The card constructor instead joins every
 * flagged card into one caret-separated card value.
 */
package com.torletro.youcammakeup.clflurry;

import androidx.annotation.NonNull;

import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.youcammakeup.utility.AbTestManager;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class YMKResultPageEvent extends FlurryBaseEvent {
    public enum Mode {
        PHOTO("photo"),
        VIDEO("video");

        private final String name;

        Mode(String name) {
            this.name = name;
        }

        /**
         * Returns values(), which hands out a new array on each call, so a caller may change it
         * without affecting the enum.
         */
        public static Mode[] all() {
            return Mode.values();
        }

        public String getValue() {
            return name;
        }
    }

    public enum Source {
        EDIT_PHOTO("edit_photo"),
        LIVE_CAM("livecam"),
        SELFIE_CAM("selfie_cam"),
        VIDEO("video"),
        RE_EDIT_PHOTO("re_edit_photo"),
        RE_LIVE_CAM("re_livecam"),
        DEEP_LINK("deeplink"),
        RE_DEEP_LINK("re_deeplink"),
        HAIR_CAM("hair_cam"),
        SKIN_CONCERN("skin_concern"),
        AI_HAIRSTYLE("ai_hairstyle");

        private final String name;

        Source(String name) {
            this.name = name;
        }

        public static Source[] all() {
            return Source.values();
        }

        public String getValue() {
            return name;
        }
    }

    public enum Operation {
        PREMIUM_BANNER("premium_banner"),
        /**
         * Adds network information through FlurryBaseEvent.putNetwork on top of the operation key;
         * SHOW and LEAVE are the only constants that override applyParams.
         */
        SHOW("show") {
            @Override
            public void applyParams(Map<String, String> params) {
                FlurryBaseEvent.putNetwork(params);
            }
        },
        HOME("home"),
        SHARE("share"),
        CAMERA("camera"),
        YCP_USE("ycp_use"),
        YCP_INSTALL("ycp_install"),
        YCE_USE("yce_use"),
        YCE_INSTALL("yce_install"),
        YCA_USE("yca_use"),
        YCA_INSTALL("yca_install"),
        B_A_CARD("b_a_card"),
        YCN_USE("ycn_use"),
        YCN_INSTALL("ycn_install"),
        QR_CODE("qr_code"),
        APP_WALL("app_wall"),
        CONTINUE_EDITING_WORD("continue_editing_word"),
        DETAIL_PHOTO("detail_photo"),
        SHARE_TO_SOCIAL("share_to_social"),
        NATIVE_AD_PROMOTION("native_ad_promotion"),
        BC_TARGET_ACTION("bc_target_action"),
        BC_FEATURE_ACTION_1("bc_feature_action_1"),
        BC_FEATURE_ACTION_2("bc_feature_action_2"),
        POST_SHOW("post_show"),
        POST_CLICK("post_click"),
        LEAVE("leave") {
            @Override
            public void applyParams(Map<String, String> params) {
                // staytime is the elapsed time since startTime, so startTime must have been set
                // from System.nanoTime(), the same clock, when the page opened; a difference of
                // 3,000,000,000 ns covers three seconds.
                params.put("staytime", nanosToMillis(System.nanoTime() - startTime));
                // has_ad reports the static hasAd flag as it stands when LEAVE is logged, so
                // setHasAd must run before this event is built.
                params.put("has_ad", yesNo(getHasAd()));
            }
        },
        SHARE_YCV_USE("share_ycv_use"),
        SHARE_BC_ICON("share_bc_icon"),
        YCV_EDIT("ycv_edit"),
        BANNER_SHOW("banner_show"),
        BANNER_CLICK("banner_click"),
        REELS("reels"),
        IMAGE_TO_VIDEO("image_to_video"),
        EDIT_ANOTHER_PHOTO("edit_another_photo"),
        VIDEO_STOP("video_stop"),
        RECORD_ANOTHER("record_another"),
        AI_ENHANCE("ai_enhance"),
        SHARE_IG_ICON("share_ig_icon"),
        SHARE_IBON_ICON("share_ibon_icon"),
        SHARE_TIKTOK_ICON("share_tiktok_icon"),
        SHARE_WHATSAPP_ICON("share_whatsapp_icon"),
        SHARE_LINE_ICON("share_line_icon"),
        SHARE_MESSAGE_ICON("share_message_icon"),
        YCV_USE("ycv_use"),
        YCV_INSTALL("ycv_install");

        final String name;

        Operation(String name) {
            this.name = name;
        }

        public static Operation[] all() {
            return Operation.values();
        }

        /**
         * Hook called by the constructor right after the operation key is put; constants that need
         * extra keys override it.
         */
        public void applyParams(Map<String, String> params) {
            // do nothing by default
        }

        public String getValue() {
            return name;
        }
    }

    /**
     * System.nanoTime() value for page entry, read only by LEAVE; it stays 0 until assigned.
     */
    public static long startTime;
    public static boolean hasAd;
    /**
     * Defaults to EDIT_PHOTO; when set to null, the source key is left out of both kinds of event.
     */
    public static Source source = Source.EDIT_PHOTO;
    /**
     * Read by putCommonParams for every event; it must not be null, since getValue is called on it
     * directly.
     */
    public static Mode mode = Mode.PHOTO;

    public static boolean getHasAd() {
        return hasAd;
    }

    public static void setHasAd(boolean hasAd) {
        YMKResultPageEvent.hasAd = hasAd;
    }

    public static void setSource(Source source) {
        YMKResultPageEvent.source = source;
    }

    public static Source getSource() {
        return source;
    }

    public static void setMode(Mode mode) {
        YMKResultPageEvent.mode = mode;
    }

    public YMKResultPageEvent(Operation operation, boolean isCreative) {
        this(operation, isCreative, null);
    }

    /**
     * id is optional: null or an empty string leaves banner_id out.
     */
    public YMKResultPageEvent(Operation operation, boolean isCreative, String id) {
        super("YMK_Result_Page", "38");

        final Map<String, String> params2 = newBaseMap();
        params2.put("operation", operation.getValue());
        // Runs after operation is put and before the shared keys, so any of its keys with the same
        // name as a later put would be overwritten.
        operation.applyParams(params2);
        if (source != null) {
            params2.put("source", source.getValue());
        }
        // create is written only when true; false leaves the key absent rather than writing no.
        if (isCreative) {
            params2.put("create", "yes");
        }
        if (id != null && !id.isEmpty()) {
            params2.put("banner_id", id);
        }
        // log_in is yes whenever an account token exists, whatever its content.
        params2.put("log_in", yesNo(AccountManager.getAccountToken() != null));
        putCommonParams(params2);
        // Called only after every key above is in place.
        finalizeParams(params2);
    }

    /** Cards shown on the result page; each set flag adds its operation to the "card" parameter. */
    public static class CardFlags {
        public boolean ycpUse, ycpInstall, ycnUse, ycnInstall,
                yceUse, yceInstall, ycaUse, ycaInstall,
                bACard, shareToSocial, nativeAdPromotion, qrCode;
    }

    public YMKResultPageEvent(CardFlags flags) {
        super("YMK_Result_Page", "38");
        // A null flags object returns right after super, so no parameter map is built or finalized
        // here.
        if (flags == null)
            return;

        final Map<String, String> params2 = newBaseMap();
        if (source != null) {
            params2.put("source", source.getValue());
        }

        params2.put("card", buildCardString(flags));
        params2.put("log_in", yesNo(AccountManager.getAccountToken() != null));
        putCommonParams(params2);
        finalizeParams(params2);
    }

    /**
     * Maps each set flag to its Operation and joins their values with ^; with no flags set the
     * result is an empty string.
     */
    public final String buildCardString(@NonNull CardFlags flags) {
        // A HashSet has no defined order, so with ycpUse and qrCode set the result is
        // ycp_use^qr_code or qr_code^ycp_use; each flag maps to a different operation, so no value
        // repeats.
        Set<Operation> operations = new HashSet<>();
        if (flags.ycpUse) {
            operations.add(Operation.YCP_USE);
        }
        if (flags.ycpInstall) {
            operations.add(Operation.YCP_INSTALL);
        }
        if (flags.ycnUse) {
            operations.add(Operation.YCN_USE);
        }
        if (flags.ycnInstall) {
            operations.add(Operation.YCN_INSTALL);
        }
        if (flags.yceUse) {
            operations.add(Operation.YCE_USE);
        }
        if (flags.yceInstall) {
            operations.add(Operation.YCE_INSTALL);
        }
        if (flags.ycaUse) {
            operations.add(Operation.YCA_USE);
        }
        if (flags.ycaInstall) {
            operations.add(Operation.YCA_INSTALL);
        }
        if (flags.bACard) {
            operations.add(Operation.B_A_CARD);
        }
        if (flags.shareToSocial) {
            operations.add(Operation.SHARE_TO_SOCIAL);
        }
        if (flags.nativeAdPromotion) {
            operations.add(Operation.NATIVE_AD_PROMOTION);
        }
        if (flags.qrCode) {
            operations.add(Operation.QR_CODE);
        }

        StringBuilder strBuilder = new StringBuilder();
        for (Operation operation : operations) {
            // The separator goes before every value except the first.
            if (strBuilder.length() > 0) {
                strBuilder.append("^");
            }
            strBuilder.append(operation.getValue());
        }

        return strBuilder.toString();
    }

    /**
     * Shared by both constructors; group comes from the cached A/B result page group.
     */
    public static void putCommonParams(Map<String, String> params) {
        params.put("mode", mode.getValue());
        params.put("group", AbTestManager.getCachedResultPageGroup());
    }
}
