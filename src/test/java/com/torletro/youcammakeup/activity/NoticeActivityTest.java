/*
 * Tests the notice screen under Robolectric, with no notices server available. One test checks
 * that a failed load shows an error dialog with a retry. The other two feed pages straight into
 * the list adapter's success consumer, with no network involved. They check that a notice expands
 * and opens its link, and that a repeated page adds only new ids and then ends paging. Error
 * dialogs appear on the main looper after background work, so the helper polls that looper until a
 * different latest dialog shows up.
 */
package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.Globals;

import app.galtara.NoticeChildView;
import app.galtara.NoticeItemAdapter;
import app.network.response.NoticesResponse;
import notice.NoticeMetadata;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedLooper;

@RunWith(RobolectricTestRunner.class)
public class NoticeActivityTest {

    /** The notice load fails on a background thread and hands its error to the UI thread: waits for a new dialog. */
    private static AlertDialog awaitErrorAfter(AlertDialog previous) {
        // The cast holds only while Robolectric runs the main looper in paused mode, where tasks
        // wait until the test runs them.
        ShadowPausedLooper main = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        // This loop runs at most 60 rounds, so it waits about a minute at worst. If no new dialog
        // ever appears, the caller gets the same dialog back and its own assertion fails.
        for (int i = 0; i < 60 && ShadowAlertDialog.getLatestAlertDialog() == previous; i++) {
            // poll blocks up to 1000 ms for a message posted from another thread, and idle then
            // runs every task that is due.
            main.poll(1000);
            main.idle();
        }
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void noticeDeepLinkOpensTheListAndOfflineOffersARetry() {
        // This is set before the activity is built, so the activity sees mounted storage from its
        // first lifecycle call.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The intent the "notice_page" deep link builds (ActionUrlHelper).
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoticeActivity.class);
        // setup() takes the activity through create, start, postCreate, resume and visible before
        // the test looks at it.
        NoticeActivity activity = Robolectric.buildActivity(NoticeActivity.class, intent).setup().get();
        // By the time setup returns, the activity has registered itself in the Globals registry
        // under the Notice type.
        assertSame(activity, Globals.getInstance().getActivity(Globals.ActivityType.Notice));

        // No server answers here: the list stays empty and the error offers a retry.
        AlertDialog error = awaitErrorAfter(null);
        assertNotNull(error);
        // The load failed, so the adapter never received a page and has zero groups.
        assertEquals(0, ((ExpandableListView) activity.findViewById(R.id.noticeList)).getExpandableListAdapter().getGroupCount());
        // The waiting spinner must be hidden once the failure is handled, not left spinning behind
        // the dialog.
        assertEquals(View.GONE, activity.findViewById(R.id.noticeWaitingCursorContainer).getVisibility());

        // The retry loads the notices again, which fail the same way.
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A second, different dialog proves the retry started another load. If the old dialog were
        // still the latest, the wait would time out and return that same dialog, which fails here.
        assertNotSame(error, awaitErrorAfter(error));
    }

    @Test
    public void aLoadedNoticesActionOpensItsLink() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        NoticeActivity activity = Robolectric.buildActivity(NoticeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NoticeActivity.class)).setup().get();
        ExpandableListView list = activity.findViewById(R.id.noticeList);
        NoticeItemAdapter adapter = (NoticeItemAdapter) list.getExpandableListAdapter();

        // A page as the notices server would answer it.
        NoticesResponse page = new NoticesResponse();
        // Notice id 7 becomes the group id the adapter reports for this row.
        page.notices = Collections.singletonList(new NoticeMetadata(7, "Feature", "Description", "Open", "https://example.com/notice", 1000L));
        page.totalCount = 1;
        // Calling the success consumer directly stands in for the network reply. It adds the
        // page's notices as groups.
        adapter.loadSuccessConsumer.accept(page);
        assertEquals(1, adapter.getGroupCount());
        // Opened, the notice shows its up arrow and title, and its action below at a size a finger can press.
        list.expandGroup(0);
        // The expanded rows need a layout pass before their visibility and heights can be
        // measured.
        ShownLayoutsTest.layOut(activity.getWindow().getDecorView());
        // After expanding group 0, list child 0 is the group row and child 1 is its one child row.
        ShownLayoutsTest.assertShown(list.getChildAt(0).findViewById(R.id.NoticeItemArrowUp));
        ShownLayoutsTest.assertShown(list.getChildAt(0).findViewById(R.id.NoticeItemFeature));
        View action = list.getChildAt(1).findViewById(R.id.NoticeChildAction);
        ShownLayoutsTest.assertShown(action);
        assertTrue(action.getHeight() >= 48);

        // Passing a null convert view makes the adapter build a fresh child view for group 0,
        // child 0, separate from the row the list shows.
        NoticeChildView child = (NoticeChildView) adapter.getChildView(0, 0, true, null, list);
        assertEquals("Description", child.descriptionView.getText().toString());
        child.actionView.performClick();
        // The click should have called startActivity. Robolectric records that call, and
        // getNextStartedActivity returns the recorded intent.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/notice", opened.getDataString());
    }

    @Test
    public void aNextPageAddsOnlyTheNoticesNotYetListed() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        NoticeActivity activity = Robolectric.buildActivity(NoticeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NoticeActivity.class)).setup().get();
        NoticeItemAdapter adapter = (NoticeItemAdapter) ((ExpandableListView) activity.findViewById(R.id.noticeList)).getExpandableListAdapter();
        NoticeMetadata first = new NoticeMetadata(7, "Feature", "Description", "Open", "https://example.com/7", 1000L);
        NoticeMetadata second = new NoticeMetadata(8, "Feature", "Description", "Open", "https://example.com/8", 2000L);

        // Each request starts from the first notice, so a next page repeats the ones already shown.
        NoticesResponse page = new NoticesResponse();
        page.notices = Collections.singletonList(first);
        adapter.loadSuccessConsumer.accept(page);
        // The same response object is reused with a longer list. Id 7 is already listed, so only
        // id 8 is appended, giving 2 groups.
        page.notices = Arrays.asList(first, second);
        adapter.loadSuccessConsumer.accept(page);
        assertEquals(2, adapter.getGroupCount());
        // The group id is the notice id, so position 1 holding 8 shows the new notice went after
        // the first.
        assertEquals(8L, adapter.getGroupId(1));
        // The page added a notice, so paging stays open.
        assertTrue(adapter.hasMore);

        // A page with nothing new ends the paging.
        adapter.loadSuccessConsumer.accept(page);
        assertEquals(2, adapter.getGroupCount());
        assertFalse(adapter.hasMore);
    }
}
