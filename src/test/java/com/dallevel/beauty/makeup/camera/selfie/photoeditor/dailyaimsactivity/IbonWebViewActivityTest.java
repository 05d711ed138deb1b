/*
 * Checks the iBon print page when it is opened the way the share menu opens it. With no collage
 * available, the page shows an alert saying so, and the alert's positive button finishes the
 * activity. The alert appears asynchronously, so the test polls the main looper for it.
 */
package com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimsactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.utility.IbonManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class IbonWebViewActivityTest {

    @Test
    public void withoutCollagesThePrintPageSaysSoAndItsOkLeaves() throws Exception {
        // As the share menu's iBon entry opens it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IbonWebViewActivity.class)
                .putExtra(RuntimeEnvironment.getApplication().getString(R.string.BACK_TARGET_FINISH), true)
                .putExtra("HideTopBar", true)
                .putExtra("RedirectUrl", IbonManager.getIbonDownloadUrl());
        // setup() takes the activity through create, start and resume and makes it visible.
        ActivityController<IbonWebViewActivity> controller = Robolectric.buildActivity(IbonWebViewActivity.class, intent).setup();
        IbonWebViewActivity page = controller.get();

        // No collage template is kept or can be fetched here, so the page tells the user it has none.
        Dialog dialog = null;
        // Makes up to 50 passes of 100 ms, about five seconds. Each pass takes the latest dialog
        // but drops any dialog without the alert's text view, so a different dialog isn't mistaken
        // for the alert.
        for (int i = 0; i < 50 && (dialog == null || !dialog.isShowing()); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.findViewById(R.id.alertDialog_text) == null) {
                dialog = null;
            }
        }
        assertEquals(page.getString(R.string.consultation_no_collage),
                ((TextView) dialog.findViewById(R.id.alertDialog_text)).getText().toString());
        dialog.findViewById(R.id.alertDialog_buttonPositive).performClick();
        assertTrue(page.isFinishing());
        // Runs the rest of the lifecycle so the activity is torn down before the next test.
        controller.pause().stop().destroy();
    }
}
