/*
 * Runs the camera from the real home screen (LauncherActivity) through shots, retakes, facing
 * switches, pause and resume, video recording and the rating card. The FaceCamera shadow replaces
 * Camera's parameters and takePicture, and showFace feeds NV21 preview frames made from
 * PortraitEditorTest.drawPortrait. The main looper stays paused and is driven by bounded
 * runOneTask loops, because the recording's animation never lets it go idle. setUp fakes a
 * returning user and fixes the data directory and memory size by reflection; tearDown puts those
 * back and resets the shared camera, benchmark and consent state. Each tap unlocks the activity's
 * click throttler first so the click is not dropped.
 */
package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import sharephoto.SharePhotoDialog;

import app.camera.LegacyCamera;
import app.info.ProductInfo;
import app.lanmelor.BipaPreferences;
import app.preferences.AppSettings;
import app.preferences.AppSettings.BenchmarkSettings;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.android.DeviceUtils;
import com.pf.common.utility.ViewThrottler2;
import com.pf.makeupcam.utility.CameraUtils;
import com.torletro.youcammakeup.camera.CameraCtrl;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.masteraccess.Exporter;
import com.torletro.youcammakeup.video.LiveRecordingFilter;
import com.torletro.youcammakeup.widgetpool.dialogs.RateUsDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.util.ReflectionHelpers;

