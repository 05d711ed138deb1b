/*
 * Shows LeaveAdPresentDialog on a bare fragment activity and checks that it opens and exposes its
 * ad container as a view group.
 */
package app.dialog;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LeaveAdPresentDialogTest {

    @Test
    public void theLaunchersLeavePromptOpensWithItsAdContainer() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // As LauncherActivity builds it when the user backs out of the launcher.
        LeaveAdPresentDialog dialog = new LeaveAdPresentDialog(activity);
        dialog.show();
        // Idling the main looper lets work posted during show finish before the checks run.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(dialog.isShowing());
        // instanceof is also false for null, so this check confirms that the container exists.
        assertTrue(dialog.adContainer instanceof ViewGroup);
    }
}
