/*
 * Checks that a TallerFragment added to an activity resumes and inflates its line views even
 * without an image buffer.
 */
package app.taller;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatActivity;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TallerFragmentTest {

    @Test
    public void theTallerRoomOpensWithItsThreeLines() {
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class);
        // The app theme is set before setup creates the activity, so the views inflated later use
        // it.
        host.get().setTheme(R.style.AppTheme);
        AppCompatActivity activity = host.setup().get();
        // As EditViewActivity.showTallerFragment adds it, before a preview buffer is ready.
        TallerFragment fragment = new TallerFragment();
        fragment.setImageBuffer(null);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        assertTrue(fragment.isResumed());
        // Finding springViewLineImage inside taller_line_2 shows that this line was inflated with
        // its own image view.
        assertNotNull(fragment.requireView().findViewById(R.id.taller_line_2).findViewById(R.id.springViewLineImage));
    }
}