/** The live camera's shot and video recording, from the home's camera button, with a drawn face before the device. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraShotTest.FaceCamera.class)
public class CameraShotTest {

    /** The device's camera, whose shot is the drawn face as a JPEG, handed over on the main looper as a device does. */
    @Implements(Camera.class)
    public static class FaceCamera extends ShadowCamera {
        /** The phone's camera also has a 16:9 preview size, which video mode takes. */
        @Implementation
        @Override
        protected Camera.Parameters getParameters() {
            // The shadow's parameters, to which the 16:9 preview size is added.
            Camera.Parameters parameters = super.getParameters();
            // Adds the size only while the list holds exactly two entries, so calls that hand back
            // the same parameters add it at most once.
            if (parameters.getSupportedPreviewSizes().size() == 2) {
                shadowOf(parameters).addSupportedPreviewSize(1280, 720);
            }
            return parameters;
        }

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // The shutter and raw callbacks are not called; only the JPEG callback gets data.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The portrait is JPEG-encoded at quality 90, so the app decodes a real image instead
            // of empty bytes.
            PortraitEditorTest.drawPortrait().compress(Bitmap.CompressFormat.JPEG, 90, out);
            // Posted rather than called directly, so the picture arrives only when the test next
            // runs main-thread tasks, as a device delivers it.
            new Handler(Looper.getMainLooper()).post(() -> jpeg.onPictureTaken(out.toByteArray(), null));
        }
    }

    /**
     * Robolectric's paused looper for the main thread, driven step by step with runOneTask so
     * endless animations cannot stall a test.
     */
    private final ShadowPausedLooper main = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
    /**
     * The data directory in effect before setUp replaced it, put back in tearDown.
     */
    private File dataDirectory;
    /**
     * Kept so the home screen can be paused and stopped once the camera starts.
     */
    private ActivityController<LauncherActivity> home;
    private ActivityController<CameraActivity> screen;

    @Before
    public void setUp() {
        // A returning user on an arm64 phone of 8 GB with a back and a front camera and a mounted shared storage, who has
        // agreed to the camera's consent, granted its permissions and run its benchmark.
        dataDirectory = Environment.getDataDirectory();
        // Points Android's data directory at the parent of the app's files directory, so paths
        // built from Environment.getDataDirectory() fall in the test's sandbox.
        ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA", RuntimeEnvironment.getApplication().getFilesDir().getParentFile());
        // Memory is cached in kilobytes: 8 × 1024 × 1024 = 8,388,608 KB, which is 8 GB.
        ReflectionHelpers.setStaticField(DeviceUtils.class, "cachedTotalMemoryKb", 8 * 1024 * 1024);
        ShadowBuild.setSupportedAbis(new String[] {"arm64-v8a"});
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Camera id 0 keeps CameraInfo's default facing of 0, the back-facing value, and id 1 is
        // set to front.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
        // The opening tutorial counts as seen for this version, so the home screen opens without
        // it.
        AppSettings.setHadShownOpeningTutorial(true);
        AppSettings.setAppVersionOpeningTutorial(ProductInfo.getVersionName());
        BipaPreferences.getPrefs().edit().putBoolean("PREF_KEY_BIPA_AGREE", true).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CameraCtrl.getCameraPermissions().toArray(new String[0]));
        // With the benchmark marked as run, the camera goes straight to the preview.
        BenchmarkSettings.setHasRunGpuBenchmark(true);
        // No shot of an earlier test counts towards the camera's rating turn (every third shot).
        PreferenceHelper.setCameraRateUsCurrentSaveCount(0);
    }

    @After
    public void tearDown() {
        if (screen != null) {
            // Closes the screen in lifecycle order so the device and the recording threads stop
            // before the next test.
            screen.pause().stop().destroy();
        }
        ShadowCamera.clearCameraInfo();
        BenchmarkSettings.setHasRunGpuBenchmark(false);
        BipaPreferences.getPrefs().edit().remove("PREF_KEY_BIPA_AGREE").commit();
        // A null cache makes the memory size be read afresh in later tests instead of staying at 8
        // GB.
        ReflectionHelpers.setStaticField(DeviceUtils.class, "cachedTotalMemoryKb", null);
        ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA", dataDirectory);
    }

    /** The home's camera button opens the camera, which opens the device once its preview surface is created. */
    private CameraActivity openCameraFromHome() throws InterruptedException {
        // The extras present this as the home screen reached from the splash screen.
        Intent fromSplash = new Intent(RuntimeEnvironment.getApplication(), LauncherActivity.class)
                .putExtra("is_from_splash", true)
                .putExtra("skip_promote_subscription_for_churn_user", false)
                .putExtra("display_promote_subscribe", false);
        home = Robolectric.buildActivity(LauncherActivity.class, fromSplash).setup();
        // Drains the home screen's start-up work so its current fragment and header buttons exist
        // before the tap.
        main.idle();
        ((LauncherFragment2) home.get().getCurrentFragment()).binding.headerBinding.launcherMakeupCamBtn.performClick();
        // Runs the click's posted work, after which the camera start has been recorded on the
        // home's shadow.
        main.idle();
        Intent start = shadowOf(home.get()).getNextStartedActivity();
        // The home screen is paused and stopped, as it would be when the camera covers it.
        home.pause().stop();
        assertNotNull(start);
        screen = Robolectric.buildActivity(CameraActivity.class, start).setup();
        // Focus lets the camera handle its launch.
        screen.windowFocusChanged(true);
        CameraActivity camera = screen.get();
        // The device only opens once the preview surface exists, so a returned camera already has
        // an open device.
        createSurface(camera);
        return camera;
    }

    /** The preview's surface is created, and the camera opens the device on it. */
    private void createSurface(CameraActivity camera) throws InterruptedException {
        CameraCtrl ctrl = (CameraCtrl) camera.cameraController;
        // The shadow surface view does not create its surface itself, so each callback is told of
        // creation by hand.
        for (SurfaceHolder.Callback callback : shadowOf(camera.cameraGLSurfaceView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(camera.cameraGLSurfaceView.getHolder());
        }
        // Up to 100 rounds of 20 ms, about two seconds, for the device to open off the main
        // thread.
        for (int i = 0; i < 100 && ctrl.camera == null; i++) {
            Thread.sleep(20);
            main.idle();
        }
        assertNotNull(ctrl.camera);
    }

    /** The device shows the drawn face: preview frames at the preview's size. */
    private void showFace(CameraCtrl ctrl, int frames) throws InterruptedException {
        // The platform Camera inside the controller's LegacyCamera, whose shadow can send preview
        // frames.
        Camera device = ((LegacyCamera) ctrl.camera).camera;
        Camera.Size size = device.getParameters().getPreviewSize();
        // Scaled to the current preview size, which changes when video mode reopens the device.
        Bitmap face = Bitmap.createScaledBitmap(PortraitEditorTest.drawPortrait(), size.width, size.height, true);
        // NV21 holds width × height luma bytes plus half as many chroma bytes; at 640×480 that is
        // 307,200 + 153,600 = 460,800 bytes.
        byte[] nv21 = CameraUtils.Nv21Converter.fromBitmap(size.width, size.height, face);
        for (int i = 0; i < frames; i++) {
            // A fresh copy each frame, so a consumer that keeps or changes the buffer cannot
            // affect the next frame.
            shadowOf(device).invokePreviewCallback(nv21.clone());
            Thread.sleep(20);
            // Frame work that reaches the main thread runs before the next frame is sent.
            runMain();
        }
    }

    private void waitMain(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            // 50 ms per round gives the device and processing threads time to post their work.
            Thread.sleep(50);
            runMain();
        }
    }

    /** Runs the main thread's due tasks, a bounded number: the recording's blinking dot animates without end. */
    private void runMain() {
        // Stops as soon as nothing is due, or after 200 tasks, since the blinking dot reposts
        // itself and the looper may not go idle.
        for (int i = 0; i < 200 && !main.isIdle(); i++) {
            main.runOneTask();
        }
    }

    /** A finger's tap on the view: a press and a release on it, whose posted click then runs. */
    private void touch(CameraActivity camera, View view) throws InterruptedException {
        ((ViewThrottler2.ThrottlerHolder) camera).getThrottler().unlock();
        // Both events share one time and point (1, 1) inside the view, so the view sees a tap
        // rather than a long press or a drag.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        // The view posts its click on release; this round runs it.
        waitMain(1);
    }

    /** A touch on the facing button: the device closes, and the facing of the device opened next once it is ready. */
    private int touchFacing(CameraActivity camera, CameraCtrl ctrl) throws InterruptedException {
        // The device open before the touch, kept so the wait can tell when a different one has
        // opened.
        Camera device = ((LegacyCamera) ctrl.camera).camera;
        touch(camera, ctrl.cameraFacingButton);
        // Waits, up to 100 rounds of at least 50 ms, until a new device is open and the shot
        // button is enabled again, which marks the switch as done.
        for (int i = 0; i < 100 && (ctrl.camera == null || ((LegacyCamera) ctrl.camera).camera == device || !ctrl.cameraShotButton.isEnabled()); i++) {
            waitMain(1);
        }
        assertNotSame(device, ((LegacyCamera) ctrl.camera).camera);
        Camera.CameraInfo info = new Camera.CameraInfo();
        // The last opened id is looked up in the registered infos, turning it into a facing
        // constant for the caller.
        Camera.getCameraInfo(ShadowCamera.getLastOpenedCameraId(), info);
        return info.facing;
    }

    /** The shot's result dialog once it shows, or null. */
    private SharePhotoDialog awaitResult(CameraCtrl ctrl) throws InterruptedException {
        return await(ctrl, SharePhotoDialog.class);
    }

    /** The dialog of the given kind once it shows, or null. */
    private <T extends Dialog> T await(CameraCtrl ctrl, Class<T> type) throws InterruptedException {
        T dialog = null;
        // Each round sends one preview frame, since shot processing can depend on frames arriving;
        // up to 100 rounds.
        for (int i = 0; i < 100 && dialog == null; i++) {
            showFace(ctrl, 1);
            dialog = showing(type);
        }
        return dialog;
    }

    public static void draw(View root, String name) throws IOException {
        // Measured and laid out at exactly 1080×1920, so the drawing has a fixed phone-sized
        // frame.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Written as a PNG named after the given name, for looking at the screen by eye; the test
        // asserts nothing about it.
        try (FileOutputStream out = new FileOutputStream("/tmp/hcam-" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void aShotOfTheFaceOpensTheResultPageWhoseSaveButtonSavesThePhoto() throws Exception {
        CameraActivity camera = openCameraFromHome();
        CameraCtrl ctrl = (CameraCtrl) camera.cameraController;
        // The shot button takes a picture once the first preview frame has been processed.
        showFace(ctrl, 3);
        ((ViewThrottler2.ThrottlerHolder) camera).getThrottler().unlock();
        camera.findViewById(R.id.cameraShotButton).performClick();
        SharePhotoDialog result = awaitResult(ctrl);
        assertNotNull(result);
        // Lets the dialog finish loading its preview image before it is drawn and checked.
        waitMain(5);
        draw(result.getWindow().getDecorView(), "shot");
        assertNotNull(result.effectPreview.getDrawable());

        ((ViewThrottler2.ThrottlerHolder) camera).getThrottler().unlock();
        result.saveButton.performClick();
        // The save runs in the background; savedResult stays null until it ends, polled for up to
        // 100 rounds.
        for (int i = 0; i < 100 && result.savedResult == null; i++) {
            waitMain(1);
        }
        assertNotNull(result.savedResult);
        File photo = new File(result.savedResult.getPath());
        // The file must exist with content, and the decode below shows it is a readable image.
        assertTrue(photo.getPath(), photo.length() > 0);
        assertNotNull(BitmapFactory.decodeFile(photo.getPath()));
    }

    @Test
    public void aTouchOnTheShutterTakesAShotAndAfterRetakeTheNextTouchTakesAnother() throws Exception {
        CameraActivity camera = openCameraFromHome();
        CameraCtrl ctrl = (CameraCtrl) camera.cameraController;
        showFace(ctrl, 3);
        // A real touch rather than performClick, so the shutter is tested through its touch
        // handling.
        touch(camera, camera.findViewById(R.id.cameraShotButton));
        SharePhotoDialog first = awaitResult(ctrl);
        assertNotNull(first);
        waitMain(5);
        // Retake closes the result, which must return the shutter to a state where the next touch
        // takes another shot.
        touch(camera, first.retakeButton);
        assertFalse(first.isShowing());
        touch(camera, camera.findViewById(R.id.cameraShotButton));
        SharePhotoDialog second = awaitResult(ctrl);
        assertNotNull(second);
        // The second shot opens a new result dialog, not the first one shown again.
        assertNotSame(first, second);
    }

    @Test
    public void aTouchOnTheFacingButtonOpensTheOtherCameraWhoseShutterTouchTakesAShot() throws Exception {
        CameraActivity camera = openCameraFromHome();
        CameraCtrl ctrl = (CameraCtrl) camera.cameraController;
        showFace(ctrl, 3);
        // The camera opened from the home is the front one (id 1), so the first switch goes to the
        // back camera.
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, touchFacing(camera, ctrl));
        // Frames again, since the newly opened device has processed none yet.
        showFace(ctrl, 3);
        touch(camera, ctrl.cameraShotButton);
        SharePhotoDialog first = awaitResult(ctrl);
        assertNotNull(first);
        waitMain(5);
        touch(camera, first.retakeButton);
        // The second switch returns to the front camera.
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, touchFacing(camera, ctrl));
        showFace(ctrl, 3);
        touch(camera, ctrl.cameraShotButton);
        SharePhotoDialog second = awaitResult(ctrl);
        assertNotNull(second);
        assertNotSame(first, second);
    }

    @Test
    public void leavingTheCameraAndComingBackOpensTheCameraOfTheSameFacing() throws Exception {
        CameraActivity camera = openCameraFromHome();
        CameraCtrl ctrl = (CameraCtrl) camera.cameraController;
        // Id 1 is the front camera registered in setUp, so the home's camera button opens the
        // front camera.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        screen.pause();
        waitMain(10);
        // Pausing closes the device, so the controller holds none.
        assertNull(ctrl.camera);
        screen.resume();
        // Resume alone does not reopen the device; the preview surface has to be created again.
        createSurface(camera);
        // The camera reopened after coming back has the same facing as before leaving.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void videoModeRecordsAndItsStopOpensTheVideoScreenOnTheRecording() throws Exception {
        // Recording needs the audio permission as well as the camera ones granted in setUp.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CameraCtrl.getCameraAndAudioPermissions().toArray(new String[0]));
        CameraActivity camera = openCameraFromHome();
        CameraCtrl ctrl = (CameraCtrl) camera.cameraController;
        showFace(ctrl, 3);
        touch(camera, camera.findViewById(R.id.videoRecModeBtn));
        waitMain(5);
        // The mode changes only after the touch's posted work and the reopen have run, hence the
        // rounds before this check.
        assertTrue(ctrl.isVideoMode());
        // Video mode reopens the device at its 16:9 size.
        showFace(ctrl, 3);
        ((ViewThrottler2.ThrottlerHolder) camera).getThrottler().unlock();
        camera.findViewById(R.id.videoRecBtn).performClick();
        // Recording starts within the click itself, before any task runs.
        assertTrue(ctrl.captureController.isRecording());
        // Ten frames give the encoder something to write before the stop.
        showFace(ctrl, 10);
        draw(camera.getWindow().getDecorView(), "recording");
        ((ViewThrottler2.ThrottlerHolder) camera).getThrottler().unlock();
        camera.findViewById(R.id.videoRecStopBtn).performClick();
        // Stopping recording starts the video screen directly; its intent is read from the
        // camera's shadow.
        Intent play = shadowOf(camera).getNextStartedActivity();
        assertNotNull(play);
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        Exporter.VideoSaveInfo recording = play.getParcelableExtra("INTENT_VIDEO_SAVE_INFO");
        // The recording file's name begins with ".LiveVideo", which a file manager treats as
        // hidden.
        assertTrue(recording.path, new File(recording.path).getName().startsWith(".LiveVideo"));
        // The video screen is told the recording's width and height as the encoder writes them.
        LiveRecordingFilter.EncodingConfig encoding = ctrl.captureController.recordingCtrl.filterInfo;
        // A preview at 16:9 gives unequal width and height, so a swapped pair in the save info
        // would fail the checks below.
        assertNotEquals(encoding.getVideoWidth(), encoding.getVideoHeight());
        assertEquals(encoding.getVideoWidth(), recording.width);
        assertEquals(encoding.getVideoHeight(), recording.height);
    }

    /** The dialog of the given kind that is showing, or null. */
    private static <T extends Dialog> T showing(Class<T> type) {
        // Robolectric lists every dialog shown so far, including closed ones, so the isShowing
        // check narrows it to the one on screen.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(shown) && shown.isShowing()) {
                return type.cast(shown);
            }
        }
        return null;
    }

    @Test
    public void aShotAtTheRatingTurnShowsTheRatingCardThenTheShotsResult() throws Exception {
        // Two results counted: the third is the camera's rating turn.
        PreferenceHelper.setCameraRateUsCurrentSaveCount(2);
        // The count set just above is read when the camera decides whether this shot is the rating
        // turn.
        CameraActivity camera = openCameraFromHome();
        CameraCtrl ctrl = (CameraCtrl) camera.cameraController;
        showFace(ctrl, 3);
        touch(camera, camera.findViewById(R.id.cameraShotButton));
        // At the rating turn the card comes first; await keeps sending frames so the shot goes on
        // processing meanwhile.
        RateUsDialog rating = await(ctrl, RateUsDialog.class);
        assertNotNull(rating);
        // The shot's result is held back while the card shows.
        assertNull(showing(SharePhotoDialog.class));
        // The count goes back to 0 once the card shows, starting the next run of three.
        assertEquals(0, PreferenceHelper.getCameraRateUsCurrentSaveCount());

        // Back closes the card, and the shot's result shows.
        rating.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The back key is acted on when it is released; the down event before it completes the key
        // press.
        rating.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Runs the work posted once the card closes, which shows the held-back result.
        waitMain(5);
        assertFalse(rating.isShowing());
        SharePhotoDialog result = showing(SharePhotoDialog.class);
        assertNotNull(result);
        // The result still has its preview image, so the shot was kept while the card was up.
        assertNotNull(result.effectPreview.getDrawable());

        // After the result, the next touch takes the next shot.
        touch(camera, result.retakeButton);
        // Retake just before closes the result, so this touch starts a fresh shot.
        touch(camera, camera.findViewById(R.id.cameraShotButton));
        SharePhotoDialog next = awaitResult(ctrl);
        assertNotNull(next);
        assertNotSame(result, next);
    }
}
