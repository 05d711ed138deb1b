package com.torletro.youcammakeup.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.UiThread;

import com.torletro.youcammakeup.BaseFragmentActivity;
import com.torletro.youcammakeup.clflurry.CrossPromote;
import com.torletro.youcammakeup.clflurry.LobbyBannerEvent;
import com.torletro.youcammakeup.core.VenusPhotoHolder;
import com.torletro.youcammakeup.core.VenusSkinBeautifyHolder;
import com.torletro.youcammakeup.kernelctrl.FaceChangeController;
import com.torletro.youcammakeup.kernelctrl.FineTunePageController;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.BeautifierEditCenter;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.kernelctrl.featurepoints.FeaturePointsDef;
import com.torletro.youcammakeup.kernelctrl.featurepoints.samplepanel.FPSampleController;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.AnimatedHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.CrossPromoteTracker;
import com.torletro.youcammakeup.kernelctrl.panzoomviewer.GLImageView;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.torletro.youcammakeup.masteraccess.Exporter;
import com.torletro.youcammakeup.setting.StoreProvider;
import com.torletro.youcammakeup.unit.BusySession;
import com.torletro.youcammakeup.unit.EditingUnit;
import com.torletro.youcammakeup.unit.PanelView;
import com.torletro.youcammakeup.unit.face.FaceDataUnit;
import com.torletro.youcammakeup.utility.AppFeatures;
import com.torletro.youcammakeup.utility.DeviceInfo;
import com.torletro.youcammakeup.utility.MagicAvatarHelper;
import com.torletro.youcammakeup.utility.ad.AdConfig;
import com.torletro.youcammakeup.utility.ad.AdController;
import com.torletro.youcammakeup.utility.iap.IAPInfo;
import com.torletro.youcammakeup.utility.iap.IAPUtils;
import com.torletro.youcammakeup.widgetpool.background.BackgroundMaskView;
import com.torletro.youcammakeup.widgetpool.dialogs.FaceSwitcherDialog;
import com.torletro.youcammakeup.widgetpool.toolbar.FineTuneToolBar;
import com.torletro.youcammakeup.widgetpool.toolbar.MakeupLooksBottomToolbar;
import com.torletro.youcammakeup.widgetpool.toolbar.MakeupMenuBottomToolbar;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.android.PackageUtils;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.Log;
import com.pf.common.utility.UriUtils;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.MakeupMode;

import banner.LobbyBanner;
import deeplink.DeepLinkRouter;
import face.FaceData;
import future.FutureConverter;
import host.ActivityCallback;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import app.multilayer.IntentLauncher;
import com.torletro.youcammakeup.activity.ToolBarViewHolder;
import progress.ProgressIndicator;
import reactive.Observable;
import reactive.Single;
import session.LiveSession;
import app.state.BeautifierCommitHelper;
import tracking.FeaturePointGuide;
import w.TintableImageView;
import w.dialogs.AlertDialog;

/**
 * Screen-level host for the photo editor; it listens to StatusManager for face, path, makeup-mode,
 * state and content changes, and to the ad server configuration. Its public fields are read and
 * written through the static accessors below, so any field that gets renamed or retyped must be
 * updated there as well.
 */
