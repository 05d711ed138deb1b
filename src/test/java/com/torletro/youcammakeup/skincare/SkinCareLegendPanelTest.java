/*
 * Robolectric tests of SkinCareLegendPanel, built over a FrameLayout that holds only the six label
 * and bar views it looks up by id. TEXTURE must set the top label and give the top bar a plain
 * color, with the full bar empty. A following PORE must clear the middle label, set the bottom
 * label and switch to a gradient on the full bar, clearing the top bar. ALL must clear what an
 * earlier score set.
 */
package com.torletro.youcammakeup.skincare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.skincare.unit.SkinCareAiDaily;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.context.PfCommon;

@RunWith(RobolectricTestRunner.class)
public class SkinCareLegendPanelTest {

    private Context context;
    private FrameLayout container;

    /**
     * Sets the id before adding the view, so the panel's findViewById calls on the container find
     * it; the view is returned as its own type.
     */
    private <T extends View> T add(T view, int id) {
        view.setId(id);
        container.addView(view);
        return view;
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // PfCommon gets the application context before any panel is built.
        PfCommon.setContext(context);
        // A fresh container for each test, so backgrounds and texts from one test never reach
        // another.
        container = new FrameLayout(context);
        add(new TextView(context), R.id.legendTopTextView);
        add(new TextView(context), R.id.legendMiddleTextView);
        add(new TextView(context), R.id.legendBottomTextView);
        add(new View(context), R.id.legendFullBar);
        add(new View(context), R.id.legendTopBar);
        add(new View(context), R.id.legendBottomBar);
    }

    /**
     * Reads the current text of a legend label as a String; an unset label gives "".
     */
    private String text(int id) {
        return ((TextView) container.findViewById(id)).getText().toString();
    }

    @Test
    public void textureShowsTheSplitBarAndLaterScoresReplaceIt() {
        SkinCareLegendPanel panel = new SkinCareLegendPanel(context, container);

        panel.showScore(SkinCareAiDaily.Score.TEXTURE);
        assertEquals(context.getString(R.string.skin_care_detect_detail_legend_bumps), text(R.id.legendTopTextView));
        // TEXTURE leaves the bottom label empty.
        assertEquals("", text(R.id.legendBottomTextView));
        // TEXTURE draws its split bar with the top bar's color and no background on the full bar.
        assertNull(container.findViewById(R.id.legendFullBar).getBackground());
        assertTrue(container.findViewById(R.id.legendTopBar).getBackground() instanceof ColorDrawable);

        // The same panel is reused, so this checks that the second score replaces every part the
        // first one set.
        panel.showScore(SkinCareAiDaily.Score.PORE);
        assertEquals("", text(R.id.legendMiddleTextView));
        assertEquals(context.getString(R.string.skin_care_detect_detail_legend_mild), text(R.id.legendBottomTextView));
        assertTrue(container.findViewById(R.id.legendFullBar).getBackground() instanceof GradientDrawable);
        // Switching to PORE removes the top bar's color instead of leaving it under the gradient.
        assertNull(container.findViewById(R.id.legendTopBar).getBackground());
    }

    @Test
    public void scoreWithoutALegendClearsEverything() {
        SkinCareLegendPanel panel = new SkinCareLegendPanel(context, container);
        // TEXTURE is shown first so ALL has labels and bars to clear.
        panel.showScore(SkinCareAiDaily.Score.TEXTURE);

        panel.showScore(SkinCareAiDaily.Score.ALL);

        assertEquals("", text(R.id.legendTopTextView));
        assertNull(container.findViewById(R.id.legendTopBar).getBackground());
        // Both split bars lose their backgrounds when the score has no legend.
        assertNull(container.findViewById(R.id.legendBottomBar).getBackground());
    }
}
