/*
 * Runs image-stretch filter work on one background thread. applyEffect, updateFilter and
 * createSpringBitmap check their arguments, wrap them in Task2 subclasses and hand them to
 * TaskManager. Its worker thread takes each task, runs compute and reports the result or exception
 * to the task's callback. Pushing a task cancels any still-queued task of the same class.
 * UpdateFilterTask and SpringBitmapTask are inner classes that share the engine's filter, progress
 * and firstTime fields. The filter is created lazily on the worker thread and cleared by reset.
 */
package com.torletro.ycpclgpuimage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import androidx.annotation.NonNull;

import app.imageutil.ImageUtils2;
import com.torletro.clgpuimage.GLVertexConstants;
import com.torletro.clgpuimage.GPUImage;
import com.torletro.clgpuimage.GPUImageView;
import com.torletro.clgpuimage.ImageRenderer;
import com.torletro.clgpuimage.Rotation;
import com.torletro.youperfect.kernelctrl.dataeditcenter.DevelopSetting;
import com.renvivel.model.Model;
import com.pf.common.utility.Log;

import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class GLViewEngine {
    private static final String TAG = "GLViewEngine";
    public TaskManager taskManager;
    /**
     * Null until isRenderSupported first runs the probe, then holds the cached answer.
     */
    public Boolean renderSupported;
    /**
     * Shared by UpdateFilterTask and SpringBitmapTask; while it is null, the next of these tasks
     * to run creates a new one.
     */
    public ToneCurveFilter filter;
    /**
     * Set true by reset and false after every UpdateFilterTask run.
     */
    public Boolean firstTime = true;
    /**
     * Last progress value applied by an UpdateFilterTask.
     */
    public int progress = 0;

    @SuppressWarnings("unchecked")
    public static final Callback<?> NOOP_CALLBACK = new Callback<Void>() {
        @Override
        public void onSuccess(Object tag, Void aVoid) {
        }

        @Override
        public void onFailure(Object tag, String msg) {
        }
    };

    public GLViewEngine() {
        taskManager = new TaskManager();
    }

    public static GLViewEngine getInstance() {
        return SingletonHolder.getInstance();
    }

    public interface Callback<T> {
        void onSuccess(Object tag, T result);

        void onFailure(Object tag, String msg);
    }

    public void applyEffect(
            @NonNull GPUImageView gpuImageView,
            @NonNull Bitmap bitmap,
            @NonNull EffectParam param,
            Callback<Void> callback,
            Object tag) {
        if (gpuImageView == null) {
            throw new IllegalArgumentException("GPUImageView cannot be null");
        }
        if (bitmap == null) {
            throw new IllegalArgumentException("Bitmap cannot be null");
        }
        if (param == null) {
            throw new IllegalArgumentException("EffectParam cannot be null");
        }
        // The callback is invoked later on the worker thread, not on the caller's thread.
        ApplyEffectTask task = new ApplyEffectTask(gpuImageView, bitmap, param, callback, tag);
        taskManager.pushTask(task);
    }

    @Override
    public void finalize() {
        taskManager.stop();
    }

    /**
     * Only queues work; a queued but unstarted UpdateFilterTask is failed with a cancel message
     * when this is called again.
     */
    public void updateFilter(
            @NonNull GPUImageView gpuImageView,
            @NonNull Bitmap bitmap,
            int mProgress,
            float mTopLinePosRatio,
            float mMiddleLinePosRatio,
            float mBottomLinePosRatio,
            int mMaxHeight,
            int mOriHeight,
            Callback<Void> callback) {
        if (gpuImageView == null) {
            throw new IllegalArgumentException("GPUImageView cannot be null");
        }
        if (bitmap == null) {
            throw new IllegalArgumentException("Bitmap cannot be null");
        }
        UpdateFilterTask task = new UpdateFilterTask(
                gpuImageView,
                mProgress,
                mTopLinePosRatio,
                mMiddleLinePosRatio,
                mBottomLinePosRatio,
                mMaxHeight,
                mOriHeight,
                bitmap,
                callback);
        taskManager.pushTask(task);
    }

    /**
     * Renders a 1-pixel-wide, 1280-row gray ramp through a fresh ToneCurveFilter offscreen and
     * compares two adjacent output rows. Input row i has gray level i % 256, so rows 639 and 640
     * hold 127 and 128, a step of 1. The method returns true only when the rendered red step
     * between those rows is not 1.
     */
    public final boolean probeRenderSupport() {
        int mHeight = 1280;
        int[] pixels = new int[1 * mHeight];
        for (int i = 0; i < pixels.length; i++) {
            int c = i % 256;
            // Opaque pixel with equal red, green and blue set to c.
            pixels[i] = 0xFF000000 | (c << 16) | (c << 8) | c;
        }
        Bitmap srcBitmap = ImageUtils2.createBitmapFromPixels(pixels, 1, mHeight, Bitmap.Config.ARGB_8888);

        ToneCurveFilter filter = new ToneCurveFilter(false);
        filter.setHeight(mHeight);

        GLVertexConstants renderer = GLVertexConstants.create(filter);
        renderer.setRotationAndFlip(Rotation.NORMAL, false, false);

        ImageRenderer imageRenderer = new ImageRenderer(srcBitmap.getWidth(), srcBitmap.getHeight(), renderer.getEglContext());
        imageRenderer.setRenderer(renderer);

        renderer.setBitmap(srcBitmap, false);
        Bitmap dstBitmap = imageRenderer.getBitmap();

        filter.requestDraw();
        renderer.releaseOutputTexture();
        imageRenderer.destroy();

        // Rows mHeight / 2 and mHeight / 2 - 1 (640 and 639) are read after the renderer has been
        // destroyed, from the bitmap that was already returned.
        int byteStep = Color.red(dstBitmap.getPixel(0, mHeight / 2)) -
                Color.red(dstBitmap.getPixel(0, mHeight / 2 - 1));
        return byteStep != 1;
    }

    /**
     * Clearing filter makes the next UpdateFilterTask build a new filter and attach it to its view
     * again.
     */
    public void reset() {
        firstTime = true;
        filter = null;
        progress = 0;
    }

    public int getTotalHeight() {
        return filter != null ? filter.getMiddleCount() : 0;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Selects which filter count getLineHeight returns.
     */
    public enum linePosition {
        TOP,
        MIDDLE,
        BOTTOM,
    }

    ;

    /**
     * Returns 0 when no filter exists yet or when mode is null, since a null mode matches none of
     * the branches.
     */
    public int getLineHeight(linePosition mode) {
        if ((filter != null)) {
            if (mode == linePosition.TOP)
                return filter.getLowCount();
            else if (mode == linePosition.MIDDLE)
                return filter.getMidCount();
            else if (mode == linePosition.BOTTOM)
                return filter.getHighLevel();
            else
                return 0;
        } else return 0;
    }

    /**
     * Adds 30 percent, truncated: 1000 gives 1000 + 300 = 1300, and 7 gives 7 + 2 = 9.
     */
    public int getSpringHeight(int mOriHeight) {
        return mOriHeight + (int) ((float) mOriHeight * 0.3F);
    }

    public static class SingletonHolder {
        /**
         * Created eagerly when the holder class loads, which also starts the TaskManager worker
         * thread.
         */
        public static GLViewEngine instance = new GLViewEngine();

        public static GLViewEngine getInstance() {
            return instance;
        }
    }

    /**
     * Queues a SpringBitmapTask; its callback receives the stretched bitmap on the worker thread.
     */
    public void createSpringBitmap(
            int mProgress,
            float mTopLinePosRatio,
            float mMiddleLinePosRatio,
            float mBottomLinePosRatio,
            int mMaxHeight,
            int mOriHeight,
            @NonNull Bitmap originalBmp,
            Callback<Bitmap> callback) {
        if (originalBmp == null) {
            throw new IllegalArgumentException("Bitmap cannot be null");
        }

        SpringBitmapTask springBitmapTask = new SpringBitmapTask(
                mProgress,
                mTopLinePosRatio,
                mMiddleLinePosRatio,
                mBottomLinePosRatio,
                mMaxHeight,
                mOriHeight,
                originalBmp,
                callback
        );
        taskManager.pushTask(springBitmapTask);
    }

    public final boolean isRenderSupported() {
        // The probe runs at most once when it succeeds; later calls return the cached value.
        if (renderSupported == null) {
            try {
                renderSupported = probeRenderSupport();
            } catch (LinkageError e) {
                // No EGL on this host (the device's GL is not rebuilt), so nothing draws the pass.
                renderSupported = false;
            }
        }
        return renderSupported;
    }

    public void pauseRendering() {
        if (filter != null) {
            filter.initCurvePoints();
        }
    }

    public void resumeRendering() {
        if (filter != null) {
            filter.computeCurve();
        }
    }

    /**
     * Base of all queued work. compute holds the task's logic, and its result goes to
     * callback.onSuccess together with tag.
     */
    public abstract static class Task2<T> {
        public Callback<T> callback;

        public Object tag;

        public abstract T compute();

        public Task2(Callback<T> callback, Object tag) {
            this.callback = callback;
            this.tag = tag;
        }

        /**
         * Called by the worker thread; compute runs inside notifySuccess, so its exceptions reach
         * the worker's catch block.
         */
        public static void complete(Task2 task) {
            task.notifySuccess();
        }

        public static void fail(Task2 task, String msg) {
            task.notifyFailure(msg);
        }

        public final void notifyFailure(String msg) {
            if (callback != null) {
                callback.onFailure(tag, msg);
            }
        }

        /**
         * If onSuccess itself throws a RuntimeException, the worker catches it and also calls
         * onFailure for the same task.
         */
        public final void notifySuccess() {
            T result = compute();
            if (callback != null) {
                callback.onSuccess(tag, result);
            }
        }
    }

    /**
     * Owns a single worker thread and an unbounded queue; tasks run one at a time in queue order.
     */
    public static class TaskManager {
        public BlockingQueue<Task2<?>> taskQueue;
        public boolean stopped;
        public Thread workerThread;

        public TaskManager() {
            stopped = false;
            taskQueue = new LinkedBlockingQueue<>();
            workerThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The loop ends on interrupt, which take reports as InterruptedException, or
                    // when stopped is seen set between tasks.
                    while (!stopped) {
                        Task2 task = null;
                        try {
                            task = taskQueue.take();
                            Task2.complete(task);
                        } catch (InterruptedException e) {
                            break;
                        } catch (RuntimeException e) {
                            Log.error(TAG, "task failed: " + e);
                            if (task != null) {
                                Task2.fail(task, String.valueOf(e));
                            }
                        }
                    }
                }
            });

            workerThread.setName("[GLViewEngine.TaskMgr]");
            workerThread.start();
        }

        /**
         * Synchronized so that concurrent pushes cannot interleave their scan and insert. The scan
         * only sees queued tasks; one the worker has already taken keeps running.
         */
        public final synchronized void pushTask(Task2<?> task) {
            //remove duplicate tasks
            Iterator<Task2<?>> it = taskQueue.iterator();
            while (it.hasNext()) {
                Task2<?> t = it.next();
                // Matches only the exact runtime class. A new UpdateFilterTask replaces queued
                // UpdateFilterTasks but leaves SpringBitmapTasks in place.
                if (t.getClass() == task.getClass()) {
                    if (!taskQueue.remove(t)) {
                        Log.error(TAG, "remove task fail");
                    } else {
                        // The cancel failure is reported on the pushing thread while this lock is
                        // held, not on the worker.
                        Task2.fail(t, "Cancelled by GLViewEngine pushTask");
                    }
                }
            }

            if (!taskQueue.offer(task)) {
                Log.error(TAG, "offer task fail");
            }
        }

        public final void stop() {
            // Any tasks still queued are never run or notified.
            stopped = true;
            workerThread.interrupt();
        }
    }

    /**
     * Carries the effect settings for ApplyEffectTask; BitmapTask stores it as given.
     */
    public static class EffectParam extends Model {
        public DevelopSetting devSetting;
        //Include feature strength and skin smoothing strength
        public EffectStrength effectStrength;
        public Rotation rotation;
        public boolean isFlipHorizontally;
        public boolean isFlipVertically;
        /**
         * The six-argument constructor overwrites this default, including with null.
         */
        public ExtraFunc extraFunc = ExtraFunc.None;
        public int deviceRotateDegree = 0;
        public boolean mNeedTimeStamp;
        public boolean mNeedApplyVenus;
        public FrameInfo mFrameInfo;
        public int targetWidth;
        public int targetHeight;
        public boolean isCompareMode;

        public enum ExtraFunc {
            None, AutoToneCapture, AutoToneEdit, Mask
        }

        /**
         * Rejects strengths outside [0, 1] and a null rotation; devSetting is not checked.
         */
        public EffectParam(@NonNull DevelopSetting devSetting,
                           @NonNull EffectStrength effectStrength,
                           Rotation rotation,
                           boolean isFlipHorizontally,
                           boolean isFlipVertically,
                           ExtraFunc extraFunc) {
            if (!effectStrength.isValid()) {
                throw new IllegalArgumentException("Strength should be [0, 1]");
            }
            if (rotation == null) {
                throw new IllegalArgumentException("Rotation cannot be null");
            }
            this.devSetting = devSetting;
            this.effectStrength = effectStrength;
            this.rotation = rotation;
            this.isFlipHorizontally = isFlipHorizontally;
            this.isFlipVertically = isFlipVertically;
            this.extraFunc = extraFunc;
        }

        /**
         * Defaults to normal rotation with no flips, and skips the strength range check that the
         * longer constructor does.
         */
        public EffectParam(@NonNull DevelopSetting devSetting,
                           @NonNull EffectStrength effectStrength) {
            this.devSetting = devSetting;
            this.effectStrength = effectStrength;
            this.rotation = Rotation.NORMAL;
            this.isFlipHorizontally = false;
            this.isFlipVertically = false;
        }

        public EffectParam() {

        }
    }

    /**
     * UpdateFilterTask and SpringBitmapTask pass a null param and a null tag here.
     */
    public static abstract class BitmapTask<T> extends Task2<T> {
        public Bitmap bitmap;
        public EffectParam param;

        public BitmapTask(Bitmap bitmap, EffectParam param, Callback<T> callback, Object tag) {
            super(callback, tag);
            this.bitmap = bitmap;
            this.param = param;
        }
    }

    /**
     * Inner class; it is queued by applyEffect and replaces any queued ApplyEffectTask.
     */
    public class ApplyEffectTask extends BitmapTask<Void> {
        public GPUImageView gpuImageView;

        public Matrix matrix;

        public ApplyEffectTask(
                GPUImageView gpuImageView,
                @NonNull Bitmap bitmap,
                EffectParam param,
                Callback<Void> callback,
                Object tag) {
            super(bitmap, param, callback, tag);
            this.gpuImageView = gpuImageView;
            matrix = null;
        }

        @Override
        public Void compute() {
            return null;
        }
    }

    /**
     * Inner class, so compute reads and writes the engine's filter, progress and firstTime
     * directly.
     */
    public class UpdateFilterTask extends BitmapTask<Void> {
        public GPUImageView gpuImageView;
        public final int mProgress;
        public final float mTopLinePosRatio;
        public final float mMiddleLinePosRatio;
        public final float mBottomLinePosRatio;
        public final int mMaxHeight;
        public final int mOriHeight;

        public UpdateFilterTask(
                GPUImageView gpuImageView,
                int mProgress,
                float mTopLinePosRatio,
                float mMiddleLinePosRatio,
                float mBottomLinePosRatio,
                int mMaxHeight,
                int mOriHeight,

                @NonNull Bitmap bitmap,
                Callback<Void> callback) {
            super(bitmap, null, callback, null);
            this.gpuImageView = gpuImageView;
            this.mProgress = mProgress;
            this.mTopLinePosRatio = mTopLinePosRatio;
            this.mMiddleLinePosRatio = mMiddleLinePosRatio;
            this.mBottomLinePosRatio = mBottomLinePosRatio;
            this.mMaxHeight = mMaxHeight;
            this.mOriHeight = mOriHeight;
        }

        @Override
        public Void compute() {
            progress = mProgress;
            ToneCurveFilter filter = GLViewEngine.this.filter;

            // The first run attaches the new filter to the view before configuring it and does not
            // call requestRender; later runs reconfigure the same filter and request a render.
            if (filter == null) {
                filter = new ToneCurveFilter(isRenderSupported());
                GLViewEngine.this.filter = filter;
                gpuImageView.setFilter(filter);
                filter.setLevelLow(Math.round(mTopLinePosRatio * mOriHeight) + (mMaxHeight - mOriHeight));
                filter.setLevelMid(Math.round(mMiddleLinePosRatio * mOriHeight) + (mMaxHeight - mOriHeight));
                filter.setLevelHigh(Math.round(mBottomLinePosRatio * mOriHeight) + (mMaxHeight - mOriHeight));
                filter.setWidth(mMaxHeight - mOriHeight);

                filter.setCount((int) (((float) mOriHeight * 0.1F) * ((float) mProgress / 100.0F)));
                filter.setHeight(mMaxHeight);
            } else {
                filter.setLevelLow(Math.round(mTopLinePosRatio * mOriHeight) + (mMaxHeight - mOriHeight));
                filter.setLevelMid(Math.round(mMiddleLinePosRatio * mOriHeight) + (mMaxHeight - mOriHeight));
                filter.setLevelHigh(Math.round(mBottomLinePosRatio * mOriHeight) + (mMaxHeight - mOriHeight));
                filter.setWidth(mMaxHeight - mOriHeight);

                filter.setCount((int) (((float) mOriHeight * 0.1F) * ((float) mProgress / 100.0F)));
                filter.setHeight(mMaxHeight);
                gpuImageView.requestRender();
            }
            firstTime = false;
            return null;
        }
    }

    /**
     * Both strengths must lie within the inclusive range 0 to 1 for the six-argument EffectParam
     * constructor; NaN fails isValid.
     */
    public static class EffectStrength extends Model {
        public double effect = 1.0;
        public double smooth = 0.7;

        public EffectStrength() {
        }

        public EffectStrength(double effect) {
            this.effect = effect;
        }

        public EffectStrength(double effect, double smooth) {
            this.effect = effect;
            this.smooth = smooth;
        }

        public boolean isValid() {
            return effect >= 0 && effect <= 1 &&
                    smooth >= 0 && smooth <= 1;
        }
    }

    /**
     * Produces a new bitmap that has the same width as the source and is taller by the
     * progress-scaled amount. It renders offscreen through the shared filter, so it does not touch
     * any view.
     */
    public class SpringBitmapTask extends BitmapTask<Bitmap> {
        public final int mProgress;
        public final float mTopLinePosRatio;
        public final float mMiddleLinePosRatio;
        public final float mBottomLinePosRatio;
        public final int mMaxHeight;
        public final int mOriHeight;

        public SpringBitmapTask(
                int mProgress,
                float mTopLinePosRatio,
                float mMiddleLinePosRatio,
                float mBottomLinePosRatio,
                int mMaxHeight,
                int mOriHeight,
                @NonNull Bitmap bitmap,
                Callback<Bitmap> callback) {
            super(bitmap, null, callback, null);
            this.mProgress = mProgress;
            this.mTopLinePosRatio = mTopLinePosRatio;
            this.mMiddleLinePosRatio = mMiddleLinePosRatio;
            this.mBottomLinePosRatio = mBottomLinePosRatio;
            this.mMaxHeight = mMaxHeight;
            this.mOriHeight = mOriHeight;

            // Runs on the calling thread and only logs; compute creates a filter if one is still
            // missing when it runs.
            if (filter == null) {
                Log.error(TAG,
                        "[TaskGetSpringAppliedBitmap] mIncreasingHeightFilter is null. Should not happen!!!"
                                + " mProgress: " + mProgress
                                + " mTopLinePosRatio" + mTopLinePosRatio
                                + " mMiddleLinePosRatio" + mMiddleLinePosRatio
                                + " mBottomLinePosRatio" + mBottomLinePosRatio
                                + " mMaxHeight" + mMaxHeight
                                + " mOriHeight" + mOriHeight
                );
            }
        }

        @Override
        public Bitmap compute() {
            if (filter == null) {
                filter = new ToneCurveFilter(isRenderSupported());
            }
            // Height is mOriHeight plus the truncated added height: mOriHeight 1000 and mProgress
            // 50 give 1000 + 50 = 1050.
            Bitmap dstBmp = ImageUtils2.createBitmapSafely(
                    bitmap.getWidth(),
                    (mOriHeight + (int) ((float) mOriHeight * 0.1f * ((float) mProgress / 100.0f))),
                    Bitmap.Config.ARGB_8888
            );

            filter.setLevelLow(Math.round(mTopLinePosRatio * mOriHeight) + (mMaxHeight - mOriHeight));
            filter.setLevelMid(Math.round(mMiddleLinePosRatio * mOriHeight) + (mMaxHeight - mOriHeight));
            filter.setLevelHigh(Math.round(mBottomLinePosRatio * mOriHeight) + (mMaxHeight - mOriHeight));
            filter.setWidth(mMaxHeight - mOriHeight);
            filter.setCount((int) (((float) mOriHeight * 0.1F) * ((float) mProgress / 100.0F)));
            filter.setHeight(mMaxHeight);
            // Filters the whole source image; the output is cropped below.
            Bitmap tempBitmap = GPUImage.getBitmapWithFilterApplied(bitmap, filter);

            Canvas canvas = new Canvas(dstBmp);
            // Skips the top rows beyond the needed height: mMaxHeight 1300 with height 1050 gives
            // originY 250.
            int originY = (mMaxHeight - (mOriHeight + (int) ((mOriHeight * 0.1F) * ((mProgress / 100.0F)))));
            // With mOriHeight 1005 and mProgress 50 the added height is 50.25; it is truncated to
            // 50 above, and the nonzero remainder moves originY down by one.
            originY = mOriHeight * 0.1F * ((float) mProgress / 100.0F) % 1.0F > 0 ?
                    originY + 1 : originY; //Shift down one pixel when the added height has a fractional part
            Rect dstRect = new Rect(0, 0, dstBmp.getWidth(), dstBmp.getHeight());
            Rect srcRect = new Rect(0, originY, tempBitmap.getWidth(), tempBitmap.getHeight());
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);

            // Scales the cropped region, from originY to the bottom, into the full destination
            // bitmap.
            canvas.drawBitmap(tempBitmap, srcRect, dstRect, paint);

            // Only the intermediate bitmap is recycled; the caller receives dstBmp through
            // onSuccess and owns it.
            tempBitmap.recycle();

            return dstBmp;
        }
    }
}
