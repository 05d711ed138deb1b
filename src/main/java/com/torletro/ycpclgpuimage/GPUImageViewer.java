/*
 * A frame layout that loads one image by id, builds a padded and possibly downscaled bitmap off
 * the main thread, and shows it through a GPU image view whose filter output is driven by image
 * heights. A size change and an updateImage call with a new id both lead to initImage, which reads
 * the image size, computes the scale and orientation flags in currentState, then runs
 * initImageBitmap on an IO thread and hands its InitResult to InitImageConsumer on the main
 * thread. currentState holds the id, sizes and bitmaps these steps share. The current, default and
 * minimum bitmap heights feed updateFilter and the progress range methods.
 */
package com.torletro.ycpclgpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.torletro.youperfect.utility.CommonUtils;
import app.imageutil.ImageUtils2;
import app.launcher3.ScaleUtils;
import media.MediaItem;
import app.multilayer.MediaStoreHelper;

import com.torletro.clgpuimage.GPUImageView;
import com.torletro.clgpuimage.Rotation;
import com.torletro.youcammakeup.jniproxy.UIImageOrientation;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.BeautifierEditCenter;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.torletro.youperfect.kernelctrl.dataeditcenter.DevelopSetting;
import com.torletro.youcammakeup.kernelctrl.panzoomviewer.GLImageView;
import com.torletro.youcammakeup.setting.PhotoQuality;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.Log;
import com.pf.common.utility.ResourceUtils;

import java.util.Comparator;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import io.reactivex.disposables.Disposable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import rxutil.ErrorConsumers;
import io.reactivex.schedulers.Schedulers;

public class GPUImageViewer extends FrameLayout {
    /**
     * Size limit for each side; initImage scales the image down so both its width and its height
     * fit within it.
     */
    public static final int MAX_IMAGE_SIZE = ScaleUtils.getMaxSize();
    /**
     * Both boundary sizes stay -1 until setBoundarySize runs, and initImage returns early while
     * either one is not positive.
     */
    public int boundaryWidth = -1;
    public int boundaryHeight = -1;
    /**
     * Height of the shown image inside the padded source bitmap: the unpadded height after
     * loading, reset to the default by pause and restore, and set from the engine's total height
     * by resumeRendering.
     */
    public int currentBitmapHeight = -1;
    /**
     * Unpadded height after all scaling; the minimum height is 70% of it, so a default of 1200
     * gives a minimum of 1200 - 360 = 840.
     */
    public int defaultBitmapHeight = -1;
    public int currentBitmapWidth = -1;
    public int minBitmapHeight = -1;
    public final ViewerState currentState = new ViewerState();
    /**
     * Created only by InitImageConsumer.createGpuImageView while this is null; setBoundarySize
     * clears it so the next load builds a new view.
     */
    public ViewerGLView gpuImageView = null;
    /**
     * Set only by FinishFadeInRunnable, and only in the spring panel; otherwise it stays null.
     */
    public ImageView afterImageView = null;
    public boolean imageInitialized = false;
    /**
     * A value of -1 is copied into DevelopSetting as 0.
     */
    public int deviceRotateDegree;
    public boolean sessionDisabled = false;
    /**
     * The pending background load; it is disposed when initImage starts a new load and when the
     * view leaves its window.
     */
    public Disposable loadingSubscription;
    /**
     * Ordered by hashCode through the set's comparator, so two listeners with equal hash codes
     * count as one and the second add is dropped.
     */
    public final Set<ViewerStateChangeListener> viewerStateChangeListeners = new ViewerStateChangeListenerSet();

    /**
     * Each callback runs on the thread that calls the matching notify method, from a copy of the
     * set taken under its lock.
     */
    public interface ViewerStateChangeListener {
        // The callback when GLViewEngine render complete
        void onRenderComplete(Object data);
        // The callback when GLViewEngine render is cancelled
        void onRenderCancelled(Object data, String tag);
        // The callback when the renderer has drawn a frame of the initialized image
        void onInitComplete();
        // The callback when encounter some error, e.g. getting original image buffer failed
        void onError(Object data, String tag);
        // The callback with the viewer size once the image is initialized
        void onSizeChanged2(int w, int h);
    }

    public interface InitImageListener {
    }

    /**
     * GPU image view that also lets the viewer set the image rotation and flips on its renderer.
     */
    public static class ViewerGLView extends GPUImageView {
        public ViewerGLView(Context context) {
            super(context);
        }

        /**
         * Asks for a render straight after the change so the new rotation shows without waiting
         * for another draw trigger.
         */
        public void setImageRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
            Log.info("GPUImageViewer", "setRotation(), Rotation = " + rotation.asInt() + ", flipHorizontal = " + flipHorizontal + ", flipVertical = " + flipVertical);

            getRender().setRotationAndFlip(rotation, flipHorizontal, flipVertical);
            requestRender();
        }

        public interface SurfaceDestroyedListener {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            super.surfaceDestroyed(holder);
        }

