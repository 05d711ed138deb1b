/*
 * Starts the camera activity from the launcher under Robolectric, opens the looks tab, and checks
 * that a look row written into Live.LookInfo is listed and, when tapped, becomes the current live
 * setting's look. tearDown resets the shared LiveSettingCtrl look to "default_original_looks" with
 * no look object or name, clears EventHelper's value and deletes the seeded row.
 */
package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.multilayer.DatabaseHelper;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.ViewThrottler2;
import com.pf.makeupcam.camera.LiveSettingCtrl;
import com.torletro.youcammakeup.CameraLauncher;
import com.torletro.youcammakeup.camera.panel.paging.CameraLookPanel;
import com.torletro.youcammakeup.clflurry.EventHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;

/** The live camera's looks tab: its list holds the bundled live looks, and a tapped look is applied live. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraLooksTest {

    /**
     * Stays null until the test builds the activity, so tearDown checks it first.
     */
    private ActivityController<CameraActivity> screen;

    @Before
    public void setUp() {
        // The device profile the camera starts on: a 64-bit ARM ABI, mounted external storage and
        // one camera at id 0.
        ShadowBuild.setSupportedAbis(new String[] {"arm64-v8a"});
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
    }

    @After
    public void tearDown() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        ShadowCamera.clearCameraInfo();
        // The current setting outlives this test, so its look, look GUID and name go back to the
        // default look's values.
        LiveSettingCtrl.getCurrent().setLook(null);
        LiveSettingCtrl.getCurrent().setLookGuid("default_original_looks");
        LiveSettingCtrl.getCurrent().setLookName(null);
        EventHelper.setPelneVel(null);
        DatabaseHelper.getDatabase().execSQL("DELETE FROM Live.LookInfo WHERE GUID='livelook1'");
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The default of 50 steps of 20 ms is about 1 second of sleep.
        waitFor(done, 50);
    }

    private static void waitFor(BooleanSupplier done, int steps) throws InterruptedException {
        // Ends early once done holds, or after the given steps. For example, 500 steps is about 10
        // seconds. It never fails by itself.
        for (int i = 0; i < steps && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void theLooksTabListsALiveLookAndATapAppliesItLive() throws Exception {
        // A bundled live look with its thumbnail.
        File thumb = new File(RuntimeEnvironment.getApplication().getCacheDir(), "livelook1.png");
        try (FileOutputStream out = new FileOutputStream(thumb)) {
            // An 8x8 blank PNG is enough for the look's thumbnail path to name a real file.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        // SupportMode 'LIVE' and Source 'DEFAULT' make the row a bundled live look.
        db.execSQL("INSERT INTO Live.LookInfo (GUID, Source, SupportMode, ThumbImage) VALUES ('livelook1', 'DEFAULT', 'LIVE', ?)", new Object[] {thumb.getPath()});
        Activity home = Robolectric.buildActivity(Activity.class).create().get();
        CameraLauncher.startCameraActivity(home);
        screen = Robolectric.buildActivity(CameraActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        screen.windowFocusChanged(true);
        ViewGroup panels = screen.get().findViewById(R.id.cameraPanelContainer);
        // The condition is always false, so every one of the 50 steps runs: a fixed wait of about
        // 1 second with main-looper idles, since there is no ready signal to wait on.
        waitFor(() -> false);
        screen.get().findViewById(R.id.liveCameraMenuBottomTabLooks).performClick();
        // The same fixed wait, this time for the looks panel to replace the first panel after the
        // tab tap.
        waitFor(() -> false);
        // The fragment is looked up only after the tap, because the tap replaces whatever the
        // container held.
        Fragment looks = screen.get().getSupportFragmentManager().findFragmentById(panels.getId());
        assertTrue(String.valueOf(looks), looks instanceof CameraLookPanel);
        RecyclerView list = looks.getView().findViewById(R.id.cameraLookGridArea);
        // The live look, then the built-in catalogue's two.
        assertEquals(3, list.getAdapter().getItemCount());

        // A quick press and release on the cell is a tap: the look becomes the live setting's look.
        ((ViewThrottler2.ThrottlerHolder) screen.get()).getThrottler().unlock();
        // Position 0 is the seeded look, ahead of the built-in ones.
        View cell = list.findViewHolderForAdapterPosition(0).itemView;
        // Both events share one time for down time and event time, so no time passes between press
        // and release. The point (1, 1) lies inside the cell, and the pair is read as a tap.
        long now = SystemClock.uptimeMillis();
        cell.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        cell.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        // On a busy machine the apply can take some seconds.
        waitFor(() -> "livelook1".equals(LiveSettingCtrl.getCurrent().getLookGuid()), 500);
        // The live setting's look GUID must now be the seeded row's.
        assertEquals("livelook1", LiveSettingCtrl.getCurrent().getLookGuid());
    }
}
