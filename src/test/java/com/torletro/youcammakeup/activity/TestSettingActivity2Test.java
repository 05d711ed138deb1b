/*
 * Robolectric tests of TestSettingActivity2, the hidden settings page: it opens with rows and a
 * disabled apply button, and its SKU testing row opens a dialog. The dialog's info switch writes
 * KEY_ENABLE_SKU_INFO to SkuTestingUtils' store and shows a value stored earlier. Restoring with
 * no backup leaves the SKU database file in place. Tests that set the key remove it at the end, so
 * each starts without a stored value.
 */
package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.torletro.youcammakeup.database.ymk.DatabaseOpenHelper;
import com.torletro.youcammakeup.unit.sku.SkuTestingUtils;
import com.pf.common.utility.FileUtils;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TestSettingActivity2Test {

    @Test
    public void secretPageOpensWithItsSettingRows() {
        // The "secret page" deep link and the settings host start it with a plain intent.
        TestSettingActivity2 activity = Robolectric.buildActivity(TestSettingActivity2.class).setup().get();
        // The IAP list must have at least one row, and apply stays disabled until something
        // changes.
        assertTrue(((ViewGroup) activity.findViewById(R.id.iap_list)).getChildCount() > 0);
        assertFalse(activity.findViewById(R.id.testSettingApplyBtn).isEnabled());
    }

    /** The row of a settings list whose text is title. */
    private static View row(ViewGroup list, String title) {
        // Only direct children are scanned, and the first row with any matching view is returned.
        // findViewsWithText matches text that contains title, ignoring case, so a row whose text
        // includes the title wins if it comes first.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            ArrayList<View> found = new ArrayList<>();
            row.findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void theSkuTestingDialogOpensAndKeepsTheInfoSwitch() {
        TestSettingActivity2 activity = Robolectric.buildActivity(TestSettingActivity2.class).setup().get();
        // The click opens the SKU testing dialog, which getLatestDialog then returns.
        row(activity.findViewById(R.id.hot_list), activity.getString(R.string.test_setting_sku_testing)).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        ((CompoundButton) dialog.findViewById(R.id.show_sku_information).findViewById(R.id.item_switch)).setChecked(true);
        // The switch change is expected to be saved right away, with no apply press.
        assertTrue(SkuTestingUtils.getLogger().getBoolean("KEY_ENABLE_SKU_INFO", false));

        // Removes the key so later tests do not start with SKU info on.
        SkuTestingUtils.getLogger().edit().remove("KEY_ENABLE_SKU_INFO").commit();
    }

    @Test
    public void theSkuTestingDialogShowsTheStoredInfoSetting() {
        // Stored before the activity is built, so the dialog must read it when it opens.
        SkuTestingUtils.getLogger().putBoolean("KEY_ENABLE_SKU_INFO", true);
        TestSettingActivity2 activity = Robolectric.buildActivity(TestSettingActivity2.class).setup().get();
        row(activity.findViewById(R.id.hot_list), activity.getString(R.string.test_setting_sku_testing)).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((CompoundButton) dialog.findViewById(R.id.show_sku_information).findViewById(R.id.item_switch)).isChecked());
        SkuTestingUtils.getLogger().edit().remove("KEY_ENABLE_SKU_INFO").commit();
    }

    @Test
    public void restoringWithNoBackupKeepsTheSkuDatabase() throws Exception {
        TestSettingActivity2 activity = Robolectric.buildActivity(TestSettingActivity2.class).setup().get();
        // Deletes any backup folder, so restore finds nothing to copy.
        FileUtils.deleteRecursively(new File(SkuTestingUtils.getBackupPath()));
        // The user's SKU database, at the path restore clears and writes.
        File db = DatabaseOpenHelper.UnionDbHelper.INSTANCE.getChannelHelper().getDatabaseFile();
        db.getParentFile().mkdirs();
        // An empty file is enough; the test checks only that the file still exists.
        db.createNewFile();
        row(activity.findViewById(R.id.hot_list), activity.getString(R.string.test_setting_sku_testing)).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.restore_data_from_sd).performClick();
        // Restore reports through a toast that comes after posted work, so this polls up to 100
        // times at 50 ms (about 5 s), running the main looper each time.
        for (int i = 0; i < 100 && ShadowToast.shownToastCount() == 0; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(ShadowToast.shownToastCount() > 0);
        assertTrue(db.exists());
    }
}
