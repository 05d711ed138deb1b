/*
 * Runs the photo editor's background-replacement panel as a fragment. It lists background images
 * and solid colors in one RecyclerView, which swaps between two adapters, and it writes the chosen
 * item into the shared edit state as a BackgroundState. It then re-renders the image through
 * beautifier tasks and lets the user refine the cutout mask with brush and eraser strokes. A
 * typical tap runs selectItemAt, then a download or mask auto-detection when needed, then
 * applyItem or applyColor, then updatePreview, which saves the result and refreshes undo and redo.
 * The mask fields (sourceImage, maskHelper, maskName, lastMaskName) are shared by worker and UI
 * callbacks, and generateMask does nothing until onSourceLoaded has loaded the source image.
 * Back-button actions are registered with the activity and tracked in backStack; onDestroy pops
 * every one of them, and leaving the panel goes through backWithMode and applyState.
 */
package app.background;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.activity.BackgroundPickerActivity;
import com.torletro.youcammakeup.activity.EditViewActivity;
import com.torletro.youcammakeup.activity.LibraryPickerActivity;
import com.torletro.youcammakeup.camera.panel.paging.BackgroundAdapter;
import com.torletro.youcammakeup.camera.panel.paging.BackgroundItem;
import com.torletro.youcammakeup.clflurry.BackgroundRemovalEvent;
import com.torletro.youcammakeup.database.ymk.background.BackgroundInfo;
import com.torletro.youcammakeup.database.ymk.background.BackgroundMetadata;
import com.torletro.youcammakeup.database.ymk.background.BackgroundUsageType;
import com.torletro.youcammakeup.database.ymk.types.CategoryType;
import com.torletro.youcammakeup.kernelctrl.panzoomviewer.GLPanZoomView;
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.torletro.youcammakeup.kernelctrl.GestureDispatcher;
import com.torletro.youcammakeup.kernelctrl.PeltaRelBrushHandler;
import com.torletro.youcammakeup.kernelctrl.ImageBufferHelper;
import com.torletro.youcammakeup.kernelctrl.MaskHelper;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.BeautifierEditCenter;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper;
import com.pf.common.network.DownloadTask;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateChangedEvent;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo;
import com.torletro.youcammakeup.kernelctrl.status.SessionManager;
import com.torletro.youcammakeup.kernelctrl.status.SessionState;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.torletro.youcammakeup.masteraccess.Exporter;
import com.torletro.youcammakeup.setting.StoreProvider;
import com.torletro.youcammakeup.template.MakeupItemId;
import com.torletro.youcammakeup.unit.BusySession;
import com.torletro.youcammakeup.unit.MoreButtonController;
import com.torletro.youcammakeup.unit.ScrollUtils;
import com.torletro.youcammakeup.unit.background.BackgroundOrderUnit;
import com.torletro.youcammakeup.unit.sku.SkuPanel;
import com.torletro.youcammakeup.utility.BackgroundColors;
import com.torletro.youcammakeup.utility.CacheImageStore;
import com.torletro.youcammakeup.utility.DownloadUseUtils;
import com.torletro.youcammakeup.utility.RotatingItemAnimator;
import com.torletro.youcammakeup.utility.deeplab.ModelHelper;
import com.torletro.youcammakeup.utility.iap.IAPInfo;
import com.torletro.youcammakeup.utility.iap.IAPStruct;
import com.torletro.youcammakeup.utility.iap.IAPWebStoreHelper;
import com.torletro.youcammakeup.widgetpool.toolbar.MakeupMenuBottomToolbar;
import com.torletro.youcammakeup.widgetpool.toolbar.TopToolBar;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.android.PackageUtils;
import com.pf.common.io.IO;
import com.pf.common.network.DownloadKey;
import com.pf.common.utility.Bitmaps;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.ImageUtils2;
import com.pf.common.utility.Log;
import com.pf.common.utility.ResourceUtils;
import com.pf.common.utility.StringUtils;
import com.pf.ymk.model.BeautyMode;

import app.multilayer.ImageBufferCallback;
import app.multilayer.IntentLauncher;
import common.SchedulerPool;


import app.makeup.edit.EditSessionHolder;

import com.pf.common.rx.ErrorHandler;
import eu.davidea.flexibleadapter.FlexibleAdapter;

import futures.FutureUtils;
import futures.TaskCallback;

import redo.RedoTask;
import task.UndoTask;

import io.reactivex.internal.observers.CallbackCompletableObserver;

import eu.davidea.flexibleadapter.items.IFlexible;

import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Stack;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import io.reactivex.Single;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadMakeupHelper;
import com.pf.common.network.NetworkTaskManager;
import com.torletro.youcammakeup.database.ymk.makeup.MakeupItemMetadata;
import java.util.Collections;

import app.launcher3.MediaStoreColumns;

import color.items.ColorItem;
import color.items.ColorItemBase;
import color.items.TransparentItem;

import app.colorpicker.ColorPickerFragment;
import app.colorpicker.EditingSessionPanel;

import io.reactivex.functions.Function;

import lib.paging.PagingUtils;

import threading.NamedThreadFactory;
import threading.ThreadPool;

import app.context.PfCommon;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;
import io.reactivex.Completable;
import io.reactivex.CompletableSource;

/**
 * Serves as the paging data loader and page callback for the background list, and as a press,
 * release and drag listener whose gestures become mask strokes while the eraser view is open.
 */
