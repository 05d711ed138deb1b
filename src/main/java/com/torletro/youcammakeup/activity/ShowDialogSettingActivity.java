/*
 * Builds a test screen of four toggles that force or enable particular dialogs, each read from and
 * saved back to the shared TestConfigHelper singleton. addTestSettingViews creates each row with
 * the shared listener and its current config value, then appends it to the list layout. Any toggle
 * change passes the row to applySettings. It marks that row with an alert and rewrites all four
 * flags from the rows' checked states before saving, so the stored config matches the whole screen
 * rather than only the row that changed.
 */
package com.torletro.youcammakeup.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.renvivel.signup.BaseActivity;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import w.PreferenceItemView;
import w.utility.EdgeToEdgeView;

public class ShowDialogSettingActivity extends BaseActivity {
    /**
     * One listener instance is shared by all four rows; it finds the tapped row from the button,
     * so the rows need no separate handlers.
     */
    public final CompoundButton.OnCheckedChangeListener checkedChangeListener = (buttonView, isChecked) -> onSettingCheckedChanged(buttonView, isChecked);
    public PreferenceItemView engineLoadFailDialogItem;
    public PreferenceItemView skinCareScoreInputDialogItem;
    public PreferenceItemView promoteNoticeDialogItem;
    public PreferenceItemView upgradeDialogItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_dialog_setting);
        setTitle("Show Dialog Setting");
        addTestSettingViews();
    }

    @Override
    public EdgeToEdgeView.SystemBarAppearance getSystemBarAppearance() {
        return EdgeToEdgeView.SystemBarAppearance.LIGHT;
    }

    private void addTestSettingViews() {
        // The cast means the list view in the layout must be a LinearLayout, or this throws
        // ClassCastException.
        final ViewGroup list = (LinearLayout) findViewById(R.id.show_dialog_setting_list);

        // Enable skin care score input dialog
        skinCareScoreInputDialogItem = new TestSettingActivity2.SettingItemBuilder(this)
                .setTitleRes(R.string.test_setting_enable_skin_care_score_input_dialog)
                .setCheckedListener(checkedChangeListener)
                .setChecked2(TestConfigHelper.getInstance().isEnableSkinCareScoreInputDialog())
                .build();
        list.addView(skinCareScoreInputDialogItem);

        // Force to show engine load fail dialog
        engineLoadFailDialogItem = new TestSettingActivity2.SettingItemBuilder(this)
                .setTitleRes(R.string.test_setting_force_show_engine_load_fail_dialog)
                .setCheckedListener(checkedChangeListener)
                .setChecked2(TestConfigHelper.getInstance().isForceShowEngineLoadFailDialog())
                .build();
        list.addView(engineLoadFailDialogItem);

        // Show promote notice dialog
        promoteNoticeDialogItem = new TestSettingActivity2.SettingItemBuilder(this)
                .setTitleRes(R.string.test_setting_show_promote_notice_dialog)
                .setCheckedListener(checkedChangeListener)
                .setChecked2(TestConfigHelper.getInstance().isShowPromoteNoticeDialog())
                .build();
        list.addView(promoteNoticeDialogItem);

        // Force to show upgrade dialog
        upgradeDialogItem = new TestSettingActivity2.SettingItemBuilder(this)
                .setTitleRes(R.string.test_setting_force_show_upgrade_dialog)
                .setCheckedListener(checkedChangeListener)
                .setChecked2(TestConfigHelper.getInstance().isForceShowUpgradeDialog())
                .build();
        list.addView(upgradeDialogItem);
    }

    private void onSettingCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // fromView maps the toggled button back to a container view; applySettings checks whether
        // that view is actually a row.
        applySettings(PreferenceItemView.fromView(buttonView));
    }

    private void applySettings(View container) {
        // instanceof is false for null, so a button without a row skips the alert marker but the
        // flags are still saved.
        if (container instanceof PreferenceItemView) {
            ((PreferenceItemView) container).setAlert(true);
        }

        TestConfigHelper config = TestConfigHelper.getInstance();
        // All four row fields are read on every change, so each must already be built;
        // addTestSettingViews assigns them in onCreate.
        config.setForceShowEngineLoadFailDialog(engineLoadFailDialogItem.isChecked());
        config.setEnableSkinCareScoreInputDialog(skinCareScoreInputDialogItem.isChecked());
        config.setShowPromoteNoticeDialog(promoteNoticeDialogItem.isChecked());
        config.setForceShowUpgradeDialog(upgradeDialogItem.isChecked());
        // Saves once per change, after all four setters have run.
        config.save();
    }
}
