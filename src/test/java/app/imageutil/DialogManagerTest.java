/*
 * Drives the DialogManager singleton through a processing panel on a fragment activity. The test
 * shows the panel, sets a cancel listener, makes the panel cancelable, sets its progress and then
 * hides it. It searches the panel's views by type to check the text, the determinate progress and
 * that a back key reaches the listener. Hiding must make the container gone and detach the
 * fragment.
 */
package app.imageutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class DialogManagerTest {

    /**
     * A depth-first search that returns the first view of the given class, including the starting
     * view itself; it returns null when no view matches.
     */
    private static View findByClass(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByClass(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void processingPanelShowsProgressAndBackKeyCancelsUntilHidden() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DialogManager manager = DialogManager.getInstance();
        AtomicInteger cancels = new AtomicInteger();

        // The listener, cancel flag and progress are set after showProcessing but before the
        // looper is idled, and the checks below expect all three on the panel that was just shown.
        manager.showProcessing(activity);
        manager.setCancelListener(cancels::incrementAndGet);
        manager.setProgressCancelable(true);
        manager.setProgress(40);
        shadowOf(Looper.getMainLooper()).idle();

        // dialogContainer is found on the activity, so the panel is expected to be placed inside
        // the activity's own layout.
        View container = activity.findViewById(R.id.dialogContainer);
        assertEquals(View.VISIBLE, container.getVisibility());
        View panel = manager.getProgressDialog().requireView();
        assertEquals(activity.getString(R.string.common_Processing), ((TextView) findByClass(panel, TextView.class)).getText().toString());
        ProgressBar bar = (ProgressBar) findByClass(panel, ProgressBar.class);
        // Setting progress to 40 makes the bar determinate and holding that value.
        assertFalse(bar.isIndeterminate());
        assertEquals(40, bar.getProgress());
        // A released back key on the panel is consumed, so dispatch returns true, and it calls the
        // cancel listener exactly once.
        assertTrue(panel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, cancels.get());

        // hideUnlessLocked is expected to make the container GONE and detach the progress fragment
        // once the looper is idled.
        manager.hideUnlessLocked(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, container.getVisibility());
        assertFalse(manager.getProgressDialog().isAdded());
    }
}
