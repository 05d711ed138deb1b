/*
 * Drives the feedback flow from end to end under Robolectric. A plain host activity builds the
 * form intent, the edit screen takes typed text and an address, and its next button starts the
 * preview. The preview's send button then starts a chooser that wraps the mail intent. Robolectric
 * only records started activities, so each next screen is built by hand from the recorded intent,
 * and the preview's result is fed back to the edit screen with receiveResult.
 */
package com.torletro.beautycircle.controller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.multilayer.IntentLauncher;

@RunWith(RobolectricTestRunner.class)
public class EditFeedbackActivityTest {

    @Test
    public void aWrittenFeedbackIsPreviewedAndHandedToTheMailApp() {
        // The rate-us dialog's low rating opens the form as the builder makes it.
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        // A bare, fully set-up Activity only supplies the Context that the builder needs.
        Intent form = new IntentLauncher.FeedbackIntentBuilder(launcher)
                .withTopBarStyle(0)
                .withFeedbackConfig(EditFeedbackActivity.getFeedbackConfig())
                .build();
        ActivityController<EditFeedbackActivity> edit = Robolectric.buildActivity(EditFeedbackActivity.class, form).setup();
        ((EditText) edit.get().findViewById(R.id.feedbackDescription)).setText("The camera is dark");
        ((EditText) edit.get().findViewById(R.id.feedbackEmail)).setText("me@example.com");
        edit.get().findViewById(R.id.feedbackNext).performClick();

        // getNextStartedActivity removes the intent from the recorded queue, so it is read once
        // here and reused later as the request passed to receiveResult.
        Intent previewIntent = shadowOf(edit.get()).getNextStartedActivity();
        ActivityController<PreviewFeedbackActivity> preview = Robolectric.buildActivity(PreviewFeedbackActivity.class, previewIntent).setup();
        String shown = ((TextView) preview.get().findViewById(R.id.feedbackPreviewText)).getText().toString();
        // startsWith rather than equals: the preview text may carry more after the description,
        // the blank line and the address.
        assertTrue(shown, shown.startsWith("The camera is dark\n\nme@example.com"));

        preview.get().findViewById(R.id.feedbackSend).performClick();
        Intent chooser = shadowOf(preview.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real mail intent under EXTRA_INTENT, and that intent's body must
        // be exactly the previewed text.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(shown, mail.getStringExtra(Intent.EXTRA_TEXT));
        // Sending finishes only the preview; the edit screen stays open until the result reaches
        // it.
        assertTrue(preview.get().isFinishing());

        // The sent result closes the form too.
        shadowOf(edit.get()).receiveResult(previewIntent, Activity.RESULT_OK, null);
        assertTrue(edit.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit.get()).getResultCode());
        // Both activities are driven down to destroy, preview first.
        preview.pause().stop().destroy();
        edit.pause().stop().destroy();
    }
}
