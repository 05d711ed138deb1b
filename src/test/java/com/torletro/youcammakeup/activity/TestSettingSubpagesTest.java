/*
 * Each test opens one developer-settings sub-page through Robolectric, drives its rows, and checks
 * a row count, a stored setting or the dialog a row opens. Tests that change process-wide
 * singletons, such as the AbTestManager store and TestConfigHelper, read the old value first and
 * write it back in a finally block, so the next test starts from the same state. The environment
 * test puts a completed init future on the network task manager's token provider, and tearDown
 * clears that field after every test.
 */
package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.google.common.util.concurrent.Futures;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.torletro.youcammakeup.setting.PhotoQuality;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskManagerProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKInitDomainHandler;
import com.torletro.youcammakeup.utility.AbTestManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import w.PreferenceItemView;

/** The test settings pages' sub-pages, each started with the plain intent its row's listener builds. */
@RunWith(RobolectricTestRunner.class)
public class TestSettingSubpagesTest {

    /**
     * Clears the init future after every test, so a completed future set by one test never reaches
     * another. The cast assumes the token provider is a YMKInitDomainHandler and would throw
     * ClassCastException if it were not.
     */
    @After
    public void tearDown() {
        ((YMKInitDomainHandler) NetworkTaskManagerProvider.getNetworkTaskManager().tokenProvider).initFuture = null;
    }

    /**
     * An explicit intent on the application context with no extras or flags, so each page starts
     * from its defaults.
     */
    private static Intent intentFor(Class<?> page) {
        return new Intent(RuntimeEnvironment.getApplication(), page);
    }

    @Test
    public void abTestingPicksAForcedPriceGroup() {
        // The store is shared by the whole process, so the forced group is kept here and restored
        // in the finally block even when an assertion fails.
        int before = AbTestManager.INSTANCE.getStore().getForcePriceABGroup();
        ABTestingInfoActivity activity = Robolectric.buildActivity(ABTestingInfoActivity.class, intentFor(ABTestingInfoActivity.class)).setup().get();
        try {
            ViewGroup rows = activity.findViewById(R.id.status_list);
            // Price, credit page, launcher text, result page and the force-server switch.
            assertEquals(5, rows.getChildCount());
            // The first row is the price row; its click opens a dialog whose choices are a
            // RecyclerView.
            rows.getChildAt(0).performClick();
            RecyclerView choices = ShadowDialog.getLatestDialog().findViewById(R.id.radio_group);
            // The dialog's RecyclerView has no child views until it is measured and laid out. A
            // 500 by 1000 area is enough for the second choice to be bound, so getChildAt(1) is
            // not null.
            choices.measure(0, 0);
            choices.layout(0, 0, 500, 1000);
            // The choice at index 1 is expected to set group 1, so the choices map to groups by
            // their position.
            choices.getChildAt(1).performClick();
            // Runs the main looper so a write posted by the click reaches the store before the
            // check.
            ShadowLooper.idleMainLooper();
            assertEquals(1, AbTestManager.INSTANCE.getStore().getForcePriceABGroup());
        } finally {
            AbTestManager.INSTANCE.getStore().setForcePriceABGroup(before);
        }
    }

    @Test
    public void contentVersionsAreListed() {
        ContentVersionInfoActivity activity = Robolectric.buildActivity(ContentVersionInfoActivity.class, intentFor(ContentVersionInfoActivity.class)).setup().get();
        ViewGroup rows = activity.findViewById(R.id.list_content_version_info);
        assertEquals(4, rows.getChildCount());
        // The second row's value must read exactly "4.0"; its text is compared as a string.
        assertEquals("4.0", ((PreferenceItemView) rows.getChildAt(1)).getValue().toString());
    }

    @Test
    public void photoOutputSizesAreListed() {
        PhotoOutputSizeInfoActivity activity = Robolectric.buildActivity(PhotoOutputSizeInfoActivity.class, intentFor(PhotoOutputSizeInfoActivity.class)).setup().get();
        ViewGroup rows = activity.findViewById(R.id.list_output_size_info);
        // One row a supported quality, then the texture, device, camera and memory limits.
        assertEquals(PhotoQuality.getSupportedQualities().size() + 4, rows.getChildCount());
        // The rows stand one under the other, each with its title, and the page scrolls to the last.
        ShownLayoutsTest.layOut(activity.getWindow().getDecorView());
        View last = rows.getChildAt(rows.getChildCount() - 1);
        // The last row's top must not be above the first row's bottom.
        assertTrue(last.getTop() >= rows.getChildAt(0).getBottom());
        ShownLayoutsTest.assertShown(last.findViewById(R.id.item_goto_left_text));
        // Direction 1 means downward, which is true only when the laid-out rows are taller than
        // their scrolling parent.
        assertTrue(((View) rows.getParent()).canScrollVertically(1));
    }

    @Test
    public void aDialogSwitchIsStored() {
        TestConfigHelper config = TestConfigHelper.getInstance();
        // The flag is read before the page can change it. The finally block sets it back and calls
        // save() so the stored config matches as well.
        boolean before = config.isForceShowEngineLoadFailDialog();
        ShowDialogSettingActivity activity = Robolectric.buildActivity(ShowDialogSettingActivity.class, intentFor(ShowDialogSettingActivity.class)).setup().get();
        try {
            // setChecked is expected to write through to TestConfigHelper at once, with no looper
            // idle between the toggle and the check.
            activity.engineLoadFailDialogItem.setChecked(!before);
            assertEquals(!before, config.isForceShowEngineLoadFailDialog());
        } finally {
            config.setForceShowEngineLoadFailDialog(before);
            config.save();
        }
    }

    @Test
    public void theEnvironmentChooserOffersDisableWithoutTheServerAndAsksBeforeSwitching() throws InterruptedException {
        // The app server's init has answered (its stand-in: a done future) and named no server.
        ((YMKInitDomainHandler) NetworkTaskManagerProvider.getNetworkTaskManager().tokenProvider).initFuture =
                Futures.immediateFuture("localhost");
        TestEnvironmentActivity activity = Robolectric.buildActivity(TestEnvironmentActivity.class, intentFor(TestEnvironmentActivity.class)).setup().get();
        ViewGroup rows = activity.findViewById(R.id.list_server_setting);
        // Server address, environment and the test-server switch.
        assertEquals(3, rows.getChildCount());
        // The environment list comes from the app's server, which can't be reached: only "Disable" is offered.
        rows.getChildAt(1).performClick();
        // The environment list is fetched off the main thread, so the test polls up to 100 times
        // at 50 ms, about five seconds. Each round idles the main looper so that a dialog posted
        // back to it gets shown. If no dialog appears, the findViewById call below throws
        // NullPointerException.
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        RecyclerView choices = ShadowDialog.getLatestDialog().findViewById(R.id.radio_group);
        // The count comes from the adapter rather than from child views, because children exist
        // only after the layout below.
        assertEquals(1, choices.getAdapter().getItemCount());
        choices.measure(0, 0);
        choices.layout(0, 0, 500, 1000);
        // Tapping the only choice does not switch at once. It opens a confirmation dialog, which
        // becomes the latest dialog read below.
        choices.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.alertDialog_title);
        assertEquals("Switch to: Disable", title.getText().toString());
    }
}
