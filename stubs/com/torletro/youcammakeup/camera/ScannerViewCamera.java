// Stand-in for the camera device's barcode scanner view: this host has no camera. It keeps the scanning state and
// tells its listener when scanning starts and stops; a preview frame handed to onPreviewFrame (what the camera
// would deliver) is read by the decoder the screen set, and a found code is reported while scanning.
package com.torletro.youcammakeup.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import decoder.BarcodeDecoder;

public class ScannerViewCamera extends FrameLayout {

    public interface ScannerEventListener {
        void onCodeScanned(String code);

        void onScannerStarted(ScannerViewCamera scannerViewCamera);

        void onScannerStopped(ScannerViewCamera scannerViewCamera);

        void onScannerError(Throwable throwable);
    }

    private ScannerEventListener listener;
    private BarcodeDecoder decoder;
    private boolean scanning;
    private boolean hudVisible = true;

    public ScannerViewCamera(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScannerViewEventListener(ScannerEventListener listener) {
        this.listener = listener;
    }

    public void setDecoder(BarcodeDecoder decoder) {
        this.decoder = decoder;
    }

    public void setHudVisible(boolean visible) {
        hudVisible = visible;
    }

    public void startScanning() {
        if (scanning) {
            return;
        }
        scanning = true;
        if (listener != null) {
            listener.onScannerStarted(this);
        }
    }

    public void stopScanning() {
        if (!scanning) {
            return;
        }
        scanning = false;
        if (listener != null) {
            listener.onScannerStopped(this);
        }
    }

    /** A camera preview frame (YUV, luminance first). */
    public void onPreviewFrame(byte[] frame, int width, int height) {
        if (!scanning || decoder == null || listener == null) {
            return;
        }
        String code = decoder.decode(frame, width, height);
        if (code != null) {
            listener.onCodeScanned(code);
        }
    }
}
