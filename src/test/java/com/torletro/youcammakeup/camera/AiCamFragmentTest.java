/*
 * Runs the AI camera screen against a local AppServer, with BIPA consent stored as agreed and
 * camera 0 and its permissions in place. It checks the idle hint and hidden sending text, presses
 * the shot button, and waits past the busy indicator for the answer dialog. It then expects
 * exactly one new file in the server's uploads folder and a try-again message. The after-hook
 * stops any running server and removes the consent key, so later tests start without either.
 */
package com.torletro.youcammakeup.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.activity.AiCamActivity;

import app.lanmelor.BipaPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import server.AppServer;

/** The AI camera (the "aicam" deep link's screen, IntentLauncher.startAiCam): a shot is taken and sent for a look. */
@RunWith(RobolectricTestRunner.class)
public class AiCamFragmentTest {

    /**
     * AppServer.get() is null when no server was started, so the stop is guarded.
     */
    @After
    public void tearDown() {
        // A later test finds no server running, as before this one.
        if (AppServer.get() != null) {
            AppServer.get().stop();
        }
        BipaPreferences.getPrefs().edit().remove("PREF_KEY_BIPA_AGREE").commit();
    }

    @Test
    public void aPosterShotIsSentAndKeptByTheServersWhichFindNoLookForIt() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers a camera with id 0, so the screen has a device to open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CameraCtrl.getCameraPermissions().toArray(new String[0]));
        // Stored as agreed before launch; tearDown removes the key again.
        BipaPreferences.getPrefs().edit().putBoolean("PREF_KEY_BIPA_AGREE", true).commit();
        File data = AppServer.startAndPointApp(new File(RuntimeEnvironment.getApplication().getFilesDir(), "server")).getDataFolder();
        // listFiles returns null when the uploads folder does not exist yet; that case is counted
        // as zero later.
        File[] before = new File(data, "uploads").listFiles();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AiCamActivity.class)
                .putExtra("preview", false).putExtra("c_id", "C1").putExtra("rev", "1").putExtra("classRev", "1");
        ActivityController<AiCamActivity> controller = Robolectric.buildActivity(AiCamActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        AiCamFragment fragment = controller.get().cameraFragment;
        // Setup plus one looper pass must be enough to resume the camera fragment.
        assertTrue(fragment.isResumed());
        // Its hint asks for the photo; the sending text waits for the shot.
        TextView hint = controller.get().findViewById(R.id.ai_cam_snap_hint_text);
        // A non-zero height shows the hint was laid out, not only given text and made visible.
        assertTrue(hint.isShown() && hint.getText().length() > 0 && hint.getHeight() > 0);
        assertEquals(View.GONE, controller.get().findViewById(R.id.ai_cam_transfering_text).getVisibility());

        controller.get().findViewById(R.id.ai_cam_shot_button).performClick();
        // The shot locks the button while the photo is sent.
        assertTrue(!controller.get().findViewById(R.id.ai_cam_shot_button).isClickable());
        Dialog dialog = null;
        // Polls up to 500 × 20 ms (about ten seconds) while the latest dialog is missing or still
        // the busy indicator. The non-short-circuit or evaluates both sides, and the assignment on
        // the left runs first, so the null test sees the fresh dialog.
        for (int i = 0; i < 500 && (dialog = ShadowDialog.getLatestDialog()) instanceof w.dialogs.BusyIndicatorDialog | dialog == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // The servers keep the shot and answer with no look (their recognition is not rebuilt): the user tries again.
        assertEquals((before == null ? 0 : before.length) + 1, new File(data, "uploads").list().length);
        // The answer dialog's text view carries the message.
        TextView message = dialog.findViewById(R.id.alertDialog_text);
        assertEquals(controller.get().getString(R.string.please_try_again), message.getText().toString());
        controller.pause().stop().destroy();
    }
}
