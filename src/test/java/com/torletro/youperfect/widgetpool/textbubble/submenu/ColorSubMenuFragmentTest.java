/*
 * Checks that ColorSubMenuFragment opened with showBorderFirst selects the border tab, shows the
 * border grid and sets the opacity seek bar to the border opacity. Clicking the fill tab then
 * shows the fill grid and the fill opacity. The fields are set before the fragment is added,
 * because its view is built during commitNow.
 */
package com.torletro.youperfect.widgetpool.textbubble.submenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorSubMenuFragmentTest {

    @Test
    public void openedOnTheBorderItShowsTheBorderTabGridAndOpacityAndItsFillTabSwitchesBack() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ColorSubMenuFragment fragment = new ColorSubMenuFragment();
        fragment.showBorderFirst = true;
        fragment.fillOpacity = 40;
        fragment.borderOpacity = 70;
        // commitNow runs the transaction synchronously on a set-up activity, so requireView works
        // on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        View root = fragment.requireView();
        SeekBar opacity = root.findViewById(R.id.colorSelectOpacitySeekBar);
        assertTrue(root.findViewById(R.id.colorSelectBorderTab).isSelected());
        assertEquals(View.VISIBLE, root.findViewById(R.id.colorSelectBorderGridView).getVisibility());
        // One seek bar serves both tabs: it shows 70 for the border, then 40 after switching to
        // fill.
        assertEquals(70, opacity.getProgress());

        root.findViewById(R.id.colorSelectFillTab).performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.colorSelectGridView).getVisibility());
        assertEquals(40, opacity.getProgress());
    }
}
