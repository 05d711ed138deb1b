/*
 * Drives the shade finder screen from launch to hand-off. Once the preview is visible, the test
 * calls the screen's registered listener twice: first with a face too far away, then with a found
 * shade. It checks the hint texts, the makeup camera intent with its colour and product type, and
 * that back finishes the screen. tearDown undoes the camera and benchmark state that setUp made.
 */
package com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimsactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.TextView;

import app.preferences.AppSettings.BenchmarkSettings;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimscamera.SelraTiaCameraCtrl;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.makeupcam.camera.GPUImageCameraView;
import com.pf.makeupcam.camera.LiveMakeupCtrl;
import com.pf.makeupcam.camera.MakeupAnalysisReport;
import com.pf.makeupcam.camera.SkinCare;
import com.pf.ymk.model.BeautyMode;
import com.torletro.youcammakeup.activity.CameraActivity;
import com.torletro.youcammakeup.activity.SplashActivity;
import com.torletro.youcammakeup.camera.CameraCtrl;

import java.io.File;
import java.io.FileOutputStream;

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
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * The foundation shade finder's camera: it opens the front camera and asks the face into the circle; the live
 * engine's shade analysis (not rebuilt) is played by handing its report to the listener the camera gives it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SelraTiaCameraActivityTest {

    /**
     * Casts to the paused looper shadow once, so each wait can idle the main looper directly.
     */
    private final ShadowPausedLooper main = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
    /**
     * Kept in a field so tearDown can take the screen through pause, stop and destroy even when an
     * assertion fails midway.
     */
    private ActivityController<SelraTiaCameraActivity> screen;

    @Before
    public void setUp() {
        // A returning user whose app has started once on an arm64 phone with a front camera, who granted the
        // camera's permissions and ran its benchmark.
        ShadowBuild.setSupportedAbis(new String[] {"arm64-v8a"});
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // The only registered camera, at id 0, faces front.
        ShadowCamera.addCameraInfo(0, front);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CameraCtrl.getCameraPermissions().toArray(new String[0]));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BenchmarkSettings.setHasRunGpuBenchmark(true);
        SplashActivity.saveCurrentVersion();
    }

    @After
    public void tearDown() {
        // The field is null only if building the screen threw, in which case there is nothing to
        // tear down.
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        ShadowCamera.clearCameraInfo();
        // Undoes setUp's benchmark flag so later tests start without it.
        BenchmarkSettings.setHasRunGpuBenchmark(false);
    }

    /**
     * Throws ClassCastException if the view with that id isn't a TextView.
     */
    private static String text(SelraTiaCameraActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static MakeupAnalysisReport.ReportCallback engineListener(SelraTiaCameraActivity activity) {
        // Both steps read private fields by name through reflection, so renaming cameraCtrl or
        // shadeAnalysisListener breaks this helper at run time rather than at compile time. The
        // listener returned is the one the screen registered, so calling it stands in for the
        // engine's result.
        SelraTiaCameraCtrl ctrl = ReflectionHelpers.getField(activity, "cameraCtrl");
        return ReflectionHelpers.getField(ctrl.getMakeupCamKernel().getLiveCtrl(), "shadeAnalysisListener");
    }

    private static SkinCare.SkinCareCheckResult check(int faceArea) {
        // Face detection is on and the frontal, lighting and eye qualities are fixed, so only the
        // face area varies. In this test an area of 1 yields the too-far hint, while 4 lets the
        // shade through.
        SkinCare.SkinCareCheckResult result = new SkinCare.SkinCareCheckResult();
        result.m_is_face_detected = true;
        result.m_face_area_quality = faceArea;
        result.m_face_frontal_quality = 2;
        result.m_lighting_quality = 3;
        result.m_naked_eye_quality = 1;
        return result;
    }

    @Test
    public void findsTheShadeAndOpensTheCameraWithTheFoundation() throws Exception {
        screen = Robolectric.buildActivity(SelraTiaCameraActivity.class).setup();
        // Gives the window focus, as a real launch does after resume.
        screen.windowFocusChanged(true);
        SelraTiaCameraActivity activity = screen.get();
        GPUImageCameraView cameraView = activity.findViewById(R.id.cameraGLSurfaceView);
        // Robolectric's fake surface holder never creates a surface by itself, so each callback
        // registered on it is told of one here.
        for (SurfaceHolder.Callback callback : shadowOf(cameraView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(cameraView.getHolder());
        }
        // The camera opens on its own thread, then the preview shows once the view is laid out again.
        for (int i = 0; i < 500 && cameraView.getAlpha() < 1f; i++) {
            // Waits at most 500 × 20 ms, about ten seconds, for the view's alpha to reach 1.
            Thread.sleep(20);
            main.idle();
        }
        assertEquals(1f, cameraView.getAlpha(), 0f);
        assertEquals(activity.getString(R.string.skin_care_keep_your_face_inside_the_circle), text(activity, R.id.faceCenterWarningText));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cameraBackButton).getVisibility());

        // The face is too far from the camera: the engine's report is no shade, and the hints say so.
        LiveMakeupCtrl.PreviewFrameData frame = new LiveMakeupCtrl.PreviewFrameData();
        // The same empty preview frame serves both calls. The idle that follows runs any work
        // posted to the main thread before the texts are read.
        engineListener(activity).onResult(new MakeupAnalysisReport(), check(1), frame);
        main.idle();
        assertEquals(activity.getString(R.string.shade_finder_camera_too_far_away), text(activity, R.id.faceCenterWarningText));
        assertEquals(activity.getString(R.string.skin_care_detect_result_not_good), text(activity, R.id.detectFaceInCircle));
        assertEquals(activity.getString(R.string.skin_care_detect_result_good), text(activity, R.id.detectFace));
        // Saves a PNG of the screen to the temp folder for inspection; nothing is asserted on it.
        draw(activity, "selratia-camera.png");

        // Closer, the engine finds the shade: the camera opens on the foundation with the shade's colour.
        MakeupAnalysisReport report = new MakeupAnalysisReport();
        // Only the id and colour fields are set; the pantone value is the one checked on the
        // intent below.
        report.report_id = 6;
        report.skin_color = 0xE0B090;
        report.pantone_color = 0xE0B494;
        engineListener(activity).onResult(report, check(4), frame);
        Intent start = null;
        for (int i = 0; i < 500 && start == null; i++) {
            Thread.sleep(20);
            main.idle();
            // Each pass drains every started intent and keeps the one aimed at the makeup camera,
            // so intents for other screens don't end the wait.
            for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && CameraActivity.class.getName().equals(next.getComponent().getClassName())) {
                    start = next;
                }
            }
        }
        assertEquals(activity.getString(R.string.shade_finder_camera_shade_detected), text(activity, R.id.faceCenterWarningText));
        assertNotNull(start);
        // The intent carries the pantone colour with a full alpha byte added: 0xE0B494 arrives as
        // 0xFFE0B494.
        assertEquals(0xFFE0B494, start.getIntExtra("SHADE_FINDER_PANTONE_COLOR", 0));
        // The SkuType extra must equal the skin toner mode's deep-link type.
        assertEquals(BeautyMode.SKIN_TONER.getDeepLinkType(), start.getStringExtra("SkuType"));

        // Back closes the shade finder.
        activity.findViewById(R.id.cameraBackButton).performClick();
        main.idle();
        assertTrue(activity.isFinishing());
    }

    private static void draw(SelraTiaCameraActivity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // Math.max keeps the bitmap at least 1×1, because creating a bitmap with a zero width or
        // height throws when the decor hasn't been laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The file name is the same on every run, so each run overwrites the previous picture.
        File out = new File(System.getProperty("java.io.tmpdir"), name);
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }
}
