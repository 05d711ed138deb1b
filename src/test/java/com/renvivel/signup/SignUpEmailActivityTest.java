/*
 * Opens SignUpEmailActivity as the opening tutorial does, with "me@example" passed in. It checks
 * that the field is prefilled, that sending this address shows the warning, and that the back
 * button finishes the page.
 */
package com.renvivel.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.renvivel.event.SignInPageEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SignUpEmailActivityTest {

    @Test
    public void theEmailStepChecksTheAddressBeforeAskingTheServer() {
        // The opening tutorial's e-mail sign-in button starts the page with this intent.
        Activity tutorial = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityController<SignUpEmailActivity> controller = Robolectric.buildActivity(SignUpEmailActivity.class,
                SignUpEmailActivity.createIntent(tutorial, SignInPageEvent.Source.opening_tutorial, "me@example")).setup();
        View page = controller.get().getWindow().getDecorView();
        // The third createIntent argument prefills the e-mail field.
        assertEquals("me@example", ((EditText) page.findViewById(R.id.emailEditText)).getText().toString());

        // A malformed address shows the warning instead of asking for a code.
        page.findViewById(R.id.sendVerificationCodeBtn).performClick();
        // The page treats "me@example" as malformed; the test relies on that to reach the warning.
        assertEquals(View.VISIBLE, page.findViewById(R.id.emailWarningText).getVisibility());

        page.findViewById(R.id.emailBackBtn).performClick();
        assertTrue(controller.get().isFinishing());
        // Takes the activity through the rest of its lifecycle after it was asked to finish.
        controller.pause().stop().destroy();
    }
}
