/*
 * Drives a brush-based removal editor as a single shared instance: touch gestures draw red strokes
 * into a mask bitmap at half the image size, and each finished stroke becomes a node in a doubly
 * linked EditStep history that undo and redo walk and replay. Starting a fill loads the full edit
 * buffer, scales the mask up to it and runs getClioFx().removeObject with a downloaded model file
 * on a FillTask, while a ProgressTask polls progress into a dialog. The fill output is dumped to a
 * cache file as a new step. Drawing bitmaps are shared between the touch handlers, undo and
 * composeResultBitmap under bufferLock. A view must be attached and setBuffers and startEditing
 * called before strokes are recorded, and stopFill tears the session down.
 */
package com.torletro.youperfect.kernelctrl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.AsyncTask;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.jniproxy.CImageBuffer;
import com.torletro.youcammakeup.kernelctrl.GestureDispatcher;
import com.torletro.youcammakeup.kernelctrl.ImageBufferHelper;
import com.torletro.youcammakeup.kernelctrl.ViewEventListener;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkManager;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.kernelctrl.viewengine.TaskCallback;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.torletro.youcammakeup.utility.networkcache.Factory;
import com.torletro.youperfect.kernelctrl.dataeditcenter.DevelopSetting;
import com.torletro.youcammakeup.kernelctrl.panzoomviewer.ImageLoader;
import com.torletro.youperfect.kernelctrl.panzoomviewer.PanZoomViewer;
import com.torletro.youperfect.kernelctrl.panzoomviewer.SpaceMapper;
import com.torletro.youperfect.utility.CommonUtils;
import com.torletro.youperfect.widgetpool.panel.BaseEffectFragment;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.renvivel.cliofxsdk.CLIOFX;
import com.pf.common.network.DownloadHandles;
import com.pf.common.network.DownloadTask;
import com.pf.common.network.FileDownloader;
import com.pf.common.network.KeyValue;
import com.pf.common.network.NetworkTaskManager;
import com.pf.common.utility.ActivityUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.ResourceUtils;

import app.context.PfCommon;
import app.imageutil.DialogManager;
import app.imageutil.ImageUtils2;
import app.launcher3.PhotoRecord;
import app.launcher3.QueryHelper;
import app.multilayer.MediaStoreHelper;
import app.network.response.ResourceListResponse;
import app.removal2.RemovalFragment;
import infodialog.ProgressDialogFragment;
import imagebuffer.ImageBufferHandle;
import app.ui.AdLogger;
import mg.EffectPanel;
import com.torletro.youcammakeup.utility.ZipUtils;

import java.io.File;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.schedulers.Schedulers;

import w.dialogs.AlertDialog;
import io.reactivex.internal.functions.Functions;

/**
 * Receives viewer buffer requests and image-change events from StatusManager while editing;
 * startEditing registers it for both and stopFill removes it. The ViewEventListener methods
 * setEnabled and onTouch have empty bodies, so gestures arrive only through the GestureDispatcher
 * listeners at the end of the class.
 */
public class ContentAwareFill implements ViewEventListener, StatusManager.BufferRequestListener, StatusManager.ImageChangeListener {

  /**
   * Seed values for the fill. seedMode starts at SEED_MODE_FIRST, is reset to it on every press,
   * and after each finished fill advances modulo 4, so repeated fills without a new press run 1,
   * 2, 3, 0, 1.
   */
  private static final Integer SEED_MODE_FIRST = 0x01;
  private static final Integer SEED_MODE_SECOND = 0x02;
  private static final Integer SEED_IDLE_VALUE = SEED_MODE_FIRST;
  /**
   * Generated once when the class is initialized; stopFill passes it as the owner when it sets the
   * image id in StatusManager.
   */
  private static final UUID OWNER_UUID = UUID.randomUUID();

  /**
   * Stages that FillTask publishes to its onProgressUpdate on the UI thread: BEGIN_PROGRESS starts
   * polling, CANCEL_PROGRESS stops it at 100, and LARGE_MASK_CONFIRM asks the user to confirm
   * before cancelling. getAll builds a new array on each call.
   */
  public enum fillUpdateStatus {
    BEGIN_PROGRESS,
    CANCEL_PROGRESS,
    LARGE_MASK_CONFIRM;

    public static fillUpdateStatus[] getAll() {
      return new fillUpdateStatus[] {
        BEGIN_PROGRESS,
        CANCEL_PROGRESS,
        LARGE_MASK_CONFIRM
      };
    }
  }

  /**
   * Whether a stroke adds to the mask (red paint, DARKEN) or erases from it (transparent paint,
   * CLEAR). The mode is stored on each stroke step so that replay draws it the same way.
   */
  public enum brushMode {
    ADD_BRUSH_STATE,
    DEL_BRUSH_STATE;

    public static brushMode[] getAll() {
      return new brushMode[] {
        ADD_BRUSH_STATE,
        DEL_BRUSH_STATE
      };
    }

  }

  /**
   * Holder idiom: the JVM runs this class's static initializer once, on the first getInstance
   * call, so the instance and its Paint objects are created lazily and only once.
   */
  private static class InstanceHolder {
    private static final ContentAwareFill instance = new ContentAwareFill();

    public static ContentAwareFill get() {
      return instance;
    }

  }

  public static ContentAwareFill getInstance() {
    return InstanceHolder.get();
  }

  /**
   * Handle UNDO/REDO on the main thread
   */
  private class UndoRedoTask {
    /**
     * Moves the cursor one node back or forward, and stays put when there is no such node. If the
     * new position follows a fill, its stored image is shown again: undo checks the new step's own
     * cached flag, and redo checks the step before it. Example: head H, fill F. Undo from F lands
     * on H, whose cached flag was set when F was pushed, so commitFillResult reloads H's copied
     * image. redrawPreview then replays the strokes after the latest fill.
     */
    public void applyUndoRedo(boolean isUndo) {

      if (isUndo && currentStep.hasPreviousStep()) {
        currentStep = currentStep.previous;
      } else if (!isUndo && currentStep.hasNextStep()) {
        currentStep = currentStep.next;
      }
      if (isUndo && currentStep.cached || (!isUndo && currentStep.previous.cached)) {
        commitFillResult();
      }
      redrawPreview();
    }

    /**
     * Each call builds a new Completable. Successful completion runs refreshAfterUndo to re-sync
     * buttons, views and the state listener, while any exception from the step move is only
     * logged.
     */
    @SuppressLint("CheckResult")
    public void runUndoRedo(final boolean isUndo) {
      // Undo runs on the main thread, because it moves the step cursor and touches the views and
      // drawing bitmaps that the touch handlers also use.
      Completable.fromAction(() -> performUndoRedo(isUndo))
        .subscribeOn(AndroidSchedulers.mainThread())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(UndoRedoTask.this::refreshAfterUndo, UndoRedoTask.this::logUndoError);
    }

    private void performUndoRedo(final boolean isUndo) {
      applyUndoRedo(isUndo);
    }

    private void refreshAfterUndo() {
      // The first two flags passed to setButtonsEnabled both follow canUndo, the third follows
      // canRedo and the fourth is false. The apply button is then re-derived from canUndo, and the
      // state listener receives the new undo and redo availability.
      if (effectPanel != null) {
        effectPanel.setButtonsEnabled(
            isActionEnabled("Undo"),
            isActionEnabled("Undo"),
            isActionEnabled("Redo"),
            false
        );
      }
      refreshViews();
      if (effectPanel != null) {
        refreshButtons();
        effectPanel.refreshBrushState();
        effectPanel.refreshButtonState();
        DialogManager.getInstance().hideUnlessLocked(effectPanel.getActivity());
      }
      FillStateListener listener = stateListener;
      if (listener != null) {
        listener.onStateChanged(ContentAwareFill.this.canUndo(), ContentAwareFill.this.canRedo());
      }
    }

    private void logUndoError(Throwable throwable) {
      Log.error("ContentAwareFill", "Undo task", throwable);
    }

  }

  /**
   * Definition of ui seen step
   * EditStep uses doubly linked list, head is the image without modifications
   * middle is the undo step, tail is the newest redo step
   */
  protected static class EditStep {
    /**
     * Stroke in mask-buffer coordinates. It is null on the head step and on fill-result steps,
     * which is where drawSteps stops replaying.
     */
    Path strokePath;
    EditStep next = null;
    EditStep previous = null;
    /**
     * File holding this step's image buffer. Head and fill steps get a new dump file; stroke steps
     * inherit the path of the step before them, so several steps can point at one file.
     */
    String cachePath = "";
    /**
     * Set through setCacheKey when a fill result is pushed right after this step. It then names
     * that result's file and cached becomes true, which lets FillTask reuse the result instead of
     * running the fill again.
     */
    String cacheKey = "";
    boolean cached = false;
    Float blurRadius;
    Float strokeWidth;
    /**
     * Image id the step was built for; stroke steps copy it from the step they follow.
     */
    long stepId;
    brushMode brushMode;

    /**
     * With both a directory and a buffer, the buffer is dumped to a new file in that directory and
     * its name is appended to form cachePath. The builder's buffer is then released, so callers
     * must not use that buffer after build. With only a path, the path is stored as given, which
     * is how stroke steps share a file.
     */
    private EditStep(EditStepBuilder builder) {
      stepId = builder.id;
      previous = builder.previous;
      strokePath = builder.path;
      blurRadius = builder.feather;
      strokeWidth = builder.radius;
      brushMode = builder.brushMode;
      if (!TextUtils.isEmpty(builder.cachePath) && builder.buffer != null) {
        this.cachePath =
            builder.cachePath + "/" + ImageBufferHelper.dumpImageDataToFile(builder.buffer, builder.cachePath);
        builder.buffer.release();
      } else if (!TextUtils.isEmpty(builder.cachePath)) {
        this.cachePath = builder.cachePath;
      }
    }

    boolean hasNextStep() {
      return next != null;
    }

