/*
 * Inflates the countdown digit layout and checks that CountdownDigitBinding, built on that root,
 * exposes the root and the views under it with the expected ids and parent links.
 */
package app.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.LayoutInflater;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CountdownDigitBindingTest {

    @Test
    public void bindsEachHalfWithItsText() {
        View root = LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.view_countdown_clock_digit, null, false);

        // A null first argument still gives a working binding, as the asserts below show.
        CountdownDigitBinding binding = new CountdownDigitBinding(null, root);

        assertSame(root, binding.getRoot());
        assertEquals(R.id.frontUpperText, binding.frontUpperText.getId());
        // Each text sits inside its own half, so the parent checks confirm the binding took views
        // from the right place in the nesting and did not just match ids.
        assertSame(binding.frontUpper, binding.frontUpperText.getParent());
        assertSame(binding.backLower, binding.backLowerText.getParent());
        assertEquals(R.id.digitDivider, binding.digitDivider.getId());
    }
}
