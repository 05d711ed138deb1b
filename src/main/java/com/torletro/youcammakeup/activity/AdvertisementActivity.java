/*
 * Shows an advertising debug screen: it lets the user force a banner or interstitial mediation
 * source, shows the advertising id, and lists each ad slot's configuration next to its display
 * counter. onCreate sets the layout and then calls addSettingItems, which builds the preference
 * rows and fills the two source rows from stored integer codes. Choosing an option in a radio
 * dialog writes a code to preferences and then re-reads that preference to redraw the row label,
 * so the label shown is decoded from the stored code. Ad slot rows are HTML strings assembled by
 * addAdInfoItem from each slot's AdConfig settings.
 */
package com.torletro.youcammakeup.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.StringRes;

import com.renvivel.signup.BaseActivity;
import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.GetCloudSettingsResponse;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.utility.CloudSettingUtils;
import com.torletro.youcammakeup.utility.ad.AdConfig;
import com.torletro.youcammakeup.utility.ad.AdController;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.ResourceUtils;
import com.pf.common.utility.StringUtils;

import app.preferences.AppSettings;

import java.util.Arrays;
import java.util.List;

import adcounter.AdCounter;

import w.PreferenceItemView;
import w.dialogs.AlertDialog;
import w.utility.EdgeToEdgeView;

public class AdvertisementActivity extends BaseActivity {

    /**
     * Set in addSettingItems and null before it runs, which is why both update methods return
     * early on null.
     */
    public PreferenceItemView bannerSourceItem;
    public PreferenceItemView interstitialSourceItem;
    public PreferenceItemView advertisingIdItem;

    /**
     * Opens a radio dialog and pre-checks the option whose text equals the row's current label; if
     * the label is "Unknown", indexOf gives -1 and checkedItem is -1.
     */
    public final View.OnClickListener bannerSourceListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final String[] sources = { "Auto", "Test Id", "Adx", "MoPub" };
            List<String> choices = Arrays.asList(sources);
            String token = bannerSourceItem.getValue().toString();

