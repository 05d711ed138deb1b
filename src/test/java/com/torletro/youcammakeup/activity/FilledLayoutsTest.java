/*
 * Robolectric tests that build real activities and dialogs and check that their layouts carry the
 * views the code reaches for. Row holders of the look details list are created once per view type,
 * with no data bound. The bad lighting settings screen's input dialog and the test settings
 * screen's camera library dialog are opened by a row click, answered, and the row's shown value is
 * checked. The camera library choice is stored in TestConfigHelper's singleton, so that test puts
 * the earlier value back when it ends. A forced upgrade dialog is checked for its buttons and for
 * the store launch its positive button starts.
 */
package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.pfcamera.PfCameraFactory;
import w.PreferenceView;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.pages.editview.savemylook.DetailAdapter;
import com.torletro.youcammakeup.unit.UpgradePromotionHelper;
import app.network.response.UpgradeData;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FilledLayoutsTest {
    /** Each row kind of the look details (DetailDialog's list) is made by the adapter's own factory and holds the views its holder binds. */
    @Test
    public void everyLookDetailsRowHoldsTheViewsItsHolderBinds() {
        // The activity serves only as a context for inflating the rows.
        BadLightingSettingActivity activity = Robolectric.buildActivity(BadLightingSettingActivity.class).setup().get();
        // An empty MakeupState is enough, since creating a holder binds no data.
        DetailAdapter adapter = new DetailAdapter(activity, new MakeupState());
        for (DetailAdapter.ViewType type : DetailAdapter.ViewType.values()) {
            // Each enum constant's ordinal is passed as the view type, so the adapter's factory
            // must map view types by ordinal; the FrameLayout is only the inflation parent.
            DetailAdapter.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), type.ordinal());
            // Section titles hold just their title view, so the row checks below are skipped for
            // them.
            if (holder instanceof DetailAdapter.ViewHolder.SectionTitleViewHolder) {
                assertNotNull(type.name(), ((DetailAdapter.ViewHolder.SectionTitleViewHolder) holder).sectionTitle);
                continue;
            }
            // Every non-title kind must be a FeatureViewHolder, or the cast fails the test.
            DetailAdapter.ViewHolder.FeatureViewHolder row = (DetailAdapter.ViewHolder.FeatureViewHolder) holder;
            assertNotNull(type.name(), row.featureName);
            assertNotNull(type.name(), row.divider);
            // Base rows bind intensity, pattern and colour views on top of the name and divider.
            if (row instanceof DetailAdapter.ViewHolder.BaseViewHolder) {
                DetailAdapter.ViewHolder.BaseViewHolder base = (DetailAdapter.ViewHolder.BaseViewHolder) row;
                assertNotNull(type.name(), base.intensityText);
                assertNotNull(type.name(), base.patternImage);
                assertNotNull(type.name(), base.multiColorView);
                assertNotNull(type.name(), base.gradientView);
            }
        }
    }

    @Test
    public void theInputDialogHandsItsTextToTheRow() {
        BadLightingSettingActivity activity = Robolectric.buildActivity(BadLightingSettingActivity.class).setup().get();
        activity.thresholdItem.performClick();
        // The click posts the dialog's showing to the main looper; idling it lets getLatestDialog
        // find the dialog.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.alert_dialog_input_edit_text)).setText("42");
        dialog.findViewById(R.id.alertDialog_buttonPositive).performClick();
        assertEquals("42", activity.thresholdItem.getValue().toString());
    }

    /** The test settings' camera library row opens its radio dialog; a choice is stored and shown. */
    @Test
    public void theCameraLibraryDialogStoresTheChosenLibrary() {
        // The library is kept in TestConfigHelper's singleton; later tests (the live camera's device) need it back.
        int before = TestConfigHelper.getInstance().getCameraLibrary();
        // The finally block restores the library even when an assertion inside fails.
        try {
            chooseCameraTwo();
        } finally {
            TestConfigHelper.getInstance().setCameraLibrary(before);
        }
    }

    private void chooseCameraTwo() {
        TestSettingActivity activity = Robolectric.buildActivity(TestSettingActivity.class).setup().get();
        // The row is a private field, read by reflection.
        View row = ReflectionHelpers.getField(activity, "cameraLibraryItem");
        row.performClick();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView choices = dialog.findViewById(R.id.radio_group);
        // A RecyclerView in a dialog is not laid out here on its own; without measure and layout,
        // findViewHolderForAdapterPosition returns null.
        choices.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        choices.layout(0, 0, 1080, 2000);
        // The choice at position 1 is the one the asserts expect to be Camera2.
        choices.findViewHolderForAdapterPosition(1).itemView.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Camera2", ((PreferenceView) row).getValue().toString());
        assertEquals(PfCameraFactory.CameraLibrary.CAMERA_2.ordinal(), TestConfigHelper.getInstance().getCameraLibrary());
        // A choice also dismisses the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aForcedUpgradeOffersItsButtonToTheStore() throws Exception {
        BadLightingSettingActivity activity = Robolectric.buildActivity(BadLightingSettingActivity.class).setup().get();
        // A version far above the app's, with force set, makes the upgrade mandatory.
        UpgradePromotionHelper.setUpgradeInfo(new UpgradeData.UpgradeInfo(new JSONObject("{\"version\":\"99.0\",\"force\":true}")));
        Dialog dialog = UpgradePromotionHelper.showUpgradeDialog(activity, false, null, null);
        View upgrade = dialog.findViewById(R.id.alertDialog_buttonPositive);
        assertNotNull(upgrade);
        assertEquals(View.VISIBLE, upgrade.getVisibility());
        // A forced upgrade offers no way to decline.
        assertFalse(dialog.findViewById(R.id.alertDialog_buttonNegative).getVisibility() == View.VISIBLE);
        upgrade.performClick();
        // The dialog stays open after the tap, and the store launch shows up as the activity's
        // next started intent.
        assertTrue(dialog.isShowing());
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }
}
