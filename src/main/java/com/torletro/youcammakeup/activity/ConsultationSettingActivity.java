/*
 * Consultation-mode settings page with a back button, a country row that opens
 * ConsultationCountryActivity, and a feedback row. During setup it fetches the country list and
 * chooses a promoted country: the current app locale if it has a code, otherwise the first fetched
 * country. When that differs from the locale code, it is applied through
 * ConsultationCountryActivity.setCountry, followed by a SKU reload. An empty list or a failed
 * fetch falls back to US.
 */
package com.torletro.youcammakeup.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.torletro.beautycircle.model.Country;
import com.google.common.util.concurrent.FutureCallback;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.sku.SkuReloadHelper;
import com.torletro.youcammakeup.utility.CountryParams;
import com.torletro.youcammakeup.utility.ViewTextHelper;
import com.pf.common.concurrent.Futures2;
import com.pf.common.utility.CollectionUtils;
import com.torletro.youcammakeup.utility.LocaleUtils;

import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class ConsultationSettingActivity extends BaseSettingPageActivity {

    private TextView countryLabel;

    @Override
    protected void setupViews() {
        // The back button may be absent from the layout, so it is wired only when found.
        if (findViewById(R.id.btn_setting_back) != null) {
            findViewById(R.id.btn_setting_back).setOnClickListener(backClickListener);
        }
        Futures2.addCallback(CountryParams.fetchCountries(), new FutureCallback() {
            @Override
            public void onSuccess(Object result) {
                onCountriesLoaded((List) result);
            }

            public void onCountriesLoaded(List<Country> countries) {
                // An empty country list is routed into onFailure, so it gets the same US fallback
                // as a failed download.
                if (CollectionUtils.isCollectionEmpty((Collection) countries)) {
                    onFailure(new YMKNetworkAPI.DownloadFailedException());
                    return;
                }
                Country promotedCountry;
                // With no locale code set, the first fetched country becomes the candidate, and
                // since its code differs from the empty locale code, it is applied below.
                if (!TextUtils.isEmpty(LocaleUtils.getLocaleCode())) {
                    promotedCountry = new Country(new Locale(LocaleUtils.getLanguage(), LocaleUtils.getCountryCode()), LocaleUtils.getLocale());
                } else {
                    promotedCountry = countries.get(0);
                }

                // setCountry runs only when the codes differ ignoring case; its busy indicator
                // comes from this page's owner, and on success SKUs are reloaded for this page.
                if (!LocaleUtils.getLocaleCode().equalsIgnoreCase(promotedCountry.getCode())) {
                    ConsultationCountryActivity.setCountry(promotedCountry, ConsultationSettingActivity.this.busyIndicatorOwner.showBusyIndicator(0L, 0), new Runnable() {
                        @Override
                        public void run() {
                            SkuReloadHelper.reload(ConsultationSettingActivity.this);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // The US fallback passes no completion runnable, so SKUs are not reloaded on this
                // path.
                ConsultationCountryActivity.setCountry(new Country(Locale.US, Locale.US), ConsultationSettingActivity.this.busyIndicatorOwner.showBusyIndicator(0L, 0), null);
            }
        });
        // The TextView returned by setupRow is kept so refreshCountryLabel can update it later.
        this.countryLabel = ViewTextHelper.setupRow(this.findViewById(R.id.btn_change_country), R.string.setting_countries, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ConsultationSettingActivity.this.getApplicationContext(), ConsultationCountryActivity.class);
                ConsultationSettingActivity.this.startActivity(intent);
            }
        });
        ViewTextHelper.setupRow(findViewById(R.id.btn_send_feedback), R.string.setting_feedback, feedbackClickListener);
        // The feedback row is made visible explicitly, whatever visibility the layout gives it.
        findViewById(R.id.btn_send_feedback).setVisibility(View.VISIBLE);
    }

    @Override
    protected void refreshCountryLabel() {
        super.refreshCountryLabel();
        if (this.countryLabel != null) {
            this.countryLabel.setText(LocaleUtils.getLocaleDisplayName());
        }

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_consultation_setting;
    }

    @Override
    protected String getPageName() {
        return "CONSULTATION_SETTING_PAGE_ACTIVITY";
    }
}
