/*
 * Checks ColorChooser against a hand-built row of five items, each a frame holding a colour view
 * and followed by a sibling arrow view, using the id lists that ColorChooser exposes. The test
 * sets two colours, then selects an item, shows its arrow and clicks it. After each step it reads
 * visibilities and the listener's log to check the chooser's state.
 */
package app.colorpicker2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.pf.ymk.model.YMKPrimitiveData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import w.RoundedColorView;

@RunWith(RobolectricTestRunner.class)
public class ColorChooserTest {

    /**
     * Builds five item and arrow pairs as siblings in one row; ColorChooser.colorChooserIds and
     * colorArrowIds must each hold at least five ids, or get(i) throws.
     */
    private static LinearLayout chooserView(Context context) {
        LinearLayout root = new LinearLayout(context);
        for (int i = 0; i < 5; i++) {
            FrameLayout item = new FrameLayout(context);
            item.setId(ColorChooser.colorChooserIds.get(i));
            RoundedColorView color = new RoundedColorView(context, null);
            color.setId(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.colorView);
            item.addView(color);
            root.addView(item);
            View arrow = new View(context);
            arrow.setId(ColorChooser.colorArrowIds.get(i));
            root.addView(arrow);
        }
        return root;
    }

    @Test
    public void showsOneItemPerColorAndReportsClicksOnASelectedItem() {
        LinearLayout root = chooserView(RuntimeEnvironment.getApplication());
        final List<String> clicks = new ArrayList<>();
        ColorChooser chooser = new ColorChooser.Builder(root)
                .setColorListener((index, wasActivated) -> clicks.add(index + ":" + wasActivated))
                .build();

        // There are two colours for five items, so items 0 and 1 should show and the rest should
        // be gone; the next two asserts check the boundary at indexes 1 and 2.
        chooser.setColors(Arrays.asList(new YMKPrimitiveData.MakeupColor(0xFFFF0000), new YMKPrimitiveData.MakeupColor(0xFF00FF00)));
        assertEquals(View.VISIBLE, chooser.colorItems.get(1).itemView.getVisibility());
        assertEquals(View.GONE, chooser.colorItems.get(2).itemView.getVisibility());

        // Selecting the item and showing its arrow first makes the click below land on an item
        // that is already selected.
        chooser.selectItem(1);
        chooser.showArrow(1);
        assertEquals(View.VISIBLE, chooser.arrowViews.get(1).getVisibility());
        // Clicking the selected item should report index 1 with wasActivated true, clear the
        // selection to -1 and hide the arrow as INVISIBLE rather than GONE, so it still takes up
        // its space.
        chooser.colorItems.get(1).itemView.performClick();

        assertEquals(Arrays.asList("1:true"), clicks);
        assertEquals(-1, chooser.getSelectedIndex());
        assertEquals(View.INVISIBLE, chooser.arrowViews.get(1).getVisibility());
        // Item 0 was never clicked but still has a click listener, so listeners are set on items
        // other than the selected one.
        assertTrue(chooser.colorItems.get(0).itemView.hasOnClickListeners());
    }
}
