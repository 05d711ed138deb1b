/*
 * Robolectric tests of TutorialPanel's guide, checked through the callbacks it makes on its
 * EyePointListener. addPanel builds the panel with its show flag and sets a Recorder as the
 * callback. It then commits the fragment and drains the main looper, so the calls made on start-up
 * are already logged. With show true, five clicks on the panel's first button must give the full
 * show/hide sequence, ending in finish and enableBack, with the panel removed. With show false,
 * the panel only re-enables back and removes itself, and a later resumeGuide logs nothing more.
 */
package com.torletro.youcammakeup.regrouping.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import torvinor.EyePointListener;

@RunWith(RobolectricTestRunner.class)
public class TutorialPanelTest {

    /** Records the guide calls the panel makes, in order. */
    private static final class Recorder implements EyePointListener {
        /**
         * Names are appended in call order, so the test's equality check fails on any missing,
         * extra or reordered callback.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * Only the looks tab returns a point; every other point getter returns null, and the walk
         * through all tabs still has to pass with those nulls.
         */
        public Point getLooksTabPoint() { return new Point(10, 20); }
        public Point getMakeupTabPoint() { return null; }
        public void showLooksGuide() { calls.add("showLooks"); }
        public void hideLooksGuide() { calls.add("hideLooks"); }
        public void showMakeupGuide() { calls.add("showMakeup"); }
        public void hideMakeupGuide() { calls.add("hideMakeup"); }
        public void showBeautifyGuide() { calls.add("showBeautify"); }
        public void hideBeautifyGuide() { calls.add("hideBeautify"); }
        public void showStoreGuide() { calls.add("showStore"); }
        public void finishGuide() { calls.add("finish"); }
        public void disableBackAction() { calls.add("disableBack"); }
        public void enableBackAction() { calls.add("enableBack"); }
        public void enableReshapeInteraction() { calls.add("enableReshape"); }
        public void disableReshapeInteraction() { calls.add("disableReshape"); }
        public Point getReshapeFirstPoint() { return null; }
        public Point getReshapeSecondPoint() { return null; }
        public Point getBeautifyTabPoint() { return null; }
        public Point getStoreTabPoint() { return null; }
    }

    /**
     * Depth-first search in child order: it returns the view itself if it is a Button, otherwise
     * the first Button found in any descendant, or null when the tree holds none.
     */
    private static Button findButton(View view) {
        if (view instanceof Button) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static TutorialPanel addPanel(FragmentActivity activity, boolean show, Recorder recorder) {
        TutorialPanel panel = new TutorialPanel(show);
        // The callback is set before the fragment is committed, so calls made while the panel
        // attaches are recorded, such as the lone enableBack in the seen-guide case.
        panel.setCallback(recorder);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, panel).commitNow();
        // commitNow attaches the fragment synchronously; idling runs whatever the panel posted to
        // the main looper during start-up.
        shadowOf(Looper.getMainLooper()).idle();
        return panel;
    }

    @Test
    public void guideWalksEveryTabThenFinishesAndLeaves() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Recorder recorder = new Recorder();
        TutorialPanel panel = addPanel(activity, true, recorder);
        Button next = findButton(panel.requireView());
        // The same button is clicked five times. The expected list has the five hides,
        // enableReshape, disableReshape, showStore and finish after the opening disableBack and
        // showLooks.
        for (int i = 0; i < 5; i++) {
            next.performClick();
        }
        // Idling lets posted work, including the panel's removal, run before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("disableBack", "showLooks", "hideLooks", "showMakeup", "hideMakeup", "showBeautify",
                "hideBeautify", "enableReshape", "disableReshape", "showStore", "finish", "enableBack"), recorder.calls);
        // After finishing, the panel is no longer attached to the activity.
        assertFalse(panel.isAdded());
    }

    @Test
    public void seenGuideOnlyUnlocksBackAndLeaves() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Recorder recorder = new Recorder();
        TutorialPanel panel = addPanel(activity, false, recorder);

        assertEquals(List.of("enableBack"), recorder.calls);
        assertFalse(panel.isAdded());
        // resumeGuide on a panel that has already left must not reach the callback, so the log
        // keeps its single entry.
        panel.resumeGuide();
        assertTrue(recorder.calls.size() == 1);
    }
}
