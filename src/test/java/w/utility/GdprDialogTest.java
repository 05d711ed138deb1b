/*
 * Drives, through Robolectric, the consent dialog that LibraryPickerActivityForIntent opens on
 * start. The tests tick the data collection box before agreeing, agree to changed terms, and open
 * the terms page. Each test gets the picker from startPicker, which asserts that the dialog is up.
 * tearDown then destroys the activity and resets GDPRUtils' agreement, static dialog, after-agree
 * runnable and stored request times, so the next test starts with no consent.
 */
package w.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.activity.LibraryPickerActivityForIntent;
import com.torletro.youcammakeup.activity.WebViewerExActivity;

import app.ui.AppPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The privacy consent that the photo picker for another app shows to a user who has not agreed yet. */
@RunWith(RobolectricTestRunner.class)
public class GdprDialogTest {
    /**
     * Set by startPicker. tearDown uses it with no null check, so every new test must call
     * startPicker.
     */
    private ActivityController<LibraryPickerActivityForIntent> controller;

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        GDPRUtils.setGdprAgreed(false);
        // Clearing the static reference makes the next test read the dialog that its own picker
        // opens.
        GDPRUtils.dialog = null;
        GDPRUtils.setAfterAgreeRunnable(null);
        // The dialog's document requests store their times in the app's preferences, which outlive the test.
        AppPreferences.getPrefs().edit().remove("TERMS_OF_SERVICE_LAST_REQUEST_TIME").remove("PRIVACY_POLICY_LAST_REQUEST_TIME").commit();
    }

    private LibraryPickerActivityForIntent startPicker() {
        // setup() takes the activity through create, start and resume, and the dialog must already
        // be showing by then.
        controller = Robolectric.buildActivity(LibraryPickerActivityForIntent.class, new Intent().setClassName(
                RuntimeEnvironment.getApplication(), LibraryPickerActivityForIntent.class.getName())).setup();
        assertTrue(GDPRUtils.isDialogShowing());
        return controller.get();
    }

    @Test
    public void agreeingAfterTheDataCollectionBoxKeepsTheConsentAndClosesTheDialog() {
        startPicker();
        GDPRUtils.GdprDialog dialog = GDPRUtils.dialog;
        // The agree button waits for the data collection box.
        dialog.findViewById(R.id.agree_btn).performClick();
        // needsDialog is still true, so the first click stored no consent.
        assertTrue(GDPRUtils.needsDialog());
        dialog.findViewById(R.id.check_collection).performClick();
        dialog.findViewById(R.id.agree_btn).performClick();
        // Idling the main looper for a second lets work posted from the click, including work
        // delayed up to that long, run before isShowing is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(dialog.isShowing());
        assertFalse(GDPRUtils.needsDialog());
    }

    @Test
    public void agreeingToChangedTermsSavesTheConsentAndClosesTheDialogBeforeTheAfterAgreeStep() {
        // With this flag stored before the picker starts, a single agree click is expected to
        // succeed without the data collection box being ticked.
        AppPreferences.getPrefs().edit().putBoolean("PREF_KEY_CONTENT_CHANGED_TERMS", true).commit();
        // The runnable records, at the moment it runs, whether consent is saved and whether the
        // dialog is still up.
        boolean[] seen = new boolean[2];
        GDPRUtils.setAfterAgreeRunnable(() -> {
            seen[0] = GDPRUtils.isAgreed();
            seen[1] = GDPRUtils.isDialogShowing();
        });
        startPicker();
        GDPRUtils.GdprDialog dialog = GDPRUtils.dialog;
        dialog.findViewById(R.id.agree_btn).performClick();
        // No looper idling happens here, so the after-agree step must have run during the click
        // itself, after consent was saved and the dialog closed.
        assertTrue(seen[0]);
        assertFalse(seen[1]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theTermsLinkOpensTheTermsPageAndTheDialogStays() {
        LibraryPickerActivityForIntent picker = startPicker();
        GDPRUtils.dialog.findViewById(R.id.terms_of_use_btn).performClick();
        // Idling lets the shadow record the page activity that the click started.
        shadowOf(Looper.getMainLooper()).idle();
        Intent page = shadowOf(picker).getNextStartedActivity();
        assertEquals(WebViewerExActivity.class.getName(), page.getComponent().getClassName());
        // The page receives its title through the "Title" extra.
        assertEquals(picker.getString(R.string.term_of_use), page.getStringExtra("Title"));
        assertTrue(GDPRUtils.isDialogShowing());
    }
}
