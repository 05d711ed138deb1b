/*
 * Shows an image beside its QR code. Each resume wires the views, draws the image from the
 * intent's image URI, then loads the QR code. The QR code URI comes from the intent's QR code
 * extra, or else from a static cache keyed by image URI. When neither gives one, an error layout
 * appears after a one-second delay and a tap on it retries the load. Showing a QR code hides the
 * loading circle and logs a show event when the intent yields a source.
 */
package com.torletro.youcammakeup.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.torletro.youcammakeup.BaseFragmentActivity;
import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.clflurry.YMKPhoto_QrcodeEvent;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import w.LoadingCircleView;

public class PhotoQRCodeActivity extends BaseFragmentActivity {

    public View errorLayout;
    public View contentLayout;
    public LoadingCircleView loadingLayout;
    // Maps an image URI to the URI of its QR code image.
    public static final Map<Uri, Uri> qrCodeCache = new HashMap<>();

    /**
     * These static accessors and refreshContent give the anonymous classes in showErrorWithRetry
     * access to this instance's views and its reload.
     */
    public static View getContentLayout(PhotoQRCodeActivity activity) {
        return activity.contentLayout;
    }

    public static View getErrorLayout(PhotoQRCodeActivity activity) {
        return activity.errorLayout;
    }

    public static void refreshContent(PhotoQRCodeActivity activity) {
        activity.loadQrCode();
    }

    /**
     * The cache is static, so clearing it affects every instance of this activity.
     */
    public static void clearQrCodeCache() {
        qrCodeCache.clear();
    }

    public static void clearCache() {
        clearQrCodeCache();
    }

    private void initViews() {
        errorLayout = findViewById(R.id.photoQRCodeErrorLayout);
        contentLayout = findViewById(R.id.photoQRCodeContentLayout);
        loadingLayout = (LoadingCircleView)findViewById(R.id.photoQRCodeLoadingLayout);
        findViewById(R.id.photoQRCodeBackBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When this activity is the task root, the launcher activity is started before
                // finishing, so the user lands on it instead of leaving the task.
                if (isTaskRoot()) {
                    Intent intent = new Intent(PhotoQRCodeActivity.this, LauncherActivity.class);
                    startActivity(intent);
                }
                finish();
            }
        });
        // A missing image extra yields null, which showOriginalImage logs and ignores.
        showOriginalImage((Uri) getIntent().getParcelableExtra("KEY_IMAGE_URI"));
        loadQrCode();
    }

    public final void showOriginalImage(Uri imageUri) {
        if (imageUri == null) {
            Log.error("PhotoQRCodeActivity", "image uri should not be null");
            return;
        }
        ImageView imageView = (ImageView) findViewById(R.id.photoQRCodeImage);
        imageView.setImageURI(imageUri);
    }

    /**
     * Call only after initViews, which assigns loadingLayout. Only showQrCode hides the loading
     * circle, so on the not-found path it stays visible behind the error layout.
     */
    public final void loadQrCode() {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.start();
        Uri shareQRCodeUri = (Uri) getIntent().getParcelableExtra("KEY_QR_CODE_URI");
        if (shareQRCodeUri == null) {
            final Uri imageUri = (Uri) getIntent().getParcelableExtra("KEY_IMAGE_URI");
            // For example, with no QR code extra and an image URI present in the cache, the cached
            // QR code URI is shown. An absent URI leads to the error layout one second later.
            if (qrCodeCache.containsKey(imageUri)) {
                showQrCode(qrCodeCache.get(imageUri));
            } else {
                onQrCodeNotFound(imageUri);
            }
        } else {
            showQrCode(shareQRCodeUri);
        }
    }

    // After a delay, shows the error layout; tapping it hides it and loads again.
    public final void showErrorWithRetry() {
        // The delay is TimeUnit.SECONDS.toMillis(1), which is 1000 ms.
        Globals.postDelayed(new Runnable() {
            @Override
            public void run() {
                getContentLayout(PhotoQRCodeActivity.this).setVisibility(View.GONE);
                getErrorLayout(PhotoQRCodeActivity.this).setVisibility(View.VISIBLE);
                getErrorLayout(PhotoQRCodeActivity.this).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getContentLayout(PhotoQRCodeActivity.this).setVisibility(View.VISIBLE);
                        getErrorLayout(PhotoQRCodeActivity.this).setVisibility(View.GONE);
                        // Removing the listener means repeated taps do not start more reloads
                        // until the next error sets it again.
                        getErrorLayout(PhotoQRCodeActivity.this).setOnClickListener(null);
                        refreshContent(PhotoQRCodeActivity.this);
                    }
                });
            }
        }, TimeUnit.SECONDS.toMillis(1));
    }

    public final void onQrCodeNotFound(Uri uri) {
        showErrorWithRetry();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_qr_code);
    }

    @Override
    public void onPause() {
        // The paused view name is set here and cleared again in onResume.
        Globals.getInstance().setPausedViewName("photoQRCode");
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        StatusManager.getInstance().setActiveViewName("photoQRCode");
        Globals.getInstance().setPausedViewName(null);
        // Views are looked up again and the QR code reloaded on every resume, not only on
        // creation.
        initViews();
    }

    public final void logShowEvent() {
        YMKPhoto_QrcodeEvent.Source source = YMKPhoto_QrcodeEvent.Source.fromIntent(getIntent());
        // No event is logged when the intent gives no source.
        if (source != null) {
            new YMKPhoto_QrcodeEvent.PhotoQrcodeBuilder(YMKPhoto_QrcodeEvent.Operation.SHOW, source).log();
        }
    }

    public final void showQrCode(Uri qrImageUri) {
        ((ImageView) findViewById(R.id.photoQRCodeContentImage)).setImageURI(qrImageUri);
        loadingLayout.setVisibility(View.GONE);

        logShowEvent();
    }
}
