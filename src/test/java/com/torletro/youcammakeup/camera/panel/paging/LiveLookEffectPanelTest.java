/*
 * Attaches LiveLookEffectPanel to a FragmentActivity, clicks its more button, and expects the next
 * started activity to be ExtraDownloadActivity.
 */
package com.torletro.youcammakeup.camera.panel.paging;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import androidx.fragment.app.FragmentActivity;

import com.torletro.youcammakeup.activity.ExtraDownloadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LiveLookEffectPanelTest {

    @Test
    public void theMoreButtonOpensTheEffectStore() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LiveLookEffectPanel panel = new LiveLookEffectPanel();
        // commitNow creates the panel's view before moreButton is read below.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, panel).commitNow();

        panel.moreButton.performClick();

        // Outside the web-store build the store is the extra-download page (IntentLauncher.buildBackTargetIntent).
        assertEquals(ExtraDownloadActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
