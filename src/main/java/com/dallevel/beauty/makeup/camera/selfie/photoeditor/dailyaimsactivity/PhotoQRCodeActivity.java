/*
 * Shows a source photo next to its QR code, taking the QR code straight from the intent or getting
 * it by uploading the photo and downloading a QR code for the returned URI. onResume binds the
 * views and calls loadQrCode. That method picks the intent's QR code URI, a static cache keyed by
 * source image URI, or the upload-then-download chain of loadQrCodeFromImage and cacheAndShow.
 * Every failure goes to showErrorWithRetry, whose error layout restarts loadQrCode when tapped.
 * The cache is shared by all instances until clearCache empties it.
 */
package com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimsactivity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.torletro.youcammakeup.BaseFragmentActivity;
import com.torletro.youcammakeup.Globals;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.clflurry.YMKPhoto_QrcodeEvent;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.consultation.ConsultationModeUnit;
import com.pf.common.concurrent.Futures2;
import com.pf.common.concurrent.ResultCallback;
import com.pf.common.utility.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import w.LoadingCircleView;
import com.torletro.youcammakeup.activity.LauncherActivity;

public class PhotoQRCodeActivity extends BaseFragmentActivity {

    /**
     * Maps a source image URI to its downloaded QR code URI. It is filled only after a successful
     * download, so a failed attempt starts again from the upload on the next load.
     */
    private static final Map<Uri, Uri> uriCache = new HashMap<>();
    private View errorLayout;
    private View contentLayout;
    private LoadingCircleView loadingView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_qr_code);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatusManager.getInstance().setActiveViewName("photoQRCode");

        // Clears the paused view name that onPause sets while this screen is in the background.
        Globals.getInstance().setPausedViewName((String) null);

        // Runs on every resume, so each return to this screen rebinds the views and listeners and
        // starts another QR code load.
        initViews();
    }

    private void initViews() {
        errorLayout = findViewById(R.id.photoQRCodeErrorLayout);
        contentLayout = findViewById(R.id.photoQRCodeContentLayout);
        loadingView = findViewById(R.id.photoQRCodeLoadingLayout);

        findViewById(R.id.photoQRCodeBackBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When this is the only activity in its task, the launcher is started before
                // finishing so that something is left on screen.
                if (isTaskRoot()) {
                    Intent intent = new Intent(PhotoQRCodeActivity.this, LauncherActivity.class);
                    startActivity(intent);
                }

                finish();
            }
        });

        showSourceImage((Uri) getIntent().getParcelableExtra("KEY_IMAGE_URI"));

        loadQrCode();
    }

    private void loadQrCode() {

        // The spinner is shown on every path, even a cache hit or a QR code URI from the intent,
        // and showQrCodeImage hides it again.
        loadingView.setVisibility(View.VISIBLE);
        loadingView.start();

        Uri qrCodeUri = getIntent().getParcelableExtra("KEY_QR_CODE_URI");

        // A QR code URI in the intent wins. Otherwise the source image URI selects a cached result
        // or, on a miss, a fresh upload. A null image URI is looked up too and, if it is not
        // cached, ends in the error path.
        if (qrCodeUri == null) {
            Uri imageUri = getIntent().getParcelableExtra("KEY_IMAGE_URI");
            if (uriCache.containsKey(imageUri)) {
                showQrCodeImage(uriCache.get(imageUri));
            } else {
                loadQrCodeFromImage(imageUri);
            }
        } else {
            showQrCodeImage(qrCodeUri);
        }
    }


    private void showQrCodeImage(Uri imageUri) {
        ImageView imageView = findViewById(R.id.photoQRCodeContentImage);
        imageView.setImageURI(imageUri);
        loadingView.setVisibility(View.GONE);
        reportShowEvent();
    }

    private void reportShowEvent() {
        // Logs a SHOW event only when a source can be read from the launching intent; a null
        // source skips logging.
        YMKPhoto_QrcodeEvent.Source s = YMKPhoto_QrcodeEvent.Source.fromIntent(getIntent());
        if(s != null) {
            new YMKPhoto_QrcodeEvent.PhotoQrcodeBuilder(YMKPhoto_QrcodeEvent.Operation.SHOW,s).log();
        }
    }

    private void loadQrCodeFromImage(final Uri imageUri) {
        if (imageUri != null) {
            ResultCallback<Uri> callback = new ResultCallback<Uri>() {
                @Override
                public void onSuccess(Uri result) {
                    onQrUri(result);
                }

                private void onQrUri(final Uri qrCodeUri) {
                    cacheAndShow(imageUri, qrCodeUri);
                }


                @Override
                public void onFailure(Throwable t) {
                    showErrorWithRetry();
                }
            };
            // Uploads the file at the URI's path. The URI the upload returns is not displayed; it
            // goes to cacheAndShow for the download step.
            Futures2.addCallback(ConsultationModeUnit.uploadFile(imageUri.getPath()), callback);
        } else {
            // With no image to upload, the retry screen is the only outcome.
            showErrorWithRetry();
        }
    }

    public static void clearCache() {
        uriCache.clear();
    }

    private void cacheAndShow(final Uri imageUri, final Uri qrCodeUri) {
        ResultCallback<Uri> downloadCallback = new ResultCallback<Uri>() {
            @Override
            public void onSuccess(Uri result) {
                onQrUri(result);
            }

            private void onQrUri(final Uri qrCodeUri) {
                uriCache.put(imageUri, qrCodeUri);
                showQrCodeImage(qrCodeUri);
            }


            @Override
            public void onFailure(Throwable t) {
                showErrorWithRetry();
            }
        };

        // Downloads the QR code for the upload result, passing the current time in milliseconds as
        // the first argument. Only this success path writes to the cache.
        Futures2.addCallback(ConsultationModeUnit.downloadPhotoQrCode(System.currentTimeMillis(), qrCodeUri), downloadCallback);
    }

    private void showErrorWithRetry() {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                contentLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                // The listener removes itself when tapped, so one tap starts one new load.
                errorLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        contentLayout.setVisibility(View.VISIBLE);
                        errorLayout.setVisibility(View.GONE);
                        errorLayout.setOnClickListener(null);
                        loadQrCode();
                    }
                });
            }
        };

        // Switches to the error layout after a one-second delay rather than at once.
        Globals.postDelayed(r, TimeUnit.SECONDS.toMillis(1));
    }

    private void showSourceImage(Uri imageUri) {
        // A missing source image is logged and leaves the image view empty; the QR code load in
        // initViews still runs afterwards.
        if (imageUri == null) {
            Log.e("PhotoQRCodeActivity", "image uri should not be null");
            return;
        }
        ImageView imageView = findViewById(R.id.photoQRCodeImage);
        imageView.setImageURI(imageUri);
    }

    @Override
    public void onPause() {
        // Records this screen as the paused view before the base pause; onResume clears it again.
        Globals.getInstance().setPausedViewName("photoQRCode");
        super.onPause();
    }
}
