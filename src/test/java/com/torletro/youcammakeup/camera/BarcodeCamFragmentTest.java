/*
 * Drives the barcode scanner end to end under Robolectric with native graphics. A local AppServer
 * serves a barcode record, a SKU record and two zips; the app opens the scanner through its action
 * URL; the test accepts the consent dialog and feeds the scanner view frames built from encoded
 * codes. An unknown QR code must raise the "please try again" alert and set no entry code. The
 * known EAN-13 code must finish the scanner and start CameraActivity with the SKU GUID, whose
 * preview, fed a drawn portrait, ends with the palette's lipstick colour applied. tearDown resets
 * the static state the test changed.
 */
package com.torletro.youcammakeup.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.widget.TextView;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.pf.common.android.DeviceUtils;
import com.pf.makeupcam.camera.LiveSettingCtrl;
import com.pf.makeupcam.utility.CameraUtils;
import com.pf.ymk.model.BeautyMode;
import com.torletro.youcammakeup.activity.BarcodeCamActivity;
import com.torletro.youcammakeup.activity.CameraActivity;
import com.torletro.youcammakeup.activity.PortraitEditorTest;
import com.torletro.youcammakeup.unit.ExclusiveModeUnit;
import com.torletro.youcammakeup.utility.ActionUrlHelper;

import app.camera.LegacyCamera;
import app.multilayer.DatabaseHelper;
import app.lanmelor.BipaConsentDialog;
import app.lanmelor.BipaPreferences;
import app.preferences.AppSettings.BenchmarkSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import server.AppServer;

