/*
 * Shows account and credit dialogs in host activities under Robolectric with native graphics. Each
 * dialog is laid out at a width of 720 pixels and drawn to a PNG in the temp folder, and its views
 * are checked for visibility, size, text and order. Button behavior is checked too: skip runs its
 * callback and closes the notice, Got it removes the tutorial, and an error dialog shown again
 * from a new activity after the first was destroyed is a fresh one that shows.
 */
package com.renvivel.credit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.renvivel.signup.BindAccountDialogFragment;
import com.renvivel.signup.BindAccountType;
import com.renvivel.utils.YceAlertDialogType;
import com.renvivel.utils.YceDialogHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The account's notice (signed out on another device), the credits' tutorial sheet and the bind-account sheet show
 * their texts and buttons.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountDialogsShownTest {

    private static void layOutAndDraw(View root, String name) throws Exception {
        // The width is fixed at 720, while the height may grow up to 1280, so the measured height
        // is the dialog's own.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 720, root.getMeasuredHeight());
        // Math.max keeps the bitmap at least one pixel high, since createBitmap rejects a zero
        // height.
        Bitmap screen = Bitmap.createBitmap(720, Math.max(1, root.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // The picture is saved as name.png in java.io.tmpdir so the layout can be looked at by
        // eye; the tests never read it back.
        try (FileOutputStream out = new FileOutputStream(new File(System.getProperty("java.io.tmpdir"), name + ".png"))) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void assertShownWithText(View view) {
        // isShown needs the view and all its parents to be visible and attached, and a width and
        // height above zero mean layout gave it room.
        assertTrue(view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        if (view instanceof TextView) {
            // Only text views are checked for text; other views pass on visibility and size alone.
            assertTrue(((TextView) view).getText().length() > 0);
        }
    }

    @Test
    public void theSignedOutNoticeShowsItsMessageAndItsSignInAndSkipButtons() throws Exception {
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        boolean[] skipped = {false};
        // The first callback does nothing and the second sets the skipped flag, which the Skip
        // click below must trigger.
        YceDialogHelper.INSTANCE.showAlertDialog(home, YceAlertDialogType.HaveBeenSignedOut, () -> kotlin.Unit.INSTANCE,
                () -> { skipped[0] = true; return kotlin.Unit.INSTANCE; });
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The root is found through the title and laid out as a whole, so every view has a
        // position before the checks.
        View root = dialog.findViewById(R.id.title).getRootView();
        layOutAndDraw(root, "signed-out-notice");
        View title = dialog.findViewById(R.id.title);
        View content = dialog.findViewById(R.id.content);
        View signIn = dialog.findViewById(R.id.positiveBtn);
        View skip = dialog.findViewById(R.id.negativeBtn);
        for (View view : new View[] {title, content, signIn, skip}) {
            assertShownWithText(view);
        }
        // The message stands below the title, the buttons below it, Skip before Sign in.
        assertTrue(content.getTop() >= title.getBottom() && signIn.getTop() >= content.getBottom());
        // Skip's right edge is at or left of Sign in's left edge, so Skip stands to its left.
        assertTrue(skip.getRight() <= signIn.getLeft());
        skip.performClick();
        assertTrue(skipped[0]);
        // Skip both runs its callback and dismisses the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void anErrorDialogShowsAgainAfterItsActivityWasDestroyedWhileItWasOpen() {
        ActivityController<FragmentActivity> first = Robolectric.buildActivity(FragmentActivity.class).setup();
        YceDialogHelper.INSTANCE.showAlertDialog(first.get(), YceAlertDialogType.GeneralError, null, null);
        Dialog lost = ShadowDialog.getLatestDialog();
        // The first activity goes through pause, stop and destroy while its dialog is still open.
        first.pause().stop().destroy();
        FragmentActivity second = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        YceDialogHelper.INSTANCE.showAlertDialog(second, YceAlertDialogType.GeneralError, null, null);
        Dialog shown = ShadowDialog.getLatestDialog();
        // The second request must build a new dialog and show it, not hand back the one tied to
        // the destroyed activity.
        assertTrue(shown != lost && shown.isShowing());
        shown.dismiss();
        // Idling the main looper runs the pending dismiss work before the test ends.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theCreditTutorialShowsItsTitleBulletsAndGotItButton() throws Exception {
        FragmentActivity room = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CreditTutorialDialog tutorial = CreditTutorialDialog.Companion.newInstance(false);
        tutorial.show(room.getSupportFragmentManager(), "CreditTutorialDialog");
        // Showing a DialogFragment commits its transaction later; idling the looper commits it, so
        // requireView finds a view.
        ShadowLooper.idleMainLooper();
        View sheet = tutorial.requireView();
        layOutAndDraw(sheet, "credit-tutorial");
        assertShownWithText(sheet.findViewById(R.id.dialogTitle));
        ViewGroup bullets = sheet.findViewById(R.id.tutorialLayout);
        // At least five bullet rows; the second must show text and sit below the first.
        assertTrue(bullets.getChildCount() >= 5);
        View second = bullets.getChildAt(1);
        assertShownWithText(second.findViewById(R.id.tutorialText));
        assertTrue(second.getTop() >= bullets.getChildAt(0).getBottom());
        assertShownWithText(sheet.findViewById(R.id.gotItBtnText));
        // The Got it button must be at least 48 pixels high.
        assertTrue(sheet.findViewById(R.id.gotItBtn).getHeight() >= 48);
        sheet.findViewById(R.id.gotItBtn).performClick();
        ShadowLooper.idleMainLooper();
        // After the click and another looper pass the fragment is no longer added, so Got it
        // dismissed it.
        assertFalse(tutorial.isAdded());
    }

    @Test
    public void theBindAccountSheetStacksItsTitleTextAvatarAndEmailAboveItsButton() throws Exception {
        // As the settings' account row opens it for an unverified account.
        FragmentActivity settings = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Opened as BIND with an email, so the email row has text to show.
        BindAccountDialogFragment sheet = BindAccountDialogFragment.Companion.newInstance(BindAccountType.BIND, null, "me@example.com", 0L);
        sheet.show(settings.getSupportFragmentManager(), "bindAccountDialogTag");
        ShadowLooper.idleMainLooper();
        View root = sheet.requireView();
        layOutAndDraw(root, "bind-account");
        View title = root.findViewById(R.id.bindAccountTitle);
        View text = root.findViewById(R.id.bindAccountDescription);
        View avatar = root.findViewById(R.id.bindAccountAvatar);
        View email = root.findViewById(R.id.bindAccountEmail);
        View button = root.findViewById(R.id.bindAccountButton);
        // The avatar is left out of the text check; only its position is checked below.
        for (View view : new View[] {title, text, email, button}) {
            assertShownWithText(view);
        }
        assertTrue(text.getTop() >= title.getBottom() && avatar.getTop() >= text.getBottom());
        // The email stands to the right of the avatar, and the button below the avatar and at
        // least 48 pixels high.
        assertTrue(email.getLeft() >= avatar.getRight() && button.getTop() >= avatar.getBottom() && button.getHeight() >= 48);
    }
}
