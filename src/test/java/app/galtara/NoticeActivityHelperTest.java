/*
 * Checks NoticeActivityHelper's waiting cursor on activities registered in Globals by type. The
 * helper is called with only a type and a view id; it must find the container on the activity
 * registered for that type and show or hide it. It also reports whether it is showing and whether
 * the cursor is hidden.
 */
package app.galtara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.Globals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoticeActivityHelperTest {

    @Test
    public void waitingCursorShowsAndHidesOnTheRegisteredScreen() {
        // The content view is the cursor container itself, hidden at the start, so its visibility
        // shows directly what the helper did.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout cursor = new FrameLayout(activity);
        cursor.setId(R.id.noticeWaitingCursorContainer);
        cursor.setVisibility(View.GONE);
        activity.setContentView(cursor);
        // Registering the activity under Notice is what lets the helper reach this screen when it
        // is called with only the type and the id.
        Globals.getInstance().setActivity(Globals.ActivityType.Notice, activity);

        NoticeActivityHelper.showWaitingCursor(Globals.ActivityType.Notice, R.id.noticeWaitingCursorContainer);
        assertEquals(View.VISIBLE, cursor.getVisibility());
        assertTrue(NoticeActivityHelper.isShowing());

        // After hiding, isShowing turns false along with the hidden check, so both states follow
        // the same calls.
        NoticeActivityHelper.hideWaitingCursor(Globals.ActivityType.Notice);
        assertTrue(NoticeActivityHelper.isWaitingCursorHidden(Globals.ActivityType.Notice));
        assertFalse(NoticeActivityHelper.isShowing());
    }

    @Test
    public void aScreenThatIsNotOpenShowsNoCursor() {
        // WebViewer is registered as null, so no screen holds the cursor, and showing it is
        // expected to leave it reported as hidden.
        Globals.getInstance().setActivity(Globals.ActivityType.WebViewer, null);

        NoticeActivityHelper.showWaitingCursor(Globals.ActivityType.WebViewer, R.id.noticeWaitingCursorContainer);

        assertTrue(NoticeActivityHelper.isWaitingCursorHidden(Globals.ActivityType.WebViewer));
    }
}