    boolean hasPreviousStep() {
      return previous != null;
    }

    /**
     * This returns true when there is no file. Stroke steps share the cachePath of an earlier
     * step, so releaseSteps deletes a file only at the first step that holds it.
     */
    boolean deleteCacheFile() {
      File file = new File(cachePath);
      if (file.exists()) {
        try {
          return file.delete();
        } catch (Throwable throwable) {
          Log.error("ContentAwareFill", "Delete step cache file fail.", throwable);
        }
        return false;
      }
      return true;
    }

    ImageBufferWrapper loadSavedBuffer() {
      // Returns the stored fill result only when one was recorded for this step and a following
      // step still exists. A null return makes FillTask run the removal again.
      if (this.cached && next != null) {
        return ImageBufferHelper.loadImageBuffer(this.cacheKey, false);
      }
      return null;
    }

    ImageBufferWrapper loadStepBuffer() {
      return ImageBufferHelper.loadImageBuffer(this.cachePath, false);
    }

    boolean hasPath() {
      return this.strokePath != null;
    }

    boolean hasPathData() {
      return this.strokePath != null;
    }

    void setCacheKey(String key) {
      this.cacheKey = key;
      this.cached = true;
    }

    public static class EditStepBuilder {
      /**
       * Defaults for steps that do not set them: id -1, no path, width 13, add mode and no cache
       * directory. The feather of 0 means no blur on replay, because drawStep skips a
       * BlurMaskFilter that fails to build.
       */
      long id = -1;
      EditStep previous = null;
      Path path = null;
      Float feather = 0f;
      Float radius = 13f;
      String cachePath = "";
      ImageBufferWrapper buffer;
      ContentAwareFill.brushMode brushMode = ContentAwareFill.brushMode.ADD_BRUSH_STATE;

      public EditStepBuilder setBuffer(ImageBufferWrapper buffer) {
        this.buffer = buffer;
        return this;
      }

      public EditStepBuilder setId(long id) {
        this.id = id;
        return this;
      }

      public EditStepBuilder setPrevious(EditStep previous) {
        this.previous = previous;
        return this;
      }

      public EditStepBuilder setFeather(Float feather) {
        this.feather = feather;
        return this;
      }

      public EditStepBuilder setBrushMode(ContentAwareFill.brushMode brushMode) {
        this.brushMode = brushMode;
        return this;
      }

      public EditStepBuilder setPath(Path path) {
        this.path = path;
        return this;
      }

      public EditStepBuilder setRadius(Float radius) {
        this.radius = radius;
        return this;
      }

      public EditStepBuilder setCachePath(String cachePath) {
        this.cachePath = cachePath;
        return this;
      }

      public EditStep build() {
        return new EditStep(this);
      }
    }

  }

  static class StrokePoint {

    /**
     * Point in mask-buffer pixels, produced by screenToBufferPoint; brushMode records the mode
     * that was active when the point was captured.
     */
    float x = 0;
    float y = 0;
    brushMode brushMode = null;
    public int index = 0;
  }

  static class CursorPoint {

    /**
     * Raw view coordinates of the finger, used to place the bitmap passed to showTordeDex. It is
     * reset to null on press and release.
     */
    float x = 0;
    float y = 0;
  }

  /**
   * Guards drawBitmap, resultCanvas and the stroke path between the touch handlers, undo and
   * composeResultBitmap. getBufferLock hands the same monitor to outside callers.
   */
  private final Object bufferLock = new Object();
  /**
   * Monitor that FillTask waits on while a cached result's progress dialog finishes;
   * notifyWaitLoop signals it.
   */
  private final Object fillLock = new Object();
  /**
   * Directory for step dump files; every new head step and fill step is written under it.
   */
  private final String sessionId = CommonUtils.getCacheDirPath();
  /**
   * DST_OUT removes destination pixels wherever the source is opaque. composeResultBitmap uses it
   * to cut the painted strokes out of the mask.
   */
  private final Paint clearPaint;
  /**
   * SRC replaces destination pixels outright, so copies made with it ignore what was underneath.
   */
  private final Paint copyPaint;
  /**
   * Stroke of the current gesture in buffer coordinates. It is reset on press and after release,
   * and copied into the new step in between.
   */
  private final Path strokePath;
  /**
   * Circle around the latest stroke point, rebuilt on every accepted move.
   */
  private final Path cursorPath;

  private Canvas previewCanvas;  // Rendering strokes to eraser
  private Canvas resultCanvas;  // Rendering strokes to mask
  private Bitmap maskBitmap = null; //Mask in range buffer
  private Bitmap drawBitmap;  //The image buffer, same mask.
  private Bitmap previewBitmap;  // Rendering result to eraser
  private Bitmap resultBitmap;  // The result before recover source
  private Bitmap compositeBitmap;  // Composite mask and eraser
  private Canvas compositeCanvas;  // Rendering result to mask
  private Paint brushPaint;  // Paint stroke
  /**
   * Mask size, equal to the image size times scale: 4000x3000 at scale 0.5 gives 2000x1500. Both
   * stay zero until setBuffers runs, and no bitmaps are allocated while either is zero.
   */
  private Integer bufferWidth = 0;
  private Integer bufferHeight = 0;
  private float scale;
  /**
   * Kept within minBrushScale..maxBrushScale by setBrushScale; 1 means full cursor size and no
   * blur.
   */
  private float brushScale = 1f;
  private float minBrushScale = 0.1f;
  private float maxBrushScale = 1f;
  private final Integer defaultBrushSize = 13;
  private final Integer defaultDisplaySize = 25;
  /**
   * Brush size in screen pixels after density scaling. It starts at defaultDisplaySize and is the
   * base for the cursor radius, the blur and the overlay bitmap's scale.
   */
  private Integer scaledBrushSize = defaultDisplaySize;
  /**
   * Unscaled brush size that startEditing multiplies by display density.
   */
  private Integer brushSize = defaultBrushSize;
  private Bitmap baseBitmap = null; // Mask scaled to the source size
  private RemovalFragment effectPanel = null;
  private ProgressTask progressTask = null;
  private FillTask fillTask = null;
  private View view = null;
  /**
   * Bitmap decoded from a drawable in startEditing and recycled in stopFill; scaledTordeDexBitmap
   * is its copy sized to the brush.
   */
  private Bitmap tordeDexBitmap = null;
  private Bitmap scaledTordeDexBitmap = null;
  /**
   * True once the drawing buffers exist, and cleared by stopFill. onBufferRequest ignores viewer
   * requests while it is false.
   */
  private Boolean bufferReady = false;
  /**
   * Together with viewUpdatePending this limits curView refreshes to one per viewer request.
   * viewReady starts true so that the first stroke refreshes at once.
   */
  private Boolean viewReady = true;
  private Boolean viewUpdatePending = false;
  private Boolean applyEnabled = false;
  private brushMode brushState = brushMode.ADD_BRUSH_STATE;
  private CursorPoint cursorPosition = null;
  private StrokePoint lastPoint = null;
  private long editTimestamp;
  /**
   * Seed counter handed to each FillTask and logged for cached results.
   */
  private int seedMode = SEED_MODE_FIRST;
  /**
   * Set on press and cleared on release, so a release without a matching press records no step.
   */
  private boolean touchDown = false;
  private boolean progressRegistered = false;
  /**
   * Set while the model preparation started by startAsyncFill runs. compareAndSet lets only one
   * preparation start at a time.
   */
  private final AtomicBoolean processing = new AtomicBoolean(false);
  private boolean buffersCreated = false;
  /**
   * Image id that stopFill restores; -1 means fall back to StatusManager's current id.
   */
  private long pendingImageId = -1;
  /**
   * Full-size image the fill works on. It is copied from the edit buffer, replaced by the removal
   * output, then dumped into the new step.
   */
  private ImageBufferWrapper resultBuffer;
  private CImageBuffer nativeBuffer;
  /**
   * When non-null, restoreFill installs it as ViewEngine's temporary buffer instead of showing the
   * current image; stopFill clears it.
   */
  private ImageBufferWrapper savedBuffer = null;
  /**
   * Cursor into the EditStep list. It is null outside an editing session, which makes the touch
   * listeners ignore input.
   */
  private EditStep currentStep = null;
  private CLIOFX clioFx = null;
  /**
   * Add strokes draw red with DARKEN. Delete strokes use CLEAR, which wipes the covered pixels
   * whatever the paint colour.
   */
  private final PorterDuffXfermode addXfermode = new PorterDuffXfermode(PorterDuff.Mode.DARKEN);
  private final PorterDuffXfermode deleteXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
  /**
   * Told when a gesture starts and ends, and when undo or redo availability changes.
   */
  public FillStateListener stateListener;

  private void initBrushPaint() {
    // Runs from the constructor before any view is attached, so updateStrokeWidth leaves the width
    // unset and the blur radius comes from the no-view branch. With brushScale 1,
    // computeBlurRadius gives 25 × 0 = 0, BlurMaskFilter rejects that radius, and the paint stays
    // unblurred.
    brushPaint = new Paint();
    brushPaint.setFilterBitmap(true);
    refreshBrushSettings();
    brushPaint.setColor(Color.RED);
    brushPaint.setStyle(Paint.Style.STROKE);
    brushPaint.setStrokeJoin(Paint.Join.ROUND);
    brushPaint.setStrokeCap(Paint.Cap.ROUND);
    brushPaint.setAntiAlias(true);
  }

  private ContentAwareFill() {
    // Private: only InstanceHolder creates the instance, so all callers share one set of bitmaps,
    // steps and listeners.
    initBrushPaint();
    if (resultBuffer != null)
      resultBuffer = null;
    nativeBuffer = null;
    // Clear paint
    clearPaint = new Paint();
    clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    // Copy paint
    copyPaint = new Paint();
    copyPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
    strokePath = new Path();
    cursorPath = new Path();
  }

