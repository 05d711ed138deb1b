/*
 * Robolectric tests that build four kinds of screen (the consent dialog with its data collection
 * page, the email sign-up page, the developer settings page and the settings host's credit sheet)
 * and read them back as laid out. Each test sets up its activity with an ActivityController, calls
 * layOut on the window's root view so views get real sizes, then checks key views with
 * assertShown. Static state that outlives a test (GDPRUtils.dialog, stored preference keys, the
 * activity holding the cached Flutter engine) is undone in finally blocks, so a failed assertion
 * does not leak into the next test.
 */
package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.channel.BasicMessageChannel;
import app.ui.AppPreferences;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.renvivel.credit.CreditHistoryBottomSheetFragment;
import com.renvivel.event.SignInPageEvent;
import com.renvivel.signup.SignUpEmailActivity;
import com.torletro.beautycircle.controller.activity.DataCollectionActivity;
import com.torletro.youcammakeup.flutter.PigeonSettings;

import io.flutter.embedding.engine.FlutterEngineCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import w.utility.GDPRUtils;

/** A screen of each kind, read back as the user sees it: its texts, fields and buttons show with a size. */
@RunWith(RobolectricTestRunner.class)
public class ShownLayoutsTest {

    /** Lays the window's views out at its size, as a frame on the phone would. */
    public static void layOut(View root) {
        // Views keep a width and height of zero until a layout pass, so without this assertShown's
        // size check would fail. EXACTLY specs force the root to the display's full size; a
        // 320x470 display gives a 320x470 root.
        android.util.DisplayMetrics screen = root.getResources().getDisplayMetrics();
        root.measure(View.MeasureSpec.makeMeasureSpec(screen.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screen.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, screen.widthPixels, screen.heightPixels);
    }

    /**
     * isShown is true only if the view and every ancestor are VISIBLE and attached to a window.
     * The size check catches views that are visible but laid out collapsed. A TextView with empty
     * text still passes if its hint is non-empty, as with an empty EditText.
     */
    public static void assertShown(View view) {
        assertNotNull(view);
        assertTrue(view.isShown());
        assertTrue(view.getWidth() > 0 && view.getHeight() > 0);
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            assertTrue(text.getText().length() > 0 || (text.getHint() != null && text.getHint().length() > 0));
        }
    }

    @Test
    public void theConsentDialogShowsItsTextLinksBoxAndButtonsAndItsDataCollectionPage() {
        GDPRUtils.setGdprAgreed(false); // a new user, whatever consent an earlier test gave
        // The test expects that setting this activity up, with consent not yet agreed, shows the
        // dialog and keeps it in the static GDPRUtils.dialog read below.
        ActivityController<LibraryPickerActivityForIntent> controller = Robolectric.buildActivity(LibraryPickerActivityForIntent.class,
                new Intent().setClassName(RuntimeEnvironment.getApplication(), LibraryPickerActivityForIntent.class.getName())).setup();
        try {
            GDPRUtils.GdprDialog dialog = GDPRUtils.dialog;
            layOut(dialog.getWindow().getDecorView());
            // Each id must resolve inside the dialog's window; findViewById returns null for a
            // missing id, and assertShown's assertNotNull then fails.
            for (int id : new int[] {R.id.privacy_term_title, R.id.terms_of_use_btn, R.id.privacy_policy_btn, R.id.checkOption,
                    R.id.agree_btn_kor, R.id.agree_btn_text, R.id.disagree_btn}) {
                assertShown(dialog.findViewById(id));
            }
            // The agree button is a full-width row a finger can press.
            assertTrue(dialog.findViewById(R.id.agree_btn).getHeight() >= 48);

            // The shadow records started intents without launching them; getNextStartedActivity
            // hands back the oldest unread one, or null if the click started nothing.
            dialog.findViewById(R.id.agree_btn_kor).performClick();
            Intent page = shadowOf(controller.get()).getNextStartedActivity();
            assertEquals(DataCollectionActivity.class.getName(), page.getComponent().getClassName());
            // The recorded intent is replayed into a new controller to build the page the click
            // would have opened.
            Activity dataCollection = Robolectric.buildActivity(DataCollectionActivity.class, page).setup().get();
            layOut(dataCollection.getWindow().getDecorView());
            assertShown(dataCollection.findViewById(R.id.collection_data_content_layout));
        } finally {
            // Ends the picker's lifecycle and clears the static dialog, so a later test cannot
            // find this dialog. It also removes the two request-time keys, so stored state matches
            // a fresh start.
            controller.pause().stop().destroy();
            GDPRUtils.dialog = null;
            AppPreferences.getPrefs().edit().remove("TERMS_OF_SERVICE_LAST_REQUEST_TIME").remove("PRIVACY_POLICY_LAST_REQUEST_TIME").commit();
        }
    }

