/*
 * Opens the network log from the test settings page and checks ConnectionHistoryActivity. Two
 * requests are recorded into NetTask's static response cache. The row is clicked, and the intent
 * it started is used to build the log page. The test then checks row layout, default order,
 * sorting by path and opening a tapped link. clearTheLog resets the cache and the page's static
 * fields around every test. findByText and clickRow are package-visible static helpers.
 */
package com.torletro.beautycircle.controller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.HttpRequestLog;
import com.pf.common.utility.NetTask;
import com.torletro.youcammakeup.activity.ShownLayoutsTest;
import com.torletro.youcammakeup.activity.TestSettingActivity2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ConnectionHistoryActivityTest {

    // The log starts with no request that an earlier test sent.
    @Before
    @After
    public void clearTheLog() {
        // The cache and the page's log are static, so clearing them both before and after keeps
        // requests from crossing between tests.
        NetTask.responseCache = null;
        ConnectionHistoryActivity.connections = null;
        ConnectionHistoryActivity.launchTime = 0;
    }

    private static void record(int id, String url, long start) {
        // Each entry has its id, URI, category "GET" and code 200. startTime is set on the field
        // directly, and recordEnd finishes the entry that is cached under the same id.
        HttpRequestLog.Builder log = new HttpRequestLog.Builder(id).setUri(Uri.parse(url)).setCategory("GET")
                .setResponseCode(200);
        log.startTime = start;
        NetTask.cacheResponse(id, log.recordEnd());
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the given string, or
     * null if none does. contentEquals compares characters only, so styled text still matches.
     */
    static View findByText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The clickable setting row that holds the text. */
    static void clickRow(View page, String text) {
        // Climbs from the text to the nearest parent with a click listener. The text must exist
        // and some ancestor must be clickable.
        View row = findByText(page, text);
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
    }

    @Test
    public void theTestPagesNetworkLogListsSortsAndOpensTheRequests() {
        ActivityController<TestSettingActivity2> settings = Robolectric.buildActivity(TestSettingActivity2.class).setup();
        // Two finished requests, older than those the app sent at start.
        record(1, "https://app.example.com/service/getTemplateList?lang=en", 1000L);
        // ping starts at 2000, after getTemplateList at 1000, so getTemplateList is first in the
        // default order.
        record(2, "https://app.example.com/service/ping", 2000L);
        clickRow(settings.get().getWindow().getDecorView(), settings.get().getString(R.string.test_setting_network_request));
        // The settings row started the log page; that same intent is used to build it.
        Intent opened = shadowOf(settings.get()).getNextStartedActivity();
        ActivityController<ConnectionHistoryActivity> controller = Robolectric.buildActivity(ConnectionHistoryActivity.class, opened).setup();
        ConnectionHistoryActivity page = controller.get();
        ListView list = page.findViewById(R.id.bc_log_browser_list_view);

        // Each shown row holds its link panel (a tap copies the link) at a size a finger can press, over its path.
        ShownLayoutsTest.layOut(page.getWindow().getDecorView());
        // Checks the last row the list has laid out.
        View shown = list.getChildAt(list.getChildCount() - 1);
        ShownLayoutsTest.assertShown(shown.findViewById(R.id.connection_leftpanel));
        assertTrue(shown.findViewById(R.id.connection_leftpanel).getHeight() >= 48);
        ShownLayoutsTest.assertShown(shown.findViewById(R.id.connection_path));

        // Oldest request first, each row with its path.
        View row = list.getAdapter().getView(0, null, list);
        // The shown path leaves out the query "?lang=en".
        assertEquals("/service/getTemplateList", ((TextView) row.findViewById(R.id.connection_path)).getText().toString());
        assertEquals("200", ((TextView) row.findViewById(R.id.connection_response)).getText().toString());

        // The top bar's right button opens the sort menu.
        page.findViewById(R.id.top_bar_right_text_btn).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Finds the "Path Name" item by title and calls its invoke method by reflection, which
        // dispatches the item as a tap would.
        for (int i = 0; i < menu.getMenu().size(); i++) {
            MenuItem item = menu.getMenu().getItem(i);
            if ("Path Name".contentEquals(item.getTitle())) {
                ReflectionHelpers.callInstanceMethod(item, "invoke");
            }
        }
        assertEquals("Sort by Path Name", page.getTitle().toString());
        // After the path sort, "/service/ping" comes first, ahead of "/service/getTemplateList".
        assertEquals("/service/ping", ((HttpRequestLog) list.getAdapter().getItem(0)).uri.getPath());

        // A tapped request opens its link.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent link = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://app.example.com/service/ping", link.getDataString());
        // Both activities are finished and destroyed, the log page first.
        controller.pause().stop().destroy();
        settings.pause().stop().destroy();
    }
}
