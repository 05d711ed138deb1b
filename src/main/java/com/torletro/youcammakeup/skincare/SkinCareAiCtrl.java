package com.torletro.youcammakeup.skincare;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.GPUImageCameraView;
import com.pf.makeupcam.camera.LiveMakeupCtrl;
import com.torletro.youcammakeup.jniproxy.UIFaceRect;
import com.torletro.youcammakeup.jniproxy.UIImageOrientation;
import com.torletro.youcammakeup.kernelctrl.VenusHelper;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.torletro.youcammakeup.skincare.unit.SkinCareAiDaily;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.List;
import java.util.Set;

import app.multilayer.ActivityHost;
import app.multilayer.IntentLauncher;
import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import skincare.SkinCareAiEngine;
import skincare.SkinFeatureResult;
import skincare.SkinScoreReport;

/**
 * The skin-care AI camera screen's controller (SkinCareAiFragment creates it): runs the front
 * camera's preview on the fragment's camera view, takes a picture on a tap or on the camera and
 * volume keys, hands it to ImageReadyListener, and prepares it for the emulation-removal screen:
 * the skin analysis picks the weakest score, the skin diary keeps it as its record, and the picture
 * is cached as the camera image (id -7).
 */
public class SkinCareAiCtrl implements SurfaceHolder.Callback
{
    private static final String TAG = "SkinCareAiCtrl";

    /** The owner's way out of the screen. */
    public interface FinishCallback
    {
        void onFinish();
    }

    /** The engine features a picture is analysed for, one per score of the skin diary. */
    public static final List<String> analysisFeatures = ImmutableList.of("age_spot", "wrinkle", "texture",
            "dark_circle_v2", "eye_bag", "redness", "oiliness", "pore", "moisture", "radiance");
    /** The overlay of the "all" score: every analysed feature. */
    public static final Set<String> allDetailFeatures = ImmutableSet.copyOf(analysisFeatures);

    private final FragmentActivity activity;
    private final ActivityHost host;
    private final View rootView;
    private final GPUImageCameraView cameraView;
    private final FinishCallback finishCallback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final CameraController cameraController = new CameraController();
    private final LoadingAnimator loadingAnimator = new LoadingAnimator();
    private View loadingView;
    private SkinCareAiDaily.Score score = SkinCareAiDaily.Score.ALL;
    /** Made at the first picture, once the models are downloaded. */
    private Single<SkinCareAiEngine> engine;
    private boolean firstCreate = true;
    private boolean capturing;
    private boolean released;

    public SkinCareAiCtrl(FragmentActivity activity, ActivityHost host, View rootView, GPUImageCameraView cameraView,
            FinishCallback finishCallback)
    {
        this.activity = activity;
        this.host = host;
        this.rootView = rootView;
        this.cameraView = cameraView;
        this.finishCallback = finishCallback;
    }

    /**
     * A new engine with the analysis models set (the downloaded model files take the place of
     * the bundled ones); made once for whoever holds the returned Single.
     */
    public static Single<SkinCareAiEngine> prepareEngine()
    {
        return Single.fromCallable(SkinCareAiEngine::new)
                .subscribeOn(Schedulers.io())
                .flatMap(e -> e.setModelsAsync(analysisFeatures, SkinCareAiFileDownloader.instance.getExistingModelPaths()))
                .cache();
    }

    static FragmentActivity getActivity(SkinCareAiCtrl ctrl)
    {
        return ctrl.activity;
    }

    static Handler getMainHandler(SkinCareAiCtrl ctrl)
    {
        return ctrl.mainHandler;
    }

    static CameraController getCameraController(SkinCareAiCtrl ctrl)
    {
        return ctrl.cameraController;
    }

    static View getLoadingView(SkinCareAiCtrl ctrl)
    {
        return ctrl.loadingView;
    }

    static LoadingAnimator getLoadingAnimator(SkinCareAiCtrl ctrl)
    {
        return ctrl.loadingAnimator;
    }

    /** The score whose beauty mode the emulation-removal screen opens with. */
    static SkinCareAiDaily.Score getScore(SkinCareAiCtrl ctrl)
    {
        return ctrl.score;
    }

    /** The analysis models are missing, so the picture can't be analysed. */
    static void onModelUnavailable(SkinCareAiCtrl ctrl)
    {
        resetPreview(ctrl);
    }

    /** The capture is over without a result: the preview runs again and a new capture may start. */
    static void resetPreview(SkinCareAiCtrl ctrl)
    {
        ctrl.capturing = false;
        ctrl.cameraController.resumePreview();
    }