    @Test
    public void theEmailPageShowsItsFieldSendButtonAndTheTermsLinks() {
        // A bare Activity is used only as the Context that buildIntent needs.
        Activity tutorial = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityController<SignUpEmailActivity> controller = Robolectric.buildActivity(SignUpEmailActivity.class,
                SignUpEmailActivity.buildIntent(tutorial, SignInPageEvent.Source.setting, null)).setup();
        // Runs main-looper tasks due within the next 100 ms, so work the page posts during setup
        // lands before it is measured.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        View page = controller.get().getWindow().getDecorView();
        layOut(page);
        assertShown(page.findViewById(R.id.emailEditText));
        assertShown(page.findViewById(R.id.sendVerificationCodeBtn));
        assertShown(page.findViewById(R.id.emailBackBtn));
        // The terms text holds the two addresses as links (a build from another store hides it).
        TextView terms = page.findViewById(R.id.registerDescriptionText);
        // The cast throws if the text is not Spanned, which fails the test; getSpans over the
        // whole length must find exactly two ClickableSpans.
        assertEquals(2, ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class).length);
        controller.pause().stop().destroy();
    }

    @Test
    public void theDeveloperScreensSectionsShowTheirRowsAndTheListScrolls() {
        ActivityController<TestSettingActivity2> controller = Robolectric.buildActivity(TestSettingActivity2.class).setup();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        TestSettingActivity2 screen = controller.get();
        layOut(screen.getWindow().getDecorView());
        assertShown(screen.findViewById(R.id.auto_test_text));
        // The checks below read the row list's children and its parent chain, so they depend on
        // its structure and not only on its ids.
        LinearLayout rows = screen.findViewById(R.id.auto_test_list);
        assertEquals(LinearLayout.VERTICAL, rows.getOrientation());
        View firstRow = rows.getChildAt(0);
        assertShown(firstRow);
        assertShown(firstRow.findViewById(R.id.item_goto_left_text));
        // Its switch is a box a finger can press.
        View box = firstRow.findViewById(R.id.item_switch);
        // getWidth and getHeight are in pixels, so 48 here is 48 px, which equals 48 dp only at
        // density 1.
        assertTrue(box.isShown() && box.getWidth() >= 48 && box.getHeight() >= 48);
        // The rows stand one under the other, and the page scrolls to the ones below.
        assertTrue(rows.getChildAt(1).getTop() >= firstRow.getBottom());
        // The ScrollView is expected to be the list's grandparent; any other view there makes the
        // cast throw.
        ScrollView list = (ScrollView) ((ViewGroup) rows.getParent()).getParent();
        // canScrollVertically(1) is true only when the laid-out content is taller than the
        // ScrollView, so enough rows must exist to overflow the display.
        assertTrue(list.canScrollVertically(1));
        // A section's title folds its rows away.
        screen.findViewById(R.id.auto_test_text).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Folding is checked on the list's layout params, not its measured height, because the
        // test does not lay the page out again after the click.
        assertEquals(0, rows.getLayoutParams().height);
        assertShown(screen.findViewById(R.id.testSettingApplyBtn));
        controller.pause().stop().destroy();
    }

    @Test
    public void theSettingsCreditRowOpensTheCreditHistorySheet() {
        // Set before setup so the activity sees mounted external storage from its first lifecycle
        // call.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<SettingsFlutterActivity> controller = Robolectric.buildActivity(SettingsFlutterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingsFlutterActivity.class)).setup();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        try {
            // Sends performAction with ["credit_summary", null] on the engine cached as
            // "settings", as the Dart side would; get returns null if setup cached no such engine.
            // The reply is ignored.
            new BasicMessageChannel<>(FlutterEngineCache.getInstance().get("settings").getDartExecutor(),
                    "dev.flutter.pigeon.pf_flutter_common.SettingsCallbackApi.performAction",
                    PigeonSettings.SettingsCallbackApi.getCodec())
                    .send(new ArrayList<>(Arrays.asList("credit_summary", null)), reply -> { });
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Fragment sheet = controller.get().getSupportFragmentManager().findFragmentByTag("CreditHistoryBottomSheetFragment");
            assertTrue(sheet instanceof CreditHistoryBottomSheetFragment);
            // The sheet is a dialog in its own window, so that window's root is laid out, not the
            // activity's.
            layOut(((CreditHistoryBottomSheetFragment) sheet).requireDialog().getWindow().getDecorView());
            View view = sheet.requireView();
            assertShown(view.findViewById(R.id.creditValue));
            assertShown(view.findViewById(R.id.subscribeValue));
            assertShown(view.findViewById(R.id.payAsYouGoValue));
            view.findViewById(R.id.creditSettingsCloseBtn).performClick();
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // After the close click and an idle, the fragment must be removed from its manager.
            assertFalse(sheet.isAdded());
        } finally {
            // Runs even when an assertion fails, so the activity and its engine's host do not
            // outlive the test.
            controller.pause().stop().destroy();
        }
    }
}