  @Override
  public void attachView(View view) {
    this.view = view;
    // Refreshing after the view is stored lets the stroke width and blur pick up the viewer's
    // zoom.
    refreshBrushSettings();
  }

  private float getCursorRadius() {
    // With a view the radius grows with brushScale. scaledBrushSize 25, buffer scale 0.5 and
    // viewer zoom 0.25 give 25 × 0.5 / 0.25 = 50 buffer pixels. At brushScale 1 that is multiplied
    // by 2 × (1/2 + 0.5) = 2 for 100, and at brushScale 0.1 by 1.1 for 55. Without a view the
    // result falls back to 50 minus brushScale.
    if (view != null) {
      return computeCursorRadius(scaledBrushSize, brushScale);
    } else {
      return defaultDisplaySize * 2 - brushScale;
    }
  }

  private float toViewScale(Integer defaultSize) {
    // Turns a size in screen pixels into mask-buffer pixels. Multiplying by the buffer scale and
    // dividing by the viewer's zoom keeps the brush the same size on screen at any zoom.
    if (view != null) {
      return ((float) defaultSize * scale) / ((PanZoomViewer) view).imageInfo.transform.scale;
    } else {
      return (float) defaultSize;
    }
  }

  private float computeCursorRadius(Integer defaultSize, Float scale) {
    // The scale parameter here is the brush scale passed in by getCursorRadius, not the buffer
    // scale field.
    return toViewScale(defaultSize) * 2 * ((scale / 2) + 0.5f);
  }

  private float computeBlurRadius(float scale) {
    // Blur shrinks as the brush grows. At brushScale 1 it is 0 (no blur); at 0.1 it is 90% of the
    // brush size in buffer pixels, for example 50 × 0.9 = 45.
    return toViewScale(scaledBrushSize) * (1 - scale);
  }

  // Wrap the view coordinate to image rendering system
  private StrokePoint screenToBufferPoint(float x, float y) {
    // Casts the view to SpaceMapper, so it needs an attached view. The converted coordinates are
    // treated as fractions and multiplied by the mask size; a null conversion yields no point.
    SpaceMapper mapper = ((SpaceMapper) view);
    SpaceMapper.ScreenSpace screenSpace = mapper.convert(x, y, false);
    if (screenSpace == null) return null;
    StrokePoint imagePoint = new StrokePoint();
    imagePoint.x = screenSpace.screenX * bufferWidth;
    imagePoint.y = screenSpace.screenY * bufferHeight;
    return imagePoint;
  }

  private void drawStrokeSegment(StrokePoint previous, StrokePoint current) {
    // The first point starts a subpath. Later points add a quadratic curve with the previous point
    // as control and the midpoint as end, which smooths corners. The curve trails one half-segment
    // behind; the release handler closes that gap with lineTo.
    if (previous == null) {
      strokePath.moveTo(current.x, current.y);
    } else {
      strokePath.quadTo(previous.x, previous.y, (current.x + previous.x) / 2, (current.y + previous.y) / 2);
      cursorPath.reset();
      cursorPath.addCircle(current.x, current.y, getCursorRadius(), Path.Direction.CW);
    }
  }

  private void updateBlurFilter() {
    // BlurMaskFilter throws for a radius that is not positive, for example at brushScale 1; the
    // catch then removes any earlier blur.
    try {
      brushPaint.setMaskFilter(new BlurMaskFilter(computeBlurRadius(brushScale), BlurMaskFilter.Blur.NORMAL));
    } catch (Throwable e) {
      brushPaint.setMaskFilter(null);
      Log.debug("ContentAwareFill", "The radius is 0, don't need set BlurMaskFilter.");
    }
  }

  private void updateStrokeWidth() {
    if (brushPaint != null && view != null) {
      brushPaint.setStrokeWidth(getCursorRadius());
    }
  }

  private void refreshBrushSettings() {
    // The width is set before the blur. Both depend on brushScale, scaledBrushSize, the buffer
    // scale and the viewer zoom, so this runs whenever any of them changes.
    updateStrokeWidth();
    updateBlurFilter();
  }

  // Draw mask to buffer
  private void onCursorMoved(float x, float y) {
    // The raw position for the overlay is recorded on every call, even when the point is not added
    // to the stroke.
    if (cursorPosition == null) {
      cursorPosition = new CursorPoint();
    }
    cursorPosition.x = x;
    cursorPosition.y = y;
    StrokePoint curPoint = screenToBufferPoint(x, y);
    // A point is added only on the first move of a gesture, or after more than 2 mask pixels on
    // either axis. From (100,100), a move to (101.5,102) is skipped while (103,100) is added. An
    // unmappable point ends the call without moving lastPoint.
    if ((lastPoint == null || curPoint == null) || Math.abs(curPoint.x - lastPoint.x) > 2 ||
        Math.abs(curPoint.y - lastPoint.y) > 2) {
      if (curPoint != null) {
        curPoint.brushMode = brushState;
      } else {
        return;
      }
      // The path grows only while the mask bitmap exists, but lastPoint still advances so that the
      // next accepted move measures from here.
      if (drawBitmap != null) {
        synchronized (bufferLock) {
          drawStrokeSegment(lastPoint, curPoint);
          flushPendingView();
        }
      }
      // lastPoint is reused rather than replaced, and its fields are copied from curPoint.
      if (lastPoint == null)
        lastPoint = new StrokePoint();
      lastPoint.x = curPoint.x;
      lastPoint.y = curPoint.y;
      lastPoint.brushMode = curPoint.brushMode;
      lastPoint.index = curPoint.index;
    }
  }

  /**
   * Clear the stroke canvases and push the fill result as a new undo/redo step.
   */
  private void pushEditStep(Long imageId, ImageBufferWrapper buffer) {
    // Both stroke canvases are cleared because the fill has consumed the mask. The new step has no
    // stroke, so the mask replay after it starts empty.
    if (resultCanvas != null && drawBitmap != null) {
      synchronized (bufferLock) {
        resultCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
      }
    }
    if (previewCanvas != null) {
      previewCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    }
    // setBuffer makes the builder dump the buffer to a new file under sessionId and release it.
    EditStep newStep = new EditStep.EditStepBuilder()
        .setBuffer(buffer)
        .setCachePath(sessionId)
        .setId(imageId)
        .setPrevious(currentStep)
        .build();
    // The redo branch and its files are dropped before linking. The new file is then recorded as
    // the cache key of the step before it, so a later fill from that same step can load the file
    // instead of recomputing.
    releaseSteps(currentStep.next);
    currentStep.next = newStep;
    currentStep.setCacheKey(newStep.cachePath);
    currentStep = newStep;
    if (stateListener != null) {
      stateListener.onStateChanged(canUndo(), canRedo());
    }
  }

  private void commitFillResult() {
    // Shows the current step's stored image. When its file loads, the image is registered in
    // ViewEngine under the fixed id -5 and that id is shown; otherwise the step's own image id is
    // used.
    ImageBufferWrapper buffer = currentStep.loadStepBuffer();
    long imageId = currentStep.stepId;
    if (buffer != null) {
      buffer.name = "Content_Aware_Fill_Result";
      ViewEngine.getInstance().putImageBuffer(-5L, buffer);
      imageId = -5L;
    }
    // Update image and display new result view
    StatusManager.getSharedInstance().setLastUpdateTime(imageId);
    showResultView(imageId);
  }

  private void rebuildMaskFromStep() {
    // Clears the committed mask and replays the strokes recorded since the latest fill or the
    // head, holding bufferLock.
    EditStep tmpStep = currentStep;
    synchronized (bufferLock) {
      if (drawBitmap != null && tmpStep != null) {
        drawBitmap.eraseColor(Color.TRANSPARENT);
        drawSteps(tmpStep, new Canvas(drawBitmap));
      }
    }
  }

  private void drawSteps(@NonNull EditStep step, @NonNull Canvas canvas) {
    // The recursion walks back until it reaches a step without a stroke, then draws on the way
    // out, so strokes replay oldest first. Example: head, S1, fill F, S2, S3 replays only S2 then
    // S3, because F has no path. The head has no path, so the recursion stops before its previous
    // is reached.
    if (step.strokePath == null)
      return;
    drawSteps(step.previous, canvas);
    drawStep(step, canvas);
  }

  private void drawStep(EditStep step, Canvas canvas) {
    // The paint is rebuilt from the values stored in the step, matching how brushPaint looked when
    // the stroke was drawn. A feather of 0 makes BlurMaskFilter throw, so such steps replay
    // without blur.
    Paint paint = new Paint();
    paint.setFilterBitmap(true);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeCap(Paint.Cap.ROUND);
    paint.setStrokeJoin(Paint.Join.ROUND);
    paint.setAntiAlias(true);
    paint.setColor(step.brushMode == brushMode.ADD_BRUSH_STATE ? Color.RED : Color.TRANSPARENT);
    paint.setXfermode(step.brushMode == brushMode.ADD_BRUSH_STATE ? addXfermode : deleteXfermode);
    paint.setStrokeWidth(step.strokeWidth);
    try {
      paint.setMaskFilter(new BlurMaskFilter(step.blurRadius, BlurMaskFilter.Blur.NORMAL));
    } catch (Throwable e) {
      Log.debug("ContentAwareFill", "The radius is 0, don't need set BlurMaskFilter.");
    }
    canvas.drawPath(step.strokePath, paint);
  }

  public void setBuffers(int width, int height) {
    // Images larger than 4 pixels on both sides get a half-size mask (4000x3000 becomes
    // 2000x1500); smaller ones keep full size.
    if (width > 4 && height > 4) {
      scale = 0.5f;
    } else {
      scale = 1f;
    }
    bufferWidth = (int) Math.floor(width * scale);
    bufferHeight = (int) Math.floor(height * scale);
    refreshBrushSettings();
    // Existing buffers are resized. Otherwise, the first call with a usable size creates them
    // together with a fresh history.
    if (Boolean.TRUE.equals(bufferReady)) {
      rebuildBuffers();
    } else if (!buffersCreated) {
      resetDrawingBuffers();
    }
  }