public class BackgroundPanel extends EditingSessionPanel
    implements PagingUtils.DataLoader<String, BackgroundItem.BaseBackgroundItem>,
        PagingUtils.PageCallback<String, BackgroundItem.BaseBackgroundItem>,
        GestureDispatcher.PressListener, GestureDispatcher.ReleaseListener, GestureDispatcher.DragListener {
  /**
   * One view shared by both tabs; showRecentPanel and showColorPanel swap its adapter, and
   * getSkuPanelState reads which one is attached.
   */
  public RecyclerView recyclerView;
  /**
   * Adapter for the background tab; built in setupRecycler and fed by load() through
   * buildPageObservable.
   */
  public BackgroundAdapter<?> adapter;
  /**
   * Adapter for the solid-color tab. Positions 0, 1 and 2 are the none, picker and transparent
   * entries, as applyColorOrSticker shows.
   */
  public BackgroundColorPaletteAdapter<?> colorAdapter;

  /** The panel's members as its listener classes reach them. */
  public static BackgroundAdapter<?> getBackgroundAdapter(BackgroundPanel panel) {
    return panel.adapter;
  }

  public static BackgroundColorPaletteAdapter<?> getColorAdapter(BackgroundPanel panel) {
    return panel.colorAdapter;
  }

  /**
   * Replaces the pending selection that itemUpdateListener consumes when the next page of items
   * arrives.
   */
  public static void setSelection(BackgroundPanel panel, SelectedBackground selection) {
    panel.selection = selection;
  }

  public static void selectItem(BackgroundPanel panel, int position, BackgroundItem item) {
    panel.selectItemAt(position, item);
  }

  /**
   * Forwards to prefetchItems; despite its name it downloads items past the visible range rather
   * than selecting them.
   */
  public static void selectRange(BackgroundPanel panel, int lastVisiblePosition, int prefetchCount, FlexibleAdapter adapter) {
    panel.prefetchItems(lastVisiblePosition, prefetchCount, adapter);
  }

  public static void applyColorOrMask(BackgroundPanel panel, int position) {
    panel.applyColorOrSticker(position);
  }

  public static void applyMaskGuid(BackgroundPanel panel, String key) {
    panel.applyMaskName(key);
  }
  /**
   * The two tab labels; the active tab is drawn in the theme color and the other in black.
   */
  public TextView backgroundTab;
  public TextView colorTab;
  public ConstraintLayout sizeGroupLayout;
  public ConstraintLayout toolGroupLayout;
  public View editView;
  /**
   * Created in onSourceLoaded and null until the source bitmap has loaded, so stroke and size
   * handlers depend on that load having finished.
   */
  public MaskHelper maskHelper;
  /**
   * Set from isMaskApplied before a preview and cleared when the preview finishes;
   * hasUnsavedChanges returns it.
   */
  public boolean useMask;
  /**
   * Cache name of the mask the current background state uses; it is stored into every new
   * BackgroundState this panel builds.
   */
  public String maskName;
  /**
   * Source image decoded from the session's source file; generateMask returns early while it is
   * null.
   */
  public ImageBufferWrapper sourceImage;
  /**
   * Mask name saved before the eraser view opens, so reenterEditing can restore it. An empty value
   * makes getCurrentMaskName fall back to the default mask name.
   */
  public String lastMaskName = "";
  /**
   * Set by applyColor and cleared when the color preview task completes; while it is set,
   * onColorChanged drops changes that are not a drag-up.
   */
  public boolean previewing;
  public View bottomToolbar;
  public View featureRoomArea;

  public MoreButtonController moreButtonController;

  public ColorPickerFragment colorPickerPanel;
  /**
   * Holds the last container height seen by onContainerLayoutChange, which calls updateLayout only
   * when that height changes.
   */
  public int lastWidth = 0;

  /**
   * Created in onActivityCreated with one core thread and one maximum thread; getExecutor exposes
   * it.
   */
  public ThreadPoolExecutor executor;
  /**
   * The undo and redo buttons are found in setupTopBar, and updateUndoRedoState needs them set
   * before it runs.
   */
  public View undoButton;
  public View redoButton;

  /**
   * Hides the activity's top-bar back and export buttons as soon as the panel is constructed;
   * onDestroy makes them visible again.
   */
  public BackgroundPanel() {
    Globals.getInstance().getEditViewActivity().findViewById(R.id.topToolBarBackBtn).setVisibility(View.GONE);
    Globals.getInstance().getEditViewActivity().findViewById(R.id.topToolBarExportBtn).setVisibility(View.GONE);
  }

  /**
   * Shows a busy indicator with no delay, then asks ModelHelper to download the segmentation
   * models and run the detection function. The download-result lambda restarts autoDetectMask with
   * the same callback when it receives true. The final runnable closes the busy session and then
   * runs the callback.
   */
  @SuppressLint("WrongThread")
  public void autoDetectMask(Runnable callback) {
    FragmentActivity activity = getEditViewActivity();
    if (!ConditionalGuards.isActivityAlive(activity)) {
      return;
    }

    BusySession session = showBusyIndicatorDelayed(0L, 0);
    Log.d(TAG, "autoDetectMask start");
    subscribe(ModelHelper.downloadModelsThenRun(
      activity.getSupportFragmentManager(),
      activity,
      b -> onDownloadResult(callback, b),
      createDetectFuture(),
      () -> onAutoDetectEnd(session, callback)));
  }

  /**
   * Returns the guid of the background in the edit state, or null when no background is set, which
   * the panel treats as the original background.
   */
  @Nullable
  public String getCurrentGuid() {
    AbstractMakeupState.BackgroundState state = getDataEditState().getBackgroundState();
    if (state != null) {
      return state.getBackground().guid;
    }
    return null;
  }

  /**
   * Queues the custom image as a changed selection and sets skipNextUpdate, so the next
   * onRefreshPanel returns without reloading and the queued selection is kept.
   */
  public void setCustomImageSelection() {
    selection = new SelectedBackground(CUST_IMG_GUID_CUSTOM, true);
    skipNextUpdate = true;
  }

  /**
   * True only when the activity is alive, was launched by an intent, and the "Type" or "SkuType"
   * extra equals "background_filter" ignoring case. A missing extra becomes the text "null"
   * through String.valueOf, which does not match.
   */
  public final boolean isBackgroundFilterMode() {
    EditViewActivity editViewActivity = getEditViewActivity();
    if (!ConditionalGuards.isActivityAlive(editViewActivity)) {
      return false;
    }
    if (!editViewActivity.isLaunchedByIntent()) {
      return false;
    }
    Intent intent = editViewActivity.getIntent();
    if (intent == null) {
      return false;
    }
    String extraBackendType = intent.getStringExtra("Type");
    String extraSkuType = intent.getStringExtra("SkuType");
    return "background_filter".equalsIgnoreCase(String.valueOf(extraBackendType))
        || "background_filter".equalsIgnoreCase(String.valueOf(extraSkuType));
  }

  /**
   * A selection request waiting for the list to load. When changed is true the item is applied,
   * not just highlighted; see itemUpdateListener and selectGuid.
   */
  public static class SelectedBackground {
    public String guid;
    public boolean changed;

    public SelectedBackground(String guid, boolean changed) {
      this.guid = guid;
      this.changed = changed;
    }
  }

  /**
   * Cleared to null by itemUpdateListener once the requested item is found, and for positions
   * above 0 once it is also downloaded. Until then every item update retries it.
   */
  public SelectedBackground selection;
  /**
   * One-shot flag that makes the next onRefreshPanel return without reloading pages.
   */
  public boolean skipNextUpdate;

  /**
   * Reads the session's current image buffer on the io scheduler and continues on the main thread
   * in applyNewState. If the read fails, the error goes to the default handler and doAfterDestroy
   * is not run. The disposable is tied to the activity.
   */
  public final void applyStateAsync(final ImageStateInfo info, final SessionManager session, final boolean skipPrepare, final Runnable doAfterDestroy) {
    getEditViewActivity().addDisposable(
        Single.fromCallable(() -> getWrapper(session))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                wrapper -> applyNewState(info, skipPrepare, session, doAfterDestroy, wrapper),
                ErrorHandler.DEFAULT));
  }

  /**
   * Builds a GLOBAL image state that keeps the face, landmark, skin and rotation data from info
   * but takes its size from the buffer actually being saved. The transparent flag is true only
   * when a background is set and it has a transparent color. SessionLoadTask receives the result
   * of the asynchronous save.
   */
  public final void applyNewState(ImageStateInfo info, boolean skipPrepare, SessionManager session, Runnable doAfterDestroy, ImageBufferWrapper wrapper) {
    final EditSessionHolder editSession = info.getEditStateHolder();
    AbstractMakeupState.BackgroundState backgroundState = editSession.getMakeupState().getBackgroundState();
    boolean isTransparent = backgroundState != null && backgroundState.getBackground().hasTransparentColor();
    ImageStateInfo newInfo = ImageStateInfo.builder()
      .setImageId(info.imageId)
      .setWidth(wrapper.getWidth())
      .setHeight(wrapper.getHeight())
      .setRotation(info.rotation)
      .setFaces(info.getFaces())
      .setRoiRect(info.getRoiRect())
      .setAlignData(info.getAlignData())
      .setEyeData(info.getEyeData())
      .setFaceIndex(info.faceIndex)
      .setLandmarks(info.getLandmarks())
      .setEditSession(editSession)
      .setSkinData(info.getSkinData())
      .setType(ImageStateInfo.Type.GLOBAL)
      .setTransparentBackground(isTransparent)
      .build();
    FutureUtils.addCallback(
      StatusManager.getInstance().saveImageStateAsync(newInfo, wrapper),
      new SessionLoadTask(this, skipPrepare, session, doAfterDestroy));
  }

  public static ImageBufferWrapper getWrapper(SessionManager session) {
    return session
        .getCurrentState()
        .getImageBuffer();
  }

  /**
   * Touch interceptor for the background adapter; it reaches back into this panel through the
   * static helpers above.
   */
  public final BackgroundAdapter.ItemTouchInterceptor pagingCallback = new BackgroundTouchListener(this);

  /**
   * Downloads up to prefetchCount items after the last visible one, so nearby rows are ready
   * before they scroll in. Only database items that are not yet downloaded are fetched, and with
   * false so they are not applied when they finish.
   */
  public final void prefetchItems(int lastVisiblePosition, int prefetchCount, final FlexibleAdapter adapter) {
    // Example: lastVisiblePosition 5 and prefetchCount 3 check positions 6, 7 and 8, stopping
    // early at the item count. A negative lastVisiblePosition, such as -1 when nothing is visible,
    // skips the loop.
    for (int current = 1; current <= prefetchCount && lastVisiblePosition >= 0; ++current) {
      int target = lastVisiblePosition + current;
      if (target >= adapter.getItemCount()) {
        break;
      }
      IFlexible item = adapter.getItem(target);
      if (item instanceof BackgroundItem.DatabaseBackgroundItem) {
        BackgroundItem.DatabaseBackgroundItem bgItem = (BackgroundItem.DatabaseBackgroundItem) item;
        if (!bgItem.isDownloaded()) {
          downloadItem(bgItem, false);
        }
      }
    }
  }

  /**
   * Highlights the background-tab row that matches the edit state. The checks run in order: no
   * background selects position 0, a transparent image state selects position 2, color mode maps
   * the color back to a built-in guid, and any other guid selects its own row.
   */
  public final void updateSelectionFromState() {
    ImageStateInfo info = StatusManager.getInstance().getImageStateInfo(StatusManager.getInstance().getImageId());
    if (getCurrentGuid() == null) {
      selectPosition(0, true);
    } else if (info != null && info.isTransparentBackground()) {
      selectPosition(2, true);
    } else if (isColorMode()) {
      // Finds the first built-in guid whose hex value equals the current color. If no built-in
      // entry uses that color, the selection is cleared rather than pointing at a wrong row.
      String color = BackgroundColors.toHexColor(getCurrentGuid());
      String id = BackgroundColors.BACKGROUND_COLORS_BY_GUID.entrySet().stream()
              .filter(e -> color.equals(e.getValue()))
              .map(Map.Entry::getKey)
              .findFirst()
              .orElse(null);
      if (id != null) {
        selectPosition(adapter.indexOf(id), true);
      } else {
        adapter.clearSelection();
      }
    } else {
      String guid = getCurrentGuid();
      selectPosition(adapter.indexOf(guid), true);
    }
  }

  /**
   * Mirrors updateSelectionFromState for the color palette. Because && binds tighter than ||,
   * position 2 is chosen when the image state is transparent or when the guid itself is a
   * transparent color.
   */
  public void updateColorSelection() {
    ImageStateInfo info = StatusManager.getInstance().getImageStateInfo(StatusManager.getInstance().getImageId());
    if (getCurrentGuid() == null) {
      selectPanelItem(0, true);
    } else if (info != null && info.isTransparentBackground() || BackgroundColors.isTransparentColor(getCurrentGuid())) {
      selectPanelItem(2, true);
    } else if (!isColorMode()) {
      // Outside color mode the guid may be a built-in color background, whose palette key comes
      // from the guid map; in color mode the guid's hex text is the key.
      String id = BackgroundColors.BACKGROUND_COLORS_BY_GUID.get(getCurrentGuid());
      if (id != null) {
        selectPanelItem(colorAdapter.indexOfKey(id), true);
      } else {
        // -1 leaves no palette entry highlighted.
        colorAdapter.setSelectedPosition(-1);
      }
    } else {
      String color = BackgroundColors.toHexColor(getCurrentGuid());
      selectPanelItem(colorAdapter.indexOfKey(color), true);
    }
  }

  /**
   * True only when a background is set and its sticker is a single color; no background counts as
   * false.
   */
  public boolean isColorMode() {
    AbstractMakeupState.BackgroundState state = getDataEditState().getBackgroundState();
    if (state != null) {
      return state.getBackground().isStickerTypeSingleColor();
    }
    return false;
  }

  /**
   * Position 0 is the original background, so the eraser button is enabled only for positive
   * positions; -1, meaning not found, also disables it.
   */
  public final void selectPosition(int position, boolean forceScroll) {
    adapter.setSelectedPosition(position);
    if (forceScroll) {
      ScrollUtils.scrollIntoView(recyclerView, position);
    }
    setEraserButtonEnabled(position > 0);
  }

  /**
   * Scrolls the shared recycler, which must be showing colorAdapter for the position to refer to
   * the right item.
   */
  public void selectPanelItem(int position, boolean forceScroll) {
    if (forceScroll) {
      ScrollUtils.scrollIntoView(recyclerView, position);
    }
    colorAdapter.setSelectedPosition(position);
    setEraserButtonEnabled(position > 0);
  }

  /**
   * Called once from onActivityCreated. A non-null guid means getBackgroundState is non-null,
   * since getCurrentGuid reads the guid from it.
   */
  public final void restoreSelection() {
    if (getCurrentGuid() == null) {
      return;
    }
    if (getDataEditState().getBackgroundState().getBackground().hasTransparentColor()) {
      selectPosition(2, true);
    } else if (!isColorMode() && !isInBuiltBackground(getCurrentGuid())) {
      updateSelectionFromState();
    } else {
      showColorPanel();
    }
  }

  /**
   * Makes the tabs match the edit state after undo or redo. It uses the same four-way choice as
   * onImageStateChanged, but also switches tabs for the no-background case.
   */
  public final void refreshPanel() {
    if (getCurrentGuid() == null) {
      showRecentPanel();
      selectPosition(0, true);
    } else if (getDataEditState().getBackgroundState().getBackground().hasTransparentColor()) {
      showRecentPanel();
      selectPosition(2, true);
    } else if (isColorMode()) {
      showColorPanel();
      updateColorSelection();
    } else {
      showRecentPanel();
      updateSelectionFromState();
    }
  }

  /**
   * Pushed as the back action while the color picker is open; it shows the session's current
   * image, closes the picker and restores the compare button and room area.
   */
  public final void finishApply() {
    applyCurrentSessionImage();
    removeColorPickerPanel();
    showCompareButtonAndRoom();
  }

  /**
   * Puts the session's current buffer into the view engine under the image id, then previews the
   * source state's beautify settings over it.
   */
  public final void applyCurrentSessionImage() {
    SessionManager session = StatusManager.getInstance().getSessionManager(StatusManager.getInstance().getImageId());
    ImageBufferWrapper wrapper = session.getCurrentState().getImageBuffer();
    ViewEngine.getInstance().putImageBuffer(StatusManager.getInstance().getImageId(), wrapper);
    getEditViewActivity().setPreviewResult(session.getSourceState().getBeautifySetting(), false);
  }

  /**
   * Reloads both adapters unless skipNextUpdate asks to skip exactly one refresh.
   */
  @Override
  public void onRefreshPanel() {
    if (skipNextUpdate) {
      skipNextUpdate = false;
      return;
    }
    subscribe(
        buildPageObservable().subscribe(Functions.EMPTY_ACTION, ErrorHandler.DEFAULT));
  }

  /**
   * Turns a requested template into a pending selection and reloads pages so itemUpdateListener
   * can apply it. A null template does nothing.
   */
  @Override
  public Completable createPanelHandler(MakeupItemId template) {
    AbstractMakeupState.BackgroundState state = getDataEditState().getBackgroundState();
    if (template != null) {
      // Example: with no background state, an empty category gives changed=false and "X" gives
      // true; with a state whose guid is "X", category "X" gives false.
      boolean changed = !(state == null
          ? TextUtils.isEmpty(template.getCategory())
          : TextUtils.equals(template.getCategory(), state.getBackground().guid));
      // An empty category maps to the original-background entry.
      String guid = !TextUtils.isEmpty(template.getCategory()) ? template.getCategory() : CUST_IMG_GUID_DEFAULT;
      selection = new SelectedBackground(guid, changed);
      return buildPageObservable();
    }
    return Completable.complete();
  }

  /**
   * Non-subscribers who have a premium item, or any color, selected are sent to the subscription
   * page and the panel stays open. Otherwise filter mode applies and closes the edit view, and
   * normal mode applies and hides the panel.
   */
  public final void onApplyClicked(View unused) {
    EditViewActivity activity = getEditViewActivity();
    if (!IAPInfo.getInstance().isSubscribed() && canSelectItem() && ConditionalGuards.isActivityAlive(activity)) {
      activity.showSubscriptionPage(null, true);
      return;
    }
    if (isBackgroundFilterMode()) {
      backWithMode(true, false, this::closeEditView);
    } else {
      hideBackgroundPanel(true, false);
    }
  }

  /**
   * Runs backWithMode with no follow-up; needCheck is passed on as isApply.
   */
  public void hideBackgroundPanel(boolean needCheck, boolean skipPrepare) {
    backWithMode(needCheck, skipPrepare, null);
  }

  /**
   * Tells the activity the background filter was applied; runs after the panel has been applied
   * and removed in filter mode.
   */
  public final void closeEditView() {
    EditViewActivity activity = getEditViewActivity();
    if (activity != null) {
      activity.onBackgroundFilterApplied();
    }
  }

  /**
   * The panel's base back action, pushed by setupBackAction: leaves without a manual apply.
   */
  public final void applyAndHide() {
    hideBackgroundPanel(false, false);
  }

  /**
   * Closes the busy indicator before running the optional follow-up.
   */
  public static void closeAndRun(BusySession session, Runnable cb) {
    session.close();
    if (cb != null) {
      cb.run();
    }
  }

  /**
   * Returns whether the selection counts as premium. Color mode counts as premium and no
   * background does not; otherwise the listed item at the guid's position decides.
   */
  public final boolean canSelectItem() {
    if (isColorMode()) {
      return true;
    }
    if (getCurrentGuid() == null) {
      return false;
    }
    String guid = getCurrentGuid();
    BackgroundAdapter<?> backgroundAdapter = adapter;
    return backgroundAdapter.getItem(backgroundAdapter.indexOf(guid)).isPremium();
  }

  /**
   * In filter mode, closing leaves without applying and then reports a cancel to the activity.
   */
  public final void onCloseClicked(View view) {
    if (isBackgroundFilterMode()) {
      backWithMode(false, false, this::onEditViewDone);
    } else {
      hideBackgroundPanel(false, false);
    }
  }

  public final void onMainTabClick(View tab) {
    showRecentPanel();
  }

  public final void onColorTabClick(View tab) {
    showColorPanel();
  }

  /**
   * Starts with the background tab highlighted, matching setupRecycler, which attaches the
   * background adapter first. Lite builds hide the whole tab area, so only the background list is
   * shown.
   */
  public final void setupTabs() {
    backgroundTab = (TextView) findView(R.id.background_tab);
    colorTab = (TextView) findView(R.id.color_tab);

    backgroundTab.setTextColor(getResources().getColor(R.color.pf_common_widget_app_main_color, null));
    colorTab.setTextColor(Color.BLACK);

    backgroundTab.setOnClickListener(this::onMainTabClick);
    colorTab.setOnClickListener(this::onColorTabClick);

    if (PackageUtils.isLiteBuild()) {
      findView(R.id.tab_area).setVisibility(View.GONE);
    }
  }

  /**
   * Only in filter mode, and only when the current background is not already transparent: queues
   * transparent as a changed selection and reloads pages so itemUpdateListener applies it once its
   * row is ready.
   */
  public final void setupInitialState() {
    if (!isBackgroundFilterMode()) {
      return;
    }
    if (BackgroundColors.isTransparentColor(getCurrentGuid())) {
      return;
    }
    selection = new SelectedBackground(CUST_IMG_GUID_TRANSPARENT, true);
    subscribe(
      buildPageObservable()
        .subscribe(Functions.EMPTY_ACTION, ErrorHandler.DEFAULT));
  }

  /**
   * Loads both adapters in parallel on the paging scheduler and observes on the main thread. The
   * result completes when both loads finish and fails on the first error. The background adapter
   * is told whether to include a custom-image row.
   */
  public final Completable buildPageObservable() {
    return Completable.mergeArray(adapter.loadItems(hasCustomBackground()), colorAdapter.loadColors())
        .subscribeOn(SchedulerPool.PAGING)
        .observeOn(AndroidSchedulers.mainThread());
  }

  /**
   * Only the height is compared. updateLayout changes the container's layout params, which
   * triggers another layout change, and the equality check ends that cycle once the height stops
   * changing.
   */
  public final void onContainerLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
    int height = bottom - top;
    if (height == lastWidth) {
      return;
    }
    lastWidth = height;
    updateLayout();
  }

  /**
   * Touch handler for palette items; it calls back through applyColorOrMask and the other static
   * helpers.
   */
  public BackgroundColorPaletteAdapter.TouchHandler colorPagingCallback = new ColorTouchListener(this);

  /**
   * The container may be absent from the layout, in which case no listener is added.
   */
  public final void setupLayoutListener() {
    View container = findView(R.id.cancelRenewReminderContainer);
    if (container == null) {
      return;
    }
    container.addOnLayoutChangeListener(this::onContainerLayoutChange);
  }

  /**
   * Kept as fields so every child shares the same listener instance.
   */
  public final View.OnClickListener toolClickListener = this::onToolClicked;
  public final View.OnClickListener undoClickListener = this::onUndoClicked;
  public final View.OnClickListener redoClickListener = this::onRedoClicked;
  public final View.OnClickListener sizeClickListener = this::onSizeClicked;

  /**
   * Wires every child of the tool group. Eraser starts highlighted, but only the highlight is set
   * here; the mask helper's brush mode is changed by onToolClicked.
   */
  public final void setupToolGroup() {
    toolGroupLayout = (ConstraintLayout) findView(R.id.toolGroupLayout);
    for (int i = 0; i < toolGroupLayout.getChildCount(); ++i) {
      toolGroupLayout.getChildAt(i).setOnClickListener(toolClickListener);
    }

    setActivatedChild(R.id.backgroundEraser, toolGroupLayout);
  }

  /**
   * Highlights the third size button, matching brushSize's default of BRUSH_SIZES[2].
   */
  public final void setupSizeButtons() {
    sizeGroupLayout = (ConstraintLayout) findView(R.id.sizeGroupLayout);
    for (int i = 0; i < sizeGroupLayout.getChildCount(); ++i) {
      sizeGroupLayout.getChildAt(i).setOnClickListener(sizeClickListener);
    }

    setActivatedChild(R.id.drawSize3, sizeGroupLayout);
  }

  /**
   * Maps the five size buttons to BRUSH_SIZES indexes 0 to 4. An unknown id leaves size at 0, so
   * only the highlight changes and the brushes keep their size.
   */
  public final void onSizeClicked(View v) {
    int size = 0;
    switch (v.getId()) {
      case R.id.drawSize1:
        size = PeltaRelBrushHandler.BRUSH_SIZES[0];
        break;
      case R.id.drawSize2:
        size = PeltaRelBrushHandler.BRUSH_SIZES[1];
        break;
      case R.id.drawSize3:
        size = PeltaRelBrushHandler.BRUSH_SIZES[2];
        break;
      case R.id.drawSize4:
        size = PeltaRelBrushHandler.BRUSH_SIZES[3];
        break;
      case R.id.drawSize5:
        size = PeltaRelBrushHandler.BRUSH_SIZES[4];
        break;
      default:
        break;
    }
    if(size > 0) {
      // setBrushSize updates the on-screen size indicator; the mask helper needs the same size for
      // its strokes.
      setBrushSize(size);
      maskHelper.setBrushSize(size);
    }
    setActivatedChild(v.getId(), sizeGroupLayout);
  }

  /**
   * Brush adds to the mask and eraser removes from it. Reset switches back to adding, drops the
   * edited mask key by rebuilding the state from the background alone, regenerates the default
   * mask on io, and then previews it on the main thread.
   */
  public final void onToolClicked(View v) {
    setActivatedChild(v.getId(), toolGroupLayout);

    int id = v.getId();
    if (id == R.id.backgroundBrush) {
      maskHelper.setBrushMode(MaskHelper.BrushMode.ADD_BRUSH_STATE);
    } else if (id == R.id.backgroundEraser) {
      maskHelper.setBrushMode(MaskHelper.BrushMode.DEL_BRUSH_STATE);
    } else if (id == R.id.backgroundReset) {
      maskHelper.setBrushMode(MaskHelper.BrushMode.ADD_BRUSH_STATE);
      if (getDataEditState().getBackgroundState() != null) {
        AbstractMakeupState.BackgroundState currentState =
            new AbstractMakeupState.BackgroundState(getDataEditState().getBackgroundState().getBackground());
        getDataEditState().setBackgroundState(currentState);
        maskName = getDefaultMaskName();
        subscribe(Completable.fromRunnable(() -> resetMaskTask())
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(() -> resetMask(), ErrorHandler.DEFAULT));
      }
    }
  }

  /**
   * Previews the regenerated mask with prepare, then finishReset enables Apply and highlights the
   * brush.
   */
  public final void resetMask() {
    useMask = getDataEditState().isMaskApplied();
    updatePreview(getDataEditState(), true, () -> finishReset());
  }

  public final void resetMaskTask() {
    generateMask(maskName, true);
  }

  /**
   * Apply is enabled because a reset counts as an edit that can be committed.
   */
  public final void finishReset() {
    useMask = false;
    setActivatedChild(R.id.backgroundBrush, toolGroupLayout);
    setApplyEnabled(true);
  }

  public final void setEraserButtonEnabled(boolean enabled) {
    findView(R.id.BottomEraserBtn).setEnabled(enabled);
  }

  /**
   * Undo runs on the session's own executor, so it is queued with other session work; the listener
   * then syncs the panel with the restored state.
   */
  public final void onUndoClicked(View v) {
    long sessionId = StatusManager.getInstance().getImageId();
    SessionManager sessionManager = StatusManager.getInstance().getSessionManager(sessionId);
    new UndoTask(sessionManager, createUpdateListener())
      .executeOnExecutor(sessionManager.getExecutor(), new Void[0]);
  }

  public final void onRedoClicked(View v) {
    long sessionId = StatusManager.getInstance().getImageId();
    SessionManager sessionManager = StatusManager.getInstance().getSessionManager(sessionId);
    new RedoTask(sessionManager, createUpdateListener())
      .executeOnExecutor(sessionManager.getExecutor(), new Void[0]);
  }

  /**
   * Shared by undo and redo. On completion it copies the restored session's background state into
   * the edit state, refreshes the tabs, and tells the activity whether a background is now set or
   * removed.
   */
  public final ImageBufferCallback<ImageStateChangedEvent, Void, Void> createUpdateListener() {
    return new ImageBufferCallback<ImageStateChangedEvent, Void, Void>() {
      @Override
      public void onCancelled(Void result) {
      }

      @Override
      public void onComplete(ImageStateChangedEvent result) {
        updateUndoRedoState();
        AbstractMakeupState.BackgroundState backgroundState = result.getSessionState().getMakeupState().getBackgroundState();
        getDataEditState().setBackgroundState(backgroundState);
        refreshPanel();

        EditViewActivity app = getEditViewActivity();
        if (ConditionalGuards.isActivityAlive(app)) {
          if (backgroundState != null) {
            app.onBackgroundApplied();
          } else {
            app.onBackgroundRemoved();
          }
        }
      }

      @Override
      public void onProgressUpdate(Void progress) {
      }
    };
  }

  /**
   * Enables each button from the image session's own undo and redo stacks.
   */
  private final void updateUndoRedoState() {
    long sessionId = StatusManager.getInstance().getImageId();
    SessionManager sessionManager = StatusManager.getInstance().getSessionManager(sessionId);
    undoButton.setEnabled(sessionManager.canUndo());
    redoButton.setEnabled(sessionManager.canRedo());
  }

  /**
   * Finds the edit views first, because setupButtons, setupToolGroup and setupSizeButtons all look
   * up views inside them; the eraser view then starts hidden.
   */
  public final void setupEditView() {
    editView = findView(R.id.background_edit_view);
    bottomToolbar = editView.findViewById(R.id.backgound_toolbar);
    featureRoomArea = findView(R.id.feature_room_area);

    setupButtons();
    setupToolGroup();
    setupSizeButtons();

    setEditViewVisible(false);

    editView.findViewById(R.id.toolBarApplyBtn).setOnClickListener(this::onApplyDone);
    editView.findViewById(R.id.toolBarCloseBtn).setOnClickListener(this::onCloseEditView);
  }

  public final void onCloseEditView(View ignored) {
    popAndGoBack();
  }

  /**
   * Swaps the eraser view with the main panel area. updateLayout is posted so it runs after the
   * new visibility has been laid out and the heights are current. While editing, compare and the
   * bottom bar are disabled.
   */
  public final void setEditViewVisible(boolean show) {
    editView.setVisibility(show ? View.VISIBLE : View.GONE);
    findView(R.id.panel_main_area).setVisibility(show ? View.GONE : View.VISIBLE);
    editView.post(this::updateLayout);

    View container = findView(R.id.cancelRenewReminderContainer);
    if (container != null) {
      if (show) {
        container.setVisibility(View.GONE);
      } else {
        EditViewActivity activity = getEditViewActivity();
        if (ConditionalGuards.isActivityAlive(activity)) {
          activity.refreshSubscriptionReminder();
        }
      }
    }

    EditViewActivity activity = getEditViewActivity();
    if (ConditionalGuards.isActivityAlive(activity)) {
      activity.setCompareEnabled(!show);
      activity.setBottomBarVisibility(show ? View.GONE : View.VISIBLE);
    }
  }

  /**
   * Lifts the reminder container just far enough to clear the eraser toolbars. Example: toolbar
   * 120 + divider 2 + frame 60 = 182 px with a 150 px room gives a margin of 32; a 200 px room
   * gives 0.
   */
  public final void updateLayout() {
    View container = findView(R.id.cancelRenewReminderContainer);
    if (container != null && bottomToolbar != null && featureRoomArea != null) {
      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
      if (editView == null || editView.getVisibility() != View.VISIBLE) {
        params.bottomMargin = 0;
      } else {
        View divider = editView.findViewById(R.id.bg_edit_toolbar_divider);
        View toolbarFrame = editView.findViewById(R.id.bottom_toolbar_frame);
        if (divider != null && toolbarFrame != null) {
          int height = bottomToolbar.getHeight() + divider.getHeight() + toolbarFrame.getHeight();
          int roomHeight = featureRoomArea.getHeight();
          params.bottomMargin = Math.max(0, height - roomHeight);
        }
      }
      container.setLayoutParams(params);
    }
  }

  private static final String TAG = "BackgroundPanel";
  /**
   * Guid of the original-background entry, which is also used for an empty template category.
   */
  private static final String CUST_IMG_GUID_DEFAULT = "default_original_background";
  private static final String CUST_IMG_GUID_TRANSPARENT = "BackGround_transparent";
  /**
   * Guid of the list entry that opens the photo picker.
   */
  private static final String CUST_IMG_GUID_CHOOSE = "PICK_ITEM_BUTTON";
  private static final String CUST_IMG_GUID_CUSTOM = "Background_custom_image";
  /**
   * Matches the third size button highlighted in setupSizeButtons.
   */
  public int brushSize = PeltaRelBrushHandler.BRUSH_SIZES[2];
  /**
   * Holds ids returned by the activity's addRunnableToGate, last pushed first popped; popBackStack
   * removes the matching action from the activity.
   */
  public Stack<Integer> backStack = new Stack<>();

  @Override
  public BeautyMode getBeautyMode() {
    return BeautyMode.BACKGROUND;
  }

  /**
   * Tells the activity the background filter was cancelled.
   */
  public final void onEditViewDone() {
    EditViewActivity activity = getEditViewActivity();
    if (activity != null) {
      activity.onBackgroundFilterCancelled();
    }
  }

  /**
   * Commits the eraser edits: stops taking gestures, applies the current mask with prepare, saves
   * its name into lastMaskName and clears the stroke history. Finally it pops the reenterEditing
   * back action that onEraserStart pushed. updateMaskAsync only posts the work, so the busy
   * session closes before the preview finishes.
   */
  public final void onApplyDone(View v) {
    BusySession session = showBusyIndicator();
    setEditViewVisible(false);
    unregisterListeners();
    updateMaskAsync(maskName, true);
    copyMaskName();
    maskHelper.clearHistory();
    session.close();
    popBackStack();
  }

  public static void onRestoreMaskError(BusySession session, Throwable err) {
    Log.e(TAG, "restoreMaskAsync exception", err);
    session.close();
  }

  /**
   * Posts to the UI thread, so mask callbacks arriving on worker threads can use it.
   */
  public final void updateMaskAsync(String bgMaskName, boolean prepareOutput) {
    PfCommon.runOnUiThread(() -> applyMaskUpdate(bgMaskName, prepareOutput));
  }

  /**
   * Regenerates the current mask without preparing output; it must run on a worker thread, as
   * generateMask requires.
   */
  public final void regenerateMask() {
    generateMask(maskName, false);
  }

  public final void copyMaskName() {
    lastMaskName = maskName;
  }

  /**
   * Uses the mask saved before editing, or the default mask name when none was saved.
   */
  public final String getCurrentMaskName() {
    return TextUtils.isEmpty(lastMaskName) ? getDefaultMaskName() : lastMaskName;
  }

  /**
   * Selects the palette entry whose key equals the given name.
   */
  private void applyMaskName(String newMaskName) {
    colorAdapter.selectByKey(newMaskName);
  }

  /**
   * Reads the saved mask file into the mask helper; buildMaskObservable runs this on io.
   */
  public final void loadMaskFromCache() {
    String loadedMaskName = getCurrentMaskName();
    if (!TextUtils.isEmpty(loadedMaskName)) {
      ByteBuffer buffer = maskHelper.loadMaskFromFile(loadedMaskName);
      maskHelper.setMaskBuffer(buffer);
    }
  }

  /**
   * Database items become a BackgroundState tied to the current mask name. Any other item type,
   * such as the original-background entry, sets the state to null, which removes the background. A
   * database item without background info aborts and leaves the state unchanged.
   */
  public final void applyItem(BackgroundItem item) {
    AbstractMakeupState.BackgroundState backgroundState;
    if (item instanceof BackgroundItem.DatabaseBackgroundItem) {
      BackgroundInfo backgroundInfo = ((BackgroundItem.DatabaseBackgroundItem) item).background;
      if (backgroundInfo == null) {
        Log.w(TAG, "abort save setting and apply since background info is null");
        return;
      }
      backgroundState = new AbstractMakeupState.BackgroundState(backgroundInfo, maskName);
    } else {
      backgroundState = null;
    }

    Log.w(TAG, "set background to edit makeup state and begin update preview. backgroundSetting=" + backgroundState);
    getDataEditState().setBackgroundState(backgroundState);

    updatePreview(getDataEditState(), true, null);
    EditViewActivity activity = getEditViewActivity();
    if (ConditionalGuards.isActivityAlive(activity)) {
      if (backgroundState != null) {
        activity.onBackgroundApplied();
      } else {
        activity.onBackgroundRemoved();
      }
    }
  }

  /**
   * Only applied events are handled. The panel's tab, selection and maskName are taken from the
   * new state, the activity is told whether a background exists, and the mask is rebuilt on io.
   */
  @Override
  public void onImageStateChanged(ImageStateChangedEvent event) {
    super.onImageStateChanged(event);

    if (!event.isApplied()) {
      return;
    }

    SessionState sessionState = event.getSessionState();
    final AbstractMakeupState.BackgroundState backgroundState = sessionState.getMakeupState().getBackgroundState();
    if (backgroundState != null) {
      if (backgroundState.getBackground().hasTransparentColor()) {
        showRecentPanel();
        selectPosition(2, true);
      } else if (isColorMode()) {
        showColorPanel();
        updateColorSelection();
      } else {
        showRecentPanel();
        updateSelectionFromState();
      }
      // The state's key names the mask cache it uses; with no background the default mask name is
      // used.
      maskName = backgroundState.getKey();
    } else {
      selectPanelItem(0, true);
      selectPosition(0, true);
      maskName = getDefaultMaskName();
    }
    Log.d(TAG, "MaskCacheName:" + maskName);

    EditViewActivity activity = getEditViewActivity();
    if (ConditionalGuards.isActivityAlive(activity)) {
      if (backgroundState != null) {
        activity.onBackgroundApplied();
      } else {
        activity.onBackgroundRemoved();
      }
    }
    subscribe(
        Completable.defer(() -> updateMaskFromState(sessionState, event))
            .subscribeOn(Schedulers.io())
            .subscribe(Functions.EMPTY_ACTION, ErrorHandler.DEFAULT));
  }

  /**
   * When neither the new state nor the previous one changed the source image, the existing
   * sourceImage is reused. Otherwise the source bitmap is reloaded first, so the mask is built
   * from the new image.
   */
  public final CompletableSource updateMaskFromState(SessionState sessionState, ImageStateChangedEvent event) {
    if (!sessionState.getSourceInfo().isSourceChanged() && !event.getPreviousState().getSourceInfo().isSourceChanged()) {
      generateMask(maskName, true);
      return Completable.complete();
    }
    return loadCompareBitmap(StatusManager.getInstance().getCurrentSession())
        .flatMapCompletable(this::onBitmapReady);
  }

  /**
   * Decodes the session's source file from the global session path into an ARGB_8888 bitmap on io.
   * A missing session, source state, file name or buffer makes the Single fail with an exception
   * rather than emit null.
   */
  public static Single<Bitmap> loadCompareBitmap(SessionManager outputSession) {
    return Single.fromCallable(new Callable<Bitmap>() {
      @Override
      public Bitmap call() {
        if (outputSession != null && outputSession.getSourceState() != null && outputSession.getSourceState().getFileName() != null) {
          ImageBufferWrapper buffer = ImageBufferHelper.loadImageBuffer(
              StatusManager.getGlobalSessionPath() + "/" + outputSession.getSourceState().getFileName(), false);
          if (buffer != null) {
            Bitmap compareBitmap = Bitmaps.createBitmap((int) buffer.getWidth(), (int) buffer.getHeight(), Bitmap.Config.ARGB_8888);
            buffer.copyToBitmap(compareBitmap);
            return compareBitmap;
          }
        }
        throw new NullPointerException("compare state image buffer is null");
      }
    })
      .subscribeOn(Schedulers.io());
  }

  /**
   * Replaces the source image before regenerating, so the mask matches the reloaded image.
   */
  public final CompletableSource onBitmapReady(Bitmap bitmap) {
    sourceImage = new ImageBufferWrapper(bitmap);
    generateMask(maskName, true);
    return Completable.complete();
  }

  /** The edit screen's viewer the mask is drawn over. */
  public final GLPanZoomView getPreviewView() {
    return getPanZoomView();
  }

  /**
   * Wraps the loaded source and creates the mask helper over the preview view; mask changes come
   * back through onMaskUpdated.
   */
  public final void onSourceLoaded(Bitmap bitmap) {
    sourceImage = new ImageBufferWrapper(bitmap);
    maskHelper = new MaskHelper(StatusManager.getInstance().getImageId(), sourceImage, getPreviewView(),
        (a, b) -> this.onMaskUpdated(a, b));
    if (!needsMaskRegenerate()) {
      subscribe(
          Completable.fromRunnable(() -> regenerateMask())
              .subscribeOn(Schedulers.io())
              .subscribe(Functions.EMPTY_ACTION, ErrorHandler.DEFAULT));
    }
  }

  /**
   * Applies the updated mask to the preview without the prepare step.
   */
  public final void onMaskUpdated(String maskName, ByteBuffer buffer) {
    Log.d(TAG, "onMaskUpdated: " + maskName);
    updateMaskAsync(maskName, false);
  }

  /**
   * Loads the cached mask bitmap for the default name; prepareMask shows it as the detection
   * result.
   */
  public static Bitmap loadModelThumbnail() {
    return ModelHelper.loadCachedMask(getDefaultMaskName(), null);
  }

  /**
   * Uses the current state's mask cache name, falling back to the fixed default file name when the
   * state has none.
   */
  public static String getDefaultMaskName() {
    SessionState state = StatusManager.getInstance().getCurrentSession().getCurrentState();
    if (state != null && !TextUtils.isEmpty(state.getMaskCacheName())) {
      return state.getMaskCacheName();
    }
    return "background_cutout.png";
  }

  // A cached mask is only reused when it matches the current image size.
  public static boolean needsMaskRegenerate() {
    // The cached mask lives in the "deepLabCache" bucket under the default mask name; with no
    // cached file the mask must be regenerated.
    Bitmap bitmap = CacheImageStore.INSTANCE.loadBitmap("deepLabCache", getDefaultMaskName());
    boolean needed = true;
    if (bitmap != null) {
      ImageStateInfo info = StatusManager.getInstance().getOriginalImageInfo(StatusManager.getInstance().getImageId());
      if (bitmap.getWidth() == info.width && bitmap.getHeight() == info.height) {
        needed = false;
      }
      // Only the dimensions are needed, so the bitmap is recycled right after the check.
      bitmap.recycle();
    }
    return needed;
  }

  /**
   * True only when every link from the image state to its background state is present and the
   * background state itself is set.
   */
  public final boolean hasBackgroundSettings(ImageStateInfo info) {
    if (info == null) {
      return false;
    }
    if (info.getEditStateHolder() == null) {
      return false;
    }
    if (info.getEditStateHolder().getMakeupState() == null) {
      return false;
    }
    return info.getEditStateHolder().getMakeupState().getBackgroundState() != null;
  }

  /**
   * Activates the child with the matching id and deactivates all others; an id that matches no
   * child leaves none active.
   */
  public final void setActivatedChild(int id, ConstraintLayout toolGroup) {
    for (int i = 0; i < toolGroup.getChildCount(); ++i) {
      View child = toolGroup.getChildAt(i);
      child.setActivated(id == child.getId());
    }
  }

  /**
   * previewing is set before any async work so that drag updates are held back. With a stale mask
   * cache, detection and the prepare animation run before the color is applied.
   */
  public final void applyColor(int color, boolean needPrepare, boolean needApply, @Nullable final Runnable doAfterColorMask, boolean needSaveSettings) {
    previewing = true;
    if (needsMaskRegenerate()) {
      autoDetectMask(() -> applyColorAfterPrepare(color, needPrepare, needApply, doAfterColorMask, needSaveSettings));
    } else {
      applyColorMask(color, needPrepare, needApply, doAfterColorMask, needSaveSettings);
    }
  }

  /**
   * Waits for the detection animation, loads the cached mask thumbnail on io, shows it and stops
   * the animation on the main thread, then runs the follow-up. Errors are only logged, and the
   * follow-up does not run.
   */
  public final void prepareMask(Runnable doAfterPrepare) {
    subscribe(getEditViewActivity().startDetectAnimation()
        .observeOn(Schedulers.io())
        .andThen(Single.fromCallable(() -> loadModelThumbnail()))
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(bitmap -> applyBitmapAndRun(doAfterPrepare, bitmap),
            err -> onDetectAnimationError(err)));
  }

  public final void applyColorAfterPrepare(int color, boolean needPrepare, boolean needApply, Runnable doAfterPrepare, boolean needSaveSettings) {
    prepareMask(() -> applyColorMaskNow(color, needPrepare, needApply, doAfterPrepare, needSaveSettings));
  }

  public final void applyColorMaskNow(int color, boolean needPrepare, boolean needApply, Runnable doAfterPrepare, boolean needSaveSettings) {
    applyColorMask(color, needPrepare, needApply, doAfterPrepare, needSaveSettings);
  }

  /**
   * Builds a version-3 color background whose guid is the color as eight hex digits. The current
   * mask name is attached, and the new state goes to the edit state before the preview is
   * rendered.
   */
  public final void applyColorMask(int color, boolean needPrepare, boolean needApply, @Nullable final Runnable doAfterColorMask, boolean needSaveSettings) {
    final BusySession session = showBusyIndicator();
    final Runnable doApplyFinish = () -> closeAndRun(session, doAfterColorMask);
    // Example: Color.RED (0xFFFF0000) gives "FFFF0000" and Color.TRANSPARENT gives "00000000".
    String colorStr = String.format("%08X", Integer.valueOf(color));
    BackgroundInfo backgroundInfo = new BackgroundInfo
        .BackgroundInfoBuilder()
        .setVersion(3)
        .setGuid(colorStr)
        .setUsageType(BackgroundUsageType.PURCHASE)
        .setData(BackgroundColors.buildColorStickerJson(colorStr))
        .build();
    AbstractMakeupState.BackgroundState newState = new AbstractMakeupState.BackgroundState(backgroundInfo, maskName);
    if (needSaveSettings) {
      newState.setSaveToSettings();
    }

    getDataEditState().setBackgroundState(newState);
    updatePreviewWithColor(getDataEditState(), needPrepare, needApply, doApplyFinish);
    // The activity hears of the new background only for prepared applies; plain previews do not
    // notify it.
    if (needPrepare) {
      EditViewActivity app = getEditViewActivity();
      if (ConditionalGuards.isActivityAlive(app)) {
        app.onBackgroundApplied();
      }
    }
  }

  /**
   * Handles the picker's add button. It applies and saves the current color, then adds it to the
   * palette and offers it for purchase. Finally it pops the finishApply back action pushed by
   * showColorPicker; the apply itself finishes later.
   */
  private void onAddColor() {
    String guid = getCurrentGuid();
    if (!TextUtils.isEmpty(guid)) {
      String color = BackgroundColors.toHexColor(guid);
      final BusySession session = showBusyIndicator();
      final Runnable doAfterColorAdded = () -> onColorDownloaded(session, color);
      applyColor(Color.parseColor(color), true, true, doAfterColorAdded, true);
    }
    popBackStack();
  }

  private void onDropper() {
  }

  /**
   * Applies and saves the current color. It also adds the color to the palette as selected and
   * starts the purchase flow once the palette entry is ready.
   */
  private void onApply() {
    String guid = getCurrentGuid();
    if (!TextUtils.isEmpty(guid)) {
      String loadedColorCode = BackgroundColors.toHexColor(guid);
      final BusySession session = showBusyIndicator();
      final Runnable doAfterApply = () -> onColorCancelled(session);
      applyColor(Color.parseColor(loadedColorCode), true, true, doAfterApply, true);
      colorAdapter.addCustomColor(loadedColorCode, true, () -> purchaseColorAfterDownload(loadedColorCode));
      showCompareButtonAndRoom();
    }
    popBackStack();
  }

  /**
   * Looks up the palette item by its key and offers it for purchase.
   */
  private void purchaseColorAfterDownload(String guid) {
    ColorItemBase item = colorAdapter.getItem(colorAdapter.indexOfKey(guid));
    purchaseColorItem(item);
  }

  private void onClose() {
    popAndGoBack();
  }

  /**
   * While a previous color preview is still running, only the final drag-up change is applied,
   * which stops rapid picker updates from piling up tasks. Changes are previewed without prepare
   * or apply.
   */
  private void onColorChanged(int color, boolean isFinish, boolean isDragUp, @Nullable Runnable doAfterColorChanged) {
    if (previewing && !isDragUp) {
      return;
    }
    applyColor(color, false, false, doAfterColorChanged, true);
  }

  /**
   * Closes the picker, then adds the color to the palette and refreshes it; the purchase offer
   * runs after the refresh.
   */
  private void onColorDownloaded(BusySession session, String guid) {
    removeColorPickerPanel();
    showCompareButtonAndRoom();
    session.close();
    colorAdapter.addCustomColor(guid, false, null);
    colorAdapter.refreshColor(guid, () -> purchaseColorByKey(guid));
  }

  private void onColorCancelled(BusySession session) {
    removeColorPickerPanel();
    showCompareButtonAndRoom();
    session.close();
  }

  private void purchaseColorByKey(String colorValue) {
    ColorItemBase item = colorAdapter.getItem(colorAdapter.indexOfKey(colorValue));
    purchaseColorItem(item);
  }

  /**
   * Hides the detail and compare buttons and shows the picker fragment. In color mode the picker
   * starts at the current color. The back action pushed here, finishApply, restores the panel if
   * the user goes back.
   */
  public final void showColorPicker() {
    getEditViewActivity().findViewById(R.id.EditViewDetailBtn).setVisibility(View.GONE);
    getEditViewActivity().findViewById(R.id.editingCompareButton).setVisibility(View.GONE);
    getEditViewActivity().setCompareEnabled(false);
    // hide bottom container while showing the color picker panel.
    View container = findView(R.id.cancelRenewReminderContainer);
    if (container != null) {
      container.setVisibility(View.GONE);
    }

    ColorPickerFragment.ColorPickerListener listener = new ColorPickerFragment.ColorPickerListener() {
      @Override
      public void onAddColor() {
        BackgroundPanel.this.onAddColor();
      }

      @Override
      public void onClose() {
        BackgroundPanel.this.onClose();
      }

      @Override
      public void onDropper() {
        BackgroundPanel.this.onDropper();
      }

      @Override
      public void onColorChanged(int color, boolean isFinish, boolean isDragUp, @Nullable Runnable doAfterColorChanged) {
        BackgroundPanel.this.onColorChanged(color, isFinish, isDragUp, doAfterColorChanged);
      }

      @Override
      public void onApply() {
        BackgroundPanel.this.onApply();
      }

      @Override
      public void onHide() {
        BackgroundPanel.this.findView(R.id.feature_room_area).setVisibility(View.GONE);
      }
    };
    colorPickerPanel = new ColorPickerFragment(listener);
    // A transparent image state has no color to preset, so only a log line is written.
    AbstractMakeupState.BackgroundState backgroundState = getDataEditState().getBackgroundState();
    ImageStateInfo currentState = StatusManager.getInstance().getImageStateInfo(StatusManager.getInstance().getImageId());
    if (currentState != null && currentState.isTransparentBackground()) {
      Log.d(TAG, "Current color is transparent.");
    } else if (isColorMode()) {
      String colorCode = BackgroundColors.toHexColor(backgroundState.getBackground().guid);
      try {
        // Color-mode guids are hex color text; a guid that does not parse only logs, and the
        // picker keeps its default color.
        colorPickerPanel.setInitialColor(Color.parseColor(colorCode));
      } catch (Throwable e) {
        Log.d(TAG, "The guid should be a color hash.");
      }
    }
    addFragment(R.id.color_picker_panel, colorPickerPanel);
    pushBackAction(this::finishApply);
  }

  /**
   * Clears the field after removal, so repeated calls do nothing.
   */
  public final void removeColorPickerPanel() {
    ColorPickerFragment panel = this.colorPickerPanel;
    if (panel != null) {
      removeFragment(panel);
      this.colorPickerPanel = null;
    }
  }

  /**
   * Commits asynchronously, unlike addFragment, which uses commitNow so the picker exists as soon
   * as the call returns.
   */
  public final void removeFragment(@NonNull Fragment fragment) {
    final FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
    transaction.remove(fragment);
    transaction.commit();
  }

  public final void addFragment(@IdRes int container, @NonNull Fragment fragment) {
    getParentFragmentManager().beginTransaction().replace(container, fragment).commitNow();
  }

  /**
   * Loads the cached mask on io; reenterEditing observes it on the main thread to close its busy
   * indicator.
   */
  public final Completable buildMaskObservable() {
    return Completable.fromAction(() -> loadMaskFromCache())
        .subscribeOn(Schedulers.io());
  }

  /**
   * Returns early when the background adapter is already attached, so the tab event is not sent
   * twice. Otherwise it highlights the tab, attaches the adapter, shows the more button and
   * re-selects from state.
   */
  public void showRecentPanel() {
    if (recyclerView.getAdapter() instanceof BackgroundAdapter) {
      return;
    }
    int themeColor = getResources().getColor(R.color.pf_common_widget_app_main_color, null);
    backgroundTab.setTextColor(themeColor);
    colorTab.setTextColor(Color.BLACK);
    recyclerView.setAdapter(adapter);
    findView(R.id.moreButtonView).setVisibility(View.VISIBLE);
    updateSelectionFromState();
    backgroundSkuListener.onTabSelected();
  }

  /**
   * The color tab hides the more button, which belongs to the background list.
   */
  public void showColorPanel() {
    if (recyclerView.getAdapter() instanceof BackgroundColorPaletteAdapter) {
      return;
    }
    int themeColor = getResources().getColor(R.color.pf_common_widget_app_main_color, null);
    colorTab.setTextColor(themeColor);
    backgroundTab.setTextColor(Color.BLACK);
    recyclerView.setAdapter(colorAdapter);
    findView(R.id.moreButtonView).setVisibility(View.GONE);
    updateColorSelection();
    colorSkuListener.onTabSelected();
  }

  /**
   * Tapping the already selected entry does nothing. Position 0 removes the background, 1 opens
   * the picker, 2 applies transparent, and any later position applies that item's color. Except
   * for the picker, each path then selects the entry and offers it for purchase through
   * onColorPositionApplied.
   */
  public final void applyColorOrSticker(int position) {
    if (position == colorAdapter.getSelectedPosition()) {
      return;
    }

    final Runnable doApplyFinish = () -> onColorPositionApplied(position);
    ColorItemBase item = colorAdapter.getItem(position);
    switch (position) {
      case 0: {
        getDataEditState().setBackgroundState(null);
        EditViewActivity app = getEditViewActivity();
        if (ConditionalGuards.isActivityAlive(app)) {
          app.onBackgroundRemoved();
        }
        updatePreview(getDataEditState(), true, doApplyFinish);
        break;
      }
      case 1: {
        showColorPicker();
        break;
      }
      case 2: {
        applyColor(Color.TRANSPARENT, true, true, doApplyFinish, false);
        break;
      }
      default: {
        ColorItem ci = (ColorItem) item;
        // A malformed color code only logs; nothing is applied or selected.
        try {
          applyColor(Color.parseColor(ci.getColorCode()), true, true, doApplyFinish, false);
        } catch (Throwable e) {
          Log.d(TAG, "The colorCode format is wrong.");
        }
        break;
      }
    }
  }

  public final void onColorPositionApplied(int position) {
    selectPanelItem(position, true);
    purchaseColorItem(colorAdapter.getItem(position));
  }

  /**
   * Offers the item only to non-subscribers on Google Play builds outside the China store. The
   * thumbnail is built on io and handed to the store preview on the main thread.
   */
  public final void purchaseColorItem(ColorItemBase item) {
    if (!IAPInfo.getInstance().isSubscribed() && !PackageUtils.isNotGooglePlay() && !StoreProvider.CURRENT.isChina()) {
      subscribe(
          Single.fromCallable(() -> buildColorThumbnail(item))
              .subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(f -> sendColorToStore(item, f), ErrorHandler.DEFAULT));
    }
  }

  /**
   * The transparent entry uses the bundled thumbnail; colors become a 100x100 bitmap filled with
   * that color.
   */
  public final String buildColorThumbnail(ColorItemBase item) {
    if (item instanceof TransparentItem) {
      return IAPWebStoreHelper.encodeThumbnail(loadTransparentThumbnail(), true);
    }
    int maxThumbnailSize = 100;
    ColorItem itemData = (ColorItem) item;
    int parseColor = Color.parseColor(itemData.getColorCode());
    Bitmap sourceBitmap = Bitmap.createBitmap(maxThumbnailSize, maxThumbnailSize, Bitmap.Config.ARGB_8888);
    sourceBitmap.eraseColor(parseColor);
    return IAPWebStoreHelper.encodeThumbnail(sourceBitmap, true);
  }

  /**
   * The transparent entry goes to the store under the transparent guid, and colors go under their
   * key derived from the color code.
   */
  public final void sendColorToStore(ColorItemBase item, String thumbnail) {
    IAPStruct.PayloadPreviewInfo previewInfo = new IAPStruct.PayloadPreviewInfo();
    previewInfo.guid = item instanceof TransparentItem
        ? CUST_IMG_GUID_TRANSPARENT
        : BackgroundColors.toKey(((ColorItem) item).getColorCode());
    previewInfo.thumbnail = thumbnail;
    previewInfo.type = "Background";
    previewInfo.backAction = "hide";
    previewInfo.sourceType = "photoedit_background_panel";
    getEditViewActivity().handleIapPreview(previewInfo);
  }

  /**
   * Runs after each item update and applies any pending selection. Position 0 is handled at once.
   * Other positions wait until the item is downloaded, keeping the selection pending so a later
   * update retries. A guid that is not listed just refreshes the eraser button from the current
   * guid.
   */
  public final BackgroundAdapter.ItemsUpdateListener itemUpdateListener = new BackgroundAdapter.ItemsUpdateListener() {
    @Override
    public void onItemsUpdated(List<BackgroundItem.BaseBackgroundItem> infoList) {
      if (selection != null) {
        int position = adapter.indexOf(selection.guid);
        Log.d(TAG, "onItemUpdate. backgroundGuid:" + selection.guid + " position:" + position);
        if (position >= 0 && adapter.getItemCount() > position) {
          if (position == 0) {
            BackgroundItem.BaseBackgroundItem defaultItem = adapter.getItem(position);
            selectPosition(position, true);
            if (selection.changed && defaultItem != null) {
              selectItemAt(position, defaultItem);
            }
            selection = null;
            return;
          }
          BackgroundItem.BaseBackgroundItem item = adapter.getItem(position);
          if (item != null && item.isDownloaded()) {
            scrollToPosition(position);
            selectGuid(selection.guid, selection.changed);
            selection = null;
          }
        } else {
          setEraserButtonEnabled(!TextUtils.isEmpty(getCurrentGuid()));
        }
      }
    }
  };

  /**
   * Puts the row near the left edge with a small offset; negative positions are clamped to 0.
   */
  private void scrollToPosition(int position) {
    RecyclerView view = recyclerView;
    if (view != null && view.getLayoutManager() != null) {
      ((LinearLayoutManager) recyclerView.getLayoutManager())
          .scrollToPositionWithOffset(Math.max(position, 0), ResourceUtils.getDimensionPixels(R.dimen.t2dp));
    }
  }

  /**
   * Changed selections go through the full item path. Unchanged ones are only highlighted,
   * scrolling just when the row is not already visible.
   */
  private void selectGuid(@Nullable String guid, boolean isChanged) {
    if (TextUtils.isEmpty(guid)) {
      return;
    }
    int position = adapter.indexOf(guid);
    BackgroundItem.BaseBackgroundItem item = adapter.getItem(position);
    if (item != null) {
      if (isChanged) {
        selectItemAt(position, item);
      } else {
        selectPosition(position, !ScrollUtils.isPositionHorizontallyShown(recyclerView, position));
      }
    }
  }

  /**
   * Undownloaded database items are downloaded first, and they are applied afterwards only when
   * their guid is not a built-in color. The photo-pick entry opens the background picker with
   * request code 543. Built-in color guids apply their mapped color as a prepared preview without
   * the apply step. Any other item is applied, and premium, custom or transparent database items
   * are offered for purchase.
   */
  public final void selectItemAt(final int position, BackgroundItem item) {
    Map<String, String> colors = BackgroundColors.BACKGROUND_COLORS_BY_GUID;
    boolean selected = colors.containsKey(item.getGuid());
    if (!item.isDownloaded() && item instanceof BackgroundItem.DatabaseBackgroundItem) {
      downloadItem((BackgroundItem.DatabaseBackgroundItem) item, !selected);
    } else if (item.getType() == BackgroundItem.Type.PHOTO_PICK) {
      Log.d(TAG, "enter photo picker");
      Activity activity = getActivity();
      if (ConditionalGuards.isActivityAlive(activity)) {
        Intent intent = new Intent(activity, BackgroundPickerActivity.class);
        intent.putExtra("LibraryPickerActivity_STATE", new LibraryPickerActivity.State());
        activity.startActivityForResult(intent, 543);
      }
    } else if (selected) {
      int color = Color.parseColor(colors.get(item.getGuid()));
      selectPosition(position, true);
      applyColor(color, true, false, null, false);
    } else {
      onItemClick(position, item);
      if (item instanceof BackgroundItem.DatabaseBackgroundItem
          && (item.getType() == BackgroundItem.Type.PREMIUM
              || item.getType() == BackgroundItem.Type.CUSTOM
              || BackgroundColors.isTransparentColor(item.getGuid()))) {
        purchaseItem((BackgroundItem.DatabaseBackgroundItem) item);
      }
    }
  }

  /**
   * With a stale mask cache, items past position 1 detect the mask first and switch to the eraser
   * tool. Positions 0 and 1 are applied directly without detection.
   */
  public final void onItemClick(int position, BackgroundItem item) {
    Log.w(TAG, "item  :" + item.getGuid() + " be clicked, trigger auto detect or apply");
    if (needsMaskRegenerate() && position > 1) {
      autoDetectMask(() -> prepareItem(position, item));
    } else {
      selectPosition(position, true);
      applyItem(item);
    }
  }

  public final void prepareItem(int position, BackgroundItem item) {
    prepareMask(() -> applyEraserItem(position, item));
  }

  /**
   * Runs after detection: highlights the eraser and applies the item.
   */
  public final void applyEraserItem(int position, BackgroundItem item) {
    setActivatedChild(R.id.backgroundEraser, toolGroupLayout);
    selectPosition(position, true);
    applyItem(item);
  }

  /**
   * Called after a download attempt ends. When hasSticker is set it runs the item through
   * selectItemAt again, now downloaded. In every case the row is marked downloaded and redrawn.
   */
  public final void onItemSelected(boolean hasSticker, BackgroundItem.DatabaseBackgroundItem item) {
    if (hasSticker) {
      selectItemAt(adapter.indexOf(item.getGuid()), item);
    }
    adapter.markDownloaded(item.getGuid());
    BackgroundAdapter<?> backgroundAdapter = adapter;
    backgroundAdapter.refreshItem(backgroundAdapter.indexOf(item.getGuid()));
  }

  /**
   * Offers the item to non-subscribers on Google Play builds outside the China store, using a
   * thumbnail built on io.
   */
  public final void purchaseItem(BackgroundItem.DatabaseBackgroundItem item) {
    if (!IAPInfo.getInstance().isSubscribed() && !PackageUtils.isNotGooglePlay() && !StoreProvider.CURRENT.isChina()) {
      subscribe(
          Single.fromCallable(() -> buildPreviewThumbnail(item))
              .subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(f -> sendPreviewToStore(item, f), ErrorHandler.DEFAULT));
    }
  }

  /**
   * Order of choice: the bundled image for transparent, the in-memory bitmap when the item has
   * one, and otherwise a thumbnail URL built from its file path.
   */
  public final String buildPreviewThumbnail(BackgroundItem.DatabaseBackgroundItem item) {
    if (BackgroundColors.isTransparentColor(item.getGuid())) {
      return IAPWebStoreHelper.encodeThumbnail(loadTransparentThumbnail(), true);
    }
    return item.getBitmap() != null
        ? IAPWebStoreHelper.encodeThumbnail(item.getBitmap(), true)
        : IAPWebStoreHelper.toThumbnailUrl(item.getFilePath(), true);
  }

  /**
   * Custom photos are sent without a guid and with their own source type.
   */
  public final void sendPreviewToStore(BackgroundItem.DatabaseBackgroundItem item, String thumbnail) {
    IAPStruct.PayloadPreviewInfo previewInfo = new IAPStruct.PayloadPreviewInfo();
    previewInfo.guid = item.getType() == BackgroundItem.Type.CUSTOM ? "" : item.getGuid();
    previewInfo.thumbnail = thumbnail;
    previewInfo.type = "Background";
    previewInfo.backAction = "hide";
    previewInfo.sourceType = item.getType() == BackgroundItem.Type.CUSTOM
      ? "photoedit_background_photo_panel" : "photoedit_background_panel";
    getEditViewActivity().handleIapPreview(previewInfo);
  }

  /**
   * Builds list items for the requested guids, keeping request order through the LinkedHashMap. A
   * guid that matches none of the cases is left out of the map.
   */
  @Override
  @NonNull
  @WorkerThread
  public Map<String, BackgroundItem.BaseBackgroundItem> load(List<String> unprocessedSkus) {
    Map<String, BackgroundItem.BaseBackgroundItem> map = new LinkedHashMap<>();
    for (String guid : unprocessedSkus) {
      BackgroundOrderUnit.OrderCache.Entry entry = adapter.getOrderEntry(guid);
      if (entry != null) {
        // Built-in color guids with a stored background take precedence and always become premium
        // items.
        if (BackgroundColors.BACKGROUND_COLORS_BY_GUID.containsKey(guid) && entry.getBackground() != null) {
          map.put(guid, new BackgroundItem.PremiumBackgroundItem(entry.getBackground()));
        } else if (TextUtils.equals(guid, CUST_IMG_GUID_DEFAULT)) {
          map.put(guid, new BackgroundItem.BuildInDefaultItem(entry.getGuid()));
        } else if (entry.getType() == BackgroundOrderUnit.BackgroundType.BUILD_IN && entry.getBackground() != null) {
          map.put(guid, new BackgroundItem.BuildInDatabaseBackgroundItem(entry.getBackground()));
        } else if (entry.getBackground() != null) {
          if (entry.getType() == BackgroundOrderUnit.BackgroundType.FREE_DOWNLOADED) {
            map.put(guid, new BackgroundItem.FreeBackgroundItem(entry.getBackground()));
          } else if (entry.getType() == BackgroundOrderUnit.BackgroundType.PREMIUM_DOWNLOADED) {
            map.put(guid, new BackgroundItem.PremiumBackgroundItem(entry.getBackground()));
          }
        } else if (entry.getMetadata() != null) {
          if (entry.getType() == BackgroundOrderUnit.BackgroundType.FREE_INPLACE) {
            map.put(guid, new BackgroundItem.FreeBackgroundItem(entry.getMetadata()));
          } else if (entry.getType() == BackgroundOrderUnit.BackgroundType.PREMIUM_INPLACE) {
            map.put(guid, new BackgroundItem.PremiumBackgroundItem(entry.getMetadata()));
          }
        }
      } else {
        // Guids without an order entry are the fixed entries: original background, photo picker,
        // and custom image.
        if (TextUtils.equals(guid, CUST_IMG_GUID_DEFAULT)) {
          map.put(guid, new BackgroundItem.BuildInDefaultItem(guid));
        } else if (TextUtils.equals(guid, CUST_IMG_GUID_CHOOSE)) {
          map.put(guid, new BackgroundItem.PhotoPickBackgroundItem(guid, getLastPhotoThumbnail()));
        } else if (TextUtils.equals(guid, CUST_IMG_GUID_CUSTOM) && hasCustomBackground()) {
          String path = PreferenceHelper.getLatestBackgroundCustomImagePath();
          if (!TextUtils.isEmpty(path)) {
            // Example: "/x/y/photo.jpg" gives file name "photo.jpg" and folder "/x/y"; the sticker
            // JSON then refers to that file, centered and static.
            String fileName = path.substring(path.lastIndexOf('/') + 1);
            String folderName = path.substring(0, path.lastIndexOf('/'));
            // A purchased custom image is marked PURCHASE, otherwise FREE.
            boolean isPurchased = getEditViewActivity().isCustomBackgroundPremium();
            BackgroundInfo info = new BackgroundInfo
                .BackgroundInfoBuilder()
                .setGuid(guid)
                .setRootFolder(folderName)
                .setUsageType(isPurchased ? BackgroundUsageType.PURCHASE : BackgroundUsageType.FREE)
                .setData("{\"version\":2,\"guid\":\"" + guid + "\",\"thumbnail\":\"" + fileName + "\",\"background_sticker\":[{\"file_name\":\"" + fileName + "\",\"align_mode\":\"align_center\",\"sticker_type\":\"static\"}]}")
                .setVersion(2)
                .build();
            map.put(guid, new BackgroundItem.CustomBackgroundItem(info, isPurchased, getActiveSessionId()));
          }
        }
      }
    }
    return map;
  }

  @Override
  public void onPageLoaded(Map<String, BackgroundItem.BaseBackgroundItem> data) {
    Log.d(TAG, "onPageLoaded");
  }

  @Override
  public void onError(PagingUtils.PageFailedException e) {
    Log.e(TAG, "onPageFailed", e);
  }

  /**
   * Returns -1 when the activity is not alive, the same value hasCustomBackground treats as having
   * no custom image.
   */
  private long getActiveSessionId() {
    return ConditionalGuards.isActivityAlive(getEditViewActivity()) ? getEditViewActivity().getCustomImageId() : -1L;
  }

  public Completable getPageObservable() {
    return buildPageObservable();
  }

  /**
   * The background adapter is attached first and the color adapter is created with the current
   * guid. Both receive their touch handlers here, before any page loads.
   */
  public final void setupRecycler() {
    recyclerView = (RecyclerView) findView(R.id.backgroundRecyclerView);
    RotatingItemAnimator rotatingItemAnimator = new RotatingItemAnimator(new LinearInterpolator());
    recyclerView.setItemAnimator(rotatingItemAnimator);
    adapter = new BackgroundAdapter<>(this, itemUpdateListener);
    recyclerView.setAdapter(adapter);
    adapter.setItemTouchInterceptor(pagingCallback);
    adapter.setMode(1);
    colorAdapter = new BackgroundColorPaletteAdapter<>(this, getCurrentGuid());
    colorAdapter.setTouchHandler(colorPagingCallback);
    colorAdapter.setMode(1);
  }

  /**
   * Checks only the built-in color map, not the whole background list.
   */
  public boolean isInBuiltBackground(String guid) {
    return BackgroundColors.BACKGROUND_COLORS_BY_GUID.containsKey(guid);
  }

  /**
   * The background's download: the item download of its guid, as the web store downloads backgrounds
   * (DownloadMakeupHelper stores the item, so loadBackground finds it afterwards).
   */
  public static Single<List<MakeupItemMetadata>> createDownloadTask(String taskId, @Nullable BackgroundMetadata metadata) {
    String guid = metadata != null ? metadata.guid : taskId;
    return DownloadMakeupHelper.downloadMakeups(Collections.singletonList(guid), false,
        NetworkTaskManager.TaskPriority.HIGH, ChannelUnit.getDefaultChannelId());
  }

  /**
   * A failed download is only logged.
   */
  public final void downloadItem(final BackgroundItem.DatabaseBackgroundItem item, final boolean notOriginalSelected) {
    if (adapter.isDownloading(item.getGuid())) {
      return;
    }
    // The item download reports no per-item progress, only its end.
    subscribe(createDownloadTask(item.getGuid(), item.backgroundInfo)
        .ignoreElement()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(() -> onDownloadSuccess(item, notOriginalSelected), err -> onFailed(err)));
    // Marked as downloading only after the download starts; a prefetch call in between for the same guid can
    // still get past the check above.
    adapter.markDownloading(item.getGuid());
  }

  public static void onFailed(Throwable err) {
    Log.e(TAG, "failed", err);
  }

  /**
   * Loads the downloaded background on the main thread. doFinally calls onItemSelected whether the
   * load succeeds or fails, so the row is marked downloaded in both cases.
   */
  public final void onDownloadSuccess(BackgroundItem.DatabaseBackgroundItem item, boolean selected) {
    Log.i(TAG, "succeeded");
    subscribe(
        item.loadBackground()
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally(() -> onItemSelected(selected, item))
            .subscribe(Functions.emptyConsumer(), ErrorHandler.DEFAULT));
  }

  /**
   * Updates the progress shown on the row at this guid's position.
   */
  public final void onDownloadProgress(BackgroundItem.DatabaseBackgroundItem item, double progress) {
    Log.w(TAG, "[1] progress=" + progress);
    BackgroundAdapter<?> backgroundAdapter = adapter;
    backgroundAdapter.updateProgress(backgroundAdapter.indexOf(item.getGuid()), progress);
  }

  /**
   * Deletes the download folder's entries whose names start with "temp_history_". A missing or
   * unreadable folder counts as success. A failed delete makes the result false but the loop
   * continues, and any exception returns false.
   */
  public static Boolean cleanTempHistoryFiles2() {
    try {
      File dlFolder = new File(DownloadFolderHelper.getDownloadFolder());
      File[] tmpFolders = dlFolder.listFiles();
      if (null == tmpFolders) {
        return Boolean.TRUE;
      }

      boolean bSuccess = true;
      for (File tmp : tmpFolders) {
        if (tmp.getName().startsWith("temp_history_")) {
          if (!tmp.delete()) {
            bSuccess = false;
          }
        }
      }
      return bSuccess;
    } catch (Throwable e) {
      Log.w(TAG, "cleanTempHistoryFiles() fails ", e);
      return Boolean.FALSE;
    }
  }

  /**
   * Deletes cached masks from the list unless the current session still uses them or they are the
   * default mask.
   */
  public final void cleanUnusedMasksFor(List<String> maskNames) {
    List<String> activeMaskNames = StatusManager.getInstance().getCurrentSession().getMaskCacheNames();
    for (String name : maskNames) {
      if (!activeMaskNames.contains(name) && !TextUtils.equals(getDefaultMaskName(), name)) {
        CacheImageStore.INSTANCE.clearCache(name, "deepLabCache");
      }
    }
  }

  /**
   * Setup order matters: adapters before tabs, the edit views before the layout listener, and
   * maskName before the compare image loads. The base back action is pushed before
   * restoreSelection, and setupTopBar finds the undo and redo buttons before they are enabled.
   */
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    getEditViewActivity().setMakeupMenuVisible(false);
    // One worker thread; idle threads wait five seconds.
    executor = new ThreadPool(1, 1, 5L, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), NamedThreadFactory.namedCounting("PAGING_UTILS_IO_EXECUTOR"), new ThreadPoolExecutor.DiscardPolicy(), getChildFragmentManager());
    setTopToolBarVisibility(View.GONE);
    setupMoreButton();
    findView(R.id.editingManualButton).setVisibility(View.GONE);
    viewerLayout = (ViewGroup) Globals.getInstance().getEditViewActivity().findViewById(R.id.viewerLayout);
    setupRecycler();
    setupTabs();
    setupEditView();
    setupLayoutListener();

    AbstractMakeupState.BackgroundState backgroundState = getDataEditState().getBackgroundState();
    if (backgroundState != null) {
      maskName = backgroundState.getKey();
    } else {
      maskName = getDefaultMaskName();
    }

    loadCompareImage();

    setupInitialState();
    setupBackAction();
    restoreSelection();
    setupTopBar();
    View bottomToolBar = findView(R.id.bottom_tool_bar);
    bottomToolBar.findViewById(R.id.ExtendFunctionPanel).setVisibility(View.VISIBLE);
    bottomToolBar.findViewById(R.id.BottomEraserBtn).setVisibility(View.VISIBLE);
  }

  /**
   * Loads the source bitmap on io and sets up the mask helper on the main thread; errors go to the
   * default handler and leave maskHelper null.
   */
  public final void loadCompareImage() {
    subscribe(loadCompareBitmap(StatusManager.getInstance().getCurrentSession())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(bitmap -> onSourceLoaded(bitmap), ErrorHandler.DEFAULT)
    );
  }

  /**
   * Scales the indicator to a 1080 px-wide reference: on a 720 px screen, screenScale is about
   * 0.667, so brush 30 gives mentionSize 20.
   */
  public void setBrushSize(Integer size) {
    brushSize = size.intValue();
    mentionSize = Math.round(brushSize * screenScale);
    showBrushIndicator();
  }

  /**
   * Resets the background list's highlight to the original entry when the panel is hidden.
   */
  @Override
  public void onHidden() {
    adapter.setSelectedPosition(0);
  }

  /**
   * The more button's clicks are guarded against repeats and open the background store.
   */
  private void setupMoreButton() {
    moreButtonController = new MoreButtonController(findView(R.id.moreButtonView), getBeautyMode());
    moreButtonController.setClickListener(getClickGuard().wrap(this::onExportClick));
  }

  private void setTopToolBarVisibility(int visibility) {
    if (ConditionalGuards.isActivityAlive(getEditViewActivity())) {
      TopToolBar bar = getTopToolBar();
      if (bar != null) {
        bar.setExtraButtonsVisibility(visibility);
      }
    }
  }

  /**
   * Resets the stylist, then runs a forced background task that applies, and prepares when asked.
   * On success the result is saved with applyWithColorGroup, and afterwards doAfter and the undo
   * and redo refresh run. A failed task still runs doAfter, but an exception thrown while building
   * the request is only logged.
   */
  public final void updatePreview(MakeupState inputData, final boolean needPrepare, Runnable doAfter) {
    try {
      Stylist.getInstance().reset();
      BeautifierTaskInfo.BeautifierTaskInfoBuilder builder = BeautifierTaskInfo.builder()
              .withBackground()
              .withApply();
      if (needPrepare) {
        builder.withPrepare();
      }
      Stylist.StylistRequest request = new Stylist.StylistRequest
          .StylistRequestBuilder(new MakeupState(inputData), builder.build())
          .setParams(Stylist.getInstance().defaultParams)
          .setForceUpdate(true)
          .build();

      startBeautifierTask(request, new TaskCallback<BeautifierTaskInfo>() {
        @Override
        public void onSuccess(final BeautifierTaskInfo value) {
          Log.w(TAG, "applyStyle success");
          FutureUtils.addCallback(applyWithColorGroup(value, null), new TaskCallback<ImageStateInfo>() {
            @Override
            public void onComplete() {
              if (doAfter != null) {
                doAfter.run();
              }
              updateUndoRedoState();
            }

            @Override
            public void onSuccess(ImageStateInfo value) {
              ConditionalGuards.isActivityAlive(getEditViewActivity());
            }
          });
        }

        @Override
        public void onFailure(final Throwable error) {
          Log.e(TAG, "applyStyle", error);
          if (doAfter != null) {
            doAfter.run();
          }
        }
      });
    } catch (Throwable e) {
      Log.wtf(TAG, "updatePreview", e);
    }
  }

  /**
   * Adds this panel to the gesture dispatcher so presses and drags on the preview become mask
   * strokes; onEraserStart calls it when the eraser view opens.
   */
  public void registerListeners() {
    GestureDispatcher.getInstance().addPressListener(this);
    GestureDispatcher.getInstance().addReleaseListener(this);
    GestureDispatcher.getInstance().addDragListener(this);
  }

  public void unregisterListeners() {
    GestureDispatcher.getInstance().removePressListener(this);
    GestureDispatcher.getInstance().removeReleaseListener(this);
    GestureDispatcher.getInstance().removeDragListener(this);
  }

  /**
   * Applying waits for the edit view to be ready, saves the state and returns. Leaving without
   * applying restores the session image and pops a back action at once. Exceptions are only
   * logged.
   */
  public void backWithMode(boolean isApply, boolean skipPrepare, final Runnable doAfterBack) {
    try {
      EditViewActivity activity = getEditViewActivity();
      if (ConditionalGuards.isActivityAlive(activity)) {
        activity.prepareLeavePanel();
      }
      if (isApply) {
        runWithEditView(() -> applyAndReturn(skipPrepare, doAfterBack));
      } else {
        applyState(false, skipPrepare, () -> applyManagedState(doAfterBack));
        popBackStack();
      }
    } catch (Throwable e) {
      Log.w("TAG", "Back to EditView: ", e);
    }
  }

  /**
   * doAfterReturn runs right after the save is scheduled, not after it finishes.
   */
  public final void applyAndReturn(boolean skipPrepare, Runnable doAfterReturn) {
    applyState(true, skipPrepare, () -> returnToEditView());
    popBackStack();
    if (doAfterReturn != null) {
      doAfterReturn.run();
    }
  }

  /**
   * With a live activity the command waits behind a busy indicator until the activity is ready;
   * otherwise it runs at once with no indicator.
   */
  public final void runWithEditView(Runnable command) {
    EditViewActivity activity = getEditViewActivity();
    if (ConditionalGuards.isActivityAlive(activity)) {
      BusySession session = showBusyIndicator();
      activity.runWhenReady(() -> runIfActive(activity, command, session), true);
    } else {
      command.run();
    }
  }

  /**
   * If the activity has gone by the time it is ready, neither the command nor the session close
   * runs.
   */
  public static void runIfActive(EditViewActivity app, Runnable command, BusySession session) {
    if (ConditionalGuards.isActivityAlive(app)) {
      command.run();
      session.close();
    }
  }

  /**
   * Reports an analytics event with brush and eraser use and whether the background ended up
   * removed; only the saving path marks the event as applied.
   */
  public final void applyState(boolean isManualApply, boolean skipPrepare, final Runnable doAfter) {
    long sessionId = StatusManager.getInstance().getImageId();
    SessionManager sessionManager = StatusManager.getInstance().getSessionManager(sessionId);
    // The room's previews are saved to the image's local session (the background mode's fine-tune
    // session); while it holds them, its current state is the one Apply saves.
    SessionManager roomSession = StatusManager.getInstance().needsFineTuneSession() ? StatusManager.getInstance().getLocalSession(sessionId) : sessionManager;
    ImageStateInfo info = roomSession.getCurrentImageState();

    // The state is saved asynchronously only for a manual apply with a room step or something to
    // undo; otherwise unused mask caches are cleared and sessions reset unless skipPrepare is set.
    if (isManualApply && (roomSession != sessionManager || sessionManager.canUndo()) && ConditionalGuards.isActivityAlive(getEditViewActivity())) {
      new BackgroundRemovalEvent()
          .setBrushUsed(addBrushUsed)
          .setEraserUsed(delBrushUsed)
          .setBackToNull(!hasBackgroundSettings(info))
          .markApplied()
          .sendEvent();
      applyStateAsync(info, roomSession, skipPrepare, doAfter);
    } else {
      new BackgroundRemovalEvent()
          .setBrushUsed(addBrushUsed)
          .setEraserUsed(delBrushUsed)
          .setBackToNull(!hasBackgroundSettings(info))
          .sendEvent();
      if (!skipPrepare) {
        cleanUnusedMasksFor(sessionManager.getMaskCacheNames());
        StatusManager.getInstance().clearLocalSessions();
      }
      if (doAfter != null) {
        doAfter.run();
      }
    }
  }

  /**
   * Only Boolean.TRUE builds the default mask; false or null return FALSE without generating it.
   */
  public final Boolean onDetectResult(Boolean prepared) {
    Boolean result = Boolean.TRUE;
    if (!result.equals(prepared)) {
      return Boolean.FALSE;
    }
    generateMask(getDefaultMaskName(), true);
    return result;
  }

  /**
   * Runs the segmentation model on the source bitmap and copies the mask's pixels into the helper.
   * A null source or a null mask leaves the helper's buffer unchanged, and errors are logged.
   */
  @WorkerThread
  public final void generateMask(String maskName, boolean prepareOutput) {
    final ImageBufferWrapper src = this.sourceImage;
    if (src == null) {
      Log.d(TAG, "Cannot find source image");
      return;
    }
    Bitmap bit = null;
    try {
      bit = ModelHelper.getMaskBitmapFull(maskName, src.getBitmap(), false, true, new HashSet<>(), true, prepareOutput);
      if (bit == null) {
        Log.d(TAG, "getMaskBitmap returns null");
      } else {
        // The buffer is sized to the bitmap's bytes, for example 1000x800 ARGB_8888 needs
        // 3,200,000. It is rewound before the copy and again after it, so the helper reads from
        // offset 0.
        ByteBuffer buffer = ByteBuffer.allocate(bit.getByteCount());
        buffer.rewind();
        bit.copyPixelsToBuffer(buffer);
        buffer.rewind();
        maskHelper.setMaskBuffer(buffer);
      }
    } catch (Exception e) {
      Log.w(TAG, "getMaskBuffer error", e);
    } finally {
      // The mask bitmap is recycled even when copying fails, because only the buffer copy is kept.
      ImageUtils2.recycleBitmap(bit);
    }
  }

  public static void onDetectAnimationError(Throwable err) {
    Log.e(TAG, "handleDetectAnimation failed", err);
  }

  @WorkerThread
  public Function<Boolean, Boolean> createDetectFuture() {
    return b -> onDetectResult(b);
  }

  /**
   * Always closes the busy indicator before the follow-up, which may be null.
   */
  public static void onAutoDetectEnd(BusySession session, Runnable callback) {
    Log.d(TAG, "autoDetectMask end");
    session.close();
    if (callback != null) {
      callback.run();
    }
  }

  /**
   * A failed model download ends the chain here; only a successful one retries detection.
   */
  public final void onDownloadResult(Runnable doAfterDetect, boolean downloadSuccess) {
    Log.v(TAG, "autoDetectMask downloadSuccess: " + downloadSuccess);
    if (downloadSuccess) {
      autoDetectMask(doAfterDetect);
    }
  }

  /**
   * Shows the detected mask, stops the animation, then runs the apply step.
   */
  public final void applyBitmapAndRun(Runnable apply, Bitmap bitmap) {
    getEditViewActivity().setDetectResult(bitmap);
    getEditViewActivity().stopDetectAnimation();
    apply.run();
  }

  public final void clearUseMask() {
    useMask = false;
  }

  /**
   * With needPrepare the result is saved through applyWithColorGroup; without it, it is only shown
   * as a preview result. Each path runs doApplyFinish, and onComplete or a thrown exception clears
   * previewing, so later color changes are accepted.
   */
  public final void updatePreviewWithColor(MakeupState inputData, final boolean needPrepare, final boolean needApply, @Nullable final Runnable doApplyFinish) {
    try {
      BeautifierTaskInfo.BeautifierTaskInfoBuilder builder = BeautifierTaskInfo.builder().withBackground();
      if (needPrepare) {
        builder.withPrepare();
      }
      if (needApply) {
        builder.withApply();
      }
      Stylist.StylistRequest request = new Stylist.StylistRequest
          .StylistRequestBuilder(new MakeupState(inputData), builder.build())
          .setParams(Stylist.getInstance().defaultParams)
          .build();

      startBeautifierTask(request, new TaskCallback<BeautifierTaskInfo>() {
        @Override
        public void onComplete() {
          previewing = false;
        }

        @Override
        public void onSuccess(final BeautifierTaskInfo value) {
          Log.w(TAG, "updatePreviewWithColorPicker");
          if (needPrepare) {
            FutureUtils.addCallback(applyWithColorGroup(value, null), new TaskCallback<ImageStateInfo>() {
              @Override
              public void onComplete() {
                if (doApplyFinish != null) {
                  doApplyFinish.run();
                }
                updateUndoRedoState();
              }

              @Override
              public void onSuccess(ImageStateInfo value) {
              }
            });
          } else {
            getEditViewActivity().setPreviewResult(value.getBeautifySetting(), false);
            if (doApplyFinish != null) {
              doApplyFinish.run();
            }
          }
        }

        @Override
        public void onFailure(final Throwable error) {
          Log.e(TAG, "updatePreviewWithColorPicker", error);
          if (doApplyFinish != null) {
            doApplyFinish.run();
          }
        }
      });
    } catch (Throwable error) {
      previewing = false;
      Log.wtf(TAG, "updatePreviewWithColorPicker", error);
    }
  }

  /**
   * Does nothing when no background is set. Otherwise it rebuilds the state with the new mask name
   * and previews it; useMask stays set only until that preview ends.
   */
  public final void applyMaskUpdate(String newMaskName, boolean needPrepare) {
    if (getDataEditState().getBackgroundState() != null) {
      this.maskName = newMaskName;
      AbstractMakeupState.BackgroundState state = new AbstractMakeupState.BackgroundState(
          getDataEditState().getBackgroundState().getBackground(), this.maskName);
      getDataEditState().setBackgroundState(state);
      useMask = getDataEditState().isMaskApplied();
      updatePreview(getDataEditState(), needPrepare, () -> clearUseMask());
    }
  }

  /**
   * The original look never counts as unsaved; otherwise useMask decides.
   */
  @Override
  public boolean hasUnsavedChanges() {
    if ("default_original_looks".equalsIgnoreCase(getDataEditState().getLookGuid())) {
      return false;
    }
    return useMask;
  }

  /**
   * Reports the listener for whichever adapter the recycler is showing.
   */
  @Override
  public SkuPanel.SkuListener getSkuPanelState() {
    return (recyclerView.getAdapter() instanceof BackgroundAdapter)
            ? backgroundSkuListener : colorSkuListener;
  }

  public final SkuPanel.SkuListener backgroundSkuListener = new BackgroundTabEvent(this);
  public final SkuPanel.SkuListener colorSkuListener = new BackgroundColorTabEvent(this);

  /**
   * Hides the size indicator once its fade-out ends; it does nothing if the view was never
   * created.
   */
  public final Animator.AnimatorListener hideAnimationListener = new AnimatorListenerAdapter() {
    @Override
    public void onAnimationEnd(Animator animation) {
      if (peltaRelMentionView == null) {
        return;
      }
      peltaRelMentionView.setVisibility(View.GONE);
    }
  };

  /**
   * Creates the indicator view on first use and centers it over the viewer at a diameter of twice
   * mentionSize. Example: mentionSize 20 on a 1080 px viewer gives a 40 px view at x 520. It fades
   * out over 200 ms after a 700 ms delay.
   */
  public final void showBrushIndicator() {
    Activity activity = getEditViewActivity();
    if (!ConditionalGuards.isActivityAlive(activity)) {
      return;
    }

    if (peltaRelMentionView == null) {
      viewerLayout = (ViewGroup) activity.findViewById(R.id.viewerLayout);
      mentionLayoutParams = new RelativeLayout.LayoutParams(
              RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
      peltaRelMentionView = View.inflate(activity, R.layout.hair_dye_mention_view, null);
      viewerLayout.addView(peltaRelMentionView);
    }
    peltaRelMentionView.setRotation(0);
    peltaRelMentionView.animate().cancel();
    peltaRelMentionView.setAlpha(1.0f);
    mentionLayoutParams.height = mentionLayoutParams.width = mentionSize * 2;
    peltaRelMentionView.setX((viewerLayout.getWidth() - mentionLayoutParams.width) / 2F);
    peltaRelMentionView.setY((viewerLayout.getHeight() - mentionLayoutParams.height) / 2F);
    peltaRelMentionView.setLayoutParams(mentionLayoutParams);
    peltaRelMentionView.setVisibility(View.VISIBLE);
    peltaRelMentionView.animate()
            .alpha(0)
            .setDuration(200)
            .setStartDelay(700)
            .setListener(hideAnimationListener);
  }

  public ThreadPoolExecutor getExecutor() {
    return executor;
  }

  /**
   * Gestures are ignored while no background is set. The viewer's scale is passed along so stroke
   * width follows the zoom.
   */
  @Override
  public void onPress(float x, float y) {
    if (getDataEditState().getBackgroundState() == null) {
      return;
    }
    maskHelper.startStroke(x, y, getPreviewView().getInfo().viewInfo.scale);
  }

  @Override
  public void onRelease(float x, float y) {
    if (getDataEditState().getBackgroundState() == null) {
      return;
    }
    // After each stroke, the tool used is recorded for the analytics event.
    maskHelper.endStroke(x, y, getPreviewView().getInfo().viewInfo.scale);
    updateBrushMode();
  }

  @Override
  public void onDrag(float x, float y) {
    if (getDataEditState().getBackgroundState() == null) {
      return;
    }
    maskHelper.continueStroke(x, y, getPreviewView().getInfo().viewInfo.scale);
    // Any drag counts as an edit, so Apply becomes enabled.
    setApplyEnabled(true);
  }

  /**
   * Compare is always shown here, and it is enabled when either the current session or the image
   * session has something to undo.
   */
  @Override
  public void updateCompareButton() {
    View view = compareButton;
    if (view != null) {
      view.setVisibility(View.VISIBLE);
      SessionManager currentSession = StatusManager.getInstance().getCurrentSession();
      SessionManager imageSession = StatusManager.getInstance().getSessionManager(StatusManager.getInstance().getImageId());
      boolean enabled = currentSession != null && currentSession.canUndo() || imageSession != null && imageSession.canUndo();
      compareButton.setEnabled(enabled);
    }
  }

  /**
   * Flags only ever turn on; applyState reports them when the panel closes.
   */
  public final void updateBrushMode() {
    MaskHelper.BrushMode mode = maskHelper.getBrushMode();
    if (mode == MaskHelper.BrushMode.ADD_BRUSH_STATE) {
      addBrushUsed = true;
    } else if (mode == MaskHelper.BrushMode.DEL_BRUSH_STATE) {
      delBrushUsed = true;
    }
  }

  public boolean addBrushUsed = false;
  public boolean delBrushUsed = false;

  /**
   * Reads the bundled transparent thumbnail; any failure returns null, and the stream is closed
   * either way.
   */
  public final Bitmap loadTransparentThumbnail() {
    Bitmap thumbnail = null;
    InputStream in = null;
    try {
      in = getEditViewActivity().getAssets().open("background/BackGround_transparent/thumbnail.jpg");
      byte[] buffer = new byte[in.available()];
      final int read = in.read(buffer);
      if (0 < read) {
        thumbnail = BitmapFactory.decodeByteArray(buffer, 0, read);
      }
    } catch (Throwable tr) {
      Log.w(TAG, "The thumbnail don't exist.", tr);
    }
    finally {
      IO.closeQuietly(in);
    }
    return thumbnail;
  }

  /**
   * Finds the newest image saved directly in the cutout folder and returns its micro thumbnail. A
   * missing folder is created and null is returned. Images in subfolders are skipped because their
   * parent path must equal the folder, and a thumbnail that fails to load moves on to the next
   * row.
   */
  @WorkerThread
  public final Bitmap getLastPhotoThumbnail() {
    Bitmap thumbnail = null;
    FragmentActivity activity = getActivity();

    String bgCutoutDir = Exporter.getBackgroundCutoutFolder();
    File dirFile = new File(bgCutoutDir);
    if (!dirFile.exists()) {
      dirFile.mkdirs();
    } else if (ConditionalGuards.isActivityAlive(activity)) {
      final ContentResolver cr = activity.getContentResolver();
      final String[] cols = new String[]{"_id", MediaStoreColumns.getBucketId(), "_id", "_data"};
      final String where = "_data LIKE ?";
      final String[] whereVal = new String[]{bgCutoutDir + "%"};
      final String orderBy = "date_modified DESC";
      Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cols,
          where, whereVal, orderBy);
      if (cursor != null) {
        while (cursor.moveToNext()) {
          try {
            String path = cursor.getString(cursor.getColumnIndex("_data"));
            String potentialParent = new File(path).getParent();
            if (potentialParent == null || !potentialParent.equals(bgCutoutDir)) {
              continue;
            }
            long id = cursor.getLong(cursor.getColumnIndex("_id"));
            thumbnail = MediaStore.Images.Thumbnails.getThumbnail(cr
                , id
                , MediaStore.Images.Thumbnails.MICRO_KIND
                , null
            );
          } catch (Throwable tr) {
            Log.i(TAG, "setPreviousImage MediaStore.Images.Thumbnails#getThumbnail() failed.");
            continue;
          }
          break;
        }
        cursor.close();
        return thumbnail;
      }
    }

    return thumbnail;
  }

  /**
   * True only with a live activity, and only when the activity holds a custom image id or the
   * saved custom image file exists.
   */
  public final boolean hasCustomBackground() {
    String path = PreferenceHelper.getLatestBackgroundCustomImagePath();
    boolean isFileExist = !StringUtils.isNullOrEmpty(path) && new File(path).exists();
    return ConditionalGuards.isActivityAlive(getEditViewActivity()) && ((getEditViewActivity().getCustomImageId() != -1L) || isFileExist);
  }

  /**
   * Opens the background store without returning to the main screen afterwards.
   */
  public final void onExportClick(View v) {
    if (!ConditionalGuards.isFragmentAlive(this)) {
      return;
    }

    Intent intent = buildIapWebViewIntent();
    intent.putExtra("KEY_EXTRA_DOWNLOAD_BACK_TO_MAIN", false);
    DownloadUseUtils.setFromDownloadPanel(intent, true);
    startActivity(intent);
  }

  private Intent buildIapWebViewIntent() {
    Log.d(TAG, "startIAPWebViewActivity");
    FragmentActivity activity = getActivity();
    Objects.requireNonNull(activity);
    return IntentLauncher.buildIapWebViewIntent((Activity) activity,
        IAPWebStoreHelper.getStoreUrl(CategoryType.BACKGROUND.categoryName, "photoedit_background"), false);
  }

  public int mentionSize = 25;
  public ViewGroup viewerLayout;
  public View peltaRelMentionView;
  public RelativeLayout.LayoutParams mentionLayoutParams;
  /**
   * Ratio of screen width to 1080 px, used to scale the brush indicator.
   */
  public final float screenScale = Globals.getInstance().getResources().getDisplayMetrics().widthPixels / 1080F;

  /**
   * Page callback for the color list; it only logs.
   */
  public PagingUtils.PageCallback<String, ColorItemBase> pagingListener = new PagingUtils.PageCallback<String, ColorItemBase>() {
    @Override
    public void onError(PagingUtils.PageFailedException e) {
      Log.e(TAG, "onPageFailed", e);
    }

    @Override
    public void onPageLoaded(Map<String, ColorItemBase> data) {
      Log.d(TAG, "onPageLoaded");
    }
  };

  /**
   * Drops the top id without removing its action from the activity; runBackAction then runs the
   * activity's current back action.
   */
  private void popAndGoBack() {
    if (!backStack.isEmpty()) {
      backStack.pop();
    }
    getEditViewActivity().runBackAction();
  }

  /**
   * Shows the image session's current buffer, then reapplies the source state's settings once the
   * edit view is ready.
   */
  public final void applyManagedState(final Runnable doAfter) {
    SessionManager session = StatusManager.getInstance().getOrCreateSession(StatusManager.getInstance().getImageId());
    ImageBufferWrapper sourceBuffer = session.getCurrentState().getImageBuffer();
    ViewEngine.getInstance().putImageBuffer(StatusManager.getInstance().getImageId(), sourceBuffer);
    runWithEditView(() -> applySession(session, doAfter));
  }

  /**
   * Clears the preview, reapplies the source beautify settings, removes this panel and refreshes
   * the makeup menu; doAfter runs even without an activity.
   */
  public final void applySession(SessionManager session, Runnable doAfter) {
    final EditViewActivity app = getEditViewActivity();
    if (app != null) {
      app.setPreviewResult(null, false);
      BeautifierEditCenter.getInstance().applySettings(session.getSourceState().getBeautifySetting(), true);
      returnToEditViewSafe();
      app.refreshMakeupMenu();
    }
    if (doAfter != null) {
      doAfter.run();
    }
  }

  /**
   * Removes the panel, then refreshes the activity's session state, top bar and makeup menu.
   */
  public final void returnToEditView() {
    returnToEditViewSafe();
    if (getEditViewActivity() != null) {
      getEditViewActivity().refreshSessionState();
      getEditViewActivity().resetTopToolBar();
      getEditViewActivity().refreshMakeupMenu();
    }
  }

  public static void showEditViewPanel(EditViewActivity activity) {
    activity.setMakeupMenuVisible(true);
  }

  /**
   * Registers the action with the activity and keeps its id, so popBackStack can remove it later.
   */
  private void pushBackAction(Runnable action) {
    backStack.push(getEditViewActivity().addRunnableToGate(action));
  }

  /**
   * Pops the newest id and asks the activity to remove that action; an empty stack only logs.
   */
  public final void popBackStack() {
    if (backStack.isEmpty()) {
      Log.d(TAG, "Back Action doesn't exist.");
      return;
    }
    Integer backValue = backStack.pop();
    if (getEditViewActivity().removeBackAction(backValue)) {
      Log.d(TAG, "Back Action doesn't exist.");
    }
  }

  /**
   * Removes this fragment, allowing state loss. When another panel type is current, the makeup
   * menu is shown again after the commit.
   */
  public final void returnToEditViewSafe() {
    EditViewActivity activity = Globals.getInstance().getEditViewActivity();
    if (ConditionalGuards.isActivityAlive(activity)) {
      activity.onFeaturePanelClosed();
      FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
      if (activity.getCurrentPanelType() != MakeupMenuBottomToolbar.PanelType.BACKGROUND) {
        fragmentTransaction.runOnCommit(() -> showEditViewPanel(activity));
      }
      fragmentTransaction.remove(this).commitAllowingStateLoss();
    }
  }

  /**
   * Wraps the temp-folder cleanup in a Single so callers choose its scheduler.
   */
  public static Single<Boolean> createCleanupTask() {
    return Single.fromCallable(() -> cleanTempHistoryFiles2());
  }

  /**
   * Back action while editing: discards the strokes and restores the saved mask, or the default
   * one. It then reloads that mask from cache on io and closes the busy indicator when the load
   * ends.
   */
  public final void reenterEditing() {
    final BusySession session = showBusyIndicator();
    setEditViewVisible(false);
    unregisterListeners();
    maskHelper.clearHistory();
    updateMaskAsync(TextUtils.isEmpty(lastMaskName) ? getDefaultMaskName() : lastMaskName, false);
    subscribe(
        buildMaskObservable()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(session::close,
                err -> onRestoreMaskError(session, err)));
  }

  public static void onEraserModeError(BusySession session, Throwable err) {
    Log.e(TAG, "enter eraser mode failed", err);
    session.close();
  }

  /**
   * Saves the current mask name before switching to the exported copy, so reenterEditing can
   * restore it. It then shows the eraser view and pushes the back action that reverts.
   */
  public final void onEraserStart(BusySession session, String maskName) {
    registerListeners();
    copyMaskName();
    this.maskName = maskName;
    setEditViewVisible(true);
    pushBackAction(this::reenterEditing);
    session.close();
  }

  /**
   * Exports the current mask to a file and opens the eraser view on that copy. Apply stays
   * disabled until the user draws or resets.
   */
  public final void onEraserClicked(View v) {
    final BusySession session = showBusyIndicator();
    setApplyEnabled(false);
    subscribe(
        maskHelper.exportMaskFile()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(name -> onEraserStart(session, name),
                err -> onEraserModeError(session, err)));
  }

  /**
   * Registers the panel's base back action, which leaves without a manual apply.
   */
  public final void setupBackAction() {
    pushBackAction(this::applyAndHide);
  }

  /**
   * Restores the compare button, the room area and the reminder after the color picker closes.
   */
  public final void showCompareButtonAndRoom() {
    EditViewActivity app = getEditViewActivity();
    if (ConditionalGuards.isActivityAlive(app)) {
      getEditViewActivity().findViewById(R.id.EditViewDetailBtn).setVisibility(View.GONE);
      getEditViewActivity().findViewById(R.id.editingCompareButton).setVisibility(View.VISIBLE);
      app.setCompareEnabled(true);
      findView(R.id.feature_room_area).setVisibility(View.VISIBLE);
      app.refreshSubscriptionReminder();
    }
  }

  public final void setApplyEnabled(boolean enable) {
    View view = editView;
    if (view != null) {
      view.findViewById(R.id.toolBarApplyBtn).setEnabled(enable);
    }
  }

  /**
   * In filter mode the panel's close and apply buttons are hidden, though their listeners are
   * still attached. Click guards wrap both of them.
   */
  public final void setupButtons() {
    if (isBackgroundFilterMode()) {
      View closeButton = findView(R.id.toolBarCloseBtn);
      if (null != closeButton) {
        closeButton.setVisibility(View.GONE);
      }
      View applyButton = findView(R.id.toolBarApplyBtn);
      if (null != applyButton) {
        applyButton.setVisibility(View.GONE);
      }
    }
    findView(R.id.toolBarApplyBtn).setOnClickListener(getClickGuard().wrap(this::onApplyClicked));
    findView(R.id.toolBarCloseBtn).setOnClickListener(getClickGuard().wrap(this::onCloseClicked));
    findView(R.id.BottomEraserBtn).setOnClickListener(this::onEraserClicked);
  }

  /**
   * Pops every remaining back action so none refer to the destroyed panel, and leaves BACKGROUND
   * mode only if it is still the current mode.
   */
  @Override
  public void onDestroy() {
    setTopToolBarVisibility(View.VISIBLE);

    unregisterListeners();
    MaskHelper helper = this.maskHelper;
    if (helper != null) {
      helper.release();
    }

    if (ConditionalGuards.isActivityAlive(getEditViewActivity())) {
      getEditViewActivity().findViewById(R.id.topToolBarBackBtn).setVisibility(View.VISIBLE);
      getEditViewActivity().findViewById(R.id.topToolBarExportBtn).setVisibility(View.VISIBLE);
      getEditViewActivity().resetTopToolBar();

      if (StatusManager.getInstance().getCurrentBeautyMode() == BeautyMode.BACKGROUND) {
        StatusManager.getInstance().setBeautyMode(BeautyMode.UNDEFINED);
      }
    }

    while (!backStack.empty()) {
      popBackStack();
    }

    super.onDestroy();
  }

  /**
   * Filter mode hides undo and redo and shows the background title. The undo and redo buttons are
   * found here and enabled from the session state.
   */
  private void setupTopBar() {
    findView(R.id.topToolBarBackBtn).setVisibility(View.GONE);
    findView(R.id.TopBarSwitchFaceBtn).setVisibility(View.GONE);
    findView(R.id.topToolBarDoneBtn).setVisibility(View.GONE);
    findView(R.id.topToolBarExportBtn).setVisibility(View.GONE);

    if (isBackgroundFilterMode()) {
      View undoBtn = findView(R.id.EditViewUndoBtn);
      if (null != undoBtn) {
        undoBtn.setVisibility(View.GONE);
      }
      View redoBtn = findView(R.id.EditViewRedoBtn);
      if (null != redoBtn) {
        redoBtn.setVisibility(View.GONE);
      }

      TextView titleTextView = (TextView) findView(R.id.topToolBarTitleText);
      if (null != titleTextView) {
        titleTextView.setText(ResourceUtils.getString(R.string.background_tab));
        titleTextView.setVisibility(View.VISIBLE);
      }
    }

    undoButton = findView(R.id.EditViewUndoBtn);
    undoButton.setOnClickListener(getClickGuard().wrap(undoClickListener));

    redoButton = findView(R.id.EditViewRedoBtn);
    redoButton.setOnClickListener(getClickGuard().wrap(redoClickListener));

    updateUndoRedoState();
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.panel_backgrounds, container, false);
  }

  /**
   * Restores the buttons and title that filter mode hid before the view is destroyed.
   */
  @Override
  public void onDestroyView() {
    final View root = getView();
    if (root != null) {
      final View undoBtn = root.findViewById(R.id.EditViewUndoBtn);
      if (null != undoBtn) {
        undoBtn.setVisibility(View.VISIBLE);
      }
      final View redoBtn = root.findViewById(R.id.EditViewRedoBtn);
      if (null != redoBtn) {
        redoBtn.setVisibility(View.VISIBLE);
      }
      final View titleTextView = (TextView) root.findViewById(R.id.topToolBarTitleText);
      if (null != titleTextView) {
        titleTextView.setVisibility(View.GONE);
      }
      final View closeButton = root.findViewById(R.id.toolBarCloseBtn);
      if (null != closeButton) {
        closeButton.setVisibility(View.VISIBLE);
      }
      final View applyButton = root.findViewById(R.id.toolBarApplyBtn);
      if (null != applyButton) {
        applyButton.setVisibility(View.VISIBLE);
      }
    }
    super.onDestroyView();
  }
}