/**
 * The app's Barcode link: the scanner asks a new user for consent, then looks each scanned code up on the servers; a
 * found product opens the live camera wearing it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BarcodeCamFragmentTest {
    /**
     * The paused main looper runs posted work only when the test idles it, so every wait below
     * idles it by hand to let results from background lookups reach the UI.
     */
    private final ShadowPausedLooper main = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
    private ActivityController<BarcodeCamActivity> controller;
    /**
     * Stays null if the test stops before the camera step, which is why tearDown checks it.
     */
    private ActivityController<CameraActivity> cameraScreen;

    @After
    public void tearDown() {
        // A later test finds no server running, as before this one.
        if (AppServer.get() != null) {
            AppServer.get().stop();
        }
        // Destroyed without a null check, so tearDown expects the test to have built the scanner
        // activity.
        controller.pause().stop().destroy();
        if (cameraScreen != null) {
            cameraScreen.pause().stop().destroy();
        }
        // Each reset below undoes a static value set during the test, because these singletons
        // outlive one test in the same process.
        BenchmarkSettings.setHasRunGpuBenchmark(false);
        LiveSettingCtrl.resetKey();
        LiveSettingCtrl.getCurrent().setLookGuid("default_original_looks");
        ExclusiveModeUnit.clearState();
        // Dropping the stored agreement makes the next run meet a new user and see the consent
        // dialog again.
        BipaPreferences.getPrefs().edit().remove("PREF_KEY_BIPA_AGREE").commit();
        // Clears the memory figure the test injected into DeviceUtils' cache.
        ReflectionHelpers.setStaticField(DeviceUtils.class, "cachedTotalMemoryKb", null);
        ShadowCamera.clearCameraInfo();
        // The built-in lip pattern lists its own palettes again.
        DatabaseHelper.getDatabase().execSQL("DELETE FROM Live.PatternPaletteInfo WHERE PaletteGUID='item_1'");
    }

    /** The camera shows the code (a frame whose luminance is the code's black and white); the lookup's answer comes back. */
    private Dialog scan(BarcodeCamFragment fragment, BarcodeFormat format, String code) throws Exception {
        // A QR code is square, so it gets 320 by 320; the linear EAN-13 gets 320 by 160. The frame
        // below is sized from the matrix's own dimensions, not the requested ones.
        BitMatrix matrix = new MultiFormatWriter().encode(code, format, 320, format == BarcodeFormat.QR_CODE ? 320 : 160);
        // NV21 layout: a full luminance plane of w*h bytes, then interleaved chroma of w*h/2. For
        // 320x320 that is 102400 + 51200 = 153600 bytes. Only the luminance plane is filled; the
        // chroma stays zero.
        byte[] frame = new byte[matrix.getWidth() * matrix.getHeight() * 3 / 2];
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                // A set (dark) module becomes luminance 0 and a clear one 255; the cast stores 255
                // as the byte -1.
                frame[y * matrix.getWidth() + x] = (byte) (matrix.get(x, y) ? 0 : 255);
            }
        }
        // Snapshot of the latest dialog, so the loop can tell when a new one has appeared.
        Dialog before = ShadowDialog.getLatestDialog();
        fragment.scannerView.onPreviewFrame(frame, matrix.getWidth(), matrix.getHeight());
        // At most 500 rounds of 20 ms, about 10 seconds. If no new dialog appears, the method
        // returns the earlier one unchanged.
        for (int i = 0; i < 500 && ShadowDialog.getLatestDialog() == before; i++) {
            Thread.sleep(20);
            main.idle();
        }
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aNewUserAgreesToTheConsentThenAKnownCodeIsFoundAndAnUnknownOneIsNot() throws Exception {
        // The server keeps its responses as files under the data folder, keyed by path, so each
        // file written below becomes one answer.
        File data = AppServer.startAndPointApp(new File(RuntimeEnvironment.getApplication().getFilesDir(), "server")).getDataFolder();
        new File(data, "barcodes").mkdirs();
        // The barcode record maps the code to SKU sku_lipstick_1 and item item_1. The file is
        // named after the code itself.
        Files.write(new File(data, "barcodes/4006381333931.json").toPath(),
                "{\"barcode\":\"4006381333931\",\"skuGUID\":\"sku_lipstick_1\",\"skuItemGUID\":\"item_1\",\"type\":\"lipstick\"}"
                        .getBytes(StandardCharsets.UTF_8));
        new File(data, "skus").mkdirs();
        Files.write(new File(data, "skus/sku_lipstick_1.json").toPath(),
                ("{\"skuGUID\":\"sku_lipstick_1\",\"skuId\":1,\"skuName\":\"Red\",\"type\":\"lipstick\",\"statusCode\":0,"
                        + "\"startDate\":0,\"endDate\":4102444800000,\"items\":[{\"itemGUID\":\"item_1\"}]}").getBytes(StandardCharsets.UTF_8));
        // The product's content: its item's lipstick colour on the built-in lip pattern; its room: the room of the SKU.
        zip(new File(data, "skus/sku_lipstick_1.zip"), "makeup_template.xml", "<makeup version=\"5.0\"><lipstick><palettes>"
                + "<palette guid=\"item_1\" sku_guid=\"sku_lipstick_1\"><colors><color>C0392B</color></colors>"
                + "<patterns><pattern_guid>lip_full</pattern_guid></patterns></palette></palettes></lipstick></makeup>");
        // One-entry zip whose room lists the same SKU GUID.
        zip(new File(data, "skus/sku_lipstick_1_images.zip"), "room.xml", "<skus><sku guid=\"sku_lipstick_1\"/></skus>");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 8 * 1024 * 1024 KB, or 8 GiB, is written into DeviceUtils' cached total memory.
        ReflectionHelpers.setStaticField(DeviceUtils.class, "cachedTotalMemoryKb", 8 * 1024 * 1024);
        // One camera, id 0, with default CameraInfo fields.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // Both permission sets are granted up front, so no permission prompt comes between the
        // dialogs the test waits for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CameraCtrl.getCameraPermissions().toArray(new String[0]));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CameraCtrl.getPromotionPermissions().toArray(new String[0]));
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The scanner is reached through the app's action URL, and the intent that call starts is
        // the one the scanner activity is built from.
        ActionUrlHelper.startActivityByActionUrl("ymk://action/" + from.getString(R.string.barcode), from, new Intent(), false);
        controller = Robolectric.buildActivity(BarcodeCamActivity.class, shadowOf(from).getNextStartedActivity()).setup();
        main.idle();

        // The consent comes first; the scanner opens once it is agreed.
        assertNull(controller.get().cameraFragment);
        Dialog consent = null;
        // Keeps the last BipaConsentDialog among all dialogs shown so far.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof BipaConsentDialog) {
                consent = shown;
            }
        }
        // The box is ticked before the agree button is pressed.
        consent.findViewById(R.id.agree_check_box).performClick();
        consent.findViewById(R.id.agree_btn).performClick();
        main.idle();
        BarcodeCamFragment fragment = controller.get().cameraFragment;
        // The scanner fragment exists only after agreement, and it must be resumed with its hint
        // showing.
        assertTrue(fragment.isResumed() && fragment.hintView.isShown());

        // A QR code the servers know no product for.
        Dialog notFound = scan(fragment, BarcodeFormat.QR_CODE, "https://example.com/p/42");
        assertEquals(fragment.getString(R.string.barcode_please_try_again),
                ((TextView) notFound.findViewById(R.id.alertDialog_text)).getText().toString());
        // Dismissing the alert returns to scanning with the hint visible, and no barcode mode is
        // entered.
        notFound.findViewById(R.id.alertDialog_buttonPositive).performClick();
        main.idle();
        assertTrue(fragment.hintView.isShown());
        assertNull(ExclusiveModeUnit.getEntryCode());

        // An EAN-13 code whose product the servers hold: the app enters the barcode's mode, fetches the product's SKU
        // and opens the live camera on it, and the scanner closes.
        scan(fragment, BarcodeFormat.EAN_13, "4006381333931");
        // scan's result is ignored here; this loop waits up to about 10 seconds for the scanner
        // activity to finish instead.
        for (int i = 0; i < 500 && !controller.get().isFinishing(); i++) {
            Thread.sleep(20);
            main.idle();
        }
        // An empty string rather than null shows the barcode mode was entered.
        assertEquals("", ExclusiveModeUnit.getEntryCode());
        Intent camera = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals("sku_lipstick_1", camera.getStringExtra("SkuGuid"));
        assertTrue(controller.get().isFinishing());

        // The live camera opens on the product: with the face before the device, its colour is on the lips.
        BenchmarkSettings.setHasRunGpuBenchmark(true);
        // The camera screen is built from the captured intent, so it receives the SkuGuid extra
        // checked above.
        cameraScreen = Robolectric.buildActivity(CameraActivity.class, camera).setup();
        cameraScreen.windowFocusChanged(true);
        CameraCtrl ctrl = (CameraCtrl) cameraScreen.get().cameraController;
        // The fake surface holder does not report surface creation by itself, so surfaceCreated is
        // called on each registered callback to start the GL view.
        for (SurfaceHolder.Callback callback : shadowOf(cameraScreen.get().cameraGLSurfaceView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(cameraScreen.get().cameraGLSurfaceView.getHolder());
        }
        // Repeats until the controller has opened a camera and the lipstick effect is active, for
        // at most 500 rounds.
        for (int i = 0; i < 500 && (ctrl.camera == null || !LiveSettingCtrl.getCurrent().isActive(BeautyMode.LIP_STICK)); i++) {
            if (ctrl.camera != null) {
                // The LegacyCamera wrapper is unwrapped to reach the framework Camera, whose
                // shadow can deliver preview frames.
                Camera device = ((LegacyCamera) ctrl.camera).camera;
                Camera.Size size = device.getParameters().getPreviewSize();
                // The portrait is scaled to the current preview size, so the NV21 buffer matches
                // what the preview callback expects.
                Bitmap face = Bitmap.createScaledBitmap(PortraitEditorTest.drawPortrait(), size.width, size.height, true);
                shadowOf(device).invokePreviewCallback(CameraUtils.Nv21Converter.fromBitmap(size.width, size.height, face));
            }
            Thread.sleep(20);
            // Main tasks run one at a time, at most 200 per round, so each round comes back to
            // feed a new frame even if tasks keep posting more work.
            for (int j = 0; j < 200 && !main.isIdle(); j++) {
                main.runOneTask();
            }
        }
        assertTrue(LiveSettingCtrl.getCurrent().isActive(BeautyMode.LIP_STICK));
        // Masking drops the alpha byte: 0xFFC0392B & 0xFFFFFF = 0xC0392B, the colour in the SKU's
        // makeup template.
        assertEquals(0xC0392B, LiveSettingCtrl.getCurrent().getFirstColor(BeautyMode.LIP_STICK).getColor() & 0xFFFFFF);
        // The only "please try again" was the unknown code's.
        int notFounds = 0;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            TextView text = shown.findViewById(R.id.alertDialog_text);
            // Counts every shown dialog whose text is the retry message; dialogs without that text
            // view add nothing.
            notFounds += text != null && text.getText().toString().equals(fragment.getString(R.string.barcode_please_try_again)) ? 1 : 0;
        }
        // Exactly one retry alert means the known code raised none.
        assertEquals(1, notFounds);
    }

    private static void zip(File file, String entry, String content) throws Exception {
        // try-with-resources closes the stream, which finishes the archive so the app can read it
        // back.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry(entry));
            zip.write(content.getBytes(StandardCharsets.UTF_8));
        }
    }
}
