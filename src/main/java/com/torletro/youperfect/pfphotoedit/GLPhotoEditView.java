/*
 * Hosts a layered photo editor on an OpenGL surface: a cover image sits at the bottom of
 * rectangles, with photo, sticker, text, frame and animation layers above it, all mirrored in the
 * BaseRenderer's object list, and the renderer draws only when requestRender is called. Touches
 * pass through onTouchEvent to whichever GestureHandler subclass is current; changeGestureHandler
 * rebuilds the two Android detectors around it, and that handler's scale and offset are the view
 * transform shared by toWorldPoint and the renderer. Edits are captured as records queued on
 * PhotoStatusViewModel, and undo or redo replays them, loading bitmaps on an io thread and
 * changing layers on the main thread. initViewModel must run before any touch or edit call, and
 * setImageWhenLaidOut must create the cover, which also sets pixelToWorld and builds the controls,
 * before layers are placed. Animation export steps a frame clock, renders each frame to a bitmap
 * and encodes it off the main thread.
 */
package com.torletro.youperfect.pfphotoedit;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PointFEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import anim.RectFEvaluator;

import com.torletro.clgpuimage.BaseGpuFilter;
import com.torletro.youcammakeup.jniproxy.HeaderInfo;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.utility.deeplab.AiDetectModel;
import com.torletro.youcammakeup.utility.deeplab.ModelHelper;
import com.torletro.youperfect.pfphotoedit.datastruct.IconPosition;
import com.torletro.youperfect.pfphotoedit.recordsystem.IllegalRecordStateException;
import com.torletro.youperfect.utility.CommonUtils;
import com.torletro.youperfect.widgetpool.panel.addphotopanel.util.AnimationParam;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.FileUtils;
import com.pf.common.utility.ImageUtils2;
import com.pf.common.utility.Log;
import com.pf.common.utility.ResourceUtils;
import com.pf.common.utility.StringUtils;

import disposable.LifecycleDisposables;

import animation.AnimationExporter;
import animation.ExportListener;
import com.torletro.youperfect.widgetpool.photoAnimation.AnimationErrorCode;

import crop.geometry.RectTransforms;

import app.multilayer.state.LayerVisitor;
import app.multilayer.state.ObjectLayer;

import listener.EditEventListener;
import listener.PhotoAnimationListener;

import app.ui.AdLogger;

import tf.AlphaTask;
import tf.BlendModeTask;
import tf.BorderTask;
import tf.ImageRecord;
import tf.LayerOrderTask;
import tf.PositionTask;
import tf.RedoCacheTask;
import tf.EditTask;
import tf.RemoveObjectRecord;
import tf.SingleRecord;
import tf.TextInfoTask;

import app.imageutil.AnimationListener;
import app.imageutil.BitmapAlphaConverter;
import app.imageutil.CollectionUtils;
import app.imageutil.FloatSize;
import app.imageutil.IntSize;
import app.imageutil.StringParseKt;

import app.photoedit.status.PhotoStatusViewModel;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import io.reactivex.Single;
import com.torletro.ycpclgpuimage.GLViewEngine;
import com.torletro.youperfect.widgetpool.panel.addphotopanel.LayerImageHelper;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.CompletableEmitter;
import io.reactivex.Completable;

/**
 * World space has y pointing up, and the view's shorter side spans -1 to 1, so a portrait view
 * reaches ±height/width vertically; pixelToWorld converts pixels into these units, and layer
 * rectangles keep top greater than bottom. A layer point p shows on screen at scale × (p + offset)
 * of the current handler, as reboundToBounds and placeCoverRect compute it, which is why placing
 * code divides by scale and subtracts the offset.
 */
public class GLPhotoEditView extends GLSurfaceView {
    /**
     * Pixel sizes read from dimension resources when the class is initialised; initControls
     * multiplies them by pixelToWorld to size the control icons, the padding around the selected
     * layer and the edge bar in world units.
     */
    public static final int ICON_SIZE = ResourceUtils.getDimensionPixels(R.dimen.t22dp);
    public static final int CONTROL_PADDING = ResourceUtils.getDimensionPixels(R.dimen.t20dp);
    public static final int EDGE_BAR_SIZE = ResourceUtils.getDimensionPixels(R.dimen.t11dp);
    /**
     * Brush state for the eraser: enterEraserMode sets it and finishEraserLeave sets it back to
     * null. The stroke methods below reach it only when editType is 2 or 4.
     */
    public StrokeHandler strokeHandler;
    /**
     * Flip animation started by selectNearest; stopAnimation ends or cancels it before a new flip
     * starts.
     */
    public ObjectAnimator mirrorAnimator;
    /**
     * Handles and border drawn around the selected layer. initControls creates it, and
     * setSelectedRectangle, scaleClip and the edge branches of onScroll call it without a null
     * check, so the cover image must have been set before anything is selected or stretched.
     */
    public GLControlObject controlObject;
    public BorderRectangleClip frameBorder;
    /**
     * The selected layer, or null. setSelectedRectangle keeps this field, the layers' isSelected
     * flags and the control object's attachment in step; getSelectionIndex reads the flags, not
     * this field.
     */
    public TextureRectangle selectedRectangle;
    /**
     * Set by markChanged and by the delete icon in onSingleTapUp; nothing here clears it.
     */
    public boolean hasChanges;
    public TextureRectangle watermark;
    public float watermarkRatio;
    public EditEventListener eventListener;
    public PhotoStatusViewModel photoStatusViewModel;
    /**
     * Record opened by addCustomRecordRectangle, applyObjectRecord or finishSingleRecordForAdd
     * with the layer's state before an edit, then completed and queued by finishSingleRecord. At
     * most one is open: trying to open a second logs an error and leaves none open.
     */
    public SingleRecord singleRecord;
    /**
     * Undo state captured by applyRectangleRecord and completed by finishImageRecord; it follows
     * the same one-at-a-time rule as singleRecord.
     */
    public ImageRecord imageRecord;
    /**
     * Batch of newly added layers being filled by addRecordRectangle; null between batches.
     */
    public RedoCacheTask photoRecord;
    public int borderColor = ResourceUtils.getColor(R.color.white);
    /**
     * Border color used while a rotation sits on a multiple of 90 degrees (rotateClip);
     * finishRotation puts borderColor back.
     */
    public int alignedBorderColor = -15204388;
    /**
     * Layers from bottom to top. Index 0 is expected to be the cover: getBoundsRect,
     * placeCoverRect and placeWithRatio read it directly, and hit tests walk from the top index
     * down so the frontmost layer wins. Changes here are mirrored in the renderer (for
     * removeRectangleFromList only later, in removeFromRenderer), and the layer that lands on a
     * new neighbour gets its down-layer id refreshed.
     */
    public final List<TextureRectangle> rectangles = new ArrayList<>();
    /**
     * Layers subtracted from getCurrentObjValidCount; removing a layer from the list also drops it
     * from here.
     */
    public final List<ReservedObject> reservedObjects = new ArrayList<>();
    /**
     * Editing mode code. enterEraserMode sets 2, enterBrushMode 3, enterDropperMode 5 and
     * enterPhotoMode 6; stroke operations act only when it is 2 or 4, and setCompareMode and
     * isLastIndexWithFrame branch on further values.
     */
    public int editType = 0;
    /**
     * Mode that leaveEraserMode returns to; task-level undo and redo run only while editType
     * equals it.
     */
    public int previousEditType = 0;
    public float viewScale = 1.0F;
    /**
     * Passed to pushMask when an automatic mask is applied.
     */
    public boolean isFlattened = false;
    public List<PhotoClip> photoClips = new ArrayList<>();
    /**
     * Read from preferences once per view; when true, tapping an unselected layer also moves it to
     * the top.
     */
    public final boolean bringToFrontOnSelect = PreferenceHelper.isAddPhotoBringToTop();
    public PhotoAnimationListener photoAnimationListener = null;
    /**
     * Sizes and positions derived from the current view size, so its results change when the view
     * is resized.
     */
    public final SizeCalculator sizeCalculator = new SizeCalculator();
    /**
     * Each listener is told about every removed EffectRectangle, with its type and guid.
     */
    public List<ObjectListener> objectListeners = new ArrayList<>();
    /**
     * True between surfaceCreated and surfaceDestroyed; startExport keeps re-posting itself until
     * it is true.
     */
    public boolean surfaceReady = false;
    /**
     * World units per screen pixel along x. It stays 1 until setImageWhenLaidOut computes it from
     * the view width, so icon sizes, stroke hint sizes and touch mapping are correct only after
     * the cover has been set.
     */
    public float pixelToWorld = 1.0F;
    /**
     * Holds the Rx subscriptions made here; initViewModel binds it to a lifecycle.
     */
    public final LifecycleDisposables disposables = new LifecycleDisposables();
    /**
     * Run by runStrokeFinish after drags, rotations and taps; the no-object variant below runs
     * when deleting a layer leaves only the cover.
     */
    public Runnable plusHintNotify = null;
    public Runnable plusHintNoObjectNotify = null;
    public final BaseRenderer renderer;
    /**
     * Full-view color fill registered as the renderer's background object; surfaceChanged resizes
     * it to the surface's world extent.
     */
    public final TextureRectangle backgroundRectangle;
    /**
     * Free-mode handler and the first current one; enterFreeMode and animateResetView return to
     * it.
     */
    public GestureHandler defaultHandler;
    public final GestureHandler panZoomHandler;
    public final GestureHandler photoHandler;
    public final GestureHandler tapHandler;
    public final GestureHandler flingHandler;
    public final GestureHandler disabledHandler;
    /**
     * Both detectors are bound to currentHandler and are rebuilt whenever it changes.
     */
    public GestureDetector gestureDetector;
    public ScaleGestureDetector scaleDetector;
    /**
     * Receives the touches, and its scale and offset define the view transform that toWorldPoint
     * uses.
     */
    public GestureHandler currentHandler;

    /**
     * GLSurfaceView requires the client version and config chooser to be set before setRenderer,
     * hence the order. The background starts as the unit square and is resized in surfaceChanged;
     * every handler is built once here, and the default one starts as current.
     */
    public GLPhotoEditView(Context context, AttributeSet set) {
        super(context, set);
        setEGLContextClientVersion(2);
        setEGLConfigChooser((egl, display) -> chooseEglConfig(egl, display));
        renderer = new BaseRenderer();
        renderer.setView(this);
        backgroundRectangle = new TextureRectangle(getContext(), new RectF(-1.0F, 1.0F, 1.0F, -1.0F));
        backgroundRectangle.setColor(0);
        renderer.addObject(backgroundRectangle);
        renderer.setBackgroundObject(backgroundRectangle);
        setRenderer(renderer);
        // Nothing redraws unless requestRender() is
        // called. That is why almost every state change in this class ends with requestRender().
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        defaultHandler = new GestureHandler();
        panZoomHandler = new PanZoomHandler();
        photoHandler = new PhotoHandler();
        tapHandler = new TapHandler();
        flingHandler = new FlingHandler();
        disabledHandler = new DisabledHandler();
        (gestureDetector = new GestureDetector(context, defaultHandler)).setIsLongpressEnabled(false);
        scaleDetector = new ScaleGestureDetector(context, defaultHandler);
        currentHandler = defaultHandler;
    }

    /**
     * Result and failure loggers for the Rx chains below; the Boolean results are not inspected.
     */
    private static void logRedoAddFinished(Boolean result) {
        Log.debug("GLPhotoEditView", "redo add task finish.");
    }

    /**
     * Returns a rectangle of the given width/height ratio, centered on the origin, at least as
     * wide and as tall as coverRect: the side that is short for the ratio is grown. For a cover 2
     * wide and 3 tall, ratio 1 gives 3 by 3 and ratio 0.5 gives 2 by 4. alignMode then moves it so
     * one edge meets the cover's edge, or "stretch" replaces it with the cover; a null, empty or
     * unknown mode leaves it centered.
     */
    @NonNull
    public static RectF fitRectToRatio(float ratio, @NonNull RectF coverRect, String alignMode) {
        float width = Math.abs(coverRect.width());
        float height = Math.abs(coverRect.height());
        if (ratio > Math.abs(coverRect.width()) / Math.abs(coverRect.height())) {
            width = height * ratio;
        } else {
            height = width / ratio;
        }
        // y points up, so top is +height/2.
        RectF rect = new RectF(-width / 2.0F, height / 2.0F, width / 2.0F, -height / 2.0F);
        if (!TextUtils.isEmpty(alignMode)) {
            switch (alignMode) {
                case "stretch":
                    rect.set(coverRect);
                    break;
                case "bottom":
                    rect.offset(0.0F, coverRect.bottom - rect.bottom);
                    break;
                case "top":
                    rect.offset(0.0F, coverRect.top - rect.top);
                    break;
                case "left":
                    rect.offset(coverRect.left - rect.left, 0.0F);
                    break;
                case "right":
                    rect.offset(coverRect.right - rect.right, 0.0F);
                    break;
                default:
                    break;
            }
        }
        return rect;
    }

    private static void logRedoAddFailed(Throwable throwable) {
        Log.errorWithThrowable("GLPhotoEditView", "redo add task failed.", throwable);
    }

    private static void logUndoRemoveFinished(Boolean result) {
        Log.debug("GLPhotoEditView", "undo remove task finish.");
    }

    private static void logUndoRemoveFailed(Throwable throwable) {
        Log.errorWithThrowable("GLPhotoEditView", "undo remove task failed.", throwable);
    }

    private static void logRemoveRecordFinished(Boolean result) {
        Log.debug("GLPhotoEditView", "add remove record task finish.");
    }

    private static void logRemoveRecordFailed(Throwable throwable) {
        Log.errorWithThrowable("GLPhotoEditView", "add remove record task failed.", throwable);
    }

    private static void logDuplicateFailure(Throwable throwable) {
        Log.error("GLPhotoEditView", throwable.getMessage());
    }

    /**
     * Interpolates linearly from the handler's scale as it stands, which animateBack leaves
     * untouched until the end, to targetScale; the offset is the animator's evaluated PointF.
     */
    private static void applyAnimatedTransform(GestureHandler handler, float targetScale, ValueAnimator animator) {
        float startScale = handler.scale;
        handler.applyTransform(startScale + (targetScale - startScale) * animator.getAnimatedFraction(),
                (PointF) animator.getAnimatedValue());
    }

    /**
     * Null-tolerant runner for the optional callbacks of leaveEraserMode.
     */
    private static void runIfNotNull(Runnable runnable) {
        if (runnable != null) {
            runnable.run();
        }
    }

    /**
     * Asks EGL for one config matching the attribute list and uses the first one returned. A false
     * result from eglChooseConfig becomes a RuntimeException, thrown on the GL thread where
     * GLSurfaceView calls the chooser.
     */
    private static EGLConfig chooseEglConfig(EGL10 egl, EGLDisplay display) {
        int[] attributes = {12352, 4, 12351, 12430, 12324, 8, 12323, 8, 12322, 8, 12321, 8, 12325, 16, 12326, 8, 12338, 1,
                12337, 4, 12344};
        EGLConfig[] configs = new EGLConfig[1];
        if (!egl.eglChooseConfig(display, attributes, configs, 1, new int[1])) {
            throw new RuntimeException("EGL Config Error!!");
        }
        return configs[0];
    }

    /**
     * Handed straight to the renderer; null clears it.
     */
    public void setExporter(@Nullable AnimationExporter request) {
        renderer.setExporter(request);
    }

    /**
     * Callback used when a LayerOrderTask is undone: puts the layer back above its recorded down
     * layer, selects it and refreshes the layer buttons from its new index.
     */
    private void redoAddLayer(ObjectLayer layer) {
        TextureRectangle rectangle = (TextureRectangle) layer;
        int index = insertRectangleInOrder(rectangle);
        setSelection(rectangle);
        photoStatusViewModel.setLayerButtonState(isLastIndex(index), isLastIndexWithFrame(index));
        requestRender();
    }

    /**
     * index counts positions after the layer has been taken out. For [cover, A, B, C], moving C to
     * 2 gives [cover, A, C, B], and C's down layer becomes A. Only the moved layer's down-layer id
     * is updated here.
     */
    public void moveRectangleTo(@NonNull TextureRectangle rectangle, int index) {
        rectangles.remove(rectangle);
        rectangles.add(index, rectangle);
        setDownLayerIndex(rectangle, index);
        renderer.moveObject(rectangle, index, rectangles.size());
        requestRender();
    }

