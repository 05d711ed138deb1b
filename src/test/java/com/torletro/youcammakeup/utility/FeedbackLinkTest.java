package com.torletro.youcammakeup.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import com.torletro.beautycircle.controller.activity.EditFeedbackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FeedbackLinkTest {

    @Test
    public void theFeedbackLinkOpensTheFeedbackPage() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActionUrlHelper.startActivityByActionUrl("ymk://feedback", activity, new Intent(), false);
        // The store's country is asked first (the billing stand-in gives none), then the page opens.
        Intent page = null;
        // Up to 1000 rounds of 10 ms (about 10 s), idling the main looper each time so the delayed
        // start can run; if no start is recorded, page stays null and the next assertion fails.
        for (int i = 0; i < 1000 && page == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            page = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(EditFeedbackActivity.class.getName(), page.getComponent().getClassName());
        // The page it opens shows its description and e-mail fields and its Next button.
        View form = Robolectric.buildActivity(EditFeedbackActivity.class, page).setup().get().getWindow().getDecorView();
        // An explicit 720×1280 measure and layout pass gives the views real sizes; without it
        // getHeight would stay 0 and the height check would fail.
        form.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        form.layout(0, 0, 720, 1280);
        for (int id : new int[] {R.id.feedbackDescription, R.id.feedbackEmail, R.id.feedbackNext}) {
            TextView view = form.findViewById(id);
            // Each field passes if it is shown, has a height, and shows either text or a hint.
            assertTrue(view.isShown() && view.getHeight() > 0 && (view.getText().length() > 0 || view.getHint().length() > 0));
        }
    }
}
