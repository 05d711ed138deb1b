/*
 * Checks PreferenceView.Builder. The built row shows its title in item_goto_left_text, returns its
 * value text and starts checked. When its switch, item_switch, is toggled, the change listener
 * gets the button, and PreferenceView.from maps that button back to the same row. The listener
 * stores that row in an AtomicReference so that the test can compare it after the toggle.
 */
package w;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class PreferenceViewTest {

    @Test
    public void switchRowShowsItsTitleAndValueAndIsFoundFromItsSwitch() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The lambda cannot assign a local variable, so it records the row it sees through this
        // reference.
        AtomicReference<PreferenceView> changed = new AtomicReference<>();

        PreferenceView row = new PreferenceView.Builder(activity)
                .title(R.string.dialog_Ok)
                .value("on")
                .checked(true)
                .onCheckedChange((button, isChecked) -> changed.set(PreferenceView.from(button)))
                .build();

        // The title text must equal the string resource passed to title().
        assertEquals(activity.getString(R.string.dialog_Ok),
                ((TextView) row.findViewById(R.id.item_goto_left_text)).getText().toString());
        assertEquals("on", row.getValue().toString());
        assertTrue(row.isChecked());

        ((CompoundButton) row.findViewById(R.id.item_switch)).setChecked(false);
        // CompoundButton.setChecked calls the listener before returning, so the reference is
        // already set. assertSame requires from(button) to give back this exact row, not just an
        // equal one.
        assertSame(row, changed.get());
        // The row's checked state follows its switch.
        assertFalse(row.isChecked());
    }
}