    /**
     * Analyses the picture and caches it as the camera image; PrepareCallback then opens the
     * emulation-removal screen. The future is done once that has run, whatever the outcome.
     */
    static ListenableFuture<Void> getPreparedFuture(SkinCareAiCtrl ctrl, LiveMakeupCtrl.CapturedImage image)
    {
        final SettableFuture<Void> prepared = SettableFuture.create();
        final Bitmap bitmap = image.bitmap;
        if (ctrl.engine == null)
        {
            ctrl.engine = prepareEngine();
        }
        ctrl.engine
                .flatMap(e -> e.detectFaceAsync(bitmap).flatMap(faceRect -> e.getSkinAnalysisAsync(analysisFeatures)
                        .flatMap(results -> e.getOverallScoreAsync().map(report -> {
                            saveRecord(bitmap, faceRect, results, report);
                            return results;
                        }))))
                .doOnSuccess(results -> ctrl.score = weakestScore(results))
                .ignoreElement()
                .andThen(Completable.fromAction(() -> cacheCameraImage(bitmap)))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(e -> resetPreview(ctrl))
                .doFinally(() -> prepared.set(null))
                .subscribe(new PrepareCallback(ctrl));
        return prepared;
    }

    /** The score of the feature with the lowest result; ALL when there is none. */
    static SkinCareAiDaily.Score weakestScore(List<SkinFeatureResult> results)
    {
        SkinFeatureResult weakest = null;
        for (SkinFeatureResult result : results)
        {
            if (weakest == null || result.uiScore < weakest.uiScore)
            {
                weakest = result;
            }
        }
        return weakest == null ? SkinCareAiDaily.Score.ALL : SkinCareAiDaily.Score.fromEngineFeature(weakest.engineFeature);
    }

    /**
     * Keeps the analysis as the skin diary's record: its scores, the photo and the face's crop as
     * the record's avatar, under the names SkinCareAiDaily gives them.
     */
    static void saveRecord(Bitmap bitmap, Rect face, List<SkinFeatureResult> results, SkinScoreReport report) throws IOException
    {
        final SkinCareAiDaily.SkinRecord record = new SkinCareAiDaily.SkinRecord();
        record.date = record.time = new Date();
        record.uid = SkinCareAiDaily.formatDateForFileName(record.date);
        record.totalScore = report.overallScore;
        record.skinAge = report.skinAge;
        for (SkinFeatureResult result : results)
        {
            switch (SkinCareAiDaily.Score.fromEngineFeature(result.engineFeature))
            {
                case SPOT:          record.spot = result.uiScore; break;
                case WRINKLE:       record.wrinkle = result.uiScore; break;
                case TEXTURE:       record.texture = result.uiScore; break;
                case DARK_CIRCLE:   record.darkCircle = result.uiScore; break;
                case EYEBAG:        record.eyebag = result.uiScore; break;
                case REDNESS:       record.redness = result.uiScore; break;
                case OILINESS:      record.oiliness = result.uiScore; break;
                case PORE:          record.pore = result.uiScore; break;
                case MOISTURE:      record.moisture = result.uiScore; break;
                case RADIANCE:      record.radiance = result.uiScore; break;
                default:            break;
            }
        }
        final UIFaceRect faceRect = new UIFaceRect();
        faceRect.setLeft(face.left);
        faceRect.setTop(face.top);
        faceRect.setRight(face.right);
        faceRect.setBottom(face.bottom);
        final String original = SkinCareAiDaily.getOriginalImagePath(record.uid);
        final String thumbnail = SkinCareAiDaily.getThumbnailImagePath(record.uid);
        new File(original).getParentFile().mkdirs();
        writeJpeg(bitmap, original);
        writeJpeg(SkinCareAiDaily.cropFaceBitmap(bitmap, faceRect), thumbnail);
        record.originalUrl = Uri.parse(original);
        record.avatarUrl = Uri.parse(thumbnail);
        SkinCareAiDaily.saveLocalSkinRecord(record);
    }

