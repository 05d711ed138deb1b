package com.torletro.youcammakeup.kernelctrl.networktaskmanager.response;

import com.renvivel.model.Model;

import java.util.List;

/**
 * Answer of the cloud settings call (getCloudSettings, one batch of up to 30 ids).
 *
 * <p>The server sends {@code {"status":"OK","result":[{"id":..., "payload":...}, ...]}}; each
 * payload is the JSON text of one setting, which CloudSettingUtils parses later with the matching
 * nested class below (the payload key is given in each class' comment). Fields are read and
 * written by {@link Model}'s reflective mapping, so their names are the JSON keys, and
 * {@link #toString()} gives back the JSON text that CloudSettingUtils stores in the preferences.
 */
public class GetCloudSettingsResponse extends Model {

    /** "OK" on success; CloudSettingsRequests turns any other status into a failure. */
    public String status;

    /** One entry per requested id the server knows, in the order it sent them. */
    public List<Result> result;

    /** One setting: its id as requested and its payload as JSON text. */
    public static class Result extends Model {
        public String id;
        public String payload;
    }

    /** Localised texts of a cloud setting, keyed by the server's three-letter language codes. */
    public static class Translation extends Model {
        /** Fallback text for languages without their own entry. */
        public String def;
        public String enu;
        public String cht;
        public String chs;
        public String jpn;
        public String kor;
        public String ara;
        public String ptb;
        public String esp;
        public String deu;
        public String fra;
        public String rus;
        public String ita;
        public String nld;
        public String tur;
        public String tha;
        public String heb;
        public String idn;
        public String mys;
        public String fil;
        public String pol;
        public String plk;
    }

    /**
     * "ymk_an_ad_show_condition": users who are not premium see ads only once the app is
     * {@link #version} versions behind their first installed one, or {@link #day} days after the
     * first launch. A missing setting reads as a default instance: 3 versions (the gap named in
     * AdController's log) and 0 days, i.e. the day limit is off until the cloud sets one.
     */
    public static class AdShowCondition extends Model {
        public int version = 3;
        public int day;
    }

    /** "ymk_and_sign_in_free_credit": credits granted for signing in. */
    public static class SignInFreeCreditConfig extends Model {
        public int sign_in_free_credit;
    }

    /**
     * "ymk_and_subscriber_credit_v2" / "ymk_and_subscriber_credit_round_1_v2": credits of a
     * subscription. Amounts come as text; callers convert them (a non-numeric value counts as 0).
     */
    public static class SubscriberCreditConfig extends Model {
        public String credit_renew_amount;
        public String credit_trial_amount;
        public String credit_sub_discount;

        /** Credits granted during the free trial (text as sent; null when the cloud names none). */
        public String getTrialCreditAmount() {
            return credit_trial_amount;
        }
    }

    /** "and_ymk_price_abtesting_server_config": price A/B test switch and its case id. */
    public static class PriceAbTestingConfig extends Model {
        public boolean enable;
        public String case_id;
    }

    /** "ymk_android_flat_banner_switch": launcher flat banner switch. No caller in the tree reads its fields. */
    public static class IapFlatBannerConfig extends Model {
    }

    /** "and_ymk_promote_iap_popup": promote-IAP popup switch. No caller in the tree reads its fields. */
    public static class PromoteIapPopupConfig extends Model {
    }

    /** "and_ymk_launcher_flat_banner": credit banner switch for all users. No caller in the tree reads its fields. */
    public static class PromoteIapCreditBannerAllConfig extends Model {
    }

    /** "ymk_and_screenshot_switch": screenshot protection; null (unset) means protected. */
    public static class ScreenshotSwitchConfig extends Model {
        public Boolean enable_protect;
    }

    /** "ymk_android_bing_condition": Bing search, enabled only by the exact text "true". */
    public static class BingSearchConfig extends Model {
        public String enable;
    }

    /** "ymk_android_image_to_video_2_solo_mode": image-to-video solo mode; null when unset. */
    public static class ImageToVideoSoloMode extends Model {
        public Boolean mode;
    }

    /** "ymk_and_object_removal_export": free object-removal exports a day; null when unset. */
    public static class ObjectRemoval extends Model {
        public Integer daily_export;
    }

    /**
     * "ymk_android_removal_condition": generative fill ratio of the removal features; 0 (unset)
     * makes the callers use their own default.
     */
    public static class RemovalCondition extends Model {
        public double gen_fill_ratio;
    }

    /** Daily free exports of an AI feature (expression, cloth, fabric, retake, expansion). */
    public static class ExpressionExport extends Model {
        public int free_export;
    }

    /**
     * "ymk_and_promote_subscribe_duration_launcher" / "..._photopicker": when the subscription
     * promotion shows on the launcher or the photo picker, and in which order with interstitials.
     */
    public static class LauncherPromoteSetting extends Model {
        public int enable_launcher_impression_count;
        public int iap_showing_limit_count;
        public int iap_showing_order;
        public int interstitial_showing_order;
    }
}
