/*
 * Checks that a RemovalPanel added to an activity resumes and puts a RemovalFragment into its
 * bottom panel region.
 */
package app.removal;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import app.removal2.RemovalFragment;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RemovalPanelTest {
    @Test
    public void theRemovalRoomOpensWithItsBrushPanel() {
        // External storage reads as mounted before the activity and the panel start.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RemovalPanel panel = new RemovalPanel();
        // commitNow attaches the panel at once. Idling the main looper afterwards runs whatever
        // the panel posted to the main thread before the checks.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, panel).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(panel.isResumed());
        // The child is looked up in the panel's own child fragment manager, not the activity's.
        assertTrue(panel.getChildFragmentManager().findFragmentById(R.id.bottomPanelRegion) instanceof RemovalFragment);
    }
}
