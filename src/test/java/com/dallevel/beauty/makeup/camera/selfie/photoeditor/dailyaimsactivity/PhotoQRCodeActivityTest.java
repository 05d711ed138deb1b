package com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimsactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.clflurry.YMKPhoto_QrcodeEvent;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskManagerProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKInitDomainHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class PhotoQRCodeActivityTest {

    @Test
    public void theSavedCollageShowsAndAFailedUploadOffersARetry() throws Exception {
        // The saved collage's picture. A resource Uri stands for the dialog's saved file: this host's JDK can't
        // close the file descriptor that an image view opens for a file or content Uri.
        Uri collage = Uri.parse("android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/"
                + R.drawable.icon_share_fb);
        // As the saved-look collage dialog opens it for its QR code button.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoQRCodeActivity.class)
                .putExtra("KEY_IMAGE_URI", collage);
        YMKPhoto_QrcodeEvent.Source.B_A_CARD.putIntoIntent(intent);
        ActivityController<PhotoQRCodeActivity> controller = Robolectric.buildActivity(PhotoQRCodeActivity.class, intent).setup();
        PhotoQRCodeActivity page = controller.get();

        assertNotNull(((ImageView) page.findViewById(R.id.photoQRCodeImage)).getDrawable());
        // The collage stands above the code's frame, where the loading circle turns while the code loads.
        shadowOf(Looper.getMainLooper()).idle();
        View collageView = page.findViewById(R.id.photoQRCodeImage);
        View loading = page.findViewById(R.id.photoQRCodeLoadingLayout);
        assertTrue(collageView.isShown() && collageView.getHeight() > 0 && loading.isShown() && loading.getHeight() > 0);
        assertTrue(page.findViewById(R.id.photoQRCodeContentLayout).getTop() >= collageView.getBottom());
        // The upload that would give the code fails (the Uri names no file, and no server runs).
        View error = page.findViewById(R.id.photoQRCodeErrorLayout);
        waitUntilShown(error);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.photoQRCodeContentLayout).getVisibility());
        // The retry is a word the user can read and a 48 dp press target.
        assertTrue(error.isShown() && ((TextView) error).getText().length() > 0
                && error.getHeight() >= 48 * page.getResources().getDisplayMetrics().density);

        error.performClick();
        assertEquals(View.GONE, error.getVisibility());
        waitUntilShown(error);
        assertEquals(View.VISIBLE, error.getVisibility());

        page.findViewById(R.id.photoQRCodeBackBtn).performClick();
        assertEquals(true, page.isFinishing());
        controller.pause().stop().destroy();
    }

    /** The upload fails on the network's thread; the retry shows a second after. */
    private static void waitUntilShown(View view) throws InterruptedException {
        for (int i = 0; i < 100 && view.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void withTheServerUpThePhotosQrCodeShows() throws Exception {
        ((YMKInitDomainHandler) NetworkTaskManagerProvider.getNetworkTaskManager().tokenProvider).initFuture = null;
        AppServer server = AppServer.startAndPointApp(new File(RuntimeEnvironment.getApplication().getFilesDir(), "server"));
        try {
            File uploads = new File(server.getDataFolder(), "uploads");
            int kept = uploads.isDirectory() ? uploads.list().length : 0;
            // The collage dialog's saved collage file.
            File collage = new File(RuntimeEnvironment.getApplication().getFilesDir(), "collage.jpg");
            try (FileOutputStream out = new FileOutputStream(collage)) {
                Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoQRCodeActivity.class)
                    .putExtra("KEY_IMAGE_URI", Uri.fromFile(collage));
            ActivityController<PhotoQRCodeActivity> controller = Robolectric.buildActivity(PhotoQRCodeActivity.class, intent).setup();
            PhotoQRCodeActivity page = controller.get();
            ImageView code = page.findViewById(R.id.photoQRCodeContentImage);
            for (int i = 0; i < 200 && code.getDrawable() == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The server keeps the upload; the page shows the code of its address, with no retry.
            assertEquals(kept + 1, uploads.list().length);
            assertNotNull(code.getDrawable());
            assertEquals(View.GONE, page.findViewById(R.id.photoQRCodeLoadingLayout).getVisibility());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(View.GONE, page.findViewById(R.id.photoQRCodeErrorLayout).getVisibility());
            controller.pause().stop().destroy();
        } finally {
            server.stop();
        }
    }
}