            final int checkedItem = choices.indexOf(token);
            new AlertDialog.ThemedBuilder(AdvertisementActivity.this)
                .setRadioGroup(choices, checkedItem, (dialog, which) -> onBannerSourceSelected(checkedItem, sources, dialog, which))
                .setTitle("Select One Banner Mediation Source")
                .show4();
        }
        // Writes only when the pick differs from the pre-checked option. "Auto" matches no case
        // and keeps value 0, the same code updateBannerSourceValue reads as Auto. The dialog is
        // dismissed in every case.
        public final void onBannerSourceSelected(int checkedItem, String[] items, DialogInterface dialog, int which) {
            if (checkedItem != which) {
                String item = items[which];
                if (item != null) {
                    // Stored mediation source codes: 0 = auto, 11 = test id, 13 = Adx, 14 = MoPub
                    int value = 0;
                    switch (item) {
                        case "Adx":
                            value = 13;
                            break;
                        case "MoPub":
                            value = 14;
                            break;
                        case "Test Id":
                            value = 11;
                            break;
                    }
                    PreferenceHelper.writeIntIfNotNull("FORCE_BANNER_MEDIATION_SOURCE", value);
                    // Re-reads the preference rather than using the picked text, so the row shows
                    // whatever code was stored.
                    refreshBannerSource(AdvertisementActivity.this);
                }
            }
            dialog.dismiss();
        }
    };

    /**
     * Offers only two options, so a stored banner-style label such as "Adx" can never appear here.
     */
    public final View.OnClickListener interstitialSourceListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final String[] sources = { "Auto", "Test Id"};
            List<String> choices = Arrays.asList(sources);
            String token = interstitialSourceItem.getValue().toString();
            final int checkedItem = choices.indexOf(token);
            new AlertDialog.ThemedBuilder(AdvertisementActivity.this)
                .setRadioGroup(choices, checkedItem, (dialog, which) -> onInterstitialSourceSelected(checkedItem, sources, dialog, which))
                .setTitle("Select One Interstitial Mediation Source")
                .show4();
        }
        // "Test Id" maps to 21, which is a different code from the banner's 11; "Auto" keeps 0.
        public final void onInterstitialSourceSelected(int checkedItem, String[] items, DialogInterface dialog, int which) {
            if (checkedItem != which) {
                String item = items[which];
                if (item != null) {
                    int value = 0;
                    switch (item) {
                        case "Test Id":
                            value = 21;
                            break;
                    }
                    PreferenceHelper.writeIntIfNotNull("FORCE_INTERSTITIAL_MEDIATION_SOURCE", value);
                    refreshInterstitialSource(AdvertisementActivity.this);
                }
            }
            dialog.dismiss();
        }
    };

    /**
     * Static bridges that let the anonymous listeners call the instance update methods.
     */
    public static void refreshBannerSource(AdvertisementActivity activity) {
        activity.updateBannerSourceValue();
    }

    public static void refreshInterstitialSource(AdvertisementActivity activity) {
        activity.updateInterstitialSourceValue();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before addSettingItems, because that method looks up option_list
        // and list_ad_info with findViewById.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advertisement_info);
        addSettingItems();
        setTitle(R.string.test_setting_advertisement_info);
    }

    @Override
    public EdgeToEdgeView.SystemBarAppearance getSystemBarAppearance() {
        return EdgeToEdgeView.SystemBarAppearance.LIGHT;
    }

    /**
     * Puts the cloud ad show condition's version and day, plus whether ads are currently allowed
     * for non-premium users, into one HTML value rendered in a long preference row.
     */
    public final void addAdShowConditionItem(LinearLayout list) {
        GetCloudSettingsResponse.AdShowCondition adShowCondition = CloudSettingUtils.INSTANCE.getAdShowCondition();
        String builder = ResourceUtils.getString4(R.string.ad_show_condition_version) +
                "<font color=\"#0000ff\"><b>" + adShowCondition.version + "</b></font>" +
                "<br>" +
                ResourceUtils.getString4(R.string.ad_show_condition_day) +
                "<font color=\"#0000ff\"><b>" + adShowCondition.day + "</b></font>" +
                "<br>" +
                ResourceUtils.getString4(R.string.ad_allow_show_ad) +
                "<font color=\"#0000ff\"><b>" + AdController.isDisplayAdsForNotPremiumUserOutOfTime() + "</b></font>";
        PreferenceItemView item = new PreferenceItemView.Builder(this)
                .setTitleRes(R.string.ad_show_condition)
                .setValue3(StringUtils.fromHtml(builder))
                .setLayoutRes(R.layout.pf_preference_long_view)
                .build();
        list.addView(item);
    }

    /**
     * Builds one HTML row per ad slot. Each id block is appended only when settings are non-null
     * and that field is non-empty: label is shown as the Google id, type as the banner mediation
     * id, source as the interstitial mediation id and group as the App Open id. When settings are
     * null and the channel is not the open ad slot, the row's value is empty.
     */
    public final void addAdInfoItem(AdConfig.AdSlotSettings mAdSlotSettings, LinearLayout list, @StringRes int titleResId, int counter, String channel) {
        StringBuilder builder = new StringBuilder();
        if (mAdSlotSettings != null && !TextUtils.isEmpty(mAdSlotSettings.label)) {
            builder.append("Ad type : ")
                    .append("<font color=\"#0000ff\"><b>")
                    .append("google")
                    .append("</b></font>")
                    .append("<br>");
            builder.append("Google id : ")
                    .append("<font color=\"#0000ff\"><b>")
                    .append(mAdSlotSettings.label)
                    .append("</b></font>")
                    .append("<br>");
        }
        if (mAdSlotSettings != null && !TextUtils.isEmpty(mAdSlotSettings.type)) {
            builder.append("Ad type : ")
                    .append("<font color=\"#0000ff\"><b>")
                    .append(mAdSlotSettings.name)
                    .append("</b></font>")
                    .append("<br>");
            builder.append("Banner mediationId id : ")
                    .append("<font color=\"#0000ff\"><b>")
                    .append(mAdSlotSettings.type)
                    .append("</b></font>")
                    .append("<br>");
        }
        if (mAdSlotSettings != null && !StringUtils.isEmpty(mAdSlotSettings.source)) {
            builder.append("Ad type : ")
                    .append("<font color=\"#0000ff\"><b>")
                    .append(mAdSlotSettings.name)
                    .append("</b></font>")
                    .append("<br>");
            builder.append("Interstitial mediation id : ")
                    .append("<font color=\"#0000ff\"><b>")
                    .append(mAdSlotSettings.source)
                    .append("</b></font>")
                    .append("<br>");
        }

        if (mAdSlotSettings != null && !TextUtils.isEmpty(mAdSlotSettings.group)) {
            builder.append("Ad type : ")
                    .append("<font color=\"#0000ff\"><b>")
                    .append(mAdSlotSettings.name)
                    .append("</b></font>")
                    .append("<br>");
            builder.append("App Open id : ")
                    .append("<font color=\"#0000ff\"><b>")
                    .append(mAdSlotSettings.group)
                    .append("</b></font>")
                    .append("<br>");
        }

        // height is shown as the show-in-times value and width as the maximum per day.
        if (mAdSlotSettings != null) {
            builder.append("Show in times : ")
                    .append("<font color=\"#0000ff\"><b>")
                    .append(mAdSlotSettings.height)
                    .append("</b>  </font>")
                    .append("Show max times per day : ")
                    .append("<font color=\"#0000ff\"><b>")
                    .append(mAdSlotSettings.width)
                    .append("</b></font>")
                    .append("<br>");
        }
        // The open ad slot takes a different tail: its priority is shown as the every-N-days value
        // and the counter is shown raw, with no show order.
        if("ymk_android_open_ad_ad1".equals(channel)) {
            if (mAdSlotSettings != null) {
                builder.append(Globals.getAppContext().getString(R.string.ad_show_every_n_day))
                        .append("<font color=\"#0000ff\"><b>")
                        .append(mAdSlotSettings.priority)
                        .append("</b></font>")
                        .append("<br>");
            }
            builder.append(Globals.getAppContext().getString(R.string.ad_current_show_count))
                    .append("<font color=\"#0000ff\"><b>")
                    .append(counter)
                    .append("</b></font>")
                    .append("<br>");
        } else {
            if (mAdSlotSettings != null && !StringUtils.isEmpty(mAdSlotSettings.placement)) {
                // Gives a 1-based position in the placement string. For placement "ABC" and
                // counter 4: 4 % 3 = 1, plus 1 gives index 2. With counter 0 the index is 1.
                int showIndex = (counter % mAdSlotSettings.placement.length()) + 1;
                builder.append("Show Order : ")
                        .append("<font color=\"#0000ff\"><b>")
                        .append(mAdSlotSettings.placement)
                        .append("</b>  </font>")
                        .append("Show Index : ")
                        .append("<font color=\"#0000ff\"><b>")
                        .append(showIndex)
                        .append("</b></font>");
            }
        }

        PreferenceItemView item = new PreferenceItemView.Builder(this)
                .setTitleRes(titleResId)
                .setValue3(Html.fromHtml(builder.toString()))
                .setLayoutRes(R.layout.pf_preference_long_view)
                .build();
        list.addView(item);
    }

    public void addSettingItems() {
        LinearLayout list = findViewById(R.id.option_list);
        // Each update call comes right after its field is assigned, so the null guard in the
        // update methods passes.
        bannerSourceItem = new PreferenceItemView.Builder(this)
                .setTitleRes(R.string.expert_banner_test_type)
                .setClickListener(bannerSourceListener)
                .build();
        list.addView(bannerSourceItem);
        updateBannerSourceValue();
        interstitialSourceItem = new PreferenceItemView.Builder(this)
                .setTitleRes(R.string.expert_interstitial_test_type)
                .setClickListener(interstitialSourceListener)
                .build();
        list.addView(interstitialSourceItem);
        updateInterstitialSourceValue();
        advertisingIdItem = new PreferenceItemView.Builder(this)
                .setTitleRes(R.string.test_setting_advertising_id)
                .build();
        list.addView(advertisingIdItem);
        // Display only; this row has no click listener.
        advertisingIdItem.setValue(AppSettings.getAdvertisingId());
        LinearLayout listLayout = findViewById(R.id.list_ad_info);
        // This slot, the result page, photo picker and launcher tile slots pass counter 0, so
        // their show index is 1 whenever a placement is set.
        addAdInfoItem(AdController.getAdConfig("ymk_android_leaveapp_ad7"), listLayout, R.string.ad_back_key, 0,"ymk_android_leaveapp_ad7");
        addAdInfoItem(AdController.getAdConfig("ymk_android_result_page_ad8"), listLayout, R.string.ad_result_page,0,"ymk_android_result_page_ad8");
        addAdInfoItem(AdController.getAdConfig("ymk_android_photopicker_ad7"), listLayout, R.string.ad_library_picker, 0,"ymk_android_photopicker_ad7");
        // A positive launcher banner count is reduced by one before display, so 3 becomes 2, while
        // 0 stays 0 and the modulo never gets a negative value.
        addAdInfoItem(AdController.getAdConfig("ymk_android_launcher_banner_ad4"), listLayout, R.string.ad_launcher_top_banner, AdCounter.getLauncherBannerCount() > 0 ? AdCounter.getLauncherBannerCount() - 1 : AdCounter.getLauncherBannerCount(), "ymk_android_launcher_banner_ad4");
        addAdInfoItem(AdController.getAdConfig("ymk_android_launcher_tile_ad5"), listLayout, R.string.ad_launcher_tile, 0, "ymk_android_launcher_tile_ad5");
        addAdInfoItem(AdController.getAdConfig("ymk_android_result_page_interstitial_ad3"), listLayout, R.string.ad_interstitial_result_page, AdCounter.getResultPageCount(), "ymk_android_result_page_interstitial_ad3");
        addAdInfoItem(AdController.getAdConfig("ymk_android_live_cam_interstitial_ad3"), listLayout, R.string.ad_interstitial_camera, AdCounter.getLiveCamAdCount(), "ymk_android_live_cam_interstitial_ad3");
        addAdInfoItem(AdController.getAdConfig("ymk_android_photopicker_interstitial_ad1"), listLayout, R.string.ad_interstitial_picker, AdCounter.getPhotoPickerCount(), "ymk_android_photopicker_interstitial_ad1");
        // The channel string matches the check in addAdInfoItem, so this row takes the priority
        // and show-count branch.
        addAdInfoItem(AdController.getAdConfig("ymk_android_open_ad_ad1"), listLayout, R.string.ad_app_open_ads,AdCounter.getOpenAdCount(), "ymk_android_open_ad_ad1");
        addAdShowConditionItem(listLayout);
    }

    /**
     * Decodes the stored banner code: 0 gives Auto, 11, 13 and 14 give their names, and any other
     * code gives Unknown. These labels must match the dialog's option strings, or indexOf will not
     * pre-check the current choice.
     */
    public final void updateBannerSourceValue() {
        if (bannerSourceItem == null) return;
        int code = PreferenceHelper.readIntChecked("FORCE_BANNER_MEDIATION_SOURCE", 0);
        if (code != 0) {
            switch (code) {
                case 14:
                    bannerSourceItem.setValue("MoPub");
                    break;
                case 13:
                    bannerSourceItem.setValue("Adx");
                    break;
                case 11:
                    bannerSourceItem.setValue("Test Id");
                    break;
                default:
                    bannerSourceItem.setValue("Unknown");
                    break;
            }
        } else {
            bannerSourceItem.setValue("Auto");
        }
    }

    /**
     * Same decoding for interstitials: 0 gives Auto, 21 gives Test Id, and any other code gives
     * Unknown.
     */
    public final void updateInterstitialSourceValue() {
        if (interstitialSourceItem == null) return;
        int code = PreferenceHelper.readIntChecked("FORCE_INTERSTITIAL_MEDIATION_SOURCE", 0);
        if (code != 0) {
            switch (code) {
                case 21:
                    interstitialSourceItem.setValue("Test Id");
                    break;
                default:
                    interstitialSourceItem.setValue("Unknown");
                    break;
            }
        } else {
            interstitialSourceItem.setValue("Auto");
        }
    }
}
