/*
 * Debug screen that forces bad-lighting detection results and sets the detection threshold through
 * TestConfigHelper. addSettingItems builds five toggles and a threshold row, each starting from
 * the current config. Every toggle change goes to saveSettings, which reads all six rows and
 * writes them to the config before calling save. The threshold dialog only updates that row's
 * text, which is written to the config on the next saveSettings call.
 */
package com.torletro.youcammakeup.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.renvivel.signup.BaseActivity;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import w.PreferenceItemView;
import w.dialogs.AlertDialog;
import w.utility.EdgeToEdgeView;

public class BadLightingSettingActivity extends BaseActivity {
    /**
     * Assigned in addSettingItems; saveSettings reads every one of them, so all must be built
     * before any toggle fires.
     */
    public PreferenceItemView debugToastItem;
    public PreferenceItemView thresholdItem;
    public PreferenceItemView backLightItem;
    public PreferenceItemView tooLightItem;
    public PreferenceItemView tooDarkItem;
    public PreferenceItemView unevenItem;

    /**
     * Shared by every toggle; the changed toggle only decides which row gets the alert mark,
     * because all values are saved together.
     */
    public final CompoundButton.OnCheckedChangeListener toggleListener = (CompoundButton buttonView, boolean isChecked) -> onToggleChanged(buttonView, isChecked);
    public final View.OnClickListener thresholdClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Input is limited to 3 characters, and the current threshold is shown as the hint.
            new AlertDialog.ThemedBuilder(BadLightingSettingActivity.this)
                    .setInputTextStyle()
                    .setFullScreen()
                    .setMaxLength(3)
                    .setMessage(R.string.test_setting_bad_lighting_threshold)
                    .setHint(TestConfigHelper.getInstance().getBadLightingThreshold())
                    .setCanceledOnTouchOutside2(true)
                    .setNegativeButton(R.string.dialog_Cancel, null)
                    .setPositiveButton(R.string.dialog_Ok, new AlertDialog.TextInputListener() {
                        @Override
                        public void onInput(DialogInterface dialog, int which, String input) {
                            // Stores the text on the row and marks the clicked row, which is the
                            // PreferenceItemView that received the click.
                            getThresholdItem(BadLightingSettingActivity.this).setValue(input);
                            ((PreferenceItemView) view).setAlert(true);
                        }
                    })
                    .show4();
        }
    };

    /**
     * Static accessor used from inside the anonymous dialog listener.
     */
    public static PreferenceItemView getThresholdItem(BadLightingSettingActivity activity) {
        return activity.thresholdItem;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bad_light_setting);
        setTitle("Bad Lighting Setting");
        addSettingItems();
    }

    @Override
    public EdgeToEdgeView.SystemBarAppearance getSystemBarAppearance() {
        return EdgeToEdgeView.SystemBarAppearance.LIGHT;
    }

    private void onToggleChanged(CompoundButton buttonView, boolean isChecked) {
        // fromView maps the toggle button back to the row that contains it, so saveSettings can
        // mark that row.
        saveSettings(PreferenceItemView.fromView(buttonView));
    }

    private void saveSettings(View small) {
        // The alert mark is set only when the view really is a PreferenceItemView.
        if (small instanceof PreferenceItemView) {
            ((PreferenceItemView) small).setAlert(true);
        }

        TestConfigHelper config = TestConfigHelper.getInstance();
        // The threshold is saved as the row's displayed text, so a value typed in the dialog is
        // saved here.
        config.setBadLightingThreshold(thresholdItem.getValue().toString());
        config.setForceBadLightingBackLight(backLightItem.isChecked());
        config.setForceBadLightingTooLight(tooLightItem.isChecked());
        config.setForceBadLightingTooDark(tooDarkItem.isChecked());
        config.setForceBadLightingUnevenLight(unevenItem.isChecked());
        config.setFaceLightingDebugToast(debugToastItem.isChecked());
        // save is called after all six setters, so one call writes the full set of values.
        config.save();
    }

    /**
     * Each row uses TestSettingActivity2's builder and starts from the value currently in
     * TestConfigHelper.
     */
    public final void addSettingItems() {
        LinearLayout list = findViewById(R.id.bad_light_setting_list);
        debugToastItem = new TestSettingActivity2.SettingItemBuilder(this)
                .setTitleRes(R.string.test_setting_enable_face_lighting_debug_toast)
                .setCheckedListener(toggleListener)
                .setChecked2(TestConfigHelper.getInstance().isFaceLightingDebugToast())
                .build();
        list.addView(debugToastItem);

        thresholdItem = new TestSettingActivity2.SettingItemBuilder(this)
                .setTitleRes(R.string.test_setting_bad_lighting_threshold)
                .setClickListener(thresholdClickListener)
                .setValue2(TestConfigHelper.getInstance().getBadLightingThreshold())
                .build();
        list.addView(thresholdItem);

        backLightItem = new TestSettingActivity2.SettingItemBuilder(this)
                .setTitleRes(R.string.test_setting_bad_lighting_back_light)
                .setCheckedListener(toggleListener)
                .setChecked2(TestConfigHelper.getInstance().isForceBadLightingBackLight())
                .build();
        list.addView(backLightItem);

        tooLightItem = new TestSettingActivity2.SettingItemBuilder(this)
                .setTitleRes(R.string.test_setting_bad_lighting_too_light)
                .setCheckedListener(toggleListener)
                .setChecked2(TestConfigHelper.getInstance().isForceBadLightingTooLight())
                .build();
        list.addView(tooLightItem);

        tooDarkItem = new TestSettingActivity2.SettingItemBuilder(this)
                .setTitleRes(R.string.test_setting_bad_lighting_too_dark)
                .setCheckedListener(toggleListener)
                .setChecked2(TestConfigHelper.getInstance().isForceBadLightingTooDark())
                .build();
        list.addView(tooDarkItem);

        unevenItem = new TestSettingActivity2.SettingItemBuilder(this)
                .setTitleRes(R.string.test_setting_bad_lighting_uneven)
                .setCheckedListener(toggleListener)
                .setChecked2(TestConfigHelper.getInstance().isForceBadLightingUnevenLight())
                .build();
        list.addView(unevenItem);
    }
}
