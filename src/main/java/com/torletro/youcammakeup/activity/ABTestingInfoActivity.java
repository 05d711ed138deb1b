/*
 * Debug screen for viewing and overriding A/B test groups. Each group row shows its current group,
 * wrapped as "Server(x)" when the stored force value is 0. Tapping a row opens a radio picker over
 * GROUP_OPTIONS; the chosen index is stored as the force value through AbTestManager's store, and
 * the user is then asked to restart the app. Price, credit IAP layout and launcher text changes
 * also refresh the cached subscription ids; result page changes do not. A final toggle row writes
 * the force-server download setting to TestConfigHelper.
 */
package com.torletro.youcammakeup.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.renvivel.signup.BaseActivity;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.torletro.youcammakeup.utility.AbTestManager;
import com.torletro.youcammakeup.utility.networkcache.CacheProviders;
import com.torletro.youcammakeup.utility.StoreAppUtils;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import w.dialogs.AlertDialog;
import w.PreferenceItemView;
import w.utility.EdgeToEdgeView;

public class ABTestingInfoActivity extends BaseActivity {
    public PreferenceItemView forceServerRow;
    /**
     * The picker stores the selected position directly, so index 0 ("Server") must stay first to
     * match the force value 0 that setRowValue treats as server-decided; index 1 is A and index 2
     * is B.
     */
    public static final List<String> GROUP_OPTIONS = new ArrayList<>(Arrays.asList("Server", "A", "B"));

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ab_testing_info);
        setTitle("A/B TESTING");
        addGroupRows();
    }

    @Override
    public EdgeToEdgeView.SystemBarAppearance getSystemBarAppearance() {
        return EdgeToEdgeView.SystemBarAppearance.LIGHT;
    }

    /**
     * Builds the rows in a fixed order inside the status_list container. Values are read once
     * here, so a change made in the picker does not update the row text until the screen is
     * recreated.
     */
    public final void addGroupRows() {
        LinearLayout itemContainer = findViewById(R.id.status_list);

        PreferenceItemView priceRow = new PreferenceItemView.Builder(this)
                .setTitle("Price A/B Group")
                .setClickListener(this::onPriceClick)
                .build();
        itemContainer.addView(priceRow);
        // The first argument is true when no group is forced, so for example a cached price group
        // "B" with force value 0 is shown as "Server(B)".
        setRowValue(priceRow, AbTestManager.getStore().getForcePriceABGroup() == 0, AbTestManager.getCachedPriceGroup());

        PreferenceItemView creditPageRow = new PreferenceItemView.Builder(this)
                .setTitle("Credit Iap Layout A/B Group")
                .setClickListener(this::onCreditIapClick)
                .build();
        itemContainer.addView(creditPageRow);
        setRowValue(creditPageRow, AbTestManager.getStore().getForceCreditIapLayoutABGroup() == 0, AbTestManager.getCachedCreditPageGroup());

        PreferenceItemView launcherTextRow = new PreferenceItemView.Builder(this)
                .setTitle("Launcher Text A/B Group")
                .setClickListener(this::onLauncherTextClick)
                .build();
        itemContainer.addView(launcherTextRow);
        setRowValue(launcherTextRow, AbTestManager.getStore().getForceLauncherTextABGroup() == 0, AbTestManager.getTextStringGroup());

        PreferenceItemView resultPageRow = new PreferenceItemView.Builder(this)
                .setTitle("Result Page A/B Group")
                .setClickListener(this::onResultPageClick)
                .build();
        itemContainer.addView(resultPageRow);
        setRowValue(resultPageRow, AbTestManager.getStore().getForceResultPageABGroup() == 0, AbTestManager.getCachedResultPageGroup());

        // Force Server for AB test download case
        forceServerRow = new TestSettingActivity2.SettingItemBuilder(this)
                .setTitleRes(R.string.test_setting_force_server_ab_test_download_case)
                .setCheckedListener(this::onForceServerChanged)
                .setChecked(TestConfigHelper.getInstance().isForceServerAbTestDownloadCase())
                .build();
        // The toggle's initial state comes from TestConfigHelper, and every change goes through
        // onForceServerChanged.
        itemContainer.addView(forceServerRow);
    }

    /**
     * Converts the toggled button back to its row view, then delegates so both click and check
     * paths share one handler.
     */
    public final void onForceServerChanged(CompoundButton button, boolean isChecked) {
        onForceServerRowClicked(PreferenceItemView.fromView(button));
    }

    public final View.OnClickListener priceClickListener = this::onPriceClick;
    public final View.OnClickListener creditIapClickListener = this::onCreditIapClick;
    public final View.OnClickListener launcherTextClickListener = this::onLauncherTextClick;
    public final View.OnClickListener resultPageClickListener = this::onResultPageClick;
    public final CompoundButton.OnCheckedChangeListener onCheckedListener = this::onForceServerChanged;

    /**
     * When serverValue is true the text is wrapped; for example "A" becomes "Server(A)". Otherwise
     * the value is shown as given.
     */
    public final void setRowValue(PreferenceItemView row, boolean serverValue, String value) {
        if (serverValue) value = "Server(" + value + ")";
        row.setValue(value);
    }

    /**
     * The subscription cache is refreshed after storing the group, so subscription ids are fetched
     * again under the new group.
     */
    public final void setPriceGroup(int group) {
        AbTestManager.getStore().setForcePriceABGroup(group);
        clearSubscriptionCache();
    }

    public final void onPriceClick(View v) {
        showGroupPicker(AbTestManager.getStore().getForcePriceABGroup(), "Set Price Group" , this::setPriceGroup);
    }

    public final void setCreditIapLayoutGroup(int group) {
        AbTestManager.getStore().setForceCreditIapLayoutABGroup(group);
        clearSubscriptionCache();
    }

    public final void onCreditIapClick(View v) {
        showGroupPicker(AbTestManager.getStore().getForceCreditIapLayoutABGroup(), "Set Credit Iap Layout Group" , this::setCreditIapLayoutGroup);
    }

    public final void setLauncherTextGroup(int group) {
        AbTestManager.getStore().setForceLauncherTextABGroup(group);
        clearSubscriptionCache();
    }

    private void onLauncherTextClick(View v) {
        showGroupPicker(AbTestManager.getStore().getForceLauncherTextABGroup(), "Set Launcher Text Group" , this::setLauncherTextGroup);
    }

    /**
     * Unlike the other setters, this one does not refresh the subscription cache, so the static
     * method reference can be used without an activity instance.
     */
    public static void setResultPageGroup(int group) {
        AbTestManager.getStore().setForceResultPageABGroup(group);
    }

    public final void onResultPageClick(View v) {
        showGroupPicker(AbTestManager.getStore().getForceResultPageABGroup(), "Set Result Page Group" , ABTestingInfoActivity::setResultPageGroup);
    }

    /**
     * current preselects the matching option; its value must be a valid index into GROUP_OPTIONS.
     * The dialog's selected position is passed unchanged to the listener.
     */
    public final void showGroupPicker(int current, @NonNull String title, @NonNull OptionSelectedListener listener) {
        new AlertDialog.ThemedBuilder(this)
                .setRadioGroup(GROUP_OPTIONS, current, (dialog, position) -> {
                    onGroupOptionSelected(listener, dialog, position);
                })
                .setTitle(title)
                .show4();
    }

    /**
     * The setting is stored before the dialog closes and the restart prompt is shown, because the
     * new group only takes effect after the app restarts.
     */
    public final void onGroupOptionSelected(OptionSelectedListener listener, DialogInterface dialog, int position) {
        listener.onOptionSelected(position);
        dialog.dismiss();
        StoreAppUtils.showForceExitDialog(this, "Restart the application for the setting to take effect.");
    }

    public interface OptionSelectedListener {
        void onOptionSelected(int position);
    }

    /**
     * Refreshes the country-based subscription id cache, so subscription ids are loaded again
     * rather than reused from the old group.
     */
    public final void clearSubscriptionCache() {
        CacheProviders.JSONCacheProviders.INSTANCE.subscriptionIdsByCountryHelper.getCache().refresh();
    }

    /**
     * The row is flagged with an alert marker. The stored value is read from forceServerRow rather
     * than the passed view, and apply() persists it.
     */
    public final void onForceServerRowClicked(final View view) {
        if (view instanceof PreferenceItemView) {
            ((PreferenceItemView) view).setAlert(true);
        }
        TestConfigHelper testConfigHelper = TestConfigHelper.getInstance();
        testConfigHelper.setForceServerAbTestDownloadCase(forceServerRow.isChecked());
        testConfigHelper.apply();
    }
}
