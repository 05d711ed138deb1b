package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.LinearLayout;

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
    }
}
