/*
 * Checks the text of the credits-added toast, which is built in a plain activity and shown as a
 * dialog: with an email the message names it, without one it names the account.
 */
package com.renvivel.credit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BuyCreditToastTest {

    private static String shownText(String email) {
        // Each call builds a fresh activity, so the two tests do not share a host.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new BuyCreditToast(activity, 5, email).show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog must be showing right after show, before the looper runs.
        assertTrue(dialog.isShowing());
        // Over the undimmed screen, the message stands on a dark strip of its own.
        shadowOf(Looper.getMainLooper()).idle();
        // Width, height and background are checked only after the main looper has run, once layout
        // has taken place.
        TextView message = dialog.findViewById(R.id.buyCreditToastText);
        assertTrue(message.isShown() && message.getWidth() > 0 && message.getHeight() > 0 && message.getBackground() != null);
        return message.getText().toString();
    }

    @Test
    public void creditsAddedToastNamesTheBoundEmailFromItsLayoutAndString() {
        // Both the count 5 and the email are put into the message.
        assertEquals("5 credits added to a@b.example", shownText("a@b.example"));
    }

    @Test
    public void withoutABoundEmailTheToastNamesTheAccount() {
        // A null email switches to the wording that names the account.
        assertEquals("5 credits added to your account", shownText(null));
    }
}
