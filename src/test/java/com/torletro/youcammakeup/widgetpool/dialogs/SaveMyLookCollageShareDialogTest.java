/*
 * Checks the saved-look collage share dialog fragment. It is hosted in a fragment activity with
 * external storage reported as mounted, and given a done target, a save-button flag and the
 * user-made look type before initData and show. After the show transaction runs, the test expects
 * the collage pager to have an adapter and some height, and Save to be a visible 48 dp word.
 */
package com.torletro.youcammakeup.widgetpool.dialogs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.activity.CameraActivity;
import com.torletro.youcammakeup.activity.NoticeActivity;
import com.torletro.youcammakeup.template.PanelDataCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SaveMyLookCollageShareDialogTest {
    @Test
    public void theSavedLookCollageOpensWithItsPager() {
        // Storage is reported as mounted before the activity is built, so anything that checks
        // storage during creation sees it available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Any of the app's BaseFragmentActivity screens hosts it; CameraRedirectPageUnit shows it so.
        FragmentActivity activity = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        SaveMyLookCollageShareDialog dialog = new SaveMyLookCollageShareDialog();
        Bundle bundle = new Bundle();
        // The done target is passed as the fully qualified CameraActivity class name, not as a
        // class object.
        bundle.putString("COLLAGE_DONE_TARGET", CameraActivity.class.getName());
        bundle.putBoolean("SHOW_SAVE_BUTTON", true);
        // The look type and arguments are set before initData and show, so whatever those steps
        // read is already in place.
        dialog.setLookType(PanelDataCenter.LookType.USERMADE);
        dialog.setArguments(bundle);
        dialog.initData();
        dialog.show(activity.getSupportFragmentManager(), "SaveMyLookCollageShareDialog");
        // executePendingTransactions runs the show transaction now, so the fragment's view exists.
        // Idling then lets posted layout work finish.
        activity.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(dialog.getDialog().isShowing());
        assertNotNull(((ViewPager) dialog.requireView().findViewById(R.id.collageViewPager)).getAdapter());
        // The collage pager takes the room between the top bar and the bottom buttons; Save is a 48 dp word.
        View pager = dialog.requireView().findViewById(R.id.collageViewPager);
        TextView save = dialog.requireView().findViewById(R.id.collageDoneBtn);
        assertTrue(pager.isShown() && pager.getHeight() > 0);
        // Save needs non-empty text and a height of at least 48 dp. At density 2 that means at
        // least 96 px.
        assertTrue(save.isShown() && save.getText().length() > 0 && save.getHeight() >= 48 * activity.getResources().getDisplayMetrics().density);
    }
}
