/*
 * Lists photo output sizes and the device limits behind them as title and value rows on a test
 * settings screen. The rows are built once in onCreate.
 */
package com.torletro.youcammakeup.activity;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.renvivel.signup.BaseActivity;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.torletro.youcammakeup.setting.PhotoQuality;
import app.imageutil.DeviceQuirks;

public class PhotoOutputSizeInfoActivity extends BaseActivity {
    public void addSizeInfoViews() {
        LinearLayout listView = findViewById(R.id.list_output_size_info);
        // Adds one row per supported quality, showing the output size computed for that quality.
        for (PhotoQuality item : PhotoQuality.getSupportedQualities())
            listView.addView(new TestSettingActivity.PreferenceItem(this).setTitle(item.getLabel()).setValue(PhotoQuality.getOutputSize(item) + "").build());
        // Each value becomes text by string concatenation, so numbers and the memory criteria name
        // show as plain strings.
        listView.addView(new TestSettingActivity.PreferenceItem(this).setTitle(R.string.test_setting_max_length_between_GPU_texture).setValue(PhotoQuality.getMaxTextureLength() + "").build());
        listView.addView(new TestSettingActivity.PreferenceItem(this).setTitle(R.string.test_setting_device_texture_size).setValue(DeviceQuirks.getMaxTextureSize() + "").build());
        // The stored largest camera size, 0 when none was stored.
        listView.addView(new TestSettingActivity.PreferenceItem(this).setTitle(R.string.test_setting_camera_biggest_resolution).setValue(QuickLaunchPreferenceHelper.getCameraMaxSize(0) + "").build());
        listView.addView(new TestSettingActivity.PreferenceItem(this).setTitle(R.string.test_setting_memory_criteria).setValue(PhotoQuality.MemoryCriteria.getCurrent().name() + "").build());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_output_size_info);
        // Must follow setContentView, since addSizeInfoViews looks up the list container in that
        // layout.
        addSizeInfoViews();
        setTitle(R.string.test_setting_title_photo_output_size);
    }
}
