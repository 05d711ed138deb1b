/*
 * Exercises the preference viewer on the app's settings file: reaching it through the test page
 * and the file list, deleting a key from a row's item dialog, refusing a word for an integer, and
 * adding a key from the top bar's popup menu. Each test writes straight to the SharedPreferences
 * file that the page shows, acts through the page's dialogs, and then checks both the stored value
 * and the page's rows. Rows are found by their key, which is set as the view tag. After dialog
 * clicks the main looper is idled so that any work queued on it has run before the checks.
 */
package com.torletro.beautycircle.controller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.beautycircle.Intents;
import com.torletro.youcammakeup.activity.ShownLayoutsTest;
import com.torletro.youcammakeup.activity.TestSettingActivity2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PreferenceInfoActivityTest {
    /**
     * Name of the settings file under test; the file list also tags that file's row with this
     * name.
     */
    private static final String SETTINGS = "YOUCAMMAKEUP_ANDROID_SETTING";

    /**
     * The application's SharedPreferences for that file; the pages under test change what is read
     * here.
     */
    private static SharedPreferences settings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
    }

    @Test
    public void theTestPagesPreferenceReaderDeletesAKey() {
        // commit writes synchronously, so both values are in place before any page loads them.
        settings().edit().putString("greeting", "hello").putBoolean("flag", true).commit();
        ActivityController<TestSettingActivity2> testPage = Robolectric.buildActivity(TestSettingActivity2.class).setup();
        ConnectionHistoryActivityTest.clickRow(testPage.get().getWindow().getDecorView(),
                testPage.get().getString(R.string.test_setting_preference_reader));
        // The intent the reader recorded is replayed into a real PreferenceListActivity.
        ActivityController<PreferenceListActivity> files = Robolectric.buildActivity(PreferenceListActivity.class,
                shadowOf(testPage.get()).getNextStartedActivity()).setup();
        // The reader's three named files stand above the folder's list.
        assertEquals(3, files.get().fixedList.getChildCount());
        // The filter field and its clear button stand over the lists, which scroll; the named files show under their title.
        ShownLayoutsTest.layOut(files.get().getWindow().getDecorView());
        ShownLayoutsTest.assertShown(files.get().findViewById(R.id.edit_filter_text));
        ShownLayoutsTest.assertShown(files.get().findViewById(R.id.edit_filter_clean));
        ShownLayoutsTest.assertShown(files.get().findViewById(R.id.fixed_title));
        ShownLayoutsTest.assertShown(files.get().fixedList.getChildAt(2));
        // canScrollVertically(1) is true only when the content reaches below the visible area, so
        // the container must overflow.
        assertTrue(files.get().findViewById(R.id.scroll_item_container).canScrollVertically(1));
        files.get().fixedList.findViewWithTag(SETTINGS).performClick();

        ActivityController<PreferenceInfoActivity> controller = Robolectric.buildActivity(PreferenceInfoActivity.class,
                shadowOf(files.get()).getNextStartedActivity()).setup();
        PreferenceInfoActivity page = controller.get();
        assertNotNull(page.filteredList.findViewWithTag("greeting"));
        page.filteredList.findViewWithTag("greeting").performClick();
        // Copy, Edit, Delete: the third deletes the key.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        ShadowLooper.idleMainLooper();

        // Checks both sides: the key is gone from the file and its row is gone from the page.
        assertFalse(settings().contains("greeting"));
        assertEquals(null, page.filteredList.findViewWithTag("greeting"));
        // Torn down in reverse order of creation.
        controller.pause().stop().destroy();
        files.pause().stop().destroy();
        testPage.pause().stop().destroy();
    }

    @Test
    public void aWordTypedForAnIntegerLeavesItsValueAndThePageOpen() {
        // An int is seeded so the editor must parse its input as an integer.
        settings().edit().putInt("openCount", 3).commit();
        // A plain Activity is enough as the starting context for Intents.openPreferenceInfo.
        Activity files = Robolectric.buildActivity(Activity.class).setup().get();
        Intents.openPreferenceInfo(files, SETTINGS);
        ActivityController<PreferenceInfoActivity> controller = Robolectric.buildActivity(PreferenceInfoActivity.class,
                shadowOf(files).getNextStartedActivity()).setup();
        PreferenceInfoActivity page = controller.get();
        page.filteredList.findViewWithTag("openCount").performClick();
        // Copy, Edit, Delete: the second opens the editor.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowLooper.idleMainLooper();
        // The latest dialog is the editor that the Edit item just opened.
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.alert_dialog_input_edit_text)).setText("three");
        edit.findViewById(R.id.alertDialog_buttonPositive).performClick();
        ShadowLooper.idleMainLooper();

        // "three" is not an integer, so the stored 3 stays; the -1 default would show if the key
        // had been removed.
        assertEquals(3, settings().getInt("openCount", -1));
        assertFalse(page.isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void theTopBarButtonAddsAKey() {
        Activity files = Robolectric.buildActivity(Activity.class).setup().get();
        Intents.openPreferenceInfo(files, SETTINGS);
        Intent opened = shadowOf(files).getNextStartedActivity();
        ActivityController<PreferenceInfoActivity> controller = Robolectric.buildActivity(PreferenceInfoActivity.class, opened).setup();
        PreferenceInfoActivity page = controller.get();

        // The right text button in the top bar opens a popup menu of add actions.
        page.findViewById(R.id.top_bar_right_text_btn).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Items are matched by their title. MenuItem has no public click, so ReflectionHelpers
        // calls the item's invoke method instead.
        for (int i = 0; i < menu.getMenu().size(); i++) {
            MenuItem item = menu.getMenu().getItem(i);
            if ("Add Integer".contentEquals(item.getTitle())) {
                ReflectionHelpers.callInstanceMethod(item, "invoke");
            }
        }
        // The add action asks for the new key's name in a dialog.
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.alert_dialog_input_edit_text)).setText("launchCount");
        name.findViewById(R.id.alertDialog_buttonPositive).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(settings().contains("launchCount"));
        // A new integer key is stored as 0; the -1 default would show if it were missing.
        assertEquals(0, settings().getInt("launchCount", -1));
        assertNotNull(page.filteredList.findViewWithTag("launchCount"));
        controller.pause().stop().destroy();
    }
}
