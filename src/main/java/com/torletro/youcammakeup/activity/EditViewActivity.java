package com.torletro.youcammakeup.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import kotlin.Unit;

import ui.MainThread;

import app.permissions.PermissionRequest;

import com.android.vending.billing.util.Inventory;
import com.torletro.youcammakeup.BaseFragmentActivity;
import com.torletro.youcammakeup.clflurry.YMKSavingPageEvent;
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.torletro.youcammakeup.kernelctrl.FaceChangeController;
import com.torletro.youcammakeup.kernelctrl.FineTunePageController;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.kernelctrl.featurepoints.samplepanel.FPSampleController;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.CrossPromotionBannerHelper;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.TempFolderHelper;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.regrouping.RegroupingReshapePanel;
import com.torletro.youcammakeup.regrouping.MakeupMenuBottomToolbarRegrouping;
import com.torletro.youcammakeup.regrouping.MakeupMenuBottomToolbarRegroupingViewModel;
import com.torletro.youcammakeup.regrouping.tutorial.TutorialPanel;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.unit.BusySession;
import com.pf.common.utility.ExceptionUtils;
import com.torletro.youcammakeup.utility.PerformanceHelper;
import com.torletro.youcammakeup.utility.PermissionHint;
import com.torletro.youcammakeup.utility.ad.AdConfig;
import com.torletro.youcammakeup.utility.ad.AdController;
import com.torletro.youcammakeup.utility.iap.IAPPrefHelper;
import com.torletro.youcammakeup.utility.iap.IAPWebStoreHelper;
import com.torletro.youcammakeup.utility.iap.WinBackPriceData;
import com.torletro.youcammakeup.widgetpool.background.BackgroundMaskView;
import com.torletro.youcammakeup.widgetpool.concealerview.ConcealerView;
import com.torletro.youcammakeup.widgetpool.minerix.MinerixEventDebugView;
import com.torletro.youcammakeup.widgetpool.dialogs.FaceSwitcherDialog;
import com.torletro.youcammakeup.widgetpool.dialogs.PromoteNoticeDialog;
import com.torletro.youcammakeup.widgetpool.preset.PresetArcMenu;
import com.torletro.youcammakeup.widgetpool.panel.ng.beard.BeardFragment;
import com.torletro.youcammakeup.widgetpool.toolbar.FineTuneToolBar;
import com.torletro.youcammakeup.widgetpool.toolbar.MakeupLooksBottomToolbar;
import com.torletro.youcammakeup.widgetpool.toolbar.MakeupMenuBottomToolbar;
import com.torletro.youcammakeup.widgetpool.toolbar.TopToolBar;
import com.torletro.youcammakeup.widgetpool.toolbar.WatermarkToolbar;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.Runnables;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.debug.NotAnError;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import androidx.activity.result.contract.ActivityResultContract;

import ed.LayoutHelper;

import com.pf.common.rx.ErrorHandler;
import futures.FutureConverter;

import torvinor.EyeEditCallback;
import torvinor.EyePointListener;

import io.reactivex.disposables.Disposables;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import app.lanmelor.TaskGroup;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ThreadPoolExecutor;
import io.reactivex.Single;

import io.reactivex.disposables.Disposable;

import app.resources2.InventoryListener;

import io.reactivex.functions.Consumer;

import io.reactivex.internal.functions.Functions;


import ue.ActivityCallback;

import futures.FutureUtils;
import futures.TaskCallback;

import w.BarrierView;
import w.TintableImageView;
import android.net.Uri;
import android.os.Bundle;
import android.view.animation.Animation;
import androidx.annotation.WorkerThread;
import com.torletro.youcammakeup.clflurry.YMKApplyBaseEvent;
import com.torletro.youcammakeup.clflurry.YMKClickFeatureRoomPromotionButtonEvent;
import com.torletro.youcammakeup.clflurry.YMKResultPageEvent;
import com.torletro.youcammakeup.clflurry.YMKSaveEvent;
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.jniproxy.UIImageCodecErrorCode;
import com.torletro.youcammakeup.jniproxy.UIImageOrientation;
import com.torletro.youcammakeup.kernelctrl.PeltaRelBrushHandler;
import com.torletro.youcammakeup.kernelctrl.PeltaRelCache;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.VenusHelper;
import com.torletro.youcammakeup.kernelctrl.VenusSkinBeautifyHelper;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.BeautifierEditCenter;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadMakeupHelper;
import com.torletro.youcammakeup.kernelctrl.sku.TaskResult;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.torletro.youcammakeup.masteraccess.Exporter;
import com.torletro.youcammakeup.template.SkuTemplateUtils;
import com.torletro.youcammakeup.template.TemplateUtils;
import com.torletro.youcammakeup.unit.SessionCleaner;
import com.torletro.youcammakeup.unit.face.FaceDataUnit;
import com.torletro.youcammakeup.utility.DownloadUseUtils;
import com.torletro.youcammakeup.utility.MakeupItemPreloader;
import com.torletro.youcammakeup.utility.LookApplyHelper;
import com.torletro.youcammakeup.utility.MakeupCameraSamples;
import com.torletro.youcammakeup.utility.ViewAnimationUtils;
import com.torletro.youcammakeup.utility.deeplab.ModelHelper;
import com.google.common.base.Strings;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.utility.StringUtils;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.Collections;
import app.background.BackgroundPanel;
import compare.CompareFragment;
import consumers.NoOpConsumers;
import editing.EditPageHost;
import io.reactivex.functions.Consumer;
import futures.FutureChain;
import futures.FutureUtils;
import peltarel.PeltaRelUtilsKt;
import model.loader.ModelLoader;
import app.multilayer.MediaStoreHelper;
import app.launcher3.PhotoRecord;
import app.launcher3.QueryHelper;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.schedulers.Schedulers;
import app.state.BeautifierCommitHelper;
import com.torletro.youcammakeup.widgetpool.panel.ng.peltarel.TutorialHelper;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import androidx.annotation.StringRes;
import com.torletro.youcammakeup.clflurry.CrossPromote;
import com.torletro.youcammakeup.clflurry.LobbyBannerEvent;
import com.torletro.youcammakeup.core.VenusPhotoHolder;
import com.torletro.youcammakeup.core.VenusSkinBeautifyHolder;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.torletro.youcammakeup.kernelctrl.featurepoints.FeaturePointsDef;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.AnimatedHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.CrossPromoteTracker;
import com.torletro.youcammakeup.kernelctrl.panzoomviewer.GLImageView;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.setting.StoreProvider;
import com.torletro.youcammakeup.unit.EditingUnit;
import com.torletro.youcammakeup.unit.PanelView;
import com.torletro.youcammakeup.utility.DeviceInfo;
import com.torletro.youcammakeup.utility.MagicAvatarHelper;
import com.torletro.youcammakeup.utility.iap.IAPInfo;
import com.torletro.youcammakeup.utility.iap.IAPUtils;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.android.PackageUtils;
import com.pf.common.utility.UriUtils;
import com.pf.ymk.model.MakeupMode;
import com.torletro.beautycircle.Intents;
import face.data.FaceData;
import futures.FutureConverter;
import ue.ActivityCallback;
import app.multilayer.IntentLauncher;
import com.torletro.youcammakeup.activity.aiActivities.SubscriberExpireIntentMapper;
import com.torletro.youcammakeup.utility.SubscriberExpireHelper;
import com.torletro.youcammakeup.utility.ActionUrlHelper;
import com.torletro.youcammakeup.activity.EditViewActivity.ToolBarViewHolder;
import io.reactivex.Observable;
import io.reactivex.Single;
import session.LiveSession;
import tracking.FeaturePointGuide;
import w.dialogs.AlertDialog;
import android.os.Handler;
import android.view.ViewStub;
import androidx.annotation.RequiresPermission;
import io.reactivex.functions.Action;
import io.reactivex.Completable;
import app.iap.WinBackPriceCallback;
import com.torletro.youcammakeup.utility.CacheCleaner;
import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.clflurry.YMKPageViewFeatureRoomEvent;
import com.torletro.youcammakeup.kernelctrl.ImageBufferHelper;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.EditCenterState;
import com.torletro.youcammakeup.kernelctrl.panzoomviewer.GLPanZoomView;
import com.torletro.youcammakeup.kernelctrl.status.SessionState;
import com.torletro.youcammakeup.utility.AIHelper;
import com.torletro.youcammakeup.utility.CloudSettingUtils;
import app.image.ImageLoader2;
import com.torletro.youcammakeup.utility.PerfectColorProductHelper;
import com.torletro.youcammakeup.utility.StoreConfigUtils;
import com.torletro.youcammakeup.utility.ToastUtils;
import com.torletro.youcammakeup.utility.ad.AdServer;
import com.torletro.youcammakeup.utility.iap.CheckPurchaseTask;
import com.torletro.youcammakeup.utility.networkcache.MakeupItemTreeManager;
import com.torletro.youcammakeup.widgetpool.dialogs.ManualAdjustDialog;
import editor.SessionPanel;
import app.makeup.edit.EditSessionHolder;
import panel.PanelHost;
import makeup.ReshapeIntensityUnit;
import io.reactivex.internal.functions.Functions;
import schedulers.BackgroundSchedulers;
import viewer.ViewerInfo;
import android.graphics.LightingColorFilter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import com.torletro.youcammakeup.unit.FavoriteButtonAnimator;
import com.torletro.youcammakeup.utility.PremiumFeatureFreeTrialUtils;
import com.torletro.youcammakeup.utility.AbTestManager;
import com.torletro.youcammakeup.utility.ParamConfig;
import com.lanvaria.magicads.LocalAds;
import com.pf.common.io.IO;
import com.pf.makeupcam.camera.BackgroundConfig;
import com.pf.makeupcam.camera.LiveMakeupCtrl;
import com.pf.ymk.model.ItemSubType;
import app.ui.DeviceCheck;
import com.torletro.youcammakeup.abtest.ABTestController;
import editor.EditorPanel;
import futures.FutureConverter;
import io.reactivex.Completable;
import io.reactivex.Emitter;
import io.reactivex.Completable;
import app.removal.RemovalPanel;
import ui.VisibilityStateHost;
import android.widget.RelativeLayout;
import androidx.fragment.app.FragmentManager;
import com.torletro.youcammakeup.clflurry.EventHelper;
import com.torletro.youcammakeup.jniproxy.UIFaceAlignmentData;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.BeautifySetting;
import com.torletro.youcammakeup.kernelctrl.panzoomviewer.ImageLoader;
import com.torletro.youcammakeup.regrouping.RegroupingReshapePanel;
import com.torletro.youcammakeup.unit.face.EyebrowFaceHelper;
import app.preferences.AppSettings;
import com.google.common.base.Function;
import com.google.common.util.concurrent.ListenableFutureTask;
import app.lanmelor.BipaConsentManager;
import io.reactivex.functions.Consumer;
import edit.PanelFragment;
import feature.FeaturePanelFragment;
import consumers.NoOpConsumers;
import host.EditHost;
import java.util.concurrent.Callable;
import app.multilayer.SlimBottomBarFragment;
import app.multilayer.SlimPanelFragment;
import io.reactivex.Single;
import io.reactivex.Observable;
import schedulers.BackgroundSchedulers;
import w.dialogs.BusyIndicatorDialog;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.os.Build;
import androidx.annotation.ColorInt;
import com.torletro.youcammakeup.clflurry.CrossPromotionEvent;
import com.torletro.youcammakeup.clflurry.FaceTrackEvent;
import com.torletro.youcammakeup.debug.MemoryDumper;
import com.torletro.youcammakeup.kernelctrl.status.SessionManager;
import ad.AdUnitContent;
import callbacks.ActivityCallbacks;
import app.context.PfCommon;
import app.multilayer.DatabaseHelper;
import hooks.SessionInitHook;
import java.util.concurrent.TimeUnit;
import live.fragment.MakeupStateFactory;
import com.bumptech.glide.request.RequestOptions;
import app.taller.TallerFragment;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Completable;
import com.bumptech.glide.Glide;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.drawable.Drawable;
import com.bumptech.glide.load.DecodeFormat;
import com.torletro.youcammakeup.clflurry.YMKShareLooksEvent;
import com.torletro.youcammakeup.setting.PhotoQuality;
import com.torletro.youcammakeup.widgetpool.dialogs.DetailDialog;
import com.pf.common.network.NetworkTaskManager;
import app.dialog.Readiness;
import io.reactivex.SingleSource;
import app.launcher3.ScaleUtils;
import toolbar.SessionToolbarManager;
import transform.BitmapTransform;
import viewstate.ViewStateListener;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import io.reactivex.functions.Action;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateChangedEvent;
import com.torletro.youcammakeup.utility.FaceSwitcherUtils;
import com.torletro.youcammakeup.utility.SessionRestoreUtil;
import com.pf.common.utility.ImageUtils2;
import java.util.Locale;
import app.colorpicker.DeviceSource;
import app.colorpicker.EditingSessionPanel;
import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;
import ui.ActivityListener;
import ui.BaseBottomToolbar;
import android.app.Activity;
import com.torletro.youcammakeup.clflurry.YMKPromotionNotice;
import com.torletro.youcammakeup.kernelctrl.ActivityImageLoader;
import com.torletro.youcammakeup.kernelctrl.BeautifierManager;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.FeatureNoticeMode;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.FeatureNoticeRepository;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.FeatureNoticeHelper;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager;
import com.torletro.youcammakeup.unit.BusyIndicator;
import com.torletro.youcammakeup.utility.VersionUtils;
import com.pf.common.utility.ResourceUtils;
import eu.EmptyObserver;
import java.util.concurrent.CancellationException;
import io.reactivex.functions.Consumer;
import ue.EditorCallback;
import android.content.res.ColorStateList;
import androidx.core.content.ContextCompat;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.GetSubscriptionDataResponse;
import com.torletro.youcammakeup.utility.LowMemoryRestriction;
import com.torletro.youcammakeup.utility.MakeupModeParser;
import com.torletro.youcammakeup.utility.iap.SubscriptionReminderHelper;
import com.torletro.youcammakeup.utility.iap.SubscriptionReminderPayload;
import com.pf.common.restart.RestartService;
import app.activity.DebugFlags;
import app.ui.AdLogger;
import kc.BitmapLoader;
import ue.ServerCallbackListener;
import android.os.BaseBundle;
import android.view.animation.AccelerateInterpolator;
import com.torletro.youcammakeup.clflurry.MinerixEvent;
import com.torletro.youcammakeup.kernelctrl.KernelResources;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.BeautifySetting;
import com.torletro.youcammakeup.unit.BusyIndicatorHandle;
import com.torletro.youcammakeup.utility.AIBeautyAgentHelper;
import com.torletro.youcammakeup.utility.AIClothingHelper;
import com.torletro.youcammakeup.utility.AITextToImageHelper;
import com.torletro.youcammakeup.utility.FaceSelectionLayout;
import com.torletro.youcammakeup.utility.ad.AdHelper;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.ColorPickerUnit;
import com.pf.common.utility.ConditionalGuards;
import editor.EditorDelegate;
import app.iap.CompletionCallback;
import io.reactivex.Observer;
import tracking.EventTracker;
import editor.EditorHost;
import workers.WorkerSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import android.view.Window;
import com.torletro.youcammakeup.utility.AIExpansionHelper;
import com.torletro.youcammakeup.utility.AIHairStyleHelper;
import com.torletro.youcammakeup.utility.AiEnhanceHelper;
import com.torletro.youcammakeup.utility.AiExpressionHelper;
import com.torletro.youcammakeup.utility.StageTimer;
import com.torletro.youcammakeup.utility.iap.IAPStruct;
import com.torletro.youcammakeup.widgetpool.dialogs.PromotePremiumDialogFactory;
import com.torletro.youcammakeup.widgetpool.dialogs.PromotePremiumFeatureDialog;
import java.util.concurrent.atomic.AtomicReference;
import app.dradezo.WrinkleRemovalFeature;
import app.multilayer.AnimationFragment;
import app.colorpicker.BaseEffectSubPanel;
import preview.PreviewController;
import futures.FutureConverter;
import ui.ViewListener;
import android.graphics.BitmapFactory;
import android.os.ParcelFileDescriptor;
import kotlin.Unit;
import com.torletro.youcammakeup.utility.AiLightingEnhanceHelper;
import com.torletro.youcammakeup.utility.AiRemovalHelper;
import com.torletro.youcammakeup.widgetpool.panel.ng.facecontour.FaceContourPanel;
import com.torletro.youperfect.widgetpool.panel.bodytunerpanel.BodyTunerSingleLayerPanel;
import com.google.common.collect.ImmutableSet;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.InputStream;
import peltarel.PeltaRelTrialUtils;
import app.multilayer.BodyTunerFragment;
import app.dradezo.ConcealerFeature;
import app.dradezo.EyeBagFeature;
import app.dradezo.PoreRemovalFeature;
import app.dradezo.LipPlumperFeature;
import app.dradezo.ShineFeature;
import app.dradezo.TeethWhitenerFeature;
import app.beautify.BeautifyFreeTrial;
import editor.EditorHost;
import eyebrow.EyebrowFeature;
import eyelash.EyelashFeature;
import eyeliner.EyelinerFeature;
import lipstick2.LipstickTrialHelper;
import io.reactivex.disposables.Disposable;
import com.torletro.youcammakeup.clflurry.CLFlurryAgentHelper;
import com.torletro.youcammakeup.clflurry.ValsaVelEventHelper;
import com.torletro.youcammakeup.core.EngineLifecycle;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.BackgroundHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.EffectNameResolver;
import com.torletro.youcammakeup.unit.ColorDistanceUnit;
import com.torletro.youcammakeup.unit.NoticeTextHelper;
import com.torletro.youcammakeup.utility.AIReplaceHelper;
import com.torletro.youcammakeup.utility.AiRetakeHelper;
import com.torletro.youcammakeup.utility.BipaDialogCallback;
import com.torletro.youcammakeup.utility.BipaDialogPresenter;
import com.torletro.youcammakeup.utility.CacheImageStore;
import com.torletro.youcammakeup.utility.StoreAppUtils;
import com.torletro.youcammakeup.utility.ad.AdLoader;
import com.torletro.youcammakeup.utility.deeplab.AiDetectModel;
import com.torletro.youperfect.kernelctrl.ContentAwareFill;
import editor.EditCache;
import feature.FeatureHost;
import featureflags.FeatureFlags;
import app.multilayer.BaseDialogFragment;
import app.launcher3.ImageIdValidator;
import model.loader.BodyTunerModelLoader;
import model.loader.SodModelLoader;
import storage.StorageCleaner;
import threading.ThreadFactoryBuilder;
import threading.ThreadPool;
import app.session.SessionTracker;
import java.util.concurrent.LinkedBlockingQueue;
import io.reactivex.internal.functions.Functions;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit;
import com.torletro.youcammakeup.unit.pelnevel.PelneVelUnit;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper;
import com.torletro.youcammakeup.utility.AiSceneHelper;
import com.torletro.youcammakeup.utility.AiTransferHelper;
import com.torletro.youcammakeup.utility.FaceSwapHelper;
import com.pf.common.utility.Bitmaps;
import schedulers.BackgroundSchedulers;
import app.iap.PurchaseFlags;
import java.io.FileOutputStream;
import com.torletro.youcammakeup.kernelctrl.ImageStateNotifier;
import com.torletro.youcammakeup.utility.PhotoRepairHelper;
import com.torletro.youcammakeup.widgetpool.panel.ng.simple.strength.ValsavelReshapePanel;
import io.reactivex.subjects.ReplaySubject;
import app.multilayer.ImageBufferCallback;
import redo.RedoTask;
import callbacks.EditViewCallbacks;
import androidx.annotation.CallSuper;
import com.torletro.youcammakeup.kernelctrl.ImageStateController;
import com.torletro.youperfect.database.more.types.CategoryType;
import com.pf.common.utility.ClickWrapper;
import com.pf.common.utility.ViewThrottler2;
import editing.EditHelper;
import panel.PanelLifecycle;
import app.activity.FragmentTransactionWrapper;
import task.UndoTask;

@UiThread
public class EditViewActivity extends BaseFragmentActivity
        implements StatusManager.FaceVisibleListener, StatusManager.NullPathListener, StatusManager.MakeupModeListener,
        StatusManager.StateChangedListener, StatusManager.ContentListener, AdConfig.ServerCallback, ActivityCallback, EditPageHost, AdServer.ServerCallback, PanelHost, VisibilityStateHost, EditHost, ActivityCallbacks, ViewStateListener, ActivityListener, EditorCallback, ServerCallbackListener, ImageStateController.ImageStateListener, StatusManager.OnFaceVisibleListener, StatusManager.OnModeChangedListener, StatusManager.OnContentChangedListener, StatusManager.OnPathNullListener, AdHelper.LoadListener, EditorHost, StatusManager.ImageChangeListener, StatusManager.PanelChangeListener, StatusManager.ModeChangeListener, StatusManager.FaceChangeListener, StatusManager.SessionChangeListener, ViewListener, AdLoader.ServerCallback, FeatureHost, StatusManager.Observer, EditViewCallbacks, ClickWrapper.ClickWrapperHost {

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
        // The editor's own indicators: loading, progress, face scan and face switch.
        public final BusySession.Holder loadingIndicator = new BusySession.Holder();
        public final BusySession.Holder progressIndicator = new BusySession.Holder();
        public final BusySession.Holder scanIndicator = new BusySession.Holder();
        public final BusySession.Holder faceIndicator = new BusySession.Holder();
    }

    public interface EditMarker {
    }

    @FunctionalInterface
    public interface ResultCallback {
        void onResult(String path);
    }

    @FunctionalInterface
    public interface SimpleCallback {

        void onDone();
    }

    public interface ImageStateListener {
        void onImageStateChanged(ImageStateInfo imageStateInfo, boolean isRepeat);
    }

    // The toolbar's name for an image state listener that waits for the face scan's result
    // (FaceScanObserver is one under the written name).
    public interface ScanFaceCompleteObserver extends ImageStateListener {
        void onScanFaceComplete(ImageStateInfo imageStateInfo, boolean isRepeat);

        @Override
        default void onImageStateChanged(ImageStateInfo imageStateInfo, boolean isRepeat) {
            onScanFaceComplete(imageStateInfo, isRepeat);
        }
    }

    public static boolean sTemporaryFlag;
    public static final List<String> requiredPermissions = PermissionRequest.getStoragePermissions();
    /**
     * Created once when the class loads, so every instance in the process shares it. It is passed
     * as the owner when this screen puts the loaded photo into StatusManager.
     */
    public static final UUID INSTANCE_ID = UUID.randomUUID();
    public static final List<BeautyMode> sBeautyModeList = new ArrayList<>();
    public boolean isBeautifying;
    //watermark
    public WatermarkToolbar watermarkToolbar;
    public FavoriteButtonAnimator controller;
    public PresetArcMenu presetArcMenu;
    public boolean hasUseTemplate;
    public TopToolBar topToolBar;
    public boolean isSaving;
    public TintableImageView tintableImage;
    public boolean ignoreFocus;
    public View bottomView;
    public boolean isPaused;
    public Bitmap resultBitmap;
    public View rightPanelView;
    public boolean isAdjusting;
    public boolean hasPendingDownload;
    public View leftPanelView;
    public boolean fineTuneFlag;
    public View bottomMaskView;
    public MinerixEventDebugView minerixDebugView;
    public View colorPickerView;
    public TutorialPanel tutorialPanel;

    public TintableImageView compareImageView;
    public boolean isLoaded;
    public ImageView bottomImage;
    // if someone open this Activity, do not release session
    public boolean keepSubject;
    public ImageView overlayImage;
    public boolean isBusy;
    public LayoutHelper layoutHelper;
    public TextView collectionText;
    public boolean hasPendingState;
    public boolean commerceAvailable;
    public int currentMode;
    // Concealer & related views
    public ConcealerView concealerView;
    public BackgroundMaskView backgroundForegroundMaskView;
    public boolean isEdited;
    public PromoteNoticeDialog promoteNoticeDialog;
    public boolean isRestoreFlagSet;
    public boolean faceChangePending;
    public ActionListener callbackListener;
    public boolean isPendingSave;
    public boolean isPeltaRelDetecting;
    public boolean isPendingExit;
    public boolean customBackgroundFlag;
    public ThreadPoolExecutor executor;
    public FPSampleController fpSampleController;
    public boolean beginInitialization;
    public boolean commerceFlag;
    public BusySession activeEditor;
    /**
     * Beauty mode that was current when views were hidden. restoreHiddenViews only reapplies the
     * saved visibilities while the status manager still reports this same mode.
     */
    public BeautyMode currentBeautyMode;
    public MakeupMenuBottomToolbar menuToolbar;
    public MakeupLooksBottomToolbar makeupLooksToolbar;
    public BarrierView barrierView;
    public SessionToolbarManager bottomToolbarManager;
    public View beautyAgentOverlay;
    public View beautyAgentConfirmButton;
    public View beautyAgentCancelButton;
    public TintableImageView contentView;
    public AdController adController;
    // Observables
    public Subject<Object> eventSubject;
    public Bitmap cachedBitmap;
    public boolean adsFlag;
    public FaceSwitcherDialog faceSwitcherDialog;
    /** The click throttler the face switcher wraps its buttons with (it casts its host to ClickWrapperHost). */
    private final ClickWrapper clickWrapper = new ClickWrapper();
    public boolean isPresetMenuShown;
    public boolean isBackLocked;
    public View animationView;
    public ToolBarViewHolder panelState;
    public FineTuneToolBar fineTuneToolBar;
    public boolean destroyed = false;
    /**
     * Entries may be cleared by the garbage collector, so readers must expect a null get().
     */
    /**
     * Dialogs are held weakly so this list does not keep a dismissed dialog in memory.
     */
    /**
     * Dialogs are held through weak references, so the list never keeps a dismissed dialog alive.
     * Entries may already be cleared when the list is read.
     */
    public final Collection<WeakReference<Dialog>> openDialogs = new ArrayList<>();
    /**
     * 4 is the value of View.INVISIBLE, so these fields start out hidden.
     */
    public int bottomBarVisibility = 4;
    public int modeButtonVisibility = 4;
    public int defaultLevel = 4;
    public int pendingIndexY = 4;
    /**
     * Both tab indexes start at 4 and stay there until setCurrentTabIndex changes them.
     */
    public int currentTabIndex = 4;
    public final Collection<ImageStateListener> stateListeners = new ArrayList<>();
    public final ArrayList<SimpleCallback> listeners = new ArrayList<>();
    /**
     * HashMap to save all hidden views and restore its visibility.
     */
    public final Map<View, Integer> hiddenViewVisibilities = new HashMap<>();
    @Nullable
    public WinBackPriceData winBackPriceData = null;
    public boolean isRefreshPending = false;
    public boolean isReadyToSave = false;
    public boolean isExportPending = false;
    public final Set<String> dismissedKeys = new HashSet<>();
    /**
     * Starts as a no-op runnable rather than null, so it can be run without a null check.
     */
    public Runnable pendingAction = Runnables.doNothing();
    public boolean isActive = true;
    /**
     * Records which beauty modes have been used. Modes with no entry were never marked.
     */
    /**
     * EnumMap keeps keys in BeautyMode order and rejects null keys.
     */
    public final Map<BeautyMode, Boolean> beautyModeEnabled = new EnumMap<>(BeautyMode.class);
    /**
     * -1 means no custom look has been chosen.
     */
    public long customLookId = -1L;
    public BeautyMode defaultBeautyMode = BeautyMode.WRINKLE_REMOVAL;
    public PermissionHint permissionHint = new PermissionHint();
    public List<String> pendingPermissions = new ArrayList<>();
    public boolean adShowing = false;
    public String deepLinkType = "";
    public final List<ResultCallback> listenerList = new ArrayList<>();
  /**
   * Serialized so that onNext calls from different threads reach subscribers one at a time, never
   * concurrently.
   */
    public final Subject<Boolean> boolSubject = PublishSubject.<Boolean>create().toSerialized();
    public final TaskGroup taskGroup = new TaskGroup();
    public Runnable pendingRunnable = Runnables.doNothing();
    public final InventoryListener inventoryListener = new InventoryListener() {
        @Override
        public void onFailure(int errorCode) {}

        @Override
        public void onInventory(Inventory inventory) {
            // Looks are reloaded only for a subscribed user and only while the looks toolbar
            // exists; a failed inventory query changes nothing.
            if (IAPPrefHelper.isSubscribed() && EditViewActivity.getMakeupLooksToolbar(EditViewActivity.this) != null) {
                EditViewActivity activity = EditViewActivity.this;
                activity.addDisposable(EditViewActivity.getMakeupLooksToolbar(activity).reloadLooks()
                        .subscribe(Functions.EMPTY_ACTION, ErrorHandler.DEFAULT));
                // The premium state refresh is posted to the main thread because the query result
                // may arrive on another thread.
                MainThread.post(() -> refreshPremiumState());
            }
        }
    };

    public final void refreshPremiumState() {
        IAPWebStoreHelper.notifyPurchaseUpdated();
        BaseFragmentActivity.PremiumStateHelper.updatePremiumState(EditViewActivity.this, false);
    }

    // onResume's subscription data came back: the premium state is read again from what IAPInfo
    // stores (nothing is granted here).
    public final void onSubscriptionRefreshed() {
        refreshPremiumState();
    }
    public final View.OnTouchListener touchListener = new View.OnTouchListener() {
        public View.OnTouchListener activeListener;
        public final View.OnTouchListener pointerListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    // Pointer-down handling repeats for the first pointer and for an extra
                    // pointer: while no state is pending, the new pointer's id is recorded, so
                    // only that finger can end the compare later.
                    case MotionEvent.ACTION_DOWN:
                        if (!hasPendingState) {
                            EditViewActivity.setSelectedIndex(EditViewActivity.this, event.getPointerId(event.getActionIndex()));
                            EditViewActivity.startBitmapExportOf(EditViewActivity.this);
                            if (EditViewActivity.isAdShowing(EditViewActivity.this)) {
                                EditViewActivity.fpSampleControllerOf(EditViewActivity.this).startCompare();
                            }
                        }
                        EditViewActivity.actionListenerOf(EditViewActivity.this).onPointerDown();
                        return false;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        if (!hasPendingState) {
                            EditViewActivity.setSelectedIndex(EditViewActivity.this, event.getPointerId(event.getActionIndex()));
                            EditViewActivity.startBitmapExportOf(EditViewActivity.this);
                            if (EditViewActivity.isAdShowing(EditViewActivity.this)) {
                                EditViewActivity.fpSampleControllerOf(EditViewActivity.this).startCompare();
                            }
                        }
                        EditViewActivity.actionListenerOf(EditViewActivity.this).onPointerDown();
                        return false;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_POINTER_UP:
                        // Up, cancel and pointer-up end the compare only when the
                        // lifted pointer is the one recorded on pointer-down; lifting any other
                        // finger leaves the compare running.
                        int id = event.getPointerId(event.getActionIndex());
                        if (hasPendingState && id == EditViewActivity.selectedIndexOf(EditViewActivity.this)) {
                            EditViewActivity.restoreOriginalImageOf(EditViewActivity.this);
                            if (EditViewActivity.isAdShowing(EditViewActivity.this)) {
                                EditViewActivity.fpSampleControllerOf(EditViewActivity.this).stopCompare();
                            }
                        }
                        // onHide is sent for every up, cancel or pointer-up, even when that
                        // pointer did not start the compare.
                        EditViewActivity.actionListenerOf(EditViewActivity.this).onHide();
                        return false;
                    // Move and outside events change no state; returning false for every
                    // action leaves the event free for other handlers.
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_OUTSIDE:
                    default:
                        return false;
                }
            }
        };

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The active handler is chosen only on a down or pointer-down; a stream that starts
            // with any other action finds it null and falls through to the logged branch.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    this.activeListener = pointerListener;
                    break;
            }
            if (this.activeListener != null) {
                return this.activeListener.onTouch(v, event);
            }
            // The NotAnError throwable only gives the log a stack trace; the event is then left
            // unhandled.
            Log.wtfWithThrowable("EditViewActivity", "compare button touch impl is null event is " + event.getActionMasked(), new NotAnError());
            return false;
        }
    };
    public Disposable disposable = Disposables.disposed();
    public final FaceChangeController faceChangeController = new FaceChangeController();
    public final FineTunePageController fineTuneController = new FineTunePageController();
    public final UndoAction undoAction = new UndoAction();
    public final View.OnClickListener applyClickListener = new View.OnClickListener() {
        public final void refreshAndResetToolbar() {
            EditViewActivity.this.refreshSessionState();
            // The top toolbar may still be null here, and it is only reset to state 0 when it
            // exists.
            if (EditViewActivity.getTopToolBar(EditViewActivity.this) != null) {
                EditViewActivity.getTopToolBar(EditViewActivity.this).updateState(0);
            }
        }

        @Override
        public void onClick(View v) {
            // The refresh runs only after runAfterClose has closed the open panel, so the toolbar is
            // reset after the session state is refreshed.
            EditViewActivity.this.runAfterClose(this::refreshAndResetToolbar);
        }
    };
    public final View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without a top toolbar there is nothing to save, so the click does nothing and no
            // busy indicator is shown.
            if (EditViewActivity.getTopToolBar(EditViewActivity.this) == null) {
                return;
            }
            // The busy indicator is opened before the save starts and is closed in onComplete, so
            // it closes on success and on failure alike.
            final BusySession busy = EditViewActivity.this.showBusyIndicator();
            FutureUtils.addCallback(EditViewActivity.getTopToolBar(EditViewActivity.this).prepareSave(true),
                    ConditionalGuards.guardFutureCallback(ConditionalGuards.activityCondition(EditViewActivity.this), new TaskCallback<BeautifierTaskInfo>() {
                @Override
                public void onComplete() {
                    busy.close();
                    new YMKSavingPageEvent(YMKSavingPageEvent.Operation.DETAIL).send();
                    EditViewActivity.this.showBeautyModeDialog(false);
                }

                @Override
                public void onSuccess(BeautifierTaskInfo value) {

                }

                @Override
                public void onFailure(Throwable e) {

                }
            }));
        }
    };
    public final HashMap<View, Integer> viewPositionsMap = new HashMap<>();
    public List<View> toolbarViews = new ArrayList<>();
    public final View.OnClickListener backClickListener = new FavoriteClickListener(this);
    public final View.OnClickListener clickListener;
    public final View.OnClickListener redoClickListener;
    /**
     * Holds style futures that are still running. applyStyle adds each one and removes it once it
     * completes.
     */
    public final Collection<ListenableFuture<?>> pendingFutures;
    public final BeautyAgentResources busyIndicatorHolder;
    public final Set<BeautyMode> beautyModes;
  /**
   * Looked up by getModeHandler; a mode with no entry yields null, so callers must handle a
   * missing handler.
   */
    public final Map<BeautyMode, EditMarker> modeHandlers;
    public final Map<String, Boolean> featureEnabledMap;
    public WeakReference<EditViewActivity> activityRef;
    public Runnable onFalseCallback;
    public Runnable onSaveRunnable;
    public ActivityResultLauncher<Boolean> iapLauncher;
    public EyeEditCallback eyeEditCallback;
    public EyePointListener eyePointListener;
    public int lastRequest;

    public EditViewActivity() {
        clickListener = view -> onApplyClick(view);
        redoClickListener = view -> onCancelClick(view);
        // A copy-on-write set lets the futures be iterated while others are added or removed, with
        // no extra locking.
        pendingFutures = new CopyOnWriteArraySet<>();
        busyIndicatorHolder = new BeautyAgentResources();
        // One holder under two names: saveLooks opens agentResources.colorUnit, which the face
        // callback closes through busyIndicatorHolderOf.
        agentResources = busyIndicatorHolder;
        beautyModes = EnumSet.noneOf(BeautyMode.class);
        modeHandlers = new EnumMap<>(BeautyMode.class);
        // A concurrent map allows flags to be written from background threads.
        featureEnabledMap = new ConcurrentHashMap<>();
        // The weak self-reference lets the guide callbacks reach the activity without holding it
        // alive; get() returns null once the activity is collected.
        activityRef = new WeakReference<>(this);
        onFalseCallback = null;
        onSaveRunnable = null;
        iapLauncher = registerForActivityResult(new ActivityResultContract<Boolean, Boolean>() {
            @NonNull
            @Override
            public Intent createIntent(@NonNull Context context, Boolean input) {
                // A non-empty source tag gives the store its tagged intent; a null or empty tag
                // opens the store with a plain intent.
                return (EditViewActivity.getDeepLinkType(EditViewActivity.this) != null && !EditViewActivity.getDeepLinkType(EditViewActivity.this).isEmpty())
                        ? IapStoreActivity.createIntent(context, EditViewActivity.getDeepLinkType(EditViewActivity.this))
                        : new Intent(context, IapStoreActivity.class);
            }

            @Override
            public Boolean parseResult(int resultCode, @Nullable Intent intent) {
                // The purchase counts as done only when the result is RESULT_OK, an intent is
                // present and its "is_subscribe_success" extra is true; any other result gives
                // FALSE.
                return resultCode == RESULT_OK && intent != null ? intent.getBooleanExtra("is_subscribe_success", false) : Boolean.FALSE;
            }
        }, this::runCallback);
        eyeEditCallback = new EyeEditCallback() {
            public boolean tutorialShown = false;

            @Override
            public boolean isTutorialAvailable() {
                return ConditionalGuards.fragmentActivityCondition(getTutorialPanel()).isValid();
            }

            @Override
            public void showTutorial() {
                // The guide starts at most once for each callback object, and only while the
                // tutorial panel's activity condition is valid.
                if (!tutorialShown && ConditionalGuards.fragmentActivityCondition(getTutorialPanel()).isValid()) {
                    tutorialShown = true;
                    TutorialPanel tutorialPanel = getTutorialPanel();
                    Objects.requireNonNull(tutorialPanel);
                    tutorialPanel.startGuide();
                }
            }

            @Override
            public void hideTutorial() {
                // The 100 ms delay lets the hiding step finish before the guide resumes; the panel
                // is checked again when the delayed task runs, because it may be gone by then.
                MainThread.postDelayed(this::showTutorialIfVisible, 100L);
            }

            public final void showTutorialIfVisible() {
                if (!ConditionalGuards.fragmentActivityCondition(getTutorialPanel()).isValid()) {
                    return;
                }
                TutorialPanel tutorialPanel = getTutorialPanel();
                Objects.requireNonNull(tutorialPanel);
                tutorialPanel.resumeGuide();
            }
        };
        eyePointListener = new EyePointListener() {
            @Override
            @Nullable
            public Point getLooksTabPoint() {
                return toScreenPoint(EditViewActivity.menuToolbarOf(EditViewActivity.this).getLooksTabView());
            }

            @Override
            public void showLooksGuide() {
                EditViewActivity.menuToolbarOf(EditViewActivity.this).showLooksGuide();
            }

            @Override
            public void disableBackAction() {
                EditViewActivity.this.activityRef.get().disableBackAction();
            }

            @Override
            public void showMakeupGuide() {
                EditViewActivity.menuToolbarOf(EditViewActivity.this).showMakeupGuide();
            }

            @Override
            public void enableReshapeInteraction() {
                RegroupingReshapePanel regroupingReshapePanel = getRegroupingPanel();
                if (regroupingReshapePanel != null) {
                    regroupingReshapePanel.enableInteraction();
                }
            }

            @Override
            @Nullable
            public Point getMakeupTabPoint() {
                return toScreenPoint(EditViewActivity.menuToolbarOf(EditViewActivity.this).getMakeupTabView());
            }

            @Override
            public void showBeautifyGuide() {
                EditViewActivity.menuToolbarOf(EditViewActivity.this).showBeautifyGuide();
            }

            @Override
            public void hideLooksGuide() {
                EditViewActivity.menuToolbarOf(EditViewActivity.this).hideLooksGuide();
            }

            @Override
            public void hideBeautifyGuide() {
                EditViewActivity.menuToolbarOf(EditViewActivity.this).hideBeautifyGuide();
            }

            @Override
            public void finishGuide() {
                EditViewActivity.menuToolbarOf(EditViewActivity.this).collapseMenu();
                EditViewActivity.runPc(EditViewActivity.this);
                EditViewActivity.runUpdateJ6(EditViewActivity.this);
                // The regrouped toolbar selects the BEAUTIFY item and updates from its completion
                // callback; other toolbars, or a locked UI, update at once.
                if (EditViewActivity.menuToolbarOf(EditViewActivity.this) instanceof MakeupMenuBottomToolbarRegrouping && !isUiLocked()) {
                    MakeupMenuBottomToolbarRegrouping bottomToolbar = (MakeupMenuBottomToolbarRegrouping) EditViewActivity.menuToolbarOf(EditViewActivity.this);
                    bottomToolbar.selectItem(MakeupMenuBottomToolbarRegroupingViewModel.ItemType.BEAUTIFY, () -> onBeautifySelected());
                } else {
                    runUpdateHc();
                }
                EditViewActivity.callInitFromBundle(EditViewActivity.this, null);
                // A null check comes only here, although the menu toolbar was already used without
                // one earlier in this method.
                if (EditViewActivity.menuToolbarOf(EditViewActivity.this) != null) {
                    EditViewActivity.menuToolbarOf(EditViewActivity.this).refreshMenu();
                }
            }

            @Override
            @Nullable
            public Point getReshapeFirstPoint() {
                RegroupingReshapePanel regroupingReshapePanel = getRegroupingPanel();
                return toScreenPoint(regroupingReshapePanel != null ? regroupingReshapePanel.getFirstGuideView() : null);
            }

            @Override
            @Nullable
            public Point getReshapeSecondPoint() {
                RegroupingReshapePanel regroupingReshapePanel = getRegroupingPanel();
                return toScreenPoint(regroupingReshapePanel != null ? regroupingReshapePanel.getSecondGuideView() : null);
            }

            @Override
            public void enableBackAction() {
                EditViewActivity.this.activityRef.get().enableBackAction();
            }

            @Override
            public void showStoreGuide() {
                EditViewActivity.menuToolbarOf(EditViewActivity.this).showStoreGuide();
            }

            @Override
            public void hideMakeupGuide() {
                EditViewActivity.menuToolbarOf(EditViewActivity.this).hideMakeupGuide();
            }

            @Override
            public void disableReshapeInteraction() {
                RegroupingReshapePanel regroupingReshapePanel = getRegroupingPanel();
                if (regroupingReshapePanel != null) {
                    regroupingReshapePanel.disableInteraction();
                }
            }

            @Override
            @Nullable
            public Point getBeautifyTabPoint() {
                return toScreenPoint(EditViewActivity.menuToolbarOf(EditViewActivity.this).getBeautifyTabView());
            }

            @Override
            @Nullable
            public Point getStoreTabPoint() {
                return toScreenPoint(EditViewActivity.menuToolbarOf(EditViewActivity.this).getStoreTabView());
            }

            public final void runUpdateHc() {
                EditViewActivity.runUpdateHc(EditViewActivity.this);
            }

            // Center of the view in window coordinates.
            @Nullable
            public final Point toScreenPoint(View view) {
                // A null view, such as a reshape panel that is absent, gives a null point rather
                // than an exception.
                if (view == null) {
                    return null;
                }
                // getLocationInWindow gives the top-left corner; adding half the size gives the
                // center. For example, a view at (100, 40) sized 60x20 gives (130, 50).
                int[] rawXY = new int[2];
                view.getLocationInWindow(rawXY);
                return new Point(
                        (int) ((float) rawXY[0] + ((float) view.getWidth() / 2f)),
                        (int) ((float) rawXY[1] + ((float) view.getHeight() / 2f))
                );
            }

            public final Unit onBeautifySelected() {
                runUpdateHc();
                // The result is ignored by the selection callback, so null is returned.
                return null;
            }
        };
        // -1 means no request has been made yet.
        lastRequest = -1;
    }

    public static Consumer getFaceStateSubject(EditViewActivity activity) {
        return activity.createDismissConsumer();
    }

    /**
     * The given value is returned unchanged so the call can be used inside an expression.
     */
    public static boolean setWaitingForResult(EditViewActivity activity, boolean value) {
        activity.fineTuneFlag = value;
        return value;
    }

    // Copies the state and reports whether its look uses an effect that is disabled on this device.
    public static Pair buildStateAndCheckEffects(MakeupState state) {
        AbstractMakeupState newState = new MakeupState(state);
        String styleId = newState.getLabel();
        boolean needBuildState = false;
        if (!TextUtils.isEmpty(styleId) && !PerformanceHelper.isBothFeatureEnabled() && newState.getFenveBexLayer() == null) {
            List<YMKPrimitiveData.Effect> effects = PanelDataCenter.getPreparedEffects(PanelDataCenter.getLook(styleId));
            if (CollectionUtils.isCollectionEmpty(effects)) {
                return Pair.create(newState, needBuildState);
            }
            // The first effect whose GUID is on the device's disabled list is enough to require a
            // rebuild, so the loop stops there.
            for (YMKPrimitiveData.Effect effect : effects) {
                if (PerformanceHelper.getDisabledBeautyModes().contains(effect.getGuid())) {
                    needBuildState = true;
                    break;
                }
            }
            return Pair.create(newState, needBuildState);
        }
        return Pair.create(newState, needBuildState);
    }

    public static void resetNetworkTask(View v) {
        CrossPromotionBannerHelper.hideBannerInThisLaunch();
    }

    public static boolean isPendingUpdate(EditViewActivity activity) {
        return activity.keepSubject;
    }

    public static ListenableFuture getLoadFuture() {
        return getCustomLookThumbnail();
    }

    public static Single toSingleResult(ListenableFuture future) {
        return FutureConverter.toSingle(future, CallingThread.ANY);
    }

    public static Consumer getFinishStateSubject(EditViewActivity activity) {
        return activity.createFinishCallback();
    }

    public static void refreshCompareState(EditViewActivity activity) {
        activity.subscribeTopToolbar();
    }

    /**
     * The list is built once, on first use, and then kept; the views it holds are the ones present
     * at that moment, so later reassignments of these fields are not picked up.
     */
    private List<View> getCompareViews() {
        if (toolbarViews.isEmpty()) {
            toolbarViews = ImmutableList.of(compareImageView, rightPanelView, bottomView);
        }
        return toolbarViews;
    }

    /**
     * Only the lipstick case merges anything, copying the style id and skin layer along with it;
     * otherwise destState is returned unchanged. In both cases destState is the object that gets
     * changed.
     */
    public static MakeupState mergeStates(boolean isLipStick, MakeupState sourceState, MakeupState destState) {
        if (isLipStick) {
            destState.mergeFrom(sourceState, true, false);
            destState.setStyleId(sourceState.getStyleId());
            destState.setSkinLayer(sourceState.getSkinLayer());
        }
        return destState;
    }

    public static boolean loadingFinished;
    public static final List<BeautyMode> beautyModes2 = new ArrayList<>();
    public boolean isUiReady;
    public boolean isProcessing;
    public View topMaskView;
    public CompareFragment compareState;
    public boolean isLeavingPage;
    public BackgroundMaskView backgroundMaskView;
    public PromoteNoticeDialog loadingDialog;
    public boolean hasStarted;
    public final UndoAction effectController = new UndoAction();

    public interface ActivityMarkerListener {
    }

    /**
     * Faces are reset first, then each known face id is deleted; any failure while deleting is
     * only logged so callers never see it.
     */
    public static void deleteFaceInfo() {
        VenusHelper.reset();
        try {
            for (FaceData faceInfo : FaceDataUnit.getFaces()) {
                VenusHelper.getVenusProxy().deleteFaceInfo(faceInfo.getFaceRect());
            }
        } catch (Throwable e) {
            Log.w("EditViewActivity", "deleteFaceInfo exception: " + e);
        }
    }

    /**
     * Does nothing when the current session has no image info, so there is no buffer to preview.
     */
    public static void refreshCurrentImage() {
        if (BeautifierCommitHelper.statusManager.getCurrentSession().getImageStateInfo() != null) {
            ViewEngine.getInstance().putImageBuffer(BeautifierCommitHelper.statusManager.getImageId(),
                    BeautifierCommitHelper.statusManager.getCurrentSession().getImageBuffer());
        }
    }

    /**
     * An undo or redo onto a state on another photo file (a room's step changed the photo) leaves the beautifier's
     * source behind: it is dropped, so the next render (a room's, the save's look) reads the state's photo.
     */
    private static void releaseBeautifierOnPhotoChange(SessionState from, SessionState to) {
        if (!TextUtils.equals(from.getImageStateInfo().getFilePath(), to.getImageStateInfo().getFilePath())) {
            BeautifierManager.getInstance().releaseBuffersAsync();
        }
    }

    public static boolean setProcessing(EditViewActivity activity, boolean processing) {
        activity.isProcessing = processing;
        return processing;
    }

    public static boolean setAdjusting(EditViewActivity activity, boolean adjusting) {
        activity.isAdjusting = adjusting;
        return adjusting;
    }

    public static boolean isPaused(EditViewActivity activity) {
        return activity.isPaused;
    }

    /**
     * The pair must hold a MakeupState first and a Boolean second; the casts throw
     * ClassCastException otherwise, and a null Boolean throws on unboxing.
     */
    public static SingleSource loadLookAsync(Pair stateAndRecheckFlag) {
        MakeupState state = (MakeupState) stateAndRecheckFlag.first;
        String lookGuid = state.getLookGuid();
        boolean recheck = (Boolean) stateAndRecheckFlag.second;

        // When the recheck flag is set the look is reloaded from its guid; otherwise the given
        // state is used as is.
        ListenableFuture makeupStateFuture = recheck ?
                LookApplyHelper.prepareOriginalLookAsync(lookGuid) :
                Futures.immediateFuture(state);

        // Deferred so the future is only turned into an observable when the task is subscribed.
        return Single.defer(() -> toSingleResult(makeupStateFuture))
                .map(latestState -> mergeStates(recheck, state, (MakeupState) latestState));
    }

    public static void disableAutoSave() {
        ModelLoader.setInitialized(false);
    }

    /**
     * Order matters: pending Stylist tasks are cancelled before the session files and image
     * buffers they might use are released, and the engine is reset before Stylist and the Venus
     * engine are released. Always returns true.
     */
    public static Boolean resetEditState() {
        Stylist.getInstance().cancelTasks();
        StatusManager.clearSessionFiles();

        // The current id is read before removeImage and clearImages, which would otherwise make it
        // unavailable.
        final long imageId = StatusManager.getInstance().getImageId();
        ViewEngine.getInstance().releaseImage(imageId);
        StatusManager.getInstance().releaseSession(imageId);
        StatusManager.getInstance().releaseAllSessions();
        BeautifierEditCenter.getInstance().clear();
        Stylist.getInstance().resetFeatures();

        Stylist.getInstance().setEditFlags(false, false);
        Stylist.getInstance().clearLook();
        Stylist.getInstance().resetLook();
        Stylist.getInstance().setDefaultLook(true);
        SkuManager.clearCaches();
        Stylist.getInstance().clearEffects();
        VenusHelper.reset();

        Stylist.release();

        // Clear hair dye data
        PeltaRelCache.clearCaches();
        VenusHelper.clearCache();
        DownloadUseUtils.setDownloadUsed(false);
        SkuTemplateUtils.setTemplateApplied(false);
        PeltaRelBrushHandler.getInstance().reset();
        VenusSkinBeautifyHelper.getInstance().uninitBeautify();

        return true;
    }

    public static boolean isActive(EditViewActivity activity) {
        return activity.isActive;
    }

    public static Collection getPendingFutures(EditViewActivity activity) {
        return activity.pendingFutures;
    }

    public static Single<Long> loadImageIdAsync(@NonNull Uri uri, @NonNull String path) {
        return Single.fromCallable(() -> getImageIdForPath(path))
                .map(imageId -> resolveImageId(path, uri, imageId));
    }

    public static void logError(Object o) {
        Log.e(String.valueOf(o));
    }

    public static boolean setActive(EditViewActivity activity, boolean active) {
        activity.isActive = active;
        return active;
    }

    public static ConcealerView getConcealerView(EditViewActivity activity) {
        return activity.concealerView;
    }

    public static void onApplyLiveEffectFailed(SettableFuture future, Throwable t) {
        Log.errorWithThrowable("EditViewActivity", "applyLiveEffect::applyLook", t);
        future.setException(t);
    }

    /**
     * Detaches touch and click listeners and restores tab and visibility defaults so a reused
     * activity starts from the same state as a new one.
     */
    private void resetViews() {
        if (contentView != null) {
            // Compare mode is released only while the content view exists, since it is tied to
            // that view.
            if (compareState != null) {
                compareState.release();
            }
            contentView.setOnTouchListener(null);
        }

        if (leftPanelView != null) {
            leftPanelView.setOnClickListener(null);
        }

        if (rightPanelView != null) {
            rightPanelView.setOnTouchListener(null);
        }

        if (bottomMaskView != null) {
            bottomMaskView.setOnTouchListener(null);
        }
        if (topMaskView != null) {
            topMaskView.setOnTouchListener(null);
        }
        // 4 matches the field's initial tab index.
        currentTabIndex = 4;

        bottomBarVisibility = View.INVISIBLE;
        modeButtonVisibility = View.INVISIBLE;

        effectController.clearListeners();

        if (!stateListeners.isEmpty()) {
            stateListeners.clear();
        }

        if (!listeners.isEmpty()) {
            listeners.clear();
        }

        openDialogs.clear();

        setPanelListener(null);

        WatermarkToolbar.WatermarkResources.resetState();

        faceChangeController.stop();
        fineTuneController.stop();

        // Background cleanup runs on the io scheduler; both tasks are tied to this activity's
        // disposables and their errors go to the default handler.
        addDisposable(BackgroundPanel.createCleanupTask()
                .subscribeOn(Schedulers.io())
                .subscribe(NoOpConsumers.empty(), ErrorHandler.DEFAULT));
        addDisposable(SessionCleaner.INSTANCE.cleanUp()
                .subscribe(NoOpConsumers.empty(), ErrorHandler.DEFAULT));

        PeltaRelUtilsKt.reset();
    }

    public static void callSubscribeEvents(EditViewActivity activity, Consumer consumer) {
        activity.subscribeEvents(consumer);
    }

    public static BackgroundMaskView getBackgroundMaskView(EditViewActivity activity) {
        return activity.backgroundMaskView;
    }

    private static ListenableFuture<Bitmap> getCustomLookThumbnail() {
        return FutureChain.from(Stylist.getInstance().getLookThumbnail()).addCallback(new TaskCallback<Bitmap>() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                Log.debug("EDIT_SAVE_CUSTOM_LOOK_TAG", "getMyLookThumbnail onSuccess: " + bitmap);
            }

            @Override
            public void onFailure(Throwable throwable) {
                Log.errorWithThrowable("EDIT_SAVE_CUSTOM_LOOK_TAG", "getMyLookThumbnail onFailure: ", throwable);
            }
        });
    }

    public static void updateRegroupingHeight(RegroupingReshapePanel reshapePanel, View bottomMaskView) {
        reshapePanel.setPanelOffset(true, bottomMaskView.getHeight());
    }

    public static void callRefreshPanels(EditViewActivity activity) {
        activity.refreshPanels();
    }

    /**
     * Blocks the calling thread until both the import and the follow-up export future finish;
     * calling it on the UI thread would freeze the activity.
     */
    @WorkerThread
    public static Long importImageFile(@NonNull String path) {
        // Imports with -1 as the image id, no codec error, no rotation and null extras; the
        // resulting id comes from the chained export future.
        return FutureUtils.await(FutureChain.from(Exporter.importImage(-1L, new File(path),
                UIImageCodecErrorCode.UIIMGCODEC_NOERROR, null, UIImageOrientation.ImageRotate0, null))
                .transformAsync(EditViewActivity::imageIdFuture));
    }

    public static void onPeltaRelMaskDownloaded(final Boolean success) {
        Log.debug("EditViewActivity", "onDownloadComplete deepDetectPeltaRelMask success: " + success);
    }

    private void showNetworkUnavailable() {
        showErrorDialog(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.network_not_available);
    }

    // The guide's end: the tutorial panel is removed (seen, back enabled), then let go.
    public static void runPc(EditViewActivity activity) {
        activity.hideTutorialPanel();
    }

    public static void runUpdateJ6(EditViewActivity activity) {
        activity.releaseTutorialPanel();
    }

    public static void runUpdateHc(EditViewActivity activity) {
        activity.updateToolbarVisibility();
    }

    public static void onSubToolbarHidden(EditViewActivity activity) {
        activity.updateToolbarVisibility();
    }

    public static void runDeferredUpdate(EditViewActivity activity) {
        activity.postPendingUpdate();
    }

    public static boolean isPanelPending(EditViewActivity activity) {
        return activity.canAutoEnterPanel();
    }

    // The face-choice area the multi-face step builds its FaceSelectionLayout from (pixels; 0 until set).
    public int faceSelectionTop;
    public int faceSelectionBottom;
    public int faceSelectionLeft;
    public int faceSelectionRight;
    public int faceSelectionHeight;
    public FaceSelectionLayout faceSelectionLayout;

    public static int getFaceSelectionTop(EditViewActivity activity) {
        return activity.faceSelectionTop;
    }

    public static int getFaceSelectionBottom(EditViewActivity activity) {
        return activity.faceSelectionBottom;
    }

    public static int getFaceSelectionLeft(EditViewActivity activity) {
        return activity.faceSelectionLeft;
    }

    public static int getFaceSelectionRight(EditViewActivity activity) {
        return activity.faceSelectionRight;
    }

    public static int getFaceSelectionHeight(EditViewActivity activity) {
        return activity.faceSelectionHeight;
    }

    public void setFaceSelectionLayout(FaceSelectionLayout layout) {
        faceSelectionLayout = layout;
    }

    public static FavoriteButtonAnimator getUnitController(EditViewActivity activity) {
        return activity.controller;
    }

    public static Runnable getPendingAction(EditViewActivity activity) {
        return activity.pendingAction;
    }

    /**
     * Returns a copy so callers cannot change the shared list.
     */
    public static List<BeautyMode> getBeautyModes() {
        return new ArrayList<>(beautyModes2);
    }

    /**
     * Only the eyebrow state is checked; a missing state, or any exception while walking the edit
     * state, counts as not applied.
     */
    public static boolean isMakeupApplied(ImageStateInfo stateInfo) {
        try {
            AbstractMakeupState.EyebrowState state = stateInfo.getEditState().getMakeupState().getEyebrowState();
            return (state == null) ? false : state.isActive();
        } catch (Throwable throwable) {
            // ignore
        }
        return false;
    }

    /**
     * The mask is detected on the full-scale buffer (scale 1.0) only when the model is ready; the
     * flag is passed through unchanged for the next step.
     */
    public static Boolean applyPeltaRelMask(Boolean modelReady) {
        if (modelReady) {
            ImageBufferWrapper wrapper = ViewEngine.getInstance().getBuffer(BeautifierCommitHelper.statusManager.getImageId(), 1.0, null);
            ModelHelper.getMaskBuffer(BackgroundPanel.getDefaultMaskName(), ViewEngine.getInstance(), wrapper, false, true,
                    BackgroundPanel.needsMaskRegenerate());
        }
        return modelReady;
    }

    public static void onPeltaRelMaskFailed(final Throwable throwable) {
        Log.errorWithThrowable("EditViewActivity", "onDownloadComplete deepDetectPeltaRelMask failed", throwable);
    }

    /**
     * Throws when the list is empty; the caller must supply at least one buffer.
     */
    public static ImageBufferWrapper firstBuffer(List buffers) {
        return (ImageBufferWrapper) buffers.get(0);
    }

    public static void callRefreshLayout(EditViewActivity activity) {
        activity.updateToolbarVisibility();
    }

    /**
     * Throws FileNotFoundException for an unknown look so a chain can treat it as a missing
     * resource.
     */
    public static String requireLookExists(String lookGuid) throws FileNotFoundException {
        if (!PanelDataCenter.isLookAvailableForEdit(lookGuid)) {
            throw new FileNotFoundException();
        }
        return lookGuid;
    }

    public static void callOnEditReady(EditViewActivity activity) {
        activity.onEditReady();
    }

    public static Single<PhotoRecord> loadSkuAsync(final long imageId) {
        return Single.fromCallable(() -> findSkuById(imageId))
                .subscribeOn(Schedulers.io());
    }

    /**
     * A non-empty look guid downloads that look with its version; otherwise the item guid is
     * downloaded as a single SKU. Both force a fresh download. A non-numeric version throws
     * NumberFormatException.
     */
    public static SingleSource retryDownload(String lookGuid, String itemGuid, String version, Throwable error) {
        return (!Strings.isNullOrEmpty(lookGuid)
                ? DownloadMakeupHelper.DownloadRequestBuilder.of(Collections.singletonList(lookGuid)).setAlternateGuid(itemGuid)
                .setMinVersion(Float.parseFloat(version))
                : DownloadMakeupHelper.DownloadRequestBuilder.of(Collections.singletonList(itemGuid)))
                .setForceRefresh(true).build().execute(true);
    }

    public static PromoteNoticeDialog getLoadingDialog(EditViewActivity activity) {
        return activity.loadingDialog;
    }

    /**
     * The future is completed with null on success and on failure, so callers waiting on it
     * continue whatever the mask detection result was.
     */
    public static void onPeltaRelMaskApplied(SettableFuture future, Boolean success) {
        Log.debug("EditViewActivity",
                "deepDetectPeltaRelMaskAndApplyEffect::deepDetectPeltaRelMask not from hair cam or hair tab success: "
                + success);
        future.set(null);
    }

    public static PromoteNoticeDialog setLoadingDialog(EditViewActivity activity, PromoteNoticeDialog dialog) {
        activity.loadingDialog = dialog;
        return dialog;
    }

    public static void onPeltaRelMaskApplyFailed(SettableFuture future, Throwable throwable) {
        Log.errorWithThrowable("EditViewActivity",
                "deepDetectPeltaRelMaskAndApplyEffect::deepDetectPeltaRelMask not from hair cam or hair tab failed", throwable);
        future.set(null);
    }

    public static List getListenerList(EditViewActivity activity) {
        return activity.listenerList;
    }

    public static void callShowErrorDialog(EditViewActivity activity, Throwable e) {
        activity.showErrorDialog();
    }

    public static MakeupLooksBottomToolbar getMakeupLooksToolbar(EditViewActivity activity) {
        return activity.makeupLooksToolbar;
    }

    public static boolean isAdShowing(EditViewActivity activity) {
        return activity.adShowing;
    }

    public static Subject setEventSubject(EditViewActivity activity, Subject subject) {
        activity.eventSubject = subject;
        return subject;
    }

    public static void setSharedFlag(boolean flag) {
        loadingFinished = flag;
    }

    public static boolean isImageUsed(final EditViewActivity activity, final long imageId) {
        return activity.isPngImage(imageId);
    }

    public static boolean setPendingSave(EditViewActivity activity, boolean pendingSave) {
        activity.isPendingSave = pendingSave;
        return pendingSave;
    }

    public static void onCompareBitmapFailed(Throwable throwable) {
        Log.debugWithThrowable("EditViewActivity", "create compare bitmap failed", throwable);
    }

    public static String getDeepLinkType(EditViewActivity activity) {
        return activity.deepLinkType;
    }

    public static boolean isPeltaRelDetecting(EditViewActivity activity) {
        return activity.isPeltaRelDetecting;
    }

    /**
     * Only a change between visible and not visible animates: a non-visible view fades in, a
     * visible one fades out. The visibility itself is not set here.
     */
    public static void animateVisibility(final View view, int visibility) {
        final int oldVisibility = view.getVisibility();
        if (isDifferentVisibility(visibility, oldVisibility)) {
            if (oldVisibility != View.VISIBLE) {
                startViewAnimation(view, ViewAnimationUtils.fadeInAnimation());
            } else {
                startViewAnimation(view, ViewAnimationUtils.fadeOutAnimation());
            }
        }
    }

    public static void onDeepDetectFailed(SettableFuture future, Throwable throwable) {
        Log.errorWithThrowable("EditViewActivity", "deepDetectPeltaRelMaskAndApplyEffect::deepDetectPeltaRelMask failed", throwable);
        future.set(null);
    }

    private void logEditViewState(String stage) {
        final Intent intent = getIntent();
        final Serializable entrySourceObj = intent != null ? intent.getSerializableExtra("ENTRY_SOURCE") : null;
        final String type = intent != null ? intent.getStringExtra("Type") : null;
        final boolean fromDeeplink = intent != null && intent.getBooleanExtra("FROM_DEEPLINK", false);
        final boolean hasDeeplinkExtra = intent != null && !TextUtils.isEmpty(intent.getStringExtra("deeplink"));
        Log.debug("EditViewActivity", "[crashDebug][EditView] " + stage
                + ", imageId=" + StatusManager.getInstance().getImageId()
                + ", beautyMode=" + StatusManager.getInstance().getBeautyMode()
                + ", type=" + type
                + ", entrySource=" + entrySourceObj
                + ", fromDeepLink=" + fromDeeplink
                + ", hasDeepLink=" + hasDeeplinkExtra);
    }

    /**
     * Any running animation is cleared first, and the animation is cleared again when it ends so
     * the view is not left holding it.
     */
    public static void startViewAnimation(final View view, Animation animation) {
        view.clearAnimation();
        animation.setAnimationListener(new ViewAnimationUtils.AnimationListenerAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                view.clearAnimation();
            }
        });
        view.startAnimation(animation);
    }

    public static void callUpdatePanels(EditViewActivity activity) {
        activity.updatePanels();
    }

    public static boolean setPeltaRelDetecting(EditViewActivity activity, boolean detecting) {
        activity.isPeltaRelDetecting = detecting;
        return detecting;
    }

    public static void callHandlePendingIntent(EditViewActivity activity) {
        activity.handlePendingIntent();
    }

    public static void callSetEditEnabled(EditViewActivity activity, boolean enabled) {
        activity.setEditEnabled(enabled);
    }

    public static void callInitFromBundle(EditViewActivity activity, Bundle bundle) {
        activity.initializeFromBundle(bundle);
    }

    public static WinBackPriceData setWinBackPriceData(EditViewActivity activity, WinBackPriceData priceData) {
        activity.winBackPriceData = priceData;
        return priceData;
    }

    /**
     * A fully transparent view is set to GONE so it stops taking layout space and touches.
     */
    public static void hideIfTransparent(final View view) {
        if (view.getAlpha() == 0.0f) {
            view.setVisibility(View.GONE);
        }
    }

    public static void closeUnitForCallback(BusySession busySession) {
        busySession.close();
    }

    public static void callSetupListeners(EditViewActivity activity) {
        activity.setupListeners();
    }

    public static void callRefreshToolbar(EditViewActivity activity) {
        activity.refreshToolbarState();
    }

    /**
     * Resets the saving page flags before each visit; the apply source is kept only when it came
     * from the live camera. getIntent must not be null here.
     */
    private void logSavingPageEvents() {
        YMKSavingPageEvent.clear();
        final Intent intent = getIntent();
        YMKSavingPageEvent.setSaved(false);
        YMKSavingPageEvent.Source.setFromIntent(intent);
        final String sourceClassName = intent.getStringExtra("SourceClassName");
        // A source class name equal to the saving page source marks the result page as opened from
        // a deep link.
        if (YMKSavingPageEvent.Source.class.getName().equals(sourceClassName)) {
            YMKResultPageEvent.setSource(YMKResultPageEvent.Source.DEEP_LINK);
        }

        YMKSavingPageEvent.setShared(false);
        YMKSavingPageEvent.setEdited(false);
        YMKSaveEvent.setSaveClicked(false);

        if (YMKApplyBaseEvent.getSource() != YMKApplyBaseEvent.Source.LIVE_CAM) {
            YMKApplyBaseEvent.resetSource();
        }

        YMKClickFeatureRoomPromotionButtonEvent.setPage(YMKClickFeatureRoomPromotionButtonEvent.Page.FEATURE_ROOM);
    }

    public static void callSuperFinish(EditViewActivity activity) {
        activity.superFinish();
    }

    public final void superFinish() {
        super.finish();
    }

    public static boolean isLeavingPage(EditViewActivity activity) {
        return activity.isLeavingPage;
    }

    /**
     * Reports only the StatusManager edited flag.
     */
    public static boolean hasPendingEdits() {
        if (StatusManager.getInstance().isEdited()) {
            return true;
        }
        return false;
    }

    /**
     * Returns -1 for an empty path, for a path with no stored id, and for an id that has no image
     * settings; a stored id alone is not enough.
     */
    public static Long getImageIdForPath(String path) {
        Long imageId;
        if (!TextUtils.isEmpty(path)) {
            imageId = MediaStoreHelper.getSettingsStore().findImageId(path);
        } else {
            imageId = null;
        }
        if (imageId != null && MediaStoreHelper.getSettingsStore().getImageInfo(imageId) != null) {
            // The stored id is mapped through the query helper, so the value returned may differ
            // from the one found in the settings store.
            return MediaStoreHelper.getQueryHelper().getImageId(imageId);
        }
        return -1L;
    }

    public static void closeUnitOnError(BusySession busySession) {
        busySession.close();
    }

    public static UndoAction getEffectController(EditViewActivity activity) {
        return activity.effectController;
    }

    public static void callShowTutorial(EditViewActivity activity, TutorialHelper.TutorialData tutorialData) {
        activity.showTutorial(tutorialData);
    }

    /**
     * Skips the model check once the activity is no longer alive, so no dialog is shown on a
     * finishing activity.
     */
    private void checkPeltaRelMaskAndRun(final Runnable runnable) {
        if (!ConditionalGuards.isActivityAlive(this)) {
            return;
        }
        addDisposable(ModelHelper.downloadModelsThenRun(getSupportFragmentManager(),
                this,
                granted -> runWhenReady(runnable, granted),
                EditViewActivity::applyPeltaRelMask,
                runnable));
    }

    // The model download's answer: once the model is there, the check runs again and the mask step goes on
    // (BackgroundPanel.onDownloadResult's way).

    // Imports the file when no image id is stored for the path yet.
    public static Long resolveImageId(String path, Uri uri, Long imageId) {
        // A stored id is returned unchanged; -1 is the "not found" value produced by
        // getImageIdForPath, and only that case triggers an import.
        if (imageId.longValue() != -1L) {
            return imageId;
        }
        // An empty path falls back to the Uri's path, so a content Uri with no file path still
        // reaches requireNonNull below and fails there rather than importing a bogus file.
        if (StringUtils.isEmpty(path)) {
            path = uri.getPath();
        }
        // Throws NullPointerException when both the given path and the Uri path are missing;
        // importImageFile needs a real file.
        Objects.requireNonNull(path);
        // This blocks on the import, so resolveImageId must run off the UI thread like
        // importImageFile.
        return importImageFile(path);
    }

    public static void disableClickable(View v) {
        if (v.isPressed()) {
            v.setPressed(false);
        }
        v.setClickable(false);
    }

    public static void callApplyStyleToFuture(EditViewActivity activity, SettableFuture future, BusySession busySession,
            MakeupState makeupState) {
        activity.applyStyleToFuture(future, busySession, makeupState);
    }

    public static TopToolBar getTopToolBar(EditViewActivity activity) {
        return activity.topToolBar;
    }

    /**
     * Returns PhotoRecord.EMPTY, never null, when there is no query helper, no record, or the
     * record is not a valid camera sample.
     */
    public static PhotoRecord findSkuById(long imageId) {
        QueryHelper queryHelper = MediaStoreHelper.getQueryHelper();
        if (queryHelper != null) {
            PhotoRecord record = queryHelper.getRecord(imageId);
            if (record != null && MakeupCameraSamples.isValid(record)) {
                return record;
            }
        }
        return PhotoRecord.EMPTY;
    }

    /**
     * A failed result is rethrown as its wrapped error; a success result must hold SkuMetadata.
     */
    public static SkuMetadata unwrapSkuMetadata(TaskResult result) {
        if (!result.hasValue()) {
            throw ExceptionUtils.wrap(result.getError());
        }
        return (SkuMetadata) result.getValue();
    }

    public static String callResolveImagePath(EditViewActivity activity, long imageId, ImageBufferWrapper imageBuffer) {
        return activity.getSavedImagePath(imageId, imageBuffer);
    }

    public static boolean setUiReady(EditViewActivity activity, boolean ready) {
        activity.isUiReady = ready;
        return ready;
    }

    /**
     * Full-scale (1.0) buffer of the given image.
     */
    public static ImageBufferWrapper getOriginalImageBuffer(long imageId) {
        return ViewEngine.getInstance().getBuffer(imageId, 1.0, null);
    }

    public static void closeUnitOnCancel(BusySession busySession) {
        busySession.close();
    }
  public EditingUnit editingUnit;
  public boolean isEntryHandled;
  public int selectedIndex;
  public boolean isRestoring;
  public boolean suppressModeChange;
  public boolean menuLocked;
  public FeaturePointGuide featurePointGuide = new FeaturePointGuide();
  public SessionToolbarManager toolbarManager;
  /**
   * Visibility values use the View constants, where 0 is VISIBLE, 4 is INVISIBLE and 8 is GONE.
   * All five bars start at 4, so they keep their layout space but stay hidden until the layout
   * state is applied.
   */
  public int topBarVisibility = 4;
  public int compareButtonVisibility = 4;
  public int toolbarVisibility = 4;

  public static LiveSession liveSessionOf(EditViewActivity activity) {
    return activity.getLiveSession();
  }

  public static void updateToolbarsOf(EditViewActivity activity) {
    activity.updateToolbarVisibility();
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
    activity.resetToolbarState();
  }

  public static void restorePanelLayoutOf(EditViewActivity activity) {
    activity.updateToolbarVisibility();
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

  public static BusySession.Holder progressIndicatorOf(EditViewActivity activity) {
    return activity.busyIndicatorHolder.progressIndicator;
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

  public static BaseFragmentActivity.Support lifecycleHelperOf(EditViewActivity activity) {
    return activity.support;
  }

  public static void logSubscriptionSuccess() {
    Log.debug("EditViewActivity", "iapUtils.getSubscriptionInfoAndQueryPurchaseHistoryAsync success.");
  }

  public static void logResetPremiumError(Throwable error) {
    Log.errorWithThrowable("EditViewActivity", "Reset premium effect error!", error);
  }

  public static Runnable faceScanCallbackOf(EditViewActivity activity) {
    return activity.onFaceScannedWithoutEnterPanel();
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
    BeautifierCommitHelper.saveCommit(state);
  }

  public static boolean isEditActiveOf(EditViewActivity activity) {
    return activity.isEditActive();
  }

  public static void exportImageForBeautyAgentOf(EditViewActivity activity, BusySession busySession) {
    activity.exportForBeautyAgent(busySession);
  }

  public static MakeupMenuBottomToolbar menuToolbarOf(EditViewActivity activity) {
    return activity.menuToolbar;
  }

  public static View colorPickerViewOf(EditViewActivity activity) {
    return activity.colorPickerView;
  }

  public static void clearPremiumEffectFor(MakeupState makeupState) {
    IAPUtils.removeLockedEffects(makeupState);
  }

  public static void onFaceScannedOf(EditViewActivity activity) {
    activity.onFaceScanned();
  }

  public static void returnWithSourceImageOf(EditViewActivity activity, long imageId) {
    activity.backToTargetWithResult(imageId);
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
  public static ListenableFuture<Long> imageIdFuture(Exporter.ExportResult result) throws FileNotFoundException {
    if (result == null || result.getSavedId() == -1L) {
      throw new FileNotFoundException();
    }
    return Futures.immediateFuture(result.getSavedId());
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
      BeautifierEditCenter.getInstance().setEditSession(imageStateInfo.getEditStateHolder());
      BeautifierEditCenter.getInstance().setFaceData(faceData.getOriginalRoughFaceRect(), faceData.getAlignmentData(), faceData.getLeftEyebrowPoints(), faceData.getRightEyebrowPoints(), faceData.getAttributes());
    } else {
      Log.error("EditViewActivity", "configVenusFaceData stateInfo has no valid face!!");
    }
  }

  public static SessionToolbarManager toolbarManagerOf(EditViewActivity activity) {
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
    if (!PackageUtils.isNotGooglePlay() && !StoreProvider.CURRENT.isChina() && !IAPInfo.getInstance().isSubscribed()) {
      IAPUtils utils = new IAPUtils();
      addDisposable(utils.fetchSubscriptionInfoAsync(false)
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
    if (AppSettings.FeatureFlags.isColorPickerEnabled()) {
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
    AppSettings.FeatureFlags.markInitQueried();
    return FutureConverter.toSingle(com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskManagerProvider.getNetworkTaskManager().fetchToken(), CallingThread.ANY);
  }

  /**
   * The dialog cannot be cancelled, so the only way to dismiss it is OK, and OK always leaves
   * editing.
   */
  private void showErrorDialog(@StringRes int messageId) {
    new AlertDialog.ThemedBuilder(this).setNoTitleStyle().setMessage(messageId)
        .setPositiveButton(R.string.dialog_Ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            EditViewActivity.this.exitToLauncher();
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
    return activity.hasPendingChanges();
  }

  public static EditingUnit editingUnitOf(EditViewActivity activity) {
    return activity.editingUnit;
  }

  public static void resetFaceData() {
    FaceDataUnit.BrowPairCache.refreshFromSession();
    FaceDataUnit.clearCache();
    Stylist.getInstance().clearFaceState();
    Stylist.getInstance().clearLook();
  }

  /**
   * The override flag must be set on DeviceInfo before it is read back. The photo holder's
   * initialize() receives the override, so initialization sees the forced setting.
   */
  private static void configureSdk() {
    DeviceInfo.setOverrideFlag(TestConfigHelper.getInstance().isEnableForceAiTracking());
    final boolean isOverrideEnabled = DeviceInfo.isOverrideEnabled();
    VenusPhotoHolder.getInstance().initialize(isOverrideEnabled);
    VenusSkinBeautifyHolder.getInstance().loadInternalModels(isOverrideEnabled);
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
      FeaturePointsDef.FeatureSets sets = FineTuneToolBar.getFeatureSets(StatusManager.getSharedInstance().getCurrentBeautyMode(), StatusManager.getSharedInstance().getMakeupMode());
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
      initActivityState(bundle);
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
    backgroundMaskView.setVisibility(View.VISIBLE);
    backgroundMaskView.setAlpha(0.0F);
  }

    // BackgroundPanel's name for postWithCallback: the store opens, and onIapCancel runs if nothing is bought.
    public boolean showSubscriptionPage(@Nullable Runnable onIapCancel, boolean force) {
        return postWithCallback(onIapCancel, force);
    }

  public boolean postWithCallback(@Nullable Runnable callback, boolean useSaver) {
    return runAfterCheck(callback, null, useSaver);
  }

  // EyebrowsPanel's name for the same step (AnimationFragment.showIapPage hands on to postWithCallback).
  public boolean showIapPage(@Nullable Runnable onIapCancel, boolean force) {
    return postWithCallback(onIapCancel, force);
  }

  public final void launchAvatarGallery() {
    IntentLauncher.openAvatarGallery(this, MagicAvatarHelper.AiAvatarEntrySource.whats_new);
    finish();
  }

  public Observable<FineTunePageController.Source> getFineTuneSource() {
    return fineTuneController.observeSource();
  }

  /**
   * Nothing is loaded when the activity's guard conditions are not met or when no AdController is
   * available.
   */
  public void initInterstitialAd() {
    if (!ConditionalGuards.of(this).isSatisfied()) {
      return;
    }
    AdController controller = AdController.getInstance(this);
    if (controller != null) {
      Log.debug("EditViewActivity", "init interstitial ad");
      controller.initInterstitialAd(this, () -> onInterstitialReady(controller), AdConfig.resultPageInterstitialParams());
    }
  }

  public final void initializeWithoutState() {
    initActivityState(null);
  }

  // onActivityResult's step once the splash returns OK: the start that the splash held back in
  // onCreate (checkPermissionsThenStart skipped it) runs, without saved state.
  public final void resetFeatureState() {
    initializeWithoutState();
  }

  // The photo permission check in AiBaseActivity's form: the action runs once the permissions are
  // granted (at once when they already are).
  public final void requestPhotoPermission(Runnable action) {
    permissionHint.checkPermissions(this, getLifecycle(), PermissionHint.Type.PHOTO_PICKER,
        requiredPermissions, Collections.emptyList(), action, action);
  }

  /**
   * The banner id is logged, and the click is tracked, before the link is opened. The link is
   * routed with the CrossType query parameter set to the cross-promote source value, and the same
   * value is passed as the UTM source.
   */
  public final void onBannerClicked(AdUnitContent.AdUnitItem item, View view) {
    HashMap<String, String> map = new HashMap<>();
    map.put("operation", "try_now");
    map.put("banner_id", item.getAdUnitItemID());
    LobbyBannerEvent.create(map).send();
    CrossPromoteTracker.onClicked();
    Uri.Builder builder = Uri.parse(item.getActionURL()).buildUpon();
    CrossPromote.UtmSource source = CrossPromote.UtmSource.YMK_CROSS_PROMOTE;
    Intents.openDeepLink(this, builder.appendQueryParameter("CrossType", source.getValue()).build(), source.getValue(),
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

  // The toolbar's panel switches bracket their mode changes with these, so the changes they make
  // keep the saved visibilities (onMakeupModeChanged above).
  public final void beginPanelSwitch() {
    suppressModeChange = true;
  }

  public final void endPanelSwitch() {
    suppressModeChange = false;
  }

  public final void launchAvatarTemplates() {
    IntentLauncher.openAvatarTemplates(this, MagicAvatarHelper.AiAvatarEntrySource.whats_new);
    finish();
  }

    public BusySession busySession;
    public TintableImageView tintableIcon;
    public ImageView imageView;
    public boolean needsRefresh;
    public SessionPanel sessionPanel;
    public boolean isPaused2;
    public MakeupLooksBottomToolbar looksToolbar;
    public View topOverlayView;
    public View progressView;
    public Bitmap previewBitmap;

    public boolean initLocalSession() {
        if (!ConditionalGuards.isActivityAlive(this)) {
            return false;
        }
        StatusManager sm = StatusManager.getInstance();
        long imageId = sm.getImageId();

        // A new local session is built only when the status manager holds no state for the current
        // image. If state already exists, nothing changes and the method still returns true.
        if (!sm.hasImageState(imageId)) {
            // Every missing input below aborts with false and leaves the status manager untouched.
            // The caller can tell failure apart from the "already initialized" case.
            SessionState session = sm.getSessionManager().getCurrentState();
            if (session == null) {
                Log.debug("EditViewActivity", "Can't initialize local session. CurrentSession is null.");
                return false;
            }
            ImageBufferWrapper newSrcBuffer = session.getImageBuffer();
            ImageStateInfo curState = sm.getImageStateOrNull(imageId);
            GLPanZoomView glPanZoomView = findViewById(R.id.glPanZoomViewer);
            if (glPanZoomView == null) {
                Log.debug("EditViewActivity", "Can't initialize local session. PanZoomViewer is null.");
                return false;
            }
            if (newSrcBuffer == null) {
                Log.debug("EditViewActivity", "Can't initialize local session. newSrcBuffer is null.");
                return false;
            }
            if (curState == null) {
                Log.debug("EditViewActivity", "Can't initialize fine tune local session. curState is null.");
                return false;
            }

            // The current state's panel data is reused for the new state rather than copied.
            // Changes made here are also visible through curState.
            EditSessionHolder tmpCopyPanelDataholder = curState.getEditStateHolder();
            boolean tempPanelStatus = tmpCopyPanelDataholder.getEffectSetting().isPanelEnabled();
            tmpCopyPanelDataholder.getEffectSetting().setPanelEnabled(tempPanelStatus);
            // The effect flag follows the stylist's global switch, so a local session starts with
            // the same on/off view the user had.
            tmpCopyPanelDataholder.setEnabled(Stylist.getInstance().isEffectEnabled());

            // Size comes from the session buffer, while orientation, faces and paths carry over
            // from the existing state. The only other new input is the fine-tune flag.
            ImageStateInfo info = ImageStateInfo
                    .builder()
                    .setImageId(imageId)
                    .setWidth(newSrcBuffer.getWidth())
                    .setHeight(newSrcBuffer.getHeight())
                    .setOrientation(curState.orientation)
                    .setFaces(curState.getFaces())
                    .setOtherFaces(curState.getEngineFaces())
                    .setAlignData(curState.getAlignData())
                    .setFaceAttributes(curState.getFaceAttributes())
                    .setFaceIndex(curState.faceIndex)
                    .setFilePath(curState.getFilePath())
                    .setEditStateHolder(tmpCopyPanelDataholder)
                    .setLargePhotoPath(curState.getLargePhotoPath())
                    .setFineTune(fineTuneFlag)
                    .build();

            StatusManager.getInstance().applyLocalEdit(info, newSrcBuffer);
        }
        return true;
    }

    public final void checkPermissionsThenStart(Bundle bundle) {
        // While the splash screen suspends initialization, no permission check runs. Neither
        // restore path starts, but the toolbar selection and layout below still happen.
        if (!SplashActivity.shouldSuspendInitialization()) {
            permissionHint.checkPermissions(this, getLifecycle(), PermissionHint.Type.PHOTO_PICKER,
                    requiredPermissions, Collections.emptyList(),
                    () -> initializeFromBundle(bundle),
                    this::initializeWithoutState);
        }

        // Tab 0 is selected on every call, whatever the permission outcome.
        bottomToolbarManager.select(0);
        scheduleLayoutUpdate();
    }

    /** The renew reminder shows: its win-back prices are fetched once, so its button can use them. */
    public final void onSubscriptionReminderShown() {
        fetchWinBackPrice();
    }

    public final void fetchWinBackPrice() {
        // isPendingSave stops a second price query from starting while one is in flight. Once
        // prices are cached, no further query is made.
        if (winBackPriceData == null && !isPendingSave) {
            isPendingSave = true;

            // The callbacks may arrive off the main thread, so each result is handed to the UI
            // thread before touching views or fields.
            IAPUtils.queryWinBackPrices(new WinBackPriceCallback() {
                @Override
                public void onError(int errorCode) {
                    EditViewActivity.this.runOnUiThread(() -> handleError());
                }

                @Override
                public void onPriceLoaded(WinBackPriceData data) {
                    EditViewActivity.this.runOnUiThread(() -> handlePrice(data));
                }

                @Override
                public void cancel() {
                    EditViewActivity.this.runOnUiThread(() -> handleCancel());
                }

                // Every outcome clears isPendingSave first, so a later call can query again after
                // a cancel or error.
                public final void handleCancel() {
                    EditViewActivity.setPendingSave(EditViewActivity.this, false);
                    // Feedback goes to the user only when hair-dye detection is waiting on this
                    // result. Otherwise the outcome is silent.
                    if (EditViewActivity.isPeltaRelDetecting(EditViewActivity.this)) {
                        EditViewActivity.setPeltaRelDetecting(EditViewActivity.this, false);
                        EditViewActivity.this.updateCancelRenewReminder(false);
                        ToastUtils.showToastResIdDefaultGravity(R.string.purchase_error);
                    }
                }

                public final void handlePrice(WinBackPriceData data) {
                    EditViewActivity.setPendingSave(EditViewActivity.this, false);
                    // The price is stored even if nobody is waiting. This lets a later request
                    // skip the network query.
                    EditViewActivity.setWinBackPriceData(EditViewActivity.this, data);
                    if (EditViewActivity.isPeltaRelDetecting(EditViewActivity.this)) {
                        EditViewActivity.setPeltaRelDetecting(EditViewActivity.this, false);
                        EditViewActivity.this.updateCancelRenewReminder(false);
                        EditViewActivity.showWinBackOffer(EditViewActivity.this);
                    }
                }

                public final void handleError() {
                    EditViewActivity.setPendingSave(EditViewActivity.this, false);
                    if (EditViewActivity.isPeltaRelDetecting(EditViewActivity.this)) {
                        EditViewActivity.setPeltaRelDetecting(EditViewActivity.this, false);
                        EditViewActivity.this.updateCancelRenewReminder(false);
                        ToastUtils.showToastResIdDefaultGravity(R.string.purchase_error);
                    }
                }
            });
        }
    }

    public void setCollectionInfo(String info) {
        // The stub is inflated at most once. After inflation the stub id no longer resolves, so
        // collectionText being set is the marker that this step is done.
        if (collectionText == null) {
            ViewStub stubLayout = findViewById(R.id.makeup_collection_info_stub);
            stubLayout.setVisibility(View.VISIBLE);
            collectionText = findViewById(R.id.collectionText);
        }

        // Still null if the inflated layout has no collectionText view. In that case the text is
        // dropped.
        if (collectionText != null) {
            collectionText.setText(info);
        }
    }

    // The ad settings came from the server: load the ad (onAdReady shows it), as the other ad hosts do.
    @Override
    public void onServerCallback() {
        if (adController != null) {
            adController.loadMainAd();
        }
    }

    @Override
    public void onAdReady() {
        // Ads that become ready while the activity is paused are not shown.
        if (isPaused2) {
            return;
        }
        adController.show();
    }

    public final void openDeeplinkEdit(String featureKey) {
        IntentLauncher.startImageToVideoFromSource(this, AIHelper.EntrySource.deeplink, null, featureKey, YMKPageViewFeatureRoomEvent.LobbyTab.edit);
        // The editor closes after handing off to the feature room, so back navigation does not
        // return here.
        finish();
    }

    public UndoAction getEffectController() {
        return effectController;
    }

    public void initOnCreate() {
        startup.StartupInitializer.initialize();
        clearDisplayingState();
        // isSaving starts out true during creation.
        isSaving = true;

        addDisposable(
                MakeupItemPreloader
                        .preload(MakeupItemTreeManager.DisplayMakeupType.All)
                        .subscribe(Functions.emptyConsumer(), Functions.emptyConsumer())
        );

        Globals.getInstance().setActivity(Globals.ActivityType.EditView, this);

        Intent intent = getIntent();
        Log.debug("EditViewActivity", "onCreate intent=" + intent + ", bundle=" + intent.getExtras());
        logEditViewState("initOnBeforeCreate");

        // With no extra present, the default is true, so other activities are finished unless the
        // intent explicitly passes false.
        if (intent.getBooleanExtra("EXTRA_FINISH_ALL_ACTIVITIES", true)) {
            Globals.getInstance().finishOtherActivities();
        }

        // Both modes are reset before the UI is built, so listeners never see a mode left over
        // from an earlier editor.
        StatusManager.getInstance().setMakeupModeAndNotify(MakeupMode.UNDEFINED, false);
        StatusManager.getInstance().setBeautyMode(BeautyMode.UNDEFINED);
        openEditorHelp();
    }

    @RequiresPermission
    public Completable buildInitCompletable() {
        // Order matters. The image must be loaded before its tab state can be saved, and the state
        // subject gets TRUE only after both complete. The whole chain runs on a background thread.
        return buildLoadCompletable()
                .andThen(buildSaveCompletable())
                .andThen(Completable.fromAction(
                        new Action() {
                            @Override
                            public void run() {
                                EditViewActivity.boolSubjectOf(EditViewActivity.this).onNext(Boolean.TRUE);
                            }
                        }
                ))
                .subscribeOn(BackgroundSchedulers.background());
    }

    public void dismissCurrentFeature() {
        // The key is remembered so the same feature stays dismissed after the views refresh.
        dismissedKeys.add(getModeKey());
        refreshSubscriptionReminder();
    }

    public void onTrialColorSelected() {
        markDialogDismissed();
    }

    // The panels' name for dismissCurrentFeature (clearDismissedKey undoes it).
    public void markDialogDismissed() {
        dismissCurrentFeature();
    }

    // The pattern and trial-colour panels' names for the same pair: an item applied marks the feature's
    // dialog dismissed, none applied clears the mark (SmileFragment/ShapeBaseFragment's rule).
    public void onPatternSelected() {
        markDialogDismissed();
    }

    public void showLooksToolbar() {
        // A look the user saved (the photo's current one) stands on the bar's my-looks page, the others on its first.
        MakeupState current = BeautifierCommitHelper.getLastMakeupState();
        makeupLooksToolbar.setTab(current != null && current.isCustomLook() ? 2 : 0);
        setToolbarShown(true);
        makeupLooksToolbar.applyPendingLook();
    }

    @Override
    public void onNullImagePath() {
        // While paused, the listener stays registered, so the dialog can still appear on a later
        // dispatch.
        if (isPaused2) {
            return;
        }

        // Removing the listener before showing the dialog keeps repeated null-path dispatches from
        // stacking dialogs.
        StatusManager.getInstance().removeNullPathListener(this);
        showErrorDialog(R.string.Message_Dialog_File_Not_Found);
    }

    public final void handleMenuUri(Uri menuUri) {
        MakeupMenuBottomToolbar toolbar = menuToolbar;
        // Without a menu toolbar yet, the request is deferred until the toolbar exists.
        if (toolbar != null) {
            toolbar.openMenu();
        } else {
            openMenuWhenReady();
        }
    }

    public void clearAppCaches() {
        StoreConfigUtils.loadStoreConfig();
        PerfectColorProductHelper.getInstance().fetchProducts();
        CheckPurchaseTask.INSTANCE.start();
        CloudSettingUtils.INSTANCE.fetchCloudSettings();
        querySubscriptionInfo();
        ReshapeIntensityUnit.resetDefault();
        // -1 resets the stored previous brush-size index.
        PreferenceHelper.setAnimationEraseBrushSizePreviousIndex(-1);

        // The save-event statics are process-wide, so they are cleared here to keep values from an
        // earlier edit out of the next save event.
        YMKSaveEvent.effectName = "";
        YMKSaveEvent.bodyTunerFlag = null;
        YMKSaveEvent.bodyTunerLevel = 0;

        showTutorialPanel();
    }

    public final void applyDataEditAndSave(SettableFuture future, BusySession tracker, EditCenterState state) {
        if (!ConditionalGuards.isActivityAlive(this)) {
            return;
        }
        StatusManager.getInstance().setMakeupState(state.getMakeupState());
        Stylist.getInstance().refreshLook();
        // In the plain case, a null makeup state is skipped. When a reset or refresh is needed,
        // the state is recorded in history and applied even if null.
        if (!needsStateReset() && !needsStateRefresh()) {
            if (state.getMakeupState() != null) {
                applyLiveEffect(state.getMakeupState());
            }
        } else {
            saveEditSession(state.getMakeupState());
            applyLiveEffect(state.getMakeupState());
        }
        // A look that needs a version update is saved only after the update finishes. Without a
        // look, the save happens right away.
        if (state.getLookInfo() != null && TemplateUtils.needsUpdate()) {
            runAfterLookUpdate(new FutureRunnable(this, future, tracker, state.getMakeupState()));
        } else {
            runUpdateS5(this, future, tracker, state.getMakeupState());
        }
    }

    /** The templates are read again (TemplateUtils keeps no pending update), then the action runs. */
    public final void runAfterLookUpdate(Runnable action) {
        TemplateUtils.refreshTemplates();
        action.run();
    }

    /**
     * applyDataEditAndSave's save (FutureRunnable runs it after a look update): the applied state,
     * or the current one when none is given, is committed as the image's new history step
     * (saveEditSession); then the busy session closes and the future completes with that state.
     */
    public static void runUpdateS5(EditViewActivity activity, SettableFuture<MakeupState> future, BusySession session, MakeupState state) {
        try {
            final MakeupState saved = state != null ? state : StatusManager.getInstance().getMakeupState();
            saveEditSession(saved);
            future.set(saved);
        } catch (Throwable t) {
            future.setException(t);
        } finally {
            session.close();
        }
    }

    // Keeps the overlay above all other views.
    public final void bringOverlayToFront() {
        topOverlayView.bringToFront();
        topOverlayView.setTranslationZ(10000.0F);
        topOverlayView.setElevation(10000.0F);
    }

    public void addImageStateListener(ImageStateListener listener) {
        // Synchronized, and duplicates are ignored, so adding the same listener twice notifies it
        // once.
        synchronized (this) {
            if (!stateListeners.contains(listener)) {
                stateListeners.add(listener);
            }
        }
    }

    public final void updateCancelRenewReminder(boolean isProcessing) {
        View feature = findFeatureOverlayView();
        if (feature == null) {
            return;
        }
        View btnDone = feature.findViewById(R.id.cancelRenewReminderButton);
        View btnLoading = feature.findViewById(R.id.cancelRenewReminderLoading);

        if (btnDone != null) {
            // The done button goes INVISIBLE rather than GONE so it keeps its space while the
            // loading view shows. The loading view, by contrast, is GONE when idle.
            btnDone.setVisibility(isProcessing ? View.INVISIBLE : View.VISIBLE);
        }
        if (btnLoading != null) {
            btnLoading.setVisibility(isProcessing ? View.VISIBLE : View.GONE);
        }
    }

    public final void showManualAdjustDialog(final int initRet, @Nullable DialogInterface.OnCancelListener cancelListener, @NonNull final ManualAdjustDialog.ManualAdjustListener listener) {
        // Log the manual adjustment click on the saving page
        YMKSavingPageEvent.setFaceDetectionClick(YMKSavingPageEvent.FaceDetectionClick.MANUAL);
        new YMKSavingPageEvent(YMKSavingPageEvent.Operation.DETECT).send();
        // The dialog is posted instead of shown directly. It is skipped if the activity condition
        // fails by the time the post runs.
        new Handler().post(ConditionalGuards.guardRunnable(ConditionalGuards.activityCondition(this), new Runnable() {
            @Override
            public void run() {
                Log.debug("EditViewActivity_#141656", "showManualAdjust::run");
                final ManualAdjustDialog dialog = new ManualAdjustDialog(EditViewActivity.this);
                dialog.setOnCancelListener(cancelListener);
                dialog.setListener(listener);

                long imageId = StatusManager.getInstance().getImageId();
                ImageBufferWrapper viewEngineBuffer = ViewEngine.getInstance().getImageBuffer(imageId, 1.0, null);

                // The dialog needs the full-scale (1.0) view-engine bitmap. Without image data it
                // reports a null image path instead, which reaches onNullImagePath and shows the
                // file-not-found dialog.
                if (viewEngineBuffer != null &&
                        viewEngineBuffer.getImageBuffer() != null) {
                    dialog.setFaceIndex(initRet);
                    dialog.setBitmap(viewEngineBuffer.getBitmap());
                    dialog.show();
                    Log.debug("EditViewActivity_#141656", "showManualAdjust::ManualAdjustDialog#show");
                } else {
                    Log.errorWithThrowable("EditViewActivity", "ShowManualAdjust", new Throwable("get ViewEngine Buffer null"));
                    StatusManager.getInstance().dispatchNullImagePath();
                }
            }
        }));
    }

    public final void handleDeeplinkUri(Uri uri) {
        MakeupMenuBottomToolbar toolbar = menuToolbar;
        if (toolbar != null) {
            toolbar.handleDeeplinkSave();
        } else {
            handleDeeplinkSaveWhenReady();
        }
    }

    public Object getImageUri() {
        return Uri.parse(getIntent().getStringExtra("imageURL"));
    }

    /**
     * The current image's buffer stands in the view engine before its tab state is saved
     * (buildSaveCompletable reads it): the view engine decodes a photo not loaded yet from its file.
     */
    @RequiresPermission
    public Completable buildLoadCompletable() {
        return Completable.fromAction(() -> ViewEngine.getInstance().getImageBuffer(StatusManager.getSharedInstance().getImageId()));
    }

    @RequiresPermission
    public Completable buildSaveCompletable() {
        return Completable.fromAction(
                new Action() {
                    @Override
                    public void run() {
                        long imageId = StatusManager.getSharedInstance().getImageId();
                        EditViewActivity activity = EditViewActivity.this;
                        // The waiting-for-result flag is set from whether this image id is already
                        // in use. This happens before the buffer is checked, so it is updated even
                        // when no buffer exists.
                        EditViewActivity.setWaitingForResult(activity, EditViewActivity.isImageUsed(activity, imageId));

                        ImageBufferWrapper buffer = ViewEngine.getInstance().getImageBuffer(imageId, 1.0, null);
                        // With no full-scale buffer, no tab state is applied at all.
                        if (buffer != null) {
                            List<FaceData> faceData = new ArrayList<>();
                            Globals globals = Globals.getInstance();
                            int nFace;
                            // Global faces are reused only when they belong to this image id.
                            // Otherwise the face list stays empty and the index is -2, a marker
                            // that initEditView later reads to scan the faces again instead of loadImage.
                            if (globals.faceImageId == imageId) {
                                faceData.addAll(globals.faces);
                                nFace = globals.faceIndex;
                            } else {
                                nFace = -2;
                            }
                            // The buffer is written to the global session path, and the returned
                            // index becomes the state's buffer path.
                            String bufferIdx = ImageBufferHelper.dumpImageDataToFile(buffer, StatusManager.getGlobalSessionPath());
                            String imagePath = EditViewActivity.callResolveImagePath(EditViewActivity.this, imageId, buffer);

                            EditSessionHolder holder = EditViewActivity.getPanelHelper(EditViewActivity.this);
                            List mcStringList = EditViewActivity.freeTrialFeaturesOf(EditViewActivity.this);

                            EditViewActivity.refreshMcState(EditViewActivity.this);

                            ImageStateInfo info = ImageStateInfo
                                    .builder()
                                    .setImageId(imageId)
                                    .setWidth(buffer.getWidth())
                                    .setHeight(buffer.getHeight())
                                    .setOrientation(UIImageOrientation.ImageRotate0)
                                    .setFaces(faceData)
                                    .setOtherFaces(faceData)
                                    .setAlignData(null)
                                    .setFaceAttributes(null)
                                    .setFaceIndex(nFace)
                                    .setFilePath(bufferIdx)
                                    .setEditStateHolder(holder)
                                    .setLargePhotoPath(imagePath)
                                    .setFineTune(EditViewActivity.menuLockedOf(EditViewActivity.this))
                                    .build();
                            StatusManager.getInstance().applyTabState(info, buffer, mcStringList);
                        }
                    }
                }
        );
    }

    /** Makes a new stylist edit session current, carrying the given state's effects; null starts it empty (initEditView). */
    public final void applyEditState(@Nullable EditSessionHolder state, boolean refresh) {
        EditSessionHolder session = Stylist.getInstance().createEditSession();
        if (state != null) {
            session.setEffectSetting(state.getEffectSetting());
        }
    }

    public final void initEditView() {
        StatusManager manager = StatusManager.getInstance();
        manager.setCurrentPageName("editView");
        manager.addFaceVisibleListener(this);
        manager.addNullPathListener(this);
        manager.addMakeupModeListener(this);
        manager.setMakeupState(null);
        manager.addContentListener(this);
        Globals.getInstance().setEditViewActivity(this);
        initViews();
        Stylist.getInstance().reset();
        setRestoringFlag(false);
        Stylist.getInstance().setEffectEnabled(true);
        // Edit state is cleared before panels and toolbars are built, so they start from an empty
        // state.
        applyEditState(null, false);
        initializeToolbars();
        StatusManager manager1 = StatusManager.getInstance();
        // Branch priority is restore, then camera, then live, then a result image path, then the
        // default load. Only the first match runs. The restore branch is the launcher's offer of
        // the last unsaved edit (SessionRestoreUtil sends RESTORE_SESSION with the original image).
        if (isRestoreSessionIntent()) {
            setupBusyIndicator();
        } else if (StatusManager.getSharedInstance().isIntentFromCamera()) {
            manager1.setImageReady(false);
            manager1.setFaceReady(false);
            // An id of -1 clears the current image until the camera or live result provides one.
            manager1.setImageId(-1L, INSTANCE_ID);
            startCameraResult();
        } else if (StatusManager.getSharedInstance().isIntentFromCamera()) {
            manager1.setImageReady(false);
            manager1.setFaceReady(false);
            manager1.setImageId(-1L, INSTANCE_ID);
            initLiveResult();
            refreshViewer(false);
        } else if (getIntent().hasExtra("RESULT_IMAGE_PATH")) {
            handleAiResultIntent(getIntent());
        } else {
            // When a redirect is handled, the rest of the setup below is skipped: toolbar
            // callback, buttons, banner and ads.
            if (goSomewhereIfWrong()) {
                return;
            }
            long imageId = manager1.getImageId();
            ImageStateInfo info = manager1.getImageStateOrNull(imageId);
            // loadImage runs only when the image's global session holds edits (the removal screen's
            // twin check) and no state marks the index as -2; otherwise the photo's faces are scanned
            // (the twin's scanFace), and the scan's end step is onFaceScanned.
            if (manager1.getOrCreateSession(imageId).canUndo() && (info == null || info.faceIndex != -2)) {
                loadImage(true, false);
            } else {
                loadSession(this::onFaceScanned, imageId);
            }
        }
        hiddenViewVisibilities.clear();
        // The compare button's touch hides the wig and accessory drawings (the removal screen's twin step).
        setPanelListener(new AccessoryVisibilityListener(this));
        updateButtons();
        if (needsRefresh) {
            refreshViewer(true);
        }
        checkPromoteNotice();
        // prepare runs on every setup, while ad views are built only when ads are enabled.
        AdController.prepare();
        if (AdController.isAdEnabled()) {
            initInterstitialAd();
        }
    }

    public final void raiseOverlay() {
        topOverlayView.bringToFront();
        topOverlayView.setTranslationZ(10000.0F);
        topOverlayView.setElevation(10000.0F);
    }

    public void setKeepSubject(boolean keep) {
        keepSubject = keep;
    }

    public ViewerInfo getBottomToolbarManager() {
        return bottomToolbarManager.getCurrentViewer();
    }

    public final void openDeeplinkWithEditUri(Uri deeplinkEditUri) {
        IntentLauncher.startTextToImage(this, AIHelper.EntrySource.deeplink, null, deeplinkEditUri.toString(), null,
                YMKPageViewFeatureRoomEvent.LobbyTab.edit);
        // The editor closes after launching text-to-image from the deeplink.
        finish();
    }

    public EyeEditCallback regroupingConfig;
    public EyePointListener toolbarCallbacks;

    public View manualBtn;

    public View detailBtn;

    public View undoBtn;

    public View redoBtn;

    public View resetBtn;

    public ImageView saveLookButton;

    public ImageView shopLookButton;

    public ImageView defaultLookButton;
    public EditorPanel pendingPanel;

    public void initViews() {
        compareImageView = (TintableImageView) findViewById(R.id.EditViewCompareBtn);
        // The editor's right-hand panel: the compare, undo and redo buttons' column.
        rightPanelView = findViewById(R.id.EditViewComparePanel);
        manualBtn = findViewById(R.id.EditViewManualBtn);
        detailBtn = findViewById(R.id.EditViewDetailBtn);
        undoBtn = findViewById(R.id.EditViewUndoBtn);
        redoBtn = findViewById(R.id.EditViewRedoBtn);
        resetBtn = findViewById(R.id.EditViewResetBtn);
        // The names updateButtonsEnabled and applyVisibilityState give the compare, undo, redo, reset and manual buttons
        // (their slots in the same order as the sibling editor's updateButtonStates and applyButtonVisibility).
        mainView = compareImageView;
        topView = undoBtn;
        rightView = redoBtn;
        bottomMaskView = resetBtn;
        leftView = manualBtn;
        saveLookButton = findViewById(R.id.saveCustomLookButton);
        defaultLookButton = findViewById(R.id.defaultLookPromotionButton);

        if (compareImageView != null) {
            compareImageView.setOnTouchListener(touchListener);
            compareImageView.setVisibility(View.GONE);
        }
        View comparePillTouchBtn = findViewById(R.id.EditViewComparePillTouchBtn);
        if (comparePillTouchBtn != null) {
            comparePillTouchBtn.setOnTouchListener(touchListener);
        }
        if (manualBtn != null) {
            LocalAds.bind(manualBtn, getThrottler().throttleClickListener(applyClickListener));
        }
        if (detailBtn != null) {
            // Detail starts disabled until something enables it again.
            setDetailEnabled(false);
            detailBtn.setOnClickListener(getThrottler().throttleClickListener(saveClickListener));
        }
        if (saveLookButton != null) {
            saveLookButton.setOnClickListener(getThrottler().throttleClickListener(backClickListener));
        }
        // undoBtn and redoBtn are not null-checked, so the layout must contain both of them.
        undoBtn.setOnClickListener(getThrottler().throttleClickListener(clickListener));
        redoBtn.setOnClickListener(getThrottler().throttleClickListener(redoClickListener));

        // Resets the makeup mode to UNDEFINED and notifies listeners before the panels below are
        // inflated.
        StatusManager.getSharedInstance().setMakeupModeAndNotify(MakeupMode.UNDEFINED, true);

        ViewStub editLooksPanelStub = (ViewStub) findViewById(R.id.edit_looks_panel_stub);
        if (editLooksPanelStub != null) {
            editLooksPanelStub.inflate();
        }

        topToolBar = (TopToolBar) getSupportFragmentManager().findFragmentById(R.id.topToolBar);
        // The top bar's Back leaves as the back key does; its Save is the top toolbar's save.
        findViewById(R.id.topToolBarBackBtn).setOnClickListener(getThrottler().wrap(v -> onBackPressed()));
        LocalAds.bind(findViewById(R.id.topToolBarExportBtn), getThrottler().wrap(v -> topToolBar.save()));
        MakeupMenuBottomToolbar bottomView = AbTestManager.createBottomToolbar();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.makeupMenuBottomToolbar, bottomView)
                .commit();
        menuToolbar = bottomView;
        makeupLooksToolbar = (MakeupLooksBottomToolbar) getSupportFragmentManager().findFragmentById(R.id.makeupLooksBottomToolbar);
        barrierView = (BarrierView) findViewById(R.id.barrierView);

        // This sets the field, which is the container view, not the local fragment of the same
        // name above.
        this.bottomView = findViewById(R.id.makeupMenuBottomToolbar);
        beautyAgentOverlay = findViewById(R.id.beautyAgentBottomOverlay);
        topOverlayView = beautyAgentOverlay;
        beautyAgentConfirmButton = findViewById(R.id.beautyAgentBottomConfirmButton);
        beautyAgentCancelButton = findViewById(R.id.beautyAgentBottomCancelButton);
        if (beautyAgentConfirmButton != null) {
            beautyAgentConfirmButton.setOnClickListener(getThrottler().throttleClickListener(this::onCloseClick));
        }
        if (beautyAgentCancelButton != null) {
            beautyAgentCancelButton.setOnClickListener(getThrottler().throttleClickListener(this::handleDoneClick));
        }
        updateToolbarVisibility();

        ParamConfig config = new ParamConfig.ParamConfigBuilder().setFirst(View.VISIBLE).setFifth(View.VISIBLE).setThird(View.VISIBLE).setFourth(View.GONE).setSecond(View.VISIBLE).build();

        applyVisibilityState(config);

        panelState = new ToolBarViewHolder(topToolBar, makeupLooksToolbar);
        // The top and looks toolbars start hidden. updateSubscription(true) slides them in.
        ToolBarViewHolder.hide(panelState);

        fineTuneToolBar = (FineTuneToolBar) getSupportFragmentManager().findFragmentById(R.id.fineTuneToolBar);
        if (fineTuneToolBar != null) {
            // The fine-tune toolbar starts invisible but still keeps its place in the layout.
            fineTuneToolBar.setToolbarVisibility(View.INVISIBLE);
            fineTuneToolBar.setActivity(this);
        }

        fpSampleController = findViewById(R.id.fpsamplecontroler);

        //watermark
        watermarkToolbar = (WatermarkToolbar) getSupportFragmentManager().findFragmentById(R.id.watermarkToolbar);
        // Restores the saved watermark selection before the watermark fragment is used.
        WatermarkToolbar.WatermarkResources.setSelectedIndex(WatermarkToolbar.WatermarkResources.loadSelectedIndex());
        getSupportFragmentManager().beginTransaction().hide(watermarkToolbar).commit();

        presetArcMenu = (PresetArcMenu) findViewById(R.id.presetMenu);
        controller = new FavoriteButtonAnimator(findViewById(R.id.presetActionsContainer));

        setupColorPickerCloseButton();

        concealerView = (ConcealerView) findViewById(R.id.concealerView);
        backgroundMaskView = (BackgroundMaskView) findViewById(R.id.backgroundMaskView);

        if (compareImageView != null) {
            compareImageView.setContentDescription(getString(R.string.edit_compare_btn_text));
        }
        if (manualBtn != null) {
            manualBtn.setContentDescription(getString(R.string.edit_manual_btn_text));
        }
        if (detailBtn != null) {
            detailBtn.setContentDescription(getString(R.string.edit_detail_btn_text));
        }
        if (undoBtn != null) {
            undoBtn.setContentDescription(getString(R.string.edit_undo_btn_text));
        }
        if (redoBtn != null) {
            redoBtn.setContentDescription(getString(R.string.edit_redo_btn_text));
        }
        if (resetBtn != null) {
            resetBtn.setContentDescription(getString(R.string.edit_reset_btn_text));
        }
        if (saveLookButton != null) {
            saveLookButton.setContentDescription(getString(R.string.edit_save_custom_look_btn_text));
        }
        if (shopLookButton != null) {
            shopLookButton.setContentDescription(getString(R.string.edit_shop_look_btn_text));
        }
        if (defaultLookButton != null) {
            defaultLookButton.setContentDescription(getString(R.string.edit_default_look_btn_text));
        }
    }

    public final Completable observeBeautifierTask(BeautifierTaskInfo info) {
        // The future's result is delivered on the main thread.
        return FutureConverter.toSingle(afterLookApplied(info), CallingThread.MAIN).ignoreElement();
    }

    public final void updateSubscription(boolean isEnabled) {
        if (isEnabled) {
            this.refreshToolbarState();
            ToolBarViewHolder holder = this.panelState;
            if (holder != null) {
                ToolBarViewHolder.slideIn(holder, true);
            }
        } else {
            Observer<Object> emitter = this.eventSubject;
            if (emitter != null) {
                // The event is emitted before complete. After completion the subject delivers
                // nothing further.
                emitter.onNext(this);
                this.eventSubject.onComplete();
            }
        }
    }

    public final void releaseLiveMakeup() {
        if (LiveMakeupCtrl.getCapturedFrame() != null) {
            // The listener is detached before the release, so the manager holds no link to the
            // released controller.
            bottomToolbarManager.setListener(null);
            LiveMakeupCtrl.releaseCapturedFrame();
        }
    }

    public void setPanelListener(ActionListener callbackListener) {
        this.callbackListener = callbackListener;
    }

    /**
     * Show or hide current makeup menu
     * @param isShow {@code true} if show; {@code false} if hide.
     */
    public void setMakeupMenuVisible(boolean isShow) {
        // GONE, not INVISIBLE, so a hidden menu gives up its layout space.
        menuToolbar.setMenuVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onFaceVisible(boolean faceVisible) {
        // Face visibility changes are ignored while paused.
        if (this.isPaused2) {
            return;
        }
        // Touch is enabled only while no face is visible.
        setTouchEnabled(!faceVisible);
    }

    public void addPendingFuture(ListenableFuture<?> future) {
        pendingFutures.add(future);
    }

    public final BeautyMode parseBeautyMode(String deepLinkType) {
        // The literal "removal" is checked before the localized resource strings. Anything else
        // falls through to valueOfDeepLinkType. A null argument throws NullPointerException.
        if (deepLinkType.equals("removal")) {
            return BeautyMode.OBJECT_REMOVAL;
        }
        if (deepLinkType.equals(getString(R.string.hair_dye_multicolor))) {
            return BeautyMode.HAIR_DYE;
        }
        if (deepLinkType.equals(getString(R.string.a_gen_ai_hairstyle))) {
            return BeautyMode.WIG;
        }
        return BeautyMode.valueOfDeepLinkType(deepLinkType);
    }

    public final GLPanZoomView getPanZoomView() {
        return bottomToolbarManager.getPanZoomView();
    }

    public final void runWhenReady(Runnable runnable, boolean allowProceed) {
        // When allowProceed is false, the runnable is dropped and never run.
        if (allowProceed) {
            checkPeltaRelMaskAndRun(runnable);
        }
    }

    public final void refreshHistoryButtons(boolean canUndo, boolean canRedo, boolean canReset) {
        if (StatusManager.getSharedInstance().getCurrentBeautyMode() == BeautyMode.WIG) {
            // A worn wig also allows a reset
            Stylist.WigInfo wigInfo = Stylist.getInstance().getWigInfo();
            // A wig that is already worn counts as something to reset, even when the history has
            // nothing to reset.
            boolean hasWig = wigInfo != null ? wigInfo.hasWig() : false;
            if (isFineTuneShowing()) {
                setFineTuneToolBarState(canUndo, canRedo);
            } else {
                updateButtonsEnabled(canUndo, canUndo, canRedo, canReset || hasWig);
            }
        } else if (isFineTuneShowing()) {
            setFineTuneToolBarState(canUndo, canRedo);
        } else {
            updateButtonsEnabled(canUndo, canUndo, canRedo, canReset);
        }
    }

    public final void releaseTutorialPanel() {
        TutorialPanel panel = tutorialPanel;
        if (panel != null) {
            // The callback is cleared before the reference is dropped, so the panel keeps no link
            // back to this activity's callbacks.
            panel.setCallback(null);
            tutorialPanel = null;
        }
    }

    @UiThread
    public void showConcealer(@NonNull Bitmap bitmap, @NonNull LightingColorFilter filter) {
        concealerView.setColorFilter(filter);
        concealerView.setConcealerBitmap(bitmap);
        concealerView.setVisibility(View.VISIBLE);
        // The view is made visible but fully transparent. It takes part in layout, yet shows
        // nothing until its alpha is raised.
        concealerView.setAlpha(0.0f);
    }

    public void addResultListener(ResultCallback callBack) {
        // A callback is added once. Duplicates, as judged by equals, are ignored.
        if (!listenerList.contains(callBack)) {
            listenerList.add(callBack);
        }
    }

    public final void saveEditedImage() {
        YMKSavingPageEvent.setSaving(true);
        // The save uses one free trial of each trial mode that the saved state applies or a room marked used
        // (isBeautyModeEnabled), as prepareFreeTrialState counts them.
        MakeupState savedState = BeautifierCommitHelper.getLastMakeupState();
        for (BeautyMode beautyMode : getBeautyModes()) {
            PremiumFeatureFreeTrialUtils.applyFreeTrial(savedState, beautyMode, isBeautyModeEnabled(beautyMode));
        }
        BeautifierCommitHelper.statusManager.detectFaces(new PeltaRelDetectCallback(this), bottomToolbarManager.getPanZoomView());
    }

    public void markBeautyModeUsed(BeautyMode beautyMode) {
        // Lip wrinkle is tracked under lip plumper
        if (beautyMode == BeautyMode.LIP_PLUMPER || beautyMode == BeautyMode.LIP_WRINKLE) {
            beautyModeEnabled.put(BeautyMode.LIP_PLUMPER, true);
        } else {
            beautyModeEnabled.put(beautyMode, true);
        }
    }

    public void showRegroupingPanel(BeautyMode mode, ItemSubType type) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Low-end devices skip the panel animations.
        if (!ABTestController.isLowEndDevice()) {
            transaction.setCustomAnimations(R.animator.panel_fade_in, R.animator.panel_fade_out);
        }
        RegroupingReshapePanel panel = new RegroupingReshapePanel(mode, type);
        panel.setConfig(isRegroupingEnabled() ? eyeEditCallback : null);
        // The tag must match the one getRegroupingPanel looks up, or that method returns null.
        transaction.replace(R.id.animationRoomLayout, panel, "RegroupingReshapePanel");
        transaction.commitAllowingStateLoss();
        fadeOutFaq();
        // Posted to the decor view so the toolbar refresh runs on a later pass of the UI loop,
        // after the current work, which includes the panel transaction above, has finished.
        getWindow().getDecorView().post(this::updateToolbarVisibility);
    }

    public final int handleBackAction() {
        return super.addRunnableToGate(this::saveCurrentPosition);
    }

    public final void finishPendingExit() {
        navigateBack();
    }

    /**
     * Back is ignored once the activity is no longer alive. When the device is not flagged, or the
     * back target is finish, the activity simply finishes, and a flagged device first reopens the
     * launcher.
     */
    public void navigateBack() {
        if (ConditionalGuards.isActivityAlive(this)) {
            new YMKSavingPageEvent(YMKSavingPageEvent.Operation.BACK).send();
            if (!isDeviceFlagged() || isBackTargetFinish()) {
                if (isDeviceFlagged()) {
                    IntentLauncher.startLauncher(this);
                }
                finish();
                return;
            }
            if (!AppSettings.FeatureFlags.isBackToDeepLinkEnabled()) {
                // Exactly one destination is picked. Face detection goes to the launcher. A locked
                // or flattened edit goes to the camera. A back-to-source request goes to the saved
                // target. Anything else goes to the library picker.
                Intent intent;
                if (StatusManager.getSharedInstance().isFaceDetectionEnabled()) {
                    intent = new Intent(this, LauncherActivity.class);
                } else if (StatusManager.getSharedInstance().isEditLocked() || isEffectFlattened()) {
                    intent = new Intent(this, CameraActivity.class);
                    if (isHairCamMode()) {
                        intent.putExtra("HairCamMode", true);
                    }
                } else if (hasBackTargetExtra()) {
                    final Intent safeReturnIntent = IntentLauncher.getSafeBackTargetIntent(this);
                    if (safeReturnIntent != null) {
                        intent = new Intent(safeReturnIntent);
                        intent.putExtra("is_back_from_edit", true);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    } else {
                        // When no saved target exists, the current intent is copied, so its extras
                        // carry over to the library picker.
                        intent = new Intent(getIntent());
                        intent.putExtra("is_back_from_edit", true);
                        intent.setClass(this, LibraryPickerActivity.class);
                    }
                } else {
                    // back to library
                    DownloadUseUtils.setTemplateApplied(false);
                    intent = new Intent(this, LibraryPickerActivity.class);
                    intent.putExtra("LibraryPickerActivity_STATE", new LibraryPickerActivity.State("editView"));
                    intent.putExtra("EXTRA_KEY_DOWNLOADED_TEMPLATE", DownloadUseUtils.getDownloadedTemplate(this));
                    intent.putExtra("EXTRA_KEY_SKU_TRY_IT_URL", getIntent().getSerializableExtra("EXTRA_KEY_SKU_TRY_IT_URL"));

                    Intent originIntent = getIntent();
                    if (originIntent != null) {
                        intent.putExtra("SHOULD_REOPEN_LIBRARY_CAMERA", originIntent.getBooleanExtra("SHOULD_REOPEN_LIBRARY_CAMERA", false));

                        // If the backType is zoom back, open a library with zoom.
                        if (originIntent.getBooleanExtra("ShowZoomView", false)) {
                            intent.putExtra("ShowZoomView", true);
                            if (hasPendingEdits()) {
                                intent.putExtra(getResources().getString(R.string.BACK_TARGET_CLASS), CameraActivity.class);
                            }
                        }
                    }
                }
                startActivity(intent);
            } else {
                // In deep-link mode the destination is fetched in the background and the activity
                // is not finished here. The busy indicator closes whether the fetch succeeds or
                // fails.
                BusySession busySession = showBusyIndicator();
                Single.defer(() -> fetchNetworkFuture())
                        .subscribeOn(BackgroundSchedulers.background())
                        .doFinally(busySession::close)
                        .subscribe(path -> openPageForPath(path), ErrorHandler.DEFAULT);
                return;
            }
            finish();
        }
    }

    public void disableBackAction() {
        // Only the first call while back is enabled adds a gate runnable and records its id in
        // lastRequest. Later calls keep the earlier id.
        if (!hasLastRequest()) {
            lastRequest = handleBackAction();
            Log.debug("EditViewActivity", "disableBackAction: " + lastRequest);
        }
    }

    @Nullable
    public RegroupingReshapePanel getRegroupingPanel(){
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("RegroupingReshapePanel");
        // Assumes any fragment with this tag is a RegroupingReshapePanel.
        return fragment != null ? (RegroupingReshapePanel)fragment : null ;
    }

    public boolean isPendingRestore() {
        return this.isRefreshPending;
    }

    public final void handleIntent(Intent intent) {
        handleNewIntent(intent);
    }

    public final void onPanelVisibleChanged(Boolean visible) {
        setPanelVisible(visible);
    }

    public void removePendingFuture(ListenableFuture<?> future) {
        pendingFutures.remove(future);
    }

    public void removeCustomBackground(AbstractMakeupState.BackgroundState backgroundState) {
        // A null state or one with no items is ignored. This guarantees that get(0) below has an
        // element.
        if (backgroundState == null || CollectionUtils.isCollectionEmpty(backgroundState.getBackground().getItems())) {
            return;
        }
        // Only the custom-image background has a file path saved. For example, a root folder "bg"
        // with file "a.png" gives "bg/a.png" when the separator is "/".
        if (backgroundState.getBackground().guid.equals("Background_custom_image")) {
            // Assumes the first item of a custom background is a StickerItem. Any other type
            // throws ClassCastException.
            BackgroundConfig.StickerItem item = backgroundState.getBackground().getItems().get(0);
            String customBg = item.fileName;
            String file = IO.ensureTrailingSeparator(backgroundState.getBackground().rootFolder) + customBg;
            PreferenceHelper.setLatestBackgroundCustomImagePath(file);
        }
    }

    // The regrouped editor (reshape panel, tutorial) is the lobby A/B test's group B, as the fadeOutFaq and event
    // paths read it.
    public final boolean isRegroupingEnabled() {
        return AbTestManager.isGroupB();
    }

    public final void showTutorialPanel() {
        if (isRegroupingEnabled()) {
            // Forcing the tutorial shows it no matter what. Otherwise it is shown only when it is
            // not disabled and is still pending.
            boolean showTutorial = TestConfigHelper.getInstance().shouldShowRegroupingTutorial()
                    || TestConfigHelper.getInstance().getRegroupingTutorial() != TestConfigHelper.RegroupingTutorialState.FORCE_HIDE && PreferenceHelper.shouldShowRegroupingTutorial();
            tutorialPanel = new TutorialPanel(showTutorial);
            tutorialPanel.setCallback(eyePointListener);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.regroupingTutorialContainer, tutorialPanel);
            transaction.commit();
            // The tutorial is marked shown even when showTutorial is false, so the pending flag is
            // cleared either way.
            PreferenceHelper.markRegroupingTutorialShown();
            disableBackAction();
        }
    }

    public void addDialog(Dialog dialog) {
        // Dialogs are held weakly so this list does not keep them alive after they are dismissed.
        openDialogs.add(new WeakReference<>(dialog));
    }

    public void notifyActivityCallbacks() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                @SuppressWarnings("unchecked")
                ArrayList<SimpleCallback> listenerClone = ((ArrayList<SimpleCallback>) listenersOf(EditViewActivity.this).clone());
                for (SimpleCallback listener : listenerClone) {
                    listener.onDone();
                }
            }
        });
    }

    public boolean checkFreeTrial(MakeupState dc, BeautyMode mode) {
        return PremiumFeatureFreeTrialUtils.isFreeTrialUsed(dc, mode, isBeautyModeEnabled(mode));
    }

    public final void onNewIntentPermissionsGranted(Intent intent) {
        Log.debug("EditViewActivity", "[onNewIntent] onRequiredPermissionsGranted call continue load image");
        // The edit view is set up before the intent is handled, because handling loads the image
        // into it.
        initEditView();
        handleNewIntent(intent);
    }

    public final void updateViewerInfo() {
        backgroundMaskView.setViewerInfo(getPanZoomView().getViewerInfo());
    }

    public void removeActivityCallback(SimpleCallback finishCallback) {
        // Locks on the activity so the contains/remove pair runs as one step with respect to other
        // code that locks on this object.
        synchronized (this) {
            if (!listeners.contains(finishCallback)) {
                return;
            }
            listeners.remove(finishCallback);
        }
    }

    public final void setDetailEnabled(boolean enable) {
        if (detailBtn != null) {
            detailBtn.setEnabled(enable);
        }
    }

    public final void setDetailButtonVisibility(int visibility) {
        if (detailBtn != null) {
            detailBtn.setVisibility(visibility);
        }
    }

    public final void setLookApplied(boolean applied) {
        isLookApplied = applied;
    }

    /**
     * A room works on the image shown now: it is kept in the preview slot (-5), which the last update time names and
     * the room's set-up reads (as the toolbar's EnterPanelTask.applyCurrentImage does for its panels).
     */
    private void keepShownImageForRoom() {
        ViewEngine.getInstance().putCachedBuffer(-5L, ViewEngine.getInstance().getImageBuffer(StatusManager.getSharedInstance().getImageId()));
        StatusManager.getSharedInstance().setLastUpdateTime(-5L);
    }

    /**
     * The template's AI room opens on the shown image (kept under -5, where the rooms' launchers read it) with the
     * entry source the picker handed on, and the template is spent, so the editor the room comes back to opens none
     * again. The removal template opens the removal room, as its deep link does. False when it names no such room.
     */
    public final boolean switchFeatureRoom() {
        DownloadUseUtils.UseTemplate template = DownloadUseUtils.getUseTemplate(this);
        BeautyMode mode = template == null ? BeautyMode.UNDEFINED : template.beautyMode;
        Serializable extra = getIntent().getSerializableExtra("ENTRY_SOURCE");
        AIHelper.EntrySource source = extra instanceof AIHelper.EntrySource ? (AIHelper.EntrySource) extra
                : extra instanceof String ? AIHelper.EntrySource.Companion.fromName((String) extra) : AIHelper.EntrySource.photo_edit;
        String deeplink = getIntent().getStringExtra("deeplink");
        Runnable room;
        switch (mode) {
            case AI_HAIRSTYLE:
                room = () -> IntentLauncher.startAiHairStyleDefault(this, source, -5L);
                break;
            case AI_WARDROBE:
                room = () -> IntentLauncher.startWardrobeActivityDefaultId(this, source, deeplink);
                break;
            case AI_CLOTHING:
                room = () -> IntentLauncher.startAiClothingDefault(this, source, deeplink);
                break;
            case AI_ENHANCE:
                room = () -> IntentLauncher.startAiEnhanceDefault(this, source);
                break;
            case AI_LIGHTING:
                room = () -> IntentLauncher.startAiLightingDefault(this, source);
                break;
            case AI_EXPRESSION:
                room = () -> IntentLauncher.startAiExpressionDefault(this, source);
                break;
            case EXPANSION:
                room = () -> IntentLauncher.startAiExpansion(this, source, -5L);
                break;
            case OBJECT_REMOVAL:
                room = this::showRemovalPanel;
                break;
            case PHOTO_REPAIR:
                room = () -> IntentLauncher.startPhotoRepairFromSource(this, source, -5L, deeplink, YMKPageViewFeatureRoomEvent.LobbyTab.direct_launch);
                break;
            default:
                return false;
        }
        keepShownImageForRoom();
        DownloadUseUtils.clearUseTemplate(this);
        room.run();
        return true;
    }

    public boolean showRemovalPanel() {
        keepShownImageForRoom();
        // The room's step is built under its own modes, so it never replaces the step of the room it was opened from.
        StatusManager.getSharedInstance().setMakeupModeAndNotify(MakeupMode.OBJECT_REMOVAL, false);
        StatusManager.getSharedInstance().setBeautyMode(BeautyMode.OBJECT_REMOVAL);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Low-end devices open the removal panel without the slide animation.
        if (!ABTestController.isLowEndDevice()) {
            transaction.setCustomAnimations(R.anim.enter_from_bottom, R.anim.exit_to_bottom);
        }
        transaction.replace(R.id.animationRoomLayout, new RemovalPanel(), "RemovalPanel");
        transaction.commitAllowingStateLoss();
        fadeOutFaq();
        // Always returns true.
        return true;
    }
    public PanelFragment panelFragment;
    public boolean isLocked;
    public boolean isInitialized;
    public boolean enabledState = true;
    public final BipaConsentManager memoryChecker = new BipaConsentManager();
    public final BeautyAgentResources agentResources;

    /**
     * Runs after the face list changes by a manual switch or a fresh scan. It marks a refresh as
     * pending and reports the image change right away. Everything else waits until
     * checkStylistReady() completes, and that part runs in onFinish, so it runs whether the wait
     * succeeds or fails.
     */
    public final void afterFaceSwitchedOrScanned(final boolean needToShowRelatedToolBars, final boolean faceScanMode) {
        Log.debugWithThrowable("EditViewActivity_#141656", "afterFaceSwitchedOrScanned", new NotAnError());
        isRefreshPending = true;
        imageChanged();
        // The image id and its state are read before the wait, so the callback applies the state
        // of the image that was current when the switch happened.
        final long imageId = StatusManager.getSharedInstance().getImageId();
        final ImageStateInfo imageState = StatusManager.getSharedInstance().getImageStateOrNull(imageId);
        FutureUtils.addCallback(checkStylistReady(), new TaskCallback<Void>() {
            @Override
            public void onComplete() {
                applyImageStateChangeOf(EditViewActivity.this, imageState, faceScanMode);
                Consumer nextAction;
                // The branches are checked in priority order and exactly one is chosen. A pending
                // face change closes both units and does nothing else. After that come the agent
                // target, a pending update, an explicit toolbar request and active editing, in
                // that order.
                if (EditViewActivity.this.faceChangePending) {
                    busyIndicatorHolderOf(EditViewActivity.this).eyeUnit.close();
                    busyIndicatorHolderOf(EditViewActivity.this).lipUnit.close();
                    setFaceChangePending(EditViewActivity.this, false);
                    nextAction = NoOpConsumers.empty();
                } else if (hasBeautyAgentTarget()) {
                    nextAction = hasUnsavedStateOf(EditViewActivity.this) ? createShowConsumer()
                            : getFaceStateSubject(EditViewActivity.this);
                } else if (isPendingUpdate(EditViewActivity.this)) {
                    Log.debugWithThrowable("EditViewActivity_#141656", "afterFaceSwitchedOrScanned::mApplyMakeupFromDeepLink", new NotAnError());
                    nextAction = NoOpConsumers.empty();
                } else if (needToShowRelatedToolBars) {
                    Log.debugWithThrowable("EditViewActivity_#141656", "afterFaceSwitchedOrScanned::isNeedToShowToolBars", new NotAnError());
                    nextAction = createShowConsumer();
                } else if (isEditActiveOf(EditViewActivity.this)) {
                    nextAction = getFinishStateSubject(EditViewActivity.this);
                    setLoading(EditViewActivity.this, false);
                } else {
                    // When no earlier branch applies, the lip unit is closed in the finally block
                    // unless the active path clears the local reference. This means the unit is
                    // released even if one of the calls in the try block throws.
                    BusySession lipUnit = busyIndicatorHolderOf(EditViewActivity.this).lipUnit;
                    try {
                        if (isActive(EditViewActivity.this)) {
                            Log.debugWithThrowable("EditViewActivity_#141656", "afterFaceSwitchedOrScanned::firstChooseFace", new NotAnError());
                            nextAction = getFinishStateSubject(EditViewActivity.this);
                            setLoading(EditViewActivity.this, false);
                            // the unit stays open for the face chooser
                            lipUnit = null;
                        } else {
                            Log.debugWithThrowable("EditViewActivity_#141656", "afterFaceSwitchedOrScanned::else", new NotAnError());
                            nextAction = NoOpConsumers.empty();
                        }
                    } finally {
                        if (lipUnit != null) {
                            lipUnit.close();
                        }
                    }
                }

                // The chosen action runs before the active flag is cleared and the toolbar is
                // refreshed, so the handlers still see the pre-reset state.
                callSubscribeEvents(EditViewActivity.this, nextAction);
                setActive(EditViewActivity.this, false);
                refreshToolbarState();

                // The fifth value is 0 when faces exist and 4 when there are none. The other
                // values are fixed at 0, 0, 0 and 4.
                ParamConfig paramConfig = new ParamConfig.ParamConfigBuilder().setFirst(0).setSecond(0).setThird(0).setFourth(4).setFifth(!FaceDataUnit.hasNoFaces() ? 0 : 4).build();

                applyVisibilityState(paramConfig);
                if (faceScanMode) {
                    EventHelper.resetOriginalLook(true);
                    runDeferredUpdate(EditViewActivity.this);
                }
                // The pending action always runs here, whichever branch was chosen (the never-null
                // runnable; pendingRunnable is the scan's own step, which the scan's end clears).
                getPendingAction(EditViewActivity.this).run();
                // The startup update runs only in the Ymk package, only when the launch did not
                // come from a deep link or the web store, and only when the beauty feature is
                // unavailable.
                boolean shouldRunStartupUpdate = PackageUtils.isYmk()
                        && !getIntent().getBooleanExtra("FROM_DEEPLINK", false)
                        && !getIntent().getBooleanExtra("is_from_web_store", false)
                        && !isBeautyFeatureAvailable();
                if (shouldRunStartupUpdate) runStartupUpdate(EditViewActivity.this);
                // The deep-link extras are removed after one use, so a later face switch on the
                // same intent does not repeat deep-link handling.
                getIntent().removeExtra("FROM_DEEPLINK");
                getIntent().removeExtra("DeeplinkToBodyTuner");
                // The face indicator that a single face's scan leaves open closes once its state is applied.
                busyIndicatorHolder.faceIndicator.close();
            }
        });
    }

    public void notifyResult(final String path) {
        // Listener callbacks are posted to the UI thread, so this can be called from any thread.
        // The path is delivered unchanged to each callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (ResultCallback cb : (List<ResultCallback>) getListenerList(EditViewActivity.this)) {
                    cb.onResult(path);
                }
            }
        });
    }

    /**
     * Returns 0 when the bottom image has not been bound. Otherwise it assumes the image sits in a
     * RelativeLayout.
     */
    public int getBottomImageMargin() {
        if (bottomImage != null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottomImage.getLayoutParams();
            return lp.bottomMargin;
        }
        return 0;
    }

    /**
     * A value of -1 means no request has been recorded.
     */
    public boolean hasLastRequest() {
        return lastRequest != -1;
    }

    public final void onSessionReadyResult(Boolean ready) {
        doAfterSessionInitialized();
    }

    public final void updateConcealerViewer() {
        concealerView.setViewerInfo(getPanZoomView().getViewerInfo());
    }

    /**
     * The reference is cleared only when the commit succeeds. If the commit throws, panelFragment
     * keeps pointing at the fragment, so a later call can try again.
     */
    public final void removePanelFragment() {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        if (panelFragment != null && supportFragmentManager != null) {
            FragmentTransaction ft = supportFragmentManager.beginTransaction();
            ft.remove(panelFragment);
            try {
                ft.commit();
                panelFragment = null;
            } catch (Exception e) {
                // keep the reference when the removal fails
            }
        }
    }

    /**
     * The previous visibility is captured before the view is hidden, so the animation starts from
     * the state the view actually had. The flag argument is not read.
     */
    public final void hideAnimationView(int flag) {
        if (animationView != null) {
            int visibility = animationView.getVisibility();
            animationView.setVisibility(View.GONE);
            animateVisibility(animationView, visibility);
        }
    }

    public void setBottomImageVisible(boolean isVisible) {
        if (bottomImage != null) {
            bottomImage.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * A null info enables legacy mode, notifies the callbacks and completes immediately with null.
     * Info that needs no history completes immediately without saving, but the buffer load has
     * already started.
     */
    public ListenableFuture<BeautifierTaskInfo> afterLookApplied(BeautifierTaskInfo info) {
        if (info == null) {
            StatusManager.getSharedInstance().setLegacyEnabled(true);
            notifyActivityCallbacks();
            return Futures.immediateFuture(info);
        }

        ListenableFuture<ImageBufferWrapper> bufferFuture = loadCurrentView(info.getBeautifySetting(), false);
        if (!info.needsHistory()) {
            return Futures.immediateFuture(info);
        }

        // The global state is saved with the loaded buffer. The callback is guarded, so it does
        // nothing once the activity is gone. The result is always mapped back to the original info
        // on the main thread.
        return FutureChain.from(saveImageStateInternal(
                isFragmentVisible(),
                false,
                ImageStateInfo.builder().setType(ImageStateInfo.Type.GLOBAL),
                null,
                info.useContentHistogram(),
                bufferFuture,
                info.getRemoveType(),
                info
        ))
                .addCallback(ConditionalGuards.guardActionCallback(ConditionalGuards.activityCondition(this), new TaskCallback<ImageStateInfo>() {
                    @Override
                    public void onComplete() {
                        // Eyebrow data is saved from the current UI face, whether the state save
                        // succeeded or failed.
                        FaceData faceData = FaceDataUnit.getCurrentUiFace();
                        UIFaceAlignmentData alignmentData = faceData.getAlignmentData();
                        EyebrowFaceHelper.saveEyebrowData(
                                info,
                                alignmentData.getLeftBrow(),
                                alignmentData.getRightBrow(),
                                faceData.getLeftEyebrowPoints(),
                                faceData.getRightEyebrowPoints()
                        );
                        StatusManager.getSharedInstance().setLegacyEnabled(true);
                        notifyActivityCallbacks();
                    }

                    @Override
                    public void onSuccess(ImageStateInfo result) {
                        refreshToolbarState();
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        Log.errorWithThrowable("EditViewActivity", "afterLookApplied::saveGlobalHistory", t);
                    }
                }))
                .transform(new Function<ImageStateInfo, BeautifierTaskInfo>() {
                    @Override
                    public BeautifierTaskInfo apply(@Nullable ImageStateInfo imageStateInfo) {
                        return info;
                    }
                }, CallingThread.MAIN);
    }

    /**
     * Tells the image-state listeners about the current image's last committed state, after a
     * feature room or panel changed the image.
     */
    public void refreshImageState() {
        ImageStateInfo info = BeautifierCommitHelper.getLastImageState();
        if (info != null) {
            notifyImageStateListeners(info, true);
        }
    }

    public final void notifyImageStateListeners(final ImageStateInfo imageInfo, final boolean isLastEffectDone) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A copy: the listeners remove themselves while they are told (FaceScanObserver).
                for (ImageStateListener event : new ArrayList<>((Collection<ImageStateListener>) stateListenersOf(EditViewActivity.this))) {
                    event.onImageStateChanged(imageInfo, isLastEffectDone);
                }
            }
        });
    }

    /**
     * A buffer is rebuilt through the reader only when the global or local settings changed.
     * Otherwise the stored buffer for the current image id is loaded on the executor. The id is
     * captured now, not when the task runs.
     */
    public final ListenableFuture<ImageBufferWrapper> loadImageBufferTask(BeautifySetting setting, final ImageLoader.BufferReader reader, final boolean resetEditInfo) {
        if (setting != null && (setting.globalSetting.isModified() || setting.localSetting.hasChanges())) {
            return reader.load(resetEditInfo);
        } else {
            final long imageId = StatusManager.getSharedInstance().getImageId();
            ListenableFutureTask<ImageBufferWrapper> task = ListenableFutureTask.create(new Callable<ImageBufferWrapper>() {
                @Override
                public ImageBufferWrapper call() throws Exception {
                    return getOriginalImageBuffer(imageId);
                }
            });
            executor.execute(task);
            return task;
        }
    }

    /**
     * An opening panel asks the viewer to focus its feature (EditingSessionPanel.shouldAutoFocus). No panel
     * names a feature or zoom to focus on, so the viewer keeps its zoom.
     */
    public void startAutoFocus() {
    }

    public final boolean isBeardFragmentShown() {
        return getSupportFragmentManager().findFragmentByTag("BEARD_FRAGMENT") != null;
    }

    public final void onResumeFailed(Throwable e) {
        Log.errorWithThrowable("EditViewActivity", "onResume exception", e);
        doAfterSessionInitialized();
    }

    /**
     * Only content URIs are loaded. Any other scheme returns -1 without reading anything.
     */
    public final Single<Long> loadImageFromUriAsync(Uri uri, Runnable runnable) {
        if (!"content".equals(uri.getScheme())) {
            return Single.just(-1L);
        }
        return Single.fromCallable(() -> loadImageFromUri(uri, runnable));
    }

    public final void clearLaunchExtra() {
        Intent intent = getIntent();
        if (intent != null) {
            intent.removeExtra("LAUNCH_PHOTO_EDIT_FROM_AI_FEATURE");
        }
    }

    public void setModeHandler(BeautyMode mode, EditMarker handler) {
        modeHandlers.put(mode, handler);
    }

    /**
     * Always returns true. A failure to show the panel is reported with a toast instead of an
     * exception. The slide animation is skipped when animations are disabled on the device.
     */
    public boolean showSlimFragment() {
        try {
            keepShownImageForRoom();
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction ft = manager.beginTransaction();
            if (!DeviceCheck.isEnabled()) {
                ft.setCustomAnimations(R.anim.enter_from_bottom, R.anim.exit_to_bottom);
            }

            final SlimPanelFragment slimFragment = new SlimPanelFragment();
            slimFragment.bottomBarFragment = new SlimBottomBarFragment(new WeakReference<>(slimFragment));
            ft.replace(R.id.animationRoomLayout, slimFragment, "SlimFragment");
            ft.commitAllowingStateLoss();

            fadeOutFaq();
            // The toolbar update is posted so that it runs after the fragment transaction is
            // applied.
            getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    updateToolbarVisibility();
                }
            });
        } catch (Throwable e) {
            ToastUtils.showToastResId(R.string.Message_Dialog_Feature_Unsupport_Device);
            Log.wtfWithThrowable("EditViewActivity", "showSlimFragment failed", e);
        }
        return true;
    }

    @NonNull
    public final String appendSubType(@NonNull String url, @Nullable String subType) {
        if (TextUtils.isEmpty(subType)) {
            return url;
        } else {
            if (url.contains("?")) {
                return url + "&subType=" + subType;
            } else {
                return url + "?subType=" + subType;
            }
        }
    }

    /**
     * Replaces all detected faces with this single face. It then resets the alignment flag, the
     * face caches and the stylist attributes before the refresh, so nothing computed from the old
     * face is reused.
     */
    public final void applyFaceData(@NonNull FaceData fd) {
        StatusManager.getSharedInstance().applySingleFace(fd, bottomToolbarManager.getState());
        StatusManager.getSharedInstance().setDetectedFaces(Collections.singletonList(fd));
        BeautifierEditCenter.getInstance().setFaceAligned(false);
        BeautifierEditCenter.getInstance().setFaceInfo(
                fd.getOriginalRoughFaceRect(),
                fd.getAlignmentData(),
                fd.getLeftEyebrowPoints(),
                fd.getRightEyebrowPoints(),
                fd.getAttributes());
        VenusHelper.clearCache();
        VenusHelper.reset();
        Stylist.getInstance().setFaceAttributes(fd.getAttributes());
        Stylist.getInstance().setFaceShape(fd.getAttributes().getShapeInfo().getShape());
        Stylist.getInstance().setFaceRatio(
                fd.getAttributes().getWidthRatio(),
                fd.getAttributes().getHeightRatio());
        // The busy session is handed to the eye unit, which owns closing it.
        BusySession busySession = showBusyIndicator(0L, BusyIndicatorDialog.Text.NO_CHANGE.stringResId);
        agentResources.eyeUnit.setSession(busySession);
        agentResources.colorUnit.close();
        Stylist.releaseCache();
        PeltaRelCache.resetCaches();
        // Toolbars are requested, and this is not treated as a scan.
        afterFaceSwitchedOrScanned(true, false);
    }

    public final Observable<Boolean> observeBoolSubject() {
        return boolSubject.hide();
    }

    // Whether the launch intent deep-links to the face lift or face reshape feature.
    public final boolean isValsavelDeepLink() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        String type = intent.getStringExtra("Type");
        // A subType of "valsavel_auto" counts even when Type is missing. Comparisons ignore case.
        if ("valsavel_auto".equalsIgnoreCase(intent.getStringExtra("subType"))) {
            return true;
        }
        if (TextUtils.isEmpty(type)) {
            return false;
        }
        if ("valsavel".equalsIgnoreCase(type)) {
            return true;
        }
        BeautyMode mode = BeautyMode.valueOfDeepLinkType(type);
        return mode == BeautyMode.VALSAVEL || mode == BeautyMode.FACE_RESHAPE;
    }

    /**
     * A busy session is shown only while a save that needs history is running. Otherwise the
     * result is an immediate future with null. previousInfo must be non-null in that case.
     */
    public final ListenableFuture saveEditHistory(BeautifierTaskInfo info, BeautifierTaskInfo previousInfo) {
        ListenableFuture<ImageBufferWrapper> bufferFuture = loadCurrentView(info.getBeautifySetting(), false);
        if (info.isSaveOutput() && info.needsHistory()) {
            final BusySession busySession = showBusyIndicator(0L, 0);
            ImageStateInfo.Builder builder = ImageStateInfo.builder();
            Objects.requireNonNull(previousInfo);
            return FutureChain.from(saveImageStateNoGroup(false, builder.setType(previousInfo.getStateType()), info.useContentHistogram(), bufferFuture, info))
                    .addCallback(ConditionalGuards.guardActionCallback(ConditionalGuards.activityCondition(this), new TaskCallback<ImageStateInfo>() {
                        @Override
                        public void onComplete() {
                            busySession.close();
                        }
                    }));
        }
        return Futures.immediateFuture(null);
    }

    /**
     * Guards against running the exit more than once. Only the first call finishes the pending
     * exit.
     */
    public final void requestPendingExit() {
        if (!isPendingExit) {
            isPendingExit = true;
            finishPendingExit();
        }
    }

    @RequiresPermission
    public final void startWithPermissionNoCallback() {
        checkPermissionsThenStart(null);
    }

    // The open editing panel: the fragment in the feature panel container, or null.
    public EditingSessionPanel getFeaturePanel() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.featurePanelContainer);
        return fragment instanceof EditingSessionPanel ? (EditingSessionPanel) fragment : null;
    }

    /**
     * A feature panel closes itself and removes its own fragment when the close completes. Any
     * other fragment is removed directly. The bottom toolbar and the regrouping panel are reset
     * even when no panel was open.
     */
    public void closeFeaturePanel() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.featurePanelContainer);
        if (fragment != null) {
            if (fragment instanceof FeaturePanelFragment) {
                ((FeaturePanelFragment) fragment).closePanel(true, false, () -> removeFeatureFragment(fragment));
            } else {
                new PanelTransaction().remove(fragment).commit();
            }
            onFeaturePanelClosed();
        }
        resetToolbarState();
        RegroupingReshapePanel regroupingPanel = getRegroupingPanel();
        if (regroupingPanel != null) {
            regroupingPanel.updateVisibility(false, false);
        }
    }

    // A feature panel's close callback: its fragment is removed as closeFeaturePanel removes any other one.
    public final void removeFeatureFragment(Fragment fragment) {
        new PanelTransaction().remove(fragment).commit();
    }

    public void setLocked(boolean locked) {
        isLocked = locked;
    }

    public UndoAction editController;

    /**
     * Applies a deep-link intensity to the last makeup state and republishes that state. Lip
     * stick, lip art and eye contact set both the layer strength and each non-null colour's
     * intensity. Skin smoother sets only its own strength. Any other mode, or a dedicated layer
     * that is null, falls back to the general layer for the mode and style. Returns false when
     * there is no makeup state, when the fallback layer is null, or when anything throws.
     */
    public final boolean applyDeepLinkIntensity(@NonNull BeautyMode beautyMode, @NonNull ItemSubType style, int progress) {
        try {
            MakeupState state = BeautifierCommitHelper.getLastMakeupState();
            if (state == null) {
                Log.warn("EditViewActivity", "[BeautyAgent] apply deeplink intensity aborted: makeupState is null");
                return false;
            }

            // Once a dedicated branch reports handled, applied is set from handled, so it is true
            // there. A successful fallback leaves applied at its initial true.
            boolean applied = true;
            boolean handled;
            // Modes with a dedicated setting in the makeup state
            if (beautyMode == BeautyMode.LIP_STICK) {
                AbstractMakeupState.FenveBexLayer lipGloss = state.getLipstickState();
                if (lipGloss == null) {
                    Log.warn("EditViewActivity", "[BeautyAgent] LIP_STICK setting is null; cannot apply strength at this time");
                    handled = false;
                } else {
                    lipGloss.setStrength(progress);
                    if (lipGloss.getColors() != null) {
                        for (YMKPrimitiveData.MakeupColor color : lipGloss.getColors()) {
                            if (color != null) {
                                color.setIntensity(progress);
                            }
                        }
                    }
                    state.setLipstickState(lipGloss);
                    handled = true;
                }
            } else if (beautyMode == BeautyMode.LIP_ART) {
                AbstractMakeupState.ReshapeState lipFilter = state.getReshapeState();
                if (lipFilter == null) {
                    Log.warn("EditViewActivity", "[BeautyAgent] LIP_ART setting is null; cannot apply strength at this time");
                    handled = false;
                } else {
                    lipFilter.setStrength(progress);
                    if (lipFilter.getColors() != null) {
                        for (YMKPrimitiveData.MakeupColor color : lipFilter.getColors()) {
                            if (color != null) {
                                color.setIntensity(progress);
                            }
                        }
                    }
                    state.setFenveBex(lipFilter);
                    handled = true;
                }
            } else if (beautyMode == BeautyMode.EYE_CONTACT) {
                AbstractMakeupState.SizeStrengthState settings = state.getAlmeZaState();
                // If eye contact has no state yet, a default one is created first, so a missing
                // eye-contact state alone does not send it to the general fallback.
                if (settings == null) {
                    // Auto-initialize if missing
                    state.setAlmeZa(MakeupStateFactory.createAlmeZa());
                    settings = state.getAlmeZaState();
                }
                if (settings == null) {
                    Log.warn("EditViewActivity", "[BeautyAgent] EYE_CONTACT setting is null; cannot apply strength at this time");
                    handled = false;
                } else {
                    settings.setStrength(progress);
                    if (settings.getColors() != null) {
                        for (YMKPrimitiveData.MakeupColor color : settings.getColors()) {
                            if (color != null) {
                                color.setIntensity(progress);
                            }
                        }
                    }
                    state.setAlmeZa(settings);
                    handled = true;
                }
            } else if (beautyMode != BeautyMode.SKIN_SMOOTHER) {
                handled = false;
            } else {
                // Skin smoother has its own dedicated field
                state.setSkinSmoother(progress);
                handled = true;
            }

            // Fall back to the general setting when no dedicated setting was applied
            if (!handled) {
                AbstractMakeupState.MakeupLayer layer = state.getGeneralSetting(beautyMode, style);
                if (layer == null) {
                    Log.warn("EditViewActivity", "[BeautyAgent] general setting is null for mode=" + beautyMode + " subType=" + style);
                    return false;
                }
                layer.setStrength(progress);
                if (layer.getColors() != null) {
                    for (YMKPrimitiveData.MakeupColor color : layer.getColors()) {
                        if (color != null) {
                            color.setIntensity(progress);
                        }
                    }
                }
            } else {
                applied = handled;
            }

            // Publishing happens for every path that reaches here, including the general fallback,
            // which updates the layer in place without a setter.
            StatusManager.getSharedInstance().setDataEditCenter(state);
            return applied;
        } catch (Throwable t) {
            Log.errorWithThrowable("EditViewActivity", "applyBeautyAgentDeepLinkIntensityToState failed", t);
            return false;
        }
    }

    //region doAfter
    public final void doAfterSessionInitialized() {
        Log.debug("EditViewActivity", "doAfterSessionInitialized start");
        // Template and session buffer loading is skipped on Android Q, while splash initialization
        // is suspended, without every storage permission, or while the consent prompt is pending
        // and the memory dumper is off.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.Q &&
                !SplashActivity.shouldSuspendInitialization() &&
                PermissionRequest.hasAllPermissions(this, requiredPermissions) && (!memoryChecker.shouldShowConsent() || MemoryDumper.INSTANCE.isEnabled())) {
            loadUseTemplate();
            loadSessionBuffer();
        }
        // A pending use template switches to its makeup and beauty mode with no subtype. This runs
        // even when loading was skipped above.
        if (hasUseTemplate == true) {
            DownloadUseUtils.UseTemplate useTemplate = DownloadUseUtils.getUseTemplate(this);
            if (useTemplate != null) {
                applyMakeupModeWhenReady(useTemplate.makeupMode, useTemplate.beautyMode, ItemSubType.NONE);
            }
        }
        // The init hook is always notified, whether or not loading ran.
        SessionInitHook.INSTANCE.onSessionInitialized();
        Log.debug("EditViewActivity", "doAfterSessionInited end");
    }
    //endregion

    @ColorInt
    public final int getCompareButtonColor() {
        return getResources().getColor(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.color.compare_button_half_transparent);
    }

    public final boolean isBodyTunerShowing() {
        return getSupportFragmentManager().findFragmentByTag("BodyTunerFragment") != null;
    }

    // startBeautifierTask's last step: the stylist's result goes on as the task's result (its caller
    // only waits for it); the requested task info stands in when the stylist handed none.
    public final Object combineBeautifierResult(BeautifierTaskInfo requested, Object styleResult) {
        return styleResult != null ? styleResult : requested;
    }

    /**
     * Returns a future for the beautifier result. Throws IllegalStateException if the activity is
     * no longer alive. With autoClear set, the live effect is applied directly instead.
     */
    public final ListenableFuture startBeautifierTask(boolean autoClear, MakeupState state, Boolean newSession) {
        if (!ConditionalGuards.isActivityAlive(this)) {
            throw new IllegalStateException("EditViewActivity is destroyed.");
        }
        if (autoClear) {
            return applyLiveEffect(state);
        }
        SessionState sessionState = BeautifierCommitHelper.statusManager.getCurrentSession().getSessionState();
        // A restyle runs only when the session has a source state and the current image id is not
        // yet among the session state's ids. Otherwise the method returns an already-completed
        // future holding null.
        if (BeautifierCommitHelper.statusManager.getCurrentSession().getSourceState() != null && !sessionState.getIds().contains(sessionState.getImageStateInfo().imageId)) {
            // This works on a copy of the last makeup state, with the session's source state
            // attached. The copy is then published as the data edit center before the stylist
            // request is built from it.
            MakeupState sourceState = new MakeupState(BeautifierCommitHelper.getLastMakeupState());
            sourceState.setSourceState(BeautifierCommitHelper.statusManager.getCurrentSession().getSourceState());
            BeautifierCommitHelper.statusManager.setDataEditCenter(sourceState);
            BeautifierTaskInfo beautifierTaskInfo = BeautifierTaskInfo.newBuilder().stateType(ImageStateInfo.Type.CAMERA).withDefaults().build();
            final Stylist.StylistRequest request = new Stylist.StylistRequest.StylistRequestBuilder(sourceState, beautifierTaskInfo).setDismissable(true)
                    .setTitleRes(BusyIndicatorDialog.Text.PROCESSING.stringResId).build();
            ListenableFuture styleTaskResult = Stylist.getInstance().submit(request);
            // The stylist future is tracked before chaining, so it stays registered with the
            // activity while the callback and the combine step run.
            addPendingFuture(styleTaskResult);
            // The combine step runs on the main thread, and only after the stylist future has
            // succeeded.
            return FutureChain.from(styleTaskResult).whenSucceeded(new ApplyFutureCallback(this, styleTaskResult))
                    .transform(styleResult -> combineBeautifierResult(beautifierTaskInfo, styleResult), CallingThread.MAIN);
        }
        return Futures.immediateFuture(null);
    }

    public final void setCompareBitmap(Bitmap bitmap) {
        // The bitmap is kept as the compare image only while a state is pending. In that case the
        // divider is set to 1.0, the far end. Otherwise the bitmap is recycled at once, so callers
        // must not use it after this call.
        if (hasPendingState) {
            getPanZoomView().setCompareDividerPosition(1.0F);
            getPanZoomView().setCompareBitmap(true, bitmap);
            resultBitmap = bitmap;
        } else {
            bitmap.recycle();
        }
    }

    @RequiresPermission
    public final void handleSharedImageIntent(Runnable onFaceDataCallback) {
        Intent intent = getIntent();

        final ActivityManager activityManager = (ActivityManager)
                getSystemService(ACTIVITY_SERVICE);
        if (activityManager != null) {
            List<ActivityManager.RecentTaskInfo> tasks = activityManager.getRecentTasks(10, 0);
            if (tasks != null && tasks.size() > 1) {
                ComponentName previousComponent =
                        tasks.get(1).baseIntent.getComponent();
                if (previousComponent != null) {
                    String packageName = previousComponent.getPackageName();

                    Log.debug("EditViewActivity", "packageName=" + packageName);
                }
            }
        }
        final Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (imageUri == null || Uri.EMPTY.equals(imageUri)) {
            showDecodeFailedMessage();
            return;
        }
        Log.debugWithThrowable("EditViewActivity", "intent imageUri path = " + imageUri.getPath(), new NotAnError());

        // Focus changes are ignored from here on while the shared image loads.
        ignoreFocus = true;
        // The path is resolved and the image loaded on the activity executor. The result is
        // observed on the main scheduler, where the session is loaded or the decode error is
        // handled.
        addDisposable(Single.fromCallable(() -> filePathOrEmpty(imageUri))
                .flatMap(path -> loadImage(imageUri, path))
                .subscribeOn(Schedulers.from(executor))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(id -> loadSession(onFaceDataCallback, id), this::onDecodeError));
    }

    /**
     * Returns an empty completable for purchasers, or when there is neither an active session nor
     * an intent result. Otherwise free trials are applied for every beauty mode before the chain
     * runs.
     */
    public Completable prepareFreeTrialState(MakeupState state, boolean isFromIntentResult) {
        if (IAPInfo.getInstance().hasPurchased()) {
            return Completable.complete();
        }

        final SessionManager current = StatusManager.getSharedInstance().getCurrentSession();
        if (current != null && current.hasState() || isFromIntentResult) {
            for (BeautyMode beautyMode : getBeautyModes()) {
                PremiumFeatureFreeTrialUtils.applyFreeTrial(state, beautyMode);
            }
            return Completable.fromAction(() -> {
                applyIapPurchase(state);
            })
                    .subscribeOn(DatabaseHelper.ioScheduler)
                    .observeOn(AndroidSchedulers.mainThread())
                    .andThen(Single.defer(() -> createBeautifierTask(state))
                            .doOnError(e -> logResetPremiumError((Throwable) e))
                            .ignoreElement()
                            .andThen(Completable.fromRunnable(() -> saveEditSession(state)))
                            .observeOn(AndroidSchedulers.mainThread()))
                    .andThen(Completable.fromRunnable(this::removePremiumState));
        } else {
            return Completable.complete();
        }
    }

    /**
     * Always returns true. The slide animation is skipped when animations are disabled on the
     * device.
     */
    public boolean showTallerFragment(@Nullable ImageBufferWrapper buffer) {
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (!DeviceCheck.isEnabled()) {
            transaction.setCustomAnimations(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.anim.enter_from_bottom, com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.anim.exit_to_bottom);
        }
        TallerFragment fragment = new TallerFragment();
        fragment.setImageBuffer(buffer);
        transaction.replace(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.animationRoomLayout, fragment, "TallerFragment");
        transaction.commitAllowingStateLoss();
        fadeOutFaq();
        // The toolbar visibility update is posted so it runs after the fragment transaction has
        // been committed.
        getWindow().getDecorView().post(this::updateToolbarVisibility);
        return true;
    }

    public final void showToolBarMessage(@NonNull String title, @Nullable MakeupMode mode, @NonNull BeautyMode beautyMode, @NonNull final ItemSubType style) {
        // Nothing is shown without a beauty agent target, a toolbar or a non-empty title.
        // Otherwise the side panels are hidden and the activity is marked as edited.
        if (!hasBeautyAgentTarget())
            return;

        if (topToolBar == null) {
            return;
        }
        final String msg = getModeTitle(beautyMode, style, title);
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        isEdited = true;
        if (leftPanelView != null) {
            leftPanelView.setVisibility(View.GONE);
        }
        if (rightPanelView != null) {
            rightPanelView.setVisibility(View.GONE);
        }
        topToolBar.showMessage(true, msg);
    }

    public void exitToLauncher() {
        if (ConditionalGuards.isActivityAlive(EditViewActivity.this)) {
            // This listener is removed only when a launcher is about to be started. The activity
            // finishes either way.
            if (!isBackTargetFinish()) {
                StatusManager.getSharedInstance().removeStateChangedListener(EditViewActivity.this);
                startActivity(new Intent(EditViewActivity.this, LauncherActivity.class));
            }
            EditViewActivity.this.finish();
        }
    }

    public TopToolBar getTopToolBar() {
        return topToolBar;
    }

    public boolean isBeautyModeEnabled(BeautyMode beautyMode) {
        Boolean enabled = beautyModeEnabled.get(beautyMode);
        // Lip plumper and lip wrinkle share a single flag, stored under LIP_PLUMPER. A missing
        // entry counts as disabled.
        if (beautyMode == BeautyMode.LIP_PLUMPER || beautyMode == BeautyMode.LIP_WRINKLE) {
            enabled = beautyModeEnabled.get(BeautyMode.LIP_PLUMPER);
        }
        return enabled != null && enabled;
    }

    public final void chainFuture(final SettableFuture promise, ListenableFuture future) {
        // The callback is guarded by the activity condition, so the promise is completed only
        // while the activity condition holds.
        FutureUtils.addCallback(future, ConditionalGuards.guardFutureCallback(ConditionalGuards.activityCondition(this), new FutureSetNullCallback(this, promise)));
    }

    /**
     * Emits once on a background scheduler and restores the image into the view engine with
     * isDuringLoading set to true.
     */
    public final Single<Long> createTimestampObservable() {
        return Single.just(Boolean.TRUE)
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .flatMap(isDuringLoading -> restoreImageToViewEngine(isDuringLoading));
    }

    public final void hideTutorialPanel() {
        if (tutorialPanel != null) {
            // The tutorial is recorded as seen before the panel is removed, and the back action is
            // re-enabled afterwards.
            PreferenceHelper.markRegroupingTutorialSeen();
            final androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(tutorialPanel);
            transaction.commit();
            enableBackAction();
        }
    }

    /**
     * This setter writes isPaused.
     */
    public void setSkipCrossPromotion(boolean skipCrossPromotion) {
        isPaused = skipCrossPromotion;
    }

    public final void initCrossPromotionBanner(AdUnitContent.AdUnitItem item) {
        // When the editable menu is not active, the cross-promotion banner is hidden and no
        // banner is shown.
        if (!isEditableMenuActive()) {
            CrossPromotionBannerHelper.hideBanner();
            return;
        }
        final View close = findViewById(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.ycpCrossPromotionClose);
        final TextView title = findViewById(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.ycpCrossPromotionTitle);
        final TextView description = findViewById(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.ycpCrossPromotionDescription);
        final TextView action = findViewById(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.ycpCrossPromotionAction);
        final ImageView icon = findViewById(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.ycpCrossPromotionIcon);

        title.setText(item.getTopTitle());
        description.setText(item.getTopSubTitle());
        action.setText(item.getBtnText());

        // Image-loading errors are logged so they do not stop the banner from being shown. A null
        // banner image list leaves the icon unchanged.
        try {
            if (item.getBannerImageList() != null) {
                Glide.with(PfCommon.getContext())
                        .load(item.getBannerImageList().getImage())
                        .apply(new RequestOptions().dontAnimate()
                                .placeholder(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.drawable.banner_icon_ycv))
                        .into(icon);
            }
        } catch (Error error) {
            Log.errorWithThrowable("EditViewActivity", "initYCVBCrossPromotionBanner, error when load image", error);
        }
        close.setOnClickListener(v -> resetNetworkTask(v));

        colorPickerView.setOnClickListener(v -> onCrossPromoteClicked(item, v));
        colorPickerView.setVisibility(View.VISIBLE);

        // One "show" event is sent per banner setup, keyed by the ad unit item id.
        final HashMap<String, String> params = new HashMap<>();
        params.put("operation", "show");
        params.put("banner_id", item.getAdUnitItemID());
        CrossPromotionEvent.create(params).send();
    }

    /**
     * Intent checks run in priority order: try-makeup collection, then SKU type, then look. Anything
     * else is treated as a deep-link template.
     */
    public final void handleIntent(boolean firstEntry) {
        if (hasTryMakeupCollection()) {
            handleTryMakeupIntent(getIntent(), firstEntry);
        } else if (hasSkuTypeExtra()) {
            handleSkuIntent(getIntent(), firstEntry);
        } else if (isLookIntent()) {
            handleDownloadIntent(getIntent(), firstEntry, this::resetLookToolbar);
        } else {
            prepareDeepLinkTemplate(getIntent());
        }
    }

    @Nullable
    public TutorialPanel getTutorialPanel() {
        return tutorialPanel;
    }

    /** A restore is pending for the applied state: it is recorded in history before it is applied. */
    public final boolean needsStateReset() {
        return isRestoreFlagSet();
    }

    public final boolean isRestoreFlagSet() {
        return isRestoreFlagSet;
    }

    public final void reloadAfterResult(Boolean unused) {
        reloadSession();
    }

    public void addScanFaceCompleteObserver(ScanFaceCompleteObserver observer) {
        addImageStateListener(observer);
    }

    public void removeScanFaceCompleteObserver(ScanFaceCompleteObserver observer) {
        removeStateListener(observer);
    }

    public void removeStateListener(ImageStateListener listener) {
        // Removal synchronizes on the activity itself. An unknown listener is ignored.
        synchronized (this) {
            if (stateListeners.contains(listener)) {
                stateListeners.remove(listener);
            }
        }
    }

    /** A subclass's own top toolbar step; the editor sets up its toolbars in initViews. */
    protected void setupTopToolbar() {
    }

    /** A subclass's own bottom toolbar step; the editor sets up its toolbars in initViews. */
    protected void setupBottomToolbar() {
    }

    /** A subclass's own set-up of the pan-zoom view; the editor keeps the view as it is. */
    protected void configureViewer() {
    }

    public void setLayoutForMode() {
        if (AppSettings.FeatureFlags.isColorPickerEnabled()) {
            setContentView(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.layout.activity_edit_view_color_picker);
        } else {
            setContentView(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.layout.activity_edit_view);
        }
    }

    public final ListenableFuture<Void> applyLiveEffect(MakeupState state) {
        // A flattened effect is only logged here. Applying still proceeds.
        if (isEffectFlattened()) {
            Log.debug("EditViewActivity", "applyLiveEffect at wrong timing, isEffectFlattened is true!!");
        }
        SettableFuture<Void> future = SettableFuture.create();
        // The busy session is created with a 2000 ms value, from TimeUnit.SECONDS.toMillis(2).
        final BusySession session = showBusyIndicator(TimeUnit.SECONDS.toMillis(2L), 0);

        addDisposable(Single.fromCallable(() -> buildStateAndCheckEffects(state))
                .subscribeOn(Schedulers.io())
                .flatMap(data -> loadLookAsync(data))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> onDataEditResult(future, session, result),
                        error -> {
                            session.close();
                            onApplyLiveEffectFailed(future, (Throwable) error);
                        }));
        // The future completes when the data edit result arrives on the main scheduler, or fails
        // through the error handler, which closes the busy session.
        return future;
    }

    /** A photo from the camera: what the camera handed over is loaded (reloadSession: loadUseTemplate redirects when no buffer stands). */
    public final void startCameraResult() {
        reloadSession();
    }

    /** Back from the live camera: the state it handed over (loadUseTemplate's live branch) and the session buffer are loaded. */
    public final void initLiveResult() {
        reloadSession();
    }

    public final void reloadSession() {
        loadUseTemplate();
        loadSessionBuffer();
    }

    public boolean goSomewhereIfWrong() {
        // Returns true when the caller should stop. With no view-engine face, the camera is
        // opened.
        if (hasNoViewEngineFace()) {
            Log.errorWithThrowable("EditViewActivity", "goSomewhereIfWrong(), comeFromCameraWithoutBuffer() is true", new Throwable());
            openCameraIfPermitted();
            return true;
        }

        boolean hasImageStateInfo = BeautifierCommitHelper.hasLastCommitEdits();
        if (!hasImageStateInfo && ConditionalGuards.isActivityAlive(this)) {
            Log.errorWithThrowable("EditViewActivity", "goSomewhereIfWrong(), image id: " + BeautifierCommitHelper.statusManager.getImageId(), new Throwable());

            // A failed restore relaunches this activity once, carrying IS_RESTART and the same
            // extras, when the image id is not -1. A second failure, or id -1, goes to the
            // launcher, which prevents a relaunch loop.
            boolean isRestart = getIntent().getBooleanExtra("IS_RESTART", false);
            Intent intent;
            if (!isRestart && BeautifierCommitHelper.statusManager.getImageId() != -1L) {
                intent = new Intent(this, EditViewActivity.class).putExtras(getIntent()).putExtra("IS_RESTART", true);
            } else {
                intent = new Intent(this, LauncherActivity.class);
            }
            finish();
            startActivity(intent);
        }

        return !hasImageStateInfo;
    }

    public boolean isEffectFlattened() {
        return getIntent().getBooleanExtra("IS_EFFECT_FLATTENED", false);
    }

    public final void onFaceDataResult(FaceData faceData) {
        // Identity comparison: only the DEFAULT_FACE instance counts as no face. A face-track
        // event is sent with 0 for no face and 1 otherwise.
        if (faceData == FaceDataUnit.DEFAULT_FACE) {
            new FaceTrackEvent(0).send();
            handleNoFace();
        } else {
            new FaceTrackEvent(1).send();
            applyFaceData(faceData);
        }

        // A pending runnable runs at most once, after the face result has been handled.
        if (pendingRunnable != null) {
            pendingRunnable.run();
            pendingRunnable = null;
        }
    }

    /**
     * Errors raised while regaining top-resumed status are logged, and the template and session
     * buffer are reloaded.
     */
    public final void handleTopResumedError(final Throwable e) {
        Log.errorWithThrowable("EditViewActivity", "onTopResumedActivityChanged exception", e);
        reloadSession();
    }
    public static boolean forceSaveFlag;
    public EditSessionHolder sessionHolder;
    public boolean isDirty;
    public boolean samplePanelEnabled;
    public int previousTabIndex = 4;
    public Runnable idleAction = Runnables.doNothing();

    /**
     * Saves the edited image as a new state of one session once its buffer is loaded: the local
     * session first, else the fine-tune session, else the global session (whose save is followed
     * by onImageStateChanged). Fails at once when the state info can't be built.
     */
    public ListenableFuture<ImageStateInfo> saveImageStateInternal(boolean saveToFineTuneSession, boolean saveToLocalSession,
            ImageStateInfo.Builder builder, @Nullable ColorDistanceUnit.ColorGroup colorGroup, boolean useContentHistogram,
            ListenableFuture<ImageBufferWrapper> bufferFuture, @Nullable SessionManager.RemoveType removeType, BeautifierTaskInfo taskInfo) {
        final ImageStateInfo stateInfo = createGlobalStateInfo(saveToFineTuneSession, builder, taskInfo);
        if (stateInfo == null) {
            return Futures.immediateFailedFuture(new NullPointerException("global state info is null"));
        }
        if (saveToLocalSession) {
            SettableFuture<ImageStateInfo> saveTask = SettableFuture.create();
            FutureUtils.addCallback(bufferFuture, new LocalSessionSaveCallback(this, stateInfo, saveTask));
            return saveTask;
        }
        if (saveToFineTuneSession) {
            SettableFuture<ImageStateInfo> saveTask = SettableFuture.create();
            FutureUtils.addCallback(bufferFuture, new FineTuneSaveCallback(this, stateInfo, saveTask));
            return saveTask;
        }
        final SessionManager.RemoveType type = removeType != null ? removeType : SessionManager.RemoveType.NONE;
        return FutureChain.from(bufferFuture)
                .transformAsync(wrapper -> (ListenableFuture<ImageStateInfo>) saveImageToSession(new ArrayList<String>(), stateInfo, colorGroup, useContentHistogram, type, wrapper))
                .transform(newStateInfo -> onImageStateChanged(stateInfo, newStateInfo), CallingThread.MAIN);
    }

    /** saveImageStateInternal for the global or fine-tune session, without a colour group. */
    public ListenableFuture<ImageStateInfo> saveImageStateNoGroup(boolean saveToFineTuneSession, ImageStateInfo.Builder builder,
            boolean useContentHistogram, ListenableFuture<ImageBufferWrapper> bufferFuture, BeautifierTaskInfo taskInfo) {
        return saveImageStateInternal(saveToFineTuneSession, false, builder, null, useContentHistogram, bufferFuture, null, taskInfo);
    }

    /**
     * Builds the state snapshot that gets committed after a beautifier task. Returns null when
     * there is no pan-zoom view or when face data cannot be read at the current face index.
     */
    @Nullable
    public final ImageStateInfo createGlobalStateInfo(boolean isFineTuneHint, ImageStateInfo.Builder baseBuilder, BeautifierTaskInfo taskInfo) {
        GLImageView engine = getPanZoomView();
        if (engine == null) {
            Log.error("EditViewActivity", "Can't make global state info. PanZoomViewer is null.");
            return null;
        }

        ImageStateInfo parent;
        long imageId = StatusManager.getSharedInstance().getImageId();
        // Fine-tune asks for the stored state directly. The global path uses the variant that may
        // return null, and a null parent is handled further down.
        if (isFineTuneHint) {
            parent = StatusManager.getSharedInstance().getImageState(imageId);
        } else {
            parent = StatusManager.getSharedInstance().getImageStateOrNull(imageId);
        }

        List<FaceData> uiFaces = FaceDataUnit.getUiFaceListOf(isFineTuneHint ? FaceDataUnit.SessionType.FINE_TUNE : FaceDataUnit.SessionType.GLOBAL);
        List<FaceData> engineFaces = FaceDataUnit.getEngineFaceListOf(isFineTuneHint ? FaceDataUnit.SessionType.FINE_TUNE : FaceDataUnit.SessionType.GLOBAL);
        // The face steps below run only when at least one of the two lists has faces. A photo with
        // no faces skips straight to building the state.
        boolean hasFaceSession = !engineFaces.isEmpty() || !uiFaces.isEmpty();
        if (hasFaceSession) {
            try {
                int safeFaceIndex = FaceDataUnit.getCurrentFaceIndex();
                // An out-of-range index falls back to the first face. With 3 UI faces and an index
                // of 5, face 0 is used.
                if (safeFaceIndex < 0 || safeFaceIndex >= uiFaces.size()) {
                    safeFaceIndex = 0;
                }

                FaceData uiFace = uiFaces.get(safeFaceIndex);
                FaceDataUnit.updateUiFeaturePoints(uiFace);
            } catch (Throwable throwable) {
                Log.wtfWithThrowable("EditView", "makeGlobalStateInfo", new IllegalStateException("makeGlobalStateInfo 1 uiFaceList.size:" + uiFaces.size() + ", faceIndex:" + FaceDataUnit.getCurrentFaceIndex() + ", useFineTune:" + isFineTuneHint));
                return null;
            }

            // The engine list is read with the index clamped against the UI list. If the engine
            // list is shorter, the get throws and the catch below returns null.
            try {
                int safeFaceIndex = FaceDataUnit.getCurrentFaceIndex();
                if (safeFaceIndex < 0 || safeFaceIndex >= uiFaces.size()) {
                    safeFaceIndex = 0;
                }

                FaceData uiFace = uiFaces.get(safeFaceIndex);
                FaceDataUnit.applyUiFrameToFace(uiFace);
                FaceDataUnit.applyUiFrameToFace(engineFaces.get(safeFaceIndex));
                FaceDataUnit.updateEyebrowPoints(uiFace);
                FaceDataUnit.updateEyebrowPoints(engineFaces.get(safeFaceIndex));
            } catch (Throwable throwable) {
                Log.wtfWithThrowable("EditView", "makeGlobalStateInfo", new IllegalStateException("makeGlobalStateInfo uiFaceList.size:" + uiFaces.size() + ", faceIndex:" + FaceDataUnit.getCurrentFaceIndex() + ", useFineTune:" + isFineTuneHint));
                return null;
            }
        }

        final EditSessionHolder sessionHolder = Stylist.getInstance().getEditSessionHolder();

        // With no stored state, a parent is built from the live view's width, height and
        // orientation. The final builder below can then copy from it the same way it would from a
        // stored one.
        if (parent == null) {
            int safeFaceIndex = FaceDataUnit.getCurrentFaceIndex();
            // The index is clamped only when faces exist. Without faces it is not used, because
            // the face fields are skipped.
            if (hasFaceSession && (safeFaceIndex < 0 || safeFaceIndex >= uiFaces.size())) {
                safeFaceIndex = 0;
            }

            ImageStateInfo.Builder syntheticBuilder = ImageStateInfo.builder()
                    .setImageId(imageId)
                    .setWidth(engine.getInfo().width)
                    .setHeight(engine.getInfo().height)
                    .setOrientation(engine.getInfo().orientation)
                    .setFaces(uiFaces)
                    .setOtherFaces(engineFaces)
                    .setExtraInfo(null)
                    .setEditStateHolder(sessionHolder)
                    .setLabel("")
                    .setFineTune(fineTuneFlag);

            if (hasFaceSession) {
                syntheticBuilder
                        .setRoiRect(uiFaces.get(safeFaceIndex).getFaceBounds().orNull())
                        .setLandmarks(VenusHelper.alignmentPoints(uiFaces.get(safeFaceIndex).getAlignmentData(), 1, 1, 1, 1))
                        .setFaceIndex(safeFaceIndex);
            }

            parent = syntheticBuilder.build();
        }

        final EditSessionHolder finalSessionHolder = Stylist.getInstance().getEditSessionHolder();
        MakeupState session = StatusManager.getSharedInstance().getDataEditCenter();
        finalSessionHolder.setEffectSetting(session);
        // Size, orientation, face bounds, buffer file, label and extra data come from the parent.
        // Faces, session holder, eyebrow flag and fine-tune flag come from the current values.
        ImageStateInfo.Builder finalBuilder = baseBuilder
                .setImageId(imageId)
                .setWidth(parent.width)
                .setHeight(parent.height)
                .setOrientation(parent.orientation)
                .setFaces(uiFaces)
                .setOtherFaces(engineFaces)
                .setRoiRect(parent.getRoiRect())
                .setLandmarks(parent.getLandmarks())
                .setFaceIndex(parent.faceIndex)
                .setFilePath(parent.getFilePath())
                .setExtraInfo(parent.getExtraData())
                .setEditStateHolder(finalSessionHolder)
                .setLabel(parent.getLabel())
                .setHasEyebrow(EyebrowFaceHelper.hasEyebrowData(session))
                .setFineTune(fineTuneFlag);

        // Each result is copied only when the task produced it, so values already on baseBuilder
        // are kept otherwise.
        if (taskInfo.getMakeupResult() != null) {
            finalBuilder.setMakeupResult(taskInfo.getMakeupResult());
        }

        if (taskInfo.getSkinResult() != null) {
            finalBuilder.setSkinResult(taskInfo.getSkinResult());
        }

        if (taskInfo.getHairResult() != null) {
            finalBuilder.setHairResult(taskInfo.getHairResult());
        }

        return finalBuilder.build();
    }

    // BackgroundPanel's name for loadCurrentView: the viewer shows the current image under the given
    // setting (null: the current one), as ShapeBaseFragment/RemovalFragment call it after changing the image.
    public final void setPreviewResult(@Nullable BeautifySetting setting, boolean newHdBuffer) {
        loadCurrentView(setting, newHdBuffer);
    }

    /**
     * Returns a cancelled future when there is no pan-zoom view. Otherwise the future is obtained
     * before the curView buffer load is issued on the view.
     */
    public ListenableFuture<ImageBufferWrapper> loadCurrentView(BeautifySetting setting, boolean newHdBuffer) {
        final GLImageView engine = getPanZoomView();
        if (engine == null) {
            return Futures.immediateCancelledFuture();
        }

        ImageLoader.LoadOptions loadConfig = createImageLoaderParams(setting, newHdBuffer, false);
        ListenableFuture<ImageBufferWrapper> loadFuture = loadImageBufferTask(setting, reset -> loadConfig.whenBlended(null), true);
        engine.loadBuffer(ImageLoader.BufferName.curView, loadConfig);
        return loadFuture;
    }

    /**
     * Does nothing before bottomImage exists. This only ever sets isPresetMenuShown to true;
     * disabling the view leaves the flag as it was.
     */
    public void setSaveViewEnabled(boolean enabled) {
        if (bottomImage == null) {
            return;
        }

        bottomImage.setEnabled(enabled);
        if (bottomImage.getVisibility() == View.VISIBLE && bottomImage.isEnabled()) {
            isPresetMenuShown = true;
        }
    }

    /**
     * If the activity condition fails, the mask is cleared and no animation runs.
     */
    @UiThread
    public void playBackgroundMaskAnimation() {
        if (!ConditionalGuards.activityCondition(this).isSatisfied()) {
            backgroundMaskView.clearMask();
            return;
        }

        // The mask fades to half alpha over 1400 ms, then back to 0 over 600 ms, so the whole
        // sequence takes 2000 ms.
        final ObjectAnimator animatorShow = ObjectAnimator.ofFloat(backgroundMaskView, "alpha", 0f, 0.5f);
        animatorShow.setDuration(1400);
        final ObjectAnimator animatorHide = ObjectAnimator.ofFloat(backgroundMaskView, "alpha", 0.5f, 0f);
        animatorHide.setDuration(600);

        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(animatorShow, animatorHide);
        animatorSet.addListener(new Animator.AnimatorListener() {
            // The busy session starts when the listener is created, just before start, and its
            // 2100 ms covers the 2000 ms sequence. It is closed on both end and cancel, so it
            // never outlives the animation.
            final BusySession busySession = EditViewActivity.this.showBusyIndicator(2100, 0);
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.debug("EditViewActivity", "backgroundMaskView onAnimationEnd");
                EditViewActivity.getBackgroundMaskView(EditViewActivity.this).clearMask();
                busySession.close();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                Log.debug("EditViewActivity", "backgroundMaskView onAnimationCancel");
                EditViewActivity.getBackgroundMaskView(EditViewActivity.this).clearMask();
                busySession.close();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }

    /**
     * Runs a preview with every effect enabled on the given state. The callback fires only while
     * the activity condition holds, and the future is tracked so it can be followed later.
     */
    public final void applyStyleToFuture(SettableFuture result, BusySession session, MakeupState dataEditCenter) {
        BeautifierTaskInfo settings = BeautifierTaskInfo.builder().applyAll().withPreview().build();

        Stylist.StylistRequest request = new Stylist.StylistRequest.StylistRequestBuilder(dataEditCenter, settings).build();
        final ListenableFuture beautifierFuture = Stylist.getInstance().applyLiveEffect(request);
        this.addPendingFuture(beautifierFuture);

        FutureUtils.addCallback(beautifierFuture,
                ConditionalGuards.guardActionCallback(
                        ConditionalGuards.activityCondition(this),
                        new ApplyLiveEffectCallback(this, result, beautifierFuture, session)));
    }

    /**
     * Saves the current look. User photos go through face detection first; built-in sample photos
     * are analysed through VenusHelper.
     */
    public final void saveLooks(final StatusManager sm, PhotoRecord photoRecord) {
        // The busy session is created and stored only once. Later calls reuse it until the face
        // callback closes it.
        if (!agentResources.colorUnit.hasSession()) {
            BusySession busySession = showBusyIndicator(0L, BusyIndicatorDialog.Text.LOOKS.stringResId);
            agentResources.colorUnit.setSession(busySession);
            if (hasPendingEdits()) {
                applyTouchView((PanelView) busySession, this);
            }
        }
        if (hasPendingState) {
            restoreOriginalImage();
        }

        YMKShareLooksEvent.Face_Photo facePhoto = YMKShareLooksEvent.Face_Photo.User_Photo;
        YMKShareLooksEvent.setFacePhoto(facePhoto);
        YMKShareLooksEvent.setShareSource(facePhoto.getName());

        if (photoRecord == PhotoRecord.USER_PHOTO) {
            // Detection results already held are reused when detection is on outside hair mode,
            // when effects are flattened, or when forceSaveFlag is set. In hair mode with
            // detection on, the image is saved without a face pass.
            if ((BeautifierCommitHelper.INSTANCE.isFaceDetectionEnabled() && !this.isHairCamMode() && !this.isHairCamTab()) || isEffectFlattened() || forceSaveFlag) {
                List<FaceData> facesList = StatusManager.getSharedInstance().getDetectedFaces();

                sm.applyFaceDetectionResult(new FaceDetectCallback(this), facesList, bottomToolbarManager.getHandler());
            } else if (BeautifierCommitHelper.INSTANCE.isFaceDetectionEnabled() && (this.isHairCamMode() || this.isHairCamTab())) {
                saveEditedImage();
            } else {
                YMKSavingPageEvent.setNeedFaceDetect(true);
                sm.detectFaces(new VenusHelper.FaceListCallback() {
                    @Override
                    public void onFacesUpdated(List<FaceData> faceList) {
                        Log.debug("EditViewActivity_#141656", "after updateFaceInf::faceList size=" + faceList.size());
                        new FaceTrackEvent(faceList.size()).send();

                        EditViewActivity.busyIndicatorHolderOf(EditViewActivity.this).colorUnit.close();
                        EditViewActivity.refreshFcState(EditViewActivity.this);

                        // The deferred action runs at most once and is cleared after it runs, so a
                        // later face update does not repeat it.
                        Runnable runnable = EditViewActivity.this.pendingRunnable;
                        if (runnable != null) {
                            runnable.run();
                            EditViewActivity.this.pendingRunnable = null;
                        }
                    }

                    @Override
                    public void onCancel() {
                        EditViewActivity.refreshFcState(EditViewActivity.this);
                    }
                }, bottomToolbarManager.getHandler());
            }
        } else {
            YMKShareLooksEvent.setFacePhoto(YMKShareLooksEvent.Face_Photo.Built_In_Photo);
            YMKShareLooksEvent.setShareSource(MakeupCameraSamples.getSourceName(photoRecord));

            this.addDisposable(
                    VenusHelper.getInstance().analyzeSampleFaces(photoRecord, BeautifierCommitHelper.INSTANCE.isFaceDetectionEnabled())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(this::onFaceDataResult, this::onAnalyzeSampleFailed));
        }
    }

    /**
     * The extra is removed before any check, so one cancelled result is handled only once even
     * when it is ignored. Only the AI lighting type acts, and only when the back target is
     * beautyAgent.
     */
    public final void handleCancelledResult(Intent data) {
        String naviBackInfo = data.getStringExtra("RESULT_CANCELLED_TYPE");
        data.removeExtra("RESULT_CANCELLED_TYPE");
        if (naviBackInfo == null) {
            return;
        }

        if (!hasBeautyAgentTarget()) {
            return;
        }

        if ("TYPE_AI_LIGHTING".equals(naviBackInfo)) {
            this.handleBackNavigation();
        }
    }

    public final boolean isSubPanelShown() {
        return isFragmentVisible();
    }

    public boolean isFragmentVisible() {
        Fragment fragment = fineTuneToolBar;
        return fragment != null && fragment.isVisible();
    }

    public final void onAnalyzeSampleFailed(Throwable throwable) {
        Log.wtfWithThrowable("EditViewActivity", "analyzeSampleImageFailed", throwable);
        handleNoFace();
    }

    /**
     * Non-premium items skip the download request and return directly. Premium items, judged by
     * payload or guid, get a high-priority premium download.
     */
    public final SingleSource createPanelDownloadTask(final String featureName, String itemGuid, YMKPrimitiveData.Payload2 payload2) {
        if (!PanelDataCenter.isPremiumPayload(payload2) && !PanelDataCenter.isPremiumGuid(payload2.getGuid())) {
            return Single.just(featureName);
        }

        this.ensureSubject();
        return DownloadMakeupHelper.DownloadRequestBuilder.of(itemGuid, featureName)
                .setPriority(NetworkTaskManager.TaskPriority.HIGH)
                .setSourceType(YMKPrimitiveData.SourceType.MAKEUP_PREMIUM)
                .build()
                .execute(true);
    }

    /**
     * The flag is removed right after it is read, so a redelivered intent does not reload a second
     * time. With no toolbar manager yet, nothing is reloaded.
     */
    public final void handleReloadSessionIntent(Intent intent) {
        if (!intent.getBooleanExtra("RELOAD_SESSION_IMAGE", false)) {
            return;
        }

        intent.removeExtra("RELOAD_SESSION_IMAGE");

        if (bottomToolbarManager == null) {
            return;
        }

        Log.debug("EditViewActivity", "[onNewIntent] reloading session image for current id=" + StatusManager.getSharedInstance().getImageId());

        bottomToolbarManager.reload();
    }

    /**
     * Applies only to the beautyAgent target without a Type. The toolbar update is posted to the
     * decor view so it runs after the current frame work.
     */
    public void postRestoreWindowAction() {
        if (!isBeautyAgentWithoutType()) {
            return;
        }
        hasPendingState = false;
        getWindow().getDecorView().post(() -> updateToolbarVisibility());
    }

    public void setRestoringFlag(boolean restoring) {
        this.isRestoring = restoring;
    }

    /**
     * Opacity holds at 0 for 233 ms, fades in over 750 ms, holds at 1 for 400 ms, then fades out
     * over 83 ms: 1466 ms in all. The view is cleared on both end and cancel.
     */
    @UiThread
    public void playConcealerAnimation() {
        if (!ConditionalGuards.activityCondition(this).isSatisfied()) {
            concealerView.clear();
            return;
        }

        ObjectAnimator animatorWaitRemoveFace = ObjectAnimator.ofFloat(concealerView, "alpha", 0f, 0f);
        animatorWaitRemoveFace.setDuration(233L);
        final ObjectAnimator animatorFadeIn = ObjectAnimator.ofFloat(concealerView, "alpha", 0f, 1f);
        animatorFadeIn.setDuration(750L);
        ObjectAnimator animatorShow = ObjectAnimator.ofFloat(concealerView, "alpha", 1f, 1f);
        animatorShow.setDuration(400L);
        final ObjectAnimator animatorFadeOut = ObjectAnimator.ofFloat(concealerView, "alpha", 1f, 0f);
        animatorFadeOut.setDuration(83L);

        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(animatorWaitRemoveFace, animatorFadeIn, animatorShow, animatorFadeOut);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.debug("EditViewActivity", "concealerView onAnimationEnd");
                EditViewActivity.getConcealerView(EditViewActivity.this).clear();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                Log.debug("EditViewActivity", "concealerView onAnimationCancel");
                EditViewActivity.getConcealerView(EditViewActivity.this).clear();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }

    public Completable createInfoObservable() {
        return LookApplyHelper.getDefaultOriginalLook()
                .flatMapCompletable(info -> observeBeautifierTask(info));
    }

    // The photo-loading indicator was cancelled: the touch block set for the load is lifted.
    public final void onLoadCancelled() {
        ignoreFocus = false;
    }

    /**
     * Shows a busy indicator while Glide decodes the photo into a square target bounded by
     * ScaleUtils.getMaxImageSize on both sides. ignoreFocus is set before the load begins.
     */
    public final void showPhotoLoading() {
        ignoreFocus = true;
        final PanelView panelView = (PanelView) this.showBusyIndicator();
        panelView.setInteractive(true);
        // The observer cancels the load and closes the panel, and always reports not ready.
        panelView.setObserver(new Readiness() {
            @Override
            public boolean isReady() {
                panelView.close();
                EditViewActivity.this.onLoadCancelled();
                return false;
            }
        });

        final int maxSize = ScaleUtils.getMaxSize();

        BaseRequestOptions options = new RequestOptions()
                .transform(new BitmapTransform())
                .format(DecodeFormat.PREFER_ARGB_8888)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        options.disallowHardwareConfig();

        Glide
                .with(this)
                .asBitmap()
                .load(this.getImageUri())
                .apply(options)
                .into(new SimpleTarget<Bitmap>(maxSize, maxSize) {
                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        this.finishLoading();
                        EditViewActivity.refreshHeState(EditViewActivity.this);
                    }

                    // Shared by the success and error paths, so the indicator is released and its
                    // observer dropped whichever way the load ends.
                    public final void finishLoading() {
                        EditViewActivity.this.ignoreFocus = false;
                        panelView.setInteractive(false);
                        panelView.setObserver(null);
                        panelView.close();
                    }

                    @Override
                    @SuppressLint("MissingPermission")
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        this.finishLoading();

                        ImageBufferWrapper wrapper;
                        // If wrapping the bitmap fails, the state is refreshed and nothing is
                        // stored or scanned.
                        try {
                            wrapper = new ImageBufferWrapper(bitmap);
                        } catch (Throwable error) {
                            EditViewActivity.refreshPeState(EditViewActivity.this);
                            return;
                        }

                        // The photo is stored under id -20 and claimed with INSTANCE_ID before
                        // init runs; the face scan starts only after init completes.
                        ViewEngine.getInstance().putImageBuffer(-20L, wrapper);
                        StatusManager.getSharedInstance().setImageIdWithOwner(-20L, EditViewActivity.INSTANCE_ID);
                        EditViewActivity.this.addDisposable(
                                EditViewActivity.this.buildInitCompletable()
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Action() {
                                            @Override
                                            public void run() {
                                                EditViewActivity.this.startFaceScan();
                                            }
                                        }, ErrorHandler.DEFAULT));
                    }
                });
    }

    /**
     * Goes back to tab 0 only when nothing is dirty, faces exist, and either there is no feature
     * panel or the face panel is the active one.
     */
    public void handleRefresh() {
        setDetailEnabled(DetailDialog.isMakeupActive(BeautifierCommitHelper.getLastMakeupState()));
        final boolean hasNoFaces = FaceDataUnit.hasNoFaces();
        final boolean hasFaceFeature = this.getFeaturePanel() != null;
        final boolean isFaceSession = isFacePanelActive();
        if (!isDirty && !hasNoFaces && (!hasFaceFeature || isFaceSession)) {
            this.setCurrentTabIndex(0);
        }
        subscribeTopToolbar();
    }

    // The tab index handleRefresh returns to; the one it replaces is kept as the previous index.
    public void setCurrentTabIndex(int index) {
        previousTabIndex = currentTabIndex;
        currentTabIndex = index;
    }

    // BackgroundPanel's pair for markDialogDismissed/clearDismissedKey: a background applied marks the
    // feature used, none clears it (the same applied/none branch as the pattern and strength panels).
    public final void onBackgroundApplied() {
        markDialogDismissed();
    }

    public final void onBackgroundRemoved() {
        clearDismissedKey();
    }

    // handleRefresh under the name the panels and the save steps call it by.
    public void refreshToolbarState() {
        handleRefresh();
    }

    /** A deep link's intensity is honoured for the Beauty Agent's links (the only ones that carry one here). */
    public final boolean isIntensitySupported() {
        return hasBeautyAgentTarget();
    }

    /**
     * Returns false when there is no intent. The match on "beautyAgent" ignores case.
     */
    public boolean hasBeautyAgentTarget() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }

        return "beautyAgent".equalsIgnoreCase(intent.getStringExtra("naviBackTarget"));
    }

    public final boolean isRestoreSessionIntent() {
        return getIntent().getBooleanExtra("RESTORE_SESSION", false) && !isBeautyFeatureAvailable();
    }

    public void reloadSessionImage() {
        bottomToolbarManager.reload();
    }

    public void initBottomToolbarManager() {
        (bottomToolbarManager = new SessionToolbarManager(this, new GLImageView.ViewSettings(), StatusManager.getSharedInstance().getImageId())).setMode(4);
    }

    public final void updatePanels() {
        updateSamplePanel();
    }

    public void updateSamplePanel() {
        fpSampleController.setEnabled(samplePanelEnabled);
    }

    /**
     * Fails at once when the activity is gone. When showBusy is off, the busy session is EMPTY, so
     * closing it does nothing.
     */
    @NonNull
    public ListenableFuture<BeautifierTaskInfo> applyStyle(Stylist.BeautifierTaskFactory request) {
        if (!ConditionalGuards.isActivityAlive(this)) {
            return Futures.immediateFailedFuture(new IllegalStateException("EditViewActivity already been destroyed"));
        }

        final BusySession busySession = request.showBusyIndicator ? showBusyIndicator(0L, request.busyTextResId) : BusySession.EMPTY;
        final ListenableFuture styleFuture = Stylist.getInstance().applyStyle(request);
        pendingFutures.add(styleFuture);
        return FutureUtils.addCallback(styleFuture, new TaskCallback<BeautifierTaskInfo>() {
            @Override
            public void onComplete() {
                busySession.close();
                EditViewActivity.getPendingFutures(EditViewActivity.this).remove(styleFuture);
            }

            @Override
            public void onSuccess(BeautifierTaskInfo info) {
            }

            @Override
            public void onFailure(Throwable throwable) {
                Log.errorWithThrowable("EditViewActivity", "applyStyle", throwable);
            }
        });
    }

    public final String saveBufferToTempFolder(ImageBufferWrapper wrapper) {
        String folderPath = TempFolderHelper.getTempDir();
        File folder = new File(folderPath);
        // mkdir creates only the last folder level, and its result is not checked.
        if (!folder.exists()) {
            folder.mkdir();
        }
        return ImageBufferHelper.saveToFolder(wrapper, folderPath);
    }

    /**
     * Id -7 is saved only when it is an HD photo. Id -14 saves the buffer stored under -13. Every
     * other case, or a missing -13 buffer, returns an empty string.
     */
    public final String getSavedImagePath(long imageId, ImageBufferWrapper wrapper) {
        if (-7L == imageId && PhotoQuality.isLargePhoto(imageId)) {
            return saveBufferToTempFolder(wrapper);
        }
        if (imageId == -14L) {
            ImageBufferWrapper sourceBuffer = ViewEngine.getInstance().getImageBuffer(-13L);
            if (sourceBuffer != null) {
                return saveBufferToTempFolder(sourceBuffer);
            }
        }
        return "";
    }

    public final boolean isBeautyAgentWithoutType() {
        if (!hasBeautyAgentTarget()) {
            return false;
        }

        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }

        // A Type extra that is missing or empty both count as having no type.
        return TextUtils.isEmpty(intent.getStringExtra("Type"));
    }

    public final void requestDeferredUpdate() {
        runDeferredUpdate(this);
    }
    public View clickTargetView;

    public String beautyAgentAppliedEffect = "";

    /**
     * The makeup mode is reset to UNDEFINED and the pending template flag is cleared before the
     * new template extra is stored. Any earlier pending use is replaced by this look and sub-item.
     */
    public final void applyDownloadedLookWithSubItem(String lookGuid, String subItemGuid, boolean applyImmediately, String category) {
        StatusManager.getSharedInstance().setMakeupModeAndNotify(MakeupMode.UNDEFINED, false);
        Intent intent = getIntent();
        DownloadUseUtils.setTemplateApplied(false);
        intent.putExtra("EXTRA_KEY_DOWNLOADED_TEMPLATE",
                new DownloadUseUtils.UseTemplate.Builder().setGuid(lookGuid).makeupMode(MakeupMode.LOOKS).beautyMode(BeautyMode.UNDEFINED)
                        .isSubItem(true).subItemGuid(subItemGuid).build());
        processTemplateIntent(applyImmediately);
    }

    // Builds the viewer's load parameters; the setting is applied unless skipped.
    public final ImageLoader.LoadOptions createImageLoaderParams(BeautifySetting setting, boolean skipSetting, boolean reloadImage) {
        ImageLoader.LoadOptions params = new ImageLoader.LoadOptions();
        params.forceReload = reloadImage;
        params.taskParam = new ViewEngine.TaskParam(ViewEngine.TaskRole.ROLE_SV_VIEWER);
        // Caching is turned off for the viewer task on every load.
        params.taskParam.cacheEnabled = Boolean.FALSE;
        if (!skipSetting) {
            params.setBeautifySetting(setting);
            // The loading state is cleared only when the setting is applied.
            setLoadingState(false);
        }
        return params;
    }

    public Completable createDefaultEditTask(MakeupState originalFace) {
        return prepareFreeTrialState(originalFace, true);
    }

    // Keeps both callbacks for the purchase result and starts the purchase flow.
    public final void launchIapWithCallbacks(@Nullable Runnable onFalse, @Nullable Runnable onSave) {
        onFalseCallback = onFalse;
        onSaveRunnable = onSave;
        iapLauncher.launch(Boolean.TRUE);
    }

    // The store's result: a purchase runs the save callback, anything else the other one.
    public final void runCallback(Boolean purchased) {
        Runnable callback = Boolean.TRUE.equals(purchased) ? onSaveRunnable : onFalseCallback;
        if (callback != null) {
            callback.run();
        }
    }

    public Single<BeautifierTaskInfo> getBeautifierTaskFuture(Stylist.BeautifierTaskFactory request) {
        return FutureConverter.toSingle(Stylist.getInstance().submit(request), CallingThread.ANY);
    }

    public void enableBackAction() {
        Log.debug("EditViewActivity", "enableBackAction: " + lastRequest);
        // The gate task of the last request is removed only while one is recorded, and the
        // request is then reset to -1 so it is not removed twice.
        if (hasLastRequest()) {
            removeGateTask(lastRequest);
            lastRequest = -1;
        }
    }

    @RequiresPermission
    public final void handleNoFace() {
        Log.debugWithThrowable("EditViewActivity_#141656", "handleNoFace", new NotAnError());
        // With no face found, the editor still becomes saveable, and both busy indicators are
        // closed so the UI is not left blocked.
        isReadyToSave = true;
        busyIndicatorHolder.loadingIndicator.close();
        busyIndicatorHolder.progressIndicator.close();
        setFaceDetectionState(true, false);
    }

    @NonNull
    public final String normalizeKey(@Nullable String input) {
        if (input == null) {
            return "";
        }
        return input
                .trim()
                .toLowerCase(Locale.US)
                .replace("_", "")
                .replace("-", "")
                .replace(" ", "");
    }

    public final Bitmap resizeToPreviewSize(Bitmap bitmap) {
        int previewSize = PhotoQuality.getPreviewSize();
        float bmpNewWidth = bitmap.getWidth();
        float bmpNewHeight = bitmap.getHeight();
        // An image whose sides both fit within the preview size is returned as is and is not
        // recycled. The caller therefore gets either the same instance or a new one, and in the
        // second case the input has been recycled.
        if (previewSize >= bmpNewWidth && previewSize >= bmpNewHeight) {
            return bitmap;
        }

        if (bmpNewWidth >= bmpNewHeight) {
            // Scales to fit the longer side within previewSize and keeps the aspect ratio.
            // Example: 4000x3000 with previewSize 1600 gives 1600x1200. The width ratio is
            // computed in float, so the fraction is not truncated to zero before multiplying.
            bmpNewHeight = previewSize / bmpNewWidth * bmpNewHeight;
            bmpNewWidth = previewSize;
        } else {
            bmpNewWidth = previewSize / bmpNewHeight * bmpNewWidth;
            bmpNewHeight = previewSize;
        }

        Bitmap newBitmap;

        try {
            // Casting to int truncates the size, so 1199.9 becomes 1199.
            newBitmap = ImageUtils2.scaleBitmap(bitmap, (int) bmpNewWidth, (int) bmpNewHeight);
            // The source bitmap is recycled only after scaling succeeds. If scaling throws, the
            // original bitmap is returned unscaled and stays usable.
            bitmap.recycle();
            bitmap = newBitmap;
        } catch (Exception e) {
            Log.debug("EditViewActivity", "resizePreviewImageSize fail : " + e);
        }

        return bitmap;
    }

    // Waits for a running toolbar animation to end before applying the mode.
    public void applyMakeupModeWhenReady(MakeupMode makeupMode, BeautyMode beautyMode, ItemSubType itemSubType) {
        // Nothing happens when either toolbar is missing. The mode is not queued for later.
        if (makeupLooksToolbar != null && menuToolbar != null) {
            if (isLooksToolbarActive() && beautyMode != BeautyMode.UNDEFINED) {
                makeupLooksToolbar.resetSelection();
            }
            // The mode is applied immediately only when neither toolbar is animating. Otherwise it
            // is applied once, after the animation that is running ends; if both are animating,
            // the looks toolbar takes priority.
            if (!menuToolbar.isAnimating() && !makeupLooksToolbar.isAnimating()) {
                selectMenuMode(makeupMode, beautyMode, itemSubType);
            } else if (makeupLooksToolbar.isAnimating()) {
                makeupLooksToolbar.addAnimationListener(new BaseBottomToolbar.AnimationListener() {
                    @Override
                    public void onAnimationEnd() {
                        // The listener removes itself first so that later animations do not apply
                        // this mode again.
                        makeupLooksToolbar.removeAnimationListener(this);
                        selectMenuMode(makeupMode, beautyMode, itemSubType);
                    }
                });
            } else {
                menuToolbar.addAnimationListener(new BaseBottomToolbar.AnimationListener() {
                    @Override
                    public void onAnimationEnd() {
                        menuToolbar.removeAnimationListener(this);
                        selectMenuMode(makeupMode, beautyMode, itemSubType);
                    }
                });
            }
        }
    }

    public void showFaceSwitcherDialog() {
        // At most one face switcher is shown at a time, and a second call while one is open does
        // nothing.
        if (faceSwitcherDialog != null) {
            return;
        }
        long imageId = StatusManager.getSharedInstance().getImageId();
        int originalFaceIndex = FaceDataUnit.getCurrentFaceIndex();

        final Bitmap originalBitmap = getLiveMakeupBitmap();
        // The live makeup bitmap is taken before live makeup is released, which is why these two
        // steps are in this order.
        releaseLiveMakeup();

        faceSwitcherDialog = FaceSwitcherUtils.showFaceSwitcher(this, originalBitmap, new FaceSwitcherCallback(this, originalFaceIndex, imageId));
    }

    @Override
    public ClickWrapper getClickWrapper() {
        return clickWrapper;
    }

    public void setContentEnabled(boolean bEnabled) {
        clickTargetView.setEnabled(bEnabled);
    }

    public final void handlePromoDeeplink(@NotNull String deeplink) {
        Log.debug("EditViewActivity", "handleNoticePromoDeeplink(): deeplink = " + deeplink);

        Uri uri = null;
        try {
            uri = Uri.parse(deeplink);
        } catch (Throwable t) {
            Log.errorWithThrowable("EditViewActivity", "Uri.parse error. deeplink:" + deeplink, t);
            return;
        }

        String scheme = uri.getScheme() != null ? uri.getScheme() : "";
        String host = uri.getHost();
        List<String> paths = uri.getPathSegments();

        // Only links whose scheme and host both match the app's string resources, and which have
        // at least one path segment, are handled. Anything else is silently dropped, which
        // protects the paths.get(0) calls below.
        if (!TextUtils.equals(scheme, getString(R.string.appscheme)) || !TextUtils.equals(host, getString(R.string.action)) || CollectionUtils.isCollectionEmpty(paths)) {
            return;
        }

        // The try-looks segment is matched case-insensitively, while the other segments below are
        // matched exactly.
        final boolean isTryFreeLook = getString(R.string.a_trylooks).equalsIgnoreCase(paths.get(0));
        if (isTryFreeLook
                || TextUtils.equals(paths.get(0), getString(R.string.notice_promo))
                || TextUtils.equals(paths.get(0), getString(R.string.a_pickphoto))) {
            // A missing second path segment gives an empty type, so parseBeautyMode receives ""
            // rather than null.
            String type = paths.size() > 1 ? paths.get(1) : "";

            if (TextUtils.equals(type, "crown_tab")) {
                Log.error("EditViewActivity", "unsupported deeplink");
                return;
            }

            BeautyMode beautyMode = isTryFreeLook ? BeautyMode.LOOK : parseBeautyMode(type);
            MakeupMode mode = StatusManager.getSharedInstance().getMakeupMode();
            String subType = uri.getQueryParameter("subType");
            ItemSubType itemSS = ItemSubType.fromName(beautyMode, subType);

            // When the link is not a try-looks link and the editor is in looks mode, the looks
            // panel is closed before another feature opens.
            if (!isTryFreeLook && mode == MakeupMode.LOOKS) {
                makeupLooksToolbar.closeLooksPanel();
            }

            // Aging, object removal, slim and look return early and never reach applyMakeupMode.
            // Hair dye and the wig and clothing cases fall through to it after setting their
            // state.
            switch (beautyMode) {
                case AGING:
                    menuToolbar.openAgingPanel();
                    return;
                case OBJECT_REMOVAL:
                    showRemovalPanel();
                    return;
                case SLIM:
                    showSlimFragment();
                    return;
                case HAIR_DYE:
                    destroyed = type.equals(getString(R.string.hair_dye_multicolor));
                    break;
                case WIG:
                case AI_CLOTHING:
                case AI_WARDROBE:
                    getIntent().putExtra("deeplink", deeplink);
                    break;
                case LOOK:
                    String looksId = uri.getQueryParameter("Guid");
                    getIntent().putExtra("Guid", looksId);

                    // For a look, the GUID from the query is passed through the intent, and the
                    // beauty mode is applied only in the callback of the download handling.
                    handleDownloadIntent(getIntent(), true, () -> applyBeautyMode(BeautyMode.LOOK));
                    return;
                default:
                    break;
            }

            selectMenuMode(beautyMode.getMakeupMode(), beautyMode, itemSS);
        } else if (TextUtils.equals(paths.get(0), getString(R.string.aiAvatar))) {
            openAvatarFromWhatsNew();
        } else if (TextUtils.equals(paths.get(0), getString(R.string.aiFashion))) {
            launchAvatarTemplates();
        } else if (TextUtils.equals(paths.get(0), getString(R.string.aiStudio))) {
            launchAvatarGallery();
        } else if (TextUtils.equals(paths.get(0), getString(R.string.aiHeadshot))) {
            launchAvatarGenerator();
        } else if (TextUtils.equals(paths.get(0), getString(R.string.a_image_to_video))) {
            openDeeplinkEdit(uri.toString());
        } else if (TextUtils.equals(paths.get(0), getString(R.string.a_text_to_image)) || TextUtils.equals(paths.get(0), "text_to_image")) {
            openDeeplinkWithEditUri(uri);
        }
    }

    public final boolean isHairCamMode() {
        return getIntent().getBooleanExtra("HairCamMode", false);
    }

    public final void applyDownloadedLook(String lookGuid, boolean applyImmediately, Runnable runnable) {
        StatusManager.getSharedInstance().setMakeupModeAndNotify(MakeupMode.UNDEFINED, false);
        Intent intent = getIntent();
        DownloadUseUtils.setTemplateApplied(false);
        intent.putExtra("EXTRA_KEY_DOWNLOADED_TEMPLATE",
                new DownloadUseUtils.UseTemplate.Builder().setGuid(lookGuid).makeupMode(MakeupMode.LOOKS).beautyMode(BeautyMode.UNDEFINED).build());
        processTemplateIntent(applyImmediately);
        // The runnable runs only when the look is applied immediately and the looks toolbar
        // exists. Otherwise it is never called.
        if (applyImmediately && makeupLooksToolbar != null && runnable != null) {
            runnable.run();
        }
    }

    public void clearGlobalCallback() {
        Globals.getInstance().setGlobalCallback(null);
    }

    @NonNull
    public final String resolveBeautyAgentAppliedEffect() {
        // Lookup order: an explicit extra, then the Type and subType extras, then the current
        // panel's mode, then the launch parameters, then the panel name. The method returns ""
        // when there is no target and no panel.
        if (!hasBeautyAgentTarget()) {
            return "";
        }
        Intent intent = getIntent();
        if (intent != null) {
            String explicit = intent.getStringExtra("beautyAgentAppliedEffect");
            if (!TextUtils.isEmpty(explicit)) {
                return explicit;
            }
        }

        String type = intent == null ? "" : intent.getStringExtra("Type");
        String subType = intent == null ? "" : intent.getStringExtra("subType");
        if (!TextUtils.isEmpty(type)) {
            return buildEffectName(type, subType);
        }

        MakeupMenuBottomToolbar.PanelType panelType = getCurrentPanelType();
        if (panelType != null && panelType != MakeupMenuBottomToolbar.PanelType.NONE) {
            if (panelType.beautyMode != null) {
                String beautyType = panelType.beautyMode.getDeepLinkType();
                if (!TextUtils.isEmpty(beautyType)) {
                    String beautySubType = panelType.itemSubType != null && panelType.itemSubType != ItemSubType.NONE
                            ? panelType.itemSubType.name().toLowerCase(Locale.US)
                            : "";
                    return buildEffectName(beautyType, beautySubType);
                }
            }

            String launchParamName = getLaunchParamEffect(intent);
            if (!TextUtils.isEmpty(launchParamName)) {
                return launchParamName;
            }

            if (panelType != MakeupMenuBottomToolbar.PanelType.NONE) {
                return panelType.name().toLowerCase(Locale.US);
            }
            // This line is reached only when the panel type is not NONE, so it is never returned
            // from here.
            return "Lobby";
        }

        return "";
    }

    public void publishRedoEvent() {
        long imageId = BeautifierCommitHelper.statusManager.getImageId();
        SessionState state = BeautifierCommitHelper.statusManager.getCurrentSession().getCurrentState();
        effectController.notifyImageStateChanged(new ImageStateChangedEvent(imageId, state, null, ImageStateChangedEvent.ActionDirection.REDO));
    }

    public final void openCameraIfPermitted() {
        if (ConditionalGuards.isActivityAlive(this)) {
            // The camera is opened, and this activity finishes, only while the activity is still
            // alive.
            startActivity(new Intent(this, CameraActivity.class));
            finish();
        }
    }

    public void setLooksToolbarInteractive(boolean enable) {
        if (makeupLooksToolbar != null) {
            makeupLooksToolbar.setInteractive(enable);
        }
    }

    public final void handleNewIntent(Intent intent) {
        // A flagged intent is ignored completely. The editor is not reset, and neither the current
        // intent nor hasUseTemplate changes.
        if (intent.getBooleanExtra("IGNORE_ON_NEW_INTENT", false)) {
            return;
        } else {
            resetEditor();
        }
        hasUseTemplate = intent.getBooleanExtra("is_from_web_store", false);

        // Keep the previous back target when the new intent has none.
        try {
            final Intent previousIntent = getIntent();
            if (previousIntent != null && previousIntent.getExtras() != null) {
                final String backTargetIntentKey = getResources().getString(R.string.BACK_TARGET_INTENT);
                if (intent.getExtras() == null || !(intent.getExtras().get(backTargetIntentKey) instanceof Intent)) {
                    Object prevBackTarget = previousIntent.getExtras().get(backTargetIntentKey);
                    if (prevBackTarget instanceof Intent) {
                        intent.putExtra(backTargetIntentKey, (Intent) prevBackTarget);
                    }
                }
                if (!intent.hasExtra("naviBackTarget") && previousIntent.hasExtra("naviBackTarget")) {
                    intent.putExtra("naviBackTarget", previousIntent.getStringExtra("naviBackTarget"));
                }
            }
        } catch (Throwable throwable) {
            Log.warnWithThrowable("EditViewActivity", "Failed to preserve back target intent", throwable);
        }

        // From here on, getIntent() returns the new intent. The copying of old extras above must
        // happen before this line.
        setIntent(intent);

        if (isSendIntent()) {
            clearSendIntent();
        }
        updateHasPendingUse();

        // The UI lock is checked after setIntent, so open panels and dialogs are torn down before
        // the AI-result, cancel and reload handlers run.
        if (isUiLocked()) {
            EditingSessionPanel panel = getFeaturePanel();
            if (panel != null) {
                panel.release();
            }
            dismissOpenDialogs();
            dismissDialogFragments(ImmutableList.of("SharePageDialog", "SaveMyLookCollageShareDialog"));
            if (isFragmentVisible()) {
                fineTuneToolBar.resetPanel();
                closeFineTune();
            }
        }

        // These three handlers run in this order on every intent that was not ignored.
        handleAiResultIntent(intent);
        handleCancelledResult(intent);
        handleReloadSessionIntent(intent);
    }

    public final boolean isHairCamTab() {
        return getIntent().getBooleanExtra("HairCamTab", false);
    }

    public ListenableFuture<BeautifierTaskInfo> getPendingTaskFuture() {
        DeviceSource deviceSource = getFeaturePanel();
        // When no feature panel is present, a cancelled future is returned instead of null.
        return (deviceSource != null) ? deviceSource.getTaskFuture() : Futures.immediateCancelledFuture();
    }

    @NonNull
    public final String getLaunchParamEffect(@Nullable Intent intent) {
        if (intent == null) {
            return "";
        }
        String launchParams = intent.getStringExtra("LAUNCH_PARAMS");
        if (TextUtils.isEmpty(launchParams)) {
            return "";
        }
        try {
            JSONObject json = new JSONObject(launchParams);
            // The keys are tried in this order, and the first non-empty value wins. Invalid JSON
            // is logged, and the method returns "".
            for (String key : new String[]{"appliedEffect", "featureName", "type", "effect"}) {
                String value = json.optString(key, "");
                if (!TextUtils.isEmpty(value)) {
                    return value;
                }
            }
        } catch (Throwable t) {
            Log.warnWithThrowable("EditViewActivity", "Failed to parse Beauty Agent launch params for applied effect", t);
        }
        return "";
    }

    public void setGlViewInteractive(boolean enabled) {
        GLImageView glView = getPanZoomView();
        if (glView != null) {
            glView.setGestureEnabled(enabled);
        }
    }

    public final void unregisterStatusListeners() {
        StatusManager.getSharedInstance().removeFaceVisibleListener(this);
        StatusManager.getSharedInstance().removeContentListener(this);
        StatusManager.getSharedInstance().removeNullPathListener(this);
        StatusManager.getSharedInstance().removeMakeupModeListener(this);
        boolSubject.onComplete();
    }

    public void handleBackNavigation() {
        // Without a target, the normal back behavior is used. With one, the restore state is
        // cleared before returning to it.
        if (!hasBeautyAgentTarget()) {
            onBackPressed();
            return;
        }
        SessionRestoreUtil.clearRestoreState();
        backToTarget();
    }

    public void enablePanZoomView() {
        View view = getPanZoomView();
        if (view != null) {
            view.setEnabled(true);
        }
    }
    public boolean currentModeHandledAsSmooth;
    public View panelContainer;

    /**
     * Loads the photo-mode feature notice and observes it on the main thread. If the notice needs
     * download and the forced test mode is off, it shows the promote dialog. Otherwise, when the
     * package flag C is set and the named video editor package is not enabled, it fetches a
     * cross-promotion banner instead. The subscription is registered through addDisposable.
     */
    public final void checkPromoteNotice() {
        EditViewActivity activity = this;

        addDisposable(FeatureNoticeHelper.loadNotice(FeatureNoticeMode.PHOTO)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Consumer<FeatureNoticeRepository.FeatureNoticeObject>() {
                            @Override
                            @SuppressLint("CheckResult")
                            public void accept(FeatureNoticeRepository.FeatureNoticeObject featureNoticeObject) {
                                Log.debug("EditViewActivity", "handlePopupPromoteNoticeDialog(): isNeedToShow = " + featureNoticeObject.getNeedsDownload());

                                // The promote dialog and the banner exclude each other: at most
                                // one of them is attempted per load.
                                if (featureNoticeObject.getNeedsDownload() && !TestConfigHelper.getInstance().forceTestMode){
                                    // The dialog is stored on the activity first, so every
                                    // following setter and show() go through the same stored
                                    // instance.
                                    EditViewActivity.setLoadingDialog(EditViewActivity.this, new PromoteNoticeDialog(activity));
                                    EditViewActivity.getLoadingDialog(EditViewActivity.this).setTopTitle(featureNoticeObject.getTitle());
                                    EditViewActivity.getLoadingDialog(EditViewActivity.this).setTopSubTitle(featureNoticeObject.getImageUrl());
                                    EditViewActivity.getLoadingDialog(EditViewActivity.this).setTitles(featureNoticeObject.getLinkUrl(), featureNoticeObject.getActionText());
                                    EditViewActivity.getLoadingDialog(EditViewActivity.this).setCloseVisible(featureNoticeObject.isEnabled());
                                    EditViewActivity.getLoadingDialog(EditViewActivity.this).setVideoPath(featureNoticeObject.getDownloadedVideoPath());
                                    EditViewActivity.getLoadingDialog(EditViewActivity.this).setImagePath(featureNoticeObject.getDownloadedImagePath());
                                    EditViewActivity.getLoadingDialog(EditViewActivity.this).setTryButton(
                                            featureNoticeObject.getDescription(),
                                            featureNoticeObject.getSubtitle(),
                                            this::onTryNow
                                    );

                                    // The show event is reported from the listener, so it fires
                                    // only if the dialog actually appears. It reports UPGRADE when
                                    // the opening tutorial is due and NEW otherwise.
                                    EditViewActivity.getLoadingDialog(EditViewActivity.this).setOnShowListener(dialog -> {
                                        YMKPromotionNotice.Type type = VersionUtils.shouldShowOpeningTutorial() ?
                                                YMKPromotionNotice.Type.UPGRADE : YMKPromotionNotice.Type.NEW;
                                        new YMKPromotionNotice(
                                                YMKPromotionNotice.Operation.SHOW,
                                                YMKPromotionNotice.Source.FEATURE_ROOM,
                                                type).report();
                                    });

                                    EditViewActivity.getLoadingDialog(EditViewActivity.this).show();
                                    // Tracked in openDialogs after show(), which lets the activity
                                    // reach the dialog later.
                                    addDialog(EditViewActivity.getLoadingDialog(EditViewActivity.this));

                                    // Record the last show time and the next notice index.
                                    final long currentTimeMillis = System.currentTimeMillis();
                                    final FeatureNoticeMode featureNoticeMode = FeatureNoticeMode.PHOTO;
                                    FeatureNoticeHelper.saveShowTime(currentTimeMillis, featureNoticeMode)
                                            .subscribe(new Action() {
                                                @Override
                                                public void run() {
                                                    Log.debug("EditViewActivity", "handlePopupPromoteNoticeDialog(): set last show time done.");
                                                }}, new Consumer<Throwable>() {
                                                @Override
                                                public void accept(Throwable throwable) {
                                                    Log.errorWithThrowable("EditViewActivity", "handlePopupPromoteNoticeDialog(): set las show time error", throwable);
                                                }
                                            });

                                    // Stores the post index plus one, so the next load moves on to
                                    // the following notice. For example, showing post index 2
                                    // stores 3.
                                    final int nextIndex = featureNoticeObject.getPostIndex() + 1;
                                    FeatureNoticeHelper.savePostIndex(nextIndex, featureNoticeMode)
                                            .subscribe(new Action() {
                                                @Override
                                                public void run() {
                                                    Log.debug("EditViewActivity", "handlePopupPromoteNoticeDialog(): set Next Index done.");
                                                }}, new Consumer<Throwable>() {
                                                @Override
                                                public void accept(Throwable throwable) {
                                                    Log.errorWithThrowable("EditViewActivity", "handlePopupPromoteNoticeDialog(): set Next Index error", throwable);
                                                }
                                            });
                                } else if (VersionUtils.isPackageFlagC() &&
                                           !PackageUtils.isPackageEnabled(PfCommon.getContext(), "com.youcam.videoeditor.reface.makeup")) {
                                    // The banner view is only attached when an ad item comes back.
                                    // The result is observed on the main thread because
                                    // onBannerReady touches views.
                                    CrossPromotionBannerHelper.loadAdUnitItem()
                                            .flatMap(this::createBannerSingle)
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(this::onBannerReady,
                                                e -> logError(e));
                                }
                            }

                            // Reports TRY_NOW with the same UPGRADE/NEW rule as the show event,
                            // then handles the deep link that the dialog's try button carries.
                            private void onTryNow(final String makeupMode) {
                                YMKPromotionNotice.Type type = VersionUtils.shouldShowOpeningTutorial() ?
                                        YMKPromotionNotice.Type.UPGRADE : YMKPromotionNotice.Type.NEW;
                                new YMKPromotionNotice(
                                        YMKPromotionNotice.Operation.TRY_NOW,
                                        YMKPromotionNotice.Source.FEATURE_ROOM,
                                        type).report();

                                EditViewActivity.handlePromoDeeplinkOf(EditViewActivity.this, makeupMode);
                            }

                            // An item with an empty ID passes through unchanged and skips view
                            // setup. onBannerReady then ignores it, so no banner is shown.
                            private SingleSource<AdUnitContent.AdUnitItem> createBannerSingle(AdUnitContent.AdUnitItem adUnitItem) {
                                if (adUnitItem.getAdUnitItemID().isEmpty()) {
                                    return Single.just(adUnitItem);
                                }

                                EditViewActivity activity = EditViewActivity.this;
                                EditViewActivity.setColorPickerView(activity, activity.findViewById(R.id.ycpCrossPromotionBanner));
                                CrossPromotionBannerHelper.setBannerView(EditViewActivity.colorPickerViewOf(EditViewActivity.this));
                                // The banner height depends on the A/B group: group B uses the
                                // t22dp dimension, other groups use t140dp.
                                int height = ResourceUtils.getDimensionPixels(AbTestManager.isGroupB() ? R.dimen.t22dp : R.dimen.t140dp);
                                CrossPromotionBannerHelper.setBannerBottomMargin(height);

                                return CrossPromotionBannerHelper.recordDisplay().toSingleDefault(adUnitItem);
                            }

                            private void onBannerReady(AdUnitContent.AdUnitItem adUnitItem) {
                                // Matches the empty-ID pass-through in createBannerSingle.
                                if (adUnitItem.getAdUnitItemID().isEmpty()) {
                                    return;
                                }

                                EditViewActivity.this.initCrossPromotionBanner(adUnitItem);
                            }

                            private void logError(Throwable throwable) {
                                Log.errorWithThrowable("EditViewActivity", "initYCVBCrossPromotionBanner error", throwable);
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                Log.errorWithThrowable("EditViewActivity", "handlePopupPromoteNoticeDialog(): error!", throwable);
                            }
                        }
                ));
    }

    /**
     * True only while a fragment occupies the animation room container.
     */
    public final boolean isAnimationRoomShown() {
        return getSupportFragmentManager().findFragmentById(R.id.animationRoomLayout) != null;
    }

    /**
     * Posting to the decor view runs updateToolbarVisibility after the pending layout pass, not
     * synchronously.
     */
    public void scheduleLayoutUpdate() {
        EditViewActivity activity = this;
        getWindow().getDecorView().post(() -> activity.updateToolbarVisibility());
    }

    /**
     * Resolves the first usable EYE_CONTACT pattern GUID that is not the original pattern.
     *
     * @return pattern GUID string, or null if none found
     */
    @Nullable
    public final String resolveDefaultAlmeZaGuid() {
        // Any failure while listing or looking up templates is logged and treated the same as
        // finding no candidate.
        try {
            List<String> candidates = PanelDataCenter.listTemplateIdsFiltered(BeautyMode.EYE_CONTACT, YMKPrimitiveData.SourceType.DEFAULT, false);
            String originalGuid = YMKPrimitiveData.Pattern.ORIGINAL.getGuid();

            if (null != candidates) {
                // Candidates are taken in list order. Empty GUIDs and the original pattern are
                // skipped, and the first GUID that resolves to an existing pattern wins.
                for (String guid : candidates) {
                    if (TextUtils.isEmpty(guid)) {
                        continue;
                    }

                    if (originalGuid.equals(guid)) {
                        continue;
                    }

                    if (null != PanelDataCenter.findPattern(guid)) {
                        return guid;
                    }
                }
            }
        } catch (Throwable t) {
            Log.warnWithThrowable("EditViewActivity", "[BeautyAgent] resolveDefaultNonOriginalPatternGuidForAlmeZa failed", t);
        }
        return null;
    }

    public void setGlViewEnabled(boolean isEnabled) {
        // The pan-zoom view may be absent, in which case this does nothing.
        GLImageView panZoomView = getPanZoomView();
        if (null != panZoomView) {
            panZoomView.setPanZoomEnabled(isEnabled);
        }
    }

    /**
     * Detaches this activity from the global state before cleanup. The current-activity slot is
     * cleared only if it still points here, so a newer activity is left in place.
     */
    public final Single<Boolean> releaseEditorSessionAsync() {
        Activity currentActivity = Globals.getInstance().getActivity(Globals.ActivityType.EditView);
        if (currentActivity == this) {
            Globals.getInstance().setActivity(Globals.ActivityType.EditView, null);
        }

        StatusManager.getSharedInstance().setDataEditCenter(null);
        VenusHelper.getInstance().setListener(null);

        // Face info is deleted on the beautifier scheduler as fire-and-forget. The returned Single
        // covers only resetEditState and does not wait for the deletion.
        Completable.fromAction(() -> deleteFaceInfo())
                .subscribeOn(BeautifierManager.getInstance().getScheduler())
                .subscribe(EmptyObserver.create());

        return Single.fromCallable(() -> resetEditState());
    }

    /**
     * Applies pending edits, then exports the current image.
     */
    public void applyAndExportImage() {
        // Without a beauty agent target or a top toolbar, nothing is applied and no busy indicator
        // is shown.
        if (!hasBeautyAgentTarget()) {
            return;
        }

        if (topToolBar == null) {
            return;
        }

        BusySession busySession = showBusyIndicator(0L, 0);
        // The callback is guarded by the activity condition, so results that arrive after the
        // activity is no longer valid are not delivered.
        FutureUtils.addCallback(
                topToolBar.applyAndSaveAsync(false),
                ConditionalGuards.guardActionCallback(
                        ConditionalGuards.activityCondition(this),
                        new TaskCallback<BeautifierTaskInfo>() {
                            @Override
                            public void onSuccess(BeautifierTaskInfo info) {
                                EditViewActivity.exportImageForBeautyAgentOf(EditViewActivity.this, busySession);
                            }

                            @Override
                            public void onFailure(Throwable tr) {
                                // Success, cancellation and failure all end in exportImageForBeautyAgentOf with
                                // the same busy session, so the indicator is always handed on.
                                // Only the log level differs between the failure cases.
                                if (tr instanceof CancellationException) {
                                    Log.warnWithThrowable("EditViewActivity", "Apply+save session cancelled; exporting current image instead", tr);
                                    EditViewActivity.exportImageForBeautyAgentOf(EditViewActivity.this, busySession);
                                } else {
                                    Log.errorWithThrowable("EditViewActivity", "Apply+save session failed; exporting current image instead", tr);
                                    EditViewActivity.exportImageForBeautyAgentOf(EditViewActivity.this, busySession);
                                }
                            }
                        }));
    }

    public void refreshMakeupMenu() {
        if (menuToolbar != null) {
            menuToolbar.refresh();
        }
    }

    public final void handleAiResultIntent(Intent data) {

        // Each extra is removed as soon as it is read, so a redelivered intent is not processed
        // twice. The before-image path is also removed when there is no result.
        kotlin.Pair result = (kotlin.Pair) data.getSerializableExtra("RESULT_IMAGE_PATH");
        data.removeExtra("RESULT_IMAGE_PATH");
        String beforeImagePath = data.getStringExtra("RESULT_BEFORE_IMAGE_PATH");
        data.removeExtra("RESULT_BEFORE_IMAGE_PATH");
        if (result == null) {
            return;
        }

        // The pair's first value names the AI tool and the second is the output image path.
        // Unknown tool names are ignored.
        String toolName = (String) result.getFirst();
        String outputImagePath = (String) result.getSecond();
        switch (toolName) {
            case "TYPE_AI_REPLACE":
                saveAiReplaceResultToHistory(outputImagePath);
                break;
            case "TYPE_AI_HAIRSTYLE":
                AbstractMakeupState.AiHairStyleSetting hairStyleSetting = (AbstractMakeupState.AiHairStyleSetting) data.getSerializableExtra("AI_HAIRSTYLE_SETTING");
                data.removeExtra("AI_HAIRSTYLE_SETTING");
                // The watermark and more-color flags default to false when missing.
                boolean enableWaterMarK = data.getBooleanExtra("ENABLE_WATERMARK", false);
                boolean goBackToMorePalette = data.getBooleanExtra("AI_HAIRSTYLE_MORE_COLOR", false);
                // An empty output path with the more-color flag means the hairstyle was removed. A
                // fresh MakeupState is applied and the screen returns to hair dye under the wig
                // mode, skipping the save.
                if (outputImagePath.isEmpty() && goBackToMorePalette) {
                    // Hair style removed: stay on the more palette
                    addDisposable(LookApplyHelper.applyDetectedLook(
                            new MakeupState(),
                            ConditionalGuards.activityCondition(this),
                            false)
                            .subscribe(applied -> ignoreResult(applied), ErrorHandler.DEFAULT));
                    applyMakeupModeWhenReady(MakeupMode.WIG, BeautyMode.HAIR_DYE, ItemSubType.NONE);
                    return;
                }
                resetToolbarState();
                saveAiHairstyleResult(outputImagePath, enableWaterMarK, hairStyleSetting, goBackToMorePalette, beforeImagePath);
                break;
            case "TYPE_AI_EXPRESSION":
                // Unlike the hairstyle, transfer, aging and lighting settings, this extra is left
                // on the intent.
                AbstractMakeupState.AiExpressionSetting aiExpressionSetting = (AbstractMakeupState.AiExpressionSetting) data.getSerializableExtra("AI_EXPRESSION_SETTING");
                saveAiExpressionResult(outputImagePath, aiExpressionSetting);
                break;
            case "TYPE_AI_RETAKE":
                saveAiRetakeResultToHistory(outputImagePath);
                break;
            case "TYPE_AI_EXPANSION":
                saveAiExpansionResult(outputImagePath);
                break;
            case "TYPE_AI_CLOTHING":
                AbstractMakeupState.AiClothingSetting clothingSetting = (AbstractMakeupState.AiClothingSetting) data.getSerializableExtra("AI_CLOTHING_SETTING");
                saveAiClothingResultToGlobalHistory(outputImagePath, clothingSetting);
                break;
            case "TYPE_AI_TRANSFER":
                AbstractMakeupState.AiTransferSetting transferSetting = (AbstractMakeupState.AiTransferSetting) data.getSerializableExtra("AI_TRANSFER_SETTING");
                data.removeExtra("AI_TRANSFER_SETTING");
                saveAiTransferResult(outputImagePath, transferSetting);
                break;
            case "TYPE_AI_ENHANCE":
                saveAiEnhanceResult(outputImagePath);
                break;
            case "TYPE_AI_LIGHTING": {
                // Missing intensity defaults to 0.
                int lightIntensity = data.getIntExtra("AI_LIGHTING_INTENSITY_SETTING", 0);
                data.removeExtra("AI_LIGHTING_INTENSITY_SETTING");
                saveAiEnhanceResult(outputImagePath, lightIntensity);
                break;
            }
            case "TYPE_AI_SCENE":
                AbstractMakeupState.AiSceneSetting aiSceneSetting = (AbstractMakeupState.AiSceneSetting) data.getSerializableExtra("AI_SCENE_SETTING");
                saveAiSceneResult(outputImagePath, aiSceneSetting);
                break;
            case "TYPE_AI_AGING": {
                AbstractMakeupState.AiAgingSetting aiAgingSetting = (AbstractMakeupState.AiAgingSetting) data.getSerializableExtra("AI_AGING_SETTING");
                data.removeExtra("AI_AGING_SETTING");
                saveAiAgingResultToGlobalHistory(outputImagePath, aiAgingSetting);
                break;
            }
            case "TYPE_AI_REMOVAL":
                saveAiRemovalResult(outputImagePath);
                break;
            case "TYPE_PHOTO_REPAIR":
                AbstractMakeupState.AiPhotoRepairSetting repairSetting = (AbstractMakeupState.AiPhotoRepairSetting) data.getSerializableExtra("PHOTO_REPAIR_SETTING");
                savePhotoRepairResultToHistory(outputImagePath, repairSetting);
                break;
            case "text_to_image":
                saveTextToImageResult(outputImagePath);
                break;
            case "TYPE_FACE_SWAP":
                saveFaceSwapResult(outputImagePath);
                break;
            default:
                break;
        }
    }

    public boolean isActive() {
        return isActive;
    }

    /**
     * Opens the makeup mode of the given beauty mode without a preselected item.
     */
    public final void applyBeautyMode(BeautyMode beautyMode) {
        // Drops any GUID extra so the new mode opens with nothing preselected.
        getIntent().removeExtra("Guid");
        applyMakeupModeWhenReady(beautyMode.getMakeupMode(), BeautyMode.UNDEFINED, ItemSubType.NONE);
    }

    public final void prepareSkuTryIt(String brand, String category, String itemName, String pattern, boolean showOriginalBtn, SkuMetadata skuMetadata) {
        // With the empty SKU sentinel, nothing is prepared and face detection is not started.
        if (!SkuManager.EMPTY_SKU_METADATA.equals(skuMetadata)) {
            Intent intent = getIntent();
            String yceUrlAccessory = SkuTemplateUtils.pickIfAccessory(brand, category, itemName);
            String yceUrlNotAccessory = SkuTemplateUtils.pickIfNotAccessory(brand, category, itemName);

            SkuTemplateUtils.SkuTryItUrl skuTryItUrl = new SkuTemplateUtils.SkuTryItUrl(brand, pattern, yceUrlAccessory, yceUrlNotAccessory);
            // The try-it preview is turned off before the URL is placed on the intent and face
            // detection starts.
            SkuTemplateUtils.setTryItPreviewEnabled(false);
            intent.putExtra("EXTRA_KEY_SKU_TRY_IT_URL", skuTryItUrl);

            startFaceDetection(showOriginalBtn);
        } else {
            Log.debug("EditViewActivity", "Can't get sku metadata!!");
        }
    }

    public void bindImageLoader() {
        ActivityImageLoader.createManager(this);
    }

    public final void prepareLeavePanel() {
        restoreHiddenViews();
    }

    public final void restoreHiddenViews() {
        // The saved visibilities are cleared even when the beauty mode has changed and they were
        // not reapplied, so stale entries never persist.
        if (hiddenViewVisibilities != null && !hiddenViewVisibilities.isEmpty()) {
            if (currentBeautyMode == StatusManager.getSharedInstance().getBeautyMode()) {
                for (Map.Entry<View, Integer> entry : hiddenViewVisibilities.entrySet()) {
                    entry.getKey().setVisibility(entry.getValue());
                }
            }
            hiddenViewVisibilities.clear();
        }
        // Restore visibility of Compare View. Set as visible directly.
        final View ComparePanel = findViewById(R.id.EditViewComparePanel);
        if(ComparePanel != null) {
            ComparePanel.setVisibility(View.VISIBLE);
        }

        if (isLooksToolbarActive()) {
            showLooksToolbar();
        }
    }

    public final void bindSubscriptionButtons(View closeButton, TextView activeDescription, View resetButton) {
        if (activeDescription != null) {
            activeDescription.setText(R.string.subscription_cancel_renew_editor_cta);
        }
        if (closeButton != null) {
            // Both clicks go through the throttler, which limits rapid repeat taps.
            closeButton.setOnClickListener(getThrottler().wrap(this::onCloseClick2));
        }
        if (resetButton != null) {
            resetButton.setOnClickListener(getThrottler().wrap(this::onResetClick));
        }
    }

    public final void updateToolbarVisibility() {
        // The overlay follows canAutoEnterPanel. The bottom bar is hidden only when auto-entering
        // applies and the beauty agent has a type.
        final boolean shouldShow = canAutoEnterPanel();
        final boolean shouldHide = isBeautyAgentWithoutType();

        if (beautyAgentOverlay != null) {
            beautyAgentOverlay.setVisibility(shouldShow ? View.VISIBLE : View.GONE);

            // bring BeautyAgent mask to front
            if (shouldShow) {
                beautyAgentOverlay.bringToFront();

                // Force high Z elevation so the mask stays above the GL view.
                beautyAgentOverlay.setTranslationZ(10_000f);
                beautyAgentOverlay.setElevation(10_000f);

                EditViewActivity activity = this;
                beautyAgentOverlay.post(() -> activity.bringOverlayToFront());

                beautyAgentOverlay.postDelayed(() -> activity.raiseOverlay(), 300);

                beautyAgentOverlay.requestLayout();
                beautyAgentOverlay.invalidate();
            }
        }

        if (bottomView != null) {
            // isBeautifying records that this method hid the bar. The bar is shown again only when
            // it is still INVISIBLE from that, or when shouldHide applies and the bar is not
            // visible.
            if (shouldShow && !shouldHide) {
                bottomView.setVisibility(View.INVISIBLE);
                this.isBeautifying = true;
            } else if (isBeautifying && bottomView.getVisibility() == View.INVISIBLE) {
                bottomView.setVisibility(View.VISIBLE);
                this.isBeautifying = false;
            } else if (shouldHide && bottomView.getVisibility() != View.VISIBLE) {
                bottomView.setVisibility(View.VISIBLE);
                this.isBeautifying = false;
            }
        }
    }

    public PanelTransaction createCallback(EditingSessionPanel panel) {
        return new PanelTransaction(panel);
    }

    // The menu toolbar's name: the panel goes into the feature panel container.
    public PanelTransaction replacePanel(EditingSessionPanel panel) {
        return createCallback(panel);
    }

    public final void handleDeepLinkIntent() {
        if (hasBeautyAgentTarget()) {
            YMKApplyBaseEvent.setSource(YMKApplyBaseEvent.Source.BEAUTY_AGENT);
            busyIndicatorHolder.lipUnit.close();
            busyIndicatorHolder.eyeUnit.close();
        }

        final Intent intent = getIntent();
        if (intent == null || intent.getExtras() == null) {
            return;
        }

        // A missing "Type" extra reads as an empty string, so the checks below never see null.
        final String type = intent.getExtras().getString("Type", "");

        // A "Look" link only needs a guid. The other branch needs a type and builds the template
        // from pattern, palette, pack, item or background guids.
        if ("Look".equals(type)) {
            String guid = "";
            // The lowercase "guid" key wins. "Guid" is read only when the lowercase one is empty.
            if (TextUtils.isEmpty(intent.getExtras().getString("guid", ""))) {
                guid = intent.getExtras().getString("Guid", "");
            } else {
                guid = intent.getExtras().getString("guid", "");
            }
            if (!TextUtils.isEmpty(guid)) {
                // A guid list separated by commas is cut to its first entry, so "a,b,c" becomes
                // "a".
                guid = guid.split(",")[0];
            }
            if (!TextUtils.isEmpty(guid) && !PanelDataCenter.isLookAvailableForEdit(guid)) {
                // A look the phone doesn't hold yet is fetched first (the look tree and the look's
                // template, handleIntent's download step), then applied.
                handleIntent(true);
                return;
            }
            if (!TextUtils.isEmpty(guid)) {
                // Downloads are switched off before the template is handed over, so the editor
                // applies the template it is given.
                DownloadUseUtils.setDownloadEnabled(false);
                DownloadUseUtils.UseTemplate useTemplate = new DownloadUseUtils.UseTemplate.UseTemplateBuilder()
                        .setGuid(guid)
                        .setMakeupMode(MakeupMode.LOOKS)
                        .setBeautyMode(BeautyMode.UNDEFINED)
                        .build();
                // The template travels in the intent so the mode switch below can pick it up from
                // the same intent.
                intent.putExtra("EXTRA_KEY_DOWNLOADED_TEMPLATE", useTemplate);
                DownloadUseUtils.markIntentTemplate(intent, true);

                // The mode switch happens only when a guid survived. An empty guid leaves the
                // activity in its current mode.
                applyMakeupModeWhenReady(MakeupMode.LOOKS, BeautyMode.UNDEFINED, ItemSubType.NONE);
            }
        } else {
            String paletteGuid = intent.getExtras().getString("PaletteGuid", "");
            String patternGuid = intent.getExtras().getString("PatternGuid", "");
            // With no type there is nothing to map to a beauty mode, so the link is ignored after
            // the palette and pattern guids have been read.
            if (TextUtils.isEmpty(type)) {
                return;
            }
            if ("eyelid".equals(normalizeKey(type)) && TextUtils.isEmpty(patternGuid)) {
                // Default the eyelid pattern when the deep link gives none.
                Log.warn("EditViewActivity", "[BeautyAgent] EYELID missing PatternGuid; defaulting to patten_eyelid_01_01");
                patternGuid = "patten_eyelid_01_01";
                // The default is written back into the intent as well as the local, so later
                // readers of the intent see the same pattern.
                intent.putExtra("PatternGuid", "patten_eyelid_01_01");
            }

            BeautyMode beautyMode = BeautyMode.valueOfDeepLinkType(type);
            MakeupMode makeupMode = MakeupModeParser.parseMakeupMode(type);

            // Parse sub-type from deep link
            String deeplinkSubType = intent.getExtras().getString("subType", "");
            // The sub-type depends on the beauty mode, so it is resolved after the mode is known.
            ItemSubType itemSubType = ItemSubType.fromName(beautyMode, deeplinkSubType);

            // Without a known pattern, highlight / contour sub-types get a default face contour pattern.
            if (TextUtils.isEmpty(patternGuid) || PanelDataCenter.findPattern(patternGuid) == null) {
                String normalizedSubType = normalizeKey(deeplinkSubType);
                boolean isHighlight = normalizedSubType.contains("highlight") || itemSubType == ItemSubType.HIGHLIGHT;
                boolean isContour = normalizedSubType.contains("contour") || itemSubType == ItemSubType.CONTOUR;
                String defaultPattern;
                if (isHighlight) {
                    defaultPattern = "face_contour_pattern_07_3d_a";
                } else if (isContour) {
                    defaultPattern = "face_contour_pattern_07_3d_b";
                } else {
                    defaultPattern = "";
                }
                if (!TextUtils.isEmpty(defaultPattern)) {
                    Log.warn("EditViewActivity", "[BeautyAgent] FACE_CONTOUR missing PatternGuid; defaulting to " + defaultPattern + " for type=" + type + " subType=" + deeplinkSubType);
                    intent.putExtra("PatternGuid", defaultPattern);
                    patternGuid = defaultPattern;
                }
            }

            // Eye contact gets its own default pattern first. The palette can then be inferred
            // from that pattern in the same pass.
            if (beautyMode == BeautyMode.EYE_CONTACT) {
                if (TextUtils.isEmpty(patternGuid)) {
                    // Fall back to the default eye contact pattern.
                    String defaultPattern = resolveDefaultAlmeZaGuid();
                    if (!TextUtils.isEmpty(defaultPattern)) {
                        Log.warn("EditViewActivity", "[BeautyAgent] EYE_CONTACT missing PatternGuid; defaulting to " + defaultPattern);
                        intent.putExtra("PatternGuid", defaultPattern);
                        patternGuid = defaultPattern;
                    }
                }
                // A palette equal to the default palette is not used as an inferred value, so the
                // link keeps no palette rather than the default one.
                if (TextUtils.isEmpty(paletteGuid) && !TextUtils.isEmpty(patternGuid)) {
                    String inferredPalette = PanelDataCenter.getPaletteGuidForPattern(patternGuid);
                    if (!TextUtils.isEmpty(inferredPalette)
                            && !YMKPrimitiveData.PaletteData.defaultPalette.getGuid().equals(inferredPalette)) {
                        Log.warn("EditViewActivity", "[BeautyAgent] EYE_CONTACT missing PaletteGuid; defaulting to " + inferredPalette);
                        intent.putExtra("PaletteGuid", inferredPalette);
                        paletteGuid = inferredPalette;
                    }
                }
            }

            // This general inference also runs after the eye contact block. It only acts when the
            // palette is still empty, so it never overwrites a palette set above.
            if (TextUtils.isEmpty(paletteGuid) && !TextUtils.isEmpty(patternGuid)) {
                // Infer the palette from the pattern when the deep link gives none.
                String inferredPalette = PanelDataCenter.getPaletteGuidForPattern(patternGuid);
                if (!TextUtils.isEmpty(inferredPalette)
                        && !YMKPrimitiveData.PaletteData.defaultPalette.getGuid().equals(inferredPalette)) {
                    Log.warn("EditViewActivity", "[BeautyAgent] missing PaletteGuid; defaulting to " + inferredPalette + " for type=" + type);
                    intent.putExtra("PaletteGuid", inferredPalette);
                    paletteGuid = inferredPalette;
                }
            }

            // The palette sets the session name first. A non-empty pattern then also sets the
            // single session name.
            if (!TextUtils.isEmpty(paletteGuid)) {
                StatusManager.getSharedInstance().setSessionName(paletteGuid);
            }
            if (!TextUtils.isEmpty(patternGuid)) {
                StatusManager.getSharedInstance().setSessionNameSingle(patternGuid);
            }

            // ── Deep link intensity ──
            final Integer intensity = getIntensityFromIntent(intent);
            // The consumed flag is keyed by type, so each deep link type applies its intensity at
            // most once per intent.
            final String intensityConsumedKey = "BeautyAgentIntensityConsumed_" + type;
            // The flag is set only when applying succeeds. A failed attempt stays unmarked, so a
            // later call on the same intent tries again.
            if (intensity != null && !intent.getBooleanExtra(intensityConsumedKey, false)) {
                boolean intensityApplied = applyDeepLinkIntensity(beautyMode, itemSubType, intensity);
                if (intensityApplied) {
                    intent.putExtra(intensityConsumedKey, true);
                } else {
                    Log.warn("EditViewActivity", "[BeautyAgent] deeplink intensity NOT applied (setting missing). Will retry later. mode=" + beautyMode + " subType=" + itemSubType);
                }
            }

            DownloadUseUtils.UseTemplate useTemplate;
            DownloadUseUtils.setDownloadEnabled(false);
            String packGuid = intent.getExtras().getString("packGuid", "");
            String itemGuid = intent.getExtras().getString("itemGuid", "");

            // Color effect links with a pack or item guid use those ids. An empty pack guid with a
            // non-empty item guid still takes this path.
            if (beautyMode == BeautyMode.COLOR_EFFECT && (!TextUtils.isEmpty(packGuid) || !TextUtils.isEmpty(itemGuid))) {
                useTemplate = new DownloadUseUtils.UseTemplate.UseTemplateBuilder()
                        .setPackGuid(packGuid)
                        .setItemGuid(itemGuid)
                        .setMakeupMode(makeupMode)
                        .setBeautyMode(beautyMode)
                        .setItemSubType(itemSubType)
                        .setDownloadNeeded(false)
                        .build();
            } else {
                // ── BACKGROUND deep link with bgGuid ──
                String bgGuid = intent.getExtras().getString("bgGuid", "");
                // A background mode with an empty bgGuid falls through to the pattern and palette
                // template below.
                boolean isBgDeepLink = beautyMode == BeautyMode.BACKGROUND && !TextUtils.isEmpty(bgGuid);

                if (isBgDeepLink) {
                    useTemplate = new DownloadUseUtils.UseTemplate.UseTemplateBuilder()
                            .setBackgroundGuid(bgGuid)
                            .setMakeupMode(makeupMode)
                            .setBeautyMode(beautyMode)
                            .setItemSubType(itemSubType)
                            .setDownloadNeeded(false)
                            .build();
                } else {
                    // The template key is built from mode, pattern and palette, so a different
                    // palette for the same pattern gives a different key.
                    useTemplate = new DownloadUseUtils.UseTemplate.UseTemplateBuilder()
                            .setGuid(DownloadUseUtils.UseTemplate.buildTemplateKey(beautyMode, patternGuid, paletteGuid))
                            .setPatternGuid(patternGuid)
                            .setPaletteGuid(paletteGuid)
                            .setMakeupMode(makeupMode)
                            .setBeautyMode(beautyMode)
                            .setItemSubType(itemSubType)
                            .setDownloadNeeded(false)
                            .build();
                }
            }
            intent.putExtra("EXTRA_KEY_DOWNLOADED_TEMPLATE", useTemplate);

            // The template must already be in the intent before the mode switch.
            applyMakeupModeWhenReady(makeupMode, beautyMode, itemSubType);
            showToolBarMessage(type, makeupMode, beautyMode, itemSubType);
        }
    }

    /**
     * Initialize toolbar.
     */
    public void initializeToolbars() {
        refreshToolbarState();

        // The fifth slot is hidden when no face was found. The fourth slot is always hidden here.
        final boolean hasNoFace = FaceDataUnit.hasNoFaces();
        final ParamConfig paramConfig = new ParamConfig.ParamConfigBuilder()
                .setFirst(View.VISIBLE)
                .setSecond(View.VISIBLE)
                .setThird(View.VISIBLE)
                .setFourth(View.INVISIBLE)
                .setFifth(hasNoFace ? View.INVISIBLE : View.VISIBLE)
                .build();
        applyVisibilityState(paramConfig);

        hideFaqLobby();
    }

    public boolean hasBeautyAgentWithoutType() {
        return isBeautyAgentWithoutType();
    }

    public void logEditViewOpened() {
        Globals.getInstance().setPausedViewName("editView");
    }

    /**
     * Restores the editor session from the saved SessionState.
     */
    public final void restoreEditorState() {
        // The session state is restored only when the activity was opened to keep its subject.
        // Otherwise nothing is touched.
        if (!keepSubject) {
            return;
        }
        final StatusManager statusManager = StatusManager.getSharedInstance();
        final SessionManager sessionManager = statusManager.getOrCreateSession(statusManager.getImageId());
        final SessionState sessionState = sessionManager.getSessionState();
        // Without a session state the editor cannot continue, so the app restarts with an error
        // message instead of running on a partial state.
        if (sessionState == null) {
            final String info = "SessionManager: {" + sessionManager + "}";
            Log.errorWithThrowable("EditViewActivity", "restoreEditorState::SessionState is null.", new NullPointerException(info));
            RestartService.restart(getApplicationContext(), R.string.more_error);
            return;
        }

        final ImageBufferWrapper imageBuffer = sessionState.getImageBuffer();
        // A missing image buffer is only logged. The edit state and data edit center are still
        // restored after it.
        if (imageBuffer != null) {
            final ViewEngine viewEngine = ViewEngine.getInstance();
            viewEngine.setImageBuffer(statusManager.getImageId(), imageBuffer);
        } else {
            final String info = "SessionManager: {" + sessionManager + "}, " +
                    "SessionState: {" + sessionState + "}";
            Log.errorWithThrowable("EditViewActivity", "restoreEditorState::ImageBufferWrapper is null.", new NullPointerException(info));
        }
        // The image state is applied before VenusHelper is reset and before the data edit center
        // is swapped in.
        BeautifierEditCenter.getInstance().applySettings(sessionState.getBeautifySetting(), true);
        VenusHelper.reset();

        statusManager.setDataEditCenter(sessionState.getDataEditCenter());
    }

    // handleNewIntent and the feature rooms that close (removal, taller, animation, body tuner,
    // slim, beard) reset the editor by this name: the session state is restored into it.
    public final void resetEditor() {
        restoreEditorState();
    }

    public void refreshPreviewBitmap() {
        // Under the low-memory restriction the cached bitmap is dropped and no grid is drawn.
        if (LowMemoryRestriction.isEditModeGridRestricted()) {
            cachedBitmap = null;
        } else {
            // The bitmap is reloaded only when it is absent or recycled, so repeated refreshes
            // reuse one bitmap.
            if (cachedBitmap == null || cachedBitmap.isRecycled()) {
                cachedBitmap = BitmapLoader.loadDefaultBitmap(PfCommon.getContext());
            }
            getPanZoomView().showGrid(true, cachedBitmap);
            getPanZoomView().refresh();
        }
    }

    public void refreshSubscriptionReminder() {
        View container = findFeatureOverlayView();
        SubscriptionReminderPayload payload = SubscriptionReminderHelper.getEditorReminderPayload();
        String modeKey = getClaimNowKey();
        boolean modeAllowed = modeKey != null;
        StatusManager.getSharedInstance().getBeautyMode();
        StatusManager.getSharedInstance().getMakeupMode();
        boolean dismissed = dismissedKeys.contains(getModeKey());
        boolean shouldShow = payload.isCancelled()
                && modeAllowed
                && dismissed
                && (beautyAgentOverlay == null || beautyAgentOverlay.getVisibility() != View.VISIBLE);
        // Log subscription state for the editor reminder
        {
            GetSubscriptionDataResponse iapResponse = IAPPrefHelper.getSubscriptionData();
            GetSubscriptionDataResponse.SubscriptionPayload iapPayload = iapResponse != null ? iapResponse.payload : null;
            // Only the first receipt is used. No payload or an empty receipt list counts as no
            // receipt.
            GetSubscriptionDataResponse.SubscriptionReceipts receipt = iapPayload == null || CollectionUtils.isCollectionEmpty(iapPayload.receipts)
                    ? null
                    : iapPayload.receipts.get(0);
            // The remaining time is 0 without a receipt. It turns negative once the expiry has
            // passed.
            long remainingMs = receipt != null ? receipt.expiryTimeMillis - System.currentTimeMillis() : 0L;
            // The remaining time is split into days, hours, minutes and seconds, so 90061000 ms
            // reads "1d 1h 1m 1s".
            String remaining = remainingMs / (24 * 60 * 60 * 1000) + "d "
                    + (remainingMs % (24 * 60 * 60 * 1000)) / (60 * 60 * 1000) + "h "
                    + (remainingMs % (60 * 60 * 1000)) / (60 * 1000) + "m "
                    + (remainingMs % (60 * 1000)) / 1000 + "s";
            Boolean isYearly = IAPPrefHelper.resolveSubscribedPlanIsYearly();
            // A null plan flag logs as "unknown", not "monthly".
            String billingCycle = Boolean.TRUE.equals(isYearly) ? "yearly" : Boolean.FALSE.equals(isYearly) ? "monthly" : "unknown";
            String subStatus = IAPInfo.getInstance().hasPurchased() ? "pro" : "free";
            String aimsLog = "[Editor] " + subStatus
                    + " plan=" + billingCycle
                    + " autoRenew=" + (receipt != null ? receipt.autoRenewing : "null")
                    + " remaining=" + remaining
                    + " bucket=" + payload.bucket
                    + " showInEditor=" + payload.isCancelled()
                    + " shouldShow=" + shouldShow;
            Log.debug("EditViewActivity", aimsLog);
            if (DebugFlags.isEnabled()) {
                AdLogger.log(aimsLog);
            }
        }
        if (container != null) {
            container.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
            // The tag marks the buttons as bound, so listeners are attached only once per
            // container.
            if (shouldShow && container.getTag(R.id.cancelRenewReminderContainer) == null) {
                bindSubscriptionButtons(
                        container,
                        (TextView) container.findViewById(R.id.cancelRenewReminderButton),
                        container.findViewById(R.id.cancelRenewReminderCloseButton));
                container.setTag(R.id.cancelRenewReminderContainer, Boolean.TRUE);
            }
            if (shouldShow) {
                TextView title = container.findViewById(R.id.cancelRenewReminderTitle);
                if (title != null) {
                    title.setText(R.string.subscription_cancel_renew_editor_title);
                }
            }
        }
        RegroupingReshapePanel regroupingPanel = getRegroupingPanel();
        if (regroupingPanel != null) {
            if (shouldShow && container != null) {
                // The height update is posted so it runs after the now-visible container has been
                // laid out.
                container.post(() -> updateRegroupingHeight(regroupingPanel, container));
            } else {
                // With no reminder shown, the toast offset is reset to zero.
                regroupingPanel.updateToastOffset(false, 0);
            }
        }
        // While the reminder shows, the cross-promotion banner is hidden. When the reminder is hidden, the
        // banner shows again only if an editable menu is active.
        if (shouldShow) {
            CrossPromotionBannerHelper.hideBanner();
            onSubscriptionReminderShown();
        } else {
            isPeltaRelDetecting = false;
            if (isEditableMenuActive()) {
                CrossPromotionBannerHelper.showBanner();
            } else {
                CrossPromotionBannerHelper.hideBanner();
            }
        }
    }

    /**
     * Save current view's visibilities for further recovery
     */
    public void saveViewVisibilities() {
        List<View> panelViews = getCompareViews();
        for (View view : panelViews) {
            // Visibilities are keyed by view, so calling this again overwrites the values saved
            // earlier.
            viewPositionsMap.put(view, view.getVisibility());
        }
    }

    // The panels' name for showFineTuneForFace.
    public void showManual(final EditingSessionPanel.CloseListener closeListener) {
        showFineTuneForFace(closeListener);
    }

    public void showFineTuneForFace(final EditingSessionPanel.CloseListener closeListener) {
        final GLImageView panZoomView = getPanZoomView();
        // Fine-tuning needs a viewer with info, at least one face and a valid current face index.
        // Otherwise nothing changes.
        if (panZoomView == null || panZoomView.getInfo() == null ||
                CollectionUtils.isCollectionEmpty(panZoomView.getInfo().getFaces()) ||
                FaceDataUnit.getCurrentFaceIndex() < 0) {
            return;
        }
        final long imageId = StatusManager.getSharedInstance().getImageId();
        final SessionManager sessionManager = StatusManager.getSharedInstance().getOrCreateSession(imageId);
        // The face setup is skipped when either the toolbar or the controller is missing, but the
        // current view is still loaded.
        if (fineTuneToolBar != null && fpSampleController != null) {
            updateFeaturePoints(sessionManager.getImageStateInfo());
            setFaceScanningMode(true);
            panZoomView.setFeaturePtVisibility(true);
            fineTuneToolBar.setCloseListener(closeListener);
        }
        loadCurrentView(sessionManager.getSessionState() != null ? sessionManager.getSessionState().getBeautifySetting() : null, hasPendingChanges());
    }

    /** Whether the launcher asked back to only finish this screen (the BACK_TARGET_FINISH extra). */
    public final boolean isBackTargetFinish() {
        final Intent data = getIntent();
        return data != null && data.getBooleanExtra(getString(R.string.BACK_TARGET_FINISH), false);
    }

    /**
     * Returns {@code true} if the launching intent carries a back-target extra.
     */
    public final boolean hasBackTargetExtra() {
        final Intent data = getIntent();
        return (data.getExtras() != null &&
                data.getExtras().get(getResources().getString(R.string.BACK_TARGET_INTENT)) != null);
    }

    public final boolean isLooksToolbarActive() {
        return StatusManager.getSharedInstance().getMakeupMode() == MakeupMode.LOOKS
                && makeupLooksToolbar != null;
    }

    public final void initActivityState(Bundle savedInstanceState) {
        Log.debugWithThrowable(
                "EditViewActivity",
                "Activity context=" + System.identityHashCode(this) + ", isFinishing=" + isFinishing(),
                new NotAnError()
        );
        // This flag controls whether the session is restored on entry and whether it is kept
        // rather than released on exit.
        this.keepSubject = getIntent().getBooleanExtra("ApplyMakeup", false);
        this.isRestoreFlagSet = getIntent().getBooleanExtra("DeeplinkToBodyTuner", false);

        final EditViewActivity activity = this;
        final Completable completable = buildInitCompletable();
        // The disposable is registered so the init subscription is disposed with the activity.
        addDisposable(completable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(activity::initEditView)
        );
    }

    @RequiresPermission
    public final void setupBusyIndicator() {
        final PanelView busyIndicator = (PanelView) showBusyIndicator();
        final EditViewActivity activity = this;
        busyIndicator.setObserver(activity::restoreSessionAndRefresh);
        handleSharedImageIntent(() -> activity.restoreSession(busyIndicator));
    }

    public final void refreshFreeTrialModes() {
        // The list is static, so it is cleared first to hold only the features whose free trial is
        // active now.
        beautyModes2.clear();
        for (PremiumFeatureFreeTrialUtils.FreeTrialFeature feature : PremiumFeatureFreeTrialUtils.FreeTrialFeature.values()) {
            if (PremiumFeatureFreeTrialUtils.isFreeTrialActive(feature)) {
                addFreeTrialModes(feature);
                beautyModes2.add(feature.getBeautyMode());
            }
        }
    }

    public final ColorStateList applyIndicatorColor(@ColorInt int color) {
        final EditingSessionPanel panel = getFeaturePanel();
        final Context context = PfCommon.getContext();
        final ColorStateList colorStateList = ContextCompat.getColorStateList(context, R.color.color_selector_half_transparent);
        compareImageView.setColorFilter(ColorStateList.valueOf(color));
        if (panel != null) {
            panel.setCompareButtonColor(color);
        }
        return colorStateList;
    }

    @Override
    public void onSessionReset() {
        onSessionReady();
    }

    @Override
    public void onSessionReady() {
        if (!isPaused2) {
            StatusManager.getSharedInstance().removeSessionListener(this);
            showDecodeFailedMessage();
        }
    }

    public void clickContentIfClickable() {
        if (contentView != null && contentView.isClickable()) {
            contentView.callOnClick();
        }
    }

    public void selectMenuMode(MakeupMode makeupMode, BeautyMode beautyMode, ItemSubType itemSubType) {
        if (menuToolbar != null) {
            menuToolbar.switchToMode(makeupMode, beautyMode, itemSubType);
        }
    }

    public final boolean hasTryMakeupCollection() {
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            String collectionName = intent.getExtras().getString("TRY_MAKEUP_COLLECTION", "");
            return !TextUtils.isEmpty(collectionName);
        }
        return false;
    }

    public final boolean isFacePanelActive() {
        MakeupMenuBottomToolbar.PanelType type = getCurrentPanelType();
        if (type == null || type == MakeupMenuBottomToolbar.PanelType.NONE) {
            return false;
        }
        BeautyMode mode = type.beautyMode;
        if (mode == null || mode == BeautyMode.UNDEFINED) {
            return false;
        }
        MakeupMode makeupMode = mode.getMakeupMode();
        // Only the Face, Eye and Mouth panels count as face panels.
        return makeupMode == MakeupMode.FACE
                || makeupMode == MakeupMode.EYE
                || makeupMode == MakeupMode.MOUTH;
    }

    public final Boolean resolvePremiumForMode(BeautyMode beautyMode, IAPUtils.ModeLockState lockState) {
        Boolean isPremium;
        Log.debug("YMK238225-0018", "flag 3");
        // The switch check applies only when exactly one mode is locked. An empty list or several
        // modes use the lock state as it is.
        if (!CollectionUtils.isCollectionEmpty(lockState.modes) && lockState.modes.size() == 1) {
            BeautyMode mode = lockState.modes.get(0);
            Log.debug("YMK238225-0018", "flag 4, beautyMode: " + mode + ", currentBeautyMode: " + beautyMode + ", isPremium: " + lockState.allowed);
            // Accessories and both face art layers always take the lock state directly.
            if (mode.isAccessory() || mode == BeautyMode.FACE_ART || mode == BeautyMode.FACE_ART_LAYER_2) {
                Log.debug("YMK238225-0018", "flag 5");
                isPremium = lockState.allowed;
            } else {
                Log.debug("YMK238225-0018", "flag 6");
                // For other modes, a single locked mode counts as premium only when switching from
                // the current mode to it is not allowed.
                isPremium = lockState.allowed && !isBeautyModeSwitchAllowed(beautyMode, mode);
            }
        } else {
            Log.debug("YMK238225-0018", "flag 7, result.isPremium: " + lockState.allowed);
            isPremium = lockState.allowed;
        }
        return isPremium;
    }

    public final void releaseSessionIfNotApplying() {
        // When the subject is kept, the session is not released, so the next screen can reuse it.
        if (!this.keepSubject) {
            refreshCurrentImage();
            BeautifierCommitHelper.statusManager.releaseSession(BeautifierCommitHelper.statusManager.getActiveId());
        }
    }
    public View anchorView;
    public MinerixEventDebugView minerixEventDebugView;
    public boolean shouldAutoEnterPanel;
    public EditorDelegate editorDelegate;
    public boolean isEditing;
    public boolean enteredPanel;
    public boolean faceScanned;
    public boolean facesReady;
    public boolean faceScanningMode;
    public boolean panelCompareEnabled;

    // Panels turn the compare button off and on (read by the compare check below).
    public void setCompareEnabled(boolean enabled) {
        panelCompareEnabled = enabled;
    }

    public final void reloadVenus(boolean reloadFaces) {
        // The reload result is observed on the main thread; onVenusReloadDone runs in the p(...)
        // step and success or failure is handled in U(...).
        addDisposable(VenusHelper.getInstance().reloadAsync(ConditionalGuards.of(this), true)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> onVenusReloadDone(reloadFaces))
                .subscribe(result -> onVenusReloaded(result), error -> onVenusReloadFailed(error)));
    }

    public void restoreViewVisibilities() {
        for (View view : getCompareViews()) {
            Integer visibility = viewPositionsMap.get(view);
            if (visibility != null) {
                view.setVisibility(visibility);
            }
        }
        viewPositionsMap.clear();
    }

    public void checkPremiumAccess(MakeupState makeupState) {
        // The premium check only runs on Google Play builds that are not Ymk4b; on other builds
        // the global flag is left unchanged.
        if (!PackageUtils.isNotGooglePlay() && !PackageUtils.isYmk4b()) {
            // A user who has purchased never triggers the async locked-mode lookup; the flag is
            // cleared right away.
            if (IAPInfo.getInstance().hasPurchased()) {
                setGlobalFlag(false);
                return;
            }
            // The locked state is computed off the main thread, and the result is switched to the
            // main thread before setGlobalFlag is called.
            addDisposable(
                    IAPUtils.getLockedModeStateAsync(makeupState)
                            .map(lockedState -> checkIapPurchase(makeupState, lockedState))
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                    this::setGlobalFlag,
                                    ErrorHandler.DEFAULT
                            )
            );
        }
    }

    /**
     * The premium flag of an unpaid user's state: on while the state holds paid modes
     * (ModeLockState.allowed, as ERA's isAllowedOrTrial reads it first; no per-mode trial here).
     */
    public final Boolean checkIapPurchase(MakeupState makeupState, IAPUtils.ModeLockState lockState) {
        return lockState.allowed;
    }

    public void setPendingImageUrl(String imageUrl) {
        this.deepLinkType = imageUrl;
    }

    // StatusManager tells every ImageChangeListener which owner set the image; this screen tags its
    // own changes with INSTANCE_ID, so only another owner's image is put in front.
    @Override
    public void onImageChanged(long imageId, Object imagePath, UUID owner) {
        if (!INSTANCE_ID.equals(owner)) {
            refreshCurrentImage();
        }
    }

    @Override
    public void onStateChanged(ImageStateChangedEvent event) {
        onImageStateChanged(event);
    }

    @Override
    public void onImageStateChanged(ImageStateChangedEvent event) {
        // While paused, events are dropped and the listener stays registered, so a later INIT
        // event is still handled after resume.
        if (isPaused2) {
            return;
        }
        // A finishing activity unregisters itself so StatusManager stops calling back into it.
        if (isFinishing()) {
            StatusManager.getInstance().removeStateChangedListener(this);
            return;
        }
        // INIT is handled once: the listener is removed before onImageInitialized(), so later
        // events of any direction no longer reach this activity.
        if (event.getDirection() == ImageStateChangedEvent.ActionDirection.INIT) {
            StatusManager.getInstance().removeStateChangedListener(this);
            onImageInitialized();
        }
    }

    public boolean isSessionActive() {
        return !isExportPending;
    }

    /**
     * The busy indicator is always closed in onComplete, whatever the result; a null result, a
     * non-positive image id or a failure leads to navigateBack().
     */
    public final void exportForBeautyAgent(BusyIndicatorHandle busyIndicator) {
        long imageId = StatusManager.getInstance().getImageId();
        Exporter.ExifData exifData;
        // A failed EXIF read does not stop the export; it goes on with null EXIF data.
        try {
            exifData = ViewEngine.getInstance().readExif(imageId);
        } catch (Throwable e) {
            Log.warn("EditViewActivity", "Failed to read EXIF before exporting", e);
            exifData = null;
        }
        FutureUtils.addCallback(Exporter.exportAsync(imageId, null, exifData),
                ConditionalGuards.guard(ConditionalGuards.of(this), new TaskCallback<Exporter.ExportResult>() {
                    @Override
                    public void onComplete() {
                        busyIndicator.close();
                    }

                    @Override
                    public void onSuccess(Exporter.ExportResult result) {
                        if (result == null) {
                            EditViewActivity.this.navigateBack();
                            return;
                        }
                        long exportedImageId = result.getSavedId();
                        // Only a positive image id counts as a successful export.
                        if (exportedImageId > 0L) {
                            try {
                                String dstPath = result.getPath();
                                if (!TextUtils.isEmpty(dstPath)) {
                                    File file = new File(dstPath);
                                    // The path is cached only when the file exists and is not
                                    // empty; in every case the flow still continues to
                                    // returnWithSourceImageOf.
                                    if (file.exists() && file.length() > 0L) {
                                        // The path is stored under a key for this image id and
                                        // also under the "_last" key, so the most recent export
                                        // can be found without knowing its id.
                                        PreferenceHelper.writeStringSetting("beautyAgent_sourceImagePath_" + exportedImageId, dstPath);
                                        PreferenceHelper.writeStringSetting("beautyAgent_sourceImagePath_last", dstPath);
                                    } else {
                                        Log.warn("EditViewActivity", "[BeautyAgent] Exported dstPath not ready: " + dstPath);
                                    }
                                } else {
                                    Log.warn("EditViewActivity", "[BeautyAgent] ExportResult has empty dstPath");
                                }
                            } catch (Throwable e) {
                                Log.warn("EditViewActivity", "[BeautyAgent] Failed to cache exported image path", e);
                            }
                            EditViewActivity.returnWithSourceImageOf(EditViewActivity.this, exportedImageId);
                        } else {
                            EditViewActivity.this.navigateBack();
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        Log.error("EditViewActivity", "Export failed", e);
                        EditViewActivity.this.navigateBack();
                    }
                }));
    }

    /** Save's last step: the edited photo is written to the output folder and handed to the result page. */
    public final void exportToResultPage() {
        long imageId = StatusManager.getInstance().getImageId();
        FutureUtils.addCallback(Exporter.exportAsync(imageId, null, null),
                ConditionalGuards.guard(ConditionalGuards.of(this), new TaskCallback<Exporter.ExportResult>() {
                    @Override
                    public void onSuccess(Exporter.ExportResult result) {
                        MakeupState state = BeautifierCommitHelper.getLastMakeupState();
                        ResultPageActivity.startResultPage(EditViewActivity.this, result.getSavedId(), result.getPath(), imageId,
                                state != null ? state.getLookGuid() : null, null, null, false, false, true, null);
                    }
                }));
    }

    public boolean isBeautyModeUsed(BeautyMode mode) {
        return beautyModes.contains(mode);
    }

    public boolean hasEnteredPanel() {
        return enteredPanel;
    }

    public final boolean canAutoEnterPanel() {
        return shouldAutoEnterPanel;
    }

    public final boolean isTutorialShowing() {
        return tutorialPanel != null && tutorialPanel.isAdded();
    }

    public final void commitFragment(Fragment fragment) {
        new FragmentTransactionTask().setFragment(fragment).execute();
    }

    public final void notifyEventError(Throwable error) {
        Observer<Object> observer = eventSubject;
        if (observer != null) {
            observer.onError(error);
            eventSubject.onComplete();
        }
    }

    /**
     * The pending Beauty Agent result is cleared before leaving, so it cannot be carried into the
     * target screen.
     */
    public final void backToTarget() {
        AIBeautyAgentHelper.clearPendingResult();
        String key = getResources()
                .getString(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.BACK_TARGET_INTENT);
        Intent backIntent = null;
        try {
            // The target is used only when the extra really is an Intent; a read error is logged
            // and leads to the same navigateBack() as a missing target.
            if (getIntent().getExtras() != null && getIntent().getExtras().get(key) instanceof Intent) {
                backIntent = (Intent) getIntent().getExtras().get(key);
            }
        } catch (Throwable e) {
            Log.warn("EditViewActivity", "Failed to read BACK_TARGET_INTENT", e);
        }
        if (backIntent != null) {
            // A copy is modified so the Intent in this activity's extras stays unchanged.
            Intent intent = new Intent(backIntent);
            // SOURCE_IMAGE_ID is removed so the target does not take this as a result;
            // backToTargetWithResult sets it instead.
            intent.removeExtra("SOURCE_IMAGE_ID");
            intent.putExtra("is_back_from_edit", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
            return;
        }
        navigateBack();
    }

    public boolean hasPendingChanges() {
        return isLocked;
    }

    public void refreshSessionState() {
        long imageId = StatusManager.getInstance().getImageId();
        SessionManager manager;
        // Inside a sub-session with a step to undo the sub-session manager's history is used, so the undo and redo
        // buttons reflect that sub-session; else (none yet, or handed to the photo) the photo's, which they act on.
        if (StatusManager.getInstance().needsFineTuneSession() && StatusManager.getInstance().getLocalSession(imageId).canUndo()) {
            manager = StatusManager.getInstance().getLocalSession(imageId);
        } else {
            manager = StatusManager.getInstance().getSessionManager(imageId);
        }
        boolean canUndo = manager.canUndo();
        boolean canRedo = manager.canRedo();
        boolean hasHistory = canUndo || canRedo;
        // The button values are captured before the post, so the UI shows the state at the time of
        // this call.
        runOnUiThread(() -> refreshHistoryButtons(canUndo, canRedo, hasHistory));
        RegroupingReshapePanel regroupingPanel = getRegroupingPanel();
        if (regroupingPanel != null) {
            regroupingPanel.onUndoRedoStateChanged();
        }
    }

    /**
     * The result has the form "BEAUTYMODE:MAKEUPMODE"; both current modes must be non-null or this
     * throws.
     */
    public final String getModeKey() {
        BeautyMode beautyMode = StatusManager.getInstance().getCurrentBeautyMode();
        MakeupMode makeupMode = StatusManager.getInstance().getMakeupMode();
        return beautyMode.name() + ":" + makeupMode.name();
    }

    public final void onFeaturePanelClosed() {
        showDefaultPanels();
    }

    /**
     * Brings back what the feature-room openers hide (fadeOutFaq: the FAQ entry, group B only) once
     * the room is gone.
     */
    public void showDefaultPanels() {
        if (!AbTestManager.isGroupB()) {
            return;
        }
        View faqRelayout = findViewById(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.lobby_relayout_faq);
        if (faqRelayout != null) {
            faqRelayout.animate().cancel();
            faqRelayout.setAlpha(1.0F);
            faqRelayout.setVisibility(View.VISIBLE);
        }
    }

    public void hideFaqLobby() {
        View faqRelayout = findViewById(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.lobby_relayout_faq);
        if (faqRelayout != null) {
            faqRelayout.animate().cancel();
            // The view is made transparent and GONE (8) at once, ending any fade in progress.
            faqRelayout.setAlpha(0.0F);
            faqRelayout.setVisibility(View.GONE);
        }
    }

    public final boolean isSendIntent() {
        Intent intent = getIntent();
        BaseBundle extras = intent.getExtras();
        return Intent.ACTION_SEND.equals(intent.getAction()) && extras != null
                && extras.containsKey(Intent.EXTRA_STREAM);
    }

    public boolean isFeatureEnabled(String key) {
        Boolean enabled = featureEnabledMap.get(key);
        return enabled != null && enabled;
    }

    /**
     * Setting isExportPending makes isSessionActive() return false.
     */
    public void markReady() {
        this.isExportPending = true;
    }

    /**
     * Same lookup and fallback as backToTarget(), but it adds the source image id and any applied
     * effect name, and it does not clear the pending Beauty Agent result.
     */
    public final void backToTargetWithResult(long sourceImageId) {
        String key = getResources()
                .getString(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.BACK_TARGET_INTENT);
        Intent backIntent = null;
        try {
            if (getIntent().getExtras() != null && getIntent().getExtras().get(key) instanceof Intent) {
                backIntent = (Intent) getIntent().getExtras().get(key);
            }
        } catch (Throwable e) {
            Log.warn("EditViewActivity", "Failed to read BACK_TARGET_INTENT", e);
        }
        if (backIntent != null) {
            Intent intent = new Intent(backIntent);
            intent.putExtra("is_back_from_edit", true);
            intent.putExtra("SOURCE_IMAGE_ID", sourceImageId);
            String appliedEffect = resolveBeautyAgentAppliedEffect();
            if (!TextUtils.isEmpty(appliedEffect)) {
                intent.putExtra("beautyAgentAppliedEffect", appliedEffect);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
            return;
        }
        navigateBack();
    }

    public boolean isCompareAllowed() {
        if (!isEditReady()) {
            return false;
        }
        if (isSaving) {
            return false;
        }
        // Comparing is allowed only when the activity is in none of these modes; inside a makeup
        // panel it also needs panelCompareEnabled and a face panel.
        if (!isCameraMode() && !isColorPicking() && !isTutorialShowing() && !isLiveMode() && !isComparing()) {
            if (isMakeupPanelShown()) {
                if (!panelCompareEnabled) {
                    return false;
                }
                return isFaceMakeupPanel(getCurrentPanelType());
            }
            return true;
        }
        return false;
    }

    public void setFaceScanningMode(boolean state) {
        this.faceScanningMode = state;
        if (state) {
            fpSampleController.enable();
            showFineTuneToolbar();
        } else {
            fpSampleController.disable();
            hideFineTuneToolBar();
        }
        // The overlay is hidden when scanning mode turns off and shown when it turns on.
        this.hideOverlayImage(!state, false);
    }

    public final void addFreeTrialModes(PremiumFeatureFreeTrialUtils.FreeTrialFeature freeTrialFeature) {
        // Modes are added to a static list shared by all instances, and nothing here skips
        // duplicates, so repeated calls add entries again.
        if (freeTrialFeature == PremiumFeatureFreeTrialUtils.FreeTrialFeature.LIP_PLUMPER) {
            beautyModes2.add(BeautyMode.LIP_WRINKLE);
        } else if (freeTrialFeature == PremiumFeatureFreeTrialUtils.FreeTrialFeature.WRINKLE_REMOVAL) {
            List<BeautyMode> modes = beautyModes2;
            modes.add(BeautyMode.FOREHEAD_LINES);
            modes.add(BeautyMode.EYE_WRINKLES);
            modes.add(BeautyMode.NASOLABIAL_FOLDS);
        }
    }

    public void fadeOutFaq() {
        // Only A/B group B fades the FAQ out; other groups keep it as it is.
        if (!AbTestManager.isGroupB()) {
            return;
        }
        CrossPromotionBannerHelper.hideBanner();
        View faqRelayout = findViewById(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.lobby_relayout_faq);
        // Visibility 0 is VISIBLE; only a visible FAQ is faded, over 500 ms, and hidden after the
        // fade ends.
        if (faqRelayout != null && faqRelayout.getVisibility() == View.VISIBLE) {
            faqRelayout.animate().cancel();
            faqRelayout.animate().alpha(0.0F).setDuration(500L).setInterpolator(new AccelerateInterpolator())
                    .withEndAction(() -> hideIfTransparent(faqRelayout)).start();
        }
    }

    public final boolean hasImageUrl() {
        return !TextUtils.isEmpty(getIntent().getStringExtra("imageURL"));
    }

    public final void openColorPicker(View v) {
        ColorPickerUnit.show(this);
    }

    public final void closeColorPicker(View v) {
        ColorPickerUnit.confirmLeave(this);
    }

    public final void onFaceScanned() {
        Log.debugWithThrowable("EditViewActivity_#141656", "onFaceScanned", new NotAnError());
        onFaceScannedWithoutEnterPanel().run();
    }

    public final void saveAiAgingResultToGlobalHistory(String savePath, AbstractMakeupState.AiAgingSetting aiAgingSetting) {
        Log.debug("EditViewActivity", "saveAiAgingResultToGlobalHistory, path: " + savePath);
        AITextToImageHelper.Companion.saveToGlobalHistory(this, savePath, aiAgingSetting);
    }

    /**
     * EFFECTS always counts as a face panel; otherwise the panel's beauty mode must be defined,
     * must not be VALSAVEL, and must map to FACE, EYE or MOUTH makeup. Null and NONE return false.
     */
    public final boolean isFaceMakeupPanel(@Nullable MakeupMenuBottomToolbar.PanelType type) {
        boolean isFacePanel = false;
        if (type != null && type != MakeupMenuBottomToolbar.PanelType.NONE) {
            if (type == MakeupMenuBottomToolbar.PanelType.EFFECTS) {
                return true;
            }
            BeautyMode beautyMode = type.beautyMode;
            if (beautyMode != null && beautyMode != BeautyMode.UNDEFINED && beautyMode != BeautyMode.VALSAVEL) {
                MakeupMode makeupMode = beautyMode.getMakeupMode();
                if (makeupMode == MakeupMode.FACE || makeupMode == MakeupMode.EYE || makeupMode == MakeupMode.MOUTH) {
                    isFacePanel = true;
                }
            }
        }
        return isFacePanel;
    }

    public void refreshCurrentView(BeautifySetting stateData, boolean keepState) {
        GLImageView view = getPanZoomView();
        if (view == null) {
            return;
        }
        ImageLoader.LoadOptions params = new ImageLoader.LoadOptions();
        // The view is forced to reload with caching off, so it is re-rendered and not served from
        // cache.
        params.forceReload = true;
        (params.taskParam = new ViewEngine.TaskParam(ViewEngine.TaskRole.ROLE_SV_VIEWER)).cacheEnabled = Boolean.FALSE;
        // When keepState is true, the given state is not applied and the render-pending flag is
        // left as it is.
        if (!keepState) {
            params.setBeautifySetting(stateData);
            setRenderPending(false);
        }
        view.reload(ImageLoader.BufferName.curView, params);
    }

    @Override
    @SuppressLint("CheckResult")
    public void finish() {
        if (isPaused2) {
            super.finish();
            return;
        }
        Log.debugWithThrowable("EditViewActivity", "finish", new NotAnError());
        resetViews();
        unregisterStatusListeners();
        MakeupLooksBottomToolbar looksToolbar = makeupLooksToolbar;
        if (looksToolbar != null) {
            looksToolbar.release();
        }
        // cancel(false) lets a task that is already running finish and only stops futures that
        // have not started.
        for (ListenableFuture<?> future : pendingFutures) {
            // The whole method runs inside this check: a paused activity skips resetViews,
            // listener removal, future cancellation and the session release in finish(), and goes
            // straight to super.finish().
            future.cancel(false);
        }
        // When not paused, super.finish() is not called here; the session is released on a
        // background worker, super.finish() runs on the main thread once that completes, and
        // errors go to ErrorHandler.DEFAULT.
        if (!isPaused()) {
            releaseEditorSessionAsync()
                    .subscribeOn(WorkerSchedulers.background())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(() -> callSuperFinish(this))
                    .subscribe(Functions.emptyConsumer(), ErrorHandler.DEFAULT);
        } else {
            super.finish();
        }
    }

    /**
     * facesReady is set even when no state info exists; the face checks only run when there is
     * info.
     */
    public void onFacesDetected() {
        facesReady = true;
        ImageStateInfo info = StatusManager.getInstance().getImageStateHolder().getImageStateInfo();
        if (info != null) {
            List<FaceData> faces = info.getFaces();
            if (CollectionUtils.isCollectionEmpty(faces)) {
                handleNoFace();
            } else if (faces.size() > 1 && canSelectFace()) {
                shouldAutoEnterPanel = false;
                showFaceSwitcherDialog();
            }
        }
    }

    public void showFineTuneToolbar() {
        if (fineTuneToolBar != null && fpSampleController != null && ConditionalGuards.of(this).isAlive()) {
            prepareFineTune();
            fineTuneToolBar.resetState();
            fineTuneToolBar.refreshLayout();
            fineTuneToolBar.updateButtons();
            // The fine-tune toolbar fragment is shown before index 0 is selected.
            getSupportFragmentManager().beginTransaction().show(fineTuneToolBar).commitAllowingStateLoss();
            fineTuneToolBar.setSelectedIndex(0);
            // Sampling starts only while the controller is enabled.
            if (!fpSampleController.isEnabled()) {
                return;
            }
            startFeaturePointSampling();
        }
    }

    public final boolean isLookIntent() {
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            // A missing "Type" extra reads as an empty string, which does not match "Look".
            return "Look".equals(intent.getExtras().getString("Type", ""));
        }
        return false;
    }

    public boolean isFaceScanned() {
        return faceScanned;
    }

    public final void showMinerixEvent(MinerixEvent event) {
        minerixDebugView.recordEvent(event.getEventName(), event.getParams());
    }

    public final void removePremiumState() {
        EditingSessionPanel panel = getFeaturePanel();
        if (panel != null) {
            panel.notifyImageStateChanged(ImageStateChangedEvent.ActionDirection.REMOVE_PREMIUM);
        }
    }

    public final Runnable onFaceScannedWithoutEnterPanel() {
        // The scan indicator gets a 10-second timeout (10 * 1000 = 10000 ms); the face indicator
        // below is created with 0 ms.
        long timeoutMillis = TimeUnit.SECONDS.toMillis(10L);
        BusyIndicatorDialog.Text text = BusyIndicatorDialog.Text.NO_CHANGE;
        BusySession scanIndicator = showBusyIndicator(timeoutMillis, text.stringResId);
        busyIndicatorHolder.scanIndicator.setSession(scanIndicator);
        StatusManager manager = StatusManager.getInstance();
        ImageStateInfo info = manager.getImageStateInfo(manager.getImageId());
        // With a dead activity or no state info for the current image, no indicator is closed and
        // a no-op Runnable is returned.
        if (ConditionalGuards.of(this).isAlive() && info != null) {
            Log.debug("EditViewActivity_#141656", "onFaceScannedWithoutEnterPanel::else");
            Intent intent = getIntent();
            boolean switchFace;
            if (intent != null) {
                if (intent.getBooleanExtra("IS_INTENT_FROM_LIBRARY_CAMERA", false)) {
                    intent.putExtra("SHOULD_REOPEN_LIBRARY_CAMERA", false);
                }
                switchFace = intent.getBooleanExtra("switch_face", true);
            } else {
                switchFace = true;
            }
            BusySession faceIndicator = showBusyIndicator(0L, text.stringResId);
            busyIndicatorHolder.faceIndicator.setSession(faceIndicator);
            // The loading and scan indicators are closed only after the face indicator is shown,
            // so a busy indicator stays visible throughout.
            busyIndicatorHolder.loadingIndicator.close();
            busyIndicatorHolder.scanIndicator.close();
            // Liveness is checked again here because it may have changed after the first check;
            // the caller then gets a no-op instead of work on a dead activity.
            if (!ConditionalGuards.of(this).isAlive()) {
                Log.debug("EditViewActivity_#141656", "onFaceScannedWithoutEnterPanel::return 2");
                return Runnables.doNothing();
            }
            // Face-scan state, Venus tracking and face cache, Stylist and kernel resources are all
            // reset before the follow-up Runnable is built, in both the single-face and multi-face
            // paths.
            releaseFaceScan();
            VenusHelper.reset();
            VenusHelper.clearCache();
            Stylist.getInstance().reset();
            KernelResources.release();
            // The face selector is used only when more than one face was found and the intent
            // allows face switching; a missing intent or missing "switch_face" extra counts as
            // allowed.
            if (info.getFaces().size() > 1 && switchFace) {
                Log.debug("EditViewActivity_#141656", "onFaceScannedWithoutEnterPanel::multiple faces");
                // In the multi-face path the face indicator is closed here; in the single-face
                // path it stays open and the returned Runnable runs with it still showing.
                busyIndicatorHolder.faceIndicator.close();
                // The returned Runnable is built but not run here; onFaceScanned() runs it
                // immediately.
                return new Runnable() {
                    @Override
                    public void run() {
                        FaceSelectionLayout layout = new FaceSelectionLayout.Builder()
                                .top(EditViewActivity.getFaceSelectionTop(EditViewActivity.this))
                                .bottom(EditViewActivity.getFaceSelectionBottom(EditViewActivity.this))
                                .left(EditViewActivity.getFaceSelectionLeft(EditViewActivity.this))
                                .right(EditViewActivity.getFaceSelectionRight(EditViewActivity.this))
                                .height(EditViewActivity.getFaceSelectionHeight(EditViewActivity.this)).build();
                        EditViewActivity.this.setFaceSelectionLayout(layout);
                        EventTracker.log("multiple_face_detected");
                        if (EditViewActivity.isPanelPending(EditViewActivity.this)) {
                            EditViewActivity.this.afterFaceSwitchedOrScanned(false, false);
                        } else {
                            EditViewActivity.this.showFaceSwitcherDialog();
                        }
                        EditViewActivity.startFaceDetectionOf(EditViewActivity.this, false);
                    }
                };
            }
            Log.debug("EditViewActivity_#141656", "onFaceScannedWithoutEnterPanel::single faces or no face");
            return new Runnable() {
                @Override
                public void run() {
                    EditViewActivity.this.afterFaceSwitchedOrScanned(true, false);
                }
            };
        }
        Log.debug("EditViewActivity_#141656", "onFaceScannedWithoutEnterPanel::return 1");
        return Runnables.doNothing();
    }

    public final void saveAiClothingResultToGlobalHistory(String savePath, AbstractMakeupState.AiClothingSetting aiClothingSetting) {
        Log.debug("EditViewActivity", "saveAiClothingResultToGlobalHistory, path: " + savePath);
        AIClothingHelper.Companion.detectFaceAndSaveGlobalState(this, savePath, aiClothingSetting);
    }

    public boolean shouldShowPremiumHint() {
        MakeupState makeupState = BeautifierCommitHelper.getLastMakeupState();
        // The premium hint is never shown to users who have purchased or to the China store.
        return !IAPInfo.getInstance().hasPurchased() && !StoreProvider.CURRENT.isChina()
                && (hasPremiumEffect(makeupState) || hasLockedEffect(makeupState));
    }

    public ListenableFuture<ImageBufferWrapper> renderAsync(BeautifySetting stateData, boolean keepState) {
        return getImageForSaveHistory(stateData, keepState, false, null);
    }
    public PreviewController previewController;


    /**
     * Caches a session state's image buffer under that state's image id so later views can reuse
     * it without re-rendering.
     */
    public static final class RenderStateTask implements Runnable {
        public final SessionState state;

        public RenderStateTask(@NonNull SessionState state) {
            this.state = state;
        }

        @Override
        public void run() {
            ImageBufferWrapper buf = state.getImageBuffer();
            // A state with no image buffer is skipped, so running this can leave the cache
            // unchanged.
            if (buf != null) {
                ViewEngine.getInstance().putImageBuffer(state.getImageStateInfo().imageId, buf);
            }
        }
    }

    public interface LifecycleCallbacks {
        void onPresetRemoved();

        void onPresetApplied();

        void onPresetFavorited();
    }

    /**
     * Renders the current session state into a cached image buffer, but only when the view engine
     * holds no buffer for the current image and the session reports unsaved state changes;
     * otherwise nothing runs and no busy indicator appears.
     */
    public final void loadSessionBuffer() {
        final long sessionId = StatusManager.getInstance().getImageId();
        SessionManager session = StatusManager.getInstance().getSessionManager(sessionId);
        boolean bufferExists = ViewEngine.getInstance().hasImageBuffer(sessionId);
        boolean stateDirty = session.canUndo();
        if (!bufferExists && stateDirty) {
            ListenableFuture<?> f;
            EditingSessionPanel activeSessionPanel = getFeaturePanel();
            // An effect sub-panel renders its own state; any other panel (or none) falls back to
            // caching the session's current state on the shared executor.
            if (activeSessionPanel instanceof BaseEffectSubPanel) {
                f = ((BaseEffectSubPanel) activeSessionPanel).renderCurrentState();
            } else {
                // Boolean.TRUE is only the completion value of the task; RenderStateTask itself
                // returns nothing and callers only wait for it to finish.
                ListenableFutureTask<Boolean> task = ListenableFutureTask.create(new RenderStateTask(session.getCurrentState()), Boolean.TRUE);
                f = task;
                executor.execute(task);
            }
            // The busy indicator opens after the render is started and is closed in onDone, so it
            // closes on success or failure alike; the guard skips the callback once the activity
            // is no longer alive, which leaves the session unclosed in that case.
            final BusySession busySession = showBusyIndicator();
            FutureUtils.addCallback(f, ConditionalGuards.guardFutureCallback(ConditionalGuards.activityCondition(this), new TaskCallback<Object>() {
                @Override
                public void onComplete() {
                    busySession.close();
                }
            }), CallingThread.MAIN);
        }
    }

    /**
     * Does nothing when no fine-tune toolbar exists. Hidden views are restored before the fragment
     * is hidden, and the session state is refreshed last so it reflects the toolbar being gone.
     */
    public void hideFineTuneToolBar() {
        if (fineTuneToolBar == null) {
            return;
        }
        restoreHiddenViews();

        getSupportFragmentManager().beginTransaction()
                .hide(fineTuneToolBar)
                .commitAllowingStateLoss();

        // The shared toolbar state is reset before the instance is hidden; 4 is the value of
        // View.INVISIBLE.
        FineTuneToolBar.resetState();
        fineTuneToolBar.setToolbarVisibility(4);
        fineTuneToolBar.onHidden();

        refreshSessionState();
    }


    /**
     * Emits true when a premium prompt is needed. With no current beauty mode, a state that needs
     * promotion short-circuits to false. Otherwise any premium mode the user cannot switch to, and
     * whose free trial check passes, yields true at once.
     */
    public Single<Boolean> checkBeautyModeAvailability() {
        BeautyMode currentBeautyMode = StatusManager.getInstance().getCurrentBeautyMode();
        MakeupState blendEffectState = BeautifierCommitHelper.getLastMakeupState();
        if (currentBeautyMode == BeautyMode.UNDEFINED &&
                this.needsPromotion(blendEffectState)) {
            return Single.just(false);
        } else {
            List<BeautyMode> premiumModes = getBeautyModes();

            // Modes covered by the free trial are dropped from the list first, so they never
            // trigger the prompt while the trial state holds.
            if (IAPUtils.isFreeTrialState(blendEffectState)) {
                premiumModes.removeAll(IAPUtils.FREE_TRIAL_MODES);
            }
            for (BeautyMode beautyMode : premiumModes) {
                if (!isBeautyModeSwitchAllowed(currentBeautyMode, beautyMode)) {
                    if (this.checkFreeTrial(blendEffectState, beautyMode)) {
                        Log.debug("YMK238225-0018", "flag 1, currentBeautyMode: " + currentBeautyMode + ", beautyMode: " + beautyMode);
                        return Single.just(true);
                    }
                }
            }

            // When the prompt cannot be shown directly, IAP info is fetched lazily on the database
            // scheduler and the decision is deferred to resolvePremiumForMode.
            if (!this.canShowPremiumPrompt(blendEffectState)) {
                Log.debug("YMK238225-0018", "flag 2");
                return Single.fromCallable(() -> this.getIapInfoFor(blendEffectState))
                        .subscribeOn(DatabaseHelper.SCHEDULER)
                        .map((result -> this.resolvePremiumForMode(currentBeautyMode, result)));
            }
            return Single.just(false);
        }
    }

    public final boolean isReshapePanelShown() {
        return getSupportFragmentManager().findFragmentByTag("RegroupingReshapePanel") != null;
    }


    /**
     * Skipped while the activity is paused, so an ad is never shown over a paused screen.
     */
    public final void showAd(final AdController adController) {
        if (this.isPaused2) {
            return;
        }
        adController.show();
    }


    /**
     * Clears the pending (compare) state that startBitmapExport set, turns comparison off, and
     * re-enables touch. Always returns true.
     */
    public final boolean restoreOriginalImage() {
        hasPendingState = false;
        getPanZoomView().setCompareBitmap(false, resultBitmap);
        setTouchEnabled(Boolean.TRUE);
        return true;
    }

    public final void saveAiEnhanceResult(String savedImagePath) {
        Log.debug("EditViewActivity", "saveAiEnhanceResultToGlobalHistory, path: " + savedImagePath);
        AiEnhanceHelper.StateHelper.detectFaceAndSaveGlobalState(this, savedImagePath);
    }

    /**
     * False whenever an animation room, sub panel or feature panel is open. Under group B with the
     * regrouping toolbar, only the BEAUTIFY and EDIT item types count as editable; in every other
     * case the result is true.
     */
    public final boolean isEditableMenuActive() {
        if (isAnimationRoomShown() ||
                isSubPanelShown() ||
                getFeaturePanel() != null) {
            return false;
        }
        if (AbTestManager.isGroupB() && menuToolbar instanceof MakeupMenuBottomToolbarRegrouping) {
            final MakeupMenuBottomToolbarRegroupingViewModel.ItemType itemType = ((MakeupMenuBottomToolbarRegrouping) menuToolbar).getModelItemType();
            return itemType == MakeupMenuBottomToolbarRegroupingViewModel.ItemType.BEAUTIFY ||
                    itemType == MakeupMenuBottomToolbarRegroupingViewModel.ItemType.EDIT;
        } else {
            return true;
        }
    }

    /**
     * Returns a cancelled future when no pan-zoom view exists. The buffer request is issued only
     * after the result future is built, so the blending callback is registered before any loading
     * can complete.
     */
    public ListenableFuture<ImageBufferWrapper> getImageForSaveHistory(final BeautifySetting setting, boolean isPreview, boolean doVmSapping, Runnable vmSappingFinishTask) {
        GLImageView panZoomView = this.getPanZoomView();
        if (panZoomView == null) {
            return Futures.immediateCancelledFuture();
        }
        ImageLoader.LoadOptions config = createImageLoaderParams(setting, isPreview, true);
        Log.w("EditViewActivity", "Get image from session for save history");
        ListenableFuture<ImageBufferWrapper> result = loadImageBufferTask(setting, reset -> config.whenBlended(null), false);
        if (doVmSapping) {
            Log.w("EditViewActivity", "Wait until image blended then save history");
            // Waits for both the loaded buffer and the blend completion, then keeps only the first
            // result, which is the image buffer.
            result = FutureChain.from(Futures.allAsList(result, config.whenBlended(vmSappingFinishTask))).transform(buffers -> buffers.get(0));
        }
        panZoomView.loadBuffer(ImageLoader.BufferName.curView, config);
        return result;
    }

    // BackgroundPanel's names for the back-action gate: remove a task by id, run the last.
    public boolean removeBackAction(Integer id) {
        return removeGateTask(id);
    }

    public void runBackAction() {
        tryLockBack();
    }

    // Back action is enabled while the gate is added, then disabled again if it was before.
    @Override
    public int addRunnableToGate(Runnable runnable) {
        // The gate can only be added while back actions are enabled; the previous disabled state
        // is put back afterwards so callers see no change.
        boolean needUnlock = hasLastRequest();
        enableBackAction();
        int result = super.addRunnableToGate(runnable);
        if (needUnlock) disableBackAction();
        return result;
    }

    public void applyPendingEdit() {
        if (bottomToolbarManager.isCompareEnabled()) {
            applyIndicatorColor(getCompareButtonColor());
        }
    }

    /**
     * Looks for the renew-reminder container in the feature panel first, then in the animation
     * room, and finally anywhere in the window. Returns null if none holds it.
     */
    @Nullable
    public final View findFeatureOverlayView() {
        View featurePanelContainer = findViewById(R.id.featurePanelContainer);
        View featureContainerOverlay = null;
        if (featurePanelContainer != null) {
            featureContainerOverlay = featurePanelContainer.findViewById(R.id.cancelRenewReminderContainer);
            if (featureContainerOverlay != null) {
                return featureContainerOverlay;
            }
        }

        final View animationRoom = findViewById(R.id.animationRoomLayout);
        if (animationRoom != null) {
            featureContainerOverlay = animationRoom.findViewById(R.id.cancelRenewReminderContainer);
            if (featureContainerOverlay != null) {
                return featureContainerOverlay;
            }
        }

        final Window window = getWindow();
        final View decorView = window.getDecorView();
        return decorView.findViewById(R.id.cancelRenewReminderContainer);

    }


    /**
     * True for the unmodified default original look, or for any state that uses premium modes.
     * Because && binds tighter than ||, the premium check stands alone.
     */
    public final boolean isOriginalLook(MakeupState blendEffectState) {
        String currentPatternId = blendEffectState.getLookGuid();
        return !TextUtils.isEmpty(currentPatternId) && "default_original_looks".equalsIgnoreCase(currentPatternId)
                && !blendEffectState.isModified() || !CollectionUtils.isCollectionEmpty(getPremiumModes(blendEffectState));
    }


    /**
     * All conditions must hold: not blocked by test config, A/B group B, and memory dumping off.
     * After that, either a forced test flag or a minimum version together with the user preference
     * enables the feature.
     */
    public boolean isBeautyFeatureAvailable() {
        return !TestConfigHelper.getInstance().isBeautyFeatureBlocked()
                && AbTestManager.isGroupB()
                && !(MemoryDumper.INSTANCE.isEnabled())
                && (TestConfigHelper.getInstance().isBeautyFeatureForced() ||
                VersionUtils.checkVersion(VersionUtils.MIN_FEATURE_VERSION) && PreferenceHelper.isBeautyFeatureEnabled());

    }

    public final void onCloseClick(View ignored) {
        applyAndExportImage();
    }

    public final SingleSource createBeautifierTask(MakeupState blendEffectState) {
        return FutureConverter.toSingle(createBeautifierTaskFuture(blendEffectState, true), CallingThread.ANY);
    }


    /**
     * Only acts for a beauty agent without a type. The visibility update is posted to the decor
     * view so it runs after the current layout pass, and the pending flag is set beforehand.
     */
    public void postPendingUpdate() {
        if (!isBeautyAgentWithoutType()) {
            return;
        }
        hasPendingState = true;
        getWindow().getDecorView().post(this::updateToolbarVisibility);
    }

    /**
     * With a beauty agent target, the image is exported only after the history save completes;
     * without one, it is just saved.
     */
    public final void saveAiExpansionResult(String savedImagePath) {
        Log.debug("EditViewActivity", "saveAiExpansionResultToGlobalHistory, path: " + savedImagePath);

        if (hasBeautyAgentTarget()) {
            AIExpansionHelper.Companion.detectFaceAndSaveGlobalState(this, savedImagePath, new Runnable() {
                @Override
                public void run() {
                    applyAndExportImage();
                }
            });
        } else {
            AIExpansionHelper.Companion.detectFaceAndSaveGlobalState(this, savedImagePath, null);
        }
    }

    /**
     * The slide animation is skipped on devices that should not animate. The FAQ fades out after
     * the fragment is committed. Always returns true.
     */
    public boolean showAnimatedEffectDialog() {
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (!DeviceCheck.isEnabled()) {
            transaction.setCustomAnimations(R.anim.enter_from_bottom, R.anim.exit_to_bottom);
        }
        transaction.replace(R.id.animationRoomLayout, new AnimationFragment(), "AnimatedEffectDialog");
        transaction.commitAllowingStateLoss();

        fadeOutFaq();
        return true;
    }


    public void applyTemplateState(final AbstractMakeupState.PatternMakeupState patternState) {
        // The pattern is applied only when it has a GUID and exactly two palette items; any other
        // state is ignored.
        if (patternState != null && !TextUtils.isEmpty(patternState.getPatternGuid()) && !CollectionUtils.isCollectionEmpty(patternState.getPaletteGuids()) && patternState.getPaletteGuids().size() == 2) {
            applyPattern(patternState.getPatternGuid(), patternState.isCustomPattern());
        }
    }

    public final void updateHasPendingUse() {
        hasPendingDownload = DownloadUseUtils.getPendingUseItem(this) != null
                || ColorPickerUnit.getPendingColorItem(this) != null;
    }

    public void clearFeaturePoints() {
        fpSampleController.clear();
    }


    public boolean isFreeTrialFeatureActive() {
        return hasPremiumTrialFeature(BeautifierCommitHelper.getLastMakeupState());
    }

    /**
     * The switch is allowed for the same mode or for these paired modes: lip art from lipstick,
     * nose size from nose contour, and lip plumper and wrinkle either way. Wrinkle-removal modes
     * are always allowed. The pairs compare against the global current mode, not the parameter.
     */
    public boolean isBeautyModeSwitchAllowed(BeautyMode currentBeautyMode, BeautyMode beautyMode) {
        return currentBeautyMode == beautyMode
                || beautyMode == BeautyMode.LIP_ART && StatusManager.getInstance().getCurrentBeautyMode() == BeautyMode.LIP_STICK
                || beautyMode == BeautyMode.NOSE_SIZE && StatusManager.getInstance().getCurrentBeautyMode() == BeautyMode.CONTOUR_NOSE
                || beautyMode == BeautyMode.LIP_PLUMPER && StatusManager.getInstance().getCurrentBeautyMode() == BeautyMode.LIP_WRINKLE
                || beautyMode == BeautyMode.LIP_WRINKLE && StatusManager.getInstance().getCurrentBeautyMode() == BeautyMode.LIP_PLUMPER
                || WrinkleRemovalFeature.contains(beautyMode);
    }

    public final void handleDoneClick(View ignored) {
        handleBackNavigation();
    }

    public final void refreshOnUiThread() {
        runOnUiThread(this::refreshViews);
    }

    /**
     * Only cancels the toolbar change when an adjustment was in progress, so repeated calls are
     * harmless.
     */
    public final void resetPendingPanelChange() {
        if (isAdjusting) {
            isAdjusting = false;
            if (menuToolbar != null) {
                menuToolbar.cancelPendingChange();
            }
        }
    }

    public final void saveAiExpressionResult(String savedImagePath, AbstractMakeupState.AiExpressionSetting aiExpressionSetting) {
        Log.debug("EditViewActivity", "saveAiExpressionResultToGlobalHistory, path: " + savedImagePath);

        AiExpressionHelper.Companion.saveToGlobalHistory(this, savedImagePath, aiExpressionSetting);
    }

    public void setupPresetArcMenu(
            boolean isFavorite,
            int buttonVisibility,
            LifecycleCallbacks callbacks) {
        if (presetArcMenu != null && controller != null) {
            presetArcMenu.setAsFavorite(isFavorite);
            // Favoriting toggles based on the flag captured at setup, so the menu must be set up
            // again after the favorite state changes.
            presetArcMenu.setCallback(new PresetArcMenu.ArcMenuListener() {
                @Override
                public void onAddClick() {
                    if (isFavorite) {
                        getUnitController(EditViewActivity.this).playRemoveFavoriteAnimation();
                    } else
                        getUnitController(EditViewActivity.this).playAddFavoriteAnimation(FavoriteButtonAnimator.NO_OP_CALLBACK);
                    callbacks.onPresetFavorited();
                }

                @Override
                public void onDeleteClick() {
                    getUnitController(EditViewActivity.this).playDeleteFavoriteAnimation();
                    callbacks.onPresetRemoved();

                }

                @Override
                public void onMenuHidden() {
                    callbacks.onPresetApplied();
                }
            });
            presetArcMenu.setButtonVisibility(buttonVisibility);
        }
    }

    public void handleIapPreview(@NonNull IAPStruct.PayloadPreviewInfo info) {
        setPendingImageUrl(info.sourceType);
    }

    // EyebrowsPanel's name for handleIapPreview.
    public void showPreviewInfo(@NonNull IAPStruct.PayloadPreviewInfo info) {
        handleIapPreview(info);
    }

    public void postToToolbar(Runnable runnable) {
        menuToolbar.runWhenReady(runnable);
    }

    public MakeupMenuBottomToolbar.PanelType getCurrentPanelType() {
        if (menuToolbar != null) {
            return menuToolbar.getPanelType();
        }
        return MakeupMenuBottomToolbar.PanelType.NONE;
    }

    /**
     * True if any of the five reshape-style modes has used its free trial, or if the state carries
     * an enabled trial setting.
     */
    public final boolean hasPremiumTrialFeature(@NonNull final MakeupState blendEffectState) {
        return PremiumFeatureFreeTrialUtils.isFreeTrialUsed(blendEffectState, BeautyMode.FACE_RESHAPE, false)
                || PremiumFeatureFreeTrialUtils.isFreeTrialUsed(blendEffectState, BeautyMode.EYE_SIZE, false)
                || PremiumFeatureFreeTrialUtils.isFreeTrialUsed(blendEffectState, BeautyMode.NOSE_SIZE, false)
                || PremiumFeatureFreeTrialUtils.isFreeTrialUsed(blendEffectState, BeautyMode.LIP_SIZE, false)
                || PremiumFeatureFreeTrialUtils.isFreeTrialUsed(blendEffectState, BeautyMode.VALSAVEL, false)
                || (blendEffectState.getTrialSetting() != null && blendEffectState.getTrialSetting().isEnabled());
    }

    public boolean isBarrierVisible() {
        return barrierView != null && barrierView.getVisibility() == View.VISIBLE;
    }

    /**
     * The UI refresh runs on the UI thread once the restore finishes. Always returns false.
     */
    public final boolean restoreSessionAndRefresh() {
        final EditViewActivity that = this;
        SessionRestoreUtil.restoreSession(restored -> {
            that.refreshOnUiThread();
            return Unit.INSTANCE;
        });
        return false;

    }

    public final void loadUseTemplate() {
        // Runs only when focus is ignored or no redirect happened.
        if (ignoreFocus || !goSomewhereIfWrong()) {
            StatusManager.getInstance().setActiveViewName("editView");
            addDisposable(DownloadUseUtils.observeUseTemplate(this)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<AtomicReference<DownloadUseUtils.UseTemplate>>() {
                        @Override
                        public void accept(AtomicReference<DownloadUseUtils.UseTemplate> useItem) {
                            // Back is pressed only for a valid template outside a transition, with
                            // both toolbars present; the refresh waits for the menu toolbar to be
                            // ready, and runs once.
                            if (BaseEditFragment.isValidTemplate(useItem.get())
                                    && !isLeavingPage(EditViewActivity.this)
                                    && getTopToolBar(EditViewActivity.this) != null
                                    && menuToolbarOf(EditViewActivity.this) != null) {
                                setAdjusting(EditViewActivity.this, true);
                                handleBackPress();

                                menuToolbarOf(EditViewActivity.this).runWhenReady(() -> triggerRefresh(EditViewActivity.this));
                            }
                            YMKSavingPageEvent.onEditViewEntered();

                            // The live-camera state is refreshed only when no state is pending and
                            // a preview controller exists.
                            if (!hasPendingState && EditViewActivity.this.previewController != null) {
                                refreshLcState(EditViewActivity.this);
                            }
                            if (StatusManager.getInstance().isIntentFromCamera()) {
                                bottomToolbarManager.update(StatusManager.getInstance().getMakeupState());
                                PremiumFeatureFreeTrialUtils.refreshTrialState();
                            }

                            findViewById(R.id.viewerLayout).setVisibility(View.VISIBLE);
                            refreshLfState(EditViewActivity.this);
                            getBaseState(EditViewActivity.this).update(getFaceDataHelper(EditViewActivity.this));
                            StageTimer.getInstance().stop();
                        }
                    }, ErrorHandler.DEFAULT));
        }
    }

    public final void saveAiHairstyleResult(String savedImagePath,
                                       boolean isAuto,
                                       AbstractMakeupState.AiHairStyleSetting aiHairStyleSetting,
                                       boolean blockHairdryer,
                                       @Nullable String resourceId) {
        Log.debug("EditViewActivity", "saveAiHairstyleResultToGlobalHistory, path: " + savedImagePath);
        if (hasBeautyAgentTarget()) {
            AIHairStyleHelper.Companion.saveToGlobalHistoryThen(this, savedImagePath, isAuto, aiHairStyleSetting, blockHairdryer, resourceId, new Runnable() {
                @Override
                public void run() {
                    applyAndExportImage();
                }
            });
        } else {
            AIHairStyleHelper.Companion.saveToGlobalHistory(this, savedImagePath, isAuto, aiHairStyleSetting, blockHairdryer, resourceId);
        }
    }

    public final void showFreeTrialDialog() {
        final PromotePremiumFeatureDialog featureDialog = PromotePremiumDialogFactory.create(this, PreferenceHelper.getFreeTrialDialogType());
        featureDialog.setCallback(new PromotePremiumFeatureDialog.Callback() {
            @Override
            public void onNoThanks() {
                Log.debug("EditViewActivity", "click no, thanks");
            }

            @Override
            public void onStartTrial() {
                Log.debug("EditViewActivity", "click start free trial");
            }
        });
        featureDialog.show();
        // The shown flag is stored right after show(), whichever button the user then picks.
        PreferenceHelper.setBackgroundDialogShown(true);
    }

    /**
     * Returns a cancelled future when there is no feature panel or the activity is not alive. The
     * panel's state is applied even in the second case.
     */
    public ListenableFuture<BeautifierTaskInfo> createBeautifierTaskFuture(final MakeupState blendEffectState, final boolean isBeautifyImage) {
        final EditingSessionPanel panel = this.getFeaturePanel();
        if (panel == null) {
            return Futures.immediateCancelledFuture();
        }
        panel.setDataEditState(blendEffectState);
        panel.applyState();

        if (ConditionalGuards.isActivityAlive(this)) {
            final BeautifierTaskInfo.BeautifierTaskInfoBuilder builder = BeautifierTaskInfo.builder().enableBlend().enableFaceDetection().enableMakeup();
            // Beautify and reshape are added on top of blend, face detection and makeup only for
            // full beautify requests.
            if (isBeautifyImage) {
                builder.enableBeautify().enableReshape();
            }
            final BeautifierTaskInfo task = builder.build();
            // The request receives a copy of the state, so later edits to the passed state do not
            // reach the task.
            return this.applyStyle(new Stylist.StylistRequest.StylistRequestBuilder(new MakeupState(blendEffectState), task).build());
        }
        return Futures.immediateCancelledFuture();
    }

    public void resetToolbarState() {
        menuToolbar.resetState();
    }

    public final List<String> getFreeTrialFeaturesFromIntent() {
        final List<String> args = new ArrayList<>();
        final Intent intent = this.getIntent();
        // Only the AI retake launch source adds a feature; otherwise the list is empty.
        if (intent != null && ("TYPE_AI_RETAKE".equalsIgnoreCase(intent.getStringExtra("LAUNCH_PHOTO_EDIT_FROM_AI_FEATURE")))) {
            args.add(PremiumFeatureFreeTrialUtils.FreeTrialFeature.AI_RETAKE.getId());
        }
        return args;
    }

    public final boolean hasSkuTypeExtra() {
        final Intent intent = this.getIntent();
        if (intent != null && intent.getExtras() != null) {
            // A missing or empty SkuType extra counts as absent.
            return !TextUtils.isEmpty(intent.getExtras().getString("SkuType", ""));
        }
        return false;
    }

    public final boolean isFeaturePanelShown() {
        return this.panelState != null && panelState.isShowing();
    }
    public static final List<BeautyMode> freeTrialBeautyModes = new ArrayList<>();
    public CompareFragment compareRequest;
    public boolean hasEditMode;

    public boolean isBusyShown = false;

    public static final class BoolPairState implements EditMarker {
        public final boolean first;
        public final boolean getFlagB;

        public BoolPairState(boolean first, boolean getFlagB) {
            this.first = first;
            this.getFlagB = getFlagB;
        }

        public static boolean getFirst(BoolPairState state) {
            return state.first;
        }

        public static boolean getSecond(BoolPairState state) {
            return state.getFlagB;
        }
    }

    // Decodes the image at the uri into view engine buffer -20; returns -1 when reading fails.
    public final Long loadImageFromUri(Uri uri, Runnable onFailure) {
        // The id -20 is the fixed view engine slot this image is stored under; callers read the
        // buffer back by this id, so changing it must match every reader.
        long editViewId = -20;
        InputStream inputStream = null;
        try {
            // Dereferences the weak reference without a null check, so this must run while the
            // activity is still alive.
            inputStream = activityRef.get().getContentResolver().openInputStream(uri);
            // Some providers return no stream for openInputStream; falling back to a read-only
            // file descriptor covers those uris.
            if (inputStream == null) {
                ParcelFileDescriptor descriptor = activityRef.get().getContentResolver().openFileDescriptor(uri, "r");
                FileDescriptor fileDescriptor = descriptor != null ? descriptor.getFileDescriptor() : null;
                if (fileDescriptor != null) {
                    inputStream = new FileInputStream(fileDescriptor);
                }
            }

            // When neither a stream nor a descriptor is available nothing is stored, yet -20 is
            // still returned, so callers cannot tell an empty slot from a loaded one by the result
            // alone.
            if (inputStream != null) {
                Bitmap sourceBitmap = BitmapFactory.decodeStream(inputStream);
                // The decoded bitmap is scaled to preview size before it is copied into the
                // buffer, so the stored image is the preview, not the full-resolution source.
                Bitmap bitmapToSave = this.resizeToPreviewSize(sourceBitmap);
                ImageBufferWrapper wrapper = new ImageBufferWrapper();
                wrapper.initFromBitmap(bitmapToSave);

                // Both bitmaps are recycled only after initFromBitmap has copied the pixels;
                // recycling earlier would hand the wrapper freed memory.
                bitmapToSave.recycle();
                sourceBitmap.recycle();
                ViewEngine.getInstance().putImageBuffer(editViewId, wrapper);
            }
            return editViewId;
        } catch (Exception ex) {
            Log.errorWithThrowable("queryFilePath", "", ex);
            onFailure.run();
        } finally {
            // The stream is closed on every path, including the early return of -20.
            IO.closeQuietly(inputStream);
        }
        return -1L;
    }

    public final void showErrorDialog() {
        if (ConditionalGuards.isActivityAlive(this)) {
            new AlertDialog.ThemedBuilder(this).setNoTitleStyle()
                    .setMessage(R.string.more_error)
                    .setPositiveButton(R.string.dialog_Ok, new SessionRestoreClickListener(this))
                    .create()
                    .show();
        }
    }

    public final boolean startBitmapExport() {
        // Marks a pending state and disables touch before the async compare request, so the user
        // cannot change the session while the bitmap is produced.
        this.hasPendingState = true;
        this.setTouchEnabled(Boolean.FALSE);

        EditViewActivity activity = this;
        // The result is observed on the scheduler given to L, and the subscription replaces the
        // previous value of disposable without disposing it here.
        this.disposable = CompareFragment.createCompareBitmap(StatusManager.getInstance().getCurrentSession())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        bitmap -> activity.setCompareBitmap(bitmap),
                        e -> EditViewActivity.onCompareBitmapFailed(e));
        return true;
    }

    public final void saveAiEnhanceResult(String savedPath, int score) {
        Log.debug("EditViewActivity", "saveAiEnhanceResultToGlobalHistory, path: " + savedPath);
        // With a beauty agent target, the image is applied and exported only after the save
        // completes; otherwise the result is just saved.
        if (this.hasBeautyAgentTarget()) {
            AiLightingEnhanceHelper.companion.saveAndThen(this, savedPath, score, new Runnable() {
                @Override
                public void run() {
                    EditViewActivity.this.applyAndExportImage();
                }
            });
        } else {
            AiLightingEnhanceHelper.companion.save(this, savedPath, score);
        }
    }

    public void showBarrier(View targetView, BarrierView.OnBarrierTouchListener listener) {
        if (this.barrierView != null) {
            this.barrierView.clearBarriers();
            this.barrierView.addBarrierView(targetView);
            this.barrierView.setOnBarrierTouchListener(listener);
            this.barrierView.setVisibility(View.VISIBLE);
        }
    }

    public void onTrialColorCleared() {
        clearDismissedKey();
    }

    public void onPatternCleared() {
        clearDismissedKey();
    }

    public void clearDismissedKey() {
        dismissedKeys.remove(this.getModeKey());
        this.refreshSubscriptionReminder();
    }

    /**
     * Returns the beauty modes in this state that need a purchase; an empty immutable set when the
     * user has purchased or the store is the China build, so callers must not modify the result in
     * that case.
     */
    public final Set<BeautyMode> getPremiumModes(MakeupState state) {
        if (IAPInfo.getInstance().hasPurchased() || StoreProvider.CURRENT.isChina())
            return ImmutableSet.of();

        Set<BeautyMode> premiumModes = new HashSet<>();

        if (state.hasPremiumFenveBex())
            premiumModes.add(BeautyMode.LIP_ART);
        if (state.hasPremiumColorEffect())
            premiumModes.add(BeautyMode.COLOR_EFFECT);
        if (state.hasPremiumBackground())
            premiumModes.add(BeautyMode.BACKGROUND);

        // The reshape modes count as premium whenever applied, with no feature flag or trial
        // check.
        BeautyMode faceReshape = BeautyMode.FACE_RESHAPE;
        if (PremiumFeatureFreeTrialUtils.isModeApplied(state, faceReshape, false)) {
            premiumModes.add(faceReshape);
        }
        BeautyMode valsaVel = BeautyMode.VALSAVEL;
        if (PremiumFeatureFreeTrialUtils.isModeApplied(state, valsaVel, false)) {
            premiumModes.add(valsaVel);
        }
        BeautyMode eyeSize = BeautyMode.EYE_SIZE;
        if (PremiumFeatureFreeTrialUtils.isModeApplied(state, eyeSize, false)) {
            premiumModes.add(eyeSize);
        }
        BeautyMode noseSize = BeautyMode.NOSE_SIZE;
        if (PremiumFeatureFreeTrialUtils.isModeApplied(state, noseSize, false)) {
            premiumModes.add(noseSize);
        }
        BeautyMode lipSize = BeautyMode.LIP_SIZE;
        if (PremiumFeatureFreeTrialUtils.isModeApplied(state, lipSize, false)) {
            premiumModes.add(lipSize);
        }

        // Eyebrow shape may be absent; only a present premium shape adds the mode.
        if (state.getEyebrowShape() != null) {
            if (state.getEyebrowShape().isPremium()) {
                premiumModes.add(BeautyMode.EYE_BROW_SHAPE);
            }
        }

        // Free-trial modes are premium only when isPremiumRequired says so for the current enabled
        // flag of that mode.
        for (BeautyMode mode : PremiumFeatureFreeTrialUtils.getFreeTrialModes()) {
            if (PremiumFeatureFreeTrialUtils.isPremiumRequired(state, mode, isBeautyModeEnabled(mode))) {
                premiumModes.add(mode);
            }
        }

        // Each of the following modes is considered only while its feature switch is on, so a
        // disabled feature never blocks the user.
        if (TeethWhitenerFeature.hasCloudQuota()) {
            BeautyMode mode = BeautyMode.TEETH_WHITENER;
            if (PremiumFeatureFreeTrialUtils.isPremiumRequired(state, mode, isBeautyModeEnabled(mode))) {
                premiumModes.add(mode);
            }
        }
        if (ConcealerFeature.hasCloudQuota()) {
            BeautyMode mode = BeautyMode.CONCEALER;
            if (PremiumFeatureFreeTrialUtils.isPremiumRequired(state, mode, isBeautyModeEnabled(mode))) {
                premiumModes.add(mode);
            }
        }
        if (LipstickTrialHelper.hasRemainingFreeTrial()) {
            BeautyMode mode = BeautyMode.LIP_STICK;
            if (PremiumFeatureFreeTrialUtils.isPremiumRequired(state, mode, isBeautyModeEnabled(mode))) {
                premiumModes.add(mode);
            }
        }
        if (BeautifyFreeTrial.hasRemainingCloudExports()) {
            BeautyMode mode = BeautyMode.BLEMISH_REMOVAL;
            if (PremiumFeatureFreeTrialUtils.isPremiumRequired(state, mode, isBeautyModeEnabled(mode))) {
                premiumModes.add(mode);
            }
        }
        if (EyeBagFeature.hasCloudQuota()) {
            BeautyMode mode = BeautyMode.EYE_BAG_REMOVAL;
            if (PremiumFeatureFreeTrialUtils.isPremiumRequired(state, mode, isBeautyModeEnabled(mode))) {
                premiumModes.add(mode);
            }
        }

        if (ShineFeature.hasCloudQuota()) {
            BeautyMode mode = BeautyMode.SHINE_REMOVAL;
            if (PremiumFeatureFreeTrialUtils.isPremiumRequired(state, mode, isBeautyModeEnabled(mode))) {
                premiumModes.add(mode);
            }
        }

        if (PoreRemovalFeature.hasCloudQuota()) {
            BeautyMode mode = BeautyMode.PORE_REMOVAL;
            if (PremiumFeatureFreeTrialUtils.isPremiumRequired(state, mode, isBeautyModeEnabled(mode))) {
                premiumModes.add(mode);
            }
        }

        if (EyelashFeature.isEnabled()) {
            BeautyMode mode = BeautyMode.EYE_LASHES;
            if (PremiumFeatureFreeTrialUtils.isPremiumRequired(state, mode, isBeautyModeEnabled(mode))) {
                premiumModes.add(mode);
            }
        }

        if (EyelinerFeature.isEnabled()) {
            BeautyMode mode = BeautyMode.EYE_LINES;
            if (PremiumFeatureFreeTrialUtils.isPremiumRequired(state, mode, isBeautyModeEnabled(mode))) {
                premiumModes.add(mode);
            }
        }

        if (EyebrowFeature.isEnabled()) {
            BeautyMode mode = BeautyMode.EYE_BROW;
            if (PremiumFeatureFreeTrialUtils.isPremiumRequired(state, mode, isBeautyModeEnabled(mode))) {
                premiumModes.add(mode);
            }
        }

        if (PeltaRelTrialUtils.isTrialEligibleWithQuota()) {
            BeautyMode mode = BeautyMode.HAIR_DYE;
            if (PremiumFeatureFreeTrialUtils.isPremiumRequired(state, mode, isBeautyModeEnabled(mode))) {
                premiumModes.add(mode);
            }
        }
        // Only one of lip plumper / lip wrinkle is checked, the plumper first.
        if (PremiumFeatureFreeTrialUtils.isModeApplied(state, BeautyMode.LIP_PLUMPER, false)) {
            final BeautyMode MODE_TO_CHECK = BeautyMode.LIP_PLUMPER;
            if (LipPlumperFeature.isEnabled() && PremiumFeatureFreeTrialUtils.isPremiumRequired(state, MODE_TO_CHECK, isBeautyModeEnabled(MODE_TO_CHECK))) {
                premiumModes.add(MODE_TO_CHECK);
            }
        } else {
            final BeautyMode MODE_TO_CHECK = BeautyMode.LIP_WRINKLE;
            // Lip wrinkle is gated by the lip plumper switch too, not by a switch of its own.
            if (PremiumFeatureFreeTrialUtils.isModeApplied(state, MODE_TO_CHECK, false) && LipPlumperFeature.isEnabled()
                    && PremiumFeatureFreeTrialUtils.isPremiumRequired(state, MODE_TO_CHECK, isBeautyModeEnabled(MODE_TO_CHECK))) {
                premiumModes.add(MODE_TO_CHECK);
            }
        }
        // Only the first applied wrinkle mode is checked.
        if (PremiumFeatureFreeTrialUtils.isModeApplied(state, BeautyMode.WRINKLE_REMOVAL, false)) {
            final boolean USE_ALL_WRINKLE = WrinkleRemovalFeature.isEnabled();

            BeautyMode MODE_TO_CHECK = BeautyMode.WRINKLE_REMOVAL;
            if (USE_ALL_WRINKLE && PremiumFeatureFreeTrialUtils.isPremiumRequired(state, MODE_TO_CHECK, isBeautyModeEnabled(MODE_TO_CHECK))) {
                premiumModes.add(MODE_TO_CHECK);
            }
        } else {
            boolean USE_ALL_WRINKLE = false;
            if (PremiumFeatureFreeTrialUtils.isModeApplied(state, BeautyMode.FOREHEAD_LINES, false)) {
                USE_ALL_WRINKLE = WrinkleRemovalFeature.isEnabled();

                BeautyMode MODE_TO_CHECK = BeautyMode.FOREHEAD_LINES;
                if (USE_ALL_WRINKLE && PremiumFeatureFreeTrialUtils.isPremiumRequired(state, MODE_TO_CHECK, isBeautyModeEnabled(MODE_TO_CHECK))) {
                    premiumModes.add(MODE_TO_CHECK);
                }
            } else if (PremiumFeatureFreeTrialUtils.isModeApplied(state, BeautyMode.EYE_WRINKLES, false)) {
                USE_ALL_WRINKLE = WrinkleRemovalFeature.isEnabled();

                BeautyMode MODE_TO_CHECK = BeautyMode.EYE_WRINKLES;
                if (USE_ALL_WRINKLE && PremiumFeatureFreeTrialUtils.isPremiumRequired(state, MODE_TO_CHECK, isBeautyModeEnabled(MODE_TO_CHECK))) {
                    premiumModes.add(MODE_TO_CHECK);
                }
            } else if (PremiumFeatureFreeTrialUtils.isModeApplied(state, BeautyMode.NASOLABIAL_FOLDS, false)) {
                USE_ALL_WRINKLE = WrinkleRemovalFeature.isEnabled();

                BeautyMode MODE_TO_CHECK = BeautyMode.NASOLABIAL_FOLDS;
                if (USE_ALL_WRINKLE && PremiumFeatureFreeTrialUtils.isPremiumRequired(state, MODE_TO_CHECK, isBeautyModeEnabled(MODE_TO_CHECK))) {
                    premiumModes.add(MODE_TO_CHECK);
                }
            }
        }

        // A custom look drops the excluded modes after all checks, so that set always wins over
        // any rule above.
        if (IAPUtils.isCustomLook(state)) {
            premiumModes.removeAll(IAPUtils.originalLookExcludedModes);
        }
        return premiumModes;
    }

    public void hideBarrier() {
        if (this.barrierView != null) {
            this.barrierView.setVisibility(View.GONE);
        }
    }

    public final boolean canShowPremiumPrompt(MakeupState state) {
        // A premium look shows the prompt only when it does not also need a promotion.
        return state.isPremiumLook() && !EditViewActivity.needsPromotion(state);
    }

    public final Unit onTemplateDownloadFinished(PanelView panelView, Boolean success) {
        // Both the panel close and the error dialog are posted to the UI thread, since this
        // callback may arrive from another thread.
        runOnUiThread(panelView::close);
        if (!success) {
            EditViewActivity activity = this;
            runOnUiThread(() -> activity.showErrorDialog());
        }
        // The extra is removed on both success and failure, so the template is not processed again
        // when the intent is reused.
        getIntent().removeExtra("EXTRA_KEY_DOWNLOADED_TEMPLATE");
        return Unit.INSTANCE;
    }

    public void closeBusySession() {
        BusySession session = this.activeEditor;
        if (session != null) {
            session.close();
            this.activeEditor = null;
        }
        // The busy flag is cleared and controls shown even when no session was open.
        this.isBusyShown = false;
        this.showEditorControls();
    }

    /** A saved look was renamed in the detail dialog (TitleEditCallback): the looks bar redraws its rows, so the new title shows. */
    public final void onLookTitleChanged(String lookKey) {
        if (makeupLooksToolbar != null) {
            makeupLooksToolbar.refreshItems();
        }
    }

    /** The top bar's controls take taps again (handleBackPress turns them off before it leaves). */
    public final void showEditorControls() {
        if (this.topToolBar != null) {
            this.topToolBar.setControlsEnabled(Boolean.TRUE);
        }
    }

    public final void saveAiRemovalResult(String savedPath) {
        Log.debug("EditViewActivity", "saveAiRemovalResultToGlobalHistory, path: " + savedPath);
        AiRemovalHelper.Companion.detectFaceAndSaveGlobalState(this, savedPath);
    }

    public boolean showBeardPanel(ImageBufferWrapper wrapper) {
        // The room's face scale reads the shown image from the preview slot, as the removal and slim rooms keep it.
        keepShownImageForRoom();
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        // Low-end devices skip the slide animation.
        if (!ABTestController.isLowEndDevice()) {
            transaction.setCustomAnimations(R.anim.enter_from_bottom, R.anim.exit_to_bottom);
        }
        transaction.replace(R.id.animationRoomLayout, new BeardFragment(wrapper), "BEARD_FRAGMENT");
        transaction.commitAllowingStateLoss();
        this.fadeOutFaq();
        final EditViewActivity activity = this;
        // The toolbar update is posted so it runs after the fragment transaction has been
        // committed and laid out.
        this.getWindow().getDecorView().post(() -> activity.updateToolbarVisibility());
        return true;
    }

    public final void subscribeTopToolbar() {
        final EditViewActivity activity = this;
        this.addDisposable(TopToolBar.observePanelVisibility().subscribe(
                visible -> activity.setPanelVisible(visible),
                ErrorHandler.DEFAULT));
    }

    @Override
    public void onPanelStateChanged(final EditingSessionPanel.CloseListener itemListener) {
        View untypedView = this.collectionText;
        if (untypedView == null) {
            return;
        }
        // NO_OP counts as no listener, so the collection text stays visible for it.
        if (itemListener != null && itemListener != EditingSessionPanel.CloseListener.NO_OP) {
            untypedView.setVisibility(View.GONE);
        } else {
            untypedView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void handleBackPress() {
        // Back is handled by the topmost open overlay first, in this order: animated effect, body
        // tuner, slim, removal panel, share layout; each one returns after closing itself.
        final Fragment animatedFragment = this.getSupportFragmentManager().findFragmentByTag("AnimatedEffectDialog");
        if (animatedFragment != null) {
            ((AnimationFragment) animatedFragment).resetPanel();

            this.getSupportFragmentManager().beginTransaction().remove(animatedFragment).commitAllowingStateLoss();

            StatusManager.getInstance().setBeautyMode(BeautyMode.UNDEFINED);
            this.showDefaultPanels();
            this.refreshSubscriptionReminder();
            return;
        }
        final Fragment bodyTunerFragment = this.getSupportFragmentManager().findFragmentByTag("BodyTunerFragment");
        if (bodyTunerFragment != null) {
            ((BodyTunerFragment) bodyTunerFragment).resetPanel();
            FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
            if (!ABTestController.isLowEndDevice()) {
                transaction.setCustomAnimations(R.anim.enter_from_bottom, R.anim.exit_to_bottom_slow);
            }
            transaction.remove(bodyTunerFragment).commitAllowingStateLoss();
            final EditViewActivity activity = this;
            this.getWindow().getDecorView().post(() -> activity.updateToolbarVisibility());

            StatusManager.getInstance().setBeautyMode(BeautyMode.UNDEFINED);
            this.showDefaultPanels();
            this.refreshImageState();
            // The static feature name is cleared so the next body tuner panel does not reuse it.
            BodyTunerSingleLayerPanel.featureName = "";
            this.resetToolbarState();
            this.refreshSubscriptionReminder();
            return;
        }

        final Fragment slimFragment = this.getSupportFragmentManager().findFragmentByTag("SlimFragment");
        if (slimFragment != null) {
            FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
            if (!ABTestController.isLowEndDevice()) {
                transaction.setCustomAnimations(R.anim.enter_from_bottom, R.anim.exit_to_bottom_slow);
            }
            transaction.remove(slimFragment).commitAllowingStateLoss();
            StatusManager.getInstance().setBeautyMode(BeautyMode.UNDEFINED);
            this.showDefaultPanels();
            this.refreshImageState();
            this.resetToolbarState();
            this.refreshSubscriptionReminder();
            return;
        }

        final Fragment removalPanelFragment = this.getSupportFragmentManager().findFragmentByTag("RemovalPanel");
        if (removalPanelFragment instanceof RemovalPanel) {
            final RemovalPanel panel = (RemovalPanel) removalPanelFragment;
            // While removal is disabled, back is swallowed instead of falling through to leaving
            // the editor.
            if (!panel.isRemovalEnabled()) {
                return;
            }
            panel.exitEdit();
            return;
        }
        View shareLayout = this.findViewById(R.id.shareLookLayout);
        if (shareLayout != null && shareLayout.getVisibility() == View.VISIBLE) {
            shareLayout.setVisibility(View.GONE);
            return;
        }
        // When paused, the base class handles back; while saving or with legacy mode off, back is
        // ignored.
        if (this.isPaused2) {
            super.handleBackPress();
            return;
        }
        if (this.isSaving) {
            return;
        }
        if (!StatusManager.getInstance().isLegacyEnabled()) {
            return;
        }
        // A shown watermark bar takes the back key (closeWatermark) unless it asked for the back itself.
        if (this.isFragmentVisible()) {
            this.fineTuneToolBar.closePanel();
        } else if (!this.watermarkToolbar.isVisible() || this.watermarkToolbar.consumeBackRequested()) {
            if (this.hasBeautyAgentTarget()) {
                Log.debug("EditViewActivity", "[BackTrace] consumed by beautyAgentCancelAndReturn");
                this.handleBackNavigation();
                return;
            }
            if (this.tryLockBack()) {
                return;
            }
            if (this.topToolBar != null) {
                // Controls are disabled before the leave dialog or exit, so a second tap cannot
                // trigger it twice.
                this.topToolBar.setControlsEnabled(Boolean.FALSE);
            }
            final long imageId = StatusManager.getInstance().getImageId();
            final SessionManager manager = StatusManager.getInstance().getOrCreateSession(imageId);
            // Unsaved changes outside a tutorial ask for confirmation; otherwise the saved session
            // is deleted before leaving, so it is not restored later.
            if (this.getTutorialPanel() == null && manager.canUndo()) {
                this.showLeaveConfirmDialog(null);
            } else {
                SessionRestoreUtil.deleteSession();
                this.navigateBack();
            }
        } else {
            this.watermarkToolbar.closeWatermark();
        }
    }

    public final void removeFaceContourPanel() {
        // Removing the handler first keeps the contour mode from being tracked after the panel is
        // cleared.
        this.modeHandlers.remove(BeautyMode.FACE_CONTOUR);
        if (this.getFeaturePanel() instanceof FaceContourPanel) {
            ((FaceContourPanel) this.getFeaturePanel()).clearContour();
        }
    }

    @Nullable
    public final Bitmap getLiveMakeupBitmap() {
        // The settings for hair dye are cast to BoolPairState; any other type stored for that mode
        // would throw here.
        BoolPairState state = (BoolPairState) this.getModeHandler(BeautyMode.HAIR_DYE);
        Bitmap compareBitmap = LiveMakeupCtrl.getHairMaskBitmap();
        if (state != null && EditViewActivity.BoolPairState.getFirst(state) && compareBitmap != null) {
            // A copy is returned, so callers may recycle it without touching the live mask.
            return Bitmap.createBitmap(compareBitmap);
        }
        return null;
    }
    public boolean processing;
    public EditCache editCache;
    // When set, the activity was not initialized and lifecycle callbacks only call super.
    public boolean skipLifecycle;
    public boolean initialized = false;
    public long customImageId = -1L;

    public interface ViewerVisibilityListener {
        void onViewerHidden();

        void onViewerShown();
    }

    public interface CompletionListener {
        void onComplete();
    }

    /**
     * Each view's visibility is recorded before it is hidden so it can be restored from
     * hiddenViewVisibilities after the capture.
     */
    public final void hideViewsForCapture() {
        View view = findViewById(R.id.EditViewComparePanel);
        if (view != null) {
            hiddenViewVisibilities.put(view, view.getVisibility());
            view.setVisibility(View.INVISIBLE);
        }

        if (bottomMaskView != null) {
            hiddenViewVisibilities.put(bottomMaskView, bottomMaskView.getVisibility());
            bottomMaskView.setVisibility(View.INVISIBLE);
        }

        if (animationView != null) {
            hiddenViewVisibilities.put(animationView, animationView.getVisibility());
            animationView.setVisibility(View.INVISIBLE);
        }

        if (bottomImage != null) {
            hiddenViewVisibilities.put(bottomImage, bottomImage.getVisibility());
            setBottomImageVisible(false);
        }

        if (topToolBar != null) {
            // The top toolbar's prior visibility is not recorded, so restoring from the map will
            // not bring it back.
            topToolBar.setToolbarVisibility(View.INVISIBLE);
        }

        if (isLooksToolbarActive()) {
            resetLookToolbar();
        }

        if (isAnimationRoomShown()) {
            View animationRoom = findViewById(R.id.animationRoomLayout);
            hiddenViewVisibilities.put(animationRoom, animationRoom.getVisibility());
            animationRoom.setVisibility(View.INVISIBLE);
        }

        // The beauty mode is captured before the cross-promotion banner is hidden.
        currentBeautyMode = StatusManager.getSharedInstance().getBeautyMode();
        CrossPromotionBannerHelper.hideBanner();

        // The FAQ entry and the menu toolbar exist only in test group B.
        if (AbTestManager.isGroupB()) {
            View lobbyFaq = findViewById(R.id.lobby_relayout_faq);
            if (lobbyFaq != null) {
                hiddenViewVisibilities.put(lobbyFaq, lobbyFaq.getVisibility());
                lobbyFaq.setVisibility(View.INVISIBLE);
            }
            Fragment menuFragment = menuToolbar;
            if (menuFragment != null && menuFragment.getView() != null) {
                hiddenViewVisibilities.put(menuToolbar.getView(), menuToolbar.getView().getVisibility());
                setMakeupMenuVisible(false);
            }
        }
    }

    public final boolean isProcessing() {
        return isProcessing;
    }

    public final SingleSource<Long> loadImage(Uri uri, String filePath) {
        // A content URI without a file path is imported through the resolver; failures go to
        // showDecodeFailedMessage.
        if (TextUtils.isEmpty(filePath) && "content".equals(uri.getScheme())) {
            return loadImageFromUriAsync(uri, this::showDecodeFailedMessage);
        }
        // A cached image takes priority over loading by URI or path.
        if (hasCachedImage()) {
            return loadCachedImageId();
        }
        return loadImageIdAsync(uri, filePath);
    }

    public final void restoreSession(PanelView focusMapFrg) {
        SessionRestoreUtil.restoreSession(result -> onDownloadDone(focusMapFrg, result));
    }

    public void scheduleCloseTimeout() {
        // The busy indicator and the delayed close both use 10000 ms, so the indicator is always
        // closed after at most ten seconds even if nothing else closes it.
        Globals.postDelayed((busySession = showBusyIndicator(10000L, 0))::close, 10000L);
    }

    public final void saveAiReplaceResultToHistory(String resultPath) {
        Log.debug("EditViewActivity", "saveAiReplaceResultToGlobalHistory, path: " + resultPath);
        AIReplaceHelper.Companion.detectFaceAndSaveGlobalState(this, resultPath);
    }

    /**
     * Runs "action" at once while memory dumping is enabled, otherwise after the consent dialog.
     */
    public final void runAfterMemoryCheck(Runnable action) {
        if (MemoryDumper.INSTANCE.isEnabled()) {
            action.run();
            return;
        }
        memoryChecker.show(this, new BipaDialogPresenter(this, new BipaDialogCallback() {
            @Override
            public void onDismiss() {
                action.run();
            }

            @Override
            public void onCancel() {
                EditViewActivity.this.finish();
            }

            @Override
            public void onAgree() {
                action.run();
            }
        }));
    }

    public void setBottomMargin(int bottomMargin) {
        View view = bottomImage;
        if (view != null) {
            // This assumes bottomImage sits in a RelativeLayout; other parent params would make
            // the cast throw.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
            params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, bottomMargin);
            bottomImage.setLayoutParams(params);
        }
    }

    public final void clearSelectedModes() {
        beautyModes.clear();
    }

    public long getCustomImageId() {
        return customImageId;
    }

    /**
     * With dispatch set to false, only the viewer's visibility changes and the listener is not
     * told.
     */
    public void setViewerHidden(boolean hide, boolean dispatch) {
        int vis = hide ? View.INVISIBLE : View.VISIBLE;
        findViewById(R.id.viewerLayout).setVisibility(vis);

        ActionListener listener = callbackListener;
        // At most one listener is notified, and only when dispatch is set.
        if (listener != null && dispatch) {
            if (hide) {
                listener.onPointerDown();
            } else {
                listener.onHide();
            }
        }
    }

    public final boolean hasSlimFragment() {
        return getSupportFragmentManager().findFragmentByTag("SlimFragment") != null;
    }

    public final void loadSession(Runnable runnable, Long imageIdTemp) {
        // An id of -1 is reported as an invalid image, yet it is still stored and face scanning
        // still starts.
        if (imageIdTemp.longValue() == -1L) {
            showDecodeFailedMessage();
        }
        ignoreFocus = false;
        // The image id is tagged with this class's process-wide INSTANCE_ID as its owner.
        StatusManager.getSharedInstance().setImageIdWithOwner(imageIdTemp, INSTANCE_ID);
        // The runnable is kept so it can run after startFaceScan, which is posted to the main
        // thread rather than called directly.
        this.pendingRunnable = runnable;
        PfCommon.postToMainThread(this::startFaceScan);
    }

    public final ListenableFuture saveImageToSession(List usedEffectSkuMetadata, ImageStateInfo sourceImageInfo,
            ColorDistanceUnit.ColorGroup colorGroup, boolean file, SessionManager.RemoveType removeType,
            ImageBufferWrapper imageBufferWrapper) {
        Log.verbose("EditViewActivity", "Finish get image and save to global session");
        SessionState dataEditCenter = StatusManager.getSharedInstance().getCurrentSession().getCurrentState();
        PremiumFeatureFreeTrialUtils.applyFreeTrial(usedEffectSkuMetadata, dataEditCenter);
        // When there is no data edit center, the session feature label is null.
        String sessionFeature = dataEditCenter == null ? null : dataEditCenter.getLabel();
        return StatusManager.getSharedInstance().saveImageStateWithOptions(sourceImageInfo, imageBufferWrapper, executor,
                colorGroup, usedEffectSkuMetadata, file, sessionFeature, removeType);
    }

    public final void launchSplashForResult() {
        // Nothing happens when the activity is finishing or destroyed; beginInitialization is
        // saved with the instance state.
        if (ConditionalGuards.isActivityAlive(this)) {
            beginInitialization = true;
            Intent intent = new Intent(this, SplashActivityForResult.class);
            if (BaseFragmentActivity.Support.isSpecialMode()) {
                intent.putExtra("LEAVE_SPECIAL_MODE", true);
            }
            startActivityForResult(intent, 31715);
        }
    }

    public final void saveAiRetakeResultToHistory(String resultPath) {
        Log.debug("EditViewActivity", "saveAiRetakeResultToGlobalHistory, path: " + resultPath);
        AiRetakeHelper.Companion.saveToGlobalHistory(this, resultPath);
    }

    public boolean showBodyTuner() {
        // On low-performance devices the slide animations are skipped.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (!ABTestController.isLowEndDevice()) {
            ft.setCustomAnimations(R.anim.enter_from_bottom, R.anim.exit_to_bottom);
        }
        ft.replace(R.id.animationRoomLayout, new BodyTunerFragment(), "BodyTunerFragment");
        ft.commitAllowingStateLoss();
        fadeOutFaq();
        // The toolbar update is posted to the decor view so it runs after the fragment transaction
        // has been applied.
        getWindow().getDecorView().post(this::updateToolbarVisibility);
        return true;
    }

    @UiThread
    public Completable createLoadSubscription() {
        return FutureConverter
                .toSingle(getPanZoomView().getReadyFuture(), CallingThread.MAIN)
                .doFinally(this::updateConcealerViewer)
                .ignoreElement();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (skipLifecycle) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);

        Log.debug("EditViewActivity", "requestCode:" + Integer.toHexString(requestCode) + ", resultCode: " + Integer.toHexString(resultCode));

        // Request code 31715 is the one launchSplashForResult uses; any result other than OK
        // starts the splash again.
        if (requestCode == 31715) {
            if (resultCode == Activity.RESULT_OK) {
                runAfterMemoryCheck(() -> requestPhotoPermission(this::resetFeatureState));
            } else {
                launchSplashForResult();
            }
        } else {
            // 123456 is handed to the top toolbar and returns at once, so it never reaches the
            // branches below.
            if (requestCode == 123456) {
                if (topToolBar != null) {
                    topToolBar.onActivityResult(requestCode, resultCode, data);
                    return;
                }
            }
            if (requestCode == 12345) {
                if (makeupLooksToolbar != null) makeupLooksToolbar.onActivityResult(requestCode, resultCode, data);
            } else if (requestCode == 543) {
                // The assignment inside the condition updates customImageId even when no
                // background panel is open; -1 means no image was picked.
                if (data != null && (customImageId = data.getLongExtra("CUSTOM_IMAGE_ID", -1L)) != -1L) {
                    EditingSessionPanel panel = getFeaturePanel();
                    if (panel instanceof BackgroundPanel) {
                        // The flag is true when the stored custom background timestamp falls on
                        // today.
                        customBackgroundFlag = !StoreAppUtils.isNotToday(PreferenceHelper.getCustomBackgroundTimestamp());
                        addDisposable(Completable.fromRunnable(() -> resumeFeaturePanel(panel))
                                .subscribeOn(Schedulers.io())
                                .andThen(((BackgroundPanel) panel).getPageObservable())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(this::checkPremiumPrompt, EditViewActivity::logEmptyError)
                        );
                    }
                }
                Log.debug("EditViewActivity", "custom background imageId: " + customImageId);
            }
        }
    }

    @Override
    @SuppressLint("CheckResult")
    public void onCreate(Bundle savedInstanceState) {
        // SDK configuration is queued on the beautifier scheduler before the Venus module check,
        // so it runs even when the rest of onCreate is skipped.
        Completable configure = Completable.fromRunnable(() -> configureSdk()).subscribeOn(BeautifierManager.getInstance().getScheduler());
        Action emptyAction = Functions.EMPTY_ACTION;
        Consumer<Throwable> errorConsumer = ErrorHandler.DEFAULT;
        addDisposable(configure.subscribe(emptyAction, errorConsumer));

        // When the Venus module is not ready, skipLifecycle is set and every later lifecycle
        // callback only forwards to super, because none of the fields below were set up.
        boolean inSplash = SplashActivity.waitForVenusModule(this);
        skipLifecycle = !inSplash;
        if (!inSplash) {
            // The saved state is dropped here and below, so fragments are never restored by the
            // framework; restoration goes through onRestoreInstanceState and the status manager
            // instead.
            super.onCreate(null);
            return;
        }

        Log.debugWithThrowable("EditViewActivity", "onCreate instance=" + System.identityHashCode(this), new NotAnError());

        initOnCreate();
        ValsaVelEventHelper.INSTANCE.resetApplied();
        super.onCreate(null);

        // A single worker with an unbounded queue runs session saves one at a time in submission
        // order; the discard policy only applies once the pool is shut down.
        executor = new ThreadPool(1, 1, 0L, TimeUnit.SECONDS, new LinkedBlockingQueue(),
                new ThreadFactoryBuilder().setName("EDIT_VIEW_EXECUTOR").setPriority(10).build(),
                new ThreadPoolExecutor.DiscardPolicy(), getSupportFragmentManager());
        setLayoutForMode();
        initEditSession();
        // The viewer's holder is read by a subclass's initViews (configureViewer), checkPermissionsThenStart and
        // onResume, before initEditView runs.
        initBottomToolbarManager();
        initViews();

        Glide.with(this);

        // The splash result is handled in onActivityResult under request code 31715, which
        // relaunches the splash until it returns RESULT_OK.
        if (SplashActivity.shouldSuspendInitialization()) {
            launchSplashForResult();
        }
        runAfterMemoryCheck(() -> checkPermissionsThenStart(savedInstanceState));

        new NoticeTextHelper(this);

        if (PackageUtils.isYmk()) {
            queryPromoteContent();
        }

        // The Clair model is loaded at most once per process through the ModelLoader flag; any
        // other setting prepares the SOD model instead.
        if (PreferenceHelper.readStringChecked("DETECT_MODEL_SETTING", AiDetectModel.Default.toString()).equals(AiDetectModel.Clair.toString())) {
            if (!ModelLoader.isInitialized()) {
                ModelLoader.setInitialized(true);
                ModelLoader.initModel().doFinally(() -> disableAutoSave()).subscribe(Functions.emptyConsumer(), error -> onModelInitError(error));
            }
        } else {
            SodModelLoader.prepareSodModel();
        }

        // Unless it is to be kept, the deepLab cache entry is cleared so a new edit session does
        // not reuse a previous segmentation.
        if (!shouldKeepDeepLabCache()) {
            CacheImageStore.INSTANCE.clearCacheAsync("deepLabCache", null);
        }

        clearAppCaches();

        logEditViewState("onCreate end");
        Log.debug("EditViewActivity", "onCreate end");
        refreshFreeTrialModes();

        addDisposable(EffectNameResolver.sync().subscribe(emptyAction, errorConsumer));
        addDisposable(BackgroundHelper.sync().subscribe(emptyAction, errorConsumer));
        BodyTunerModelLoader.deleteModelAsync();
        BodyTunerModelLoader.prepareModel();

        StorageCleaner.clean();
        ContentAwareFill.getInstance().startAsyncFill();

        PremiumFeatureFreeTrialUtils.refreshTrialStatus();

        FeatureFlags.init();
        EngineLifecycle.getInstance().onEditViewCreated();

        PreferenceHelper.incrementEditViewEnterCount();

        showMinerixDebug();
    }

    @Override
    public void onDestroy() {
        if (skipLifecycle) {
            super.onDestroy();
            return;
        }
        // Skipped when the activity was never initialized, since none of the resources released
        // below exist then.
        CLFlurryAgentHelper.setCurrentActivity(null);

        Log.debugWithThrowable("EditViewActivity", "onDestroy instance=" + System.identityHashCode(this), new NotAnError());

        if (bottomToolbarManager != null) {
            bottomToolbarManager.release();
        }

        EngineLifecycle.getInstance().onEditViewDestroyed();
        addDisposable(Completable.fromAction(() -> VenusHelper.clearCache()).subscribeOn(BeautifierManager.getInstance().getScheduler()).subscribe());

        resetViews();
        unregisterStatusListeners();

        // The global EditView slot is cleared only if it still points at this instance, so a newer
        // instance registered in the meantime is left in place.
        if (Globals.getInstance().getActivity(Globals.ActivityType.EditView) == this) {
            Globals.getInstance().setActivity(Globals.ActivityType.EditView, null);
        }

        if (adController != null) {
            adController.release(this);
        }

        ActivityImageLoader imageManager = ActivityImageLoader.getManager(this);
        imageManager.clearMemory();
        imageManager.shutdown();
        ActivityImageLoader.removeManager(this);
        if (fineTuneToolBar != null) {
            fineTuneToolBar.detach(this);
        }
        // The cached bitmap is recycled and dropped so its pixel memory is freed with the activity
        // rather than waiting for collection.
        if (cachedBitmap != null) {
            cachedBitmap.recycle();
            cachedBitmap = null;
        }
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (skipLifecycle) {
            super.onNewIntent(intent);
            return;
        }
        super.onNewIntent(intent);

        Log.debug("EditViewActivity", "onNewIntent intent=" + intent + ", bundle=" + intent.getExtras());

        // The two callbacks both take the intent; which one runs depends on the result of the
        // photo-picker permission check.
        permissionHint.checkPermissions(
                this,
                getLifecycle(),
                PermissionHint.Type.PHOTO_PICKER,
                requiredPermissions,
                Collections.emptyList(),
                () -> handleIntent(intent),
                () -> onNewIntentPermissionsGranted(intent));
    }

    @Override
    public void onPause() {
        if (skipLifecycle) {
            super.onPause();
            return;
        }
        pauseEditing();
        logEditViewState("onPause");
        super.onPause();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (skipLifecycle) {
            super.onRestoreInstanceState(savedInstanceState);
            return;
        }
        super.onRestoreInstanceState(savedInstanceState);
        long imageId = StatusManager.getSharedInstance().getImageId();
        // Saved ids are applied only when the current id is not a reserved one, so a live reserved
        // image is not overwritten by stale saved state.
        if (!ImageIdValidator.isReserved(imageId) && !ViewEngine.ImageIdCheck.isValid(imageId)) {
            long saveId = savedInstanceState.getLong("StatusManager:image.id", -1L);
            // -1 is the "nothing saved" default and leaves the current image id alone.
            if (saveId != -1L) {
                StatusManager.getSharedInstance().setImageIdWithOwner(saveId, INSTANCE_ID);
            }

            boolean fromCamera = savedInstanceState.getBoolean("IS_FROM_CAMERA", false);
            Log.debug("EditViewActivity", "onRestoreInstanceState setIntentFromCamera to " + fromCamera);
            StatusManager.getSharedInstance().setIntentFromCamera(fromCamera);

            boolean showBackToCamera = savedInstanceState.getBoolean("IS_SHOW_BACK_TO_CAMERA", false);
            StatusManager.getSharedInstance().setShowBackToCamera(showBackToCamera);
        }
    }

    @Override
    public void onResume() {
        if (skipLifecycle) {
            super.onResume();
            return;
        }
        if (isBeautyAgentWithoutType()) {
            hasPendingState = false;
        }

        // bottomToolbarManager is dereferenced without a null check, so it must be set during
        // initialization before the first resume.
        bottomToolbarManager.resume();

        super.onResume();
        logEditViewState("onResume");
        clearGlobalCallback();

        SessionTracker.notifyResume();
        // With pending commit edits the session work runs at once; otherwise it waits for the
        // first session-ready signal.
        if (BeautifierCommitHelper.hasLastCommitEdits()) {
            doAfterSessionInitialized();
        } else {
            addDisposable(
                    observeBoolSubject()
                            .distinctUntilChanged()
                            .subscribe(this::onSessionReadyResult, this::onResumeFailed));
        }
        updateToolbarVisibility();
        isPendingExit = false;

        // When a renewal reminder is due, the last request time is reset to 0 so the subscription
        // refresh below is not skipped as recent.
        if (IAPInfo.getInstance().hasPurchased() && SubscriptionReminderHelper.isRenewalReminderDue()) {
            refreshPremiumState();

            String skuId = IAPPrefHelper.getPurchaseSubscribedId();
            if (skuId != null && !skuId.isEmpty()) {
                IAPPrefHelper.setSubscriptionDataLastRequestTime(0L);
                IAPInfo.getInstance().fetchSubscriptionData(null, skuId, this::onSubscriptionRefreshed);
            }
        } else {
            refreshPremiumState();
        }
        Log.debug("EditViewActivity", "onResume end");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (skipLifecycle) {
            super.onSaveInstanceState(outState);
            return;
        }
        super.onSaveInstanceState(outState);
        outState.putBoolean("IS_SHOW_BACK_TO_CAMERA", StatusManager.getSharedInstance().isShowBackToCamera());
        // The value stored under "IS_NO_FACE" is isReadyToSave.
        outState.putBoolean("IS_NO_FACE", isReadyToSave);
        outState.putBoolean("IS_FROM_CAMERA", StatusManager.getSharedInstance().isIntentFromCamera());
        outState.putBoolean("IS_EFFECT_FLATTENED", isEffectFlattened());
        outState.putBoolean("HairCamMode", isHairCamMode());
        outState.putBoolean("BEGIN_INITIALIZATION", beginInitialization);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.debug("EditViewActivity", "onStart end");
    }

    @Override
    public void onTopResumedActivityChanged(boolean isTopResumedActivity) {
        // Only on Android 10 (API 29), and only once the splash, permission and consent steps are
        // all done, does regaining top-resumed focus reload the session.
        if (isTopResumedActivity
                && Build.VERSION.SDK_INT == Build.VERSION_CODES.Q
                && !SplashActivity.shouldSuspendInitialization()
                && PermissionRequest.hasAllPermissions(this, requiredPermissions)
                && (!memoryChecker.shouldShowConsent() || MemoryDumper.INSTANCE.isEnabled())) {
            if (BeautifierCommitHelper.hasLastCommitEdits()) {
                reloadSession();
            } else {
                addDisposable(
                        observeBoolSubject()
                                .distinctUntilChanged()
                                .subscribe(this::reloadAfterResult, this::handleTopResumedError)
                );
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.debug("EditViewActivity", "onWindowFocusChanged hasFocus=" + hasFocus);
        super.onWindowFocusChanged(hasFocus);

        Log.debug("EditViewActivity", "onWindowFocusChanged end");
    }

    public final void dismissDialogFragments(List<String> dialogs) {
        for (String tag : dialogs) {
            BaseDialogFragment dlg = (BaseDialogFragment) getSupportFragmentManager().findFragmentByTag(tag);
            // Tags with no fragment or with a hidden dialog are skipped; the cast assumes every
            // fragment found is a BaseDialogFragment.
            if (dlg != null && dlg.isVisible()) {
                dlg.dismiss();
            }
        }
    }

    /**
     * Reads an intensity from the intent extras or the data URI query, clamped to 0..100.
     */
    @Nullable
    public final Integer getIntensityFromIntent(@Nullable Intent intent) {
        // Yields null when the intent is null or intensity is unsupported, when neither source
        // carries a value, or when parsing throws; callers must treat null as "no intensity
        // given".
        if (intent != null && isIntensitySupported()) {
            try {
                // A negative extra, including the -1 default, is not treated as an answer here; it
                // falls through to the data URI query instead.
                if (intent.hasExtra("intensity")) {
                    int intensity = intent.getIntExtra("intensity", -1);
                    if (intensity >= 0) {
                        // Only the upper bound can bite here since intensity is already
                        // non-negative, e.g. 250 becomes 100 and 40 stays 40.
                        return Math.max(0, Math.min(100, intensity));
                    }
                }

                Uri uri = intent.getData();
                if (uri != null) {
                    String intensityStr = uri.getQueryParameter("intensity");
                    if (!TextUtils.isEmpty(intensityStr)) {
                        // The query value is parsed as a double and rounded before clamping, so
                        // "42.6" gives 43, "-5" gives 0 and "180" gives 100; a non-numeric string
                        // throws and is swallowed below, giving null.
                        return Math.max(0, Math.min(100, (int) Math.round(Double.parseDouble(intensityStr))));
                    }
                }
            } catch (Throwable ignored) {
            }
        }
        return null;
    }
    public TintableImageView mainView;
    public View leftView;
    public View topView;
    public View rightView;
    public int layoutMode;
    public boolean checked;
    public boolean instld;
    public int partTab = 4;
    public int disableTab = 4;
    public int pro = 4;
    public int partApply = 4;
    public int ver = 4;
    public int pendingRequest;

    public void closeFineTune() {
        leftView.setSelected(false);
        GLImageView glImageView = getPanZoomView();
        // Fine-tune mode, face scanning and feature points are turned off only when the pan-zoom
        // view exists. The selection on leftView is cleared regardless.
        if (glImageView != null) {
            glImageView.setFineTuneMode(false);
            setFaceScanningMode(false);
            glImageView.setFeaturePtVisibility(false);
        }
        BeautifySetting beautifySetting = null;
        // getOrCreateSession may still return null, and a session may have no current state. In
        // both cases loadCurrentView receives a null setting.
        SessionManager sessionManager = StatusManager.getInstance().getOrCreateSession(StatusManager.getInstance().getImageId());
        if (sessionManager != null && sessionManager.getCurrentImageState() != null) {
            beautifySetting = sessionManager.getCurrentImageState().getEditState().getBeautifySetting();
        }
        // The view is reloaded before CLOSE is sent to the page controller, so listeners of that
        // event see the restored view.
        loadCurrentView(beautifySetting, hasPendingChanges());
        fineTuneController.publish(FineTunePageController.Source.CLOSE);
    }

    @WorkerThread
    public final boolean isPngImage(long id) {
        PhotoRecord info = MediaStoreHelper.getQueryHelper().getRecord(id);
        // Any missing row or empty file type counts as not PNG. The comparison ignores case, so
        // "PNG" also matches.
        return info != null && !StringUtils.isEmpty(info.getFileType()) && "png".equalsIgnoreCase(info.getFileType());
    }

    public final void onDecodeError(Throwable throwable) {
        showDecodeFailedMessage();
    }

    public final ImageStateInfo onImageStateChanged(ImageStateInfo imageStateInfo, ImageStateInfo changedState) {
        refreshSessionState();
        checkPremiumAccess(imageStateInfo.getEditState().getMakeupState());
        return changedState;
    }

    public void updateButtonsEnabled(Boolean applyState, Boolean onLeft, Boolean onRight, Boolean onTop) {
        // With a defined beauty mode, mainView is enabled first, but the block below then sets it
        // again from applyState or onLeft. The final state therefore follows those arguments
        // whenever either is non-null.
        if (StatusManager.getInstance().getBeautyMode() != BeautyMode.UNDEFINED) {
            if (mainView != null) {
                mainView.setEnabled(true);
            }
        } else {
            if (mainView != null && applyState != null) {
                mainView.setEnabled(applyState);
            }
        }
        if (topView != null && onLeft != null) {
            topView.setEnabled(onLeft);
        }
        // applyState takes priority over onLeft for mainView. If both are null, mainView keeps
        // whatever the first block left it as.
        if (mainView != null) {
            if (applyState != null) {
                mainView.setEnabled(applyState);
            } else if (onLeft != null) {
                mainView.setEnabled(onLeft);
            }
        }
        if (rightView != null && onRight != null) {
            rightView.setEnabled(onRight);
        }
        if (bottomMaskView != null && onTop != null) {
            bottomMaskView.setEnabled(onTop);
        }
    }

    public final void saveAiSceneResult(String String_path, AbstractMakeupState.AiSceneSetting aiSceneSetting) {
        Log.info("EditViewActivity", "saveAiSceneResultToGlobalHistory, path: " + String_path);
        AiSceneHelper.Companion.detectFaceAndSaveGlobalState(this, String_path, aiSceneSetting);
    }

    public final void showDecodeFailedMessage() {
        showErrorDialog(R.string.Message_Dialog_Decode_File_Failed);
    }

    @UiThread
    public Completable awaitImageViewReady() {
        // The load future is adapted onto the main thread, so updateViewerInfo runs on the UI
        // thread. getPanZoomView must be non-null here.
        return FutureConverter.toSingle(getPanZoomView().getLoadFuture(), CallingThread.MAIN).doFinally(this::updateViewerInfo).ignoreElement();
    }

    public final void dismissOpenDialogs() {
        // References whose dialog has already been collected are skipped. The list is cleared
        // afterwards, so each dialog is dismissed at most once per call.
        for (WeakReference<Dialog> reference : openDialogs) {
            if (reference.get() != null) {
                reference.get().dismiss();
            }
        }
        openDialogs.clear();
    }

    public final Consumer<Object> createDismissConsumer() {
        return new Consumer<Object>() {
            @Override
            public void accept(Object ignored) {
                if (panelStateOf(EditViewActivity.this) != null) {
                    ToolBarViewHolder.slideIn(panelStateOf(EditViewActivity.this), false);
                }
                onSubToolbarHidden(EditViewActivity.this);
            }
        };
    }

    /** Shows (or hides) the looks toolbar and its interaction; hideMakeupLooksToolbar is the hide. */
    public void setToolbarShown(boolean shown) {
        makeupLooksToolbar.setBarVisibility(shown ? View.VISIBLE : View.INVISIBLE);
        setLooksToolbarInteractive(shown);
    }

    public void hideMakeupLooksToolbar() {
        makeupLooksToolbar.setBarVisibility(4);
        setLooksToolbarInteractive(false);
    }

    public final boolean isSwapSettingsOnMirrorDisabled() {
        return getIntent().getBooleanExtra("swap_settings_when_mirror_mode_disabled", false);
    }

    public final SingleSource restoreImageToViewEngine(Boolean isDuringLoading) {
        try {
            Bitmap bitmap = SessionRestoreUtil.loadLatestOriginal();
            ImageBufferWrapper imageBufferWrapper = new ImageBufferWrapper();
            imageBufferWrapper.setBitmap(bitmap);
            // The original buffer is registered under -13 before the null check. A failed load
            // still leaves an entry under that id, holding whatever the wrapper holds for a null
            // bitmap.
            ViewEngine.getInstance().putImageBuffer(-13L, imageBufferWrapper);
            if (bitmap == null) {
                throw new Exception("loadRestoreImageToViewEngine fail");
            }
            // The preview-sized copy goes under -14, and the single returned value carries that
            // id, not -13.
            Bitmap previewBitmap = resizeToPreviewSize(bitmap);
            ImageBufferWrapper previewBufferWrapper = new ImageBufferWrapper();
            previewBufferWrapper.setBitmap(previewBitmap);
            ViewEngine.getInstance().putImageBuffer(-14L, previewBufferWrapper);
            // Both bitmaps are recycled right after being handed to the wrappers. This assumes
            // setBitmap keeps its own copy of the pixels; if it kept a reference, the view engine
            // would hold recycled bitmaps.
            bitmap.recycle();
            previewBitmap.recycle();
            return Single.just(-14L);
        } catch (Throwable thrown) {
            // Checked exceptions, including the null-bitmap one above, are rethrown unchecked so
            // the method can sit inside a stream chain.
            throw com.google.common.base.Throwables.propagate(thrown);
        }
    }

    public final void onSessionStatusChanged(StatusManager m, PhotoRecord r) {
        saveLooks(m, r);
    }

    public void applyVisibilityState(ParamConfig config) {
        // Unlike the other views, mainView is always set to GONE when its field is not -1. The
        // value of config.first is only used as a trigger, not as the visibility.
        if (mainView != null && config.first != -1) {
            mainView.setVisibility(View.GONE);
            partApply = View.GONE;
        }
        if (leftView != null && config.fifth != -1) {
            leftView.setVisibility(config.fifth);
            ver = config.fifth;
        }
        if (topView != null && config.second != -1) {
            topView.setVisibility(config.second);
            partTab = config.second;
        }
        if (rightView != null && config.third != -1) {
            rightView.setVisibility(config.third);
            disableTab = config.third;
        }
        if (bottomMaskView != null && config.fourth != -1) {
            bottomMaskView.setVisibility(config.fourth);
            pro = config.fourth;
        }
        // This runs after the config is applied, so when instld is set it overrides whatever
        // visibility the config gave topView and rightView. Their recorded fields, partTab and
        // disableTab, keep the config values.
        if (instld) {
            if (topView != null) {
                topView.setVisibility(View.GONE);
            }
            if (rightView != null) {
                rightView.setVisibility(View.GONE);
            }
        }
    }

    public final void saveAiTransferResult(String String_path, AbstractMakeupState.AiTransferSetting aiSceneSetting) {
        Log.info("EditViewActivity", "saveAiTransferResultToGlobalHistory, path: " + String_path);
        AiTransferHelper.Companion.detectFaceAndSaveState(this, String_path, aiSceneSetting);
    }

    public final void hideOverlayImage(boolean show, boolean s2) {
        compareImageView.setVisibility(View.INVISIBLE);
    }

    @NonNull
    public final String getModeTitle(@NonNull BeautyMode beautyMode, @NonNull ItemSubType itemSubType, @NonNull String title) {
        // The switch matches the normalized form, so the cases below must stay in that form.
        // Several aliases, such as "eyebrow" and "eyebrows", deliberately map to one title.
        final String key = normalizeKey(title);
        switch (key) {
            case "foundation":
            case "skintone":
                return getString(R.string.beautifier_skin_whiten);
            case "backgroundfilter":
            case "effectfilter":
                return getString(R.string.selfiecam_mode_filters);
            case "ailighting":
                return getString(R.string.makeup_mode_ai_lighting);
            case "almeza":
            case "eyecolor":
                return getString(R.string.beautifier_eye_contact);
            case "eyebrows":
            case "eyebrow":
                return getString(R.string.beautifier_eye_brow);
            case "eyeliner":
            case "eyeline":
                return getString(R.string.beautifier_eye_lines);
            case "aihairstyle":
                return getString(R.string.beautifier_hair_style);
            case "eyelash":
            case "eyelashes":
                return getString(R.string.beautifier_eye_lashes);
            case "eyelid":
                return getString(R.string.beautifier_eyelid);
            case "skinsmooth":
                return getString(R.string.beautifier_skin_smoothen);
            case "airetake":
                return getString(R.string.makeup_mode_ai_retake);
            case "expansion":
            case "aioutpainting":
                return getString(R.string.makeup_mode_expansion);
            case "beard":
                return getString(R.string.makeup_mode_beard);
            case "blush":
                return getString(R.string.beautifier_complexion);
            case "aireplace":
                return getString(R.string.makeup_mode_ai_replace);
            case "haircolor":
                return getString(R.string.beautifier_hair_color);
            case "faceswap":
                return getString(R.string.makeup_mode_face_swap);
            case "eyeshadow":
                return getString(R.string.beautifier_eye_shadow);
            case "animation":
            case "imagetovideo":
                return getString(R.string.makeup_mode_animation);
            case "lipcolor":
            case "lipstick":
                return getString(R.string.beautifier_lip_stick);
            case "bodytuner":
                return getString(R.string.makeup_mode_body_tuner);
            case "aienhance":
                return getString(R.string.makeup_mode_ai_enhance);
        }
        // Unknown keys fall back to the title of the beauty mode
        switch (beautyMode.ordinal()) {
            // Reached only when the normalized key matched none of the cases above. Dispatch here
            // is on the enum's declaration position, so inserting or reordering BeautyMode
            // constants silently changes which title each case returns.
            case 95:
                return getString(R.string.beautifier_hair_color);
            case 25:
                return getString(R.string.beautifier_lip_stick);
            case 14:
                return getString(R.string.beautifier_eye_lines);
            case 15:
                return getString(R.string.beautifier_eye_lashes);
            case 19:
                return getString(R.string.beautifier_eye_brow);
            case 16:
                return getString(R.string.beautifier_eye_shadow);
            case 21:
                return getString(R.string.beautifier_eye_contact);
            case 0:
                return getString(R.string.beautifier_complexion);
            case 1:
                return getString(R.string.beautifier_skin_whiten);
            // This ordinal shares one slot between two titles. Only ItemSubType.CONTOUR yields the
            // contour title; every other subtype, including any new one, gets the highlight title.
            case 6:
                if (itemSubType == ItemSubType.CONTOUR) {
                    return getString(R.string.beautifier_face_contour);
                }
                return getString(R.string.beautifier_face_highlight);
            // When neither the key nor the mode is recognised, the caller's raw string is returned
            // unchanged, not the normalized key.
            default:
                return title;
        }
    }

    public void hideAllViews() {
        for (View view : getCompareViews()) {
            view.setVisibility(View.GONE);
        }
    }

    public final boolean hasTallerFragment() {
        return getSupportFragmentManager().findFragmentByTag("TallerFragment") != null;
    }

    public final void onApplyClick(View view) {
        effectController.resume();
    }

    public final void onCloseClick2(View view) {
        handleSubscribe();
    }

    public void setFineTuneToolBarState(boolean isShowing, boolean isOnlyLoadFromPreset) {
        if (fineTuneToolBar != null) {
            fineTuneToolBar.setShowing(isShowing);
            fineTuneToolBar.setOnlyLoadFromPreset(isOnlyLoadFromPreset);
        }
    }

    @WorkerThread
    public final void saveCustomBackground(long id) {
        FileOutputStream out = null;
        try {
            String String_folder = DownloadFolderHelper.getFolderPath();
            File folder = new File(String_folder);
            if (!folder.exists()) {
                folder.mkdirs();
            }

            // The source file type decides both the extension and the encoder, so transparency in
            // PNG sources is kept.
            final boolean isPng = isPngImage(id);
            // The millisecond timestamp keeps each save on a fresh path. Two saves in the same
            // millisecond would write to the same file.
            String path = String_folder + "/" + "temp_history_" + System.currentTimeMillis() + "_"
                    + (isPng ? "custom_image.png" : "custom_image.jpg");
            ImageBufferWrapper wr = ViewEngine.getInstance().getImageBuffer(id, 1.0D, null);
            // A missing buffer is silently skipped, leaving the stored custom background path
            // unchanged.
            if (wr != null) {
                Bitmap bbitmap = Bitmaps.createBitmap((int) wr.getWidth(), (int) wr.getHeight(), Bitmap.Config.ARGB_8888);
                wr.copyToBitmap(bbitmap);
                out = new FileOutputStream(path);
                if (isPng) {
                    // For PNG the bitmap is marked non-premultiplied before compressing, so
                    // semi-transparent pixels are written with straight alpha.
                    bbitmap.setPremultiplied(false);
                }
                bbitmap.compress(isPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);

                // The preference is updated only after compress returns without throwing. Any
                // failure is logged, and the stream is still closed in finally.
                PreferenceHelper.setLatestBackgroundCustomImagePath(path);
            }
        } catch (Throwable e) {
            Log.errorWithThrowable("EditViewActivity", "save custom background wrong", e);
        } finally {
            IO.closeQuietly(out);
        }
    }

    public Single<Boolean> promptPremiumIfNeeded() {
        MakeupState session = BeautifierCommitHelper.getLastMakeupState();
        // A trial mode that the state applies (or a room marked used) with its free uses spent needs a purchase
        // (getPremiumModes), whatever the look.
        if (!IAPInfo.getInstance().hasPurchased() && !Collections.disjoint(getPremiumModes(session), getBeautyModes())) {
            return Single.just(Boolean.TRUE).flatMap(b -> promptThenEmit(b));
        }
        // Purchased users, and sessions that need promotion, skip the check and get FALSE straight
        // away. Otherwise availability is resolved, then the prompt runs on the scheduler from
        // AndroidSchedulers.mainThread().
        if (!IAPInfo.getInstance().hasPurchased() && !needsPromotion(session)) {
            return checkBeautyModeAvailability().observeOn(AndroidSchedulers.mainThread()).flatMap(b -> promptThenEmit(b));
        }
        return Single.just(Boolean.FALSE);
    }

    public Consumer<Object> createShowConsumer() {
        return new Consumer<Object>() {
            @Override
            public void accept(Object ignored) {
                if (panelStateOf(EditViewActivity.this) != null) {
                    ToolBarViewHolder.slideIn(panelStateOf(EditViewActivity.this), true);
                }
            }
        };
    }

    public final void removeWatermarkToolbar() {
        if (watermarkToolbar == null) {
            return;
        }
        restoreHiddenViews();
        // Hidden views are restored before the toolbar fragment is removed, so the layout is back
        // in place when it goes.
        getSupportFragmentManager().beginTransaction().hide(watermarkToolbar).commit();
    }

    public boolean isFineTuneShowing() {
        return fineTuneToolBar != null && fineTuneToolBar.isShowing();
    }

    public final void onCancelClick(View view) {
        effectController.pause();
    }

    public final void onResetClick(View view) {
        // The flag is set before the edits are reset.
        PurchaseFlags.setFlagB();
        effectController.reset();
    }

    public void showBuffer(ImageLoader.BufferName bufName) {
        GLImageView view = getPanZoomView();
        ImageLoader.LoadOptions callerRequest = new ImageLoader.LoadOptions();
        if (bufName == ImageLoader.BufferName.curView) {
            callerRequest.useCurrentView = true;
        } else {
            callerRequest.useCurrentView = false;
        }
        view.loadBuffer(bufName, callerRequest);
    }

    public final void saveFaceSwapResult(String path) {
        Log.info("EditViewActivity", "saveFaceSwapResultToGlobalHistory, path: " + path);
        // With a beauty-agent target, the image is applied and exported only after the history
        // save completes, through the callback.
        if (hasBeautyAgentTarget()) {
            FaceSwapHelper.Companion.detectFaceAndSaveGlobalState(this, path, new Runnable() {
                @Override
                public void run() {
                    EditViewActivity.this.applyAndExportImage();
                }
            });
        } else {
            FaceSwapHelper.Companion.detectFaceAndSaveGlobalState(this, path);
        }
    }

    public void showBeautyModeDialog(boolean plainMode) {
        final boolean sHasApplyTopToolbar = topToolBar != null && topToolBar.isApplyShown();
        // A one-element array lets the listener below update the selected mode from inside an
        // anonymous class.
        final BeautyMode[] currentMode = new BeautyMode[] {BeautifierCommitHelper.statusManager.getBeautyMode()};
        final BeautyMode originalMode = currentMode[0];
        final DetailDialog.BeautyModeListener modeListener = new DetailDialog.BeautyModeListener() {
            @Override
            public void onBeautyModeSelected(BeautyMode beautyMode) {
                currentMode[0] = beautyMode;
            }
        };
        final DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // The apply state is refreshed on dismiss only if an apply button was showing when
                // the dialog opened and the user left the mode unchanged.
                if (sHasApplyTopToolbar && originalMode == currentMode[0] && getTopToolBar(EditViewActivity.this) != null) {
                    getTopToolBar(EditViewActivity.this).refreshApplyState();
                }
            }
        };
        MakeupState session = BeautifierCommitHelper.getLastMakeupState();
        // The purchase check runs on the background scheduler, and the dialog is shown after
        // switching schedulers. Errors go to the default handler, and then no dialog appears.
        addDisposable(Single.fromCallable(() -> checkPurchaseRequired(session)).subscribeOn(BackgroundSchedulers.background()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(b -> showPurchaseDialog(session, dismissListener, modeListener, b), ErrorHandler.DEFAULT));
    }

    public final void showLeaveConfirmDialog(ActivityMarkerListener activityMarkerListener) {
        new AlertDialog.ThemedBuilder(this).setNoTitleStyle().setLayoutRes(R.layout.pf_alert_dialog_editor_leave).setNegativeButton(R.string.editor_leave_cancel_modern, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int n) {
            }
        }).setPositiveButton(R.string.editor_leave_confirm_modern, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int n) {
                // The saved session is deleted before leaving, so it is not offered for restore
                // later. Cancel closes the dialog without doing anything.
                SessionRestoreUtil.deleteSession();
                EditViewActivity.this.navigateBack();
            }
        }).setMessage(R.string.editor_leave_message_modern).setPositiveButtonColor(-1).show();
    }
    public boolean isLayoutReady;
    public TintableImageView tintableImageView;
    public ImageView previewImageView;
    public boolean isFirstResume;
    public int displayMode;
    public boolean isTipShown;
    public boolean isCreated;
    public View overlayView;
    public View loadingView;
    public boolean isLookApplied;
    public final Collection<WeakReference<Dialog>> dialogs = new ArrayList<>();
    public int panelVisibility = 4;
    public final ArrayList<SimpleCallback> simpleCallbacks = new ArrayList<>();

    public final void showMinerixDebug() {
        // The debug panel and event listener are set up only when the test config enables them.
        if (!TestConfigHelper.getInstance().isShowMinerixEventDebugInfoPanel()) {
            return;
        }
        minerixDebugView = findViewById(R.id.minerixEventView);
        minerixDebugView.setVisibility(View.VISIBLE);
        CLFlurryAgentHelper.setEventListener(this::showMinerixEvent);
    }

    public final void openPageForPath(String path) {
        IntentLauncher.startLauncher(this);
    }

    public final void checkPremiumPrompt() {
        // The free trial dialog shows only when it has not been shown yet, nothing was purchased,
        // the store is not China, and the package is YMK.
        if (!PreferenceHelper.isBackgroundDialogShown()
                && !IAPInfo.getInstance().hasPurchased()
                && !StoreProvider.CURRENT.isChina()
                && PackageUtils.isYmk()) {
            showFreeTrialDialog();
        }
    }

    // The store closed without a purchase (promptThenEmit's cancel step): the save that the prompt
    // held ends here, unsaved; nothing is unlocked.
    public final void finishSaving() {
        isSaving = false;
    }

    public final SingleSource promptThenEmit(Boolean requireDialog) {
        if (requireDialog) {
            // The dialog path runs saving after the post callback; the emitted value is the same
            // flag in both cases.
            postWithCallback(() -> this.finishSaving(), true);
        }
        return Single.just(requireDialog);
    }

    // handleDownloadIntent's look-category step: the look tree is fetched from the server again.
    public final Completable getPelneVelFuture() {
        return PelneVelUnit.refreshCategories();
    }

    // handleDownloadIntent's template step: the template download of the intent's guid, from its
    // download URL when one is given, no older than its version (retryDownload's builder). One try,
    // with no retry.
    public final Completable loadWithRetry(String guid, String downloadUrl, String version) {
        return Completable.defer(() -> {
            DownloadMakeupHelper.DownloadRequestBuilder builder = TextUtils.isEmpty(downloadUrl)
                    ? DownloadMakeupHelper.DownloadRequestBuilder.of(Collections.singletonList(guid))
                    : DownloadMakeupHelper.DownloadRequestBuilder.of(downloadUrl, guid);
            if (!TextUtils.isEmpty(version)) {
                builder.setMinVersion(Float.parseFloat(version));
            }
            return builder.build().execute(true).ignoreElement();
        });
    }

    public final void handleDownloadIntent(final Intent intent, final boolean applyTemplate, @Nullable final Runnable afterClose) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }

        // Some intents carry the id under "guid" and others under "Guid"; lowercase wins when it
        // holds a non-empty value.
        String guidKey = TextUtils.isEmpty(extras.getString("guid", "")) ? "Guid" : "guid";
        final String guid = extras.getString(guidKey, "");
        final String downloadUrl = extras.getString("downloadurl", "");
        final String version = extras.getString("version", "");
        BusySession busySession = showBusyIndicator();
        ensureSubject();
        // The look category and the template download run together; the template is applied only
        // after both finish, and the busy session is closed by the termination hook.
        addDisposable(Completable.mergeArray(getPelneVelFuture(), loadWithRetry(guid, downloadUrl, version))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> closeUnitOnError(busySession))
                .subscribe(() -> applyDownloadedLook(guid, applyTemplate, afterClose),
                        error -> notifyEventError(error)));
    }

    /**
     * Save photo repair result to the global history.
     */
    public final void savePhotoRepairResultToHistory(String photoPath, AbstractMakeupState.AiPhotoRepairSetting photoRepairedMaskState) {
        Log.debug("EditViewActivity", "savePhotoRepairResultToGlobalHistory, path: " + photoPath);
        PhotoRepairHelper.Companion photoRepairHelper = PhotoRepairHelper.Companion;
        photoRepairHelper.detectFaceAndSaveGlobalState(this, photoPath, photoRepairedMaskState);
    }

    public void showValsavelPanel() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Panel animations are skipped on low-end devices.
        if (!ABTestController.isLowEndDevice()) {
            transaction.setCustomAnimations(R.animator.panel_fade_in, R.animator.panel_fade_out);
        }
        // The room's slides go to its fine-tune history while its mode is current, as a menu room's mode is on entry.
        StatusManager.getInstance().setBeautyMode(BeautyMode.VALSAVEL);
        transaction.replace(R.id.animationRoomLayout, new ValsavelReshapePanel(), "ValsavelPanel");
        transaction.commitAllowingStateLoss();
        fadeOutFaq();
    }

    @SuppressLint("CheckResult")
    public final ListenableFuture<Void> checkStylistReady() {
        final SettableFuture<Void> result = SettableFuture.create();

        // Outside hair modes, the detected look is reapplied only when the stylist asks for it;
        // otherwise the future completes at once with null.
        if (!isHairCamMode() && !isHairCamTab()) {
            if (Stylist.getInstance().needsReapplyLook()) {
                addDisposable(LookApplyHelper.applyDetectedLook(BeautifierCommitHelper.getLastMakeupState(),
                        ConditionalGuards.activityCondition(this),
                        EditViewActivity.hasPendingEdits())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(redetected -> onPeltaRelMaskApplied(result, redetected),
                                error -> onPeltaRelMaskApplyFailed(result, error)));
            } else {
                result.set(null);
            }
        } else { // hair mode: reset the hair dye settings before re-applying them
            // Hair mode keeps the previous mask flags, then clears them so the reapply starts
            // fresh; the beautifier task is told whether either old mask needs updating.
            BoolPairState origin = (BoolPairState) getModeHandler(BeautyMode.HAIR_DYE);
            // A missing setting counts as no mask needing an update.
            final boolean anyMaskNeedUpdate = origin != null && (origin.first || BoolPairState.getSecond(origin));
            setModeHandler(BeautyMode.HAIR_DYE, new BoolPairState(false, false));
            // The old state is captured after the hair dye settings are cleared, so it carries the
            // reset flags.
            final MakeupState oldState = MakeupStateFactory.createMakeupState(isSwapSettingsOnMirrorDisabled());
            addDisposable(LookApplyHelper.applyDetectedLook(oldState,
                    ConditionalGuards.activityCondition(this),
                    true)
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(redetected -> startBeautifierTask(anyMaskNeedUpdate, oldState, redetected))
                    .subscribe(beautifierFuture -> chainFuture(result, beautifierFuture),
                            error -> onDeepDetectFailed(result, error)));
        }
        // The returned future is completed by the async callbacks, not here, except in the
        // immediate non-reapply case.
        return result;
    }

    public Observable<FaceChangeController.Source> getSourceObservable() {
        return faceChangeController.observeSource();
    }

    public final void ensureSubject() {
        if (!keepSubject) {
            // A new replay subject is created unless keepSubject is set, so earlier events are
            // dropped when it is replaced.
            eventSubject = ReplaySubject.create();
        }
    }

    public final void saveCurrentPosition() {
        lastRequest = handleBackAction();
    }

    public final Boolean checkPurchaseRequired(MakeupState makeupState) {
        // Purchase is required if any one of the three checks holds; they are evaluated in order
        // and stop at the first true.
        return needsPromotion(makeupState)
                || IAPUtils.getLockedModeState(makeupState).allowed
                || hasPremiumTrialFeature(makeupState);
    }

    /**
     * Start to preview SkuTryIt downloaded.
     *
     * @param intent the intent which contains the necessary information.
     */
    public final void handleSkuIntent(Intent intent, boolean isPredefinedMakeup) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }

        final String skuType = extras.getString("SkuType", "");
        final String skuGuid = extras.getString("SkuGuid", "");
        // Both the SKU type and guid are required; without either nothing starts and no busy
        // indicator is shown.
        if (skuType.isEmpty() || skuGuid.isEmpty()) {
            return;
        }

        ensureSubject();
        final BusySession busySession = showBusyIndicator();

        final String mainTabType = extras.getString("SkuItemGuid", "");
        final String subTabType = extras.getString("SkuSubitemGuid", "");
        addDisposable(SkuManager.getInstance().downloadSkuByIds(skuGuid)
                .map(EditViewActivity::unwrapSkuMetadata)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> closeUnitOnCancel(busySession))
                .subscribe(skuMetadata ->
                        prepareSkuTryIt(skuType, mainTabType, subTabType, skuGuid, isPredefinedMakeup, skuMetadata),
                        error -> notifyEventError(error)));
    }

    /**
     * Save text to image result to the global history.
     *
     * @param imagePath the path of result image
     */
    public final void saveTextToImageResult(String imagePath) {
        Log.debug("EditViewActivity", "saveTextToImageResultToGlobalHistory, path: " + imagePath);
        AITextToImageHelper.Companion.saveToGlobalHistory(this, imagePath);
    }

    public boolean runWhenReady(@Nullable Runnable callable) {
        return postWithCallback(callable, false);
    }

    public final void openAvatarFromWhatsNew() {
        IntentLauncher.startMagicAvatarDefault(this,
                MagicAvatarHelper.AiAvatarEntrySource.whats_new,
                MagicAvatarHelper.AvatarPageTypeNumber.menu);
        finish();
    }

    @Nullable
    public ValsavelReshapePanel findValsavelPanel() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment panel = fm.findFragmentByTag("ValsavelPanel");
        // Returns null when no fragment has the tag; the cast assumes the tag is used only for
        // ValsavelReshapePanel.
        return panel != null ? (ValsavelReshapePanel) panel : null;
    }

    public final void resetLookToolbar() {
        makeupLooksToolbar.resetSelection();
    }

    public final void showPurchaseDialog(MakeupState makeupState, DialogInterface.OnDismissListener onDismissListener, DetailDialog.BeautyModeListener beautyModeListener, Boolean isCameraEnable) {

        // The camera is enabled unless the caller requests a check and the user is on an
        // unpurchased, non-China YMK build.
        boolean cameraEnabled = !isCameraEnable ||
                IAPInfo.getInstance().hasPurchased() ||
                StoreProvider.CURRENT.isChina() ||
                !PackageUtils.isYmk();

        Dialog dialog = new DetailDialog.Builder(this, makeupState)
                .setCompareEnabled(false)
                .setEditable(false)
                .setOnDismissListener(onDismissListener)
                .setBeautyModeListener(beautyModeListener)
                .setCameraEnabled(cameraEnabled)
                .create();

        dialog.show();
        // The dialog is tracked after showing so the activity can dismiss it later.
        addDialog(dialog);
    }

    public final void prepareDeepLinkTemplate(Intent intent) {
        // Without extras there is nothing to parse; an empty Type also leaves the intent
        // untouched.
        if (intent == null || intent.getExtras() == null) {
            Log.debug("EditViewActivity", "prepareType return");
            return;
        }

        Bundle bundle = intent.getExtras();
        String type = bundle.getString("Type", "");
        if (!StringUtils.isEmpty(type)) {
            BeautyMode beautyMode = BeautyMode.valueOfDeepLinkType(type);
            MakeupMode makeupMode = MakeupModeParser.parseMakeupMode(type);
            ItemSubType itemSubType = ItemSubType.fromName(beautyMode, bundle.getString("subType", ""));
            String resourceGuid = bundle.getString("PatternGuid", "");
            String secondGuid = bundle.getString("PaletteGuid", "");

            DownloadUseUtils.UseTemplate deepLinkItem = (new DownloadUseUtils.UseTemplate.UseTemplateBuilder())
                    .setPatternGuid(resourceGuid)
                    .setPaletteGuid(secondGuid)
                    .setMakeupMode(makeupMode)
                    .setBeautyMode(beautyMode)
                    .setItemSubType(itemSubType)
                    .build();

            // The template is stored on the activity's own intent, not the one passed in, so later
            // reads of getIntent() see it.
            getIntent().putExtra("EXTRA_KEY_DOWNLOADED_TEMPLATE", deepLinkItem);
        }
    }

    @RequiresPermission
    public void startFaceScan() {
        Log.debugWithThrowable("EditViewActivity", "EditViewActivity scanFace", new Throwable());
        // The scan is skipped when the activity condition fails, such as when it is finishing.
        if (!ConditionalGuards.activityCondition(this).isSatisfied()) {
            return;
        }
        final StatusManager sm = StatusManager.getSharedInstance();
        addDisposable(loadSkuAsync(sm.getImageId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(sessionData -> onSessionStatusChanged(sm, sessionData),
                        ErrorHandler.DEFAULT));
    }

    /**
     * Commits the current session and opens the store; the first Runnable runs when nothing is
     * bought, the second after a purchase.
     *
     * @param force true to skip the {@link #shouldShowPremiumHint()} check.
     * @return false if the check failed and nothing was run
     */
    public boolean runAfterCheck(@Nullable final Runnable callbackRunnable, @Nullable final Runnable NotprintThread, boolean force) {
        // force bypasses the offer check; otherwise a failed check returns false before the
        // banner is hidden.
        if (!force && !shouldShowPremiumHint()) {
            return false;
        }
        // The cross-promotion banner is hidden before the store opens.
        CrossPromotionBannerHelper.hideBanner();
        launchIapWithCallbacks(callbackRunnable, NotprintThread);
        return true;
    }

    /**
     * Maps notifier callbacks to edit actions: reset runs redo, pause restores the session, resume
     * waits for the pending beautifier task then undoes, release executes undo, each on the
     * current image's local session.
     */
    public class UndoAction extends ImageStateNotifier {

        public UndoAction() {}

        @Override
        public void reset() {
            final long imageId = StatusManager.getSharedInstance().getImageId();
            runRedoTask(StatusManager.getSharedInstance().getLocalSession(imageId));
        }

        @Override
        public void pause() {
            Log.debug("EditViewActivity", "EditViewActivity onRedoBtnClick start");
            restoreCurrentSession();
        }

        @Override
        public void resume() {
            // The top toolbar is looked up twice; the early return covers the case where it is
            // absent.
            if (getTopToolBar(EditViewActivity.this) == null) {
                return;
            }

            FutureUtils.addCallback(
                    getTopToolBar(EditViewActivity.this).getBeautifierTask(),
                    new TaskCallback<BeautifierTaskInfo>() {
                        @Override
                        public void onComplete() {
                            undoButtonClick();
                        }

                        @Override
                        public void onSuccess(BeautifierTaskInfo result) {
                        }

                        @Override
                        public void onFailure(Throwable t) {
                        }
                    });
        }

        @Override
        public void release() {
            final long imageId = StatusManager.getSharedInstance().getImageId();
            executeUndo(StatusManager.getSharedInstance().getLocalSession(imageId));
        }

        public final void reloadVenusSettings() {
            EditViewActivity.this.addDisposable(VenusHelper.getInstance().applySetting(ConditionalGuards.activityCondition(EditViewActivity.this), BeautifierCommitHelper.statusManager.getCurrentSetting())
                    .subscribe(Functions.emptyConsumer(), ErrorHandler.DEFAULT));
        }

        public final void runRedoTask(final SessionManager redoSession) {
            // Nothing to redo: legacy mode is restored and no task or busy indicator is started.
            if (!redoSession.canRedo()) {
                StatusManager.getSharedInstance().setLegacyEnabled(true);
                return;
            }

            final BusySession busySession = EditViewActivity.this.showBusyIndicator();
            RedoTask rt = new RedoTask(redoSession, new ImageBufferCallback<ImageStateChangedEvent, Void, Void>() {
                @Override
                public void onSuccess(ImageStateChangedEvent event) {
                    Log.debug("EditViewActivity", "EditViewActivity RedoTask complete start");
                    SessionState newState = event.getSessionState();
                    SessionState previousState = event.getPreviousState();
                    // Both states and both buffers may be null; the size check runs only when all
                    // four exist, and the toolbar is told only when width or height actually
                    // differs.
                    if (newState != null && previousState != null) {
                        ImageBufferWrapper newBuffer = newState.getImageBuffer();
                        ImageBufferWrapper previousBuffer = previousState.getImageBuffer();
                        if (newBuffer != null && previousBuffer != null && (newBuffer.getWidth() != previousBuffer.getWidth() || newBuffer.getHeight() != previousBuffer.getHeight())) {
                            bottomToolbarManager.onImageSizeChanged();
                        }
                    }

                    // A face change is detected either by a different face id between the old and
                    // new states or by the new state's own face-changed flag; either one triggers
                    // the cache reset below.
                    final boolean isFaceChange = event.getPreviousState().getImageStateInfo().faceIndex != event.getSessionState().getImageStateInfo().faceIndex ||
                            event.getSessionState().getImageStateInfo().hasFaceChanged();

                    if (isFaceChange) {
                        // Order matters here: native beautifier buffers and cached face data are
                        // dropped before face data is reset and Venus settings are reapplied, so
                        // the reapplied settings read the new face rather than stale data.
                        BeautifierManager.getInstance().releaseBuffersAsync();
                        FaceDataUnit.clearCache();
                        resetFaceData();
                        reloadVenusSettings();
                    }

                    releaseBeautifierOnPhotoChange(event.getFirstState(), event.getSecondState());

                    EyebrowFaceHelper.updateFromImageState(event.getSessionState().getImageStateInfo());

                    refreshSessionState();
                    ImageStateInfo info = redoSession.getImageStateInfo();
                    if (info != null) {
                        EditSessionHolder holder = info.getEditStateHolder();
                        if (holder != null) {
                            Stylist.getInstance().setLookEnabled(holder.getEnabled(), false);
                        }
                    }
                    // The engine takes the state's photo, which the viewer, the engine's face data and the save read.
                    refreshCurrentImage();
                    GLImageView view = getPanZoomView();
                    if (null != view) {
                        view.refresh();
                    }
                    if (null != info) {
                        EditSessionHolder holder = info.getEditStateHolder();
                        if (holder != null) {
                            BeautifierEditCenter.getInstance().setBeautifySetting(holder.getEditSettings());
                        } else {
                            BeautifierEditCenter.getInstance().setBeautifySetting(null);
                        }
                        // Face data is read after the cache was possibly cleared above, so on a
                        // face change this reflects the restored image's face.
                        FaceData faceData = FaceDataUnit.getCurrentUiFace();
                        BeautifierEditCenter.getInstance().setSelectedFace(info.getSelectedFace());
                        BeautifierEditCenter.getInstance().setFaceData(faceData.getOriginalRoughFaceRect(), faceData.getAlignmentData(), faceData.getLeftEyebrowPoints(), faceData.getRightEyebrowPoints(), faceData.getAttributes());

                        // A state with no edit session falls back to an empty MakeupState, so the
                        // edit center, premium check and watermark check always receive a non-null
                        // state.
                        MakeupState state;
                        if (info.getEditStateHolder() == null) {
                            state = new MakeupState();
                        } else {
                            state = info.getEditStateHolder().getEffectSetting();
                        }
                        StatusManager.getSharedInstance().setDataEditCenter(state);
                        checkPremiumAccess(state);
                        WatermarkToolbar.WatermarkResources.checkNeedsRefresh(state);
                    }

                    // Listeners are notified only when a beauty or makeup mode is active; with
                    // both modes UNDEFINED the image state change is not broadcast.
                    if (StatusManager.getSharedInstance().getBeautyMode() != BeautyMode.UNDEFINED ||
                            StatusManager.getSharedInstance().getMakeupMode() != MakeupMode.UNDEFINED) {
                        UndoAction.this.notifyImageStateChanged(event);
                    }

                    Stylist.getInstance().refreshLook();

                    // The session is fetched again by the current image id, creating one if
                    // absent, so Venus is bound to the live session rather than the redo session
                    // passed in.
                    long imageId = StatusManager.getSharedInstance().getImageId();
                    SessionManager sessionManager = StatusManager.getSharedInstance().getOrCreateSession(imageId);
                    VenusHelper.getInstance().updateSession(sessionManager);
                    // The busy indicator closes before visibility and toolbar state are refreshed;
                    // the failure and cancel paths below also close it, so every outcome releases
                    // it exactly once.
                    busySession.close();
                    ParamConfig paramConfig = new ParamConfig.ParamConfigBuilder()
                            .setFifth(FaceDataUnit.hasNoFaces() ? 4 : 0)
                            .build();
                    applyVisibilityState(paramConfig);

                    // Legacy mode is re-enabled on success, failure, cancel and when nothing can
                    // be redone, so no path leaves it disabled.
                    StatusManager.getSharedInstance().setLegacyEnabled(true);
                    refreshToolbarState();

                    if (event.getSessionState().getImageStateInfo().hasFaceChanged()) {
                        ReshapeIntensityUnit.resetDefault();
                    }
                    Log.debug("EditViewActivity", "EditViewActivity RedoTask complete end");
                }

                @Override
                public void onFailure(Void param) {
                    StatusManager.getSharedInstance().setLegacyEnabled(true);
                    busySession.close();
                }

                @Override
                public void onCancel(Void param) {
                    StatusManager.getSharedInstance().setLegacyEnabled(true);
                    busySession.close();
                }
            });
            // The task runs on the redo session's own executor so it is ordered with that
            // session's other work.
            rt.executeOnExecutor(redoSession.getExecutor(), new Void[0]);
        }
        /**
         * Undo and redo are disabled before the task starts so a second click cannot queue another
         * undo; every exit path of executeUndo turns them back on.
         */
        public final void undoButtonClick() {
            Log.debug("EditViewActivity", "EditViewActivity onUndoBtnClick start");

            StatusManager.getInstance().setUndoRedoEnabled(false);
            SessionManager sessionManager = StatusManager.getInstance().getSessionManager(StatusManager.getInstance().getImageId());
            executeUndo(sessionManager);
        }

        public final void executeUndo(final SessionManager sessionManager) {
            // With nothing to undo, the buttons are re-enabled here, since no task will run to do
            // it.
            if (!sessionManager.canUndo()) {
                StatusManager.getInstance().setUndoRedoEnabled(true);
                return;
            }

            final BusySession busySession = EditViewActivity.this.showBusyIndicator();
            new UndoTask(sessionManager, new ImageBufferCallback<ImageStateChangedEvent, Void, Void>() {

                @Override
                public void onComplete(final ImageStateChangedEvent event) {
                    Log.debug("EditViewActivity", "EditViewActivity UndoTask complete start");

                    final SessionState firstState  = event.getFirstState();
                    final SessionState secondState = event.getSecondState();
                    if (firstState != null && secondState != null) {
                        final ImageBufferWrapper firstBuffer  = firstState.getImageBuffer();
                        final ImageBufferWrapper secondBuffer = secondState.getImageBuffer();
                        if (firstBuffer != null && secondBuffer != null) {
                            // A change in image size between the two states means the bottom
                            // toolbar layout must be refreshed.
                            if (firstBuffer.getWidth() != secondBuffer.getWidth() || firstBuffer.getHeight() != secondBuffer.getHeight()) {
                                EditViewActivity.this.bottomToolbarManager.refresh();
                            }
                        }
                    }

                    // A change of selected face or of face data makes cached face buffers and data
                    // stale, so they are released and the engine reloaded before state is
                    // reapplied below.
                    if (event.getSecondState().getImageStateInfo().faceIndex != event.getFirstState().getImageStateInfo().faceIndex
                            || event.getSecondState().getImageStateInfo().hasFaceChanged()) {
                        BeautifierManager.getInstance().releaseBuffersAsync();
                        FaceDataUnit.clearCache();
                        resetFaceData();
                        UndoAction.this.reloadVenusSettings();
                    }

                    releaseBeautifierOnPhotoChange(event.getFirstState(), event.getSecondState());

                    EyebrowFaceHelper.applyEyebrowUpdate(event.getFirstState().getImageStateInfo());
                    EditViewActivity.this.refreshSessionState();

                    ImageStateInfo imageStateInfo = sessionManager.getImageStateInfo();
                    if (imageStateInfo != null) {
                        final EditSessionHolder info = imageStateInfo.getEditStateHolder();
                        if (info != null) {
                            // The enabled state is applied before the view refresh so the redraw
                            // reflects the restored state.
                            Stylist.getInstance().applyEnabledState(info.getEnabled(), false);
                        }
                    }
                    // The engine takes the state's photo, which the viewer, the engine's face data and the save read.
                    refreshCurrentImage();
                    final GLImageView glImageView = EditViewActivity.this.getPanZoomView();
                    if (glImageView != null) {
                        glImageView.refresh();
                    }

                    if (imageStateInfo != null) {
                        final EditSessionHolder info = imageStateInfo.getEditStateHolder();
                        if (info != null && info.getEditSettings() != null) {
                            BeautifierEditCenter.getInstance().setBeautifySetting(info.getEditSettings());
                        }
                        else {
                            // With no effective info or no edit settings, the edit center's
                            // settings are cleared so values from the undone state do not linger.
                            BeautifierEditCenter.getInstance().setBeautifySetting(null);
                        }

                        final FaceData faceData = FaceDataUnit.getCurrentUiFace();
                        BeautifierEditCenter.getInstance().setFaceInfo(imageStateInfo.getFaceInfo());
                        // Face data from FaceDataUnit is read here after a possible reset above,
                        // so it reflects the state being restored.
                        BeautifierEditCenter.getInstance().setFaceData(faceData.getOriginalRoughFaceRect(), faceData.getAlignmentData(), faceData.getLeftEyebrowPoints(), faceData.getRightEyebrowPoints(), faceData.getAttributes());

                        final MakeupState state;
                        // A state with no effective info falls back to an empty MakeupState, so
                        // premium and watermark checks always get a non-null state.
                        if (imageStateInfo.getEditStateHolder() == null) {
                            state = new MakeupState();
                        }
                        else {
                            state = imageStateInfo.getEditStateHolder().getEffectSetting();
                        }

                        StatusManager.getInstance().setMakeupState(state);
                        EditViewActivity.this.checkPremiumAccess(state);
                        WatermarkToolbar.WatermarkResources.checkNeedsRefresh(state);
                    }
                    // Listeners are notified only when a beauty mode or a makeup mode is set; with
                    // both UNDEFINED no panel is active to react.
                    if (!(StatusManager.getInstance().getBeautyMode() == BeautyMode.UNDEFINED && StatusManager.getInstance().getMakeupMode() == MakeupMode.UNDEFINED)) {
                        UndoAction.this.notifyImageStateChanged(event);
                    }

                    Stylist.getInstance().refreshLook();

                    // The session manager is looked up again for the current image rather than
                    // reusing the captured one, so VenusHelper gets the manager for whichever
                    // image is current when the task completes.
                    SessionManager sessionManager = StatusManager.getInstance().getSessionManager(StatusManager.getInstance().getImageId());
                    VenusHelper.getInstance().updateSession(sessionManager);
                    busySession.close();

                    // The fifth parameter is 4 when no faces are found and 0 otherwise.
                    ParamConfig config = new ParamConfig.ParamConfigBuilder().setFifth((FaceDataUnit.hasNoFaces() ? 4 : 0)).build();
                    EditViewActivity.this.applyVisibilityState(config);

                    StatusManager.getInstance().setUndoRedoEnabled(true);
                    EditViewActivity.this.refreshToolbarState();

                    if (event.getSecondState().getImageStateInfo().hasFaceChanged()) {
                        // Reshape intensity goes back to its default after a face-data change, and
                        // only after the rest of the state has been restored.
                        ReshapeIntensityUnit.resetDefault();
                    }

                    Log.debug("EditViewActivity", "EditViewActivity UndoTask complete end");
                }

                @Override
                public void onError(final Void input) {
                    StatusManager.getInstance().setUndoRedoEnabled(true);
                    busySession.close();
                }

                @Override
                public void onCancel(final Void input) {
                    StatusManager.getInstance().setUndoRedoEnabled(true);
                    busySession.close();
                }
            }).executeOnExecutor(sessionManager.getExecutor());
        }

        public final void restoreCurrentSession() {
            StatusManager.getInstance().setUndoRedoEnabled(false);
            final SessionManager sessionManager = StatusManager.getInstance().getSessionManager(StatusManager.getInstance().getImageId());
            runRedoTask(sessionManager);
        }
    }

    public class ToolBarViewHolder {
        @NonNull
        public final View toolBarView;
        @NonNull
        public final View fragmentView;
        @NonNull
        public final View bottomBarView;

        public ToolBarViewHolder(final Fragment toolBar, final Fragment fragment) {
            toolBarView = getFragmentView(toolBar);
            fragmentView= getFragmentView(fragment);
            // The bottom bar is looked up in the activity layout rather than taken from a
            // fragment, so it exists only once the content view with this id is set.
            bottomBarView = EditViewActivity.this.findViewById(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.editViewBottomBarRegion);
        }

        public static void slideIn(ToolBarViewHolder holder, boolean showBottomToolBar) {
            holder.showToolBarSlideIn(showBottomToolBar);
        }

        public static void hide(ToolBarViewHolder holder) {
            holder.hideViews();
        }

        public static View getBottomBarView(ToolBarViewHolder holder) {
            return holder.bottomBarView;
        }

        @NonNull
        public final View getFragmentView(@Nullable Fragment fragment) {
            // Never returns null: with no fragment, or a fragment whose view is not yet created or
            // already destroyed, a detached placeholder View is returned so the final view fields
            // stay non-null and visibility calls on them do nothing harmful.
            return (fragment != null && fragment.getView() != null) ? fragment.getView() : new View(EditViewActivity.this);
        }

        public final void showToolBarSlideIn(final boolean showBottomToolBar) {
            Log.debugWithThrowable("EditViewActivity_#141656", "ToolBarViewHolder#showToolBarSlideIn shouldEnterPanel = " + showBottomToolBar, new NotAnError());
            // Only views that are not yet visible are animated, so calling this again while the
            // bars are shown does not replay the slide.
            if (toolBarView.getVisibility() != View.VISIBLE) {
                final Animation slideInTop = ViewAnimationUtils.createSlideAnimation(ViewAnimationUtils.SlideDirection.DOWN_IN);
                startSlideAnimation(toolBarView, slideInTop, null);
            }

            if (bottomBarView.getVisibility() != View.VISIBLE) {
                Animation slideUp = ViewAnimationUtils.createSlideAnimation(ViewAnimationUtils.SlideDirection.UP_IN);
                ViewAnimationUtils.AnimationListenerAdapter listener = null;
                // The enter-panel step runs only after the bottom bar has finished sliding up;
                // without a bottom toolbar the plain listener from startSlideAnimation is used,
                // and the loading state is never cleared on this branch.
                if (showBottomToolBar) {
                    listener = (new ViewAnimationUtils.AnimationListenerAdapter() {
                        @Override
                        public void onAnimationEnd(final Animation animation) {
                            if (menuToolbarOf(EditViewActivity.this) != null && !EditViewActivity.this.isBeautyFeatureAvailable()) {
                                // A Type in the intent (a home tile, the pick-photo link) names the room to open.
                                handleDeepLinkIntent();
                                menuToolbarOf(EditViewActivity.this).enterPanel2();
                            } else {
                                busyIndicatorHolderOf(EditViewActivity.this).lipUnit.close();
                                busyIndicatorHolderOf(EditViewActivity.this).eyeUnit.close();
                            }

                            // The view may already be running a newer animation; it is cleared
                            // only when it still holds the one that just ended, so a later slide
                            // is not cut short.
                            if (getBottomBarView(ToolBarViewHolder.this).getAnimation() == animation) {
                                getBottomBarView(ToolBarViewHolder.this).clearAnimation();
                            }

                            setLoading(EditViewActivity.this, false);
                        }
                    });
                }
                startSlideAnimation(bottomBarView, slideUp, listener);
            } else {
                busyIndicatorHolderOf(EditViewActivity.this).lipUnit.close();
                busyIndicatorHolderOf(EditViewActivity.this).eyeUnit.close();
                setLoading(EditViewActivity.this, false);
            }
        }

        public final void startSlideAnimation(final View view, final Animation animation, final ViewAnimationUtils.AnimationListenerAdapter listener) {
            // The view is made visible before the animation starts so the slide is drawn; any
            // running animation is cleared first so its listener does not fire against the new
            // one.
            view.setVisibility(View.VISIBLE);
            view.clearAnimation();
            if (listener == null) {
                animation.setAnimationListener(new ViewAnimationUtils.AnimationListenerAdapter() {
                    @Override
                    public void onAnimationEnd(final Animation endedAnimation) {
                        // Same check as above: only the animation that ended is cleared, never a
                        // replacement started meanwhile.
                        if (view.getAnimation() == endedAnimation) {
                            view.clearAnimation();
                        }
                    }
                });
            }
            else {
                animation.setAnimationListener(listener);
            }
            // The animation is passed through DeviceCheck.instantAnimation before starting, so what
            // runs may differ from the animation passed in.
            view.startAnimation(DeviceCheck.instantAnimation(animation));
        }

        public boolean isPanelVisible() {
            return fragmentView.getVisibility() == View.VISIBLE;
        }

        /** The top toolbar is on screen (the feature panel's state). */
        public boolean isShowing() {
            return toolBarView.getVisibility() == View.VISIBLE;
        }

        public final void hideViews() {
            // INVISIBLE rather than GONE keeps the bars' layout space, and leaves them non-VISIBLE
            // so the next showToolBarSlideIn animates them back in.
            toolBarView.setVisibility(View.INVISIBLE);
            bottomBarView.setVisibility(View.INVISIBLE);
        }
    }

    public static class AnimationStickerDownloadExtra implements Serializable {
        private final ArrayList<String> stickerInfo;

        public AnimationStickerDownloadExtra(final ArrayList<String> guids) {
            stickerInfo = guids;
        }

        public ArrayList<String> getStickerInfo() {
            return stickerInfo;
        }

        @NonNull
        @Override
        public String toString() {
            return "stickerInfo: " + stickerInfo;
        }
    }

    public static class EditDownloadedExtra implements Serializable {
        private static final long serialVersionUID = 1L;
        public long tid;
        public CategoryType categoryType;
        public String guid;

        public EditDownloadedExtra(long tid, CategoryType categoryType, String guid) {
            this.tid = tid;
            this.categoryType = categoryType;
            this.guid = guid;
        }

        @NonNull
        @Override
        public String toString() {
            return "tid: " + tid +  ", category: " + categoryType + ", guid: " + guid;
        }
    }

    /** commitFragment's step: the fragment takes the feature panel container, as PanelTransaction places a panel there. */
    public class FragmentTransactionTask {
        private Fragment fragment;

        public FragmentTransactionTask setFragment(Fragment fragment) {
            this.fragment = fragment;
            return this;
        }

        public void execute() {
            getSupportFragmentManager().beginTransaction().replace(R.id.featurePanelContainer, fragment).commit();
        }
    }

    public class PanelTransaction extends FragmentTransactionWrapper {
        public EditingSessionPanel panel = null;

        public PanelTransaction() {
            super(EditViewActivity.this.getSupportFragmentManager().beginTransaction());
        }

        /**
         * The panel must not be null: getPanelClassName dereferences it while building the replace
         * step, so a null panel throws here.
         */
        public PanelTransaction(final EditingSessionPanel panel) {
            super(EditViewActivity.this.getSupportFragmentManager().beginTransaction());
            this.panel = panel;
            Log.debug("EditViewActivity_#141656", "PanelTransaction<init>::mPanel=" + this.panel);
            setCustomAnimations(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.animator.panel_fade_in,
                    com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.animator.panel_fade_out);
            // The panel's class name is used as the fragment tag, so each panel class has at most
            // one tagged instance in the container after the replace.
            replace(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.featurePanelContainer, this.panel,
                    getPanelClassName());
        }

        public PanelTransaction withArguments(final Bundle bundle) {
            // Arguments are set only on a panel given to the constructor; with the no-argument
            // constructor this is a no-op.
            if (panel != null) {
                panel.setArguments(bundle);
            }
            return this;
        }

        private String getPanelClassName() {
            return panel.getClass().getName();
        }
    }

    @UiThread
    public static abstract class BaseEditFragment extends Fragment implements ViewThrottler2.ThrottlerHolder, PanelLifecycle { // *all the methods in this class must run on Main Thread*
        /** Whether a "download and use" template was handed to the editor (loadUseTemplate). */
        public static boolean isValidTemplate(@Nullable DownloadUseUtils.UseTemplate template) {
            return template != null;
        }

        @NonNull
        public ListenableFuture<BeautifierTaskInfo> beautifierTaskAsync(final Stylist.BeautifierTaskFactory factory) {
            final EditViewActivity activity = getEditActivity();
            // When the fragment or activity fails its guard, a cancelled future is returned
            // instead of starting beautifier work on a detached screen.
            return ConditionalGuards.fragmentCondition(this).isSatisfied() && ConditionalGuards.activityCondition(activity).isSatisfied() ? activity.applyStyle(factory) : Futures.immediateCancelledFuture();
        }

        public Single<BeautifierTaskInfo> beautifierTaskCall(final Stylist.BeautifierTaskFactory factory) {
            final EditViewActivity activity = getEditActivity();
            // Same guard as beautifierTaskAsync, but failure is reported as an
            // IllegalStateException in the result.
            return ConditionalGuards.fragmentCondition(this).isSatisfied() && ConditionalGuards.activityCondition(activity).isSatisfied() ? activity.getBeautifierTaskFuture(factory)
                : Single.error(new IllegalStateException("activity/fragment doesn't pass hang up."));
        }

        public final EditViewActivity getEditActivity() {
            // Returns null while the fragment is not attached; callers that do not check, such as
            // getExecutor and getThrottler, will throw then.
            return (EditViewActivity) getActivity();
        }

        @NonNull
        public ThreadPoolExecutor getExecutor() {
            return getEditActivity().executor;
        }

        public final ImageStateController getKernelController() {
            return getEditActivity().getEffectController();
        }

        public final GLPanZoomView getPanZoomView() {
            return getEditActivity().getPanZoomView();
        }

        @Deprecated
        public final TopToolBar getTopToolBar() {
            return EditViewActivity.getTopToolBar(getEditActivity());
        }

        public void refreshActivity() {
            final EditViewActivity activity = getEditActivity();
            if (activity != null) {
                activity.hideBarrier();
            }
        }

        public boolean isAttachedAlive() {
            // True only while added and not being removed, so a fragment on its way out counts as
            // not alive.
            return isAdded() && !isRemoving();
        }

        public final boolean isActivityActive() {
            final EditViewActivity activity = getEditActivity();
            return activity != null && ConditionalGuards.isActivityAlive(activity);
        }

        public final void runOnUiThreadSafe(final Runnable runnable) {
            final Activity activity = getActivity();
            // Skips the runnable when detached instead of throwing; it is silently dropped.
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(runnable);
        }

        public void handleBarrierTouch(final View touchee, final BarrierView.OnBarrierTouchListener proxy) {
            final EditViewActivity activity = getEditActivity();
            if (activity != null) {
                activity.showBarrier(touchee, proxy);
            }
        }

        public BusySession getDefaultLoading() {
            return getLoadingDialog(0);
        }

        public BusySession getLoadingDialog(@StringRes final int messageId) {
            // Default delay is 1500 ms, so a task finishing sooner never shows the dialog.
            return getLoadingDialogWithDelay(1500L, messageId);
        }

        public BusySession getLoadingDialogWithDelay(final long delayMillis, @StringRes final int messageId) {
            final BaseFragmentActivity activity = getEditActivity();
            // Without an activity an empty session is returned, so callers can always close the
            // result.
            return activity != null ? activity.showBusyIndicator(delayMillis, messageId) : BusySession.EMPTY;
        }

        @Override
        public ViewThrottler2 getThrottler() {
            return getEditActivity().getThrottler();
        }

        @Override
        public void onActivityCreated(final Bundle savedInstanceState){
            super.onActivityCreated(savedInstanceState);
            // Every method here casts the host to EditViewActivity; this fails early with a clear
            // error instead of a ClassCastException later.
            if (!(getActivity() instanceof EditViewActivity)) {
                throw new AssertionError("EditViewActivity.BaseFragment must reside in EditViewActivity.");
            }
        }

        // Hook for the panels before editing starts; they override it and call super.
        @CallSuper
        public void onPrepareEditing() {
        }

        @CallSuper
        @Override
        public void onLeavePanel() {
            YMKSavingPageEvent.reset();
            getEditActivity().hideFaqLobby();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }
    }

    public boolean hasResumed = false;

    public EditHelper editHelper;

    // ---- Members that EVA's own lines call: each does only what its name says with the state that stands. ----

    /** TopToolBar's panel-area visibility (observePanelVisibility), kept in panelVisibility. */
    public final void setPanelVisible(Boolean visible) {
        panelVisibility = Boolean.TRUE.equals(visible) ? View.VISIBLE : View.INVISIBLE;
    }

    /** Shows or hides the loading view. */
    public final void setLoadingState(boolean loading) {
        if (loadingView != null) {
            loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    /** The load's end (toolbars slid in, first face chosen) frees the back key that initOnCreate holds (the removal screen's isToolBarLocked). */
    public static void setLoading(EditViewActivity activity, boolean loading) {
        activity.isSaving = loading;
    }

    /** The session that updateBusyIndicator opened; closed when the indicator is hidden. */
    public BusySession busyIndicatorSession;

    /** Opens the busy indicator once, or closes it; isBusyShown tells which. */
    public final void updateBusyIndicator(boolean visible, boolean delayed) {
        if (visible && busyIndicatorSession == null) {
            busyIndicatorSession = delayed ? showBusyIndicator(TimeUnit.SECONDS.toMillis(1L), 0) : showBusyIndicator();
        } else if (!visible && busyIndicatorSession != null) {
            busyIndicatorSession.close();
            busyIndicatorSession = null;
        }
        isBusyShown = visible;
    }

    /** The loaded interstitial's controller, kept for the later show and release (adController's readers). */
    public final void onInterstitialReady(AdController controller) {
        adController = controller;
    }

    /** The try-makeup collection is handled once: its extra is dropped so a later entry does not repeat it. */
    public final void handleTryMakeupIntent(Intent intent, boolean firstEntry) {
        if (intent != null) {
            intent.removeExtra("TRY_MAKEUP_COLLECTION");
        }
    }

    /**
     * The claim-now key of the current feature, null where the reminder has none (the flags only
     * pick between two keys of one feature, and the reminder reads no more than null or not).
     */
    public final String getClaimNowKey() {
        return SubscriptionReminderHelper.getClaimNowKey(StatusManager.getSharedInstance().getBeautyMode(), false, false);
    }

    /** Runs the chosen follow-up action once, now. */
    public final void subscribeEvents(Consumer consumer) {
        addDisposable(Observable.just(Boolean.TRUE).subscribe(consumer, ErrorHandler.DEFAULT));
    }

    /** The finishing step after the face choice: closes the lip unit that the branch left open and shows the toolbar. */
    public final Consumer<Object> createFinishCallback() {
        final Consumer<Object> show = createShowConsumer();
        return obj -> {
            busyIndicatorHolder.lipUnit.close();
            show.accept(obj);
        };
    }

    public final void refreshPanels() {
        refreshMakeupMenu();
    }

    public final void refreshLayout() {
        updateToolbarVisibility();
    }

    public final void onEditReady() {
        isUiReady = true;
    }

    public final boolean isEditReady() {
        return isUiReady;
    }

    /** The edit flags that the regrouped menu's group change clears. */
    public final void clearEditFlags() {
        isAdjusting = false;
        isBackLocked = false;
    }

    public final void handlePendingIntent() {
        handleIntent(false);
    }

    public final void setEditEnabled(boolean enabled) {
        setTouchEnabled(enabled);
    }

    public final void setupListeners() {
        subscribeTopToolbar();
    }

    public final void resetPanelLayout() {
        resetToolbarState();
    }

    public final void restorePanelLayout() {
        updateToolbarVisibility();
    }

    public final boolean isEditActive() {
        return isEditing;
    }

    /** A face-detection pass: the face-scan indicator is open while it runs (the scan's end closes it). */
    public final void startFaceDetection(boolean start) {
        if (start && !busyIndicatorHolder.scanIndicator.hasSession()) {
            busyIndicatorHolder.scanIndicator.setSession(showBusyIndicator());
        } else if (!start) {
            busyIndicatorHolder.scanIndicator.close();
        }
        faceScanningMode = start;
    }

    public final void setFaceDetectionState(boolean done, boolean scanning) {
        facesReady = done;
        faceScanningMode = scanning;
    }

    /** A handed-over template, once the menu is built: the menu enters its panel (enterPanel2: the template wins). */
    public static void triggerRefresh(EditViewActivity activity) {
        activity.menuToolbar.enterPanel2();
    }

    /** Back from the live camera with a preview: the viewer's info is read again (the live entry's refreshViewer(false)). */
    public static void refreshLcState(EditViewActivity activity) {
        activity.refreshViewer(false);
    }

    /** End of a face step (face list updated or cancelled): the face indicator closes. */
    public static void refreshFcState(EditViewActivity activity) {
        activity.busyIndicatorHolder.faceIndicator.close();
    }

    /** End of a save step: the saving flag is cleared. */
    public static void refreshGcState(EditViewActivity activity) {
        activity.isSaving = false;
    }

    /** The photo load failed: the loading indicator closes. */
    public static void refreshHeState(EditViewActivity activity) {
        activity.busyIndicatorHolder.loadingIndicator.close();
    }

    /** The loaded bitmap could not be wrapped: the loading indicator closes. */
    public static void refreshPeState(EditViewActivity activity) {
        activity.busyIndicatorHolder.loadingIndicator.close();
    }

    /** Before the tab state of a new photo is built: the active free trials are read again (refreshFreeTrialModes; grants nothing). */
    public static void refreshMcState(EditViewActivity activity) {
        activity.refreshFreeTrialModes();
    }

    /** The startup update after the face step: the upgrade prompt (UpgradePromotionHelper.promptIfNeeded, which nothing else starts). */
    public static void runStartupUpdate(EditViewActivity activity) {
        com.torletro.youcammakeup.unit.UpgradePromotionHelper.promptIfNeeded(activity);
    }

    /** onCreate's edit-session step: the stylist's current session is held, then the viewer is set up. */
    public final void initEditSession() {
        sessionHolder = Stylist.getInstance().getEditSessionHolder();
        initViewerController();
    }

    /** The viewer's set-up step; this editor's viewer is the toolbar manager's pan-zoom view, so nothing more is done here. */
    protected void initViewerController() {
    }

    /** An image with faces: the handed-over template (when asked) and the session buffer are loaded, then the viewer refreshed. */
    public final void loadImage(boolean withTemplate, boolean reloadViewer) {
        if (withTemplate) {
            loadUseTemplate();
        }
        loadSessionBuffer();
        refreshViewer(reloadViewer);
    }

    /** After the template load shows the viewer: the toolbars' visibility is laid out again (refreshLayout). */
    public static void refreshLfState(EditViewActivity activity) {
        activity.updateToolbarVisibility();
    }

    /** The bottom toolbars that take the loaded state (loadUseTemplate's live branch updates the same manager). */
    public static SessionToolbarManager getBaseState(EditViewActivity activity) {
        return activity.bottomToolbarManager;
    }

    /** The current makeup state that getBaseState's toolbars are updated with. */
    @Nullable
    public static MakeupState getFaceDataHelper(EditViewActivity activity) {
        return StatusManager.getInstance().getMakeupState();
    }

    /** A look's pattern template: handled as a pattern the user selected (onPatternSelected). */
    public final void applyPattern(String patternGuid, boolean isCustomPattern) {
        onPatternSelected();
    }

    /** The toolbars' layout is applied again (refreshLayout); the flags change nothing. */
    public final void applyLayoutState(boolean first, boolean second) {
        updateToolbarVisibility();
    }

    /** After reloadVenus: faces are scanned again when asked. */
    public final void onVenusReloadDone(boolean reloadFaces) {
        if (reloadFaces) {
            startFaceScan();
        }
    }

    public final void onVenusReloaded(Object result) {
        Log.debug("EditViewActivity", "reloadVenus done: " + result);
    }

    public final void onVenusReloadFailed(Throwable error) {
        Log.error("EditViewActivity", "reloadVenus failed", error);
    }

    /** The viewer a subclass builds in initViewerController (AiBaEditViewActivity); this editor's viewer is the pan-zoom view. */
    public Object viewerController;

    private final LoadConditions loadConditions = new LoadConditions();

    /** The handler run once the photo is loaded; subclasses (AiBaEditViewActivity) add their own step. */
    protected Consumer<Object> createLoadedHandler() {
        return Functions.emptyConsumer();
    }

    /** The image-loaded and viewer-loaded marks that a loaded handler closes. */
    public final LoadConditions getLoadConditions() {
        return loadConditions;
    }

    public static final class LoadConditions {
        public final LoadCondition imageLoaded = new LoadCondition();
        public final LoadCondition viewerLoaded = new LoadCondition();
    }

    /** A mark that is open until the step it stands for is done; close() marks it done. */
    public static final class LoadCondition {
        private volatile boolean closed;

        public void close() {
            closed = true;
        }

        public boolean isClosed() {
            return closed;
        }
    }

    /** The editor's tutorial step for the asked tutorial: the tutorial panel (showTutorialPanel). */
    public final void showTutorial(TutorialHelper.TutorialData tutorialData) {
        showTutorialPanel();
    }

    /** The editor's help is its tutorial panel, which onCreate's clearAppCaches already shows; nothing else stands. */
    public final void openEditorHelp() {
    }

    /** The restore offer's photo is the saved session's original, kept under the restore's image id. */
    public final boolean hasCachedImage() {
        return isRestoreSessionIntent();
    }

    /** The saved original, loaded into the view engine under the restore's image id (createTimestampObservable). */
    public final Single<Long> loadCachedImageId() {
        return createTimestampObservable();
    }

    /** The deep-link destination: none, so the empty path (openPageForPath opens the launcher). */
    public final Single<String> fetchNetworkFuture() {
        return Single.just("");
    }

    public final void setRenderPending(boolean pending) {
        isRefreshPending = pending;
    }

    /** More than one face: the face switcher is offered unless a panel was entered already. */
    public final boolean canSelectFace() {
        return !enteredPanel;
    }

    public final void releaseFaceScan() {
        faceScanned = false;
        faceScanningMode = false;
    }

    public final void prepareFineTune() {
        fpSampleController.enable();
    }

    public final void startFeaturePointSampling() {
        fpSampleController.show();
    }

    public final boolean isCameraMode() {
        return StatusManager.getSharedInstance().isIntentFromCamera();
    }

    public final boolean isLiveMode() {
        return StatusManager.getSharedInstance().isIntentFromCamera();
    }

    /** A compare is held while startBitmapExport's pending state stands. */
    public final boolean isComparing() {
        return hasPendingState;
    }

    public final boolean isMakeupPanelShown() {
        return getFeaturePanel() != null;
    }

    /** After a restored session: the session's state is read again. */
    public final void refreshViews() {
        refreshSessionState();
    }

    public final void imageChanged() {
        isEdited = true;
    }

    public final void refreshViewer(boolean reload) {
        if (reload) {
            reloadSessionImage();
        } else {
            updateViewerInfo();
        }
    }

    public final void updateButtons() {
        refreshToolbarState();
    }

    public final void pauseEditing() {
        isPaused = true;
    }

    /** The menu toolbar is built in initViews: the request runs once the pending layout pass is done. */
    public final void openMenuWhenReady() {
        getWindow().getDecorView().post(() -> {
            if (menuToolbar != null) {
                menuToolbar.openMenu();
            }
        });
    }

    public final void handleDeeplinkSaveWhenReady() {
        getWindow().getDecorView().post(() -> {
            if (menuToolbar != null) {
                menuToolbar.handleDeeplinkSave();
            }
        });
    }

    /**
     * The session restore's end under the name restoreSession calls: onTemplateDownloadFinished closes its busy
     * indicator and shows the error of a failed restore, whose OK drops the session (SessionRestoreClickListener).
     */
    public final Unit onDownloadDone(PanelView busyIndicator, Boolean restored) {
        return onTemplateDownloadFinished(busyIndicator, restored);
    }

    /** The win-back prices are here while the renew reminder waits on them: the subscription screen opens with them. */
    public static void showWinBackOffer(EditViewActivity activity) {
        activity.startActivity(SubscriberExpireIntentMapper.INSTANCE.createIntent(activity,
                SubscriberExpireHelper.buildSubscriptionPricing(activity.winBackPriceData), ""));
    }

    /** The cross-promotion banner's click, logged like its show event (onBannerClicked's operation), then its action URL opens. */
    public final void onCrossPromoteClicked(AdUnitContent.AdUnitItem item, View view) {
        final HashMap<String, String> params = new HashMap<>();
        params.put("operation", "try_now");
        params.put("banner_id", item.getAdUnitItemID());
        CrossPromotionEvent.create(params).send();
        ActionUrlHelper.startActivityByActionUrl(item.getActionURL(), this, new Intent(), false);
    }

    /** The Beauty Agent effect name of a type and sub type: the type, with the sub type after an underscore when one is given. */
    public final String buildEffectName(String type, String subType) {
        return TextUtils.isEmpty(subType) ? type : type + "_" + subType;
    }

    /** A shared (SEND) image is handled once: its action and stream are dropped from the intent. */
    public final void clearSendIntent() {
        Intent intent = getIntent();
        intent.setAction(null);
        intent.removeExtra(Intent.EXTRA_STREAM);
    }

    public final boolean isUiLocked() {
        return menuLocked;
    }

    public final void onImageInitialized() {
        isLoaded = true;
    }

    public final void clearDisplayingState() {
        isLoaded = false;
        isEdited = false;
    }

    public final boolean needsStateRefresh() {
        return needsRefresh;
    }

    /** The stylist's session holder: the panel data that the saved image state keeps. */
    public static EditSessionHolder getPanelHelper(EditViewActivity activity) {
        return Stylist.getInstance().getEditSessionHolder();
    }

    /** The look's state is ready (reloaded when it had to be): it is applied to the live effect, which completes the future. */
    public final void onDataEditResult(SettableFuture<Void> future, BusySession session, Object result) {
        applyStyleToFuture(future, session, (MakeupState) result);
    }

    /** The model failed to load: the failure is logged (disableAutoSave already clears the loaded flag). */
    public final void onModelInitError(Throwable error) {
        Log.errorWithThrowable("EditViewActivity", "ModelLoader.initModel failed", error);
    }

    /** A restored session keeps its earlier segmentation. */
    public final boolean shouldKeepDeepLabCache() {
        return isRestoring;
    }

    /** The state uses paid modes (IAPUtils' look modes; nothing here answers paid). */
    public final boolean hasPremiumEffect(MakeupState state) {
        return state != null && !IAPUtils.getBeautyModesForLook(state).isEmpty();
    }

    /** The state holds locked paid modes (IAPUtils' lock state). */
    public final boolean hasLockedEffect(MakeupState state) {
        return state != null && IAPUtils.getLockedModeState(state).allowed;
    }

    /** The colour picker is open over the edit screen (ColorPickerUnit's panel state 0); isColorPicking reads it. */
    public boolean colorPickerMode;

    public final void setColorPickerMode(boolean on) {
        colorPickerMode = on;
    }

    public final boolean isColorPicking() {
        return colorPickerMode;
    }

    /** The toolbars' visibility (GONE while the colour picker is open): the top toolbar and the looks toolbar. */
    public final void setToolbarVisibility(int visibility) {
        toolbarVisibility = visibility;
        if (panelState != null) {
            panelState.toolBarView.setVisibility(visibility);
            panelState.fragmentView.setVisibility(visibility);
        }
    }

    public final void restoreToolbars() {
        setToolbarVisibility(View.VISIBLE);
    }

    /** While a panel's compare is held the viewer is hidden behind the compare view (ERA's setViewerHidden). */
    public final void setCompareMode(boolean comparing, boolean makeupDataChanged) {
        View viewer = findViewById(R.id.viewerLayout);
        if (viewer != null) {
            viewer.setVisibility(comparing ? View.INVISIBLE : View.VISIBLE);
        }
    }

    // The background panel's host calls (app's BackgroundPanel).

    /** Whether the picked photo background needs a purchase: the flag the photo pick's result sets before the list reloads. */
    public final boolean isCustomBackgroundPremium() {
        return customBackgroundFlag;
    }

    /** The editor was opened with launch extras (a deep link or another app's intent). */
    public final boolean isLaunchedByIntent() {
        Intent intent = getIntent();
        return intent != null && intent.getExtras() != null && !intent.getExtras().isEmpty();
    }

    /** Background-filter mode (opened by intent for that filter) ends with the filter applied: the editor returns OK. */
    public final void onBackgroundFilterApplied() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    public final void onBackgroundFilterCancelled() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /** The top toolbar goes back to its first state (the apply listener's reset). */
    public final void resetTopToolBar() {
        if (getTopToolBar(this) != null) {
            getTopToolBar(this).updateState(0);
        }
    }

    public final void setBottomBarVisibility(int visibility) {
        bottomBarVisibility = visibility;
        if (panelState != null && panelState.bottomBarView != null) {
            panelState.bottomBarView.setVisibility(visibility);
        }
    }

    /**
     * The mask detection runs under the scan indicator; stopDetectAnimation closes it. A detection that failed (no mask
     * yet) left its indicator open: the new one takes its place.
     */
    public final Completable startDetectAnimation() {
        return Completable.fromAction(() -> {
                    busyIndicatorHolder.scanIndicator.close();
                    busyIndicatorHolder.scanIndicator.setSession(showBusyIndicator());
                })
                .subscribeOn(AndroidSchedulers.mainThread());
    }

    public final void stopDetectAnimation() {
        busyIndicatorHolder.scanIndicator.close();
    }

    /** The detected background mask is shown over the photo. */
    public final void setDetectResult(Bitmap bitmap) {
        if (bitmap != null) {
            showBackgroundMask(bitmap);
        }
    }

    /**
     * The downloaded template that the intent now carries opens in its mode (the step the look deep link takes
     * after putting its template in the intent); otherwise the next use-template pass picks it up.
     */
    public final void processTemplateIntent(boolean applyImmediately) {
        Serializable extra = getIntent().getSerializableExtra("EXTRA_KEY_DOWNLOADED_TEMPLATE");
        if (applyImmediately && extra instanceof DownloadUseUtils.UseTemplate) {
            DownloadUseUtils.UseTemplate template = (DownloadUseUtils.UseTemplate) extra;
            applyMakeupModeWhenReady(template.makeupMode, template.beautyMode, template.itemSubType);
        } else {
            loadUseTemplate();
        }
    }

    /** The unpaid user's state loses its locked paid effects before it is rendered again (IAPUtils' premium reset). */
    public final void applyIapPurchase(MakeupState state) {
        IAPUtils.removeLockedEffects(state);
    }

    /** After a face switch or scan the image's state (its faces) is shown: the viewer's feature points follow it. */
    public final void applyImageStateChange(ImageStateInfo info, boolean faceScanMode) {
        if (info != null) {
            updateFeaturePoints(info);
        }
        // The image-state listeners (the menu's scan-complete observers) are told the scanned state.
        notifyImageStateListeners(info, faceScanMode);
    }

    /** The live camera session the editor was opened from; nothing sets one. */
    public LiveSession liveSession;

    public final LiveSession getLiveSession() {
        return liveSession;
    }

    /**
     * The renew reminder's call to action: the win-back offer opens with its prices; while they are fetched the
     * reminder's button shows loading and the price callback (handlePrice) opens the offer.
     */
    public final void handleSubscribe() {
        if (winBackPriceData != null) {
            showWinBackOffer(this);
            return;
        }
        isPeltaRelDetecting = true;
        updateCancelRenewReminder(true);
        fetchWinBackPrice();
    }

    /**
     * A custom background image was picked (runs on the io scheduler): the picked image is saved as the custom
     * background, and the background panel selects it (its pending custom selection).
     */
    public final void resumeFeaturePanel(EditingSessionPanel panel) {
        saveCustomBackground(customImageId);
        if (panel instanceof BackgroundPanel) {
            ((BackgroundPanel) panel).setCustomImageSelection();
        }
    }

    /** The apply button's order: the open feature panel closes first, then the given step runs. */
    public final void runAfterClose(Runnable afterClose) {
        closeFeaturePanel();
        afterClose.run();
    }

    /** The menu's name for runAfterClose: the open feature panel closes, then the step runs. */
    public final void closeFeatureRoom(Runnable afterClose) {
        runAfterClose(afterClose);
    }

    /** Set when the menu hands the photo to another app (share, nail, fun cam). */
    public static boolean externalAppLaunched;

    /**
     * The editor's busy indicators as the menu toolbar closes them while it enters the first panel:
     * the face scan's, the launch's (loading) and the first panel's own.
     */
    public static final class BusySessions {
        public final BusySession.Holder scanBusy;
        public final BusySession.Holder launchBusy;
        public final BusyIndicatorHandle.BusyIndicatorSlot panelBusy = new BusyIndicatorHandle.BusyIndicatorSlot();

        BusySessions(BusySession.Holder scanBusy, BusySession.Holder launchBusy) {
            this.scanBusy = scanBusy;
            this.launchBusy = launchBusy;
        }
    }

    public BusySessions busySessions;

    public final BusySessions getBusySessions() {
        if (busySessions == null) {
            busySessions = new BusySessions(busyIndicatorHolder.scanIndicator, busyIndicatorHolder.loadingIndicator);
        }
        return busySessions;
    }

    /** The menu turns the panel off while it leaves for the looks. */
    public final void setPanelEnabled(boolean enabled) {
        enabledState = enabled;
    }

    /** Before the looks' try-look step: the open feature panel closes first. */
    public final Completable prepareTryLook() {
        return Completable.create(emitter -> closeFeatureRoom(emitter::onComplete));
    }

    /** A feature panel shows or hides the edit buttons (compare, detail) with its bars. */
    public final void setBeautyButtonsVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        setDetailButtonVisibility(visibility);
        if (compareImageView != null) {
            compareImageView.setVisibility(visibility);
        }
    }

    /** The hair-dye palettes marked for the advanced model (a perfect-style pair was chosen); an unmarked one is not. */
    public final Map<String, Boolean> advancedPalettes = new HashMap<>();

    public final void setAdvancedPalette(String paletteGuid, boolean advanced) {
        advancedPalettes.put(paletteGuid, advanced);
    }

    public final boolean isAdvancedPalette(String paletteGuid) {
        return Boolean.TRUE.equals(advancedPalettes.get(paletteGuid));
    }

    /** The no-face panel's "add a face" button: the manual face dialog opens on the photo, for its first face. */
    public final void openAddFace() {
        showManualAdjustDialog(0, null, new ManualAdjustDialog.ManualAdjustListener() {
        });
    }

}
