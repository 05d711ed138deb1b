/*
 * A Robolectric test drives the launcher's bottom bar inside a small host activity. The host
 * inflates a layout holding the bar fragment and writes each tab callback as a word, so a click
 * order can be checked as one string. The test then turns the history red dot on through the
 * fragment and reads the dot's visibility.
 */
package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BottomBarFragmentTest {

    public static class Host extends FragmentActivity implements BottomBarFragment.BottomBarFragmentListener {
        /**
         * Each callback appends its word and a trailing space, so a History tap then a Home tap
         * read "history home ".
         */
        final StringBuilder taps = new StringBuilder();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_ymkbc_main_cl);
        }

        @Override public void onHomeTabSelected() { taps.append("home "); }
        @Override public void onAiToolsTabSelected() { taps.append("tools "); }
        @Override public void onAiAgentTabSelected() { taps.append("agent "); }
        @Override public void onHistoryTabSelected() { taps.append("history "); }
    }

    @Test
    public void tabsReachTheHostAndTheHistoryDotFollowsTheFlag() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // The bar is not added by the test; it comes from the inflated layout and is found by its
        // container id.
        BottomBarFragment bar = (BottomBarFragment) host.getSupportFragmentManager().findFragmentById(R.id.fragment_bottombar_panel_new);

        host.findViewById(R.id.launcherBottomBarHistory).performClick();
        host.findViewById(R.id.launcherBottomBarHome).performClick();
        assertEquals("history home ", host.taps.toString());

        View dot = host.findViewById(R.id.launcherBottomBarHistoryRedDot);
        // The dot starts hidden, so the VISIBLE check below shows the flag itself changed it.
        assertEquals(View.GONE, dot.getVisibility());
        bar.setHistoryRedDotVisible(true);
        assertEquals(View.VISIBLE, dot.getVisibility());
    }
}