        public void setOnSurfaceBeingDestroyedListener(SurfaceDestroyedListener listener) {

        }
    }

    /**
     * Per-image state filled in by initImage, initImageInfo and initImageBitmap; imageId is
     * volatile because the IO thread reads it to detect a load for an image that is no longer
     * current.
     */
    public class ViewerState {
        /**
         * -1 means no image, and initImage does nothing while it holds that value.
         */
        public volatile long imageId = -1;

        // The source image size without rotated
        public int imageWidth = -1;
        public int imageHeight = -1;
        public UIImageOrientation orientation = UIImageOrientation.ImageRotate0;

        // The source image size with rotated
        public int rotatedImageWidth = -1;
        public int rotatedImageHeight = -1;

        // The DevelopSetting applied to the image
        public DevelopSetting developSetting = null;

        public boolean hslTaken = false;

        // The minimum of ImageView scale value
        public float minScale = -1;

        // The maximum of ImageView scale value
        public float maxScale = -1;

        // The current ImageView scale value
        public float scale = -1;

        // The lower size source image, and this source bitmap is using to create glsurfaceView
        public Bitmap sourceBitmap = null;

        // Whether a higher size source image is needed
        public boolean useHigherSource = false;

        // The higher size source image
        public Bitmap higherSourceBitmap = null;

        // The higher size source image width
        public int higherSourceWidth = 0;

        // The higher size source image height
        public int higherSourceHeight = 0;

        /**
         * Set in initImage from the image orientation and used both for the GL view and for every
         * EffectParam built in applyEffect.
         */
        public Rotation rotation = Rotation.NORMAL;
        public boolean flipHorizontal = false;

        public boolean flipVertical = false;

        /**
         * Stored by updateImage together with the develop setting.
         */
        public GLViewEngine.EffectStrength effectStrength;
        public GLViewEngine.EffectParam.ExtraFunc extraFunc = GLViewEngine.EffectParam.ExtraFunc.None;
    }

    /**
     * Used both for the live listener set and for each copy taken before a notification, so the
     * copy keeps the same order and the same duplicate rule.
     */
    public class ViewerStateChangeListenerSet extends TreeSet<ViewerStateChangeListener> {
       public ViewerStateChangeListenerSet() {
            super(new Comparator<ViewerStateChangeListener>() {
                @Override
                public int compare(final ViewerStateChangeListener o1, final ViewerStateChangeListener o2) {
                    /**
                     * The viewerStateChangeListener with smaller hashCode will be the first
                     * element of ViewerStateChangeListenerSet
                     */
                    return o1.hashCode() - o2.hashCode();
                }
            });
        }
    }

    public GPUImageViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLiveBlurParam(com.torletro.youperfect.kernelctrl.gpuimage.GpuImagePlaceholder livePlaceholder) {
        currentState.getClass();
    }

    /**
     * Clearing the view here makes createGpuImageView build a fresh GL view for the new boundary
     * on the next load.
     */
    public final void setBoundarySize(int w, int h) {
        gpuImageView = null;
        boundaryWidth = w;
        boundaryHeight = h;
    }

    @Override
    public void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        debugLog(String.format(Locale.ENGLISH, "onSizeChanged() w = %d, h = %d", w, h));

        // Posted to the view's message queue so the boundary update and the image load run after
        // this callback returns.
        post(new Runnable() {
            @Override
            public void run() {
                setBoundarySize(w, h);
                initImage();
            }
        });
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Disposing stops a result that is still pending from being delivered to InitImageConsumer
        // after the view is gone.
        if (loadingSubscription != null) {
            loadingSubscription.dispose();
        }
    }

    /**
     * Runs on an IO thread from initImage and builds sourceBitmap only if none exists: it copies
     * the original buffer, scales it for quality (and, in the spring panel, for the spring level),
     * pads an odd width to even, records the heights, then adds top padding and fits the result to
     * the boundary. Failures while processing come back in InitResult; an exception raised before
     * the try block, such as from fetching the buffer, reaches initImage's error handler.
     */
    public final synchronized InitResult initImageBitmap(long imageId, StatusManager.Panel panel, float mSpringScaleLevel, float mMoreQualityScale, Integer integer) {
        boolean outOfMemory = false;
        String errorMessage = null;
        if (currentState.sourceBitmap == null) {
            final ImageBufferWrapper originalBufferWrapper = new ImageBufferWrapper();
            originalBufferWrapper.setImageBuffer(ViewEngine.getInstance().getOriginalImageBuffer(imageId));
            Log.info("GPUImageViewer", "originalBufferWrapper = " + originalBufferWrapper);
            Bitmap originalBitmap = null;
            try {
                // On out of memory originalBitmap stays null, so the else branch only releases the
                // buffer and null is stored as sourceBitmap.
                originalBitmap = ImageUtils2.createBitmapSafely((int)originalBufferWrapper.getWidth(), (int)originalBufferWrapper.getHeight(), Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                // Out of memory error
                outOfMemory = true;
            }
            if (originalBitmap != null) {
                try {
                    originalBufferWrapper.copyToBitmap(originalBitmap);

                    // Example: a quality scale of 0.5 and a spring level of 0.8 give 0.4, so a
                    // 2000×3000 bitmap becomes 800×1200.
                    float scaleRatio = 1f;
                    if(panel == StatusManager.Panel.PANEL_SPRING) {
                        scaleRatio = mMoreQualityScale * mSpringScaleLevel;
                    } else {
                        scaleRatio = mMoreQualityScale;
                    }

                    // A copy is made only when the ratio differs from 1; the unscaled bitmap is
                    // recycled because only the scaled copy is kept.
                    if (scaleRatio != 1) {
                        Bitmap temp = Bitmap.createScaledBitmap(originalBitmap, (int) (originalBitmap.getWidth() * scaleRatio), (int) (originalBitmap.getHeight() * scaleRatio), false);
                        originalBitmap.recycle();
                        originalBitmap = temp;
                    }

                    // An odd width is stretched by one pixel at the same height, so for example
                    // 801×1200 becomes 802×1200.
                    if (originalBitmap.getWidth() % 2 == 1)
                    {
                        originalBitmap = ImageUtils2.createScaledBitmapSafely(originalBitmap, originalBitmap.getWidth() + 1, originalBitmap.getHeight(),false);
                    }

                    // No session is created when setDisableSession(true) was called before this
                    // load.
                    if (!sessionDisabled) {
                        initSession(imageId);
                    }

                    currentBitmapHeight = originalBitmap.getHeight();
                    currentBitmapWidth = originalBitmap.getWidth();

                    defaultBitmapHeight = currentBitmapHeight;
                    minBitmapHeight = defaultBitmapHeight - Math.round(defaultBitmapHeight * 0.30f);

                    // The padding is the engine's spring height for this image minus its current
                    // height; addTopPadding may shrink the whole bitmap to fit boundaryHeight.
                    originalBitmap = addTopPadding(originalBitmap, GLViewEngine.getInstance().getSpringHeight(originalBitmap.getHeight()) - originalBitmap.getHeight());

                    // If the padding step shrank the bitmap, the height fields are scaled by the
                    // same ratio so they stay in the padded bitmap's coordinates; width 800 down
                    // to 600 gives ratio 0.75, so height 1200 becomes 900 and the minimum becomes
                    // 900 - 270 = 630.
                    if (originalBitmap.getWidth() < currentBitmapWidth) {
                        float ratio = (float) originalBitmap.getWidth() / currentBitmapWidth;
                        currentBitmapWidth = originalBitmap.getWidth();
                        currentBitmapHeight = Math.round(currentBitmapHeight * ratio);
                        defaultBitmapHeight = Math.round(defaultBitmapHeight * ratio);
                        minBitmapHeight = defaultBitmapHeight - Math.round(defaultBitmapHeight * 0.30f);
                    }
                } catch (Throwable e) {
                    Log.errorWithThrowable("GPUImageViewer", "initImage", e);
                    if (originalBitmap != null) {
                        originalBitmap.recycle();
                        originalBitmap = null;
                    }
                    errorMessage = "Processing Image Bitmap Error";
                } finally {
                    // The buffer is released on both the success path and the failure path.
                    originalBufferWrapper.release();
                }
            } else {
                originalBufferWrapper.release();
            }
            // A load for an image that is no longer current keeps nothing.
            if (currentState.imageId != imageId) {
                if (originalBitmap != null) {
                    originalBitmap.recycle();
                }
                return new InitResult(outOfMemory, errorMessage);
            }
            // Stores null if the bitmap could not be allocated or processed. Later steps check
            // sourceBitmap for null.
            currentState.sourceBitmap = originalBitmap;
        }

        // The higher source is loaded once per image, only when updateHigherSourceFlag asked for
        // it; its sizes are 0 when no bitmap comes back.
        if(currentState.higherSourceBitmap == null && currentState.useHigherSource)
        {
            Log.debug("GPUImageViewer", "Getting higher source bitmap");
            final Bitmap bitmapHigherQuality = loadHigherSourceBitmap(imageId);
            currentState.higherSourceBitmap = bitmapHigherQuality;
            currentState.higherSourceWidth = bitmapHigherQuality == null ? 0 : bitmapHigherQuality.getWidth();
            currentState.higherSourceHeight = bitmapHigherQuality == null ? 0 : bitmapHigherQuality.getHeight();
        }

        return new InitResult(outOfMemory, errorMessage);
    }

    public final Bitmap loadHigherSourceBitmap(long imageId) {
        return null;
    }

    /**
     * Pauses the engine and returns to the unpadded default height; does nothing before a source
     * bitmap exists.
     */
    public void pauseRendering() {
        if (currentState.sourceBitmap == null) {
            return;
        }

        GLViewEngine.getInstance().pauseRendering();

        currentBitmapHeight = defaultBitmapHeight;
    }

    /** The displayed height goes back to the unpadded default (the room's reset); nothing without a source image. */
    public void restoreBitmapHeight() {
        if (currentState.sourceBitmap == null) {
            return;
        }
        currentBitmapHeight = defaultBitmapHeight;
    }

    /** Shows the source image with no stretch: the default height, rendered at progress 0. */
    public void resetImage() {
        restoreBitmapHeight();
        updateFilterForCurrentHeight(0, 0f, 0f, 0f, null);
    }

    /**
     * Example: a padded source height of 1400 and an engine total height of 300 give a current
     * height of 1100.
     */
    public void resumeRendering() {
        if (currentState.sourceBitmap == null) {
            return;
        }

        GLViewEngine.getInstance().resumeRendering();

        currentBitmapHeight = currentState.sourceBitmap.getHeight() - GLViewEngine.getInstance().getTotalHeight();
    }

    /**
     * Setting the id to 0 rather than -1 means a later updateImage with any non-zero id counts as
     * a new image and reloads.
     */
    public void releaseSession() {
        StatusManager.getSharedInstance().releaseSession(currentState.imageId);
        currentState.imageId = 0;
    }

    public ViewerGLView getGPUImageView() {
        return gpuImageView;
    }

    public Bitmap getImage() {
        return currentState.sourceBitmap;
    }

    /**
     * The settings are stored before the branch, so a reload through initImage reads the new
     * developSetting; with the same id, developSetting must not be null because its rotation field
     * is written.
     */
    public void updateImage(long effectiveId,
                  DevelopSetting developSetting,
                  final GLViewEngine.EffectStrength effectStrength,
                  GLViewEngine.EffectParam.ExtraFunc extraFunc,
                  final boolean forceUpdateEffect) {
        // release bitmap when change image.
        if (currentState.imageId != effectiveId) {
            if (currentState.sourceBitmap != null) {
                currentState.sourceBitmap.recycle();
                currentState.sourceBitmap = null;
            }
            if (currentState.higherSourceBitmap != null) {
                currentState.higherSourceBitmap.recycle();
                currentState.higherSourceBitmap = null;
            }
        }
        // update image parameters.
        currentState.developSetting = developSetting;
        currentState.effectStrength = effectStrength;
        currentState.extraFunc = extraFunc;

        if (currentState.imageId == effectiveId) {
            // -1 is passed on as 0.
            developSetting.mDeviceRotateDegree = deviceRotateDegree == -1 ? 0 : deviceRotateDegree;
            applyEffect(developSetting, effectStrength, extraFunc, forceUpdateEffect);
            updateGPUImageExporter(developSetting);
        } else {
            currentState.imageId = effectiveId;
            initImage();
        }
    }

    /**
     * Cancels any pending load before it starts another, so only the latest request's result
     * reaches InitImageConsumer.
     */
    public final void initImage() {
        Log.verbose("GPUImageViewer",
                String.format(Locale.ENGLISH, "initImage(), this.mBoundaryWidth = %d, this.mBoundaryHeight = %d",
                        boundaryWidth, boundaryHeight));
        // this method does nothing until an image and the boundary size are set
        if (currentState.imageId == -1 || boundaryWidth <= 0 || boundaryHeight <= 0) {
            return;
        }

        final GLImageView.ImageInfo fullWH = new GLImageView.ImageInfo();
        // The panel is always the spring panel here, so the bitmap load uses the spring scale and
        // the views are placed at the bottom.
        final StatusManager.Panel panel = StatusManager.Panel.PANEL_SPRING;

        // A valid id takes its size from the original buffer with no rotation; any other id gets
        // its size from saved state or the media store through loadImageSize.
        if (ViewEngine.ImageIdCheck.isValid(currentState.imageId)) {
            Log.debug("GPUImageViewer", "viewer image ID: " + currentState.imageId);
            final ImageBufferWrapper originalBufferWrapper = ViewEngine.getInstance().getOriginalBuffer(currentState.imageId, 1.0, null);
            if (originalBufferWrapper == null) {
                // Reported before any state is changed, so the previous image state stays as it
                // was.
                notifyError(null, "Getting Original Image Buffer Error");
                return;
            }

            fullWH.width = (int) originalBufferWrapper.getWidth();
            fullWH.height = (int) originalBufferWrapper.getHeight();
            fullWH.orientation = UIImageOrientation.ImageRotate0;
        } else {
            loadImageSize(currentState.imageId, fullWH);
        }

        float mMoreQualityScale = 1;
        // Example with a limit of 2000: a 4000×3000 image gives min(0.5, 0.667) = 0.5 and is
        // recorded as 2000×1500.
        if (fullWH.width > MAX_IMAGE_SIZE || fullWH.height > MAX_IMAGE_SIZE) {
            mMoreQualityScale = Math.min(MAX_IMAGE_SIZE / (float) fullWH.width, MAX_IMAGE_SIZE / (float) fullWH.height);
            fullWH.width *= mMoreQualityScale;
            fullWH.height *= mMoreQualityScale;
        }
        final float moreQualityScale = mMoreQualityScale;

        // In high-quality mode this reads currentState.developSetting, which must then be set.
        updateHigherSourceFlag();
        // forceScale is true, so the minimum scale is computed against the spring height.
        initImageInfo(currentState, fullWH, true);
        final long imageId = this.currentState.imageId;
        final DevelopSetting mDevelopSetting = this.currentState.developSetting;
        // The minimum scale just computed is used as the spring scale level for the bitmap load.
        final float mSpringScaleLevel = this.currentState.minScale;

        // Resets the flags, then sets them for this orientation. The flip cases for 90 and 270
        // fall through on purpose to also set the rotation.
        currentState.rotation = Rotation.NORMAL;
        currentState.flipHorizontal = false;
        currentState.flipVertical = false;
        switch (fullWH.orientation) {
        case ImageFlipHorizontal:
            currentState.flipHorizontal = true;
            break;

        case ImageRotate180:
            currentState.rotation = Rotation.ROTATION_180;
            break;

        case ImageFlipVertical:
            currentState.flipVertical = true;
            break;

        case ImageRotate90AndFlipHorizontal:
            currentState.flipHorizontal = true;
        case ImageRotate90:
            currentState.rotation = Rotation.ROTATION_90;
            break;

        case ImageRotate270AndFlipHorizontal:
            currentState.flipHorizontal = true;
        case ImageRotate270:
            currentState.rotation = Rotation.ROTATION_270;
            break;
        }

        if (loadingSubscription != null && !loadingSubscription.isDisposed()) {
            loadingSubscription.dispose();
        }
        // Turned back on by the error handler below, and by InitImageConsumer when it stops early
        // or no higher source is used.
        StatusManager.getSharedInstance().setLegacyEnabled(false);

        Log.debug("GPUImageViewer", "Start init image task");
        BeautifierEditCenter.getInstance().reset();

        // The bitmap is built off the main thread. The view is built on the main thread. A failed
        // load does not call the consumer; it is logged and reported through notifyError.
        loadingSubscription = Single.just(0).map(value -> {
            return initImageBitmap(imageId, panel, mSpringScaleLevel, moreQualityScale, value);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new InitImageConsumer(this, mDevelopSetting, panel), e -> {
                    Log.errorWithThrowable("GPUImageViewer", "initImage", e);
                    StatusManager.getSharedInstance().setLegacyEnabled(true);
                    notifyError(null, "Init Image Error");
                });
    }

    /**
     * Forwards to the engine only when the source bitmap is live and the GL view exists; otherwise
     * nothing is rendered and the callback is never called.
     */
    public void updateFilter(int effectId, float effectIntensity,
                  float brightnessIntensity,
                  float saturationIntensity,
                  int height,
                  int displayingImageHeight,
                  final GLViewEngine.Callback<Void> callback) {
        Bitmap bitmap = currentState.sourceBitmap;
        if (null != bitmap && !bitmap.isRecycled()) {
            if (null != gpuImageView) {
                GLViewEngine.getInstance().updateFilter(gpuImageView, currentState.sourceBitmap, effectId, effectIntensity,
                        brightnessIntensity, saturationIntensity, height, displayingImageHeight,
                        new GLViewEngine.Callback<Void>() {
                            @Override
                            public void onSuccess(Object data, Void value) {
                                Log.debug("GPUImageViewer", "updateGPUImageView onComplete");
                                if (null != callback) {
                                    callback.onSuccess(data, value);
                                }
                            }

                            @Override
                            public void onFailure(Object data, String tag) {
                                Log.info("GPUImageViewer", "updateGPUImageView onCancel");
                                if (null != callback) {
                                    callback.onFailure(data, tag);
                                }
                            }
                        });
            }
        } else {
            Log.info("GPUImageViewer", "updateGPUImageView failed");
        }
    }

    /**
     * Passes the full padded bitmap height together with the current display height.
     */
    public void updateFilterForCurrentHeight(int beautyLevel, float blurLevel, float sharpnessLevel, float intensity,
                  final GLViewEngine.Callback<Void> callback) {
        Bitmap bitmap = currentState.sourceBitmap;
        if (null != bitmap) {
            updateFilter(beautyLevel, blurLevel, sharpnessLevel, intensity, bitmap.getHeight(), currentBitmapHeight, callback);
        }
    }

    /**
     * Needs a live source bitmap and a stored developSetting; it renders with the given setting
     * and currentState's rotation and flips, and reports completion or cancellation to the
     * listeners.
     */
    public void applyEffect(final DevelopSetting developSetting,
                  final GLViewEngine.EffectStrength effectStrength,
                  GLViewEngine.EffectParam.ExtraFunc extraFunc,
                  final boolean forceUpdateEffect) {
        if (currentState.sourceBitmap != null && currentState.developSetting != null && !currentState.sourceBitmap.isRecycled()) {
            final GLViewEngine.EffectParam effectParam = new GLViewEngine.EffectParam(
                    developSetting, effectStrength, currentState.rotation, currentState.flipHorizontal, currentState.flipVertical, extraFunc);
            GLViewEngine.getInstance().applyEffect(gpuImageView, currentState.sourceBitmap, effectParam, new GLViewEngine.Callback<Void>() {
                @Override
                public void onSuccess(Object data, Void value) {
                    Log.debug("GPUImageViewer", "[updateGPUImageView] onComplete");
                    notifyRenderComplete(data);
                }

                @Override
                public void onFailure(Object data, String tag) {
                    Log.debug("GPUImageViewer", "[updateGPUImageView] onCancel");
                    notifyRenderCancelled(data, tag);
                }
            }, null);
        } else {
            Log.debug("GPUImageViewer", "[updateGPUImageView] failed");
        }
    }

    public void updateGPUImageExporter(final DevelopSetting wholeDevelopSetting) {
        if (currentState.higherSourceBitmap == null) {
            Log.info("GPUImageViewer", "[updateGPUImageExporter] failed, HigherSourceBitmap is null");
            return;
        }

        if (currentState.developSetting == null) {
            Log.info("GPUImageViewer", "[updateGPUImageExporter] failed, setting is all null.");
        }

        GLViewEngine.Callback<Void> finishListener = new GLViewEngine.Callback<Void>() {
            @Override
            public void onSuccess(Object data, Void value) {
                Log.debug("GPUImageViewer", "updateGPUImageExporter onComplete");
            }

            @Override
            public void onFailure(Object data, String tag) {
                Log.info("GPUImageViewer", "updateGPUImageExporter onCancel");
            }
        };

    }

    // Draws the bitmap below a top padding of the given height, scaled down to fit the boundary height
    public final Bitmap addTopPadding(Bitmap bitmap, int height) {
        if (bitmap == null) {
            return null;
        }

        int imageHeight = bitmap.getHeight() + height;
        int imageWidth = bitmap.getWidth();

        // Example: a boundary height of 1000, an 800×1200 bitmap and a padding of 400 give 1600,
        // ratio 0.625, so the result is 500×1000 with the bitmap at 500×750 under a 250 pixel
        // padding.
        if (imageHeight > boundaryHeight) {
            float ratio = boundaryHeight / (float)imageHeight;

            imageHeight = (int)(imageHeight * ratio);
            imageWidth = (int)(imageWidth * ratio);

            bitmap = ImageUtils2.createScaledBitmapSafely(bitmap, imageWidth, (int) (bitmap.getHeight() * ratio),false);

            height = Math.round(height * ratio);
        }

        final Bitmap pasteBitmap = ImageUtils2.createBitmapSafely(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(pasteBitmap);

        // The padding area keeps the activity background color.
        canvas.drawColor(ResourceUtils.getColor(R.color.main_activity_background));

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The bitmap fills the full width from the padding line to the bottom.
        Rect destRect = new Rect(0, height, pasteBitmap.getWidth(), pasteBitmap.getHeight());

        canvas.drawBitmap(bitmap, srcRect, destRect, paint);
        return pasteBitmap;
    }

    public void setOnInitImageListener(InitImageListener listener) {
    }

    public void addViewerStateChangeListener(ViewerStateChangeListener listener) {
        // The same lock guards each copy that the notify methods take.
        synchronized (viewerStateChangeListeners) {
            viewerStateChangeListeners.add(listener);
        }
    }

    public void notifySizeChanged(int w, int h) {
        // A copy is taken under the lock and walked outside it, so a listener can add another
        // listener during the callback without deadlock or concurrent modification; the other
        // notify methods do the same.
        Set<ViewerStateChangeListener> listenersClone = new ViewerStateChangeListenerSet();
        synchronized (viewerStateChangeListeners) {
            listenersClone.addAll(viewerStateChangeListeners);
        }
        for (ViewerStateChangeListener mViewerStateChangeListener : listenersClone) {
            mViewerStateChangeListener.onSizeChanged2(w, h);
        }
    }

    public void notifyInitComplete() {
        Set<ViewerStateChangeListener> listenersClone = new ViewerStateChangeListenerSet();
        synchronized (viewerStateChangeListeners) {
            listenersClone.addAll(viewerStateChangeListeners);
        }
        for (ViewerStateChangeListener mViewerStateChangeListener : listenersClone) {
            mViewerStateChangeListener.onInitComplete();
        }
    }

    public void notifyRenderCancelled(Object data, String tag) {
        Set<ViewerStateChangeListener> listenersClone = new ViewerStateChangeListenerSet();
        synchronized (viewerStateChangeListeners) {
            listenersClone.addAll(viewerStateChangeListeners);
        }
        for (ViewerStateChangeListener mViewerStateChangeListener : listenersClone) {
            mViewerStateChangeListener.onRenderCancelled(data, tag);
        }
    }

    public void notifyRenderComplete(Object data) {
        Set<ViewerStateChangeListener> listenersClone = new ViewerStateChangeListenerSet();
        synchronized (viewerStateChangeListeners) {
            listenersClone.addAll(viewerStateChangeListeners);
        }
        for (ViewerStateChangeListener mViewerStateChangeListener : listenersClone) {
            mViewerStateChangeListener.onRenderComplete(data);
        }
    }

    public int getCurrentBitmapHeight() {
        return currentBitmapHeight;
    }

    /**
     * Percent by which the padded source height exceeds the current height, in tenths of a
     * percent: 1400 and 1000 give 400 * 100 / 1000 / 0.1 = 400.
     */
    public int getMaxProgress() {
        int progress = 0;

        if (currentState.sourceBitmap != null) {
            progress = (int) ((currentState.sourceBitmap.getHeight() - currentBitmapHeight) * 100f / currentBitmapHeight / 0.1f);
        }

        return progress;
    }

    /**
     * Negative, because the minimum height is below the current height: a minimum of 700 against
     * 1000 gives -300.
     */
    public int getMinProgress() {
        int progress = 0;

        if (currentState.sourceBitmap != null) {
            progress = (int) ((minBitmapHeight - currentBitmapHeight) * 100f / currentBitmapHeight / 0.1f);
        }

        return progress;
    }

    /**
     * Maps a value measured against the padded source height onto the current height: 700 with a
     * source of 1400 and a current height of 1000 gives 500.
     */
    public int scaleToCurrentHeight(int progress) {
        if (currentState.sourceBitmap == null) {
            return 0;
        }

        return Math.round(progress / (float) currentState.sourceBitmap.getHeight() * currentBitmapHeight);
    }

    public void notifyError(Object data, String tag) {
        Set<ViewerStateChangeListener> listenersClone = new ViewerStateChangeListenerSet();
        synchronized (viewerStateChangeListeners) {
            listenersClone.addAll(viewerStateChangeListeners);
        }
        for (ViewerStateChangeListener mViewerStateChangeListener : listenersClone) {
            mViewerStateChangeListener.onError(data, tag);
        }
    }

    /**
     * Fits the rotated image inside the boundary; in the spring panel the spring height stands in
     * for the image height so the padding also fits. A 1080×1920 boundary and a 2160×2880 image
     * outside the spring panel give min(0.5, 0.667) = 0.5.
     */
    public float calculateMinScale(ViewerState info, boolean inSpring) {
        debugLog("[calculateMinScale]");

        return Math.min((float)boundaryWidth / info.rotatedImageWidth, (float)boundaryHeight / (inSpring ? GLViewEngine.getInstance().getSpringHeight(info.rotatedImageHeight) : info.rotatedImageHeight));
    }

    public int getImageHeight() {
        return currentState.rotatedImageHeight;
    }

    public int getImageWidth() {
        return currentState.rotatedImageWidth;
    }

    public int getHigherSourceHeight() {
        return currentState.higherSourceHeight;
    }

    public int getHigherSourceWidth() {
        return currentState.higherSourceWidth;
    }

    public Bitmap getHigherSourceBitmap() {
        return currentState.higherSourceBitmap;
    }

    public float getMinScale() {
        return currentState.minScale;
    }
    public float getScale() {
        return currentState.scale;
    }

    public int getBitmapHeight() {
        return currentState.sourceBitmap != null ? currentState.sourceBitmap.getHeight() : 0;
    }

    public int getBitmapWidth() {
        return currentState.sourceBitmap != null ? currentState.sourceBitmap.getWidth() : 0;
    }

    public void setAfterImageVisible(boolean isVisible) {
        // Only the spring panel keeps an afterImageView, so in any other panel this does nothing.
        if (afterImageView == null) {
            return;
        }

        if (isVisible) {
            afterImageView.setVisibility(View.VISIBLE);
        } else {
            afterImageView.setVisibility(View.GONE);
        }
    }


    /**
     * Swaps width and height for the 90 and 270 orientations, then sets the starting scale to the
     * minimum scale.
     */
    public void initImageInfo(ViewerState mCurrentState, GLImageView.ImageInfo info, boolean forceScale) {
        debugLog("[initImageInfo]");

        int imageWidth = info.width;
        int imageHeight = info.height;
        UIImageOrientation orientation = info.orientation;

        mCurrentState.imageWidth = imageWidth;
        mCurrentState.imageHeight = imageHeight;
        mCurrentState.orientation = orientation;

        if (orientation == UIImageOrientation.ImageRotate90 ||
                orientation == UIImageOrientation.ImageRotate270 ||
                orientation == UIImageOrientation.ImageRotate90AndFlipHorizontal ||
                orientation == UIImageOrientation.ImageRotate270AndFlipHorizontal) {
            mCurrentState.rotatedImageWidth = imageHeight;
            mCurrentState.rotatedImageHeight = imageWidth;
        } else {
            mCurrentState.rotatedImageWidth = imageWidth;
            mCurrentState.rotatedImageHeight = imageHeight;
        }

        debugLog("info imageWidth: " + mCurrentState.imageWidth + " imageHeight: " + mCurrentState.imageHeight);
        debugLog("info rotatedImageWidth: " + mCurrentState.rotatedImageWidth + " rotatedImageHeight: " + mCurrentState.rotatedImageHeight);

        float mMinScale = calculateMinScale(mCurrentState, forceScale);

        debugLog("minScale: " + mMinScale);

        // The maximum is at least 4: a minimum of 0.5 gives 4, a minimum of 6 gives 6.
        float mMaxScale = Math.max(mMinScale, 4);

        debugLog("maxScale: " + mMaxScale);

        mCurrentState.minScale = mMinScale;
        mCurrentState.maxScale = mMaxScale;
        mCurrentState.scale = mMinScale;
    }

    /**
     * Returns false when no size information is found for the image.
     */
    public boolean loadImageSize(long id, GLImageView.ImageInfo fullWH) {
        // Saved state supplies size and orientation as stored; media store sizes are swapped for
        // 90 and 270 orientations and reported as Rotate0, so callers apply no further rotation.
        if (StatusManager.getSharedInstance().hasImageState(id)) {
            ImageStateInfo imageInfo = StatusManager.getSharedInstance().getImageStateOrNull(id);
            fullWH.width = (int)imageInfo.width;
            fullWH.height = (int)imageInfo.height;
            fullWH.orientation = imageInfo.orientation;
        } else {
            MediaItem mediaItem = MediaStoreHelper.getQueryHelper().getMediaItem(id);
            if (mediaItem == null) {
                return false;
            }
            Point wh = mediaItem.getSize();
            UIImageOrientation orientation = mediaItem.getOrientation();
            if (orientation == UIImageOrientation.ImageRotate90 ||
                    orientation == UIImageOrientation.ImageRotate90AndFlipHorizontal ||
                    orientation == UIImageOrientation.ImageRotate270 ||
                    orientation == UIImageOrientation.ImageRotate270AndFlipHorizontal) {
                fullWH.width = wh.y;
                fullWH.height = wh.x;
            } else {
                fullWH.width = wh.x;
                fullWH.height = wh.y;
            }
            fullWH.orientation = UIImageOrientation.ImageRotate0;
        }

        return true;
    }

    /**
     * Builds image state only when none exists yet; errors are logged and swallowed so the bitmap
     * load goes on.
     */
    public final void initSession(long imageId) {
        if (!StatusManager.getSharedInstance().hasImageState(imageId)) {
            try {
                final ImageBufferWrapper originalBufferWrapper = ViewEngine.getInstance().getOriginalBuffer(imageId, 1, null);

                final ImageStateInfo info = ImageStateInfo.builder()
                        .setImageId(currentState.imageId)
                        .setWidth(currentState.imageWidth)
                        .setHeight(currentState.imageHeight)
                        .setOrientation(currentState.orientation)
                        .setFaceIndex(-2)
                        .build();
                StatusManager.getSharedInstance().applyTabState(info, originalBufferWrapper, null);
            } catch (Throwable e) {
                Log.errorWithThrowable("GPUImageViewer", "initSession", e);
            }
        }
    }

    /**
     * Sized to the padded source bitmap, which must not be null; bottom places it centered along
     * the bottom edge.
     */
    public FrameLayout.LayoutParams getGLViewLayoutParams(boolean bottom) {
        return new FrameLayout.LayoutParams(currentState.sourceBitmap.getWidth(), currentState.sourceBitmap.getHeight(),
                bottom ? (Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM) : Gravity.CENTER);
    }

    public FrameLayout.LayoutParams getImageViewLayoutParams(boolean bottom) {
        return new FrameLayout.LayoutParams(currentState.sourceBitmap.getWidth(), currentState.sourceBitmap.getHeight(),
                bottom ? (Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM) : Gravity.CENTER);
    }

    public void debugLog(String message) {
        if (CommonUtils.isDebugMode()) {
            Log.debug("GPUImageViewer", message);
        }
    }

    /**
     * Must be called before a load to affect the initImageBitmap that runs for it.
     */
    public void setDisableSession(boolean disable){
        sessionDisabled = disable;
    }

    /**
     * Carries the outcome from the IO thread to InitImageConsumer; initImageBitmap sets at most
     * one of the two fields.
     */
    public static class InitResult {
        public boolean outOfMemory;
        public String errorMessage;

        public InitResult(boolean outOfMemory, String errorMessage) {
            this.outOfMemory = outOfMemory;
            this.errorMessage = errorMessage;
        }
    }

    /**
     * Outside high-quality mode the flag keeps its previous value, false for a new state.
     */
    public final void updateHigherSourceFlag() {
        if (!PhotoQuality.isHighQuality())
            return;

        currentState.useHigherSource = currentState.developSetting.isHigherSourceRequired();
    }
}
