package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.lanmelor.BipaPreferences;
import app.multilayer.IntentLauncher;
import app.preferences.AppSettings.BenchmarkSettings;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.ViewThrottler2;
import com.pf.makeupcam.utility.CameraUtils;
import com.torletro.youcammakeup.camera.AiRecommendCameraCtrl;
import com.torletro.youcammakeup.camera.CameraCtrl;

import java.io.File;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import server.AppServer;

/** The AI recommendation camera: its shot of a drawn face goes up to the servers' stand-in, whose answer it shows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AiRecommendCameraTest {

    /**
     * Kept in a field so tearDown can destroy whichever screen a test built; it stays null if a
     * test fails before building one.
     */
    private ActivityController<AiRecommendCameraActivity> screen;

    @Before
    public void setUp() throws Exception {
        // The server keeps its data, including the uploads checked later, under the app's files
        // folder.
        AppServer.startAndPointApp(new File(RuntimeEnvironment.getApplication().getFilesDir(), "server"));
        ShadowBuild.setSupportedAbis(new String[] {"arm64-v8a"});
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        // commit writes the consent synchronously, so it is stored before the screen starts and
        // reads it.
        BipaPreferences.getPrefs().edit().putBoolean("PREF_KEY_BIPA_AGREE", true).commit();
        // Both the recommendation camera's permissions and the general camera permissions are
        // granted, so no permission request interrupts the screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AiRecommendCameraCtrl.Companion.requiredPermissions().toArray(new String[0]));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CameraCtrl.getCameraPermissions().toArray(new String[0]));
        BenchmarkSettings.setHasRunGpuBenchmark(true);
    }

    @After
    public void tearDown() {
        // A later test finds no server running, as before this one.
        if (AppServer.get() != null) {
            AppServer.get().stop();
        }
        // Destroying the screen after the server stops leaves no running screen for the next test.
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        // Clears camera 0 so the next setUp can add it again and no camera carries over.
        ShadowCamera.clearCameraInfo();
        BenchmarkSettings.setHasRunGpuBenchmark(false);
        BipaPreferences.getPrefs().edit().remove("PREF_KEY_BIPA_AGREE").commit();
    }

    /**
     * Each round sleeps 50 ms, letting background threads post their results, then runs everything
     * queued on the main looper; e.g. 20 rounds allow about one second.
     */
    private static void waitMain(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Searches the view tree depth first, parents before children, for a TextView whose text has
     * exactly the given characters; contentEquals also matches styled text.
     */
    private static boolean showsText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void aShotOfTheFaceIsUploadedAndTheServersAnswerOfNoProductsIsShown() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).create().get();
        IntentLauncher.startAiRecommendCamera(caller, 1, false);
        // The launcher starts the screen for a result with request code 1, so the intent is read
        // from the for-result queue.
        Intent start = shadowOf(caller).getNextStartedActivityForResult().intent;
        screen = Robolectric.buildActivity(AiRecommendCameraActivity.class, start).setup();
        AiRecommendCameraActivity activity = screen.get();
        AiRecommendCameraCtrl ctrl = activity.getCameraCtrl();
        // Its hint asks for the photo above the shot button.
        TextView hint = activity.findViewById(R.id.aiRecommendSnapHintText);
        assertTrue(hint.isShown() && hint.getText().length() > 0 && hint.getWidth() > 0 && hint.getHeight() > 0);
        // Robolectric's fake surface never calls these callbacks itself; calling surfaceCreated is
        // what sets off opening the camera.
        for (SurfaceHolder.Callback callback : shadowOf(activity.getCameraGLSurfaceView()).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(activity.getCameraGLSurfaceView().getHolder());
        }
        Camera device = null;
        // The camera opens asynchronously, so its private field "camera" is read by reflection for
        // up to 100 rounds, about five seconds.
        for (int i = 0; i < 100 && device == null; i++) {
            waitMain(1);
            device = ReflectionHelpers.getField(ctrl, "camera");
        }
        assertNotNull(device);

        // The front camera sees the drawn face.
        Camera.Size size = device.getParameters().getPreviewSize();
        // The face is scaled to the preview size so the NV21 buffer matches a real frame, e.g.
        // 640×480 gives 640×480×3/2 = 460800 bytes.
        Bitmap face = Bitmap.createScaledBitmap(PortraitEditorTest.drawPortrait(), size.width, size.height, true);
        byte[] nv21 = CameraUtils.Nv21Converter.fromBitmap(size.width, size.height, face);
        for (int i = 0; i < 5; i++) {
            // Each of the five frames is passed as its own copy and followed by a main-looper
            // round.
            shadowOf(device).invokePreviewCallback(nv21.clone());
            waitMain(1);
        }
        ((ViewThrottler2.ThrottlerHolder) activity).getThrottler().unlock();
        // The shot is taken only after frames have been delivered, so a drawn frame exists to
        // capture and upload.
        activity.findViewById(R.id.aiRecommendShotButton).performClick();

        String noProducts = activity.getString(R.string.ai_recommend_no_products_message);
        Dialog answer = null;
        // Polls for up to 200 rounds, about ten seconds, for a showing dialog whose views contain
        // the no-products message.
        for (int i = 0; i < 200 && answer == null; i++) {
            waitMain(1);
            Dialog shown = ShadowDialog.getLatestDialog();
            if (shown != null && shown.isShowing() && showsText(shown.getWindow().getDecorView(), noProducts)) {
                answer = shown;
            }
        }
        // Called before the assertion, so it runs whether or not the dialog appeared.
        CameraShotTest.draw(activity.getWindow().getDecorView(), "ai-recommend");
        assertNotNull(answer);
        CameraShotTest.draw(answer.getWindow().getDecorView(), "ai-recommend-answer");
        File[] uploads = new File(AppServer.get().getDataFolder(), "uploads").listFiles();
        // listFiles returns null when the uploads folder does not exist, so that case is checked
        // before the length.
        assertTrue(uploads != null && uploads.length > 0 && uploads[0].length() > 0);
    }

    /**
     * Sends a down and an up event 50 ms apart at the view's centre through dispatchTouchEvent, so
     * the view's own touch handling runs, unlike performClick. Both events are recycled after use.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    @Test
    public void aShotTakenBeforeThePreviewShowsFailsAndBackStillClosesTheScreen() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).create().get();
        IntentLauncher.startAiRecommendCamera(caller, 1, false);
        Intent start = shadowOf(caller).getNextStartedActivityForResult().intent;
        screen = Robolectric.buildActivity(AiRecommendCameraActivity.class, start).setup();
        AiRecommendCameraActivity activity = screen.get();
        AiRecommendCameraCtrl ctrl = activity.getCameraCtrl();
        for (SurfaceHolder.Callback callback : shadowOf(activity.getCameraGLSurfaceView()).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(activity.getCameraGLSurfaceView().getHolder());
        }
        Camera device = null;
        for (int i = 0; i < 100 && device == null; i++) {
            waitMain(1);
            device = ReflectionHelpers.getField(ctrl, "camera");
        }
        assertNotNull(device);

        // The shot is tapped before any frame was drawn, so the capture is called off.
        ((ViewThrottler2.ThrottlerHolder) activity).getThrottler().unlock();
        // No preview frame has been delivered, so there is no frame for the capture to use.
        tap(activity.findViewById(R.id.aiRecommendShotButton));
        waitMain(20);
        // The failed capture must leave the screen open.
        assertFalse(activity.isFinishing());

        ((ViewThrottler2.ThrottlerHolder) activity).getThrottler().unlock();
        tap(activity.findViewById(R.id.cameraBackButton));
        waitMain(5);
        // Back still finishes the screen after the failed shot, within five rounds.
        assertTrue(activity.isFinishing());
    }
}
