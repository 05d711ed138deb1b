/*
 * Shows a screen that lists content version numbers, one title and value row per version. onCreate
 * inflates the layout, then fills its list container through addVersionRows, then sets the title.
 */
package com.torletro.youcammakeup.activity;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.renvivel.signup.BaseActivity;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value;
import com.torletro.youcammakeup.template.TemplateUtils;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import w.utility.EdgeToEdgeView;

public class ContentVersionInfoActivity extends BaseActivity {

    /**
     * Appends four rows to the list container, each built with
     * TestSettingActivity2.SettingItemBuilder, in a fixed order. It needs the layout already set,
     * or findViewById has nothing to return. Calling it again appends a second set of rows.
     */
    public void addVersionRows() {
        LinearLayout g = (LinearLayout)findViewById(R.id.list_content_version_info);
        // The int makeupVersion is concatenated with "" to get the String that setValue takes.
        g.addView(new TestSettingActivity2.SettingItemBuilder(this)
                .setTitle(R.string.test_setting_makeup_version)
                .setValue(TemplateUtils.makeupVersion + "")
                .build());
        // This value and the one for the SKU set version are fixed string literals, not read from
        // anywhere at runtime.
        g.addView(new TestSettingActivity2.SettingItemBuilder(this)
                .setTitle(R.string.test_setting_sku_format_version)
                .setValue("4.0")
                .build());
        g.addView(new TestSettingActivity2.SettingItemBuilder(this)
                .setTitle(R.string.test_setting_makeup_collection_version)
                .setValue(Value.NumericConstants.valueTwelve + "")
                .build());
        g.addView(new TestSettingActivity2.SettingItemBuilder(this)
                .setTitle(R.string.test_setting_sku_set_version)
                .setValue("2.0")
                .build());
    }

    @Override
    public EdgeToEdgeView.SystemBarAppearance getSystemBarAppearance() {
        return EdgeToEdgeView.SystemBarAppearance.LIGHT;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_version_info);
        // Must follow setContentView, because addVersionRows looks up the list container in that
        // layout.
        addVersionRows();
        setTitle(R.string.test_setting_content_version_info);
    }
}
