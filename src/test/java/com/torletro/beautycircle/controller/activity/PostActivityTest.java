/*
 * Opens the post page the way the advisor's result rows do, with post id 42 both in the extras and
 * in a link URI built from the appscheme_ybc string. It then checks that the back button shows,
 * that the general bottom bar is hidden, and that a click on back finishes the page.
 */
package com.torletro.beautycircle.controller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.activity.AiBaPostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PostActivityTest {

    @Test
    public void thePostPageOfAnAdvisorResultClosesByItsBackButton() {
        // The AI advisor's result rows open a post as AiResultPageAdapter's openPost does.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AiBaPostActivity.class)
                .putExtra("PostId", 42L)
                .putExtra("ShowTopPanel", true)
                .putExtra("ScrollPosition", 0)
                .putExtra("ForceHideRelatedPost", false)
                .setData(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.appscheme_ybc) + "://post/42"));
        // setup() runs create, start and resume, so the views exist before they are looked up.
        ActivityController<AiBaPostActivity> controller = Robolectric.buildActivity(AiBaPostActivity.class, intent).setup();
        View back = controller.get().findViewById(R.id.backButton);
        assertEquals(View.VISIBLE, back.getVisibility());
        assertEquals(View.GONE, controller.get().findViewById(R.id.general_bottom_bar).getVisibility());

        // performClick runs the listener at once, so isFinishing can be checked without idling the
        // looper.
        back.performClick();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
    }
}
