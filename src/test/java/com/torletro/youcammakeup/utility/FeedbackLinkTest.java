package com.torletro.youcammakeup.utility;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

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
        for (int i = 0; i < 200 && page == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            page = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(EditFeedbackActivity.class.getName(), page.getComponent().getClassName());
    }
}
