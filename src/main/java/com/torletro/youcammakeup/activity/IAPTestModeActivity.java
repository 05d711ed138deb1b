/*
 * Shows a screen of in-app-purchase test switches, built at runtime into a list layout. Each
 * switch starts from the current value held by the TestConfigHelper singleton. Every toggle flags
 * its row with an alert and calls clearOverrides on that singleton. Turning the fake pro switch
 * off also clears the stored purchase and the account hold info.
 */
package com.torletro.youcammakeup.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.renvivel.signup.BaseActivity;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.torletro.youcammakeup.utility.iap.IAPInfo;
import com.torletro.youcammakeup.utility.iap.IAPPrefHelper;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import w.PreferenceItemView;
import w.utility.EdgeToEdgeView;

public class IAPTestModeActivity extends BaseActivity {
    public PreferenceItemView fakeSubscribeView;
    public PreferenceItemView fakeProView;
    public PreferenceItemView testModeView;
    /**
     * Shared by the fake subscribe and test mode rows, so a toggle on either row is handled the
     * same way.
     */
    public final CompoundButton.OnCheckedChangeListener subscribeListener = (view, z) -> onSubscribeCheckedChanged(view, z);
    public final CompoundButton.OnCheckedChangeListener fakeProListener = (view, z) -> onFakeProCheckedChanged(view, z);

    /**
     * Adds three rows in the order fake pro, fake subscribe, test mode, each seeded from the
     * matching TestConfigHelper getter.
     */
    private void addTestSettings() {
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.iap_testmode_list);

        TestSettingActivity2.SettingItemBuilder settingItemBuilder2 = new TestSettingActivity2.SettingItemBuilder(this);
        fakeProView = settingItemBuilder2
                .setTitleRes(R.string.test_setting_enable_iap_fake_pro)
                .setCheckedListener(fakeProListener)
                .setChecked(TestConfigHelper.getInstance().isEnableIapFakePro())
                .build();
        linearLayout.addView(fakeProView);

        TestSettingActivity2.SettingItemBuilder settingItemBuilder = new TestSettingActivity2.SettingItemBuilder(this);
        fakeSubscribeView = settingItemBuilder
                .setTitleRes(R.string.test_setting_enable_iap_fake_subscribe)
                .setCheckedListener(subscribeListener)
                .setChecked(TestConfigHelper.getInstance().isEnableIapFakeSubscribe())
                .build();
        linearLayout.addView(fakeSubscribeView);

        TestSettingActivity2.SettingItemBuilder settingItemBuilder3 = new TestSettingActivity2.SettingItemBuilder(this);
        testModeView = settingItemBuilder3
                .setTitleRes(R.string.test_setting_enable_iap_test_mode)
                .setCheckedListener(subscribeListener)
                .setChecked(TestConfigHelper.getInstance().isEnableIapTestMode())
                .build();
        linearLayout.addView(testModeView);
    }

    private void onSubscribeCheckedChanged(CompoundButton compoundButton, boolean z) {
        // fromView resolves the row that contains the switch; markChanged sets the alert only if
        // that result is a PreferenceItemView, but it clears overrides either way.
        View parentPreferenceItemView = PreferenceItemView.fromView(compoundButton);
        markChanged(parentPreferenceItemView);
    }

    private void markChanged(View view) {
        if (view instanceof PreferenceItemView) {
            ((PreferenceItemView) view).setAlert(true);
        }
        TestConfigHelper.getInstance().clearOverrides();
    }

    public final void onFakeProCheckedChanged(CompoundButton compoundButton, boolean z) {
        markChanged(PreferenceItemView.fromView(compoundButton));
        // Only switching off resets stored state; switching on just flags the row and leaves the
        // purchase info untouched.
        if (!z) {
            IAPInfo.getInstance().setPurchase(null, null);
            IAPPrefHelper.setAccountHoldInfo(null);
        }
    }

    @Override
    public EdgeToEdgeView.SystemBarAppearance getSystemBarAppearance() {
        return EdgeToEdgeView.SystemBarAppearance.LIGHT;
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);

        // Must come before addTestSettings, since findViewById there finds the iap_testmode_list
        // container only once this layout is set; otherwise addView would run on a null layout.
        setContentView(R.layout.activity_iap_testmode);
        setTitle("IAP Test Mode");

        addTestSettings();
    }
}
