/*
 * Shows a debug list of configured ad units. For six fixed ad-unit keys it asks AdController for
 * the unit's info and adds one titled row per key to a list layout. Each row's value is an HTML
 * string naming every ad network that has an id set for that unit, rendered as styled text.
 * showAdInfo looks the list up in the content view, so it has to run after setContentView.
 */
package com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimsactivity;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.renvivel.signup.BaseActivity;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.utility.ad.AdConfig;
import com.torletro.youcammakeup.utility.ad.AdController;

import widget.PreferenceView;

public class AdvertisementActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advertisement_info);

        // One row is added per key, in the order listed, so the screen always shows six rows.
        showAdInfo();
        setTopBarTitle(R.string.test_setting_advertisement_info);
    }

    public void showAdInfo() {
        LinearLayout linearLayoutAdList = (LinearLayout)findViewById(R.id.list_ad_info);
        // Each key is paired with the string resource used as its row title.
        addAdRow(AdController.getAdUnitInfo("ymk_android_leaveapp_ad5"), linearLayoutAdList, R.string.ad_back_key);
        addAdRow(AdController.getAdUnitInfo("ymk_android_result_page_ad6"), linearLayoutAdList, R.string.ad_result_page);
        addAdRow(AdController.getAdUnitInfo("ymk_android_photopicker_ad5"), linearLayoutAdList, R.string.ad_library_picker);
        addAdRow(AdController.getAdUnitInfo("ymk_android_launcher_banner_ad2"), linearLayoutAdList, R.string.ad_launcher_top_banner);
        addAdRow(AdController.getAdUnitInfo("ymk_android_launcher_card_ad1"), linearLayoutAdList, R.string.ad_launcher_live_card);
        addAdRow(AdController.getAdUnitInfo("ymk_android_launcher_tile_ad4"), linearLayoutAdList, R.string.ad_launcher_tile);
    }

    /**
     * The row value is built from up to four sections in a fixed order: facebook, google, intowow,
     * then banner mediation. Each section is added only when its id is non-empty, so a unit with
     * both a facebook and a google id shows two sections. A null info, or one with no ids, still
     * gets a row with an empty value.
     */
    private void addAdRow(AdConfig.AdUnitInfo adUnitInfo, LinearLayout linearLayoutAdList, int adTitleStringRes) {
        final StringBuilder displayText = new StringBuilder();
        if (adUnitInfo != null && !TextUtils.isEmpty(adUnitInfo.facebookId)) {
            displayText.append("Ad type : ");
            // Labels are blue and bold in the markup, and the trailing br ends each line.
            displayText.append("<font color=\"#0000ff\"><b>");
            displayText.append("facebook");
            displayText.append("</b></font>");
            displayText.append("<br>");
            displayText.append("Facebook id : ");
            displayText.append("<font color=\"#0000ff\"><b>");
            displayText.append(adUnitInfo.facebookId);
            displayText.append("</b></font>");
            displayText.append("<br>");
        }
        if (adUnitInfo != null && !TextUtils.isEmpty(adUnitInfo.googleId)) {
            displayText.append("Ad type : ");
            displayText.append("<font color=\"#0000ff\"><b>");
            displayText.append("google");
            displayText.append("</b></font>");
            displayText.append("<br>");
            displayText.append("Google id : ");
            displayText.append("<font color=\"#0000ff\"><b>");
            displayText.append(adUnitInfo.googleId);
            displayText.append("</b></font>");
            displayText.append("<br>");
        }
        if (adUnitInfo != null && !TextUtils.isEmpty(adUnitInfo.intowowId)) {
            displayText.append("Ad type : ");
            displayText.append("<font color=\"#0000ff\"><b>");
            displayText.append("intowow");
            displayText.append("</b></font>");
            displayText.append("<br>");
            displayText.append("Intowow id : ");
            displayText.append("<font color=\"#0000ff\"><b>");
            displayText.append(adUnitInfo.intowowId);
            displayText.append("</b></font>");
            displayText.append("<br>");
        }
        if (adUnitInfo != null && !TextUtils.isEmpty(adUnitInfo.bannerMediationId)) {
            displayText.append("Ad type : ");
            displayText.append("<font color=\"#0000ff\"><b>");
            // Unlike the other sections, the type label here comes from the unit's adType field
            // instead of a fixed network name.
            displayText.append(adUnitInfo.adType);
            displayText.append("</b></font>");
            displayText.append("<br>");
            displayText.append("Banner mediationId id : ");
            displayText.append("<font color=\"#0000ff\"><b>");
            displayText.append(adUnitInfo.bannerMediationId);
            displayText.append("</b></font>");
            displayText.append("<br>");
        }
        // Html.fromHtml turns the markup into styled text, and the long preference layout gives
        // multi-line values room.
        linearLayoutAdList.addView(new PreferenceView.Builder(this).setTitle(adTitleStringRes).setValue(Html.fromHtml(displayText.toString())).setLayout(R.layout.pf_preference_long_view).build());
    }
}
