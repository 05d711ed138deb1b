/*
 * One Robolectric test opens the country picker, chooses a country other than the current one,
 * confirms it in a dialog, and checks that the app's locale code changes and that the picker
 * finishes. The stored locale is saved at the start and written back in a finally block, together
 * with tearing down the activity, so later tests see the original region even when an assertion
 * fails. findList searches the fragment's views depth first for the list, since the list is not
 * looked up by id.
 */
package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.beautycircle.controller.fragment.CountryPickerFragment;
import com.torletro.youcammakeup.utility.LocaleUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import country.CountryInfo;

@RunWith(RobolectricTestRunner.class)
public class CountryPickerActivityTest {

    @Test
    public void aConfirmedCountryBecomesTheAppsLocaleAndClosesThePicker() throws Exception {
        // LocaleUtils keeps its code outside the activity, so it is saved here and restored in the
        // finally block.
        String before = LocaleUtils.getLocaleCode();
        ActivityController<CountryPickerActivity> controller = Robolectric.buildActivity(CountryPickerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CountryPickerActivity.class)).setup();
        CountryPickerActivity picker = controller.get();
        try {
            CountryPickerFragment page = (CountryPickerFragment) picker.getSupportFragmentManager()
                    .findFragmentById(R.id.country_picker_scroll_content);
            // The fragment's list is found by searching its views, not by an id.
            ListView list = findList(page.requireView());
            // Each country is a row a finger can press.
            ShownLayoutsTest.layOut(picker.getWindow().getDecorView());
            ShownLayoutsTest.assertShown(list.getChildAt(0).findViewById(R.id.country_name));
            // Raw pixel height, with no density scaling.
            assertTrue(list.getChildAt(0).getHeight() >= 48);
            int position = 0;
            // The list shows the app's countries in their order.
            while (CountryInfo.COUNTRIES.get(position).getLocaleCode().equals(before)) {
                position++;
            }
            String chosen = CountryInfo.COUNTRIES.get(position).getLocaleCode();
            // Position is also passed as the row id, and the row is taken as the child at the same
            // index, which matches only while that row is laid out from the top of the list.
            list.performItemClick(list.getChildAt(position), position, position);

            Dialog confirm = ShadowDialog.getLatestDialog();
            assertTrue(confirm.isShowing());
            // Confirming in the dialog's positive button stores the choice and starts closing the
            // picker.
            confirm.findViewById(R.id.alertDialog_buttonPositive).performClick();
            // Polls for up to 5 s, in 100 ms steps, for the picker to finish.
            for (int i = 0; i < 50 && !picker.isFinishing(); i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }

            assertEquals(chosen, LocaleUtils.getLocaleCode());
            assertTrue(picker.isFinishing());
        } finally {
            // Written back before the activity is destroyed, so the next test starts with the
            // original region.
            LocaleUtils.saveRegionCode(before);
            controller.pause().stop().destroy();
        }
    }

    /**
     * Returns the first ListView in depth-first child order, or null when there is none; a root
     * that is neither a ListView nor a ViewGroup fails at the cast.
     */
    private static ListView findList(android.view.View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        android.view.ViewGroup group = (android.view.ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            // Only child ViewGroups are searched further; a plain view below the root is never a
            // ListView, since a ListView is itself a ViewGroup.
            if (group.getChildAt(i) instanceof android.view.ViewGroup) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
