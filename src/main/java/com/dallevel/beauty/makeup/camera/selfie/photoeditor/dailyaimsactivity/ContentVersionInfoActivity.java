/*
 * Displays a read-only list of content format versions. onCreate inflates the layout,
 * showVersionInfo appends one title/value row per version into the list container, and then the
 * header title is set. The makeup template version comes from TemplateUtils, while the other three
 * values are fixed strings.
 */
package com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimsactivity;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.renvivel.signup.BaseActivity;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.template.TemplateUtils;
import com.torletro.youcammakeup.activity.TestSettingActivity;

public class ContentVersionInfoActivity extends BaseActivity {

    /**
     * Must run after setContentView, since the container is looked up by id. Each call appends
     * four rows built with TestSettingActivity's PreferenceItem builder, so calling it again would
     * add duplicate rows.
     */
    public void showVersionInfo() {
        LinearLayout versionInfo = (LinearLayout) findViewById(R.id.list_content_version_info);
        // The template version is joined with an empty string to turn it into the text that
        // setValue takes.
        versionInfo.addView(new TestSettingActivity.PreferenceItem(this).setTitle(R.string.test_setting_makeup_version).setValue(TemplateUtils.TEMPLATE_VERSION + "").build());
        versionInfo.addView(new TestSettingActivity.PreferenceItem(this).setTitle(R.string.test_setting_sku_format_version).setValue("4.0").build());
        versionInfo.addView(new TestSettingActivity.PreferenceItem(this).setTitle(R.string.test_setting_makeup_collection_version).setValue("4.0").build());
        versionInfo.addView(new TestSettingActivity.PreferenceItem(this).setTitle(R.string.test_setting_sku_set_version).setValue("2.0").build());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_version_info);
        showVersionInfo();
        this.setHeaderTitle(R.string.test_setting_content_version_info);
    }
}