    /**
     * Feeds a synthetic ACTION_UP at the last known touch position back through
     * dispatchTouchEvent, so onTouchEvent runs its normal up path (record, rebound, rotation end).
     * It does nothing once clearLastEvent has run, since lastEvent is then null.
     */
    private void clearInterruptedTouch() {
        GestureHandler handler = currentHandler;
        MotionEvent event;
        if (handler != null) {
            event = handler.lastEvent;
        } else {
            event = null;
        }
        if (event != null) {
            // Sends an ACTION_UP so that the interrupted gesture ends cleanly.
            dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis() + 100L, MotionEvent.ACTION_UP,
                    event.getX(), event.getY(), event.getMetaState()));
        }
    }

    /**
     * Callback used for other task types on undo: the task has already restored the layer's state,
     * so only selection and a redraw remain.
     */
    private void undoLayerChange(ObjectLayer layer) {
        setSelection((TextureRectangle) layer);
        requestRender();
    }

    /**
     * Stores the id of the layer directly below position index, or 0 for the bottom position; undo
     * and redo use it to put layers back in order.
     */
    private void setDownLayerIndex(@NonNull TextureRectangle rectangle, int index) {
        rectangle.setDownLayerObjectId(index > 0 ? rectangles.get(index - 1).getObjectId() : 0);
    }

    /**
     * Moves the animation mask, if any, to the front of the renderer's drawing order.
     */
    public void clearAnimationMask() {
        HintRectangle animationMaskObject = getAnimationMaskObject();
        if (animationMaskObject != null) {
            renderer.moveToFront(animationMaskObject);
            requestRender();
        }
    }

    /**
     * Callback used when a RedoCacheTask is redone: removes the layer, then selects the topmost
     * layer of the task now on top of the undo stack, or clears the selection when the stack is
     * empty.
     */
    private void undoRectangleChange(ObjectLayer layer) {
        removeRectangle((TextureRectangle) layer);
        EditTask task = photoStatusViewModel.peekUndoTask();
        if (task != null) {
            ArrayList<ObjectLayer> list = filterByIds(task.getObjectIds());
            if (!list.isEmpty()) {
                setSelection((TextureRectangle) list.get(list.size() - 1));
            }
        } else {
            clearSelectedRectangle();
        }
        photoStatusViewModel.onGestureTouch(false);
    }

    /**
     * After a touch ends, refits a selected text bubble to the current pixel size and zoom.
     */
    private void refreshTextScale() {
        TextureRectangle selected = getSelectedTextureRectangle();
        if (selected instanceof TextBubblePhotoClip) {
            ((TextBubblePhotoClip) selected).fitClipSize(pixelToWorld, currentHandler.scale);
        }
        requestRender();
    }

    /**
     * GestureDetector and ScaleGestureDetector keep the listener they were built with, so
     * switching handlers means building new detectors. Gestures are re-enabled and the current
     * handler's pending touch cleared even when the handler does not change.
     */
    private void changeGestureHandler(@NonNull GestureHandler handler) {
        photoStatusViewModel.setGestureEnabled(true);
        cancelGesture();
        if (currentHandler == handler) {
            return;
        }
        clearInterruptedTouch();
        (gestureDetector = new GestureDetector(getContext(), handler)).setIsLongpressEnabled(false);
        scaleDetector = new ScaleGestureDetector(getContext(), handler);
        currentHandler = handler;
        Log.debug("GLPhotoEditView", "change gesture to " + handler);
    }

    /**
     * Callback used when a LayerOrderTask is redone; same steps as redoAddLayer.
     */
    private void redoRectangleChange(ObjectLayer layer) {
        TextureRectangle rectangle = (TextureRectangle) layer;
        int index = insertRectangleInOrder(rectangle);
        setSelection(rectangle);
        photoStatusViewModel.setLayerButtonState(isLastIndex(index), isLastIndexWithFrame(index));
        requestRender();
    }

    /**
     * Called on touch up: if a rotation was in progress, resets the border to the normal color
     * (rotateClip may have switched it to the aligned color) and runs the plus-hint callback.
     */
    private void finishRotation() {
        GestureHandler handler = currentHandler;
        if (handler.rotating) {
            handler.rotating = false;
            BorderRectangleClip border = controlObject;
            if (border != null) {
                border.setBorderColor(pixelToWorld * 5.0F, borderColor);
            }
            runStrokeFinish(false);
        }
    }

    private void redoSelectLayer(ObjectLayer layer) {
        setSelection((TextureRectangle) layer);
        requestRender();
    }

    /**
     * Clears every stroke of the brush; outside modes 2 and 4 it does nothing.
     */
    public void clearStrokes() {
        int type = editType;
        if (type == 2 || type == 4) {
            strokeHandler.clear();
        }
    }

    /**
     * Appends the reloaded layers on top in list order and selects the last one. An empty list
     * makes get(-1) throw inside map, which the subscriber logs as a failed redo.
     */
    private Boolean restoreRectangles(List list) {
        for (TextureRectangle rectangle : (List<TextureRectangle>) list) {
            addRectangle(rectangle);
        }
        setSelection((TextureRectangle) list.get(list.size() - 1));
        requestRender();
        return Boolean.TRUE;
    }

    /**
     * Forgets the current handler's last event, so clearInterruptedTouch has nothing to replay,
     * and clears the view model's touching flag.
     */
    public void cancelGesture() {
        GestureHandler handler = currentHandler;
        if (handler != null) {
            handler.clearLastEvent();
        }
        photoStatusViewModel.onGestureTouch(false);
    }

    /**
     * Clears the touching flag when the redo-add chain ends, whether it succeeded or failed.
     */
    private void hideLoading() {
        photoStatusViewModel.onGestureTouch(false);
    }

    /**
     * The clone is built on an io thread, as it waits for the draw thread to render the source
     * image, and added on the main thread, as that changes the layer list, the selection and the
     * undo queue; the layer buttons are updated with the returned index. A failure is only logged.
     */
    public void duplicateRectangle(TextureRectangle rectangle) {
        disposables.add(Single.just(getContext()).map(context -> rectangle.clone(context))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .map(clone -> addRectangleRecord(clone))
                .subscribe(index -> onRectangleAdded(index), throwable -> logDuplicateFailure(throwable)));
    }

    /**
     * Maps a screen pixel to world units relative to the view center, divided by the zoom, with y
     * flipped to point up. The offset is not removed: callers subtract it or pass it to
     * fitTouchPointWithRectangle. In a 1080x1920 view pixelToWorld is 2/1080, so at scale 1 the
     * center maps to (0, 0) and the top-right corner to (1.0, 1.78); at scale 2 both halve.
     */
    private PointF toWorldPoint(float x, float y) {
        float width = getWidth();
        float height = getHeight();
        float unit = pixelToWorld;
        float scale = currentHandler.scale;
        return new PointF((x - width / 2.0F) * unit / scale, -(y - height / 2.0F) * unit / scale);
    }

    /**
     * Deferred retry of startExport, posted while the surface is not ready.
     */
    private void scheduleExport(AnimationExporter request, ExportListener callback) {
        startExport(request, callback);
    }

    /**
     * Animates the offset between two points with a PointF evaluator and the scale linearly
     * between two values, applying both to whichever handler is current on each frame. It is
     * remembered as scaleAnimator so cancelScaleAnimation can stop it; the default ValueAnimator
     * duration applies.
     */
    private ValueAnimator createTransformAnimator(PointF from, PointF to, float fromScale, float toScale) {
        ValueAnimator animator = ValueAnimator.ofObject(new PointFEvaluator(), from, to);
        animator.addUpdateListener(updated -> animateCurrentTransform(fromScale, toScale, updated));
        scaleAnimator = animator;
        return animator;
    }

    /** The zoom animation made last (createTransformAnimator), which may still run. */
    private ValueAnimator scaleAnimator;

    /** Cancels a running zoom animation (its end step still runs), then runs onEnd. */
    public void cancelScaleAnimation(@Nullable Runnable onEnd) {
        ValueAnimator animator = scaleAnimator;
        scaleAnimator = null;
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        if (onEnd != null) {
            onEnd.run();
        }
    }

    /** The boxes (view rectangles) a tap may select, as the body tuner hands them over; empty: none. */
    private final List<RectF> clickableRectangles = new ArrayList<>();

    /**
     * Replaces the stored boxes with copies of the given list's entries; null leaves the list
     * empty.
     */
    public void setClickableRectanglesToBasicGestureListener(List<RectF> rects) {
        clickableRectangles.clear();
        if (rects != null) {
            clickableRectangles.addAll(rects);
        }
    }

    /**
     * Runs on the GL thread through setBackgroundColor.
     */
    private void applyBackgroundColor(int color) {
        backgroundRectangle.setColor(color);
    }

    /**
     * Returns false without notifying when nothing is selected; otherwise deselects and reports
     * index -1.
     */
    public boolean clearSelectedRectangle() {
        if (selectedRectangle == null) {
            return false;
        }
        setSelectedRectangle(null);
        EditEventListener listener = this.eventListener;
        if (listener != null) {
            listener.onSelectionChanged(-1);
        }
        return true;
    }

    /**
     * Completable body for setImageAsync; the emitter is passed on to the cover's setImage.
     */
    private void saveBitmapAsync(Bitmap bitmap, boolean recycle, CompletableEmitter emitter) {
        setImageWhenLaidOut(bitmap, recycle, emitter);
    }

    /**
     * Saves the selected layer's information and switches to the photo handler without an
     * animation. A layer must be selected: with none, getSelectionIndex returns -1 and get throws.
     */
    public void enterBrushMode() {
        editType = 3;
        rectangles.get(getSelectionIndex()).saveInformation();
        changeGestureHandler(photoHandler);
    }

    /**
     * Per-frame update of setCoverRatio: stencil and rectangle follow the animated value, and a
     * shown watermark is repositioned against the moving cover corner.
     */
    private void updateCoverRect(CoverRectangle coverClip, ValueAnimator animator) {
        RectF animatedValue = (RectF) animator.getAnimatedValue();
        coverClip.setStencilRect(animatedValue);
        coverClip.setRect(animatedValue);
        if (watermark != null) {
            setWatermark(true);
        }
        requestRender();
    }

    /**
     * Mode 6 with the photo handler, which does nothing on any gesture.
     */
    public void enterPhotoMode() {
        editType = 6;
        changeGestureHandler(photoHandler);
    }

    /**
     * Puts each layer back directly above the layer whose id equals its down-layer id; when none
     * matches it goes on top and an order error is logged. Layers are handled in list order, so a
     * later one can find an earlier restored one as its down layer. For [cover(id 1), B] and a
     * removed A with down id 1, A lands at index 1, giving [cover, A, B]. The last restored layer
     * is selected.
     */
    private Boolean restoreRemovedRectangles(List list) {
        nextRectangle:
        for (TextureRectangle rectangle : (List<TextureRectangle>) list) {
            for (int index = 0; index < rectangles.size(); index++) {
                if (rectangles.get(index).getObjectId() == rectangle.getDownLayerObjectId()) {
                    index++;
                    insertRectangleAt(rectangle, index);
                    continue nextRectangle;
                }
            }
            addRectangle(rectangle);
            Log.debug("GLPhotoEditView", "List Order error.");
        }
        setSelection((TextureRectangle) list.get(list.size() - 1));
        requestRender();
        return Boolean.TRUE;
    }

    /**
     * The handler is built first, reading its target at index and creating its cache folder, which
     * may throw. The view animates to frame that layer and makes the eraser handler current only
     * when the animation ends; strokeHandler is assigned right away, so stroke calls already work
     * during the animation.
     */
    public void enterEraserMode(int index, short size, float sharpness, @Nullable Runnable beforeEnter) {
        Log.debug("GLPhotoEditView", "Enter Eraser Mode");
        EraserHandler handler = new EraserHandler(index, size, sharpness);
        editType = 2;
        animateToEditMode(rectangles.get(handler.operatingIndex), handler, beforeEnter);
        strokeHandler = handler;
    }

    private void clearLoading() {
        photoStatusViewModel.onGestureTouch(false);
    }

    /**
     * Eraser on the selected layer, without a before-animation callback.
     */
    public void enterEraser(short size, float sharpness) {
        enterEraserMode(getSelectionIndex(), size, sharpness, null);
    }

    /**
     * Mode 5: animates onto the selected layer, which must exist, and then hands touches to
     * tapHandler.
     */
    public void enterDropperMode() {
        editType = 5;
        animateToEditMode(getSelectedTextureRectangle(), tapHandler, null);
    }

    /**
     * Zooms onto one layer: the target offset moves the layer's center to the view center, and
     * computeFocusScale picks the zoom and may re-aim that offset at the visible part of the
     * cover. During the animation the old handler is moved; at the end the target handler takes
     * the final offset and scale, becomes current and applies them once more so renderer and
     * control match it.
     */
    private void animateToEditMode(@NonNull TextureRectangle rectangle, @NonNull GestureHandler handler,
            @Nullable Runnable beforeAnimation) {
        // Copied because computeFocusScale rewrites the rectangle it is given.
        RectF rect = new RectF(rectangle.getRect());
        float startScale = currentHandler.scale;
        PointF targetOffset = new PointF(-rect.centerX(), -rect.centerY());
        float targetScale = computeFocusScale(rectangle.getRotation(), rect, targetOffset);
        ValueAnimator animator = createTransformAnimator(currentHandler.offset, targetOffset, startScale, targetScale);
        animator.addListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                rectangle.setFocusMode(true);
                Runnable runnable = beforeAnimation;
                if (runnable != null) {
                    runnable.run();
                }
                GLPhotoEditView.this.requestRender();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                handler.offset.set(targetOffset);
                GestureHandler target = handler;
                target.scale = targetScale;
                changeGestureHandler(target);
                GestureHandler current = handler;
                current.applyTransform(current.scale, current.offset);
            }
        });
        animator.start();
    }

    /**
     * Scans from the top for the selected layer and moves it one step down. It stays put when it
     * is already just above the cover (index 1) or when the layer below is a photo frame. For
     * [cover, A, B*], B moves to index 1: [cover, B, A]. The change is recorded as a
     * LayerOrderTask; with nothing selected the loop runs out and nothing happens.
     */
    public void moveRectangleBackward() {
        int index = getCurrentObjCount();
        while (index > -1) {
            TextureRectangle rectangle = rectangles.get(index);
            if (!rectangle.isSelected()) {
                index--;
                continue;
            }
            if (--index > 0 && !(rectangles.get(index) instanceof PhotoFrameClip)) {
                SingleRecord record = new LayerOrderTask();
                record.recordPreviousState(rectangle);
                moveRectangleTo(rectangle, index);
                record.recordCurrentState(rectangle);
                photoStatusViewModel.addTask(record);
            }
            break;
        }
    }

    /**
     * Animates back to the unzoomed view and makes the default handler current with its touch
     * state reset.
     */
    public void enterFreeMode() {
        Log.debug("GLPhotoEditView", "Enter Free Mode.");
        animateBack(defaultHandler, true);
    }

    /**
     * Same scan as moveRectangleBackward, moving the selected layer one step up unless it is
     * already on top.
     */
    public void moveRectangleForward() {
        int index = getCurrentObjCount();
        while (index > -1) {
            TextureRectangle rectangle = rectangles.get(index);
            if (!rectangle.isSelected()) {
                index--;
                continue;
            }
            index++;
            if (index < rectangles.size()) {
                SingleRecord record = new LayerOrderTask();
                record.recordPreviousState(rectangle);
                moveRectangleTo(rectangle, index);
                record.recordCurrentState(rectangle);
                photoStatusViewModel.addTask(record);
            }
            break;
        }
    }

    /**
     * Animates the handler's offset to the origin and its scale to 1. onAnimationEnd also runs
     * after a cancel, and there the exact identity values are written and sent to the renderer.
     * With resetHandler the handler's touch state is cleared and it becomes current; without it
     * the current handler stays as it is.
     */
    public void animateBack(@NonNull GestureHandler handler, boolean resetHandler) {
        ValueAnimator animator = ValueAnimator.ofObject(new PointFEvaluator(), handler.offset, new PointF(0.0F, 0.0F));
        animator.addUpdateListener(updated -> applyAnimatedTransform(handler, 1.0F, updated));
        animator.addListener(new AnimationListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (resetHandler) {
                    handler.reset();
                }
                handler.offset.set(0.0F, 0.0F);
                handler.scale = 1.0F;
                renderer.setTransform(handler.scale, handler.offset);
                GLPhotoEditView.this.requestRender();
                if (resetHandler) {
                    changeGestureHandler(handler);
                }
            }
        });
        animator.start();
        requestRender();
    }

    /**
     * Leaving dropper mode from any other mode is reported and ignored. When the current handler
     * is a ColorPickerHandler its finish callback runs before its dropper is removed from the
     * renderer; the view then goes to photo mode.
     */
    public void leaveDropperMode() {
        int type = editType;
        if (type != 5) {
            AdLogger.reportError(String.format(Locale.US, "Different mode(%d) want to leaveDropperMode",
                    Integer.valueOf(type)));
            return;
        }
        if (currentHandler instanceof ColorPickerHandler) {
            ((ColorPickerHandler) currentHandler).onFinish.run();
            ((ColorPickerHandler) currentHandler).removeDropper();
        }
        enterPhotoMode();
    }

    public Single<Bitmap> renderToBitmap(int width, int height) {
        if (!GLViewEngine.getInstance().isRenderSupported()) {
            // No EGL on this host (the device's GL is not rebuilt): the frame passes through unchanged, the current
            // photo at the asked size.
            return Single.fromCallable(() -> Bitmap.createScaledBitmap(
                    LayerImageHelper.Companion.loadCurrentImageIdPreviewImage(false), width, height, true));
        }
        // The export rectangle is the world rectangle of the requested size's ratio fitted into
        // the view (toRectF), so the frame has the requested proportions.
        return renderer.renderToBitmap(width, height, toRectF(new IntSize(width, height)));
    }

    /**
     * editType is restored at once, while the view animates back to the unzoomed default handler;
     * the stroke handler is released only when that animation ends.
     */
    public void leaveEraserMode(@Nullable Runnable beforeLeave, @Nullable Runnable afterLeave) {
        Log.debug("GLPhotoEditView", "leave Eraser Mode");
        editType = previousEditType;
        animateResetView(() -> runIfNotNull(beforeLeave), () -> finishEraserLeave(afterLeave));
    }

    /**
     * Returns the layers whose ids are in ids, in bottom-to-top order, so the last element is the
     * topmost.
     */
    private ArrayList<ObjectLayer> filterByIds(HashSet<Integer> ids) {
        ArrayList<ObjectLayer> list = new ArrayList<>();
        for (TextureRectangle rectangle : rectangles) {
            if (ids.contains(rectangle.getObjectId())) {
                list.add(rectangle);
            }
        }
        return list;
    }

    /**
     * Animates the current handler to the identity transform with the touching flag set; at the
     * end the default handler becomes current at identity (changeGestureHandler clears the flag
     * again), the layer selected at the start leaves focus mode, and onEnd runs.
     */
    private void animateResetView(@Nullable Runnable onStart, @Nullable Runnable onEnd) {
        TextureRectangle selected = getSelectedTextureRectangle();
        GestureHandler handler = currentHandler;
        float startScale = handler.scale;
        ValueAnimator animator = createTransformAnimator(handler.offset, new PointF(0.0F, 0.0F), startScale, 1.0F);
        photoStatusViewModel.onGestureTouch(true);
        animator.addListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                Runnable runnable = onStart;
                if (runnable != null) {
                    runnable.run();
                }
                GLPhotoEditView.this.requestRender();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                defaultHandler.offset.set(0.0F, 0.0F);
                defaultHandler.scale = 1.0F;
                changeGestureHandler(defaultHandler);
                defaultHandler.applyTransform(defaultHandler.scale, defaultHandler.offset);
                TextureRectangle rectangle = selected;
                if (rectangle != null) {
                    rectangle.setFocusMode(false);
                }
                Runnable runnable = onEnd;
                if (runnable != null) {
                    runnable.run();
                }
                GLPhotoEditView.this.requestRender();
            }
        });
        animator.start();
    }

    /**
     * Completes the record opened by applyRectangleRecord: with a pending record and a layer, the
     * redo state is saved with the visitor and the record queued. Otherwise any record is dropped,
     * and the visitor, when given, is applied to the layer directly, without undo.
     */
    public void finishImageRecord(TextureRectangle rectangle, LayerVisitor visitor) {
        if (rectangle != null) {
            ImageRecord record = this.imageRecord;
            if (record != null) {
                record.saveRedoState(rectangle, visitor);
                photoStatusViewModel.addTask(this.imageRecord);
                this.imageRecord = null;
                return;
            }
        }
        this.imageRecord = null;
        if (visitor != null && rectangle != null) {
            visitor.accept(rectangle);
        }
    }

    /**
     * Shows the unedited state while compare is true. Modes 1 and 5 toggle it on the selected
     * layer, which must exist; mode 4 switches the brushed layer's stroke mode between 3 and 5;
     * modes 0, 8 and 10 toggle it on the cover if there is one; other modes do nothing.
     */
    public void setCompareMode(boolean compare) {
        int type = editType;
        if (type != 0) {
            if (type == 1) {
                getSelectedTextureRectangle().setCompare(compare);
                requestRender();
                return;
            }
            int normalStroke = 5;
            if (type == 4) {
                rectangles.get(strokeHandler.operatingIndex).setStrokeMode(compare ? 3 : normalStroke);
                requestRender();
                return;
            }
            if (type == 5) {
                getSelectedTextureRectangle().setCompare(compare);
                requestRender();
                return;
            }
            if (type != 8 && type != 10) {
                return;
            }
        }
        TextureRectangle coverClip = getCoverClip();
        if (coverClip != null) {
            coverClip.setCompare(compare);
        }
        requestRender();
    }

    /**
     * Takes the after-state and queues the record only when it reports a change, so an edit that
     * changed nothing adds no undo step. Without an open record it logs instead.
     */
    public void finishSingleRecord(@NonNull TextureRectangle rectangle) {
        SingleRecord record = this.singleRecord;
        if (record != null) {
            record.recordCurrentState(rectangle);
            if (this.singleRecord.getChanged()) {
                photoStatusViewModel.addTask(this.singleRecord);
            }
            this.singleRecord = null;
        } else {
            Log.wtfWithThrowable("GLPhotoEditView", "Unexpected non-null task called finishSingleRecord",
                    new IllegalRecordStateException());
        }
    }

    /**
     * Runs the plus-hint callback that matches whether the scene still has objects.
     */
    public void runStrokeFinish(boolean noObject) {
        Runnable notify;
        if (noObject) {
            notify = this.plusHintNoObjectNotify;
        } else {
            notify = plusHintNotify;
        }
        if (notify != null) {
            notify.run();
        }
    }

    /**
     * Flips the selected layer horizontally. A text bubble flips at once; any other layer animates
     * mirrorX from its value to its negative over 200 ms through ObjectAnimator, which calls
     * setMirrorX by name. The PositionTask is queued at the end unless the animation was
     * cancelled. While it runs, the animating flag makes onTouchEvent skip its touch-up work,
     * which the end listener does instead. The content is marked changed right away.
     */
    public void selectNearest() {
        TextureRectangle selected = getSelectedTextureRectangle();
        if (selected == null) {
            return;
        }
        PositionTask record = new PositionTask();
        if (selected instanceof TextBubblePhotoClip) {
            record.recordPreviousState(selected);
            ((TextBubblePhotoClip) selected).flip();
            record.recordCurrentState(selected);
            photoStatusViewModel.addTask(record);
        } else {
            // A flip that is still running is ended, which queues its record, before the new one
            // starts; one that is not running is cancelled.
            stopAnimation();
            record.recordPreviousState(selected);
            float mirrorX = selected.getMirrorX();
            (mirrorAnimator = ObjectAnimator.ofFloat(selected, "mirrorX", new float[]{mirrorX, -mirrorX}).setDuration(200L))
                    .addUpdateListener(animator -> onAnimationFrame(animator));
            mirrorAnimator.addListener(new AnimationListener() {
                @Override
                public void onAnimationCancel(Animator animator) {
                    record.cancel();
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    mirrorAnimator.removeListener(this);
                    if (!record.isCancelled()) {
                        record.recordCurrentState(selected);
                        photoStatusViewModel.addTask(record);
                    }
                    currentHandler.animating = false;
                    currentHandler.clearLastEvent();
                    photoStatusViewModel.onGestureTouch(false);
                }
            });
            currentHandler.animating = true;
            mirrorAnimator.start();
        }
        markChanged();
    }

    public void refreshRenderer() {
        renderer.refresh();
    }

    /**
     * Returns the zoom that frames rect, never below 1. The rectangle's y is flipped for Matrix,
     * rotated about its center and replaced by its bounding box, then flipped back; with a cover
     * it is clipped to the cover and offset is re-aimed at the clipped center. The zoom fits 90%
     * of the view: 1.8 over the width against 2 × 0.9 × height/width over the height. In a
     * 1080x1920 view a box 0.5 wide and 0.4 tall gives min(3.6, 8.0) = 3.6. Both rect and offset
     * change in place.
     */
    private float computeFocusScale(float rotation, @NonNull RectF rect, @NonNull PointF offset) {
        rect.top *= -1.0F;
        rect.bottom *= -1.0F;
        Matrix matrix = new Matrix();
        matrix.preRotate(rotation, rect.centerX(), rect.centerY());
        matrix.mapRect(rect);
        rect.top *= -1.0F;
        rect.bottom *= -1.0F;
        TextureRectangle coverClip = getCoverClip();
        if (coverClip != null) {
            RectF coverRect = new RectF(coverClip.getRect());
            rect.left = Math.max(rect.left, coverRect.left);
            rect.top = Math.min(rect.top, coverRect.top);
            rect.right = Math.min(rect.right, coverRect.right);
            rect.bottom = Math.max(rect.bottom, coverRect.bottom);
            offset.set(-rect.centerX(), -rect.centerY());
        }
        float halfHeight = 1.0F / ((float) getWidth() / getHeight());
        return Math.max(Math.min(1.8F / (rect.right - rect.left), halfHeight * 2.0F * 0.9F / (rect.top - rect.bottom)), 1.0F);
    }

    /**
     * Uniform value between start and end; the order of the two bounds does not matter.
     */
    private float randomBetween(float start, float end) {
        return (float) ((end - start) * Math.random() + start);
    }

    /**
     * Bounds-checked lookup: null for indices outside the list.
     */
    public TextureRectangle getRectangleAt(int index) {
        if (index > -1 && rectangles.size() > index) {
            return rectangles.get(index);
        }
        return null;
    }

    /**
     * Pops the undo stack and reverses the task by kind: a RemoveObjectRecord's layers are removed
     * and the selection cleared; a RedoCacheTask's layers are reloaded off the main thread and put
     * back on top; a LayerOrderTask is reverted with a callback that reinserts each layer by its
     * down-layer id; any other task is reverted and its layers reselected. An empty stack does
     * nothing.
     */
    private void undoCurrentTask() {
        EditTask task = photoStatusViewModel.undoTask();
        if (task != null) {
            if (task instanceof RemoveObjectRecord) {
                for (ObjectLayer layer : filterByIds(task.getObjectIds())) {
                    removeRectangle((TextureRectangle) layer);
                }
                clearSelectedRectangle();
                photoStatusViewModel.onGestureTouch(false);
            } else if (task instanceof RedoCacheTask) {
                restoreAddedGroup((RedoCacheTask) task);
            } else if (task instanceof LayerOrderTask) {
                task.setCallback(layer -> redoAddLayer(layer));
                photoStatusViewModel.revertTask(task, filterByIds(task.getObjectIds()));
            } else {
                task.setCallback(layer -> undoLayerChange(layer));
                photoStatusViewModel.revertTask(task, filterByIds(task.getObjectIds()));
            }
        }
    }

    /**
     * True while any animation effect layer exists.
     */
    public boolean isAnimationActive() {
        return getAnimationEffectIndex() != -1;
    }

    /**
     * Pops the redo stack and applies the task by kind: a RemoveObjectRecord restores its layers
     * from saved bitmaps; a RedoCacheTask refreshes its targets with a callback that removes each
     * layer; a LayerOrderTask reapplies its order and reinserts; any other task is applied and its
     * layers reselected.
     */
    private void redoCurrentTask() {
        EditTask task = photoStatusViewModel.redoTask();
        if (task != null) {
            if (task instanceof RemoveObjectRecord) {
                confirmRemoveObjects((RemoveObjectRecord) task);
            } else if (task instanceof RedoCacheTask) {
                task.setCallback(layer -> undoRectangleChange(layer));
                task.refreshTargets(filterByIds(task.getObjectIds()));
            } else if (task instanceof LayerOrderTask) {
                task.setCallback(layer -> redoRectangleChange(layer));
                photoStatusViewModel.applyTask(task, filterByIds(task.getObjectIds()));
            } else {
                task.setCallback(layer -> redoSelectLayer(layer));
                photoStatusViewModel.applyTask(task, filterByIds(task.getObjectIds()));
            }
        }
    }

    /**
     * Mode 2 only: hides the brush hint.
     */
    public void applyStrokes() {
        if (editType == 2) {
            strokeHandler.hideHint();
            requestRender();
        }
    }

    /**
     * In modes 2 and 4 this steps the brush's redo history; in any other mode it undoes the last
     * task, but only while editType equals previousEditType.
     */
    public void undoOrRedoEraser() {
        int type = editType;
        if (type != 2 && type != 4) {
            if (type == previousEditType) {
                undoCurrentTask();
            }
        } else {
            strokeHandler.redo();
        }
    }

    /**
     * Moves rect, which is centered on the origin, to a layout slot on the visible part of the
     * cover. When zoomed, the cover is mapped through the view transform and clipped to the view's
     * world extent, so slots stay on screen. The slot comes from total and order; the final shift
     * divides by scale and subtracts the offset to turn an on-screen position back into world
     * units. Without a cover at index 0 the rect stays put and an error is reported.
     */
    private void placeCoverRect(RectF rect, int order, int total, GestureHandler handler, boolean shuffle) {
        TextureRectangle first = rectangles.get(0);
        if (first instanceof CoverRectangle) {
            float scale = handler.scale;
            PointF offset = handler.offset;
            float x = offset.x;
            float y = offset.y;
            RectF coverRect = new RectF(first.getRect());
            if (scale != 1.0F) {
                Matrix matrix = new Matrix();
                coverRect.top *= -1.0F;
                coverRect.bottom *= -1.0F;
                matrix.preScale(scale, scale);
                matrix.preTranslate(x, -y);
                matrix.mapRect(coverRect);
                coverRect.top *= -1.0F;
                coverRect.bottom *= -1.0F;
                float screenHalfHeight = 1.0F / ((float) getWidth() / getHeight());
                coverRect.left = Math.max(-1.0F, coverRect.left);
                coverRect.top = Math.min(screenHalfHeight, coverRect.top);
                coverRect.right = Math.min(1.0F, coverRect.right);
                coverRect.bottom = Math.max(-screenHalfHeight, coverRect.bottom);
            }
            // shuffle rotates orders 0 to 4 by one step (0→4, 1→0, 2→1, 3→2, 4→3) and forces total
            // to 0, whose layout has five slots.
            if (shuffle) {
                if (order < 5) {
                    order += 4;
                    order %= 5;
                }
                total = 0;
            }
            // Slots: total 1 is the center; total 2 puts order 1 right of center and the rest
            // left, at mid height; total 3 puts order 1 top right, order 2 bottom center and the
            // rest top left; any other total uses top left, top right, bottom left, bottom right
            // and center for orders 0 to 4, and halfway toward a random point of the cover for
            // higher orders. Each off-center slot lies halfway between the center and an edge, so
            // for a cover (-1, 1.5, 1, -1.5) top right is (0.5, 0.75).
            float offsetX = 0.0F;
            float offsetY;
            if (total != 1) {
                if (total != 2) {
                    float midY;
                    float edgeY;
                    if (total != 3) {
                        if (order != 0) {
                            if (order != 1) {
                                if (order != 2) {
                                    if (order != 3) {
                                        if (order == 4) {
                                            offsetY = 0.0F;
                                        } else {
                                            offsetX = (coverRect.centerX() + randomBetween(coverRect.right, coverRect.left)) / 2.0F;
                                            midY = coverRect.centerY();
                                            edgeY = randomBetween(coverRect.top, coverRect.bottom);
                                            offsetY = (midY + edgeY) / 2.0F;
                                        }
                                    } else {
                                        offsetX = (coverRect.centerX() + coverRect.right) / 2.0F;
                                        midY = coverRect.centerY();
                                        edgeY = coverRect.bottom;
                                        offsetY = (midY + edgeY) / 2.0F;
                                    }
                                } else {
                                    offsetX = (coverRect.centerX() + coverRect.left) / 2.0F;
                                    midY = coverRect.centerY();
                                    edgeY = coverRect.bottom;
                                    offsetY = (midY + edgeY) / 2.0F;
                                }
                            } else {
                                offsetX = (coverRect.centerX() + coverRect.right) / 2.0F;
                                midY = coverRect.centerY();
                                edgeY = coverRect.top;
                                offsetY = (midY + edgeY) / 2.0F;
                            }
                        } else {
                            offsetX = (coverRect.centerX() + coverRect.left) / 2.0F;
                            midY = coverRect.centerY();
                            edgeY = coverRect.top;
                            offsetY = (midY + edgeY) / 2.0F;
                        }
                    } else {
                        if (order != 1) {
                            if (order != 2) {
                                offsetX = (coverRect.centerX() + coverRect.left) / 2.0F;
                                midY = coverRect.centerY();
                                edgeY = coverRect.top;
                            } else {
                                midY = coverRect.centerY();
                                edgeY = coverRect.bottom;
                            }
                        } else {
                            offsetX = (coverRect.centerX() + coverRect.right) / 2.0F;
                            midY = coverRect.centerY();
                            edgeY = coverRect.top;
                        }
                        offsetY = (midY + edgeY) / 2.0F;
                    }
                } else {
                    float midX;
                    float edgeX;
                    if (order == 1) {
                        midX = coverRect.centerX();
                        edgeX = coverRect.right;
                    } else {
                        midX = coverRect.centerX();
                        edgeX = coverRect.left;
                    }
                    offsetX = (midX + edgeX) / 2.0F;
                    offsetY = 0.0F;
                }
            } else {
                offsetY = 0.0F;
            }
            Log.debug("GLPhotoEditView", "order:" + order + ", total" + total + ", centerX:" + offsetX + ", centerY:" + offsetY);
            rect.offset(offsetX / scale - x, offsetY / scale - y);
        } else {
            AdLogger.reportError("Get cover rect error, set default position");
        }
    }

    /**
     * Reloads the task's saved textures on an io thread, then adds them back on the main thread;
     * the touching flag is cleared at the end either way.
     */
    private void restoreAddedGroup(RedoCacheTask record) {
        disposables.add(record.loadRedoTextures(getContext()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).map(list -> restoreRectangles(list))
                .doFinally(() -> hideLoading())
                .subscribe(result -> logRedoAddFinished(result), throwable -> logRedoAddFailed(throwable)));
    }

    /**
     * Collects the layers added in one batch into a single RedoCacheTask. The record is queued once
     * it holds order ids, so one undo removes the whole batch.
     */
    private void addRecordRectangle(@NonNull TextureRectangle rectangle, int order) {
        if (photoRecord == null) {
            photoRecord = new RedoCacheTask();
        }
        photoRecord.recordItem(rectangle);
        // For a batch of three photos the first two calls only record; the third queues the task,
        // and the next call starts a fresh one.
        if (photoRecord.getObjectIds().size() == order) {
            photoStatusViewModel.addTask(photoRecord);
            photoRecord = null;
        }
    }

    /**
     * Places rect, centered on the origin, at a point of the cover given as fractions of its width
     * and height, each clamped to 0..1 and counted from the left and the top edge (height() is
     * negative in y-up coordinates). For a cover 2 wide and 3 tall, fractions (0.25, 0.5) shift
     * the rect to (-0.5, 0). The arithmetic takes the cover to be centered on the origin.
     */
    private void placeWithRatio(RectF rect, Float widthRatio, Float heightRatio) {
        TextureRectangle first = rectangles.get(0);
        if (first instanceof CoverRectangle) {
            RectF coverRect = new RectF(first.getRect());
            float offsetX = Math.min(1.0F, Math.max(widthRatio.floatValue(), 0.0F)) * coverRect.width();
            float offsetY = Math.min(1.0F, Math.max(heightRatio.floatValue(), 0.0F)) * coverRect.height();
            rect.offset(offsetX - coverRect.width() / 2.0F, offsetY - coverRect.height() / 2.0F);
            requestRender();
        } else {
            AdLogger.reportError("Get cover rect error, set default position");
        }
    }

    /**
     * Listeners are kept in a list; adding one twice makes it hear each removal twice.
     */
    public void addObjectListener(ObjectListener listener) {
        objectListeners.add(listener);
    }

    /**
     * Opens a BorderTask with the layer's current state; finishSingleRecord closes it.
     */
    public void addCustomRecordRectangle(@NonNull TextureRectangle rectangle) {
        if (singleRecord == null) {
            (singleRecord = new BorderTask()).recordPreviousState(rectangle);
        } else {
            Log.wtfWithThrowable("GLPhotoEditView", "Unexpected non-null task called finishSingleRecord",
                    new IllegalRecordStateException());
            singleRecord = null;
        }
        requestRender();
    }

    /**
     * Takes the layer out, then reinserts it just above the layer whose id is its down-layer id,
     * or on top when none matches, moving it to the same place in the renderer. Returns the final
     * index, which callers use for the layer buttons.
     */
    private int insertRectangleInOrder(TextureRectangle rectangle) {
        rectangles.remove(rectangle);
        for (int index = 0; index < rectangles.size(); index++) {
            if (rectangles.get(index).getObjectId() == rectangle.getDownLayerObjectId()) {
                List<TextureRectangle> list = rectangles;
                index++;
                list.add(index, rectangle);
                renderer.moveObject(rectangle, index, rectangles.size());
                requestRender();
                return index;
            }
        }
        List<TextureRectangle> list = rectangles;
        list.add(list.size(), rectangle);
        renderer.moveObject(rectangle, rectangles.size(), rectangles.size());
        requestRender();
        return rectangles.size() - 1;
    }

    /**
     * Walks from the top down so a removal only shifts entries already visited. Listeners are
     * notified even when nothing was removed.
     */
    public void removeAnimationStickers() {
        for (int index = getCurrentObjCount(); index > -1; index--) {
            TextureRectangle rectangle = rectangles.get(index);
            if (rectangle instanceof EffectRectangle && ((EffectRectangle) rectangle).isAnimationSticker()) {
                removeRectangle(rectangle);
            }
        }
        PhotoAnimationListener listener = this.photoAnimationListener;
        if (listener != null) {
            listener.onAnimationsChanged();
        }
    }

    /**
     * Sets the single animation effect over the cover and returns it, or null without a cover. An
     * existing overlay effect (AnimationFilter) is reused when the new one is also an overlay:
     * only its guid, path and fit change. Otherwise the old effects are removed, their speed and
     * mask carried over, and a new layer is built: a filter animation over a copy of the cover
     * image, or an overlay sized from the APNG header's width and height. A mask is created over
     * the cover if none existed, and the effect goes right above the cover.
     */
    @Nullable
    public TextureRectangle addAnimationEffect(String path, String guid, @Nullable AnimationParam param)
            throws FileNotFoundException {
        String alignMode;
        if (param != null) {
            alignMode = param.alignMode;
        } else {
            alignMode = null;
        }
        // param.hasFilterAnimation() selects a filter-style animation built from the cover image instead of an
        // overlay file.
        int isFilterAnimation = param != null && param.hasFilterAnimation() ? 1 : 0;
        TextureRectangle coverClip = getCoverClip();
        float speed = 1.0F;
        HintRectangle maskObject = null;
        // Every existing effect restarts its animation, even one that is about to be replaced.
        for (TextureRectangle rectangle : rectangles) {
            if (rectangle instanceof EffectRectangle) {
                EffectRectangle effect = (EffectRectangle) rectangle;
                if (effect.isAnimationEffect()) {
                    effect.resetAnimation();
                    if (rectangle instanceof AnimationFilter && isFilterAnimation == 0) {
                        Log.debug("Animation", "replace effect");
                        effect.setGuid(guid);
                        ((AnimationFilter) rectangle).setAnimationPath(path);
                        if (coverClip != null) {
                            rectangle.setRect(fitRectToRatio(rectangle.getImageSize().getAspectRatio(), coverClip.getRect(), alignMode));
                        }
                        requestRender();
                        return rectangle;
                    }
                    speed = effect.getSpeed();
                    maskObject = rectangle.mMaskObject;
                }
            }
        }
        removeAnimationEffects();
        if (coverClip != null) {
            EffectRectangle effect;
            if (param != null && param.hasFilterAnimation()) {
                effect = new AnimatedEffectRectangle(getContext(), coverClip.getRect(), guid, param.filterAnimation);
                // blockingGet waits on the calling thread until the cover image has been read.
                effect.setImage(coverClip.getImage(coverClip.getImageSize().getWidthValue(),
                        coverClip.getImageSize().getHeightValue()).blockingGet(), true);
                effect.mIsAnimation = true;
            } else {
                HeaderInfo info = ApngHeaderLoader.INSTANCE.loadHeader(path);
                RectF rect = fitRectToRatio((float) info.getWidth() / info.getHeight(), coverClip.getRect(), alignMode);
                AnimationFilter filter = new AnimationFilter(getContext(), rect, guid);
                filter.setAnimationPath(path);
                filter.mIsAnimation = true;
                effect = filter;
            }
            effect.setSpeed(speed);
            effect.setType(PhotoClip.Type.animation_overlay);
            effect.setStencilRect(coverClip.getRect());
            // A new mask is added to the renderer and on top of the layer list.
            if (maskObject == null) {
                maskObject = new HintRectangle(getContext(), coverClip.getRect(), coverClip.mImageSize);
                maskObject.setRectWithStretch(coverClip.getRect());
                maskObject.setStencilRect(coverClip.getRect());
                renderer.addObject(maskObject);
                rectangles.add(maskObject);
            }
            effect.mMaskObject = maskObject;
            addMaskAboveCover(effect);
            return effect;
        }
        return null;
    }

    /**
     * Modes 2 and 4: inverts the brushed area and records that as a stroke.
     */
    public void confirmStrokesNow() {
        int type = editType;
        if (type == 2 || type == 4) {
            strokeHandler.invertStrokes();
        }
    }

    /**
     * Walks up the list removing animation effect layers, then notifies listeners once more.
     */
    public void removeAnimationEffects() {
        for (int index = 0; index < rectangles.size(); index++) {
            TextureRectangle rectangle = rectangles.get(index);
            if (rectangle instanceof EffectRectangle && ((EffectRectangle) rectangle).isAnimationEffect()) {
                removeRectangle(rectangle);
            }
        }
        PhotoAnimationListener listener = this.photoAnimationListener;
        if (listener != null) {
            listener.onAnimationsChanged();
        }
    }

    /**
     * Lowest list index of an animation effect, -1 when none.
     */
    public int getAnimationEffectIndex() {
        for (int index = 0; index < rectangles.size(); index++) {
            TextureRectangle rectangle = rectangles.get(index);
            if (rectangle instanceof EffectRectangle && ((EffectRectangle) rectangle).isAnimationEffect()) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Lowest index of a HintRectangle, the layer addAnimationEffect uses as the animation mask; -1
     * when none.
     */
    public int getAnimationMaskIndex() {
        for (int index = 0; index < rectangles.size(); index++) {
            if (rectangles.get(index) instanceof HintRectangle) {
                return index;
            }
        }
        return -1;
    }

    @Nullable
    public HintRectangle getAnimationMaskObject() {
        int animationMaskIndex = getAnimationMaskIndex();
        return animationMaskIndex != -1 ? (HintRectangle) rectangles.get(animationMaskIndex) : null;
    }

    /**
     * Counts animation stickers at any level, from the top down.
     */
    public int getAnimationStickerCount() {
        int index = getCurrentObjCount();
        int count = 0;
        for (; index > -1; index--) {
            TextureRectangle rectangle = rectangles.get(index);
            if (rectangle instanceof EffectRectangle && ((EffectRectangle) rectangle).isAnimationSticker()) {
                count++;
            }
        }
        return count;
    }

    /**
     * First cover found from the bottom; null before setImageWhenLaidOut has run.
     */
    public CoverRectangle getCoverClip() {
        for (TextureRectangle rectangle : rectangles) {
            if (rectangle instanceof CoverRectangle) {
                return (CoverRectangle) rectangle;
            }
        }
        return null;
    }

    /**
     * 0 when there is no cover.
     */
    public int getCoverColor() {
        TextureRectangle coverClip = getCoverClip();
        if (coverClip == null) {
            return 0;
        }
        return coverClip.getColor();
    }

    /**
     * -1 when there is no cover.
     */
    public int getCoverFilterStrength() {
        TextureRectangle coverClip = getCoverClip();
        if (coverClip == null) {
            return -1;
        }
        return coverClip.getEffectStrength();
    }

    /**
     * Speed of the selected animation sticker, or 1 when no selected layer is one.
     */
    public Float getCurrentImageSpeed() {
        for (TextureRectangle rectangle : rectangles) {
            if (rectangle instanceof EffectRectangle) {
                EffectRectangle effect = (EffectRectangle) rectangle;
                if (effect.isAnimationSticker() && rectangle.isSelected()) {
                    return effect.getSpeed();
                }
            }
        }
        return 1.0F;
    }

    /**
     * Index of the top layer, that is, the list size minus one; -1 for an empty list.
     */
    public int getCurrentObjCount() {
        return rectangles.size() - 1;
    }

    /**
     * Normally the list size minus one; when a HintRectangle exists three is taken off the full
     * size instead, floored at 0, and then reserved objects are subtracted. Six layers with a mask
     * give 3; six layers without one and two reserved give 3.
     */
    public int getCurrentObjValidCount() {
        int size = rectangles.size();
        int count = size - 1;
        for (TextureRectangle rectangle : rectangles) {
            if (rectangle instanceof HintRectangle) {
                size -= 3;
                count = Math.max(size, 0);
                break;
            }
        }
        int reservedCount = reservedObjects.size();
        return !reservedObjects.isEmpty() ? count - reservedCount : count;
    }

    /**
     * Position among photo frames only, not a list index: for [cover, frame, A, empty frame] it
     * returns 1. -1 when no frame is empty.
     */
    public int getEmptyPhotoFrameIndex() {
        int index = 0;
        for (TextureRectangle rectangle : rectangles) {
            if (rectangle instanceof PhotoFrameClip) {
                if (((PhotoFrameClip) rectangle).isEmptyFrame()) {
                    return index;
                }
                index++;
            }
        }
        return -1;
    }

    /**
     * "yes" if any text bubble's font was changed, "no" if there are text bubbles but none
     * changed, null without text bubbles.
     */
    public String getIsChangeFont() {
        int index = getCurrentObjCount();
        String result = null;
        for (; index > -1; index--) {
            TextureRectangle rectangle = rectangles.get(index);
            if (rectangle instanceof TextBubblePhotoClip) {
                if (((TextBubblePhotoClip) rectangle).isFontChanged()) {
                    return "yes";
                }
                result = "no";
            }
        }
        return result;
    }

    /**
     * Primary path of the topmost sticker, or null.
     */
    @Nullable
    public String getLastStickerPackId() {
        if (!CollectionUtils.isNullOrEmpty(rectangles)) {
            for (int index = getCurrentObjCount(); index > -1; index--) {
                TextureRectangle rectangle = rectangles.get(index);
                if (rectangle instanceof StickerClip) {
                    return ((StickerClip) rectangle).getPrimaryPath();
                }
            }
        }
        return null;
    }

    /**
     * Counts as "photos,stickers,texts", for example "2,1,0"; a clip counts once, under the first
     * kind it matches in that order.
     */
    @NonNull
    public String getSaveClipNumString() {
        int index = getCurrentObjCount();
        int photoCount = 0;
        int stickerCount = 0;
        int textCount = 0;
        for (; index > -1; index--) {
            TextureRectangle rectangle = rectangles.get(index);
            if (rectangle instanceof PhotoClip) {
                PhotoClip clip = (PhotoClip) rectangle;
                if (clip.isPhoto()) {
                    photoCount++;
                } else if (clip.isText()) {
                    textCount++;
                } else if (clip.isSticker()) {
                    stickerCount++;
                }
            }
        }
        return String.format(Locale.US, "%d,%d,%d", Integer.valueOf(photoCount), Integer.valueOf(stickerCount),
                Integer.valueOf(textCount));
    }

    public TextureRectangle getSelectedTextureRectangle() {
        return selectedRectangle;
    }

    /**
     * Lowest index whose isSelected flag is set; -1 when none.
     */
    public int getSelectionIndex() {
        for (int index = 0; index < rectangles.size(); index++) {
            if (rectangles.get(index).isSelected()) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Like getEmptyPhotoFrameIndex, but for the selected frame.
     */
    public int getSelectionPhotoFrameIndex() {
        int index = 0;
        for (TextureRectangle rectangle : rectangles) {
            if (rectangle instanceof PhotoFrameClip) {
                if (rectangle.isSelected()) {
                    return index;
                }
                index++;
            }
        }
        return -1;
    }

    /**
     * The live list, not a copy; changes made through it bypass the renderer and the down-layer
     * ids.
     */
    public List<TextureRectangle> getTextureRectangleList() {
        return rectangles;
    }

    /**
     * Comma-joined secondary paths of stickers from the top layer down, skipping empty ones; null
     * when there are none.
     */
    @Nullable
    public String getUsedStickerIdList() {
        int index = getCurrentObjCount();
        String result = null;
        StringBuilder builder = null;
        for (; index > -1; index--) {
            TextureRectangle rectangle = rectangles.get(index);
            if (rectangle instanceof StickerClip) {
                String stickerId = ((StickerClip) rectangle).getSecondaryPath();
                if (!StringUtils.isNullOrEmpty(stickerId)) {
                    if (builder == null) {
                        builder = new StringBuilder(stickerId);
                    } else {
                        builder.append(",");
                        builder.append(stickerId);
                    }
                }
            }
        }
        return builder != null ? builder.toString() : result;
    }

    /**
     * Inserts the effect just above the cover, in the list and in the renderer.
     */
    private void addMaskAboveCover(EffectRectangle effect) {
        for (int index = 0; index < rectangles.size(); index++) {
            if (rectangles.get(index) instanceof CoverRectangle) {
                renderer.insertObject(index + 2, effect);
                rectangles.add(index + 1, effect);
            }
        }
        requestRender();
    }

    /**
     * True when the current mode is the one leaveEraserMode would return to.
     */
    public boolean isPreviousMode() {
        return editType == previousEditType;
    }

    /**
     * Removes the HintRectangle layers it meets while walking up the list.
     */
    public void removeMaskObjects() {
        for (int index = 0; index < rectangles.size(); index++) {
            TextureRectangle rectangle = rectangles.get(index);
            if (rectangle instanceof HintRectangle) {
                removeRectangle(rectangle);
            }
        }
    }

    /**
     * Adds an animation sticker on top and returns it. params, when given, must hold at least four
     * strings: x and y fractions for placeWithRatio (default 0.5), a width fraction of the view
     * (default 0.3) and a mirror flag. Without params the size is a third of the view at the
     * current zoom and the position a shuffled layout slot. No undo record is made here.
     */
    @NonNull
    public TextureRectangle addAnimationSticker(String path, int order, int total, String guid, List<String> params)
            throws FileNotFoundException {
        HeaderInfo info = ApngHeaderLoader.INSTANCE.loadHeader(path);
        GestureHandler handler = currentHandler;
        FloatSize size;
        if (params != null) {
            size = sizeCalculator.fitByWidthRatio(info.getWidth(), info.getHeight(),
                    StringParseKt.parseFloatOrDefault(params.get(2), 0.3F));
        } else {
            size = sizeCalculator.defaultObjectSize(info.getWidth(), info.getHeight(), handler.scale);
        }
        // FloatSize holds half extents, so the rectangle is twice its width and height.
        RectF rect = new RectF(-size.getWidth(), size.getHeight(), size.getWidth(), -size.getHeight());
        if (params != null) {
            placeWithRatio(rect, StringParseKt.parseFloatOrDefault(params.get(0), 0.5F),
                    StringParseKt.parseFloatOrDefault(params.get(1), 0.5F));
        } else {
            placeCoverRect(rect, order, total, handler, true);
        }
        AnimationFilter filter = new AnimationFilter(getContext(), rect, guid);
        if (params != null && Boolean.parseBoolean(params.get(3))) {
            filter.setMirrorX(-filter.getMirrorX());
        }
        filter.setAnimationPath(path);
        filter.setType(PhotoClip.Type.animation_sticker);
        TextureRectangle coverClip = getCoverClip();
        if (coverClip != null) {
            filter.setStencilRect(coverClip.getRect());
        }
        addRectangle(filter);
        return filter;
    }

    public boolean isEditModeZero() {
        return editType == 0;
    }

    /**
     * Compares guids ignoring case and walks from the top down so removals do not skip entries.
     */
    public void removeAnimationByGuid(String guid) {
        for (int index = getCurrentObjCount(); index > -1; index--) {
            TextureRectangle rectangle = rectangles.get(index);
            if (rectangle instanceof EffectRectangle) {
                EffectRectangle effect = (EffectRectangle) rectangle;
                if (effect.isAnimationSticker() && guid.equalsIgnoreCase(effect.getGuid())) {
                    removeRectangle(rectangle);
                }
            }
        }
        PhotoAnimationListener listener = this.photoAnimationListener;
        if (listener != null) {
            listener.onAnimationsChanged();
        }
    }

    /**
     * Opens an ImageRecord holding the layer's state before an image edit, with the visitor handed
     * to saveUndoState. If a record is already open, both are dropped and the visitor is applied
     * to the layer directly, so the edit still happens, without undo.
     */
    public void applyRectangleRecord(@NonNull TextureRectangle rectangle, LayerVisitor visitor) {
        if (imageRecord == null) {
            (imageRecord = new ImageRecord()).saveUndoState(rectangle, visitor);
        } else {
            imageRecord = null;
            Log.wtfWithThrowable("GLPhotoEditView", "Unexpected Apply Feature room", new IllegalRecordStateException());
            if (visitor != null) {
                visitor.accept(rectangle);
            }
        }
    }

    /**
     * The same flag that lets onTouchEvent process touches.
     */
    public boolean isHintVisible() {
        return photoStatusViewModel.isEditable();
    }

    /**
     * Removes the layer from the list, the renderer and the reserved list, and gives the layer
     * that moves into its place the id of its new down layer. The layer must be in the list:
     * indexOf returns -1 otherwise and remove(-1) throws. Animation listeners hear every removal;
     * object listeners hear removed effects.
     */
    public void removeRectangle(@NonNull TextureRectangle rectangle) {
        int index = rectangles.indexOf(rectangle);
        rectangles.remove(index);
        renderer.removeObject(rectangle);
        reservedObjects.remove(rectangle);
        if (index < rectangles.size()) {
            setDownLayerIndex(rectangles.get(index), index);
        }
        requestRender();
        PhotoAnimationListener listener = this.photoAnimationListener;
        if (listener != null) {
            listener.onAnimationsChanged();
        }
        if (rectangle instanceof EffectRectangle) {
            EffectRectangle effect = (EffectRectangle) rectangle;
            Log.debug("GLPhotoEditView", "removeTextureRectangle(): type = " + effect.getType() + ", guid = " + effect.getGuid());
            notifyRectangleRemoved(effect.getType(), effect.getGuid());
        }
    }

    /**
     * Opens a BlendModeTask under the singleRecord rule.
     */
    public void applyObjectRecord(@NonNull TextureRectangle rectangle) {
        if (singleRecord == null) {
            (singleRecord = new BlendModeTask()).recordPreviousState(rectangle);
        } else {
            Log.wtfWithThrowable("GLPhotoEditView", "Unexpected non-null task called finishSingleRecord",
                    new IllegalRecordStateException());
            singleRecord = null;
        }
        requestRender();
    }

    /**
     * True for the top layer.
     */
    public boolean isLastIndex(int index) {
        return index + 1 == rectangles.size();
    }

    /**
     * Like removeRectangle, but the layer stays in the renderer until removeFromRenderer takes it
     * out. A layer not in the list is logged and ignored.
     */
    public void removeRectangleFromList(@NonNull TextureRectangle rectangle) {
        int index = rectangles.indexOf(rectangle);
        if (index == -1) {
            Log.error("GLPhotoEditView", "removeTextureRectangleFromList: Can't find the textureRectangle");
            return;
        }
        rectangles.remove(index);
        reservedObjects.remove(rectangle);
        if (index < rectangles.size()) {
            setDownLayerIndex(rectangles.get(index), index);
        }
        if (rectangle instanceof EffectRectangle) {
            EffectRectangle effect = (EffectRectangle) rectangle;
            Log.debug("GLPhotoEditView", "removeTextureRectangleFromList(): type = " + effect.getType() + ", guid = "
                    + effect.getGuid());
            notifyRectangleRemoved(effect.getType(), effect.getGuid());
        }
    }

    /**
     * Builds the selection frame: delete icon top left, enlarge bottom right, rotate top right and
     * flip bottom left, plus a right-edge bar sized from EDGE_BAR_SIZE and the bitmap's
     * height-to-width ratio. Sizes are pixels times pixelToWorld, so this must run after
     * setImageWhenLaidOut has computed it. The minimum layer size is two icons plus the padding.
     */
    public void initControls() {
        controlObject = new GLControlObject(getContext());
        Bitmap rotateBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btnl_rotate_control_n);
        Bitmap enlargeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_enlarge_control_ex_n);
        Bitmap deleteBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btnl_del_contro_n);
        Bitmap flipBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btnl_flip_control_n);
        Bitmap barBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_ycp_controller);
        renderer.addObject(controlObject);
        GLControlObject control = controlObject;
        int padding = CONTROL_PADDING;
        control.setPadding(padding * pixelToWorld);
        GLControlObject iconControl = controlObject;
        int iconSize = ICON_SIZE;
        iconControl.addIcon(deleteBitmap, iconSize * pixelToWorld, IconPosition.LT);
        controlObject.addIcon(enlargeBitmap, iconSize * pixelToWorld, IconPosition.RB);
        controlObject.addIcon(rotateBitmap, iconSize * pixelToWorld, IconPosition.RT);
        controlObject.addIcon(flipBitmap, iconSize * pixelToWorld, IconPosition.LB);
        float barRatio = (float) barBitmap.getHeight() / barBitmap.getWidth();
        GLControlObject barControl = controlObject;
        int barSize = EDGE_BAR_SIZE;
        float unit = pixelToWorld;
        barControl.addBarIcon(barBitmap, barSize * unit, barSize * unit * barRatio, IconPosition.EDGE_RIGHT_BAR);
        controlObject.setBorderColor(pixelToWorld * 5.0F, borderColor);
        controlObject.setMinSize((iconSize * 2 + padding) * pixelToWorld);
        controlObject.setIsControl(true);
        requestRender();
    }

    /**
     * In mode 9, whether a photo frame sits just below; otherwise whether the layer is the first
     * one above the cover.
     */
    public boolean isLastIndexWithFrame(int index) {
        return editType == 9 ? isPhotoFrameBefore(index) : index == 1;
    }

    /** The animation export that runs or is paused (null when none), its listener and its encoded frames. */
    @Nullable
    private AnimationExporter animationExporter;
    @Nullable
    private ExportListener animationExportListener;
    @Nullable
    private Disposable animationExport;
    /**
     * Written on an io thread as frames are encoded and read on the main thread when an export
     * resumes; volatile makes each write visible across those threads.
     */
    private volatile int exportedFrames;

    /**
     * Encodes the animation into the exporter, one frame delay of the frame clock at a time: the
     * layers are drawn at the export size and handed to the encoder. The listener hears the start,
     * the progress, an error (the exporter's code, else SaveError) and the end of the encoding,
     * which AnimationExportFragment takes in onCancel (its path to the output; a stopped export
     * ends in onFinish). Called again with the paused exporter, it goes on from the frame it stopped at.
     */
    public void exportAnimation(@NonNull AnimationExporter exporter, @NonNull ExportListener listener) {
        disposeAnimationExport();
        // A new exporter starts from frame 0 with a fresh encoder; passing the paused exporter
        // again skips this and keeps the count.
        if (exporter != animationExporter) {
            animationExporter = exporter;
            exportedFrames = 0;
            if (exporter.isGif()) {
                exporter.prepareGifEncoder();
            } else {
                exporter.prepareMp4Encoder(true);
            }
            exporter.startEncoder();
            listener.onStart();
        }
        animationExportListener = listener;
        exporter.setRunning(true);
        // The frame clock switches to fixed steps of the exporter's frame delay, so animations
        // advance exactly one frame per render.
        FrameClock.INSTANCE.beginFrameTiming(exporter.getFrameDelay());
        final int total = exporter.getTotalFrames();
        final int width = exporter.getConfigure().getExportSize().getW();
        final int height = exporter.getConfigure().getExportSize().getH();
        // range(start, count) covers the frames still to do: with 120 frames and 45 done it emits
        // 45 to 119. concatMapSingle renders one frame at a time, so each advanceFrame is followed
        // by its own render before the next begins. With no frames left it completes at once and
        // the export ends normally.
        animationExport = Observable.range(exportedFrames, Math.max(0, total - exportedFrames))
                .concatMapSingle(index -> {
                    FrameClock.INSTANCE.advanceFrame();
                    return renderToBitmap(width, height);
                })
                .observeOn(Schedulers.io())
                .map(frame -> {
                    // Encoding runs on an io thread; each frame bitmap is recycled right after the
                    // encoder takes it.
                    exporter.addFrame(frame, exporter.getFrameDelay());
                    frame.recycle();
                    return ++exportedFrames;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(count -> listener.onProgress(count / (float) total),
                        error -> endAnimationExport(exporter, listener, error),
                        () -> endAnimationExport(exporter, listener, null));
    }

    /** The export's end: the encoder closes, the frame clock goes back to wall time, the listener hears it. */
    private void endAnimationExport(AnimationExporter exporter, ExportListener listener, @Nullable Throwable error) {
        animationExport = null;
        animationExporter = null;
        animationExportListener = null;
        FrameClock.INSTANCE.endFrameTiming();
        exporter.setRunning(false);
        if (error == null) {
            exporter.finishEncoder();
            exporter.stopEncoder(false);
        } else {
            Log.errorWithThrowable("GLPhotoEditView", "animation export failed.", error);
            exporter.cancelEncoder();
            exporter.stopEncoder(true);
            if (!exporter.hasError()) {
                exporter.setErrorCode(AnimationErrorCode.SaveError);
            }
        }
        if (exporter.hasError()) {
            listener.onError(exporter.getErrorCode());
        } else {
            listener.onCancel();
        }
    }

    /** Pauses the export with the screen: no more frames, and the frame clock's time is kept to go on from. */
    public void pauseAnimationExport() {
        if (animationExport != null) {
            disposeAnimationExport();
            FrameClock.INSTANCE.saveFrameTime();
            FrameClock.INSTANCE.endFrameTiming();
        }
    }

    /** Stops the export the user cancels (or the screen leaves): the encoder drops its file and the listener tears down (onFinish). */
    public void stopAnimationExport(@Nullable AnimationExporter exporter) {
        disposeAnimationExport();
        final ExportListener listener = animationExportListener;
        final boolean running = exporter != null && exporter == animationExporter;
        animationExporter = null;
        animationExportListener = null;
        if (running) {
            FrameClock.INSTANCE.endFrameTiming();
            exporter.setRunning(false);
            exporter.cancelEncoder();
            exporter.stopEncoder(true);
            if (listener != null) {
                listener.onFinish();
            }
        }
    }

    /**
     * Clears the field before disposing, so nothing later takes a disposed subscription for a
     * running one.
     */
    private void disposeAnimationExport() {
        final Disposable export = animationExport;
        animationExport = null;
        if (export != null) {
            export.dispose();
        }
    }

    /**
     * Returns the view to the identity transform for export, either animated without resetting the
     * handler's touch state or at once.
     */
    public void startExportRequest(boolean animation) {
        Log.debug("GLPhotoEditView", "resetTransformMatrix. animation: " + animation);
        if (animation) {
            animateBack(currentHandler, false);
        } else {
            currentHandler.resetTransform();
        }
    }

    /**
     * Adds a photo or sticker on top and records it in a batch of size total. Photos are sized
     * against the photo handler's zoom and placed in the plain layout slot; other types use the
     * current handler's zoom and a shuffled slot. Clips get a random tilt only when the batch has
     * more than four items. The stencil is the cover rectangle when a cover exists.
     */
    public TextureRectangle addPhotoClip(Bitmap bitmap, boolean recycle, int order, int total, @NonNull PhotoClip.Type type,
            @Nullable String primaryPath, @NonNull String secondaryPath) {
        PhotoClip.Type photo = PhotoClip.Type.photo;
        boolean rotate = false;
        boolean isPhoto;
        if (type == photo) {
            isPhoto = true;
        } else {
            isPhoto = false;
        }
        GestureHandler handler = isPhoto ? photoHandler : currentHandler;
        FloatSize size = sizeCalculator.defaultObjectSize(bitmap.getWidth(), bitmap.getHeight(), handler.scale);
        RectF rect = new RectF(-size.getWidth(), size.getHeight(), size.getWidth(), -size.getHeight());
        placeCoverRect(rect, order, total, handler, !isPhoto);
        PhotoClip clip;
        if (!isPhoto) {
            clip = new StickerClip(getContext(), rect, primaryPath, secondaryPath);
        } else {
            clip = new PhotoClip(getContext(), rect);
        }
        clip.setType(type);
        setClipRotation(clip, total > 4 ? true : rotate);
        clip.setImage(bitmap, recycle);
        TextureRectangle coverClip = getCoverClip();
        if (coverClip != null) {
            clip.setStencilRect(coverClip.getRect());
        }
        addRectangle(clip);
        addRecordRectangle(clip, total);
        return clip;
    }

    /**
     * False for index 1 and below, so only a frame above the cover counts.
     */
    private boolean isPhotoFrameBefore(int index) {
        if (index > 1) {
            return rectangles.get(index - 1) instanceof PhotoFrameClip;
        }
        return false;
    }

    /**
     * Falls back to the world rectangle of the box size when no preview rectangle is given. Until
     * the surface exists, it re-posts itself to the view's message queue on each pass.
     */
    public void startExport(AnimationExporter request, ExportListener callback) {
        if (request.getPreviewRect() == null) {
            request.setPreviewRect(toRectF(request.getBoxSize().toSize()));
        }
        if (surfaceReady) {
            // The view's export steps draw each frame through the renderer (renderToBitmap).
            exportAnimation(request, callback);
            requestRender();
        } else {
            post(() -> scheduleExport(request, callback));
        }
    }

    /**
     * Opens an AlphaTask under the singleRecord rule.
     */
    public void finishSingleRecordForAdd(@NonNull TextureRectangle rectangle) {
        if (singleRecord == null) {
            (singleRecord = new AlphaTask()).recordPreviousState(rectangle);
        } else {
            Log.wtfWithThrowable("GLPhotoEditView", "Unexpected non-null task called finishSingleRecord",
                    new IllegalRecordStateException());
            singleRecord = null;
        }
        requestRender();
    }

    /**
     * Second step of removeRectanglesWithRecord, run after the bitmaps are saved: takes the layers
     * out of the renderer.
     */
    private Boolean removeFromRenderer(List list) {
        for (ObjectLayer layer : (List<ObjectLayer>) list) {
            if (layer instanceof TextureRectangle) {
                renderer.removeObject((TextureRectangle) layer);
                requestRender();
            }
        }
        return Boolean.TRUE;
    }

    /**
     * Both the previous and the new layer are cast to PhotoClip, so only clips can be selected.
     * The control object moves from the old layer to the new one, a photo frame also gets the
     * frame border, and the frame overlay is updated before the field changes. Listeners are not
     * told here; setSelection does that.
     */
    public void setSelectedRectangle(@Nullable TextureRectangle rectangle) {
        TextureRectangle previous = selectedRectangle;
        if (previous != null) {
            previous.setSelected(false);
            ((PhotoClip) selectedRectangle).setControlObject(null);
            TextureRectangle previousFrame = selectedRectangle;
            if (previousFrame instanceof PhotoFrameClip) {
                ((PhotoFrameClip) previousFrame).setFrameBorder(null);
            }
            controlObject.detach();
        }
        if (rectangle != null) {
            rectangle.setSelected(true);
            ((PhotoClip) rectangle).setControlObject(controlObject);
            if (rectangle instanceof PhotoFrameClip) {
                ((PhotoFrameClip) rectangle).setFrameBorder(frameBorder);
            }
        }
        updateFrameOverlay(rectangle);
        selectedRectangle = rectangle;
        requestRender();
    }

    /**
     * Removes the layers from the list at once, starting from the end of the given list, and
     * queues the RemoveObjectRecord right away; the bitmaps are saved on an io thread and only
     * then are the layers taken out of the renderer. Gestures stay disabled until that chain ends,
     * success or failure.
     */
    private void removeRectanglesWithRecord(ArrayList<TextureRectangle> list) {
        RemoveObjectRecord record = new RemoveObjectRecord();
        cancelGesture();
        photoStatusViewModel.setGestureEnabled(false);
        for (int index = list.size() - 1; index >= 0; index--) {
            removeRectangleFromList(list.get(index));
        }
        disposables.add(record.loadTextureBitmaps(list).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).map(removed -> removeFromRenderer(removed))
                .doFinally(() -> enableGestures())
                .subscribe(result -> logRemoveRecordFinished(result), throwable -> logRemoveRecordFailed(throwable)));
        photoStatusViewModel.addTask(record);
    }

    private void enableGestures() {
        photoStatusViewModel.setGestureEnabled(true);
    }

    /**
     * Reselecting the current layer does nothing; otherwise the listener hears the new selection
     * index.
     */
    private void setSelection(TextureRectangle rectangle) {
        if (rectangle == selectedRectangle) {
            return;
        }
        setSelectedRectangle(rectangle);
        EditEventListener listener = this.eventListener;
        if (listener != null) {
            listener.onSelectionChanged(getSelectionIndex());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is consumed, so the view keeps receiving the whole gesture; while the view
        // is not editable nothing else happens.
        if (!photoStatusViewModel.isEditable()) {
            return true;
        }
        int action = event.getAction();
        int actionMasked = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Set even when gestures are disabled, so the touching flag follows the finger.
            photoStatusViewModel.onGestureTouch(true);
        }
        if (!photoStatusViewModel.isGestureEnabled()) {
            return true;
        }
        GestureHandler handler = currentHandler;
        // Kept so clearInterruptedTouch can replay an up at this position.
        handler.lastEvent = event;
        // The operating layer is re-picked
        // whenever the finger count changes.
        if (actionMasked == MotionEvent.ACTION_POINTER_UP || actionMasked == MotionEvent.ACTION_POINTER_DOWN) {
            handler.onPointerChanged(event);
        }
        // Runs before dispatch so that onMultiTouchMove sees this event's pointer positions.
        currentHandler.trackPointers(event);
        // A single finger goes to the drag detector. Two or more fingers drive
        // the pinch transform and the view zoom.
        if (action == MotionEvent.ACTION_MOVE) {
            if (event.getPointerCount() == 1) {
                gestureDetector.onTouchEvent(event);
            } else {
                currentHandler.onMultiTouchMove();
                scaleDetector.onTouchEvent(event);
            }
        } else {
            gestureDetector.onTouchEvent(event);
            scaleDetector.onTouchEvent(event);
        }
        // Up and cancel are skipped during an animation, whose own end
        // handler clears the state.
        if (actionMasked == MotionEvent.ACTION_UP || actionMasked == MotionEvent.ACTION_CANCEL) {
            GestureHandler current = currentHandler;
            // The transform record is finished before reboundToBounds starts moving the view.
            if (!current.animating) {
                current.onTouchUp(event);
                currentHandler.reboundToBounds();
                currentHandler.clearLastEvent();
                photoStatusViewModel.onGestureTouch(false);
                finishRotation();
                refreshTextScale();
            }
        }
        return true;
    }

    /**
     * Adds a text bubble at the center of what is on screen, sized from reference dimensions
     * 500x265 for the text and 320x320 for the bubble at the default zoom, selects it, records it
     * as a batch of one and marks the content changed.
     */
    public void addPhotoBackground() {
        FloatSize size = sizeCalculator.defaultObjectSize(500, 265, defaultHandler.scale);
        FloatSize bubbleSize = sizeCalculator.defaultObjectSize(320, 320, defaultHandler.scale);
        RectF rect = new RectF(-size.getWidth(), size.getHeight(), size.getWidth(), -size.getHeight());
        PointF offset = defaultHandler.offset;
        rect.offset(-offset.x, -offset.y);
        TextBubblePhotoClip textClip = new TextBubblePhotoClip(getContext(), rect, size, bubbleSize);
        textClip.setType(PhotoClip.Type.text);
        TextureRectangle coverClip = getCoverClip();
        if (coverClip != null) {
            textClip.setStencilRect(coverClip.getRect());
        }
        setClipRotation(textClip, false);
        setSelectedRectangle(textClip);
        textClip.setTextEditListener(null);
        addRectangle(textClip);
        addRecordRectangle(textClip, 1);
        markChanged();
    }

    /**
     * Completes or fails through the emitter that setImageWhenLaidOut passes on to the cover's
     * setImage, possibly after waiting for layout.
     */
    public Completable setImageAsync(Bitmap bitmap, boolean recycle) {
        return Completable.create(emitter -> saveBitmapAsync(bitmap, recycle, emitter));
    }

    /**
     * Appends on top in both the list and the renderer; its down layer is the former top.
     */
    public void addRectangle(@NonNull TextureRectangle rectangle) {
        renderer.addObject(rectangle);
        rectangles.add(rectangle);
        setDownLayerIndex(rectangle, rectangles.size() - 1);
        requestRender();
    }

    /**
     * Builds the cover once the view has a size. World extents are 1 on the short side and the
     * view ratio on the long one, and pixelToWorld follows from them. The image is then fitted
     * inside: for a 1080x1920 view and a 4000x3000 image the extents are 1 by 1.78, pixelToWorld
     * is 2/1080, and the image ratio 1.33 exceeds 0.56, so the cover is (-1, 0.75, 1, -0.75). The
     * cover is appended and the controls built.
     */
    public void setImageWhenLaidOut(Bitmap bitmap, boolean recycle, CompletableEmitter emitter) {
        float width = getWidth();
        float height = getHeight();
        if (!(width <= 0.0F) && !(height <= 0.0F)) {
            float viewRatio = width / height;
            float halfWidth = 1.0F;
            float halfHeight;
            if (viewRatio > 1.0F) {
                halfHeight = 1.0F;
                halfWidth = viewRatio;
            } else {
                halfHeight = 1.0F / viewRatio;
            }
            pixelToWorld = 2.0F * halfWidth / width;
            float imageRatio = (float) bitmap.getWidth() / bitmap.getHeight();
            if (imageRatio > viewRatio) {
                halfHeight = halfWidth / imageRatio;
            } else {
                halfWidth = halfHeight * imageRatio;
            }
            RectF rect = new RectF(-halfWidth, halfHeight, halfWidth, -halfHeight);
            TextureRectangle rectangle = new CoverRectangle(getContext(), rect);
            rectangle.setImage(bitmap, recycle, emitter);
            addRectangle(rectangle);
            initControls();
            return;
        }
        // Not laid out yet; retry once the view has a size.
        addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                    int oldRight, int oldBottom) {
                // Removed first so the retry runs only once.
                GLPhotoEditView.this.removeOnLayoutChangeListener(this);
                GLPhotoEditView.this.setImageWhenLaidOut(bitmap, recycle, emitter);
            }
        });
    }

    /**
     * Inserts in the list and in the renderer, then gives the layer just above the new one the new
     * layer's id as its down layer.
     */
    public void insertRectangleAt(@NonNull TextureRectangle rectangle, int index) {
        rectangles.add(index, rectangle);
        renderer.insertObject(index + 2, rectangle);
        int size = rectangles.size();
        int nextIndex = index + 1;
        if (size > nextIndex) {
            setDownLayerIndex(rectangles.get(nextIndex), nextIndex);
        }
        requestRender();
    }

    /**
     * Places a duplicate a quarter of its size to the right and down (bottom minus centerY is
     * negative in y-up), or at the origin if that center passes the stencil's right or bottom
     * edge. For a clip (-0.4, 0.3, 0.4, -0.3) the shift is (0.2, -0.15). The clone is then added
     * on top, selected and recorded as a batch of one; the returned index is the selection.
     */
    private Integer addRectangleRecord(TextureRectangle clone) {
        RectF rect = new RectF(clone.mClipRect);
        rect.offset((rect.right - rect.centerX()) / 2.0F, (rect.bottom - rect.centerY()) / 2.0F);
        if (rect.centerX() > clone.mStencilRect.right || rect.centerY() < clone.mStencilRect.bottom) {
            rect.offset(-rect.centerX(), -rect.centerY());
        }
        clone.setRect(rect);
        clone.updateBorderEffect(clone.getBorderStrength());
        addRectangle(clone);
        setSelectedRectangle(clone);
        addRecordRectangle(clone, 1);
        return getSelectionIndex();
    }

    /**
     * The tilt is a whole number of degrees from -45 to 45.
     */
    public void setClipRotation(PhotoClip clip, boolean rotate) {
        if (rotate) {
            clip.setClipRotation(Math.round(Math.random() * 90.0) - 45.0F);
        }
        requestRender();
    }

    /**
     * Modes 2 and 4: ends any brush touch in progress, then runs the automatic mask.
     */
    public void exportStickerWith(FragmentManager manager) {
        int type = editType;
        if (type == 2 || type == 4) {
            clearInterruptedTouch();
            strokeHandler.startAutoMask(manager);
        }
    }

    /**
     * Updates the layer buttons from the duplicate's index.
     */
    private void onRectangleAdded(Integer index) {
        photoStatusViewModel.setLayerButtonState(isLastIndex(index), isLastIndexWithFrame(index));
    }

    /**
     * Shows the frame border around a selected photo frame, matching its corner radius, rotation
     * and stencil, and hides it otherwise; without a frame border nothing happens.
     */
    private void updateFrameOverlay(TextureRectangle rectangle) {
        if (frameBorder != null) {
            boolean visible;
            if (rectangle instanceof PhotoFrameClip && rectangle.isSelected()) {
                visible = true;
            } else {
                visible = false;
            }
            if (visible) {
                frameBorder.setCornerRadius(rectangle.borderRadius);
                frameBorder.setRotation(rectangle.getStencilFactors().rotation);
                frameBorder.setRect(rectangle.getStencilRect(), true);
            }
            frameBorder.setFilled(visible);
            requestRender();
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        // Applied on the GL thread through the renderer.
        renderer.runOnGlThread(() -> applyBackgroundColor(color));
    }

    /**
     * Prepares the cover's overlay before a cover image is loaded. The cover clip is made when the
     * image is set (setImageWhenLaidOut), and the renderer stand-in keeps no overlay of its own, so
     * nothing is prepared here.
     */
    public void initCoverOverlay() {
    }

    /**
     * No cover, no effect; the other cover setters below follow the same rule.
     */
    public void setCoverColor(int color) {
        TextureRectangle coverClip = getCoverClip();
        if (coverClip == null) {
            return;
        }
        coverClip.setColor(color);
        requestRender();
    }

    public void setCoverFilter(BaseGpuFilter filter) {
        TextureRectangle coverClip = getCoverClip();
        if (coverClip == null) {
            return;
        }
        coverClip.setEffectFilter(filter, false);
        requestRender();
    }

    public void setCoverFilterStrength(int strength) {
        TextureRectangle coverClip = getCoverClip();
        if (coverClip == null) {
            return;
        }
        coverClip.setEffectStrength(strength);
        requestRender();
    }

    /**
     * Passes true as the cover's recycle flag.
     */
    public void setCoverImage(Bitmap bitmap) {
        TextureRectangle coverClip = getCoverClip();
        if (coverClip == null) {
            return;
        }
        coverClip.setImage(bitmap, true);
        requestRender();
    }

    /**
     * Animates the cover's stencil and rectangle to the largest rectangle of the new ratio that
     * fits the view, over 300 ms. When it ends, each other clip is remapped from the old cover
     * rectangle to the new one: ordinary clips take the new cover as stencil; photo frames remap
     * their stencil, resize the box of a rounded frame, and refit their image around the mapped
     * center at their texture ratio.
     */
    public void setCoverRatio(float ratio) {
        CoverRectangle coverClip = getCoverClip();
        if (coverClip == null) {
            return;
        }
        RectF oldCoverRect = new RectF(coverClip.getRect());
        Object[] values = new Object[2];
        FloatSize size = sizeCalculator.fitAspectRatio(ratio);
        float width = size.getWidth();
        float height = size.getHeight();
        RectF newCoverRect = new RectF(-width, height, width, -height);
        RectFEvaluator evaluator = new RectFEvaluator();
        values[0] = coverClip.getStencilRect();
        values[1] = newCoverRect;
        ValueAnimator animator = ValueAnimator.ofObject(evaluator, values);
        animator.setDuration(300L);
        animator.addUpdateListener(updated -> updateCoverRect(coverClip, updated));
        animator.addListener(new AnimationListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                for (TextureRectangle rectangle : rectangles) {
                    if (rectangle instanceof CoverRectangle) {
                        continue;
                    }
                    if (rectangle instanceof PhotoClip) {
                        RectF clipRect = new RectF(rectangle.mClipRect);
                        boolean fit = !(rectangle instanceof PhotoFrameClip);
                        RectTransforms transforms = RectTransforms.INSTANCE;
                        RectF mappedRect = transforms.mapCoverRect(newCoverRect, oldCoverRect, clipRect, fit);
                        if (rectangle instanceof PhotoFrameClip) {
                            RectF stencil = transforms.mapCoverRect(newCoverRect, oldCoverRect,
                                    new RectF(rectangle.getStencilRect()), false);
                            rectangle.setStencilRect(stencil, rectangle.getStencilFactors().rotation);
                            if (rectangle.borderRadius > 0.0F) {
                                FloatSize boxSize = transforms.normalizedSize(Math.abs(stencil.width()), Math.abs(stencil.height()));
                                rectangle.setBoxSize(boxSize.getWidth(), boxSize.getHeight());
                            }
                            PointF center = new PointF(mappedRect.centerX(), mappedRect.centerY());
                            float mappedWidth = mappedRect.width();
                            float mappedHeight = Math.abs(mappedRect.height());
                            float frameHeight = Math.abs(rectangle.getStencilRect().height());
                            float frameRatio = rectangle.getStencilRect().width() / frameHeight;
                            float newHeight;
                            float newWidth;
                            // A texture wider than the frame keeps the smaller of frame and mapped
                            // height and derives its width; otherwise the width is kept. For a 1
                            // by 1 frame, texture ratio 2 and a mapped height of 0.8, the image
                            // becomes 1.6 by 0.8.
                            if (rectangle.mTextureRatio > frameRatio) {
                                newHeight = Math.min(frameHeight, mappedHeight);
                                newWidth = rectangle.mTextureRatio * newHeight;
                            } else {
                                newWidth = Math.min(rectangle.getStencilRect().width(), mappedWidth);
                                newHeight = newWidth / rectangle.mTextureRatio;
                            }
                            RectF frameRect = new RectF(-newWidth / 2.0F, newHeight / 2.0F, newWidth / 2.0F, -newHeight / 2.0F);
                            frameRect.offset(center.x, center.y);
                            rectangle.setRect(frameRect);
                        } else {
                            rectangle.setStencilRect(newCoverRect);
                            rectangle.setRect(mappedRect);
                        }
                    }
                    GLPhotoEditView.this.requestRender();
                }
            }
        });
        animator.start();
    }

    /**
     * Sets the cover to the fitted rectangle at once; unlike setCoverRatio, other layers are not
     * remapped.
     */
    public void setCoverRectWithRatio(FloatSize size) {
        CoverRectangle coverClip = getCoverClip();
        if (coverClip == null) {
            return;
        }
        FloatSize fitted = sizeCalculator.fitFloatSize(size);
        RectF rect = new RectF(-fitted.getWidth(), fitted.getHeight(), fitted.getWidth(), -fitted.getHeight());
        coverClip.setStencilRect(rect);
        coverClip.setRect(rect);
        requestRender();
    }

    public void setEventListener(EditEventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * This setter and the three like it below keep nothing.
     */
    public void setFlingObserver(FlingObserver observer) {}

    public void setPanZoomListener(PanZoomListener listener) {}

    public void setPhotoAnimationListener(PhotoAnimationListener photoAnimationListener) {
        this.photoAnimationListener = photoAnimationListener;
    }

    public void setPhotoFrameClipListener(PhotoFrameClipListener listener) {}

    public void setPhotoTapListener(PhotoTapListener listener) {}

    public void setPlusHintForNoObjectNotify(@Nullable Runnable plusHintNoObjectNotify) {
        this.plusHintNoObjectNotify = plusHintNoObjectNotify;
    }

    public void setPlusHintNotify(@Nullable Runnable plusHintNotify) {
        this.plusHintNotify = plusHintNotify;
    }

    /**
     * Always throws.
     */
    public void setSmartBrush(boolean enabled) {
        throw new UnsupportedOperationException();
    }

    /**
     * Takes effect from the next stroke; ignored outside modes 2 and 4.
     */
    public void setStrokeMode(int mode) {
        int type = editType;
        if (type == 2 || type == 4) {
            strokeHandler.setStrokeMode(mode);
        }
    }

    /**
     * Also updates the hint's softness.
     */
    public void setStrokeSharpness(float sharpness) {
        int type = editType;
        if (type == 2 || type == 4) {
            strokeHandler.setSharpness(sharpness);
            requestRender();
        }
    }

    /**
     * Scaled to image pixels by the brush's baseScale.
     */
    public void setStrokeSize(short size) {
        int type = editType;
        if (type == 2 || type == 4) {
            strokeHandler.setStrokeSize(size);
        }
    }

    /**
     * Resizes the background to the surface's world extent: for 1080x1920 the ratio is 0.5625 and
     * the rectangle (-1, 1.78, 1, -1.78).
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        super.surfaceChanged(holder, format, width, height);
        RectF rect = backgroundRectangle.getRect();
        float ratio = (float) width / height;
        if (ratio > 1.0F) {
            rect.set(-ratio, 1.0F, ratio, -1.0F);
        } else {
            float inverse = 1.0F / ratio;
            rect.set(-1.0F, inverse, 1.0F, -inverse);
        }
        backgroundRectangle.setRect(rect);
        requestRender();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        super.surfaceCreated(holder);
        // Read by startExport to decide between exporting now and retrying later.
        surfaceReady = true;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);
        surfaceReady = false;
    }

    /**
     * Must run before any touch or edit: onTouchEvent and most edit methods use
     * photoStatusViewModel without a null check. The view model is shared with anything else using
     * the same owner.
     */
    public void initViewModel(Lifecycle lifecycle, ViewModelStoreOwner owner) {
        disposables.bindTo(lifecycle);
        photoStatusViewModel = new ViewModelProvider(owner).get(PhotoStatusViewModel.class);
    }

    /**
     * Mode 2 only: shows the brush hint again.
     */
    public void resetStrokeSharpness() {
        if (editType == 2) {
            strokeHandler.showHint();
            requestRender();
        }
    }

    private void notifyRectangleRemoved(PhotoClip.Type type, String guid) {
        for (ObjectListener listener : objectListeners) {
            listener.onObjectRemoved(type, guid);
        }
    }

    /**
     * The scale is interpolated by the animator's fraction; the offset is the evaluated PointF.
     */
    private void animateCurrentTransform(float fromScale, float toScale, ValueAnimator animator) {
        float scale = fromScale + (toScale - fromScale) * animator.getAnimatedFraction();
        currentHandler.applyTransform(scale, (PointF) animator.getAnimatedValue());
    }

    /**
     * Shows the watermark at the bottom right of the cover's stencil, creating it on first use and
     * repositioning it after that, or removes it. Without a cover nothing is created, and the next
     * call tries again.
     */
    public void setWatermark(boolean visible) {
        if (visible) {
            if (this.watermark == null) {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lobby_watermark);
                float ratio = watermarkRatio = (float) bitmap.getWidth() / bitmap.getHeight();
                RectF rect = sizeCalculator.getWatermarkRect(ratio, 0.217F, 0.024F);
                if (rect != null) {
                    (this.watermark = new TextureRectangle(getContext(), rect)).setImage(bitmap, true);
                    this.watermark.setIsFront(true);
                    renderer.addObject(this.watermark);
                }
            } else {
                RectF rect = sizeCalculator.getWatermarkRect(watermarkRatio, 0.217F, 0.024F);
                if (rect != null) {
                    this.watermark.setRect(rect);
                }
            }
        } else {
            TextureRectangle current = this.watermark;
            if (current != null) {
                renderer.removeObject(current);
                this.watermark = null;
            }
        }
        requestRender();
    }

    /**
     * World rectangle of the size's aspect ratio fitted into the view: 1920x1080 in a 1080x1920
     * view gives (-1, 0.5625, 1, -0.5625).
     */
    @NonNull
    public RectF toRectF(@NonNull IntSize size) {
        FloatSize fitted = sizeCalculator.fitSize(size.getWidthValue(), size.getHeightValue());
        return new RectF(-fitted.getWidth(), fitted.getHeight(), fitted.getWidth(), -fitted.getHeight());
    }

    /**
     * In modes 2 and 4 this steps the brush's undo history; in any other mode it redoes the last
     * task, but only while editType equals previousEditType.
     */
    public void redoEraserOrTask() {
        int type = editType;
        if (type != 2 && type != 4) {
            if (type == previousEditType) {
                redoCurrentTask();
            }
        } else {
            strokeHandler.undo();
        }
    }

    /**
     * Inverse of toWorldPoint's scaling for one axis; the offset is not applied.
     */
    private float toScreenCoordinate(float value, float center) {
        return value / pixelToWorld * currentHandler.scale + center;
    }

    /**
     * Each flip frame requests a redraw.
     */
    private void onAnimationFrame(ValueAnimator animator) {
        requestRender();
    }

    /**
     * Rebuilds removed layers from saved bitmaps on an io thread and puts them back in order on
     * the main thread.
     */
    private void confirmRemoveObjects(RemoveObjectRecord record) {
        disposables.add(record.restoreRemovedObjects(getContext()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .map(list -> restoreRemovedRectangles(list)).doFinally(() -> clearLoading())
                .subscribe(result -> logUndoRemoveFinished(result), throwable -> logUndoRemoveFailed(throwable)));
    }

    /**
     * False outside modes 2 and 4; canUndoStroke below follows the same rule.
     */
    public boolean canRedoStroke() {
        int type = editType;
        if (type != 2 && type != 4) {
            return false;
        }
        return strokeHandler.canRedo();
    }

    public void addObjectListenerRemove(ObjectListener listener) {
        objectListeners.remove(listener);
    }

    public boolean canUndoStroke() {
        int type = editType;
        if (type != 2 && type != 4) {
            return false;
        }
        return strokeHandler.canUndo();
    }

    /**
     * Hands release to CommonUtils with the single scheduler and drops the field at once, then
     * runs afterLeave.
     */
    private void finishEraserLeave(Runnable afterLeave) {
        StrokeHandler handler = strokeHandler;
        CommonUtils.buildObservableWithScheduler(Schedulers.single(), handler::release);
        strokeHandler = null;
        if (afterLeave != null) {
            afterLeave.run();
        }
    }

    /**
     * Changes the speed of the first match only: the animation effect on the effect tab, or the
     * selected animation sticker on the sticker tab.
     */
    public void applyAnimationSpeed(Float speed, int tabId) {
        for (TextureRectangle rectangle : rectangles) {
            boolean isEffect = rectangle instanceof EffectRectangle;
            if (isEffect && ((EffectRectangle) rectangle).isAnimationEffect() && tabId == R.id.animationEffectTab
                    || isEffect && ((EffectRectangle) rectangle).isAnimationSticker() && rectangle.isSelected()
                    && tabId == R.id.animationStickerTab) {
                ((EffectRectangle) rectangle).setSpeed(speed);
                break;
            }
        }
    }

    /**
     * A running flip is ended so its record is queued; an idle one is cancelled. Either way the
     * field is cleared.
     */
    private void stopAnimation() {
        Animator animator = mirrorAnimator;
        if (animator != null) {
            if (animator.isRunning()) {
                mirrorAnimator.end();
            } else {
                mirrorAnimator.cancel();
            }
            mirrorAnimator = null;
        }
    }

    /**
     * Notifies the listener on every call, even when already marked.
     */
    public void markChanged() {
        hasChanges = true;
        EditEventListener listener = this.eventListener;
        if (listener != null) {
            listener.onContentChanged();
        }
    }

    public interface PhotoFrameClipListener {}

    public interface PhotoTapListener {}

    public interface PanZoomListener {}

    public interface FlingObserver {}

    public interface ClipMoveListener {}

    /**
     * Default touch behaviour and base of the other handlers. It owns a view transform (offset in
     * world units, applied before scale) and the state of one touch: onDown picks a layer and
     * touch mode with hitTest, onScroll and onMultiTouchMove edit that layer, onScale zooms the
     * view when no layer is targeted, and onTouchUp queues the position record. Each handler keeps
     * its own offset and scale, so switching handlers switches transforms.
     */
    public class GestureHandler extends GestureDetector.SimpleOnGestureListener
            implements ScaleGestureDetector.OnScaleGestureListener {
        /**
         * Position record started on down and queued on up if the finger moved something.
         */
        public PositionTask mirrorRecord;
        /**
         * Set when a drag changed something; the record is queued only then.
         */
        public boolean scrolled;
        /**
         * Last focus of the scale gesture in pixels, used to turn focus movement into an offset
         * change.
         */
        public float focusX;
        public float focusY;
        public PointF downPoint;
        /**
         * What the current touch drives, chosen on down.
         */
        public TouchModeParam touchMode = TouchModeParam.MODE_NONE;
        /**
         * List index of the layer being edited, -1 for none.
         */
        public int operatingIndex = -1;
        public PointF offset = new PointF();
        public float scale = 1.0F;
        public boolean rectangleSelected = false;
        /**
         * Set during rotation so that touch up can restore the border color.
         */
        public boolean rotating = false;
        /**
         * Latest event; null between gestures.
         */
        public MotionEvent lastEvent = null;
        /**
         * While true, touch-up work and view zoom are skipped because an animation owns the
         * transform.
         */
        public boolean animating = false;
        /**
         * Running rotation of the edited layer in degrees, taken from it on down and accumulated
         * by gestures.
         */
        public float startRotation = 0.0F;
        /**
         * Scratch matrix, reset before each use.
         */
        public final Matrix matrix = new Matrix();
        public PinchTracker pinchTracker = new PinchTracker();

        public GestureHandler() {}

        /**
         * After a touch, slides the view back when the zoomed content leaves a gap. The bounds
         * (the cover) are mapped through scale and offset. On the axis where the content is
         * relatively longer than the view, content larger than the view must cover the view's
         * edges and smaller content its unzoomed position; on the other axis it must cover its
         * unzoomed position. The shifts are divided by scale, animated over 500 ms, and added to
         * offset when the animation ends or is cancelled.
         */
        public void reboundToBounds() {
            Matrix transform = matrix;
            transform.reset();
            float currentScale = scale;
            transform.preScale(currentScale, currentScale);
            PointF currentOffset = offset;
            transform.preTranslate(currentOffset.x, -currentOffset.y);
            RectF bounds = getBoundsRect();
            // Handlers without bounds, such as a pan-zoom with no layer under the finger, skip the
            // rebound.
            if (bounds == null) {
                return;
            }
            RectF mapped = new RectF(bounds);
            mapped.top *= -1.0F;
            mapped.bottom *= -1.0F;
            transform.mapRect(mapped);
            mapped.top *= -1.0F;
            mapped.bottom *= -1.0F;
            float boundsWidth = Math.abs(bounds.width());
            float boundsHeight = Math.abs(bounds.height());
            float viewRatio = (float) GLPhotoEditView.this.getWidth() / GLPhotoEditView.this.getHeight();
            float halfHeight = 1.0F / viewRatio;
            float dxRight = 0.0F;
            // Only records which edges moved; a non-empty string means a rebound is needed.
            String edges = "";
            float dyTop;
            float dyBottom;
            float dxLeft;
            // Example, 1080x1920 view, cover (-1, 0.75, 1, -0.75), scale 2, offset (0.6, 0): the
            // mapped left is -0.8, right 3.2, top 1.5, bottom -1.5; the height 3.0 is below 3.56,
            // so only the left gap counts: -0.2, divided by 2, gives offset x 0.5, which puts the
            // left edge back at -1.
            if (viewRatio < boundsWidth / boundsHeight) {
                float bottom = mapped.bottom;
                if (mapped.top - bottom > halfHeight * 2.0F) {
                    float minBottom = -halfHeight;
                    if (bottom > minBottom) {
                        edges = "Bottom";
                        dyTop = minBottom - mapped.bottom;
                    } else {
                        dyTop = 0.0F;
                    }
                    if (mapped.top < halfHeight) {
                        edges = edges + "Top";
                        dyBottom = halfHeight - mapped.top;
                    } else {
                        dyBottom = 0.0F;
                    }
                } else {
                    if (bottom > bounds.bottom) {
                        edges = "Bottom";
                        dyBottom = bounds.bottom - mapped.bottom;
                    } else {
                        dyBottom = 0.0F;
                    }
                    if (mapped.top < bounds.top) {
                        edges = edges + "Top";
                        dyTop = bounds.top - mapped.top;
                    } else {
                        dyTop = 0.0F;
                    }
                }
                if (mapped.left > bounds.left) {
                    edges = edges + "Left";
                    dxLeft = bounds.left - mapped.left;
                } else {
                    dxLeft = 0.0F;
                }
                if (mapped.right < bounds.right) {
                    edges = edges + "Right";
                    dxRight = bounds.right - mapped.right;
                }
            } else {
                float right = mapped.right;
                float left = mapped.left;
                float rightDelta;
                if (right - left > 2.0F) {
                    if (left > -1.0F) {
                        edges = "Left";
                        dxLeft = -1.0F - mapped.left;
                    } else {
                        dxLeft = 0.0F;
                    }
                    if (mapped.right < 1.0F) {
                        edges = edges + "Right";
                        rightDelta = 1.0F - mapped.right;
                    } else {
                        rightDelta = 0.0F;
                    }
                } else {
                    if (left > bounds.left) {
                        edges = "Left";
                        dxLeft = bounds.left - mapped.left;
                    } else {
                        dxLeft = 0.0F;
                    }
                    if (mapped.right < bounds.right) {
                        edges = edges + "Right";
                        rightDelta = bounds.right - mapped.right;
                    } else {
                        rightDelta = 0.0F;
                    }
                }
                if (mapped.bottom > bounds.bottom) {
                    edges = edges + "bottom";
                    dyBottom = bounds.bottom - mapped.bottom;
                } else {
                    dyBottom = 0.0F;
                }
                if (mapped.top < bounds.top) {
                    edges = edges + "top";
                    dxRight = bounds.top - mapped.top;
                }
                dyTop = dxRight;
                dxRight = rightDelta;
            }
            if (!TextUtils.isEmpty(edges)) {
                animating = true;
                float reboundScale = scale;
                float deltaX = (dxLeft + dxRight) / reboundScale;
                float deltaY = (dyBottom + dyTop) / reboundScale;
                ValueAnimator animator = ValueAnimator.ofFloat(0.0F, 1.0F);
                animator.setInterpolator(new DecelerateInterpolator(2.0F));
                animator.addUpdateListener(updated -> animateOffset(deltaX, deltaY, updated));
                animator.addListener(new AnimationListener() {
                    public final void finish() {
                        GestureHandler handler = GestureHandler.this;
                        PointF target = handler.offset;
                        target.x += deltaX;
                        target.y += deltaY;
                        handler.animating = false;
                        photoStatusViewModel.onGestureTouch(false);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        finish();
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        finish();
                    }
                });
                animator.setDuration(500L);
                animator.start();
            }
        }

        /**
         * Tests the control's edge bar, then the four corner icons, the right bar and the edges,
         * in that order, and sets touchMode to the first hit. The touch is mapped into the
         * control's frame with this handler's offset.
         */
        public boolean hitControl(@NonNull PointF point) {
            if (controlObject != null) {
                boolean hasEdgeBar = controlObject.hasEdgeBar();
                if (hasEdgeBar) {
                    float[] edgePoint = controlObject.mapEdgeBarPoint(point, offset);
                    TouchModeParam mode = controlObject.hitEdgeBar(edgePoint);
                    if (mode != TouchModeParam.MODE_EDGE_NONE) {
                        touchMode = mode;
                        return true;
                    }
                }
                float[] iconPoint = controlObject.mapIconPoint(point, offset);
                if (controlObject.hitRightTopIcon(iconPoint)) {
                    touchMode = TouchModeParam.MODE_ICON_RIGHT_TOP;
                    return true;
                }
                if (controlObject.hitRightBottomIcon(iconPoint)) {
                    touchMode = TouchModeParam.MODE_ICON_RIGHT_BOTTOM;
                    return true;
                }
                if (controlObject.hitLeftTopIcon(iconPoint)) {
                    touchMode = TouchModeParam.MODE_ICON_LEFT_TOP;
                    return true;
                }
                if (controlObject.hitLeftBottomIcon(iconPoint)) {
                    touchMode = TouchModeParam.MODE_ICON_LEFT_BOTTOM;
                    return true;
                }
                if (controlObject.hitRightBar(iconPoint)) {
                    touchMode = TouchModeParam.MODE_EDGE_RIGHT;
                    return true;
                }
                TouchModeParam mode = controlObject.hitEdge(iconPoint);
                if (mode != TouchModeParam.MODE_EDGE_NONE) {
                    touchMode = mode;
                    return true;
                }
            }
            return false;
        }

        public void clearLastEvent() {
            lastEvent = null;
        }

        /**
         * Starts a PositionTask for the layer chosen on down; layers that are not clips are not
         * recorded.
         */
        public final void startTransformRecord() {
            TextureRectangle rectangle = rectangles.get(operatingIndex);
            if (rectangle instanceof PhotoClip) {
                (mirrorRecord = new PositionTask()).recordPreviousState(rectangle);
            }
        }

        /**
         * Chooses what the touch will drive. On the control, the selected clip is taken and the
         * mode set by hitControl is kept. Otherwise the topmost layer, down to index 0, whose
         * shape contains the point becomes the target in rectangle mode; layers that report
         * themselves untouchable are skipped. A control hit without a selected clip is reported
         * and returns false.
         */
        public boolean hitTest(@NonNull PointF point) {
            boolean onControl = hitControl(point);
            for (int index = GLPhotoEditView.this.getCurrentObjCount(); index >= 0; index--) {
                TextureRectangle rectangle = rectangles.get(index);
                if (!(rectangle instanceof TouchableObject) || ((TouchableObject) rectangle).isTouchable()) {
                    float[] localPoint = rectangle.fitTouchPointWithRectangle(point, offset, false);
                    if (onControl) {
                        if (rectangle instanceof PhotoClip && rectangle.isSelected()) {
                            startRotation = rectangle.getRotation();
                            rectangleSelected = true;
                            operatingIndex = index;
                            return true;
                        }
                    } else if (rectangle.testHit(localPoint)) {
                        startRotation = rectangle.getRotation();
                        touchMode = TouchModeParam.MODE_RECTANGLE;
                        operatingIndex = index;
                        return true;
                    }
                }
            }
            if (onControl) {
                AdLogger.reportError("Touch on Control but no selected object");
            }
            return false;
        }

        /**
         * Index of the selected non-cover layer under the point, -1 otherwise; also takes its
         * rotation as the starting rotation.
         */
        public int findSelectedAt(PointF point) {
            for (int index = GLPhotoEditView.this.getCurrentObjCount(); index >= 0; index--) {
                TextureRectangle rectangle = rectangles.get(index);
                if (!(rectangle instanceof CoverRectangle)
                        && rectangle.testHit(rectangle.fitTouchPointWithRectangle(point, offset, false))
                        && rectangle.isSelected()) {
                    rectangleSelected = true;
                    startRotation = rectangle.getRotation();
                    return index;
                }
            }
            return -1;
        }

        /**
         * Queues the position record only if the touch actually moved something, then clears both.
         */
        public final void finishTransformRecord() {
            if (scrolled && mirrorRecord != null) {
                TextureRectangle rectangle = rectangles.get(operatingIndex);
                if (rectangle instanceof PhotoClip) {
                    mirrorRecord.recordCurrentState(rectangle);
                    photoStatusViewModel.addTask(mirrorRecord);
                }
            }
            mirrorRecord = null;
            scrolled = false;
        }

        /**
         * The layer at index 0 in the base handler; subclasses may return other bounds or null.
         */
        @Nullable
        public RectF getBoundsRect() {
            return rectangles.get(0).getRect();
        }

        /**
         * Returns the middle of the edge opposite the dragged one, which stays fixed while
         * scaling. rect is in y-down form here because callers flip it, so for a top-edge drag the
         * pivot is on rect.bottom. Any mode other than the four edges throws.
         */
        public PointF getScalePivot(@NonNull TouchModeParam mode, @NonNull RectF rect) {
            switch (mode) {
                case MODE_EDGE_TOP:
                    return new PointF(rect.centerX(), rect.bottom);
                case MODE_EDGE_BOTTOM:
                    return new PointF(rect.centerX(), rect.top);
                case MODE_EDGE_LEFT:
                    return new PointF(rect.right, rect.centerY());
                case MODE_EDGE_RIGHT:
                    return new PointF(rect.left, rect.centerY());
                default:
                    throw new RuntimeException("Unexpected mode at get scale pivot");
            }
        }

        /**
         * offset stays unchanged until the animation finishes, so each frame adds fraction × delta
         * to the same starting point.
         */
        public final void animateOffset(float deltaX, float deltaY, ValueAnimator animator) {
            float animatedFraction = animator.getAnimatedFraction();
            PointF current = offset;
            PointF animated = new PointF(current.x + deltaX * animatedFraction, current.y + deltaY * animatedFraction);
            applyTransform(scale, animated);
        }

        /**
         * Queues the text edit record with the layer's state after the scene dialog returns.
         */
        public final void finishTextRecord(TextInfoTask record, ObjectLayer layer) {
            record.recordCurrentState(layer);
            photoStatusViewModel.addTask(record);
        }

        /**
         * When a finger goes down or up with at least two in play, the selected layer under any
         * remaining finger becomes the target in rectangle mode, the last such finger winning; the
         * finger being lifted is left out. If no finger is over it, the mode drops to none, so the
         * pinch zooms the view instead.
         */
        public void onPointerChanged(MotionEvent event) {
            if (event.getPointerCount() < 2) {
                return;
            }
            int actionIndex = event.getActionIndex();
            int pointerUp = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? 1 : 0;
            int hit = 0;
            for (int pointer = 0; pointer < event.getPointerCount(); pointer++) {
                if (pointerUp == 0 || pointer != actionIndex) {
                    int index = findSelectedAt(toWorldPoint(event.getX(pointer), event.getY(pointer)));
                    hit |= index != -1 ? 1 : 0;
                    if (index != -1) {
                        operatingIndex = index;
                        touchMode = TouchModeParam.MODE_RECTANGLE;
                    }
                }
            }
            if (hit == 0) {
                touchMode = TouchModeParam.MODE_NONE;
            }
        }

        /**
         * A double tap on empty space zooms back out and resets this handler; the touch state is
         * cleared in any case.
         */
        @Override
        public boolean onDoubleTap(MotionEvent event) {
            if (!hitTest(toWorldPoint(event.getX(), event.getY()))) {
                Log.debug("GLPhotoEditView", "onDoubleTap to enterFreeMode");
                GLPhotoEditView.this.animateBack(this, true);
            }
            reset();
            return false;
        }

        @Override
        public boolean onDown(MotionEvent event) {
            // Records where the touch began and, when something is hit, starts a position record;
            // a miss sets mode none so scrolls leave layers alone.
            if (hitTest(downPoint = toWorldPoint(event.getX(), event.getY()))) {
                startTransformRecord();
                return true;
            }
            touchMode = TouchModeParam.MODE_NONE;
            return true;
        }

        /**
         * A selected clip under two fingers is scaled by onMultiTouchMove, so nothing happens here
         * for it; any other target layer scales by the detector factor. Without a target the view
         * zooms: the factor goes through clampScale with limits 10 and 1, and the offset moves by
         * how far the focus point moved in world units, so the content follows the fingers. Zoom
         * is skipped while a rebound or flip animates.
         */
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (touchMode == TouchModeParam.MODE_RECTANGLE) {
                TextureRectangle rectangle = rectangles.get(operatingIndex);
                if (rectangle instanceof PhotoClip && rectangle.isSelected()) {
                    return true;
                }
                rectangle.setScale(rectangle.getScale() * detector.getScaleFactor());
            } else {
                if (animating) {
                    return true;
                }
                float factor = RectTransforms.INSTANCE.clampScale(scale, detector.getScaleFactor(), 10.0F, 1.0F);
                scale *= factor;
                float currentFocusX = detector.getFocusX();
                float currentFocusY = detector.getFocusY();
                PointF currentFocus = toWorldPoint(currentFocusX, currentFocusY);
                PointF previousFocus = toWorldPoint(focusX, focusY);
                PointF current = offset;
                current.x += currentFocus.x - previousFocus.x;
                current.y += currentFocus.y - previousFocus.y;
                applyTransform(scale, current);
                focusX = detector.getFocusX();
                focusY = detector.getFocusY();
            }
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            focusX = detector.getFocusX();
            focusY = detector.getFocusY();
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {}

        /**
         * Turns pixel distances into world units at the current zoom, with y flipped; the
         * distances point from the new position to the old, hence the negations when moving. The
         * branch follows touchMode's ordinal: 1 drags the target, selecting a clip first; 3
         * rotates a clip by the finger's angle around its center relative to its top-right corner;
         * 4 resizes from the bottom-right corner; 8 and 9 stretch vertically, 10 and 11
         * horizontally; 12 turns and stretches a text bubble's tail. Other modes clear scrolled so
         * no record is queued.
         */
        @Override
        public boolean onScroll(MotionEvent downEvent, MotionEvent event, float distanceX, float distanceY) {
            float dx = distanceX * (pixelToWorld / scale);
            float dy = distanceY * (-pixelToWorld / scale);
            scrolled = true;
            Log.debug("GLPhotoEditView", "onScroll with mode " + this.touchMode);
            int modeOrdinal = this.touchMode.ordinal();
            switch (modeOrdinal) {
                case 1:
                    {
                        TextureRectangle rectangle;
                        try {
                            rectangle = rectangles.get(operatingIndex);
                        } catch (IndexOutOfBoundsException e) {
                            Log.wtfWithThrowable("GLPhotoEditView", "onScroll mOperatingIndex wrong", e);
                            break;
                        }
                        if (rectangle instanceof PhotoClip) {
                            if (!rectangle.isSelected()) {
                                GLPhotoEditView.this.setSelectedRectangle(rectangle);
                                if (eventListener != null) {
                                    eventListener.onSelectionChanged(operatingIndex);
                                }
                            }
                            RectF rect = rectangle.getRect();
                            rect.offset(-dx, -dy);
                            rectangle.setRect(rect);
                            GLPhotoEditView.this.requestRender();
                            break;
                        }
                        // Layers that are not clips move their content within the scene instead of
                        // their rectangle.
                        rectangle.offsetScene(dx, dy);
                        GLPhotoEditView.this.requestRender();
                        break;
                    }
                default:
                    switch (modeOrdinal) {
                        case 0:
                            scrolled = false;
                            break;
                        case 3:
                            {
                                TextureRectangle rectangle = rectangles.get(operatingIndex);
                                if (rectangle instanceof PhotoClip) {
                                    RectF rect = rectangle.getRect();
                                    PointF corner = new PointF(rect.right, rect.top);
                                    PointF touch = toWorldPoint(event.getX(), event.getY());
                                    PointF center = new PointF(rect.centerX(), rect.centerY());
                                    float x = touch.x;
                                    PointF current = offset;
                                    touch.x = x - current.x;
                                    touch.y -= current.y;
                                    rotateClip(rectangle, corner, touch, center);
                                    GLPhotoEditView.this.requestRender();
                                }
                                break;
                            }
                        case 4:
                            {
                                TextureRectangle rectangle = rectangles.get(operatingIndex);
                                if (rectangle instanceof PhotoClip) {
                                    RectF rect = rectangle.getRect();
                                    PointF corner = new PointF(rect.right, rect.bottom);
                                    PointF touch = toWorldPoint(event.getX(), event.getY());
                                    PointF center = new PointF(rect.centerX(), rect.centerY());
                                    float x = touch.x;
                                    PointF current = offset;
                                    touch.x = x - current.x;
                                    touch.y -= current.y;
                                    RectTransforms.INSTANCE.zoomRectByPinch(rectangle, corner, touch, center);
                                    GLPhotoEditView.this.requestRender();
                                }
                                break;
                            }
                        case 8:
                        case 9:
                            {
                                TextureRectangle rectangle = rectangles.get(operatingIndex);
                                if (rectangle instanceof PhotoClip) {
                                    PointF anchor = controlObject.getEdgeAnchor(this.touchMode);
                                    float[] localPoint = rectangle.fitTouchPointWithRectangle(
                                            toWorldPoint(event.getX(), event.getY()), offset, false);
                                    // delta is how far the finger is beyond the anchored edge in
                                    // the layer's unrotated frame; for a height of 0.4 and 0.1
                                    // beyond the top edge the factor is 1.25.
                                    float delta = this.touchMode == TouchModeParam.MODE_EDGE_TOP
                                            ? localPoint[1] - anchor.y : anchor.y - localPoint[1];
                                    float height = Math.abs(rectangle.getRect().height());
                                    scaleClip(rectangle, 1.0F, (delta + height) / height, this.touchMode, true);
                                    GLPhotoEditView.this.requestRender();
                                }
                                break;
                            }
                        case 11:
                        case 10:
                            {
                                TextureRectangle rectangle = rectangles.get(operatingIndex);
                                if (rectangle instanceof PhotoClip) {
                                    PointF anchor = controlObject.getEdgeAnchor(this.touchMode);
                                    float[] localPoint = rectangle.fitTouchPointWithRectangle(
                                            toWorldPoint(event.getX(), event.getY()), offset, false);
                                    TouchModeParam mode = this.touchMode;
                                    TouchModeParam rightEdge = TouchModeParam.MODE_EDGE_RIGHT;
                                    float delta = mode == rightEdge ? localPoint[0] - anchor.x : anchor.x - localPoint[0];
                                    float width = Math.abs(rectangle.getRect().width());
                                    float factor = (delta + width) / width;
                                    float minSize = controlObject.getMinSize();
                                    // Keeps the width at or above the control's minimum: width
                                    // 0.3, minimum 0.2 and factor 0.5 become 0.2/0.3.
                                    if (minSize > 0.0F && width * factor < minSize) {
                                        factor = minSize / width;
                                    }
                                    scaleClip(rectangle, factor, 1.0F, this.touchMode, true);
                                    if (this.touchMode == rightEdge) {
                                        updateTextWidth(factor);
                                    }
                                    GLPhotoEditView.this.requestRender();
                                }
                                break;
                            }
                        case 12:
                            {
                                TextureRectangle rectangle = rectangles.get(operatingIndex);
                                if (rectangle instanceof TextBubblePhotoClip) {
                                    TextBubblePhotoClip textClip = (TextBubblePhotoClip) rectangle;
                                    if (textClip.getStickerClip() != null) {
                                        RotatableClip tail = textClip.getStickerClip();
                                        PointF top = controlObject.getTopAnchor();
                                        PointF touch = toWorldPoint(event.getX(), event.getY());
                                        PointF clipPivot = tail.getClipPivot();
                                        float x = touch.x;
                                        PointF current = offset;
                                        touch.x = x - current.x;
                                        touch.y -= current.y;
                                        rotating = true;
                                        // The tail turns by the angle between the
                                        // pivot-to-top-anchor and pivot-to-finger directions, kept
                                        // in 0..360, less its current rotation above its base
                                        // rotation; its length then follows the finger's vertical
                                        // distance from the top anchor.
                                        double startDegrees = Math.toDegrees(Math.atan2(top.y - clipPivot.y,
                                                top.x - clipPivot.x));
                                        double touchDegrees = Math.toDegrees(Math.atan2(touch.y - clipPivot.y,
                                                touch.x - clipPivot.x));
                                        float baseRotation = tail.getRotation() - tail.getBaseRotation();
                                        tail.setRelativeRotation((startRotation = (float) (touchDegrees - startDegrees + 360.0) % 360.0F)
                                                - baseRotation);
                                        float[] localPoint = tail.fitTouchPointWithRectangle(touch, new PointF(0.0F, 0.0F), false);
                                        float delta = top.y - localPoint[1];
                                        float height = Math.abs(tail.getRect().height());
                                        scaleClip(tail, 1.0F, (delta + height) / height, TouchModeParam.MODE_EDGE_BOTTOM, false);
                                        rectangle.stretch();
                                        GLPhotoEditView.this.requestRender();
                                    }
                                }
                                break;
                            }
                        default:
                            {
                                scrolled = false;
                                Log.debug("GLPhotoEditView", "onScroll with other mode" + this.touchMode);
                                break;
                            }
                    }
                    break;
            }
            // Every scroll, whatever the mode, runs the plus-hint callback.
            GLPhotoEditView.this.runStrokeFinish(false);
            return true;
        }

        /**
         * Acts on the mode chosen on down. A tap on the selected text bubble opens its scene
         * dialog with a text record; a tap on an unselected layer selects it, moving it to the top
         * when that preference is on, and reports the new index. The bottom-left icon flips the
         * layer and falls through to the default plus-hint call; the top-left icon deletes the
         * clip with an undo record; a tap on nothing clears the selection. The touch state is
         * reset afterwards.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            Log.debug("GLPhotoEditView", "single tap up with mode " + touchMode);
            Integer selectedIndex = null;
            switch (touchMode) {
                case MODE_RECTANGLE:
                    {
                        TextureRectangle rectangle = rectangles.get(operatingIndex);
                        if (rectangle.isSelected()) {
                            if (rectangle instanceof TextBubblePhotoClip) {
                                TextInfoTask record = new TextInfoTask();
                                record.recordPreviousState(rectangle);
                                ((TextBubblePhotoClip) rectangle).showSceneDialog(layer -> finishTextRecord(record, layer));
                            }
                        } else {
                            GLPhotoEditView.this.setSelectedRectangle(rectangle);
                            selectedIndex = operatingIndex;
                            if (bringToFrontOnSelect) {
                                rectangles.remove(rectangle);
                                rectangles.add(rectangle);
                                renderer.moveToFront(rectangle);
                                setDownLayerIndex(rectangle, rectangles.size() - 1);
                                // After the move the layer is on top, so its index is the top
                                // index.
                                selectedIndex = GLPhotoEditView.this.getCurrentObjCount();
                            }
                        }
                        GLPhotoEditView.this.requestRender();
                        if (eventListener != null && selectedIndex != null) {
                            eventListener.onSelectionChanged(selectedIndex);
                        }
                        break;
                    }
                case MODE_ICON_LEFT_BOTTOM:
                    GLPhotoEditView.this.selectNearest();
                default:
                    GLPhotoEditView.this.runStrokeFinish(false);
                    break;
                case MODE_ICON_LEFT_TOP:
                    {
                        TextureRectangle rectangle = rectangles.get(operatingIndex);
                        if (rectangle instanceof PhotoClip) {
                            ArrayList<TextureRectangle> list = new ArrayList<>();
                            list.add(rectangle);
                            removeRectanglesWithRecord(list);
                            if (photoAnimationListener != null) {
                                photoAnimationListener.onAnimationsChanged();
                            }
                            GLPhotoEditView.this.setSelectedRectangle(null);
                            if (eventListener != null) {
                                if (((PhotoClip) rectangle).isText()) {
                                    eventListener.onTextRemoved();
                                } else {
                                    eventListener.onSelectionChanged(-1);
                                }
                            }
                            // Only the cover is left, so the no-object hint runs.
                            if (GLPhotoEditView.this.getCurrentObjCount() == 0) {
                                GLPhotoEditView.this.runStrokeFinish(true);
                            }
                        }
                        hasChanges = true;
                        break;
                    }
                case MODE_NONE:
                    GLPhotoEditView.this.setSelectedRectangle(null);
                    if (eventListener != null) {
                        eventListener.onSelectionChanged(-1);
                    }
                    break;
            }
            reset();
            return true;
        }

        /**
         * Base handlers queue the position record on finger up.
         */
        public void onTouchUp(MotionEvent event) {
            finishTransformRecord();
        }

        /**
         * Two-finger rotate, scale and move of the selected clip. The previous* values are the
         * newest finger points (see track). The angle and length ratio come from the finger
         * vectors, the shift from the finger midpoints; the center is first turned about the
         * midpoint by the angle, then the rectangle is moved and scaled about the midpoint in
         * y-down form. The running rotation stays within 0..360.
         */
        public void onMultiTouchMove() {
            if (touchMode != TouchModeParam.MODE_RECTANGLE) {
                return;
            }
            scrolled = true;
            TextureRectangle rectangle = rectangles.get(operatingIndex);
            if (rectangle instanceof PhotoClip && rectangle.isSelected()) {
                // Marks rotation so finger up restores the border color.
                currentHandler.rotating = true;
                PointF currentVector = pinchTracker.getCurrentVector();
                PointF previousVector = pinchTracker.getPreviousVector();
                float angle = pinchTracker.getAngleBetween(currentVector, previousVector);
                startRotation = (startRotation - angle + 360.0F) % 360.0F;
                float ratio = pinchTracker.getScaleRatio(previousVector, currentVector);
                RectF rect = new RectF(rectangle.getRect());
                rect.top *= -1.0F;
                rect.bottom *= -1.0F;
                PointF currentCenter = pinchTracker.getCurrentCenter();
                PointF previousCenter = pinchTracker.getPreviousCenter();
                PointF translation = new PointF(previousCenter.x - currentCenter.x, previousCenter.y - currentCenter.y);
                float[] center = {rect.centerX(), rect.centerY()};
                matrix.reset();
                matrix.preRotate(angle, currentCenter.x, -currentCenter.y);
                matrix.mapPoints(center);
                float rotatedDx = center[0] - rect.centerX();
                float rotatedDy = center[1] - rect.centerY();
                matrix.reset();
                matrix.preTranslate(rotatedDx, rotatedDy);
                matrix.preTranslate(translation.x, -translation.y);
                matrix.preScale(ratio, ratio, currentCenter.x, -currentCenter.y);
                matrix.mapRect(rect);
                rect.top *= -1.0F;
                rect.bottom *= -1.0F;
                rectangle.setRect(rect);
                rectangle.setClipRotation(startRotation);
                GLPhotoEditView.this.runStrokeFinish(false);
                GLPhotoEditView.this.requestRender();
            }
        }

        /**
         * Clears only the touch state; the base handler keeps its offset and scale.
         */
        public void reset() {
            scrolled = false;
            mirrorRecord = null;
            touchMode = TouchModeParam.MODE_NONE;
            operatingIndex = -1;
            rectangleSelected = false;
        }

        /**
         * Jumps to the identity transform without animation.
         */
        public void resetTransform() {
            scale = 1.0F;
            offset.set(0.0F, 0.0F);
            applyTransform(scale, offset);
        }

        /**
         * The rotation is the angle between the corner's and the finger's direction from the
         * center, in 0..360, passed through snapRotation. A finger at 135° from the center with
         * the corner at 45° gives 90, a multiple of 90, so the border takes the aligned color.
         */
        public void rotateClip(TextureRectangle rectangle, PointF corner, PointF touch, PointF center) {
            rotating = true;
            double startDegrees = Math.toDegrees(Math.atan2(corner.y - center.y, corner.x - center.x));
            double touchDegrees = Math.toDegrees(Math.atan2(touch.y - center.y, touch.x - center.x));
            startRotation = RectTransforms.INSTANCE.snapRotation((float) (touchDegrees - startDegrees + 360.0) % 360.0F);
            if (controlObject != null) {
                controlObject.setBorderColor(pixelToWorld * 5.0F,
                        startRotation % 90.0F == 0.0F ? alignedBorderColor : borderColor);
            }
            rectangle.setClipRotation(startRotation);
        }

        /**
         * Scales the layer's rectangle about the pivot opposite the dragged edge, in y-down form.
         * With keepRotation the scale is first limited so neither side drops below the control's
         * minimum size, and afterwards the new center is turned by minus the layer's rotation
         * about the old center and the rectangle moved there.
         */
        public void scaleClip(@NonNull TextureRectangle rectangle, float scaleX, float scaleY,
                @NonNull TouchModeParam mode, boolean keepRotation) {
            RectF rect = new RectF(rectangle.getRect());
            rect.top *= -1.0F;
            rect.bottom *= -1.0F;
            PointF center = new PointF(rect.centerX(), rect.centerY());
            PointF pivot = getScalePivot(mode, rect);
            Matrix transform = matrix;
            float minSize = controlObject.getMinSize();
            if (keepRotation && minSize > 0.0F) {
                float height = rect.height();
                float width = rect.width();
                if (height * scaleY < minSize) {
                    scaleY = minSize / height;
                }
                if (width * scaleX < minSize) {
                    scaleX = minSize / width;
                }
            }
            transform.reset();
            transform.preScale(scaleX, scaleY, pivot.x, pivot.y);
            transform.mapRect(rect);
            if (keepRotation) {
                transform.reset();
                float[] newCenter = {rect.centerX(), rect.centerY()};
                transform.setRotate(-rectangle.getRotation(), center.x, center.y);
                transform.mapPoints(newCenter);
                transform.reset();
                transform.preTranslate(newCenter[0] - rect.centerX(), newCenter[1] - rect.centerY());
                transform.mapRect(rect);
            }
            rect.top *= -1.0F;
            rect.bottom *= -1.0F;
            rectangle.setRectWithStretch(rect);
        }

        /**
         * Feeds every event to the pinch tracker, which ignores single-finger ones.
         */
        public void trackPointers(MotionEvent event) {
            pinchTracker.track(event);
        }

        /**
         * Sends the transform to the renderer's view transform and the zoom to the control object.
         */
        public void applyTransform(float newScale, PointF newOffset) {
            renderer.setTransform(newScale, newOffset);
            if (controlObject != null) {
                controlObject.setViewScale(newScale);
            }
            GLPhotoEditView.this.requestRender();
        }

        /**
         * Widens the selected text bubble's text by factor at the current zoom.
         */
        public final void updateTextWidth(float factor) {
            TextureRectangle selected = GLPhotoEditView.this.getSelectedTextureRectangle();
            if (selected instanceof TextBubblePhotoClip) {
                ((TextBubblePhotoClip) selected).zoomBy(pixelToWorld, currentHandler.scale, factor);
            }
        }

        /**
         * Two snapshots of finger positions in pixels; track decides which one holds the newest.
         */
        public class PinchTracker {
            public ArrayList<PointF> previousPoints;
            public ArrayList<PointF> currentPoints;

            public PinchTracker() {}

            public PointF getPreviousCenter() {
                return getWorldCenter(GestureHandler.this.pinchTracker.previousPoints.get(0),
                        GestureHandler.this.pinchTracker.previousPoints.get(1));
            }

            /**
             * Length of first over second; onMultiTouchMove passes the newest vector first, so
             * spreading the fingers gives a ratio above 1.
             */
            public float getScaleRatio(PointF first, PointF second) {
                return length(first) / length(second);
            }

            public PointF getPreviousVector() {
                return getVector(previousPoints);
            }

            /**
             * Signed angle in degrees from first to second, the plain difference of their atan2
             * angles, so it can range over (-360, 360); from (1, 0) to (0, 1) it is 90.
             */
            public float getAngleBetween(PointF first, PointF second) {
                PointF firstUnit = normalize(first);
                PointF secondUnit = normalize(second);
                double firstAngle = Math.atan2(firstUnit.y, firstUnit.x);
                return (float) Math.toDegrees(Math.atan2(secondUnit.y, secondUnit.x) - firstAngle);
            }

            public final float length(PointF vector) {
                float x = vector.x;
                float y = vector.y;
                return (float) Math.sqrt(x * x + y * y);
            }

            /**
             * A zero vector divides by zero and gives NaN components.
             */
            public final PointF normalize(PointF vector) {
                float length = length(vector);
                return new PointF(vector.x / length, vector.y / length);
            }

            /**
             * Midpoint of two pixel points in world units, with the handler's offset removed so it
             * is in layer coordinates.
             */
            public final PointF getWorldCenter(PointF first, PointF second) {
                PointF firstWorld = toWorldPoint(first.x, first.y);
                PointF secondWorld = toWorldPoint(second.x, second.y);
                PointF current = GestureHandler.this.offset;
                firstWorld.offset(-current.x, -current.y);
                PointF same = GestureHandler.this.offset;
                secondWorld.offset(-same.x, -same.y);
                return new PointF((firstWorld.x + secondWorld.x) / 2.0F, (firstWorld.y + secondWorld.y) / 2.0F);
            }

            public PointF getCurrentCenter() {
                return getWorldCenter(GestureHandler.this.pinchTracker.currentPoints.get(0),
                        GestureHandler.this.pinchTracker.currentPoints.get(1));
            }

            public PointF getCurrentVector() {
                return getVector(currentPoints);
            }

            /**
             * Vector from the first to the second finger; a zero vector when fewer than two points
             * are stored.
             */
            public final PointF getVector(ArrayList<PointF> list) {
                if (!CollectionUtils.isNullOrEmpty(list) && list.size() > 1) {
                    PointF first = list.get(0);
                    PointF second = list.get(1);
                    return new PointF(second.x - first.x, second.y - first.y);
                }
                return new PointF();
            }

            /**
             * Each event with two or more fingers moves the previous snapshot into currentPoints
             * and stores the new positions in previousPoints; one-finger events leave both alone.
             * The pointer-down that adds a second finger fills previousPoints, so by the first
             * two-finger move both exist.
             */
            public void track(MotionEvent event) {
                if (event.getPointerCount() < 2) {
                    return;
                }
                currentPoints = previousPoints;
                previousPoints = new ArrayList<>();
                for (int pointer = 0; pointer < event.getPointerCount(); pointer++) {
                    previousPoints.add(new PointF(event.getX(pointer), event.getY(pointer)));
                }
            }
        }
    }

    /**
     * Sizes are half extents in world units, derived from the current view size.
     */
    public class SizeCalculator {
        public SizeCalculator() {}

        /**
         * Scales width×height so the half width is widthRatio, clamped to 0..1, of the view's half
         * width; in a portrait view ratio 0.3 gives half width 0.3, a full width of 0.6 out of the
         * view's 2.
         */
        public FloatSize fitByWidthRatio(int width, int height, float widthRatio) {
            float viewRatio = (float) GLPhotoEditView.this.getWidth() / GLPhotoEditView.this.getHeight();
            float targetWidth = (!(viewRatio > 1.0F) ? 1.0F : viewRatio) * Math.min(1.0F, Math.max(widthRatio, 0.0F));
            float floatWidth = width;
            float factor = targetWidth / floatWidth;
            return new FloatSize(floatWidth * factor, height * factor);
        }

        /**
         * Largest half extents of the given width/height ratio inside the view: in a 1080x1920
         * view, ratio 1 gives 1 by 1 and ratio 0.5 gives 0.89 by 1.78.
         */
        public FloatSize fitAspectRatio(float ratio) {
            float viewRatio = (float) GLPhotoEditView.this.getWidth() / GLPhotoEditView.this.getHeight();
            float halfWidth = 1.0F;
            float halfHeight;
            if (viewRatio > 1.0F) {
                halfHeight = 1.0F;
                halfWidth = viewRatio;
            } else {
                halfHeight = 1.0F / viewRatio;
            }
            if (ratio > viewRatio) {
                halfHeight = halfWidth / ratio;
            } else {
                halfWidth = halfHeight * ratio;
            }
            return new FloatSize(halfWidth, halfHeight);
        }

        public FloatSize fitSize(int width, int height) {
            return fitAspectRatio((float) width / height);
        }

        public FloatSize fitFloatSize(FloatSize size) {
            return fitAspectRatio(size.getWidth() / size.getHeight());
        }

        /**
         * Fits width×height into a third of the view's half extents, divided by scale so the size
         * on screen does not depend on zoom. In a 1080x1920 view at scale 1, 500x265 gives 0.333
         * by 0.177.
         */
        @NonNull
        public FloatSize defaultObjectSize(int width, int height, float scale) {
            float halfWidth = (float) GLPhotoEditView.this.getWidth() / GLPhotoEditView.this.getHeight();
            float halfHeight = 1.0F;
            if (!(halfWidth > 1.0F)) {
                halfHeight = 1.0F / halfWidth;
                halfWidth = 1.0F;
            }
            float maxWidth = halfWidth * 0.33333334F / scale;
            float maxHeight = halfHeight * 0.33333334F / scale;
            float floatWidth = width;
            float floatHeight = height;
            float factor;
            if (floatWidth / floatHeight > maxWidth / maxHeight) {
                factor = maxWidth / floatWidth;
            } else {
                factor = maxHeight / floatHeight;
            }
            return new FloatSize(floatWidth * factor, floatHeight * factor);
        }

        /**
         * Rectangle of the given ratio, 2×width wide, inside the stencil's bottom-right corner at
         * 2×margin from both edges. For a stencil right at 1 and bottom at -0.75, ratio 4, width
         * 0.217 and margin 0.024 it is (0.518, -0.594, 0.952, -0.702). Null without a cover.
         */
        public RectF getWatermarkRect(float ratio, float width, float margin) {
            TextureRectangle coverClip = GLPhotoEditView.this.getCoverClip();
            if (coverClip != null) {
                RectF stencilRect = coverClip.getStencilRect();
                float right = stencilRect.right;
                float bottom = stencilRect.bottom;
                float doubleMargin = margin * 2.0F;
                return new RectF(right - width * 2.0F - doubleMargin, width / ratio * 2.0F + bottom + doubleMargin, right - doubleMargin,
                        bottom + doubleMargin);
            }
            return null;
        }
    }

    /**
     * Pans and zooms the content of one photo layer instead of the view: the transform goes to
     * renderer.setPhotoTransform and to the selected clip's view scale, so a clip must be
     * selected. Pinch zoom comes from the inherited onScale, since touchMode stays none, and the
     * rebound uses the layer under the last touch as bounds.
     */
    public class PanZoomHandler extends GestureHandler {
        public PanZoomHandler() {
            super();
        }

        @Override
        public RectF getBoundsRect() {
            // Bounds are the layer picked on down, or none.
            return operatingIndex != -1 ? rectangles.get(operatingIndex).getRect() : null;
        }

        @Override
        public void onPointerChanged(MotionEvent event) {
            touchMode = TouchModeParam.MODE_NONE;
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            return false;
        }

        /**
         * Remembers the topmost layer under the finger for the rebound; the mode stays none so
         * scrolls pan.
         */
        @Override
        public boolean onDown(MotionEvent event) {
            PointF point = toWorldPoint(event.getX(), event.getY());
            for (int index = GLPhotoEditView.this.getCurrentObjCount(); index >= 0; index--) {
                TextureRectangle rectangle = rectangles.get(index);
                if (rectangle.testHit(rectangle.fitTouchPointWithRectangle(point, offset, false))) {
                    operatingIndex = index;
                    break;
                }
            }
            touchMode = TouchModeParam.MODE_NONE;
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent downEvent, MotionEvent event, float distanceX, float distanceY) {
            float dx = distanceX * (pixelToWorld / scale);
            float unit = -pixelToWorld;
            float currentScale = scale;
            float dy = distanceY * (unit / currentScale);
            if (touchMode == TouchModeParam.MODE_NONE) {
                PointF current = offset;
                current.x += -dx;
                current.y += -dy;
                applyTransform(currentScale, current);
            } else {
                AdLogger.reportError("Unknown mode:" + touchMode.name());
            }
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            return true;
        }

        /**
         * Also returns the photo transform to identity.
         */
        @Override
        public void reset() {
            super.reset();
            offset.set(0.0F, 0.0F);
            scale = 1.0F;
        }

        @Override
        public void applyTransform(float newScale, PointF newOffset) {
            renderer.setPhotoTransform(newScale, newOffset);
            ((PhotoClip) selectedRectangle).setViewScale(newScale);
            GLPhotoEditView.this.requestRender();
        }
    }

    /**
     * Does nothing on any gesture, so another tool can own the touches. Finger up still calls the
     * inherited onTouchUp, which has nothing to queue.
     */
    public class PhotoHandler extends GestureHandler {
        public PhotoHandler() {
            super();
        }

        @Override
        public void reboundToBounds() {}

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            return false;
        }

        @Override
        public boolean onDown(MotionEvent event) {
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {}

        @Override
        public boolean onScroll(MotionEvent downEvent, MotionEvent event, float distanceX, float distanceY) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            return true;
        }

        @Override
        public void onMultiTouchMove() {}
    }

    /**
     * Keeps touchMode at none, so scrolls do nothing and a pinch zooms the view through the
     * inherited onScale; reset also returns the view to identity.
     */
    public class TapHandler extends GestureHandler {
        public TapHandler() {
            super();
        }

        @Override
        public void onPointerChanged(MotionEvent event) {
            touchMode = TouchModeParam.MODE_NONE;
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            return false;
        }

        @Override
        public boolean onDown(MotionEvent event) {
            touchMode = TouchModeParam.MODE_NONE;
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent downEvent, MotionEvent event, float distanceX, float distanceY) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            return true;
        }

        @Override
        public void reset() {
            super.reset();
            offset.set(0.0F, 0.0F);
            scale = 1.0F;
        }
    }

    /**
     * Pans a zoomed view with one finger when no layer was grabbed; otherwise, and at scale 1,
     * drags behave as in the base handler.
     */
    public class FlingHandler extends GestureHandler {
        public FlingHandler() {
            super();
        }

        @Override
        public boolean onFling(MotionEvent downEvent, MotionEvent event, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent downEvent, MotionEvent event, float distanceX, float distanceY) {
            if (touchMode == TouchModeParam.MODE_NONE && isZoomed()) {
                float dx = distanceX * (pixelToWorld / scale);
                float unit = -pixelToWorld;
                float currentScale = scale;
                PointF current = offset;
                current.x += -dx;
                current.y += -(distanceY * (unit / currentScale));
                applyTransform(currentScale, current);
                return true;
            }
            return super.onScroll(downEvent, event, distanceX, distanceY);
        }

        /**
         * Exact comparison: any scale other than 1 counts.
         */
        public final boolean isZoomed() {
            return scale != 1.0F;
        }
    }

    // The pan-zoom listener is never set, so these callbacks always fail.
    public class DisabledHandler extends GestureHandler {
        public DisabledHandler() {
            super();
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            throw new NullPointerException();
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            throw new NullPointerException();
        }

        @Override
        public boolean onScroll(MotionEvent downEvent, MotionEvent event, float distanceX, float distanceY) {
            throw new NullPointerException();
        }

        @Override
        public void onTouchUp(MotionEvent event) {
            throw new NullPointerException();
        }
    }

    /**
     * Eraser brush: mode 2 erases and other modes are treated as non-erase strokes. The target's
     * current stroke mask is copied onto maskStack before an auto mask replaces it, and popMask
     * puts the copy back.
     */
    public class EraserHandler extends StrokeHandler implements TextureRectangle.StrokeMaskCallback {
        public EraserHandler(int index, short size, float sharpness) {
            super(index, size, sharpness);
        }

        @Override
        public void onAutoMaskApplied() {
            onStrokeApplied();
        }

        @Override
        public boolean isEraseMode(int mode) {
            return mode == 2;
        }

        @Override
        public void onFinished() {
            onStrokeApplied();
        }

        /**
         * Used on redo to reapply a cached auto mask.
         */
        @Override
        public void applyMask(Bitmap bitmap) {
            target.setStrokeMask(bitmap, false, false, true);
        }

        @Override
        public void pushMask(Bitmap bitmap, boolean flattened) {
            Bitmap currentStrokeMask = target.getCurrentStrokeMask();
            // The copy uses the config of the alpha-converted mask.
            Bitmap copy = currentStrokeMask.copy(BitmapAlphaConverter.INSTANCE.convert(currentStrokeMask).getConfig(), true);
            maskStack.push(copy);
            target.setStrokeMask(bitmap, false, false, true, this);
        }

        @Override
        public void popMask(Bitmap bitmap) {
            Bitmap previous = maskStack.pop();
            target.setStrokeMask(previous, true, false, true, this);
        }

        public final void onStrokeApplied() {}
    }

    /**
     * Brush that paints strokes into the target layer's mask in image pixels. Each stroke is kept
     * in undoHistory, undone ones in redoHistory, both backed by a cache folder; mode -1 marks an
     * inversion and -2 an automatic person mask, and both are replayed specially. The auto mask
     * path runs startAutoMask, the model download, applyPersonMask and pushMask.
     */
    public abstract class StrokeHandler extends TapHandler {
        public Stroke stroke;
        public StrokeHintFilter strokeHintFilter;
        public boolean multiTouched;
        public Bitmap strokeMask;
        public HashSet<Integer> strokeMaskIds;
        public int strokeMode = 0;
        public boolean strokeActive = false;
        public Stack<Bitmap> maskStack = new Stack<>();
        public boolean deferredRecord = true;
        public Runnable pendingCallback = null;
        public float strokeSize;
        public final TextureRectangle target;
        public final float baseScale;
        public short initialSize;
        public short scaledSize;
        public final File historyDir;
        public final StrokeHistory undoHistory;
        public final StrokeHistory redoHistory;

        /**
         * strokeSize maps sharpness linearly: 1 gives 0.8 and 0 gives -2. baseScale is twice the
         * image-to-view fit factor: a 4000x3000 image in a 1080x1920 view gives 0.54, so a brush
         * size of 30 becomes 55 image pixels. The history folder is created if missing; if that
         * fails, FileNotFoundException leaves the constructor.
         */
        public StrokeHandler(int index, short size, float sharpness) {
            super();
            try {
                operatingIndex = index;
                strokeSize = sharpness * 2.8F + -2.0F;
                target = rectangles.get(operatingIndex);
                IntSize imageSize = target.getImageSize();
                baseScale = Math.min((float) GLPhotoEditView.this.getWidth() / imageSize.getWidthValue(),
                        (float) GLPhotoEditView.this.getHeight() / imageSize.getHeightValue()) * 2.0F;
                initialSize = size;
                scaledSize = (short) (int) (size / baseScale);
                historyDir = new File(CommonUtils.getFilesDirPath(), "MultiLayerBrushHistoryCache");
                if (!historyDir.exists() && !historyDir.mkdirs()) {
                    throw new FileNotFoundException("Cannot create history cache folder: " + historyDir);
                }
                Log.debugCallSite(historyDir);
                undoHistory = new StrokeHistory(historyDir);
                redoHistory = new StrokeHistory(historyDir);
                redoHistory.setDebugReverseOrder(true);
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        }

        /**
         * Maps a screen point through world units and the target's rotation into image pixels, x
         * from the left edge and y down from the top, and adds it to the stroke and to the
         * target's mask together with the previous point. A cover (-1, 0.75, 1, -0.75) showing a
         * 4000x3000 image maps its center to (2000, 1500). Pixels are cast to short, so
         * coordinates must stay within its range, and a stroke must have been started.
         */
        public void addTouchPoint(PointF point) {
            if (point == null) {
                return;
            }
            RectF rect = target.getRect();
            IntSize imageSize = target.getImageSize();
            float scaleX = imageSize.getWidthValue() / rect.width();
            float scaleY = imageSize.getHeightValue() / -rect.height();
            float[] localPoint = target.fitTouchPointWithRectangle(toWorldPoint(point.x, point.y), offset, true);
            float imageX = (localPoint[0] - rect.left) * scaleX;
            float imageY = (rect.top - localPoint[1]) * scaleY;
            StrokePoint lastPoint;
            if (stroke.isEmpty()) {
                lastPoint = null;
            } else {
                Stroke current = stroke;
                lastPoint = current.get(current.size() - 1);
            }
            StrokePoint newPoint = stroke.addPoint((short) (int) imageX, (short) (int) imageY);
            target.addStrokePoints(isEraseMode(stroke.getMode()), lastPoint, newPoint);
        }

        public void startAutoMask(FragmentManager manager) {
            startAutoMask(manager, false, true);
        }

        /**
         * If the current stroke already is an auto mask, only onAutoMaskApplied runs. Otherwise
         * the full-size image, the cover's for a hint layer, is read and handed on an io thread to
         * the model download and mask step.
         */
        public void startAutoMask(FragmentManager manager, boolean notify, boolean deferRecord) {
            Stroke current = stroke;
            if (current != null && current.isModeNegativeTwo()) {
                onAutoMaskApplied();
                return;
            }
            deferredRecord = deferRecord;
            TextureRectangle source = target;
            if (source instanceof HintRectangle) {
                source = GLPhotoEditView.this.getCoverClip();
            }
            IntSize imageSize = source.getImageSize();
            disposables.add(source.getImage(imageSize.getWidthValue(), imageSize.getHeightValue()).observeOn(Schedulers.io())
                    .subscribe(bitmap -> downloadModelAndApply(manager, notify, deferRecord, bitmap)));
        }

        /**
         * Closes the previous stroke: when it and the new one differ in erase group, or either is
         * an auto mask, the target saves its stroke status; otherwise the stroke is just finished.
         * The new stroke uses the scaled size and softness, joins undoHistory and clears
         * redoHistory, since a new stroke ends any redo chain.
         */
        public Stroke newStroke(int mode) {
            Stroke current = stroke;
            if (current != null) {
                if (isModeGroupChanged(current.getMode(), mode)) {
                    target.saveStrokeStatus(stroke);
                } else {
                    stroke.finish();
                }
            }
            Stroke created = stroke = new Stroke(new BrushParams(scaledSize, strokeSize), mode);
            undoHistory.add(created);
            redoHistory.clear();
            return stroke;
        }

        public boolean canRedo() {
            return !redoHistory.isEmpty();
        }

        public boolean canUndo() {
            return !undoHistory.isEmpty();
        }

        /**
         * Drops all strokes, both histories, the cached auto mask and the saved mask copies,
         * recycling the bitmaps.
         */
        public void clear() {
            target.clearStrokeData();
            undoHistory.clear();
            redoHistory.clear();
            stroke = null;
            ImageUtils2.recycleBitmap(strokeMask);
            strokeMask = null;
            strokeMaskIds = null;
            while (!maskStack.isEmpty()) {
                maskStack.pop().recycle();
            }
            if (eventListener != null) {
                eventListener.onStrokeChanged();
                logHistory();
            }
        }

        /**
         * Loads the cached model mask for key, fits it to size and converts it to alpha, recycling
         * the intermediates; the fitted bitmap is kept only when conversion returned it unchanged.
         * Returns null when nothing is cached or any step fails.
         */
        public Bitmap loadCachedMask(String key, IntSize size) {
            Bitmap noBitmap = null;
            Bitmap cached = null;
            Bitmap fitted = null;
            load: {
                Bitmap converted;
                Bitmap toRecycle;
                try {
                    cached = ModelHelper.loadCachedMask(key, null);
                    if (cached == null) {
                        break load;
                    }
                    fitted = null;
                    fitted = ModelHelper.fitBitmap(cached, size.getWidthValue(), size.getHeightValue());
                    converted = BitmapAlphaConverter.INSTANCE.convert(fitted);
                    toRecycle = converted != fitted ? fitted : noBitmap;
                } catch (Throwable e) {
                    try {
                        Log.debugCallSite(e);
                    } catch (Throwable logError) {
                        ImageUtils2.recycleBitmap(fitted);
                        ImageUtils2.recycleBitmap(cached);
                        throw logError;
                    }
                    ImageUtils2.recycleBitmap(fitted);
                    ImageUtils2.recycleBitmap(cached);
                    return null;
                }
                ImageUtils2.recycleBitmap(toRecycle);
                ImageUtils2.recycleBitmap(cached);
                return converted;
            }
            ImageUtils2.recycleBitmap(null);
            ImageUtils2.recycleBitmap(cached);
            return null;
        }

        /**
         * Created on first use, sized as 36 pixels in world units, and added to the renderer.
         */
        public StrokeHintFilter getStrokeHintFilter() {
            if (strokeHintFilter == null) {
                (strokeHintFilter = new StrokeHintFilter(GLPhotoEditView.this.getContext(), GLPhotoEditView.this.getWidth(),
                        GLPhotoEditView.this.getHeight())).setIsFocus(true);
                strokeHintFilter.setIsGlobalScaled(false);
                strokeHintFilter.setColor(-1);
                strokeHintFilter.setGlassColor(ResourceUtils.getColor(R.color.stroke_hint_glass));
                strokeHintFilter.setStrokeSize(pixelToWorld * 36.0F);
                strokeHintFilter.setSharpness(strokeSize);
                renderer.addObject(strokeHintFilter);
            }
            return strokeHintFilter;
        }

        public void hideHint() {
            getStrokeHintFilter().hide();
        }

        public abstract void onAutoMaskApplied();

        /**
         * Inverts the target's strokes and starts a mode -1 stroke so the inversion can be undone
         * and redone.
         */
        public void invertStrokes() {
            target.invertStrokeData();
            newStroke(-1);
            if (eventListener != null) {
                eventListener.onStrokeChanged();
                logHistory();
            }
        }

        /**
         * A group change is a switch between erase and non-erase, or to or from an auto mask.
         */
        public boolean isModeGroupChanged(int previousMode, int mode) {
            return isEraseMode(previousMode) != isEraseMode(mode) || previousMode == -2 || mode == -2;
        }

        public abstract boolean isEraseMode(int mode);

        /**
         * After a successful download the auto mask starts over; a failed one is reported only
         * when notify is set.
         */
        public final void onModelDownloadResult(FragmentManager manager, boolean notify, boolean deferRecord,
                boolean downloaded) {
            if (downloaded) {
                startAutoMask(manager, notify, deferRecord);
            } else if (notify && eventListener != null) {
                eventListener.onAutoDetectResult(false);
            }
        }

        public final void notifyAutoDetectSuccess() {
            eventListener.onAutoDetectResult(true);
        }

        /**
         * Builds the person mask once per handler and keeps it. When the model setting is Clair
         * and no person label was found, the user is told, through the listener when notify is
         * set, otherwise by a no-person message resource. Otherwise a mode -2 stroke starts and
         * the mask is pushed; the success report is stored in pendingCallback, not sent here. An
         * unavailable model returns false.
         */
        public final Boolean applyPersonMask(Bitmap bitmap, boolean notify, Boolean available) {
            if (!available) {
                return Boolean.FALSE;
            }
            if (strokeMask == null) {
                strokeMaskIds = new HashSet<>();
                strokeMask = ModelHelper.getMaskBitmap(target.getCacheKey(), bitmap, false, true, strokeMaskIds);
            }
            if (PreferenceHelper.readStringChecked("DETECT_MODEL_SETTING", AiDetectModel.Default.toString())
                    .equals(AiDetectModel.Clair.toString()) && !strokeMaskIds.contains(ModelHelper.LabelName.Person.ordinal())) {
                if (notify) {
                    if (eventListener != null) {
                        eventListener.onAutoDetectResult(false);
                    }
                } else {
                    AdLogger.showResource(R.string.add_photo_no_person_detected);
                }
            } else {
                newStroke(-2);
                pushMask(strokeMask, isFlattened);
                if (notify && eventListener != null) {
                    pendingCallback = () -> notifyAutoDetectSuccess();
                }
            }
            return Boolean.TRUE;
        }

        public final void onDownloadCancelled() {
            eventListener.onStrokeChanged();
            logHistory();
        }

        /**
         * Wires the three outcomes of the model download to the methods above.
         */
        public final void downloadModelAndApply(FragmentManager manager, boolean notify, boolean deferRecord, Bitmap bitmap) {
            ModelHelper.downloadModelsThenRun(manager, GLPhotoEditView.this.getContext(),
                    downloaded -> onModelDownloadResult(manager, notify, deferRecord, downloaded),
                    available -> applyPersonMask(bitmap, notify, available), () -> onDownloadCancelled());
        }

        /**
         * Deletes the history folder and logs whether it still exists.
         */
        public final void deleteHistoryCache() {
            FileUtils.deleteRecursively(this.historyDir);
            File dir = this.historyDir;
            Log.debugCallSite(dir, dir.exists() ? "; " : "; not ", "exists");
        }

        public void logHistory() {
            Log.debugCallSite(undoHistory, redoHistory);
        }

        /**
         * Replays the most recently undone stroke and moves it back to undoHistory, saving the
         * target's stroke status first when its mode differs from the current stroke's.
         */
        public void redo() {
            if (redoHistory.isEmpty()) {
                return;
            }
            Stroke redone = redoHistory.removeLast();
            if (stroke != null && redone.getMode() != stroke.getMode()) {
                target.saveStrokeStatus(redone);
            }
            redoStroke(redone);
            undoHistory.add(redone);
            stroke = redone;
            if (eventListener != null) {
                eventListener.onStrokeChanged();
                logHistory();
            }
        }

        public abstract void applyMask(Bitmap bitmap);

        /**
         * Mode -2 reapplies the cached mask, -1 inverts again, and any other mode reapplies the
         * stroke.
         */
        public void redoStroke(Stroke redone) {
            if (redone.isModeNegativeTwo()) {
                applyMask(loadCachedMask(target.getCacheKey(), target.getImageSize()));
            } else if (redone.isModeNegativeOne()) {
                target.invertStrokeData();
            } else {
                target.applyStroke(redone, isEraseMode(redone.getMode()));
            }
        }

        /**
         * Removes the hint from the renderer and frees histories and bitmaps; the cache folder is
         * deleted through CommonUtils with the single scheduler.
         */
        public void release() {
            renderer.removeObject(strokeHintFilter);
            undoHistory.clear();
            redoHistory.clear();
            ImageUtils2.recycleBitmap(strokeMask);
            strokeMask = null;
            strokeMaskIds = null;
            while (!maskStack.isEmpty()) {
                maskStack.pop().recycle();
            }
            CommonUtils.buildObservableWithScheduler(Schedulers.single(), () -> deleteHistoryCache());
        }

        @Override
        public void reboundToBounds() {}

        public abstract void pushMask(Bitmap bitmap, boolean flattened);

        public void setStrokeMode(int mode) {
            strokeMode = mode;
        }

        public void setSharpness(float sharpness) {
            strokeSize = sharpness * 2.8F + -2.0F;
            getStrokeHintFilter().setSharpness(strokeSize);
        }

        public void setStrokeSize(short size) {
            scaledSize = (short) (int) (size / baseScale);
        }

        public void showHint() {
            getStrokeHintFilter().show();
        }

        /**
         * Reverses the last stroke and moves it to redoHistory; the current stroke becomes the new
         * last entry, or null.
         */
        public void undo() {
            if (undoHistory.isEmpty()) {
                return;
            }
            Stroke undone = undoHistory.removeLast();
            undoStroke(undone);
            redoHistory.add(undone);
            stroke = undoHistory.peekLast();
            if (eventListener != null) {
                eventListener.onStrokeChanged();
                logHistory();
            }
        }

        public abstract void popMask(Bitmap bitmap);

        /**
         * Restores the target's stroke status when the stroke's mode differs from the last redo
         * entry's. Mode -2 pops the saved mask, -1 inverts again, since inverting twice gives the
         * original, and other strokes are applied with the opposite erase flag to cancel them.
         */
        public void undoStroke(Stroke undone) {
            Stroke lastRedo = redoHistory.peekLast();
            if (lastRedo != null && undone.getMode() != lastRedo.getMode()) {
                target.restoreStrokeStatus(undone, false);
            }
            if (undone.isModeNegativeTwo()) {
                popMask(strokeMask);
            } else if (undone.isModeNegativeOne()) {
                target.invertStrokeData();
            } else {
                target.applyStroke(undone, !isEraseMode(undone.getMode()));
            }
        }

        /**
         * A second finger stops drawing until the touch ends.
         */
        @Override
        public void onPointerChanged(MotionEvent event) {
            if (event.getPointerCount() > 1) {
                multiTouched = true;
            }
            super.onPointerChanged(event);
        }

        /**
         * The first scroll of a touch starts a stroke at the down position; later scrolls add
         * points. Multi-finger touches draw nothing.
         */
        @Override
        public boolean onScroll(MotionEvent downEvent, MotionEvent event, float distanceX, float distanceY) {
            if (!multiTouched) {
                if (stroke == null || !strokeActive) {
                    newStroke(strokeMode);
                    addTouchPoint(new PointF(downEvent.getX(), downEvent.getY()));
                    if (eventListener != null) {
                        eventListener.onStrokeChanged();
                        logHistory();
                    }
                    strokeActive = true;
                }
                addTouchPoint(new PointF(event.getX(), event.getY()));
            }
            return true;
        }

        /**
         * Ends the stroke so the next drag starts a new one; no position record is queued here.
         */
        @Override
        public void onTouchUp(MotionEvent event) {
            multiTouched = false;
            strokeActive = false;
        }

        /**
         * Besides the touch state and view transform, this clears both stroke histories.
         */
        @Override
        public void reset() {
            super.reset();
            undoHistory.clear();
            redoHistory.clear();
        }

        // Lets the constructor pass on the checked FileNotFoundException unchanged.
        private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * Drags a color dropper over the cover. editView must be set after construction, since every
     * method reads it. A touch that starts on the dropper moves it; lifting that finger releases
     * it, detaches its listener and leaves dropper mode.
     */
    public class ColorPickerHandler extends PhotoHandler {
        public ColorDropper dropper;
        public Runnable onFinish;
        public boolean touched;
        public GLPhotoEditView editView;

        public void removeDropper() {
            editView.renderer.removeObject(dropper);
        }

        @Override
        public boolean onDown(MotionEvent event) {
            PointF point = editView.toWorldPoint(event.getX(), event.getY());
            touched = getDropper().hitTest(point.x, point.y);
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            return true;
        }

        /**
         * Moves by the pixel deltas and by the same deltas as fractions of the view size; x is
         * negated because distanceX points from the new position to the old.
         */
        @Override
        public boolean onScroll(MotionEvent downEvent, MotionEvent event, float distanceX, float distanceY) {
            if (touched) {
                ColorDropper current = getDropper();
                float dx = -distanceX;
                current.move(dx / editView.getWidth(), distanceY / editView.getHeight(), dx, distanceY);
                editView.requestRender();
            }
            return true;
        }

        @Override
        public void onTouchUp(MotionEvent event) {
            if (touched) {
                getDropper().setReleased(true);
                getDropper().setColorChangeListener(null);
                editView.leaveDropperMode();
            }
        }

        /**
         * Created on first use, white, bounded by the cover's screen rectangle and added to the
         * renderer.
         */
        public ColorDropper getDropper() {
            if (dropper == null) {
                (dropper = new ColorDropper(editView.getContext(), editView.getWidth(), editView.getHeight())).setColor(-1);
                dropper.setGlassColor(ResourceUtils.getColor(android.R.color.transparent));
                dropper.setBounds(getCoverScreenRect());
                editView.renderer.addObject(dropper);
            }
            return dropper;
        }

        /**
         * Cover rectangle in screen pixels with y down; the view offset is ignored. For a cover
         * (-1, 0.75, 1, -0.75) in a 1080x1920 view at scale 1 it is (0, 555, 1080, 1365). Null
         * without a cover.
         */
        public final RectF getCoverScreenRect() {
            TextureRectangle coverClip = editView.getCoverClip();
            if (coverClip != null) {
                float centerX = editView.getWidth() / 2.0F;
                float centerY = editView.getHeight() / 2.0F;
                RectF rect = coverClip.getRect();
                return new RectF(editView.toScreenCoordinate(rect.left, centerX),
                        editView.toScreenCoordinate(-rect.bottom, centerY),
                        editView.toScreenCoordinate(rect.right, centerX),
                        editView.toScreenCoordinate(-rect.top, centerY));
            }
            return null;
        }

        protected ColorPickerHandler() {
            super();
        }
    }

    /**
     * Told when an effect layer leaves the list, with its type and guid.
     */
    public interface ObjectListener {
        void onObjectRemoved(PhotoClip.Type type, String guid);
    }
}