  /**
   * Recreate buffers size scale by screen view ratio.
   */
  private void rebuildBuffers() {
    // Unlike resetDrawingBuffers, this keeps the step history and replays it into the new bitmaps
    // through redrawPreview. System.gc is requested between recycling the old bitmaps and
    // allocating the new ones.
    if (bufferWidth > 0 && bufferHeight > 0) {
      synchronized (bufferLock) {
        if (drawBitmap == null) {
          resetDrawingBuffers();
        } else {
          drawBitmap.recycle();
          drawBitmap = ImageUtils2.createBitmapSafely(bufferWidth, bufferHeight, Bitmap.Config.ARGB_4444);
          drawBitmap.eraseColor(Color.TRANSPARENT);
          if (resultBitmap != null) {
            resultBitmap.recycle();
          }
          if (previewBitmap != null) {
            previewBitmap.recycle();
          }
          System.gc();
          previewBitmap = ImageUtils2.createBitmapSafely(bufferWidth, bufferHeight, Bitmap.Config.ARGB_4444);
          resultBitmap = ImageUtils2.createBitmapSafely(bufferWidth, bufferHeight, Bitmap.Config.ARGB_4444);
          resultBitmap.eraseColor(Color.TRANSPARENT);
          resultCanvas = new Canvas(resultBitmap);
          previewCanvas = new Canvas(previewBitmap);
        }
        redrawPreview();
      }
    }
  }

  private void redrawPreview() {
    if (drawBitmap != null && currentStep != null) {
      rebuildMaskFromStep();
      if (previewCanvas != null) {
        previewCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        previewCanvas.drawBitmap(drawBitmap, 0f, 0f, null);
      }
    }
  }

  private void resetDrawingBuffers() {
    // Reallocates all three drawing bitmaps. When the size is known it also rebuilds the history
    // from the current image through createInitialStep, so every such call discards undo and redo.
    // With a zero size the bitmaps stay null and bufferReady is left as it was.
    previewCanvas = null;
    previewBitmap = null;
    lastPoint = null;
    if (drawBitmap != null) {
      drawBitmap.recycle();
      drawBitmap = null;
    }
    if (resultBitmap != null) {
      resultBitmap.recycle();
      resultBitmap = null;
    }
    if (bufferWidth > 0 && bufferHeight > 0) {
      drawBitmap = ImageUtils2.createBitmapSafely(bufferWidth, bufferHeight, Bitmap.Config.ARGB_4444);
      drawBitmap.eraseColor(Color.TRANSPARENT);
      resultBitmap = ImageUtils2.createBitmapSafely(bufferWidth, bufferHeight, Bitmap.Config.ARGB_4444);
      resultBitmap.eraseColor(Color.TRANSPARENT);
      previewBitmap = ImageUtils2.createBitmapSafely(bufferWidth, bufferHeight, Bitmap.Config.ARGB_4444);
      previewBitmap.eraseColor(Color.TRANSPARENT);
      resultCanvas = new Canvas(resultBitmap);
      previewCanvas = new Canvas(previewBitmap);
      bufferReady = true;
      notifyApplyPanel();
      createInitialStep();
      buffersCreated = true;
    }
  }

  private void createInitialStep() {
    // Any previous history is released first, which deletes its files. The current ViewEngine
    // image is copied into a new wrapper that becomes the head's dump file; if ViewEngine has no
    // buffer for the id, only a warning is logged and the uncopied wrapper is used.
    if (currentStep != null) {
      releaseCurrentStep();
    }
    long imageId = StatusManager.getSharedInstance().getImageId();
    ImageBufferWrapper buffer = new ImageBufferWrapper();
    ImageBufferWrapper srcBuffer = ViewEngine.getInstance().getImageBuffer(imageId);
    if (srcBuffer != null && srcBuffer.getImageBuffer() != null) {
      buffer.copyFrom(srcBuffer);
    } else {
      Log.warn("ContentAwareFill", "Cannot get image buffer from ViewEngine with current image ID.");
    }
    currentStep = new EditStep.EditStepBuilder()
        .setId(imageId)
        .setBuffer(buffer)
        .setCachePath(sessionId).build();
  }

  // Release drawing buffers and all edit steps
  public void releaseBuffers() {
    // Frees the stroke bitmaps under bufferLock, then the preview, then every step file. Resetting
    // the last update time to -1 makes startContentAwareFill refuse to run until that time is set
    // again.
    editTimestamp = 0;
    lastPoint = null;
    if (drawBitmap != null) {
      synchronized (bufferLock) {
        if (resultCanvas != null) {
          resultCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
          resultBitmap.recycle();
          resultBitmap = null;
          resultCanvas = null;
        }
        if (drawBitmap != null) {
          drawBitmap.recycle();
          drawBitmap = null;
        }
      }
    }
    previewCanvas = null;
    if (previewBitmap != null) {
      previewBitmap.recycle();
      previewBitmap = null;
    }
    releaseCurrentStep();
    pendingImageId = -1;
    StatusManager.getSharedInstance().setLastUpdateTime(-1L);
  }

  public void releaseCurrentStep() {
    // Rewinds to the head so that the walk in releaseSteps covers the whole list, including redo
    // steps.
    if (currentStep == null)
      return;
    while (currentStep.hasPreviousStep()) {
      currentStep = currentStep.previous;
    }
    releaseSteps(currentStep);
    currentStep = null;
  }

  private void releaseSteps(EditStep start) {
    // Deletes a file only at the step where a new file begins. Example: head(A), S1(A), S2(A),
    // fill F(B), S3(B) deletes A at the head and B at F. When currentStep.next is passed, only the
    // redo branch is dropped; if that branch shares the current step's file, the file is kept.
    while (start != null) {
      if (start.previous == null || !start.cachePath.equals(start.previous.cachePath)) {
        start.deleteCacheFile();
      }
      start = start.next;
    }
  }

  /**
   * @return Bitmap Composite Result Bitmap
   * nullable
   */
  public Bitmap composeResultBitmap() {
    // Copies the committed mask into resultBitmap and draws the in-progress stroke on top, so a
    // stroke still under the finger is included. When a mask was set through setMaskBitmap or
    // setResultBitmap, the strokes are cut out of a copy of that mask and compositeBitmap is
    // returned. Either bitmap belongs to this object and is overwritten by the next call; the
    // result is null before the buffers exist.
    synchronized (bufferLock) {
      if (resultCanvas != null) {
        resultCanvas.drawBitmap(drawBitmap, 0f, 0f, copyPaint);
        resultCanvas.drawPath(strokePath, brushPaint);
        if (maskBitmap != null && !maskBitmap.isRecycled()) {
          compositeCanvas.drawBitmap(maskBitmap, 0, 0, copyPaint);
          compositeCanvas.drawBitmap(resultBitmap, 0, 0, clearPaint);
          return compositeBitmap;
        } else {
          return resultBitmap;
        }
      }
    }
    return null;
  }

  // Update image by buffer name
  private void updateCurViewImage() {
    if (view instanceof PanZoomViewer) {
      ((PanZoomViewer) view).refreshImage(ImageLoader.BufferName.curView);
    }
  }

  // Update image by buffer name
  private void updateCachedImageView() {
    if (view instanceof PanZoomViewer) {
      ((PanZoomViewer) view).refreshImage(ImageLoader.BufferName.cachedImage);
    }
  }

  private void updateTordeDex() {
    // Draws only while a finger position is known. The scaled copy is made once, by
    // scaledBrushSize / defaultDisplaySize (50 / 25 doubles it), and reused until recycleTordeDex
    // drops it.
    if (view instanceof PanZoomViewer && tordeDexBitmap != null && cursorPosition != null) {
      if (scaledTordeDexBitmap == null) {
        float brushSize = (float) scaledBrushSize / defaultDisplaySize;
        int newWidth = Math.round(tordeDexBitmap.getWidth() * brushSize);
        int newHeight = Math.round(tordeDexBitmap.getHeight() * brushSize);
        scaledTordeDexBitmap = Bitmap.createScaledBitmap(tordeDexBitmap, newWidth, newHeight, true);
      }
      ((PanZoomViewer) view).showTordeDex(TordeDex.TordeDexMode.contentAwareFill,
          (int) cursorPosition.x, (int) cursorPosition.y, scaledTordeDexBitmap);
    }
  }

  private void recycleTordeDex() {
    // Hides the bitmap and drops the scaled copy, so the next show rescales it to the current
    // brush size.
    if (view instanceof PanZoomViewer) {
      // scaledTordeDexBitmap can be the same object as tordeDexBitmap if the scale was 1, so it is
      // not recycled in that case.
      if (scaledTordeDexBitmap != null && scaledTordeDexBitmap != tordeDexBitmap) {
        scaledTordeDexBitmap.recycle();
        scaledTordeDexBitmap = null;
      }
      ((PanZoomViewer) view).hideTordeDex();
    }
  }

  public void resetBrushSize() {
    // Restores the defaults without density scaling; startEditing later multiplies brushSize by
    // the display density.
    brushSize = defaultBrushSize;
    scaledBrushSize = defaultDisplaySize;
    refreshBrushSettings();
  }

  private Boolean canRedo() {
    if (currentStep != null) {
      return currentStep.hasNextStep();
    }
    return false;
  }

  private Boolean isActionEnabled(String action) {
    // Unknown keys give false. Reset is enabled when either direction is available.
    switch (action) {
      case "Undo":
        return canUndo();
      case "Redo":
        return canRedo();
      case "Reset":
        return canRedo() || canUndo();
    }
    return false;
  }

  private void refreshButtons() {
    if (effectPanel != null) {
      // Apply follows undo: any step behind the cursor means there is something to apply.
      applyEnabled = canUndo();
      updateApplyButtons();
    }
  }

