/*
 * Holds the shared open/busy state and capture logic for an android.hardware.Camera wrapper. Two
 * atomic flags gate everything: a call acts only when the camera is opened and no open or close is
 * in flight. Closing runs the release steps in a PelneVelRepository task, whose onSuccess or
 * onFailure then updates the flags and notifies the caller. Live preview results flow from a
 * ProcessingThread back through LiveDataHandler to whichever listener was registered last.
 */
package camera.controller;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

import cameracore.LiveDataListener;
import cameracore.ProcessingThread;
import cameracore.MethodChannel;
import cameracore.AnimationSelectionCallback;
import cameracore.PelneVelRepository;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseCameraController implements CameraControl
{

    /**
     * Set only once an open completes and cleared only when a close completes; busy is claimed
     * with compareAndSet for the duration of each open or close.
     */
    public volatile AtomicBoolean opened = new AtomicBoolean(false);
    public volatile AtomicBoolean busy = new AtomicBoolean(false);
    public Camera camera;
    public ProcessingThread processingThread;
    public LiveDataListener liveDataListener;

    @Override
    public boolean isOpened()
    {
        return opened.get();
    }

    @Override
    public void close()
    {
        closeCamera(null);
    }

    @Override
    public void takePicture(final MethodChannel callback)
    {
        // Does nothing when the camera is closed or an open or close is running; a null callback
        // is allowed, and each of the three stages just skips it.
        if (isReady()) {
            camera.takePicture(new Camera.ShutterCallback()
            {
                @Override
                public void onShutter()
                {
                    if (callback != null) {
                        callback.onShutter();
                    }
                }
            }, new Camera.PictureCallback()
            {
                @Override
                public void onPictureTaken(byte[] bytes, Camera camera)
                {
                    if (callback != null) {
                        callback.onRawPicture(bytes);
                    }
                }
            }, new Camera.PictureCallback()
            {
                @Override
                public void onPictureTaken(byte[] bytes, Camera camera)
                {
                    if (callback != null) {
                        callback.onJpegPicture(bytes);
                    }
                }
            });
        }
    }

    public void closeCamera(final AnimationSelectionCallback callback)
    {
        if (!opened.get()) {
            return;
        }
        // Only one open or close may run at a time; a call arriving while busy is dropped and its
        // callback is never invoked.
        if (busy.compareAndSet(false, true)) {
            new PelneVelRepository()
            {
                public int errorCode = 0;

                @Override
                public Object doInBackground(Object[] objects)
                {
                    if (camera != null) {
                        // Callbacks are detached before release so nothing is delivered against
                        // the released camera.
                        camera.setPreviewCallbackWithBuffer(null);
                        camera.setErrorCallback(null);
                        camera.stopPreview();
                        camera.release();
                    }
                    return null;
                }

                @Override
                public void onSuccess(Object result)
                {
                    opened.set(false);
                    busy.set(false);
                    camera = null;
                    if (callback != null) {
                        callback.onComplete(BaseCameraController.this);
                    }
                }

                @Override
                public void onFailure(Throwable error)
                {
                    // Only busy is reset here, so opened stays true and camera keeps its
                    // reference, letting a later close try again.
                    busy.set(false);
                    if (callback != null) {
                        callback.onError(error, errorCode);
                    }
                }
            }.execute();
        }
    }

    public boolean isReady()
    {
        return opened.get() && !busy.get();
    }

    public void startLiveDataProcessing(LiveDataListener listener)
    {
        // The listener is replaced on every call, but the thread is created only once;
        // LiveDataHandler reads this field, so results go to the newest listener even though the
        // thread was built with the first.
        liveDataListener = listener;
        if (processingThread == null) {
            processingThread = new ProcessingThread(new LiveDataHandler(), listener);
            processingThread.start();
        }
    }

    public void stopLiveDataProcessing()
    {
        if (processingThread != null) {
            processingThread.stopProcessing();
        }
    }

    public class LiveDataHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == camview.MessageIds.camview_core_msg_livedataprocess_ok) {
                if (liveDataListener != null) {
                    liveDataListener.onLiveData(msg.obj);
                }
            }
        }
    }
}
