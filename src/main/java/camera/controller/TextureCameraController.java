/*
 * Drives a camera that previews into a TextureView and hands each NV21 preview frame to a
 * processing thread. The constructor starts opening the camera at once through a
 * PelneVelRepository task with retries, reporting to the callback when done. Callers then set a
 * preview view and call startPreview2, which tunes parameters with fallbacks, attaches the view's
 * SurfaceTexture, starts the preview and registers one reusable frame buffer. requestLiveData
 * starts the processing thread, and onPreviewFrame feeds it each frame and requeues the buffer.
 */
package camera.controller;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.TextureView;

import cameracore.LiveDataListener;
import cameracore.AnimationSelectionCallback;
import cameracore.CameraIdProvider;
import cameracore.CameraParamsHelper;
import cameracore.PelneVelRepository;

import com.google.common.util.concurrent.Uninterruptibles;
import com.pf.common.utility.Log;

import java.io.IOException;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public final class TextureCameraController extends BaseCameraController implements Camera.PreviewCallback
{
    public TextureView previewView;
    public byte[] previewBuffer;
    /**
     * Upper bound compared against width*height in startPreview2; at the default, no size product
     * can exceed it.
     */
    public int maxPixels = Integer.MAX_VALUE;
    public CameraIdProvider cameraIdSource;

    public TextureCameraController(CameraIdProvider cameraIdSurce, AnimationSelectionCallback callback)
    {
        this.cameraIdSource = cameraIdSurce;
        // Opening is asynchronous, so the controller exists before opened becomes true;
        // startPreview2 and takePicture do nothing until the callback reports success.
        openCamera(callback);
    }

    public static CameraIdProvider getCameraIdSource(TextureCameraController controller)
    {
        return controller.cameraIdSource;
    }

    private void openCamera(final AnimationSelectionCallback callback)
    {
        if (opened.get()){
            return;
        }

        if (busy.compareAndSet(false, true)) {
            new PelneVelRepository<Object, Object, Object>()
            {
                public int errorCode = 0;

                @Override
                public Object doInBackground(Object[] objects)
                {
                    Throwable ex = null;
                    camera = null;
                    try{
                        camera = openCameraWithRetry();
                    } catch (Throwable e) {
                        ex = e;
                    }
                    if (camera == null) {
                        errorCode = -1;
                        // If opening produced neither a camera nor an exception, this throws
                        // NullPointerException so the task still fails with a throwable.
                        Objects.requireNonNull(ex);
                        throw sneakyThrow(ex);
                    }

                    errorCode = 0;
                    return null;
                }

                public final Camera openCameraWithRetry()
                {
                    final int OPEN_RETRY_COUNT = 10;
                    final long DELAY_MS = 200;

                    // Up to ten attempts separated by 200 ms sleeps, then an eleventh outside the
                    // loop whose exception is left to propagate; a camera id that is not an
                    // integer fails each attempt the same way.
                    for (int i = 0; i < OPEN_RETRY_COUNT; i++)
                    {
                        try
                        {
                            return Camera.open(Integer.parseInt(getCameraIdSource(TextureCameraController.this).getCameraId()));
                        }
                        catch (Throwable e)
                        {
                            // Sleeping uninterruptibly keeps the retry schedule even if the worker
                            // thread is interrupted.
                            Uninterruptibles.sleepUninterruptibly(DELAY_MS, TimeUnit.MILLISECONDS);
                        }
                    }

                    return Camera.open(Integer.parseInt(getCameraIdSource(TextureCameraController.this).getCameraId()));
                }

                @Override
                public void onSuccess(Object result)
                {
                    opened.set(true);
                    busy.set(false);

                    if (callback != null) {
                        callback.onComplete(TextureCameraController.this);
                    }
                }

                @Override
                public void onFailure(Throwable error)
                {
                    opened.set(false);
                    busy.set(false);

                    if (callback != null) {
                        callback.onError(error, errorCode);
                    }
                }

                // Rethrows any throwable without declaring it
                @SuppressWarnings("unchecked")
                private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
                {
                    // T is inferred unchecked, so the original throwable escapes unchanged; the
                    // RuntimeException return type only lets callers write throw sneakyThrow(ex).
                    throw (T) thrown;
                }
            }.execute();
        }
    }

    private void setupPreviewBuffers()
    {
        int imageFormat = camera.getParameters().getPreviewFormat();
        Camera.Size previewSize = camera.getParameters().getPreviewSize();

        if (imageFormat != ImageFormat.NV21) {
            String errorPlaceholder = "Bad reported image format, wanted NV21 (%s) but got %s";
            String errorDescription = String.format(errorPlaceholder, ImageFormat.NV21, imageFormat);
            throw new UnsupportedOperationException(errorDescription);
        }

        // NV21 uses 12 bits per pixel, so a 640x480 preview needs 640*480*12/8 = 460800 bytes; the
        // existing buffer is reused when its size still matches.
        int bufferSize = previewSize.width * previewSize.height * ImageFormat.getBitsPerPixel(imageFormat) / 8;
        if (previewBuffer == null || previewBuffer.length != bufferSize) {
            previewBuffer = new byte[bufferSize];
        }

        // A single buffer is queued; onPreviewFrame must hand it back with addCallbackBuffer or
        // the camera has nothing to fill and frames stop arriving.
        camera.addCallbackBuffer(previewBuffer);
        camera.setPreviewCallbackWithBuffer(this);
    }

    @Override
    public void stopPreview()
    {
        if (isReady() && previewView != null) {
            stopLiveDataProcessing();
            camera.stopPreview();
            // Clearing the view means a later startPreview2 skips attaching a texture and
            // requestLiveData refuses until setPreviewView is called again.
            previewView = null;
        }
    }

    @Override
    public void startPreview2() throws IOException
    {
        if (isReady()) {
            try {
                Camera.Parameters params = CameraParamsHelper.getParameters(camera);
                params.setPreviewFormat(ImageFormat.NV21);
                List<Camera.Size> pictureSizes = params.getSupportedPictureSizes();
                // Starts from the first supported size and only swaps to a size whose pixel count
                // is above maxPixels yet below the current choice; with the default maxPixels the
                // first entry is always kept.
                Camera.Size targetPictureSize =  pictureSizes.get(0);

                for (Camera.Size s : pictureSizes)
                {
                    Log.debug("TextureViewCameraController", "Available resolution: " + s.width + " " + s.height);
                    if (s.width * s.height > maxPixels && s.width * s.height < targetPictureSize.width * targetPictureSize.height)
                    {
                        targetPictureSize = s;
                    }
                }

                Log.debug("TextureViewCameraController", "Chosen resolution: " + targetPictureSize.width + " " + targetPictureSize.height);
                params.setPictureSize(targetPictureSize.width, targetPictureSize.height);
                camera.setParameters(params);
            } catch(Throwable ex) {
                // Parameters fall back in three steps: the helper's full set, then its failsafe
                // set, then whatever the camera already has; failures are only logged.
                Log.warn("TextureViewCameraController", "Master parameters set was rejected by a camera, trying failsafe one.", ex);
                try {
                    Camera.Parameters params = CameraParamsHelper.getFailsafeParameters(camera);
                    params.setPreviewFormat(ImageFormat.NV21);
                    camera.setParameters(params);
                } catch ( Throwable ex2) {
                    Log.warn("TextureViewCameraController", "Failsafe parameters set was rejected by a camera, trying to use it as is.", ex2);
                }
            }

            // Without a preview view the parameters are still applied, but no preview starts and
            // no frame buffer is registered.
            if (previewView != null) {
                camera.setPreviewTexture(previewView.getSurfaceTexture());
                CameraParamsHelper.setDisplayOrientation(Integer.parseInt(cameraIdSource.getCameraId()), camera, previewView);
                camera.startPreview();
                setupPreviewBuffers();
            }
        }
    }

    @Override
    public void requestLiveData(LiveDataListener listener)
    {
        if (isReady()) {
            // Requires both a preview view and a listener; otherwise it only logs, and when the
            // camera is not ready it does nothing at all.
            if (previewView == null || listener == null) {
                String msg = "Live data can only be requested after calling startPreview() !";
                Log.error("TextureViewCameraController", msg);
                return;
            }

            startLiveDataProcessing(listener);
            setupPreviewBuffers();
        }
    }

    public void setPreviewView(TextureView preview)
    {
        this.previewView = preview;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera)
    {
        if (processingThread == null) {
            return;
        }
        if (data == null) {
            return;
        }
        if (!isReady()) {
            return;
        }
        // Dimensions are read from the controller's camera on each frame, since the frame array
        // itself carries no size.
        Camera.Size size = this.camera.getParameters().getPreviewSize();
        processingThread.process(data, size.width, size.height);
        // Returns the same buffer to the camera queue; setupPreviewBuffers registered only this
        // one, so without it no further frames would arrive.
        camera.addCallbackBuffer(data);
    }
}