  private void updateApplyButtons() {
    if (effectPanel != null) {
      // The panel's global lock is set only when apply is enabled and the panel reports its
      // removal as locked.
      effectPanel.setButtonEnabled(BaseEffectFragment.ButtonType.APPLY, isApplyEnabled());
      effectPanel.setGlobalLock(isApplyEnabled() && effectPanel.isRemovalLocked());
    }
  }

  private Boolean isApplyEnabled() {
    return applyEnabled;
  }

  private void flushPendingView() {
    // Marks a refresh as owed and performs it only if the viewer has asked for curView since the
    // last refresh. Both flags then drop to false, so the next refresh waits for onBufferRequest.
    // This coalesces a fast drag into one refresh per viewer request.
    if (view != null) {
      viewUpdatePending = true;
      if (viewUpdatePending.equals(viewReady)) {
        updateCurViewImage();
        viewUpdatePending = viewReady = false;
      }
    }
  }

  private String getModelDirectory() {
    // The unzipped model lives under the app's files directory. The downloaded zip goes to
    // getBackupModelDirectory in the cache directory.
    return NetworkManager.getFilesDirPath() + File.separator + "download" +
      File.separator + "aiRemovalModel";
  }

  private String getBackupModelDirectory() {
    return NetworkManager.getCacheDirPath() + File.separator + "download" +
      File.separator + "aiRemovalModel";
  }

  private String getModelFilePath() {
    return getModelDirectory() + File.separator + "ai_object_removal.tflite";
  }

  private void cleanModelIfNeeded() {
    // Runs until the preference flag is set. Any existing model file is deleted first, so the next
    // prepareModel downloads it again.
    if (!PreferenceHelper.isAiRemovalModelUpgraded()) {
      File model = new File(getModelFilePath());
      if (model.exists()) {
        model.delete();
      }
      PreferenceHelper.markAiRemovalModelUpgraded();
    }
  }

  private Boolean saveDownloadedModel(KeyValue.FileValue fileValue) {
    // Creates the model directory if needed and logs whether mkdirs succeeded. Success means
    // ZipUtils returned a non-null result for the unzip.
    File modelDir = new File(getModelDirectory());
    if (!modelDir.exists()) {
      Log.info("ContentAwareFill", modelDir.mkdirs() + "; mkdirs: " + modelDir);
    }
    return ZipUtils.unzipFile(modelDir, fileValue.getFile()) != null;
  }

  private SingleSource<Boolean> createModelDownloadTask(ResourceListResponse response) {
    // Looks up the download URL and checksum in the resource list response, using the same
    // resource key as the download handle. It downloads on the io scheduler, then unzips through
    // saveDownloadedModel.
    String filename = "ycp_ai_removal_20220520.zip";
    return CommonUtils.createDownloadTask(response.getUrl("ycp_ai_removal_20220520"), filename,
      getBackupModelDirectory(),
      CommonUtils.getDownloadKey("ycp_ai_removal_20220520"),
      response.getMd5("ycp_ai_removal_20220520"),
      NetworkTaskManager.TaskPriority.NORMAL)
      .start()
      .map(this::saveDownloadedModel)
      .subscribeOn(Schedulers.io());
  }

  private SingleSource<Boolean> prepareModel(Boolean tip) {
    // Emits false without any network work when the model file exists or a download for it is
    // already registered. Otherwise it fetches the resource list, downloads and unzips, and emits
    // the unzip result.
    cleanModelIfNeeded();
    if (isModelReady()) {
      return Single.just(false);
    }
    Factory.ItemsTask task = new Factory.ItemsTask(Collections.singletonList("ycp_ai_removal_20220520"));
    return task.fetch()
      .map(Factory.ItemsTask.parseResponse())
      .flatMap(this::createModelDownloadTask);
  }

  public Single<Boolean> createFillSingle() {
    // Deferred through just(true), so cleanModelIfNeeded and the file checks in prepareModel run
    // on the io scheduler at subscription rather than on the calling thread.
    return Single.just(true)
      .flatMap(this::prepareModel)
      .subscribeOn(Schedulers.io());

  }

  public boolean hasStrokePath() {
    return currentStep != null && currentStep.hasPath();
  }

  public boolean hasModelFile() {
    return new File(getModelFilePath()).exists();
  }

  public boolean isModelReady() {
    // A registered download handle counts as ready, so prepareModel does not start a second
    // download while one exists.
    return hasModelFile() || DownloadHandles.findHandle(CommonUtils.getDownloadKey("ycp_ai_removal_20220520")) != null;
  }

  public ImageBufferWrapper getEditBufferWrapper() {
    // Returns the current step's image read back from its dump file, or null when there is no
    // session or no readable file.
    ImageBufferWrapper buffer = currentStep != null ? currentStep.loadStepBuffer() : null;
    if (currentStep != null && buffer != null) {
      return buffer;
    }
    return null;
  }

  public synchronized CLIOFX getClioFx() {
    // Created lazily and used by both FillTask, which runs the removal, and ProgressTask, which
    // polls it from another thread. The method is synchronized so both get one instance.
    if (clioFx == null) {
      clioFx = new CLIOFX();
    }
    return clioFx;
  }

  public Object getBufferLock() {
    return bufferLock;
  }

  public float getScale() {
    return scale;
  }

  public double getModelDownloadRatio() {
    // Returns progress as a fraction: a handle progress of 0.42 becomes 42, then 0.42. It returns
    // -1 when no download is registered, and in that case also logs the call site.
    FileDownloader handle = DownloadHandles.findHandle(CommonUtils.getDownloadKey("ycp_ai_removal_20220520"));
    double ratio = 100;
    if (handle != null) {
      ratio = handle.getProgress() * 100;
    }
    if (handle == null) {
      Log.debugCallSite();
    }
    return handle != null ? ratio / 100 : -1;
  }

  public void setPanel(EffectPanel effectPanel) {
    // Only a RemovalFragment is kept. Any other panel clears the field, which silences every
    // button, dialog and error update that needs a panel.
    this.effectPanel = null;
    if (effectPanel instanceof RemovalFragment) {
      this.effectPanel = (RemovalFragment) effectPanel;
    }
  }

  @Override
  public void onImageChanged(
      long imageId, Object session, UUID owner) {
    // Ends the running session and, unless the new id is -1, starts a fresh one on the new image,
    // so history does not carry over between images.
    pendingImageId = -1;
    stopFill();
    if (imageId != -1) {
      startEditing();
    }
  }

  // Leave fill mode: remove listeners, restore the image and release buffers
  public void stopFill() {
    // Runs in this order: cancel the fill task, stop listening, restore the viewer to the pending
    // or current image, free every buffer and step file, and update the panel buttons. It then
    // drops the overlay bitmap and ViewEngine's temporary buffer.
    cancelProcessTask();
    StatusManager.getSharedInstance().removeBufferRequestListener(this);
    StatusManager.getSharedInstance().removeImageChangeListener(this);
    applyEnabled = bufferReady = false;
    long imageId = pendingImageId;
    if (imageId == -1) {
      imageId = StatusManager.getSharedInstance().getImageId();
    }
    StatusManager.getSharedInstance().setImageId(imageId, OWNER_UUID);
    if (view instanceof PanZoomViewer) {
      ((PanZoomViewer) view).restoreImage(imageId);
      ((PanZoomViewer) view).resetViewer();
    }
    releaseBuffers();
    if (effectPanel != null) {
      effectPanel.updateApplyButton("Apply", false, false);
    }
    if (effectPanel != null) {
      effectPanel.setButtonsEnabled(
          true,
          isActionEnabled("Undo"),
          isActionEnabled("Redo"),
          false
      );
    }
    if (tordeDexBitmap != null) {
      tordeDexBitmap.recycle();
      tordeDexBitmap = null;
    }
    cursorPosition = null;
    recycleTordeDex();
    ViewEngine.getInstance().setTempBuffer(null);
    progressRegistered = false;
    savedBuffer = null;
  }

  public void undoAsync() {
    UndoRedoTask task = new UndoRedoTask();
    task.runUndoRedo(true);
  }

  public void redoAsync() {
    UndoRedoTask task = new UndoRedoTask();
    task.runUndoRedo(false);
  }

  public Boolean canUndo() {
    if (currentStep != null) {
      return currentStep.hasPreviousStep();
    }
    return false;
  }

  private void restoreBrushView() {
    // Puts savedBuffer back as ViewEngine's temporary buffer and reloads both viewer buffers, with
    // curView loaded using forceReload and a viewer task role. Needs a PanZoomViewer view.
    ViewEngine.getInstance().setTempBuffer(savedBuffer);
    // Load curView image
    ImageLoader.LoadOptions option = new ImageLoader.LoadOptions();
    option.forceReload = true;
    option.taskParam = new ViewEngine.TaskParam(ViewEngine.TaskRole.ROLE_SV_VIEWER);
    ((PanZoomViewer) view).loadImage(ImageLoader.BufferName.curView, option);
    ((PanZoomViewer) view).loadImage(ImageLoader.BufferName.cachedImage, new ImageLoader.LoadOptions());
  }

  public void restoreFill() {
    // Starts a new drawing session on the current image. resetDrawingBuffers also rebuilds the
    // history, so earlier undo steps are gone.
    pendingImageId = -1;
    applyEnabled = false;
    resetDrawingBuffers();
    if (savedBuffer == null) {
      long imageId = StatusManager.getSharedInstance().getImageId();
      showResultView(imageId);
    } else {
      restoreBrushView();
    }
    if (stateListener != null) {
      stateListener.onStateChanged(canUndo(), canRedo());
    }
  }