@UiThread
public class EditViewActivity extends BaseFragmentActivity implements
    StatusManager.FaceVisibleListener,
    StatusManager.NullPathListener,
    StatusManager.MakeupModeListener,
    StatusManager.StateChangedListener,
    StatusManager.ContentListener,
    AdConfig.ServerCallback,
    ActivityCallback {
  public EditingUnit editingUnit;
  public TintableImageView tintableImage;
  public View contentView;
  public View leftPanelView;
  public boolean isEntryHandled;
  public View rightPanelView;
  public View bottomMaskView;
  public boolean faceChangePending;
  public ToolBarViewHolder panelState;
  public boolean hasPendingState;
  public int selectedIndex;
  public BackgroundMaskView backgroundMaskView;
  public ActionListener callbackListener;
  public boolean isRestoring;
  public FPSampleController fpSampleController;
  public boolean suppressModeChange;
  public boolean menuLocked;
  public MakeupMenuBottomToolbar menuToolbar;
  public MakeupLooksBottomToolbar makeupLooksToolbar;
  public FeaturePointGuide featurePointGuide;
  public AdController adController;
  public FaceSwitcherDialog faceSwitcherDialog;
  public View colorPickerView;
  public ToolbarManager toolbarManager;
  /**
   * Visibility values use the View constants, where 0 is VISIBLE, 4 is INVISIBLE and 8 is GONE.
   * All five bars start at 4, so they keep their layout space but stay hidden until the layout
   * state is applied.
   */
  public int topBarVisibility = 4;
  public int bottomBarVisibility = 4;
  public int modeButtonVisibility = 4;
  public int compareButtonVisibility = 4;
  public int toolbarVisibility = 4;
  public final Collection<ImageStateListener> stateListeners = new ArrayList<>();
  public final ArrayList<SimpleCallback> listeners = new ArrayList<>();
  public final Map<View, Integer> hiddenViewVisibilities = new HashMap<>();
  /**
   * Serialized so that onNext calls from different threads reach subscribers one at a time, never
   * concurrently.
   */
  public final Subject<Boolean> boolSubject = PublishSubject.<Boolean>create().toSerialized();
  public final FaceChangeController faceChangeController = new FaceChangeController();
  public final FineTunePageController fineTuneController = new FineTunePageController();
  public final BeautyAgentResources busyIndicatorHolder;
  /**
   * Looked up by getModeHandler; a mode with no entry yields null, so callers must handle a
   * missing handler.
   */
  public final Map<BeautyMode, EditMarker> modeHandlers;
  public final Map<String, Boolean> featureEnabledMap;

  public interface ActionListener {
    void onPointerDown();

    void onHide();
  }

  /**
   * One BusySession holder per beauty agent feature, so that the busy state of each feature is
   * tracked separately.
   */
  public static final class BeautyAgentResources {
    public final BusySession.Holder colorUnit = new BusySession.Holder();
    public final BusySession.Holder brushUnit = new BusySession.Holder();
    public final BusySession.Holder eyeUnit = new BusySession.Holder();
    public final BusySession.Holder lipUnit = new BusySession.Holder();
    public final BusySession.Holder blushUnit = new BusySession.Holder();
    public final BusySession.Holder browUnit = new BusySession.Holder();
  }

  public interface EditMarker {
  }

  public static LiveSession liveSessionOf(EditViewActivity activity) {
    return activity.getLiveSession();
  }

  public static void updateToolbarsOf(EditViewActivity activity) {
    activity.updateToolbars();
  }

  public static List freeTrialFeaturesOf(EditViewActivity activity) {
    return activity.getFreeTrialFeaturesFromIntent();
  }

  public static ToolBarViewHolder panelStateOf(EditViewActivity activity) {
    return activity.panelState;
  }

  public static void ignoreResult(Boolean result) {
  }

  public static void logPromoteResult(Boolean result) {
    Log.debug("EffectSubMenuFragment", "queryPromoteContent(): Animation query finished! result = " + result);
    Log.debug("EditViewActivity", "queryPromoteContent(): Animation query finished! result = " + result);
  }

  public static void resetPanelLayoutOf(EditViewActivity activity) {
    activity.resetPanelLayout();
  }

  public static void restorePanelLayoutOf(EditViewActivity activity) {
    activity.restorePanelLayout();
  }

  public static IAPUtils.ModeLockState getIapInfoFor(MakeupState makeupState) {
    return IAPUtils.getLockedModeState(makeupState);
  }

  public static void logPromoteError(Throwable error) {
    Log.errorWithThrowable("EditViewActivity", "queryPromoteContent, error!", error);
  }

  public static void showDecodeFailedMessageOf(EditViewActivity activity) {
    activity.showDecodeFailedMessage();
  }

  public static void refreshLooksToolbarOf(EditViewActivity activity) {
    activity.refreshLooksToolbar();
  }

  public static void showNetworkUnavailableOf(EditViewActivity activity) {
    activity.showNetworkUnavailable();
  }

  public static ProgressIndicator progressIndicatorOf(EditViewActivity activity) {
    return activity.progressIndicator;
  }

  public static void logSubscriptionError(Throwable throwable) {
    Log.errorWithThrowable("EditViewActivity", "iapUtils.getSubscriptionInfoAndQueryPurchaseHistoryAsync failed", throwable);
  }

  /**
   * Returns the value just stored, so a caller can set the flag and use it in the same expression.
   */
  public static boolean setFaceChangePending(EditViewActivity activity, boolean pending) {
    activity.faceChangePending = pending;
    return pending;
  }

  public static BaseFragmentActivity.LifecycleHelper lifecycleHelperOf(EditViewActivity activity) {
    return activity.lifecycleHelper;
  }

  public static void logSubscriptionSuccess() {
    Log.debug("EditViewActivity", "iapUtils.getSubscriptionInfoAndQueryPurchaseHistoryAsync success.");
  }

  public static void logResetPremiumError(Throwable error) {
    Log.errorWithThrowable("EditViewActivity", "Reset premium effect error!", error);
  }

  public static Runnable faceScanCallbackOf(EditViewActivity activity) {
    return activity.createFaceScanCallback();
  }

  public static void startFaceDetectionOf(EditViewActivity activity, boolean start) {
    activity.startFaceDetection(start);
  }

  /**
   * A trial feature that is not locked always needs promotion. Otherwise only a look that is not
   * free does: an empty look GUID, or one listed among the free makeup collections, returns false.
   */
  public static boolean needsPromotion(final MakeupState makeupState) {
    if (makeupState.isTrialFeature() && !makeupState.isLocked()) {
      return true;
    }
    final String lookGuid = makeupState.getLookGuid();
    return !(TextUtils.isEmpty(lookGuid) || PreferenceHelper.getFreeMakeupCollections().contains(lookGuid));
  }

  public static void saveEditSession(MakeupState state) {
    BeautifierCommitHelper.getInstance().getCommitter().saveCommit(state);
  }

  public static boolean isEditActiveOf(EditViewActivity activity) {
    return activity.isEditActive();
  }

  public static void exportImageForBeautyAgentOf(EditViewActivity activity, BusySession busySession) {
    activity.exportImageForBeautyAgent(busySession);
  }

  public static MakeupMenuBottomToolbar menuToolbarOf(EditViewActivity activity) {
    return activity.menuToolbar;
  }

  public static View colorPickerViewOf(EditViewActivity activity) {
    return activity.colorPickerView;
  }

  public static void clearPremiumEffectFor(MakeupState makeupState) {
    IAPUtils.clearPremiumEffect(makeupState);
  }

  public static void onFaceScannedOf(EditViewActivity activity) {
    activity.onFaceScanned();
  }

  public static void returnWithSourceImageOf(EditViewActivity activity, long imageId) {
    activity.returnWithSourceImage(imageId);
  }

  public static ListenableFuture applyLiveEffectOf(EditViewActivity activity, MakeupState makeupState) {
    return activity.applyLiveEffect(makeupState);
  }

  public static View setColorPickerView(EditViewActivity activity, View view) {
    activity.colorPickerView = view;
    return view;
  }

  public static BeautyAgentResources busyIndicatorHolderOf(EditViewActivity activity) {
    return activity.busyIndicatorHolder;
  }

  public static int selectedIndexOf(EditViewActivity activity) {
    return activity.selectedIndex;
  }

  /**
   * A null result or an image id of -1 is treated as a failed export and thrown as
   * FileNotFoundException, so a failure reaches the future chain as an error and never as an id.
   */
  public static ListenableFuture imageIdFuture(Exporter.Result result) throws FileNotFoundException {
    if (result == null || result.getImageId() == -1L) {
      throw new FileNotFoundException();
    }
    return Futures.immediateFuture(result.getImageId());
  }

  public static int toolbarVisibilityOf(EditViewActivity activity) {
    return activity.toolbarVisibility;
  }

  public static int setSelectedIndex(EditViewActivity activity, int index) {
    activity.selectedIndex = index;
    return index;
  }

  private void refreshLooksToolbar() {
    MakeupLooksBottomToolbar toolbar = makeupLooksToolbar;
    if (toolbar != null) {
      toolbar.refreshItems();
    }
  }

  public static int modeButtonVisibilityOf(EditViewActivity activity) {
    return activity.modeButtonVisibility;
  }

  public static boolean startBitmapExportOf(EditViewActivity activity) {
    return activity.startBitmapExport();
  }

  public static String filePathOrEmpty(Uri uri) {
    String path = UriUtils.getFilePath(uri);
    return path == null ? "" : path;
  }

  public static int bottomBarVisibilityOf(EditViewActivity activity) {
    return activity.bottomBarVisibility;
  }

  public static boolean menuLockedOf(EditViewActivity activity) {
    return activity.menuLocked;
  }

  public static int topBarVisibilityOf(EditViewActivity activity) {
    return activity.topBarVisibility;
  }

  public static FPSampleController fpSampleControllerOf(EditViewActivity activity) {
    return activity.fpSampleController;
  }

  public static int compareButtonVisibilityOf(EditViewActivity activity) {
    return activity.compareButtonVisibility;
  }

  public static ActionListener actionListenerOf(EditViewActivity activity) {
    return activity.callbackListener;
  }

  public static boolean isEditReadyOf(EditViewActivity activity) {
    return activity.isEditReady();
  }

  public static boolean restoreOriginalImageOf(EditViewActivity activity) {
    return activity.restoreOriginalImage();
  }

  public static void applyLayoutStateOf(EditViewActivity activity, boolean first, boolean second) {
    activity.applyLayoutState(first, second);
  }

  public static Collection stateListenersOf(EditViewActivity activity) {
    return activity.stateListeners;
  }

  /**
   * True only while editing is locked and the view engine holds no view for the current image id.
   * When editing is not locked this is always false, and the view engine is not queried.
   */
  public static boolean hasNoViewEngineFace() {
    boolean bl2 = StatusManager.getSharedInstance().isEditLocked();
    if (bl2) {
      bl2 = ViewEngine.getInstance().getView(StatusManager.getSharedInstance().getImageId()) == null;
      return bl2;
    }
    return false;
  }

  public static Subject boolSubjectOf(EditViewActivity activity) {
    return activity.boolSubject;
  }

  public static ArrayList listenersOf(EditViewActivity activity) {
    return activity.listeners;
  }

  /**
   * Pushes the selected face of the current image into BeautifierEditCenter. A face index of -1 or
   * -2, an empty face list, or an index past the end of the list only logs an error. A null face
   * at a valid index returns without logging and leaves the edit center unchanged. The edit
   * session is set before the face data, so the face data is applied to the session of this image.
   */
  public static void reconfigureFaceData() {
    ImageStateInfo imageStateInfo = BeautifierCommitHelper.statusManager.getImageStateOrNull(BeautifierCommitHelper.statusManager.getImageId());
    if (imageStateInfo == null) {
      Log.error("EditViewActivity", "configVenusFaceData stateInfo is null!!");
    } else if (imageStateInfo.faceIndex != -2 && imageStateInfo.faceIndex != -1 && !imageStateInfo.getFaces().isEmpty() && imageStateInfo.faceIndex < imageStateInfo.getFaces().size()) {
      FaceData faceData = imageStateInfo.getFaces().get(imageStateInfo.faceIndex);
      if (faceData == null) {
        return;
      }
      BeautifierEditCenter.getInstance().setEditSession(imageStateInfo.getEditSession());
      BeautifierEditCenter.getInstance().setFaceData(faceData.getOriginalRoughFaceRect(), faceData.getAlignmentData(), faceData.getLeftEyebrowPoints(), faceData.getRightEyebrowPoints(), faceData.getAttributes().getValue());
    } else {
      Log.error("EditViewActivity", "configVenusFaceData stateInfo has no valid face!!");
    }
  }

  public static ToolbarManager toolbarManagerOf(EditViewActivity activity) {
    return activity.toolbarManager;
  }

  public static FaceSwitcherDialog setFaceSwitcherDialog(EditViewActivity activity, FaceSwitcherDialog faceSwitcherDialog) {
    activity.faceSwitcherDialog = faceSwitcherDialog;
    return faceSwitcherDialog;
  }

  // True when exactly one of the two visibilities is VISIBLE.
  public static boolean isDifferentVisibility(int n2, int n3) {
    boolean bl2 = n2 == 0;
    boolean bl3 = n3 == 0;
    return bl2 != bl3;
  }

  public static void applyFaceData() {
    reconfigureFaceData();
  }

  public static void handlePromoDeeplinkOf(EditViewActivity activity, String link) {
    activity.handlePromoDeeplink(link);
  }

  /**
   * The subscription query runs only for Play Store builds outside the China store, and only when
   * the user is not already subscribed. The subscription is added with addDisposable so it is tied
   * to this activity.
   */
  private void querySubscriptionInfo() {
    if (PackageUtils.isPlayStoreBuild() && !StoreProvider.CURRENT.isChina() && !IAPInfo.getInstance().isSubscribed()) {
      IAPUtils utils = new IAPUtils();
      addDisposable(utils.getSubscriptionInfoAndQueryPurchaseHistoryAsync(false)
          .flatMapCompletable(utils::refreshPurchaseState)
          .subscribe(() -> logSubscriptionSuccess(), throwable -> logSubscriptionError(throwable)));
    }
  }

  public static void closeUnit(BusySession colorUnit) {
    colorUnit.close();
  }

  public static void releaseLiveMakeupOf(EditViewActivity activity) {
    activity.releaseLiveMakeup();
  }

  public static void clearSelectedModesOf(EditViewActivity activity) {
    activity.clearSelectedModes();
  }

  public static void logResetError(Throwable throwable) {
    Log.errorWithThrowable("EditViewActivity", "reset premium effect error!", throwable);
  }

  public static void applyTouchView(PanelView panelView, Context context) {
    panelView.setCustomView(new View(context));
  }

  public static void applyImageStateChangeOf(EditViewActivity activity, ImageStateInfo imageStateInfo, boolean flag) {
    activity.applyImageStateChange(imageStateInfo, flag);
  }

  public static ListenableFuture checkStylistReadyOf(EditViewActivity activity) {
    return activity.checkStylistReady();
  }

  private void setupColorPickerCloseButton() {
    if (AppFeatures.Switches.isColorPickerEnabled()) {
      findViewById(R.id.editingNewColorPickerButtonContainer)
          .findViewById(R.id.editingNewColorPickerCloseButton)
          .setOnClickListener(view -> closeColorPicker(view));
    }
  }

  /**
   * The init query is marked before the request is made. The future is converted with
   * CallingThread.ANY, so subscribers may be called on whichever thread completes it.
   */
  public static Single queryInitResponse() {
    AppFeatures.Switches.markInitQueried();
    return FutureConverter.toSingle(YMKNetworkAPI.getInitResponse(), CallingThread.ANY);
  }

  /**
   * The dialog cannot be cancelled, so the only way to dismiss it is OK, and OK always leaves
   * editing.
   */
  private void showErrorDialog(@StringRes int messageId) {
    new AlertDialog.Builder(this).withNoTitle().setMessage(messageId)
        .setPositiveButton(R.string.dialog_Ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            EditViewActivity.this.leaveEditing();
          }
        }).show().setCancelable(false);
  }

  public static boolean isRestoringOf(EditViewActivity activity) {
    return activity.isRestoring;
  }

  public static FaceChangeController faceChangeControllerOf(EditViewActivity activity) {
    return activity.faceChangeController;
  }

  public static boolean setRestoring(EditViewActivity activity, boolean restoring) {
    activity.isRestoring = restoring;
    return restoring;
  }

  public static boolean isEntryHandledOf(EditViewActivity activity) {
    return activity.isEntryHandled;
  }

  public static void logEmptyError(Throwable throwable) {
    Log.errorWithThrowable("EditViewActivity", "", throwable);
  }

  public static boolean hasUnsavedStateOf(EditViewActivity activity) {
    return activity.hasUnsavedState();
  }

  public static EditingUnit editingUnitOf(EditViewActivity activity) {
    return activity.editingUnit;
  }

  public static void resetFaceData() {
    FaceDataUnit.BrowPairCache.refreshFromSession();
    FaceDataUnit.clearCache();
    Stylist.getInstance().clearFaceState();
    Stylist.getInstance().clearLookState();
  }

  /**
   * The override flag must be set on DeviceInfo before it is read back. The photo holder receives
   * the override before initialize() runs, so initialization sees the forced setting.
   */
  private static void configureSdk() {
    DeviceInfo.setOverrideFlag(TestConfigHelper.getInstance().isEnableForceAiTracking());
    final boolean isOverrideEnabled = DeviceInfo.isOverrideEnabled();
    VenusPhotoHolder.getInstance().setDeviceOverride(isOverrideEnabled);
    VenusPhotoHolder.getInstance().initialize();
    VenusSkinBeautifyHolder.getInstance().applyOverride(isOverrideEnabled);
  }

  /**
   * Finishes this activity after starting the avatar screen, so Back does not return to the
   * editor.
   */
  public final void launchAvatarGenerator() {
    IntentLauncher.openAvatarGenerator(this, MagicAvatarHelper.AiAvatarEntrySource.whats_new);
    finish();
  }

  @Nullable
  public EditMarker getModeHandler(BeautyMode mode) {
    return modeHandlers.get(mode);
  }

  public final void updateFeaturePoints(ImageStateInfo info) {
    GLImageView view = getPanZoomView();
    if (view != null) {
      FeaturePointsDef.FeatureSets sets = FineTuneToolBar.getFeatureSets(StatusManager.getSharedInstance().getCurrentBeautyMode(), StatusManager.getSharedInstance().getCurrentMakeupMode());
      boolean applied = isMakeupApplied(info);
      featurePointGuide.setMakeupApplied(applied);
      view.showFeaturePoints(sets, info);
    }
  }

  /**
   * Starts initialization unless the saved bundle shows that it already began. A null bundle means
   * a fresh start, and initialization always runs in that case.
   */
  public final void initializeFromBundle(Bundle bundle) {
    if (bundle == null || !bundle.getBoolean("BEGIN_INITIALIZATION")) {
      beginInitialization(bundle);
    }
  }

  public void setFeatureEnabled(String key, boolean enabled) {
    featureEnabledMap.put(key, enabled);
  }

  /**
   * The mask is made VISIBLE but fully transparent (alpha 0), so the view can be faded in later
   * without changing its visibility.
   */
  @UiThread
  public void showBackgroundMask(@NonNull Bitmap bitmap) {
    backgroundMaskView.setBackgroundMaskBitmap(bitmap);
    backgroundMaskView.setVisibility(0);
    backgroundMaskView.setAlpha(0.0F);
  }

  public boolean postWithCallback(@Nullable Runnable callback, boolean useSaver) {
    return postWithCallbacks(callback, null, useSaver);
  }

  public final void launchAvatarGallery() {
    IntentLauncher.openAvatarGallery(this, MagicAvatarHelper.AiAvatarEntrySource.whats_new);
    finish();
  }

  public Observable<FineTunePageController.Source> getFineTuneSource() {
    return fineTuneController.getSource();
  }

  /**
   * Nothing is loaded when the activity's guard conditions are not met or when no AdController is
   * available.
   */
  public void initInterstitialAd() {
    if (!ConditionalGuards.of(this).isMet()) {
      return;
    }
    AdController controller = AdController.of(this);
    if (controller != null) {
      Log.debug("EditViewActivity", "init interstitial ad");
      controller.loadInterstitial(this, () -> onInterstitialReady(controller), AdConfig.getInterstitialSettings());
    }
  }

  public final void initializeWithoutState() {
    beginInitialization(null);
  }

  /**
   * The banner id is logged, and the click is tracked, before the link is opened. The link is
   * routed with the CrossType query parameter set to the cross-promote source value, and the same
   * value is passed as the UTM source.
   */
  public final void onBannerClicked(LobbyBanner.Item item, View view) {
    HashMap<String, String> map = new HashMap<>();
    map.put("operation", "try_now");
    map.put("banner_id", item.getId());
    LobbyBannerEvent.create(map).send();
    CrossPromoteTracker.onClicked();
    Uri.Builder builder = Uri.parse(item.getUrl()).buildUpon();
    CrossPromote.UtmSource source = CrossPromote.UtmSource.YMK_CROSS_PROMOTE;
    DeepLinkRouter.openUri(this, builder.appendQueryParameter("CrossType", source.getValue()).build(), source.getValue(),
        CrossPromote.UtmCampaign.YMK_LOBBY_BANNER.getValue());
  }

  /**
   * The returned disposable is not kept, so the query is not cancelled when the activity goes
   * away. Resetting first makes queryAnimations run a fresh query.
   */
  @SuppressLint("CheckResult")
  public final void queryPromoteContent() {
    AnimatedHelper.resetAnimationQuery();
    AnimatedHelper.queryAnimations().subscribe(result -> logPromoteResult(result), error -> logPromoteError(error));
  }

  /**
   * Does nothing unless all four views are present; contentView is not checked and is assumed set
   * whenever they are. While a state is pending, disabling keeps the image's touch listener and
   * clickability as they are, but the panels are always made unclickable unless touch is enabled
   * with no pending state. Enabling while a state is pending still attaches the touch listener.
   */
  public void setTouchEnabled(Boolean isEnable) {
    if (tintableImage != null && leftPanelView != null && rightPanelView != null && bottomMaskView != null) {
      if (isEnable) {
        tintableImage.setOnTouchListener(touchListener);
      } else if (!hasPendingState) {
        tintableImage.setOnTouchListener(null);
      }
      if (!hasPendingState) {
        tintableImage.setClickable(isEnable);
      }
      if (isEnable && !hasPendingState) {
        leftPanelView.setClickable(true);
        rightPanelView.setClickable(true);
        bottomMaskView.setClickable(true);
        contentView.setClickable(true);
      } else {
        disableClickable(leftPanelView);
        disableClickable(rightPanelView);
        disableClickable(bottomMaskView);
        disableClickable(contentView);
      }
    }
  }

  public void setBusyIndicatorVisible(boolean visible) {
    updateBusyIndicator(visible, false);
  }

  /**
   * While mode changes are suppressed, the saved visibilities of hidden views are kept. Otherwise
   * any mode change discards them.
   */
  @Override
  public void onMakeupModeChanged(MakeupMode mode) {
    if (suppressModeChange) {
      return;
    }
    hiddenViewVisibilities.clear();
  }

  public final void launchAvatarTemplates() {
    IntentLauncher.openAvatarTemplates(this, MagicAvatarHelper.AiAvatarEntrySource.whats_new);
    finish();
  }
}
