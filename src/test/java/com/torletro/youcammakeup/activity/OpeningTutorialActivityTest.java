/*
 * Tests the opening tutorial under Robolectric. One test checks the page indicator dots and the
 * Skip button as laid over the pager. The other checks that Skip finishes the tutorial and
 * launches the launcher. Each test builds the activity from an intent carrying one extra and runs
 * it through setup.
 */
package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OpeningTutorialActivityTest {

    @Test
    public void theSplashsTutorialOpensWithADotPerPage() {
        // The intent SplashActivity.createOpeningTutorialIntent builds.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OpeningTutorialActivity.class)
                .putExtra("skip_promote_subscription_for_new_user", false);
        OpeningTutorialActivity activity = Robolectric.buildActivity(OpeningTutorialActivity.class, intent).setup().get();

        ViewPager pager = activity.findViewById(R.id.tutorialPager);
        LinearLayout dots = activity.findViewById(R.id.bc_view_indicator);
        // One dot fewer than pages: the last page gets none.
        assertEquals(pager.getAdapter().getCount() - 1, dots.getChildCount());
        assertTrue(dots.getChildAt(0) instanceof ImageView);
        // The dots and the Skip button show over the pages, Skip with its word at a finger's height.
        ViewGroup page = (ViewGroup) pager.getParent();
        // indexOfChild gives -1 for a view that isn't a direct child, so this also requires the
        // dots to share the pager's parent. A higher index draws later, which puts the dots on top
        // of the pager.
        assertTrue(dots.isShown() && dots.getHeight() > 0 && page.indexOfChild(dots) > page.indexOfChild(pager));
        TextView skip = activity.findViewById(R.id.tutorialSkipBtn);
        assertEquals("Skip", skip.getText().toString());
        // Here 48 is compared against the height in pixels.
        assertTrue(skip.isShown() && skip.getWidth() > 0 && skip.getHeight() >= 48 && page.indexOfChild(skip) > page.indexOfChild(pager));
    }

    @Test
    public void theTutorialStaysOnItsPagesUntilSkipLeavesForTheLauncher() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OpeningTutorialActivity.class)
                .putExtra("is_from_splash", true);
        OpeningTutorialActivity activity = Robolectric.buildActivity(OpeningTutorialActivity.class, intent).setup().get();

        // The tutorial must not finish itself during setup, even when it is opened from the
        // splash.
        assertFalse(activity.isFinishing());
        assertTrue(activity.findViewById(R.id.tutorialPager).isShown());
        activity.findViewById(R.id.tutorialSkipBtn).performClick();
        assertTrue(activity.isFinishing());
        Intent next;
        // This skips started intents that carry no explicit component. It stops at the first one
        // naming a class, or at null when none are left.
        do {
            next = shadowOf(activity).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        assertEquals(LauncherActivity.class.getName(), next.getComponent().getClassName());
    }
}