  // Prepare buffers, listeners and brush for editing
  public void startEditing() {
    // Does nothing without an attached view. resetDrawingBuffers runs after createInitialStep and,
    // once the mask size is known, builds the head a second time.
    if (view != null)
    {
      createInitialStep();
      StatusManager.getSharedInstance().addBufferRequestListener(this);
      StatusManager.getSharedInstance().addImageChangeListener(this);
      setBrushMode(brushMode.ADD_BRUSH_STATE);
      resetDrawingBuffers();
      pendingImageId = -1;
      if (effectPanel != null) {
        float density = effectPanel.getResources().getDisplayMetrics().density;
        // Density scaling with rounding: brushSize 13 at density 2.0 gives round(26.5) = 27.
        scaledBrushSize = Math.round(brushSize * density + 0.5f);
      }
      if (effectPanel != null) {
        effectPanel.setButtonsEnabled(
            isActionEnabled("Undo"),
            isActionEnabled("Undo"),
            isActionEnabled("Redo"),
            false
        );
      }
      if (tordeDexBitmap == null) {
        tordeDexBitmap = BitmapFactory.decodeResource(Globals.getInstance().getResources(), R.drawable.bird_view_cur_color);
      }
      progressRegistered = false;
    }
  }

  public void setBrushScale(float scale) {
    // Clamped to 0.1..1: 1.5 becomes 1 and 0.05 becomes 0.1.
    brushScale = scale;
    brushScale = Math.min(maxBrushScale, brushScale);
    brushScale = Math.max(minBrushScale, brushScale);
    refreshBrushSettings();
  }

  public void setProcessing(boolean isProcessing) {
    processing.set(isProcessing);
  }

  private void clearProcessing() {
    processing.set(false);
  }

  public boolean isProcessing() {
    return processing.get();
  }

  public Boolean isBufferReady() {
    return bufferReady;
  }

  private void registerProgressCallback() {
    // Shows the processing dialog once per fill, guarded by progressRegistered, and wires its
    // cancel to the fill task. ProgressTask calls this on every update, so the dialog appears with
    // the first progress value.
    if (effectPanel == null) return;
    FragmentActivity activity = effectPanel.getActivity();
    if (!progressRegistered && ActivityUtils.isActivityAlive(activity)) {
      DialogManager.getInstance().showProcessing(activity);
      DialogManager.getInstance().setCancelListener(this::cancelFillTask);
      progressRegistered = true;
    }
  }

  @SuppressLint("CheckResult")
  public void startAsyncFill() {
    // Only one preparation runs at a time. doFinally clears the flag on success, error or
    // disposal, and errors are only logged.
    if (processing.compareAndSet(false, true)) {
      createFillSingle().doFinally(this::clearProcessing)
          .subscribe(Functions.emptyConsumer(), ContentAwareFill::logFailure);
    }
  }

  private void cancelFillTask() {
    if (fillTask != null) {
      fillTask.cancel(true);
    }
  }

  private void cancelProcessTask() {
    if (fillTask != null) {
      fillTask.cancel(true);
    }
  }

  public void startContentAwareFill() {
    // Needs a panel, a last update time other than -1 and an attached view, and each missing one
    // ends through finishFill. Without a panel, finishFill returns before showing anything; the
    // other two cases show the generic failure text. The image id used is the last update time,
    // not the current image id.
    try {
      if (effectPanel == null) {
        Log.debug("[CAF]", "curRemovalPanel is null");
        finishFill(false, "No Removal Panel");
        return;
      }
      effectPanel.updateApplyButton("Apply", false, false);
      long imageId = StatusManager.getSharedInstance().getLastUpdateTime();
      if (imageId == -1) {
        effectPanel.updateApplyButton("Apply", true, false);
        finishFill(false, "No Image ID");
        return;
      }
      if (view == null) {
        Log.debug("[CAF]", "mCurrentView is null");
        finishFill(false, "No Current View");
        return;
      }
      progressRegistered = false;
      DialogManager.getInstance().showMessage(effectPanel.getActivity(), null, 5000L);
      // The work continues asynchronously in the edit-buffer callback, which starts FillTask.
      loadEditBuffer(imageId, false);
    } catch (Throwable e) {
      Log.debug("[CAF]", "getEditBuffer fail ");
      finishFill(false, "Attach Bitmap Fail");
    }
  }

  /**
   * Load the edit buffer of the image, then start the fill task unless cloning
   */
  private void loadEditBuffer(long imageId, boolean isClone) {
    // Ids that ViewEngine treats as valid are looked up with getRecord, and others by id. The
    // record's size is overwritten with the viewer's image size before the edit buffer is
    // requested at scale 1.0 with default develop settings.
    QueryHelper queryHelper = MediaStoreHelper.getQueryHelper();
    PhotoRecord photoRecord;
    if (ViewEngine.ImageIdCheck.isValid(imageId)) {
      photoRecord = queryHelper.getRecord(imageId, -1L);
    } else {
      photoRecord = queryHelper.getRecordById(imageId);
    }
    if (photoRecord.getWidth() != ((PanZoomViewer) view).imageInfo.width ||
        photoRecord.getHeight() != ((PanZoomViewer) view).imageInfo.height) {
      photoRecord.setWidth(((PanZoomViewer) view).imageInfo.width);
      photoRecord.setHeight(((PanZoomViewer) view).imageInfo.height);
    }

    queryHelper.updateRecord(photoRecord);

    ViewEngine.getInstance()
        .getEditBuffer(imageId, 1.0, DevelopSetting.createDefault(), null, new TaskCallback() {
          @Override
          public void onTaskCancelled(ViewEngine.TaskCancelType type, String position, Object result) {
            Log.debug("[CAF]", "getEditBuffer onCancel, position");
            if (!isClone)
              postFillError("GetEditBuffer Cancel");
          }

          @Override
          public void onTaskResult(ImageBufferHandle targetImgHandle, Object target) {

            // Copies the edit buffer into a new resultBuffer named by mode, then starts FillTask
            // for fills only.
            ImageBufferWrapper targetBufferWrapper = targetImgHandle.getBuffer();
            resultBuffer = new ImageBufferWrapper();
            resultBuffer.name = isClone ? "Content_Aware_Clone_Result" : "Content_Aware_Fill_Result";
            resultBuffer.copyFrom(targetBufferWrapper);
            Message message = new Message();
            message.what = SEED_IDLE_VALUE;
            if (!isClone)
              startFillTask();
          }

          @Override
          public void onTaskMessage(String message, Object target) {
            Log.debug("[CAF]", "getEditBuffer onError " + message);
            if (!isClone)
              postFillError("GetEditBuffer Error");
          }
        }, null);
  }

