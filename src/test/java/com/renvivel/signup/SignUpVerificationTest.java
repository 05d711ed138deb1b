/*
 * Puts SignUpEmailActivity into its code step by calling showVerification. It checks that continue
 * gets a click listener only once all six boxes hold a digit. It also checks that back returns to
 * the e-mail step instead of closing the page.
 */
package com.renvivel.signup;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.renvivel.event.SignInPageEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SignUpVerificationTest {

    @Test
    public void theCodeStepWaitsForSixDigitsAndCancelGoesBackToTheEmail() {
        Activity tutorial = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityController<SignUpEmailActivity> controller = Robolectric.buildActivity(SignUpEmailActivity.class,
                SignUpEmailActivity.createIntent(tutorial, SignInPageEvent.Source.opening_tutorial, "me@example.com")).setup();
        SignUpEmailActivity activity = controller.get();
        // What the e-mail step's collector does once the server has sent a code.
        activity.showVerification("me@example.com", "unique");
        ShadowLooper.idleMainLooper();

        ViewGroup boxes = activity.findViewById(R.id.verificationCodeLayout);
        // Before any digit is typed, continue has no listener, so a click would do nothing.
        assertFalse(activity.findViewById(R.id.continueBtn).hasOnClickListeners());
        // Fills the boxes with 0 to 5, one digit each.
        for (int i = 0; i < 6; i++) {
            ((EditText) boxes.getChildAt(i)).setText(String.valueOf(i));
        }
        // After the sixth digit, continue has a listener.
        assertTrue(activity.findViewById(R.id.continueBtn).hasOnClickListeners());

        activity.findViewById(R.id.emailBackBtn).performClick();
        ShadowLooper.idleMainLooper();
        // The code boxes are gone, yet the activity is not finishing. Back from the code step only
        // goes back to the e-mail step, whereas back from the e-mail step closes the page.
        assertNull(activity.findViewById(R.id.verificationCodeLayout));
        assertFalse(activity.isFinishing());
        controller.pause().stop().destroy();
    }
}