    private static void writeJpeg(Bitmap bitmap, String path) throws IOException
    {
        try (OutputStream out = new FileOutputStream(path))
        {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private static void cacheCameraImage(Bitmap bitmap)
    {
        final ImageBufferWrapper buffer = new ImageBufferWrapper();
        buffer.setBitmap(bitmap);
        StatusManager.getSharedInstance().setImageIdWithOwner(-7L, null);
        ViewEngine.getInstance().putImageBuffer(-7L, buffer);
    }

    public void setFirstCreate(boolean firstCreate)
    {
        this.firstCreate = firstCreate;
    }

    public void initViews()
    {
        loadingView = rootView.findViewById(R.id.loadingPanel);
        loadingView.setVisibility(View.GONE);
        cameraView.setOnClickListener(v -> capture());
        Log.debug(TAG, "initViews firstCreate=" + firstCreate);
    }

    /**
     * The screen's back press: ignored while a picture is being handled. A camera reached from the
     * skin diary or its concern preview (not a first creation) goes back to the diary, whose own
     * back comes here again; else the screen is left.
     */
    public boolean isActive()
    {
        if (capturing)
        {
            return true;
        }
        if (firstCreate)
        {
            finishCallback.onFinish();
        }
        else
        {
            IntentLauncher.startSkinCareDaily(activity, SkinCareAiActivity.class, score, !cameraController.front, false, false);
            activity.finish();
        }
        return true;
    }

    /** Key down: the camera and volume keys belong to the shutter. */
    public boolean checkState(int keyCode)
    {
        return isShutterKey(keyCode);
    }

    /** Key up: the camera and volume keys take the picture. */
    public boolean checkMode(int keyCode)
    {
        if (!isShutterKey(keyCode))
        {
            return false;
        }
        capture();
        return true;
    }

    private static boolean isShutterKey(int keyCode)
    {
        return keyCode == KeyEvent.KEYCODE_CAMERA || keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN;
    }

    /** Runs when the app dies of an uncaught exception: the camera is let go. */
    public void dispatchEvent()
    {
        cameraController.close();
    }

    public boolean isReadyToResume()
    {
        return !released && cameraController.isOpened();
    }

    public void startCapture()
    {
        cameraController.startPreview();
    }

    public void start()
    {
        if (!released)
        {
            cameraController.open();
        }
    }

    public void pause()
    {
        cameraController.stopPreview();
    }

    public void stop()
    {
        cameraController.close();
    }

    public void release()
    {
        released = true;
        mainHandler.removeCallbacksAndMessages(null);
        loadingAnimator.cancel();
        cameraController.close();
    }

    /** Takes one picture; a second one waits until the first is handled. */
    private void capture()
    {
        if (capturing || !cameraController.isOpened())
        {
            return;
        }
        capturing = true;
        final SettableFuture<Void> handled = SettableFuture.create();
        handled.addListener(() -> capturing = false, mainHandler::post);
        final ImageReadyListener listener = new ImageReadyListener(this, handled);
        cameraController.takePicture(jpeg -> host.addDisposable(Single.fromCallable(() -> decode(jpeg))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(image -> {
                    listener.onImageReady();
                    listener.onCaptured(image);
                }, e -> {
                    Log.errorWithThrowable(TAG, "decode the picture failed", e);
                    handled.set(null);
                    resetPreview(this);
                })));
    }

    /** The picture upright as the user saw it (the front camera's is mirrored), and whether it shows a face. */
    private LiveMakeupCtrl.CapturedImage decode(byte[] jpeg)
    {
        final Bitmap raw = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        final Matrix matrix = new Matrix();
        matrix.postRotate(cameraController.orientation);
        if (cameraController.front)
        {
            matrix.postScale(-1, 1);
        }
        final Bitmap upright = Bitmap.createBitmap(raw, 0, 0, raw.getWidth(), raw.getHeight(), matrix, true);
        return new LiveMakeupCtrl.CapturedImage(upright, 0, 0, 0, 1f, hasFace(upright));
    }

    /** Whether the photo engine finds a face in the picture. */
    private static boolean hasFace(Bitmap bitmap)
    {
        final ImageBufferWrapper buffer = new ImageBufferWrapper(bitmap);
        try
        {
            return !VenusHelper.getInstance().detectFaces(buffer, UIImageOrientation.ImageRotate0).isEmpty();
        }
        finally
        {
            buffer.release();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        cameraController.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        cameraController.setDisplay(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        cameraController.setDisplay(null);
    }

    /** The loading animation shown while a picture is handled; its end starts the preparation. */
    static final class LoadingAnimator
    {
        private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(800);

        void addAnimatorListener(Animator.AnimatorListener listener)
        {
            animator.addListener(listener);
        }

        void start()
        {
            animator.start();
        }

        void cancel()
        {
            animator.cancel();
        }
    }

    /** The front camera and its preview on the camera view's surface. */
    static final class CameraController
    {
        private Camera camera;
        private SurfaceHolder display;
        private boolean previewing;
        int orientation;
        boolean front;

        boolean isOpened()
        {
            return camera != null;
        }

        void open()
        {
            if (camera != null)
            {
                return;
            }
            final Camera.CameraInfo info = new Camera.CameraInfo();
            int id = 0;
            for (int i = Camera.getNumberOfCameras() - 1; i >= 0; i--)
            {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT || i == 0)
                {
                    id = i;
                    break;
                }
            }
            try
            {
                camera = Camera.open(id);
                Camera.getCameraInfo(id, info);
                orientation = info.orientation;
                front = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
                setDisplay(display);
            }
            catch (RuntimeException e)
            {
                Log.errorWithThrowable(TAG, "open the camera failed", e);
                camera = null;
            }
        }

        void setDisplay(@Nullable SurfaceHolder holder)
        {
            display = holder;
            if (camera == null)
            {
                return;
            }
            try
            {
                camera.setPreviewDisplay(holder);
            }
            catch (Exception e)
            {
                Log.errorWithThrowable(TAG, "set the preview display failed", e);
            }
        }

        void startPreview()
        {
            if (camera != null && !previewing)
            {
                camera.startPreview();
                previewing = true;
            }
        }

        /** The preview stops when a picture is taken; this starts it again. */
        void resumePreview()
        {
            previewing = false;
            startPreview();
        }

        void stopPreview()
        {
            if (camera != null && previewing)
            {
                camera.stopPreview();
            }
            previewing = false;
        }

        void takePicture(PictureCallback callback)
        {
            camera.takePicture(null, null, (data, c) -> callback.onPicture(data));
        }

        void close()
        {
            if (camera != null)
            {
                stopPreview();
                camera.release();
                camera = null;
            }
        }

        interface PictureCallback
        {
            void onPicture(byte[] jpeg);
        }
    }
}