  private void startFillTask() {
    // strokeChanged tells whether the current step holds a stroke; FillTask only logs it.
    boolean strokeChanged = currentStep.strokePath != null;
    fillTask = new FillTask(seedMode, strokeChanged);
    fillTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  private void postFillError(String errorMessage) {
    PfCommon.runOnMainThread(() -> finishWithError(errorMessage));
  }

  private void showResultView(Long imageId) {
    // Switches the viewer to imageId, resets it and reloads cachedImage. Nothing happens with a
    // null id or no view.
    if (imageId != null && view != null) {
      ((PanZoomViewer) view).setImageId(imageId);
      ((PanZoomViewer) view).resetImage();
      // Update result view
      ((PanZoomViewer) view).loadImage(ImageLoader.BufferName.cachedImage, new ImageLoader.LoadOptions());
    }
  }

  private void finishWithError(String message) {
    finishFill(false, message);
  }

  // Release fill resources, close the progress and report errors
  private void finishFill(Boolean isSuccess, String message) {
    // The native buffer and scaled mask are freed before the panel check, so they are released
    // even without a panel. Success and Fill Cancel close the dialog without an alert; other
    // failures also stop ProgressTask and show an alert.
    if (nativeBuffer != null) {
      nativeBuffer.release();
      nativeBuffer = null;
    }
    baseBitmap = null;
    if (effectPanel == null) return;
    effectPanel.updateApplyButton("Apply", true, true);
    FragmentActivity activity = effectPanel.getActivity();
    DialogManager.getInstance().setCancelListener(null);
    DialogManager.getInstance().dismiss(activity);
    if (Boolean.FALSE.equals(isSuccess) && !"Fill Cancel".equals(message)) {
      if (progressTask != null) {
        progressTask.cancel(true);
      }
      // Four known codes keep their own message. Every other reason, such as Error or Attach
      // Bitmap Fail, collapses into Fill Error and gets the generic text.
      String errorType = "Invalid Argument".equals(message) || "Out Of Memory".equals(message)
          || "Mask Full".equals(message) || "Mask Empty".equals(message) ? message : "Fill Error";
      if (ActivityUtils.isActivityAlive(activity)) {
        new AlertDialog.ThemedBuilder(activity)
            .setNoTitleStyle()
            .setPositiveButton(R.string.dialog_Ok, null)
            .setMessage(getErrorMessage(errorType))
            .show();
      }
      Log.warn("ContentAwareFill", "onFillFinish error:" + message);
    }
    progressRegistered = false;
  }

  private String getErrorMessage(String message) {
    // Invalid Argument and Out Of Memory prefix a general error sentence, and Mask Empty and Mask
    // Full have their own text. Anything else gets the fill-failed text.
    String howToFixMsg = ResourceUtils.getString(R.string.CAF_Message_Info_Fill_Failed);
    if ("Invalid Argument".equals(message)) {
      howToFixMsg = ResourceUtils.getString(R.string.CAF_Message_Info_An_Error_Occur)
          + ResourceUtils.getString(R.string.CAF_Message_Info_Invalid_Argument);
    } else if ("Out Of Memory".equals(message)) {
      howToFixMsg = ResourceUtils.getString(R.string.CAF_Message_Info_An_Error_Occur)
          + ResourceUtils.getString(R.string.CAF_Message_Info_Out_Of_Memory);
    } else if ("Mask Empty".equals(message)) {
      howToFixMsg = ResourceUtils.getString(R.string.CAF_Message_Info_Mask_Empty);
    } else if ("Mask Full".equals(message)) {
      howToFixMsg = ResourceUtils.getString(R.string.CAF_Message_Info_Mask_Full);
    }
    return howToFixMsg;
  }

  private void notifyApplyPanel() {
    if (effectPanel != null) {
      effectPanel.updateApplyButton("Apply", true, false);
    }
  }

  public void releaseLastBitmaps() {
    // The canvas is detached before its bitmap is recycled, then both viewer buffers are
    // refreshed.
    if (compositeBitmap != null) {
      compositeCanvas.setBitmap(null);
      compositeCanvas = null;
      compositeBitmap.recycle();
      compositeBitmap = null;
    }
    if (maskBitmap != null) {
      maskBitmap.recycle();
      maskBitmap = null;
    }
    refreshViews();
  }

  /** The beard room's photo, which it binds while it is open (BeardFragment.bindSourceBuffer). */
  private ImageBufferWrapper sourceBuffer;

  public ImageBufferWrapper getSourceBuffer() {
    return sourceBuffer;
  }

  public void setSourceBuffer(ImageBufferWrapper sourceBuffer) {
    this.sourceBuffer = sourceBuffer;
  }

  public Bitmap getMaskBitmap() {
    return maskBitmap;
  }

  /** The beard room's result: the mask of what its apply lays on the photo starts as the whole result (a copy). */
  public void setResultBitmap(@NonNull Bitmap result) {
    // Drops any previous mask and composite first. The ARGB_8888 copy leaves the caller's bitmap
    // untouched, and the composite target is sized to that copy, not to the drawing buffer.
    releaseLastBitmaps();
    maskBitmap = result.copy(Bitmap.Config.ARGB_8888, true);
    compositeBitmap = ImageUtils2.createBitmapSafely(maskBitmap.getWidth(), maskBitmap.getHeight(), Bitmap.Config.ARGB_8888);
    compositeCanvas = new Canvas(compositeBitmap);
  }

  public void setMaskBitmap(@NonNull Bitmap mask) {
    // Takes ownership of mask. It is kept as is when it matches the drawing buffer size; otherwise
    // a scaled copy is made and mask is recycled, so callers must not use it afterwards. Without
    // drawing buffers, the old mask is still dropped and nothing new is set.
    if (maskBitmap != null) {
      maskBitmap.recycle();
      maskBitmap = null;
    }
    if (drawBitmap == null) {
      Log.warn("ContentAwareFill", "setStickerForMask: Didn't init yet!!");
      return;
    }
    if (mask.getWidth() == drawBitmap.getWidth() && mask.getHeight() == drawBitmap.getHeight()) {
      maskBitmap = mask;
    } else {
      maskBitmap = Bitmap.createScaledBitmap(mask,
          drawBitmap.getWidth(),
          drawBitmap.getHeight(),
          false);
      mask.recycle();
    }
    if (compositeBitmap != null) {
      compositeCanvas.setBitmap(null);
      compositeBitmap.recycle();
    }
    compositeBitmap = ImageUtils2.createBitmapSafely(maskBitmap.getWidth(), maskBitmap.getHeight(), Bitmap.Config.ARGB_8888);
    compositeCanvas = new Canvas(compositeBitmap);
    refreshViews();
  }

  public void setBrushMode(brushMode state) {
    // Affects only brushPaint, that is, future strokes; recorded steps replay with their own
    // stored mode.
    brushState = state;
    if (state == brushMode.ADD_BRUSH_STATE) {
      brushPaint.setColor(Color.RED);
      brushPaint.setXfermode(addXfermode);
    } else if (state == brushMode.DEL_BRUSH_STATE) {
      brushPaint.setColor(Color.TRANSPARENT);
      brushPaint.setXfermode(deleteXfermode);
    }
  }

  public void refreshViews() {
    updateCachedImageView();
    updateCurViewImage();
  }

  public void resetDrawingState() {
    // At brushScale 1, computeBlurRadius is 0, so clearing the filter matches it. The stroke width
    // is not recomputed here.
    brushScale = 1.0f;
    // Remove blur from effectiveness
    brushPaint.setMaskFilter(null);
  }

  public void setBrushSizeScaled(Integer defaultSize, float viewScale) {
    // Example: size 13 with viewScale 3.0 gives round(39.5) = 40 screen pixels.
    brushSize = defaultSize;
    scaledBrushSize = Math.round(defaultSize * viewScale + 0.5f);
    refreshBrushSettings();
  }

  public void registerEngineListeners() {
    // Creates and registers new listeners on each call. The fields keep only the latest set, which
    // unregisterListeners removes and clears, so the two calls should be paired.
    touchDownListener = new TouchDownListener();
    touchMoveListener = new TouchMoveListener();
    touchUpListener = new TouchUpListener();
    GestureDispatcher.getInstance().addPressListener(touchDownListener);
    GestureDispatcher.getInstance().addDragListener(touchMoveListener);
    GestureDispatcher.getInstance().addReleaseListener(touchUpListener);
  }

  public void unregisterListeners() {
    GestureDispatcher.getInstance().removePressListener(touchDownListener);
    GestureDispatcher.getInstance().removeDragListener(touchMoveListener);
    GestureDispatcher.getInstance().removeReleaseListener(touchUpListener);
    touchDownListener = null;
    touchMoveListener = null;
    touchUpListener = null;
  }

  @Override public void onBufferRequest(ImageLoader.BufferName name, Long parameter) {
    // Only curView requests count, and only once buffers exist. The overlay bitmap is shown while
    // a finger position is known and hidden otherwise, then any refresh that flushPendingView
    // deferred is performed.
    if (ImageLoader.BufferName.curView == name && Boolean.TRUE.equals(bufferReady)) {
      viewReady = true;
      if (cursorPosition != null)
        updateTordeDex();
      else
        recycleTordeDex();
      if (viewUpdatePending.equals(viewReady)) {
        updateCurViewImage();
        viewUpdatePending = viewReady = false;
      }
    }
  }

  @Override
  public void setEnabled(Boolean enable) {

  }

  @Override public void onTouch(MotionEvent evt, Boolean isCurPhoto) {

  }

  /**
   * Callbacks for the hosting UI: onStart on press, onEnd after a completed gesture, and
   * onStateChanged after steps are pushed or moved.
   */
  public interface FillStateListener {

    void onStart();

    void onEnd();

    void onStateChanged(boolean canUndo, boolean canRedo);
  }

  /**
   * Runs one fill off the UI thread and reports back on it. It reuses a stored result when the
   * current step has one and otherwise calls runFill; onPostExecute turns a success into a new
   * step.
   */
  @SuppressLint("StaticFieldLeak")
  private class FillTask extends AsyncTask<Void, fillUpdateStatus, Void> {
    private final int seedMode;
    private final boolean strokeChanged;
    private boolean fillSucceeded = false;
    private String errorMessage = "";
    private boolean hasPreview = false;
    private boolean fillDone;
    private int waitCount;

    FillTask(int seedMode, boolean strokeChanged) {
      this.seedMode = seedMode;
      this.strokeChanged = strokeChanged;
    }

    @Override
    protected Void doInBackground(Void... voids) {
      Log.debug("ContentAwareFill", "[ProcessTask] start to handle fill");
      if (!tryLoadCache()) {
        Log.debug("ContentAwareFill", "[ProcessTask] do processFill");
        processFill();
      }
      return null;
    }

    private boolean tryLoadCache() {
      if (strokeChanged) {
        Log.debug("ContentAwareFill", "[ProcessTask] stroke is changed");
      }
      // A stored result exists only when a fill was pushed right after the current step and is
      // still linked. This local resultBuffer shadows the outer field until it is copied into it
      // below.
      ImageBufferWrapper resultBuffer = currentStep.loadSavedBuffer();
      if (resultBuffer != null) {
        Log.debug("ContentAwareFill", "[ProcessTask] File is exist and load image from file");
        fillSucceeded = resultBuffer.getImageBuffer() != null;
        if (fillSucceeded) {
          AdLogger.log("Seed " + ContentAwareFill.this.seedMode + " (Cached)");
          Log.debug("ContentAwareFill", "[ProcessTask] Use cached file");
          Activity activity = null;
          if (effectPanel != null) {
            activity = effectPanel.getActivity();
          }
          if (activity != null) {
            // The progress dialog is set up on the UI thread. Without an activity, nothing wakes
            // the wait below, so it runs until it times out.
            activity.runOnUiThread(this::onCachedReady);
          }
          ContentAwareFill.this.resultBuffer = resultBuffer;
          synchronized (fillLock) {
            // Waits up to two 1-second rounds, or less once notifyWaitLoop sets fillDone, so the
            // dialog can reach 100 before onPostExecute pushes the result. An interrupt ends the
            // wait.
            while (!fillDone && waitCount < 2) {
              try {
                fillLock.wait(1000);
                waitCount++;
              } catch (Throwable throwable) {
                Log.error("ContentAwareFill", "[ProcessTask]", throwable);
                fillDone = true;
              }
            }
          }
        } else {
          Log.debug("ContentAwareFill", "[ProcessTask] Load image from file failed.");
        }
      }
      return fillSucceeded;
    }

    private void runFill() {
      // Here resultBuffer is the outer field filled by loadEditBuffer; it is read below and then
      // replaced with the output.
      baseBitmap = null;
      int baseWidth = (int) resultBuffer.getWidth();
      int drawWidth = drawBitmap.getWidth();
      // The half-size mask is stretched to the full buffer without filtering (2000x1500 to
      // 4000x3000), so it lines up pixel for pixel with the source. With a zero width, no mask is
      // made and null is passed on.
      if (baseWidth > 0 && drawWidth > 0) {
        baseBitmap = ImageUtils2.createScaledBitmapSafely(drawBitmap,
            baseWidth, (int) resultBuffer.getHeight(), false);
      }
      // BEGIN_PROGRESS starts ProgressTask polling before the removal call below runs on this
      // thread.
      publishProgress(fillUpdateStatus.BEGIN_PROGRESS);
      Bitmap srcBitmap = resultBuffer.toBitmap();
      Bitmap maskBitmap = baseBitmap;
      // Exceptions from here propagate to processFill, which maps their messages to error codes.
      Bitmap outputBitmap = getClioFx().removeObject(getModelFilePath(), srcBitmap, maskBitmap);
      resultBuffer = new ImageBufferWrapper(outputBitmap);
      fillSucceeded = true;
    }

    private void onConfirmLarge(DialogInterface dialog, int which) {
      cancelProcessTask();
    }

    private void notifyWaitLoop() {
      // Runs on the main thread after the delay. The flag is set before notifying, so the waiting
      // loop exits instead of waiting again.
      fillDone = true;
      synchronized (fillLock) {
        fillLock.notifyAll();
      }
    }

    private void onProgressDone(ProgressDialogFragment progressDialog) {
      // Forces 100%, then waits 500 ms before releasing the background wait, and detaches itself
      // so it fires once.
      progressDialog.setProgress(100);
      PfCommon.postToMainThreadDelayed(this::notifyWaitLoop, 500);
      progressDialog.setCompleteListener(null);
    }

    private void onCachedReady() {
      // Skipped when the wait has already ended.
      if (!fillDone) {
        registerProgressCallback();
        ProgressDialogFragment dialogFragment = DialogManager.getInstance().getProgressDialog();
        if (dialogFragment != null) {
          dialogFragment.setCompleteListener(() -> onProgressDone(dialogFragment));
        }
      }
    }

    private void processFill() {
      try {
        runFill();
      } catch (Throwable t) {
        // Exact message matches select an error code; anything else becomes Error, which
        // finishFill shows as the generic failure.
        if ("Invalid Argument".equals(t.getMessage())) {
          errorMessage = "Invalid Argument";
        } else if ("Out Of Memory".equals(t.getMessage())) {
          errorMessage = "Out Of Memory";
        } else if ("Mask Full".equals(t.getMessage())) {
          errorMessage = "Mask Full";
        } else if ("Mask Empty".equals(t.getMessage())) {
          errorMessage = "Mask Empty";
        } else {
          errorMessage = "Error";
        }
      }
      if (nativeBuffer != null) {
        nativeBuffer.release();
        nativeBuffer = null;
      }
      baseBitmap = null;
      // On success, CANCEL_PROGRESS stops polling and sets the dialog to 100, and the task sleeps
      // 300 ms before onPostExecute runs.
      if (fillSucceeded && !isCancelled()) {
        publishProgress(fillUpdateStatus.CANCEL_PROGRESS);
        try {
          Thread.sleep(300);
        } catch (Throwable t) {
          Log.error("ContentAwareFill", "ProcessTask", t);
        }
      }
    }

    @Override
    protected void onProgressUpdate(fillUpdateStatus... status) {
      // Runs on the UI thread with the stage published from doInBackground.
      if (status[0] != null) {
        if (status[0] == fillUpdateStatus.BEGIN_PROGRESS) {
          progressTask = new ProgressTask();
          progressTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (status[0] == fillUpdateStatus.CANCEL_PROGRESS) {
          if (progressTask != null)
            progressTask.cancel(true);
          DialogManager.getInstance().setProgress(100);
        } else if (status[0] == fillUpdateStatus.LARGE_MASK_CONFIRM) {
          if (effectPanel != null) {
            if (ActivityUtils.isActivityAlive(effectPanel.getActivity())) {
              new AlertDialog.ThemedBuilder(effectPanel.getActivity())
                  .setNoTitleStyle()
                  .setPositiveButton(R.string.beautify_guide_confirm_btn, this::onConfirmLarge)
                  .setMessage(R.string.CAF_Message_Info_Mask_Large)
                  .show();
            }
          } else {
            cancelProcessTask();
          }
        }
      }
    }

    @Override
    protected void onPostExecute(Void result) {
      if (Boolean.TRUE.equals(fillSucceeded)) {
        // Set result buffer
        long imageId = ViewEngine.getInstance().setTempBuffer(resultBuffer);
        StatusManager.getSharedInstance().setLastUpdateTime(imageId);
        pushEditStep(imageId, resultBuffer);
        showResultView(imageId);
        applyEnabled = true;
        updateApplyButtons();
      } else {
        resultBuffer = null;
      }
      finishFill(fillSucceeded, errorMessage);
      // Advances after every finished fill, success or not: 1, 2, 3, 0, 1.
      ContentAwareFill.this.seedMode = (ContentAwareFill.this.seedMode + 1) % 4;
      // Refresh buttons state
      if (effectPanel !=null){
        effectPanel.refreshBrushState();
      }
      if (effectPanel !=null){
        effectPanel.setButtonsEnabled(
            isActionEnabled("Undo"),
            isActionEnabled("Undo"),
            isActionEnabled("Redo"),
            false
        );
      }
    }

    @Override
    protected void onCancelled() {
      // AsyncTask calls this instead of onPostExecute after cancel. The Fill Cancel reason makes
      // finishFill close the dialog without an alert.
      if (progressTask != null) {
        progressTask.cancel(true);
      }
      resultBuffer = null;
      finishFill(false, "Fill Cancel");
    }
  }

  @SuppressLint("StaticFieldLeak")
  private class ProgressTask extends AsyncTask<Void, Integer, Void> {

    private boolean progressShown = false;

    @Override
    protected Void doInBackground(Void... voids) {
      // Do progress behavior
      int progress = 0;
      int progressOffset = 0;
      while (progress < 100 && !isCancelled()) {
        progress = getClioFx().queryObjectRemovalProgress();
        if (progress != 0) {
          if (progress > progressOffset) {
            publishProgress(progressOffset);
            progressOffset += 1;
          } else  {
            publishProgress(progress);
            progressOffset = progress;
          }
        }
        try {
          Thread.sleep(10);
        } catch (Throwable e) {
          e.getLocalizedMessage();
        }
      }
      return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
      // registerProgressCallback shows the dialog on the first update. Cancelling is enabled once,
      // when a value above 1 first appears.
      registerProgressCallback();
      DialogManager.getInstance().setProgress(values[0]);
      if (!progressShown && values[0] > 1) {
        DialogManager.getInstance().setProgressCancelable(true);
        progressShown = true;
      }
    }
  }

  private static void logFailure(Throwable throwable) {
    // Errors from the model preparation chain are only logged at verbose level.
    Log.verboseCallSite(throwable.toString());
  }

  ///region Listener
  private TouchDownListener touchDownListener;
  private TouchMoveListener touchMoveListener;
  private TouchUpListener touchUpListener;

  private class TouchDownListener implements GestureDispatcher.PressListener {
    @Override public void onPress(float x, float y) {
      // Starts a new gesture only inside an editing session: the seed and stroke are reset, and
      // the press point becomes the path's first point.
      if (currentStep != null && view != null) {
        if (stateListener != null) {
          stateListener.onStart();
        }
        touchDown = true;
        lastPoint = null;
        cursorPosition = null;
        editTimestamp = 0;
        // Refresh fill seed mode
        seedMode = SEED_MODE_FIRST;
        // Clean old path
        strokePath.reset();
        onCursorMoved(x, y);
      }
    }
  }

  private class TouchMoveListener implements GestureDispatcher.DragListener {
    @Override public void onDrag(float x, float y) {
      // Each drag point goes through the same 2-pixel filter in onCursorMoved as the press.
      if (currentStep != null && view != null) {
        onCursorMoved(x, y);
      }
    }
  }

  private class TouchUpListener implements GestureDispatcher.ReleaseListener {
    @Override public void onRelease(float x, float y) {
      // The overlay is hidden on every release, before the session check.
      recycleTordeDex();
      if (currentStep == null || view == null) return;
      if (touchDown) {
        touchDown = false;
        lastPoint = null;
        if (drawBitmap != null) {
          synchronized (bufferLock) {
            // The final lineTo reaches the release point and closes the gap left by the trailing
            // quadTo. The stroke is then drawn into the committed mask with brushPaint.
            StrokePoint point = screenToBufferPoint(x, y);
            if (point != null) {
              strokePath.lineTo(point.x, point.y);
              Canvas drawCanvas = new Canvas(drawBitmap);
              drawCanvas.drawPath(strokePath, brushPaint);
            }
          }
          flushPendingView();
        }
        cursorPosition = null;
        // The preview gets a copy only when it differs from the committed mask.
        if (previewBitmap == null || previewBitmap.sameAs(drawBitmap)) {
          // Do nothing
        } else {
          previewCanvas.drawBitmap(drawBitmap, 0, 0, null);
          refreshViews();
        }
        // Add strokes are always recorded; a delete stroke is recorded only when the current step
        // is itself a stroke, so erasing right after the head or a fill adds no step. The new step
        // shares the current file and keeps its image id. It stores a copy of the path with the
        // current width and blur, and the redo branch is dropped.
        if (currentStep.hasPathData() ||
            brushState != brushMode.DEL_BRUSH_STATE) {
          // Push the stroke as a new undo step
          EditStep newStep = new EditStep.EditStepBuilder()
              .setId(currentStep.stepId)
              .setFeather(computeBlurRadius(brushScale))
              .setBrushMode(brushState)
              .setCachePath(currentStep.cachePath)
              .setPrevious(currentStep)
              .setRadius(brushPaint.getStrokeWidth())
              .setPath(new Path(strokePath))
              .build();
          releaseSteps(currentStep.next);
          currentStep.next = newStep;
          currentStep = newStep;
        }
        strokePath.reset();
        cursorPath.reset();

        if (effectPanel != null) {
          effectPanel.setButtonsEnabled(
              isActionEnabled("Undo"),
              isActionEnabled("Undo"),
              isActionEnabled("Redo"),
              false
          );
          effectPanel.refreshBrushState();
          effectPanel.refreshButtonState();
        }
        if (stateListener != null) {
            stateListener.onEnd();
        }
      }
    }

  }
  ///endregion

}
