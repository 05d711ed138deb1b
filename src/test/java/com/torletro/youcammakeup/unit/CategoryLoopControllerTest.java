/*
 * Checks that CategoryLoopController, set up on a layout with the category bar and a TextLoopView,
 * reports the category the user taps. The anonymous subclass gives three categories, shows three
 * at once, starts on the last one and records each string id passed to onCategorySelected. A tap
 * on the right side of the loop should select the next category, and from the last one that wraps
 * round to the first.
 */
package com.torletro.youcammakeup.unit;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import w.TextLoopView;

@RunWith(RobolectricTestRunner.class)
public class CategoryLoopControllerTest {

    @Test
    public void tappingTheRightNeighbourSelectsTheNextCategoryAndWrapsAround() {
        // The built and set-up activity gives the views a window, so they can be laid out and can
        // take touches.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        View bar = new View(activity);
        // The controller is handed only root, so the bar and the loop carry the ids it looks for.
        bar.setId(R.id.editingCategoryBar);
        TextLoopView loop = new TextLoopView(activity, null);
        loop.setId(R.id.categoryLoopView);
        root.addView(bar);
        // The loop is 300 by 60 px, so the tap at x 250 falls in the right third, where the right
        // neighbour shows when three items fit the width.
        root.addView(loop, new LinearLayout.LayoutParams(300, 60));
        activity.setContentView(root, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Only calls made after this point are collected. The single entry checked at the end
        // shows that setup reported no selection for the default index.
        List<Integer> selected = new ArrayList<>();

        new CategoryLoopController(root) {
            @Override
            public List<CategoryItem> createCategories() {
                return Arrays.asList(new CategoryItem(R.string.beautifier_complexion), new CategoryItem(R.string.beautifier_eye_brow),
                        new CategoryItem(R.string.beautifier_lip_stick));
            }

            @Override
            public void onCategorySelected(CategoryItem category, boolean fromUser) {
                selected.add(category.stringResId);
            }

            @Override
            public float getDisplayCount() {
                return 3;
            }

            @Override
            public int getDefaultIndex() {
                // Index 2 is the last of the three categories, so the next one wraps to index 0,
                // complexion.
                return 2;
            }
        }.setup();
        // Runs what setup posted to the main looper, so the loop is in its starting state before
        // the tap.
        ShadowLooper.idleMainLooper();

        long now = SystemClock.uptimeMillis();
        // A down and an up at the same time and point make a tap, not a drag. y 30 is half the
        // loop's 60 px height.
        loop.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 250, 30, 0));
        loop.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 250, 30, 0));

        assertEquals(Arrays.asList(R.string.beautifier_complexion), selected);
    }
}
