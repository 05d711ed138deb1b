package com.torletro.youcammakeup.skincare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.info.ProductInfo;
import app.lanmelor.BipaPreferences;
import app.preferences.AppSettings;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.activity.CameraShotTest;
import com.torletro.youcammakeup.activity.LauncherActivity;
import com.torletro.youcammakeup.activity.LauncherFragment2;
import com.torletro.youcammakeup.activity.PortraitEditorTest;
import com.torletro.youcammakeup.camera.CameraCtrl;
import com.torletro.youcammakeup.widgetpool.dialogs.ModelDownloadDialog;

import org.junit.After;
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

import com.torletro.youcammakeup.skincare.emulationremoval.EmulationRemovalActivity;
import com.torletro.youcammakeup.skincare.unit.SkinCareAiDaily;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import java.time.Duration;

import server.AppServer;

/**
 * The skin camera from the home's tile: a shot without a face goes back to the preview, one with a face goes on to the
 * analysis, which first downloads its models from the servers, then opens the concern preview; back from there and
 * from the camera ends on the skin diary with the analysis' scores.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = SkinCameraShotTest.PictureCamera.class)
public class SkinCameraShotTest {

    /** The device's camera, whose shot is the JPEG the test hands it. */
    @Implements(Camera.class)
    public static class PictureCamera extends ShadowCamera {
        static byte[] picture;

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            jpeg.onPictureTaken(picture, null);
        }
    }

    private final ShadowPausedLooper main = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
    private ActivityController<SkinCareAiActivity> controller;

    @After
    public void close() {
        // A later test finds no server running, as before this one.
        if (AppServer.get() != null) {
            AppServer.get().stop();
        }
        controller.pause().stop().destroy();
        BipaPreferences.getPrefs().edit().remove("PREF_KEY_BIPA_AGREE").commit();
        ShadowCamera.clearCameraInfo();
        SkinCareAiDaily.getPrefs().edit().remove("LOCAL_SKIN_RECORD").commit();
    }

    private static byte[] jpeg(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** The shutter (a tap on the preview) takes the picture; the shot's handling runs. */
    private void shoot(SkinCareAiActivity activity, Bitmap picture) {
        PictureCamera.picture = jpeg(picture);
        activity.fragment.cameraView.performClick();
        for (int i = 0; i < 20; i++) {
            main.poll(500);
            main.idleFor(Duration.ofMillis(500));
        }
    }

    /** The home's skin diagnosis tile opens the skin camera. */
    private SkinCareAiActivity openFromHome() {
        Intent fromSplash = new Intent(RuntimeEnvironment.getApplication(), LauncherActivity.class)
                .putExtra("is_from_splash", true)
                .putExtra("skip_promote_subscription_for_churn_user", false)
                .putExtra("display_promote_subscribe", false);
        ActivityController<LauncherActivity> home = Robolectric.buildActivity(LauncherActivity.class, fromSplash).setup();
        main.idleFor(Duration.ofSeconds(1));
        ViewGroup tiles = ((LauncherFragment2) home.get().getCurrentFragment()).binding.thumbnailRecycler;
        String name = home.get().getString(R.string.launcher_skin_diary_2_lines);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            View tile = tiles.getChildAt(i).findViewById(R.id.launcherTileTop);
            if (name.contentEquals(((TextView) tile.findViewById(R.id.launcherTileTopName)).getText())) {
                tile.performClick();
            }
        }
        main.idle();
        Intent start = shadowOf(home.get()).getNextStartedActivity();
        home.pause().stop().destroy();
        controller = Robolectric.buildActivity(SkinCareAiActivity.class, start).setup();
        main.idleFor(Duration.ofSeconds(2));
        return controller.get();
    }

    private ModelDownloadDialog modelDialog(SkinCareAiActivity activity) {
        return (ModelDownloadDialog) activity.getSupportFragmentManager().findFragmentByTag(ModelDownloadDialog.class.getName());
    }

    @Test
    public void aShotWithAFaceIsAnalysedOnceItsModelsAreDownloadedAndOneWithoutGoesBackToThePreview() throws Exception {
        // The servers hold the analysis models' packs (their contents are the native engine's, not rebuilt).
        File data = AppServer.startAndPointApp(new File(RuntimeEnvironment.getApplication().getFilesDir(), "server")).getDataFolder();
        new File(data, "resources").mkdirs();
        for (String model : new String[] {"skin_age_net_20190503", "skin_dark_circle_v2_net_20210115", "skin_eye_bag_net_20240821.bin",
                "skin_moisture_net_20200603", "skin_oiliness_net_20200616", "skin_radiance_net_20210504", "skin_texture_net_20200122"}) {
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(data, "resources/ymk_skin_care_ai_model_" + model + ".zip")))) {
                zip.putNextEntry(new ZipEntry(model.replace(".bin", "") + ".bin"));
                zip.write(1);
            }
        }
        AppSettings.setHadShownOpeningTutorial(true);
        AppSettings.setAppVersionOpeningTutorial(ProductInfo.getVersionName());
        ShadowBuild.setSupportedAbis(new String[] {"arm64-v8a"});
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        BipaPreferences.getPrefs().edit().putBoolean("PREF_KEY_BIPA_AGREE", true).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CameraCtrl.getCameraPermissions().toArray(new String[0]));
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        SkinCareAiActivity activity = openFromHome();

        Bitmap plain = Bitmap.createBitmap(240, 300, Bitmap.Config.ARGB_8888);
        plain.eraseColor(Color.rgb(200, 160, 140));
        shoot(activity, plain);
        assertNull(modelDialog(activity));

        // The analysis first asks for its models (none is downloaded here); the user downloads them.
        shoot(activity, PortraitEditorTest.drawPortrait());
        ModelDownloadDialog models = modelDialog(activity);
        assertNotNull(models);
        CameraShotTest.draw(models.getDialog().getWindow().getDecorView(), "skin-models");
        models.getView().findViewById(R.id.startDownloadBtn).performClick();
        for (int i = 0; i < 400 && modelDialog(activity) != null; i++) {
            Thread.sleep(50);
            main.idle();
        }
        // The models are in place: the face's analysis opens the concern preview on its weakest concern.
        assertNull(modelDialog(activity));
        Intent preview = null;
        for (int i = 0; i < 400 && preview == null; i++) {
            Thread.sleep(50);
            main.idleFor(Duration.ofMillis(200));
            for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (EmulationRemovalActivity.class.getName().equals(next.getComponent().getClassName())) {
                    preview = next;
                }
            }
        }
        assertNotNull(preview);
        // The skin diary keeps the analysis as its record, with the scores the engine gave and the photo.
        SkinCareAiDaily.SkinRecord record = SkinCareAiDaily.getLocalSkinRecord();
        assertTrue(record.totalScore > 0 && record.wrinkle > 0 && record.redness > 0);
        assertTrue(new File(record.originalUrl.toString()).isFile());
        // The concern preview opens on the analysed photo, in its concern's panel.
        ActivityController<EmulationRemovalActivity> concern = Robolectric.buildActivity(EmulationRemovalActivity.class, preview).setup();
        for (int i = 0; i < 100 && (concern.get().getPanel() == null || !concern.get().getPanel().isResumed()); i++) {
            Thread.sleep(50);
            main.idleFor(Duration.ofMillis(100));
        }
        assertTrue(concern.get().getPanel().isResumed());
        CameraShotTest.draw(concern.get().getWindow().getDecorView(), "skin-concern");
        // Back from the concern preview (the home lies beneath it in the task) asks to leave its concern's effect; leaving
        // returns to the skin camera, whose back ends on the skin diary showing the analysis' scores.
        shadowOf(concern.get()).setIsTaskRoot(false);
        concern.get().onBackPressed();
        main.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.alertDialog_buttonPositive).performClick();
        main.idle();
        Intent camera = shadowOf(concern.get()).getNextStartedActivity();
        concern.pause().stop().destroy();
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(SkinCareAiActivity.class, camera).setup();
        main.idleFor(Duration.ofSeconds(2));
        controller.get().onBackPressed();
        main.idle();
        Intent diaryPage = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(SkinCareAiDailyActivity.class.getName(), diaryPage.getComponent().getClassName());
        ActivityController<SkinCareAiDailyActivity> diary = Robolectric.buildActivity(SkinCareAiDailyActivity.class, diaryPage).setup();
        for (int i = 0; i < 20 && diary.get().currentRecord == null; i++) {
            main.poll(500);
            main.idle();
        }
        assertEquals(String.valueOf(record.wrinkle),
                diary.get().scoreViews[SkinCareAiDaily.Score.WRINKLE.ordinal()].scoreValue.getText().toString());
        assertEquals(String.valueOf(record.totalScore), diary.get().healthScoreValue.getText().toString());
        CameraShotTest.draw(diary.get().getWindow().getDecorView(), "skin-diary");
        diary.pause().stop().destroy();
    }
}
