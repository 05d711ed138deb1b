/*
 * Builds and runs a developer test-settings screen. onCreate inflates the layout,
 * buildAllSettingGroups fills the collapsible section containers with PreferenceItemView rows, and
 * bindButtons wires the Close, Apply and Delete-file buttons. The rows take their initial values
 * from TestConfigHelper and other stores. Row edits go through dialogs and listeners that update
 * the row and call markChanged, which flags the row and enables Apply; saveSettings then copies
 * the rows and toggles it names back into TestConfigHelper on an io thread and offers a relaunch.
 * Other actions take effect at once (cache clearing, crashes, purchase and churn test hooks,
 * backup and restore), and the server and env switches save, refresh the config and kill the
 * process. Background work runs on RxJava schedulers with results observed on the main thread, and
 * several subscriptions are tracked through addDisposable.
 */
package com.torletro.youcammakeup.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.torletro.beautycircle.BcLib;
import com.torletro.beautycircle.controller.activity.PreviewFeedbackActivity;
import com.torletro.beautycircle.model.network.NetworkFeedback;
import com.torletro.beautycircle.model.network.NetworkFile;
import com.torletro.youcammakeup.BaseFragmentActivity;
import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.camera.CameraCtrl;
import com.torletro.youcammakeup.clflurry.YMKChurnRecoveryEvent;
import com.torletro.youcammakeup.database.ymk.types.CategoryType;
import com.torletro.youcammakeup.kernelctrl.DeveloperPaths;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.pages.moreview.ExtrasCategoryDownloadHelper;
import com.torletro.youcammakeup.unit.BusySession;
import com.torletro.youcammakeup.unit.sku.SkuTestingUtils;
import com.torletro.youcammakeup.utility.MakeupCameraSamples;
import com.torletro.youcammakeup.utility.CacheCleaner;
import com.torletro.youcammakeup.utility.CmpUtils;
import com.torletro.youcammakeup.utility.MagicAvatarHelper;
import com.torletro.youcammakeup.utility.PeriodicCache;
import com.torletro.youcammakeup.utility.PermissionHelper;
import com.torletro.youcammakeup.utility.ToastUtils;
import com.torletro.youcammakeup.utility.iap.IAPInfo;
import com.torletro.youcammakeup.utility.iap.IAPPrefHelper;
import com.torletro.youcammakeup.utility.iap.IAPStruct;
import com.torletro.youcammakeup.utility.iap.IAPUtils;
import com.torletro.youcammakeup.utility.iap.SubscriptionChurnRecoveryData;
import com.torletro.youcammakeup.utility.networkcache.Factory;
import com.torletro.youcammakeup.widgetpool.dialogs.SubscriptionChurnRecoveryDialog;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.io.Files;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.renvivel.billing.IabConfig;
import com.renvivel.credit.EternalPrefs;
import com.renvivel.utils.AccountLogoutHelper;
import com.renvivel.utils.YceAlertDialogType;
import com.renvivel.yce.model.YceUserInfo;
import com.pf.common.debug.CrashMaker;
import com.pf.common.io.IO;
import com.pf.common.network.HttpResponse;
import com.pf.common.network.NetworkTaskManager;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.FileUtils;
import com.pf.common.utility.HttpRequestLog;
import com.pf.common.utility.Log;
import com.pf.common.utility.NetTask;
import com.pf.common.utility.StringUtils;
import com.pf.makeupcam.utility.CameraUtils;
import com.pf.makeupcam.utility.LiveMakeupBenchmark;
import com.pf.pfcamera.PfCameraFactory;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import request.signing.YcePreferences;
import app.context.PfCommon;
import ad.AdConfig;
import app.info.ProductInfo;
import com.torletro.beautycircle.Intents;
import app.activity.DebugFlags;
import featureflags.FeatureFlags;
import androidx.core.graphics.Insets;
import app.ui.AdLogger;
import app.permissions.PermissionRequest;
import app.preferences.AppSettings;
import app.preferences.PromoteSubscriptionPreferences;
import app.network.response.EnvResponse;
import app.network.response.ItemListResponse;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import com.pf.common.rx.ErrorHandler;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;
import app.resources2.BillingInfo;
import app.resources2.BillingInfoListener;
import app.iap.PurchaseFlags;
import app.multilayer.BaseDialogFragment;
import app.multilayer.DatabaseHelper;
import validation.Preconditions2;
import w.PreferenceItemView;
import w.dialogs.AlertDialog;
import w.utility.GDPRUtils;

/**
 * Each editable row has its own field so saveSettings can read it back later. The fields are
 * assigned while the section lists are built, so they stay null until buildAllSettingGroups or
 * buildOtherSettingList has run.
 */
public class TestSettingActivity2 extends BaseFragmentActivity {
    public PreferenceItemView developerModeToggle;
    public PreferenceItemView advertisingIdRow;
    public PreferenceItemView useFakeUmaIdToggle;
    public PreferenceItemView cameraLibraryRow;
    public PreferenceItemView fakeUmaIdRow;
    public PreferenceItemView faceDetectionOrientationRow;
    public PreferenceItemView showMinerixEventDebugInfoToggle;
    public PreferenceItemView cameraConfigRow;
    public PreferenceItemView subscriptionReminderRow;
    public PreferenceItemView cameraMirrorRow;
    public PreferenceItemView regroupingTutorialRow;
    public PreferenceItemView testServerToggle;
    public boolean processing;
    public PreferenceItemView countryRow;
    /**
     * Assigned only in buildAllSettingGroups from the saved config. The test-server toggle's
     * listener never updates it, so it keeps the value the screen opened with.
     */
    public boolean isTestServer;
    public PreferenceItemView forceIpCountryRow;
    public boolean dialogShowing;
    public PreferenceItemView skuBypassDateCheckToggle;
    public View deleteFileButton;
    public PreferenceItemView upgradeFailedToggle;
    public View applyButton;
    // Set by the country and forced-IP-country input dialogs; Apply then cleans the SKU data and caches.
    public boolean firstValueChanged;
    public boolean thirdValueChanged;
    public PreferenceItemView dbIntegrityRow;
    public PreferenceItemView settingErrorsRow;
    public PreferenceItemView debugLiveFpsToggle;
    public PreferenceItemView photoReplaceCameraToggle;
    public PreferenceItemView consultationFastPassToggle;
    public PreferenceItemView forceConsultationMinerixToggle;
    public PreferenceItemView enableMemoryToastToggle;
    public PreferenceItemView bannerAdUnitRow;
    public PreferenceItemView checkingIntervalRow;
    public PreferenceItemView idleTimeRow;
    public PreferenceItemView retrieveSkincareToggle;
    public PreferenceItemView openingTutorialRow;
    public PreferenceItemView skuDownloadToastToggle;
    public PreferenceItemView skuDebugInfoToastToggle;
    public PreferenceItemView gcButtonToggle;
    public PreferenceItemView adaptiveFpsToggle;
    public PreferenceItemView webContentDebugToggle;
    public PreferenceItemView hideGdprDialogToggle;
    public PreferenceItemView saveOriginalPhotoToggle;
    public PreferenceItemView acneSaveOriginalPhotoToggle;
    public PreferenceItemView downloadMakeupRow;
    public PreferenceItemView clearDataRow;
    /**
     * Handle to the pending IAP-text load. doFinally sets it back to null when the load ends. It
     * is not registered with addDisposable, so onDestroy disposes it separately if it is still
     * set.
     */
    public Disposable loadIapInfoDisposable;
    public PreferenceItemView filterLayoutToggle;
    public PreferenceItemView forceGpuBenchmarkToggle;
    public PreferenceItemView printNetworkRequestToggle;
    public PreferenceItemView almeZaIntensityToggle;
    public PreferenceItemView facemeBoundingBoxToggle;
    public PreferenceItemView disableAnimationToggle;
    public PreferenceItemView changePromoteBannerToggle;
    public PreferenceItemView hairMakeupRow;
    public PreferenceItemView forceAiTrackingToggle;
    public PreferenceItemView forceServerAbTestToggle;
    public PreferenceItemView exportLargePhotoTypeRow;
    public PreferenceItemView flutterInterstitialToggle;
    public PreferenceItemView dumpThreadsToggle;
    public PreferenceItemView vivoStoreVersionRow;
    public PreferenceItemView screenshotToggle;
    public PreferenceItemView legalConsentRow;
    public PreferenceItemView bcServerRow;
    public PreferenceItemView tallerToggle;
    public PreferenceItemView appReviewRow;

    /**
     * The listeners are final fields created once per activity instance. Bound method references
     * capture this activity; static references need no instance. Some listeners serve more than
     * one row, for example clearDataListener, exportDatabaseListener and networkRequestListener
     * each appear in two sections.
     */
    public final View.OnClickListener resetPromoteBannerTimeListener = TestSettingActivity2::resetPromoteBannerTime;
    public final View.OnClickListener closeClickListener = this::onBackClicked;
    public final View.OnClickListener clearDataListener = TestSettingActivity2::clearPurgeAndResetPrefs;
    public final View.OnClickListener dumpLauncherBannerListener = this::showBannerInfo;
    /**
     * Wrapped by ConditionalGuards with this activity as the guard. buildAllSettingGroups wraps it
     * again with getThrottler() before attaching it to its row.
     */
    public final View.OnClickListener shadeGroupFinderListener =
            ConditionalGuards.guardViewClickListener(ConditionalGuards.of(this), this::openShadeGroupFinder);
    public final View.OnClickListener exportFeedbackListener = TestSettingActivity2::exportFeedback;
    public final View.OnClickListener exportDatabaseListener = TestSettingActivity2::exportDatabase;
    public final View.OnClickListener backupDatabaseListener = this::backupDatabaseClick;
    public final View.OnClickListener restoreDatabaseListener = this::restoreDatabaseClick;

    /**
     * Folder suffixes shared by backupFiles and restoreFiles. Each one is appended to the app data
     * dir on the live side, and to the external files dir plus backupFolder on the backup side.
     * For example, dataDir + "/databases" is mirrored by externalFiles + "/backup/databases".
     */
    public String backupFolder = "/backup";

    public String cacheFolder = "/cache";

    public String sharedPrefsFolder = "/shared_prefs";

    public String databasesFolder = "/databases";

    public String filesFolder = "/files";

    public final View.OnClickListener crashJavaListener = TestSettingActivity2::crashJava;
    public final View.OnClickListener crashNativeListener = TestSettingActivity2::crashNative;
    public final View.OnClickListener clearInternalDataListener = this::clearInternalData;
    public final View.OnClickListener forcePurgeCacheListener = TestSettingActivity2::forcePurgeCache;
    public final View.OnClickListener applyEffectTestListener =
            ConditionalGuards.guardViewClickListener(ConditionalGuards.of(this), this::openApplyEffectTest);
    public final View.OnClickListener deleteAllDataListener = TestSettingActivity2::deleteAllData;
    public final View.OnClickListener consumeProListener = TestSettingActivity2::consumeProPurchase;
    public final View.OnClickListener addFreeTrialDaysListener = TestSettingActivity2::addFreeTrialDays;
    public final View.OnClickListener resetChurnRecoveryListener = TestSettingActivity2::resetChurnRecoveryTime;
    public final View.OnClickListener cancelFreeTrialChurnListener = this::showCancelFreeTrialChurnDialog;
    public final View.OnClickListener cancelledSubscriberChurnListener = this::showCancelledSubscriberChurnDialog;
    public final View.OnClickListener accountHoldListener = this::showAccountHoldDialog;
    public final View.OnClickListener paymentSuccessListener = this::showPaymentSuccessDialog;

    /**
     * Indexes 0 to 3 convert to degrees by multiplying by 90. Index 4, Auto, is stored as -1. Both
     * buildAllSettingGroups and FaceDetectionOrientationClickListener depend on this order.
     */
    public final List<String> rotationDegreeLabels = ImmutableList.of("0", "90", "180", "270", "Auto");

    /**
     * The position encodes the config: index = (front ? 0 : 4) + orientation / 90, and the last
     * entry (index 8) means no stored config. cameraConfigIndex and onConfigSelected convert in
     * both directions, so this order must stay as it is.
     */
    public final List<String> cameraConfigLabels = ImmutableList.of(
            "Front, 0°", "Front, 90°", "Front, 180°", "Front, 270°",
            "Rear, 0°", "Rear, 90°", "Rear, 180°", "Rear, 270°",
            "Use CameraInfo"
    );

    /**
     * Indexed directly by the stored mirror int. onMirrorSelected stores the chosen dialog index,
     * and buildAllSettingGroups reads the label at that index, so list order and stored values
     * must match.
     */
    public final List<String> cameraMirrorLabels = ImmutableList.of(
            "Use Brand Setting", "No flip", "Flip portrait", "Flip landscape"
    );

    public final View.OnClickListener deviceInfoListener = this::loadDeviceYearClass;
    public final View.OnClickListener switchServerListener = this::showSwitchServerDialog;
    public final View.OnClickListener abTestingInfoListener = this::openAbTestingInfo;
    public final View.OnClickListener preferenceReaderListener = this::openPreferenceReader;
    public final View.OnClickListener networkRequestListener = this::showNetworkLogs;
    public final View.OnClickListener cmpResetListener = TestSettingActivity2::resetCmpClick;
    public final View.OnClickListener deepLinkListener = this::openDeepLinkPage;
    public final View.OnClickListener deeplinkHistoryListener = this::openDeeplinkHistory;
    public final View.OnClickListener clearLauncherBannerCacheListener = TestSettingActivity2::clearLauncherBannerCache;
    /**
     * Copies every shared-preference file reported by FeatureFlags into a shared_prefs folder
     * under DeveloperPaths.DEVELOPER_DIR, replacing the previous dump.
     */
    public final View.OnClickListener dumpPreferencesListener = new View.OnClickListener() {
        // The target folder is computed once, when the listener is created, and reused on every
        // click.
        public final File sharedPrefsDir = new File(IO.ensureTrailingSeparator(DeveloperPaths.DEVELOPER_DIR) + "shared_prefs");

        @Override
        public void onClick(View view) {
            // A null array skips the whole dump and leaves any earlier copy in place.
            File[] sharedPrefsFiles = FeatureFlags.getSharedPreferenceFiles();
            if (sharedPrefsFiles != null) {
                // The earlier dump is deleted first, so files that no longer exist in the source
                // do not linger in the copy; mkdirs then recreates the empty folder.
                FileUtils.deleteRecursively(sharedPrefsDir);
                sharedPrefsDir.mkdirs();
                for (File sharedPrefsFile : sharedPrefsFiles) {
                    File destFile = new File(sharedPrefsDir, sharedPrefsFile.getName());
                    // A failure on one file is logged and the loop goes on with the rest, so the
                    // dump can be partial without any message to the user.
                    try {
                        Files.copy(sharedPrefsFile, destFile);
                    } catch (Throwable e) {
                        Log.errorWithThrowable("TestSettingActivity2", "onDumpPreferencesButtonClick", e);
                    }
                }
            }
        }
    };
    public final View.OnClickListener skuTestingListener = this::openSkuTesting;
    public final View.OnClickListener showAllCameraInfoListener = this::requestCameraPermissions;

    /**
     * Names of the YceAlertDialogType constants in declaration order. onSettingErrorSelected turns
     * the chosen name back into the constant with valueOf, and the settingErrorsRow dialog
     * pre-checks its entry by matching the row text against this list.
     */
    public final List<String> alertDialogTypeNames = FluentIterable.from(YceAlertDialogType.getEntries())
            .transform(Enum::name)
            .toList();

    /**
     * Display names in enum order. Dialogs find the current entry by matching the row text with
     * indexOf, and DBIntegrity.fromString turns a chosen name back into the constant. The other
     * label lists built this way work the same.
     */
    public final List<String> dbIntegrityLabels = FluentIterable.from(TestConfigHelper.DBIntegrity.values())
            .transform(TestSettingActivity2::getDbIntegrityLabel)
            .toList();

    /**
     * The position is the dialog index. toLibraryOrdinal maps positions 0, 1 and 2 to the matching
     * CameraLibrary constants. buildAllSettingGroups reads the stored library int as an index into
     * this list.
     */
    public final List<String> cameraLibraryLabels = ImmutableList.of(
            "Camera1", "Camera2", "CameraVideoSource");

    public final List<String> hairMakeupLabels = FluentIterable.from(TestConfigHelper.HairAndMakeup.values())
            .transform(TestSettingActivity2::getHairMakeupLabel)
            .toList();

    public final List<String> openingTutorialLabels = FluentIterable.from(TestConfigHelper.OpeningTutorial.values())
            .transform(TestSettingActivity2::getOpeningTutorialLabel)
            .toList();

    @SuppressLint("CheckResult")
    public final View.OnClickListener chooseEnvListener = this::onChooseEnvClicked;

    public Runnable bcServerRefreshRunnable = this::refreshBcServerText;

    /**
     * Does nothing on click. It is attached to the BC server row, which only displays BcLib's
     * current mode.
     */
    public final View.OnClickListener noOpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };

    public final View.OnClickListener downloadMakeupListener = this::onDownloadMoreMakeupClick;

    public final CompoundButton.OnCheckedChangeListener toggleChangedListener = this::onToggleChanged;
    public final View.OnClickListener countryRowListener = this::showCountryCodeDialog;
    public final View.OnClickListener vivoStoreVersionListener = this::showVivoStoreVersionDialog;
    public final View.OnClickListener badLightingListener = this::openBadLightingSetting;
    public final View.OnClickListener showDialogSettingListener = this::openShowDialogSetting;
    public final View.OnClickListener iapTestModeListener = this::openIapTestMode;
    public final View.OnClickListener forceIpCountryListener = this::showForceIpCountryDialog;
    /**
     * Edits the test banner ad-unit item id. OK clears the launcher promotion cache, puts the text
     * in the row and marks it changed. saveSettings stores the row text later through
     * setBannerAdUnitItemId.
     */
    public final View.OnClickListener bannerAdUnitListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            new AlertDialog.ThemedBuilder(TestSettingActivity2.this).setInputTextStyle()
                    .setSingleLineInput()
                    .setMessage("Input Test Banner AD Unit Item ID:")
                    .setInputText(TestConfigHelper.getInstance().getBannerAdUnitItemId())
                    .setShowKeyboard(true)
                    .setNegativeButton(R.string.dialog_Cancel, null)
                    .setPositiveButton(R.string.dialog_Ok, new AlertDialog.TextInputListener() {
                        @Override
                        public void onInput(final DialogInterface dialog, final int which, final String value) {
                            // The cache is cleared as soon as OK is pressed, before Apply; Cancel
                            // leaves both the cache and the row untouched.
                            clearYmkCache();
                            bannerAdUnitRow.setValue(value);
                            markChanged(view);
                        }
                    })
                    .show();
        }
    };

    /**
     * Same single-line input pattern, prefilled from the stored device-status checking interval.
     * The text is kept exactly as typed, with no parsing or range check, and saveSettings passes
     * it on as a string.
     */
    public final View.OnClickListener checkingIntervalListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            new AlertDialog.ThemedBuilder(TestSettingActivity2.this).setInputTextStyle()
                    .setSingleLineInput()
                    .setMessage(R.string.test_setting_set_device_status_checking_interval)
                    .setInputText(TestConfigHelper.getInstance().getDeviceStatusCheckingInterval())
                    .setShowKeyboard(true)
                    .setNegativeButton(R.string.dialog_Cancel, null)
                    .setPositiveButton(R.string.dialog_Ok, new AlertDialog.TextInputListener() {
                        @Override
                        public void onInput(final DialogInterface dialog, final int which, final String value) {
                            markChanged(view);
                            checkingIntervalRow.setValue(value);
                        }
                    })
                    .show();
        }
    };

    /**
     * Prefilled from the stored dialog idle time. OK only updates the row and the Apply state; the
     * value reaches TestConfigHelper in saveSettings.
     */
    public final View.OnClickListener idleTimeListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            new AlertDialog.ThemedBuilder(TestSettingActivity2.this).setInputTextStyle()
                    .setSingleLineInput()
                    .setMessage(R.string.test_setting_set_device_status_changing_dialog_idle_time)
                    .setInputText(TestConfigHelper.getInstance().getDeviceStatusDialogIdleTime())
                    .setShowKeyboard(true)
                    .setNegativeButton(R.string.dialog_Cancel, null)
                    .setPositiveButton(R.string.dialog_Ok, new AlertDialog.TextInputListener() {
                        @Override
                        public void onInput(final DialogInterface dialog, final int which, final String value) {
                            markChanged(view);
                            idleTimeRow.setValue(value);
                        }
                    })
                    .show();
        }
    };

    /**
     * Offers the front camera preview sizes that also match a LiveMakeupBenchmark encoding
     * profile, behind a leading Disabled entry. The chosen size goes into TestConfigHelper at once
     * instead of waiting for saveSettings.
     */
    public final View.OnClickListener cameraPreviewSizeListener = new View.OnClickListener() {

        // Rebuilt by refreshLabels on every click. Index 0 is always "Disabled" and the later
        // entries are "WxH" strings in camera order.
        @Nullable
        public List<String> labels;

        // The radio index to pre-check. refreshLabels always leaves it at 0 or higher.
        public int selectedIndex = -1;

        // Converts to Point, so camera sizes and encoding profiles can be compared by width and
        // height through Point.equals.
        public static Point toPoint(Camera.Size size) {
            Preconditions2.checkNotNull(size);
            return new Point(size.width, size.height);
        }

        public static Point toPoint(LiveMakeupBenchmark.EncodingProfile profile) {
            Preconditions2.checkNotNull(profile);
            return new Point(profile.width, profile.height);
        }

        // Keeps the camera's order and drops sizes with no matching profile. For example, if the
        // profiles are 1280x720 and 640x480 and the camera offers 1920x1080, 1280x720 and 640x480,
        // the result is [1280x720, 640x480].
        public final List<Point> filterSupportedSizes(final Iterable<Camera.Size> cameraSupportedSizes) {
            return FluentIterable.from(cameraSupportedSizes)
                    .transform(size -> toPoint(size))
                    .filter(Predicates.in(encodingPoints()))
                    .toList();
        }

        // Built as a set of points, so Predicates.in checks membership by Point equality.
        public final Collection<Point> encodingPoints() {
            return FluentIterable.from(LiveMakeupBenchmark.EncodingProfile.values())
                    .transform(profile -> toPoint(profile))
                    .toSet();
        }

        // Opens the front camera only long enough to read its supported preview sizes. The finally
        // block releases it on every path, including after the return value has been computed.
        public final Iterable<Camera.Size> cameraPreviewSizes() {
            final int cameraId = CameraUtils.getCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT);
            Camera camera = null;

            try {
                camera = Camera.open(cameraId);
                return camera.getParameters().getSupportedPreviewSizes();
            } catch (final Throwable e) {
                Log.errorWithThrowable("TestSettingActivity2", "onCameraPreviewSizeClick", e);
                // Any failure while opening the camera or reading its parameters is logged and
                // gives an empty list, so the dialog then offers only Disabled.
                return Collections.emptyList();
            } finally {
                // Errors from release are logged and swallowed, so they cannot replace the result
                // already being returned.
                if (camera != null) {
                    try {
                        camera.release();
                    } catch (Exception e) {
                        Log.errorWithThrowable("TestSettingActivity2", "onCameraPreviewSizeClick::release", e);
                    }
                }
            }
        }

        // Rebuilds the labels and finds the configured size. Example: filtered sizes [1280x720,
        // 640x480] with a stored 640x480 set selectedIndex to 1 in the loop. The increment and the
        // "Disabled" entry inserted at 0 shift it to 2, which is "640x480" in [Disabled, 1280x720,
        // 640x480]. With no match it goes from -1 to 0 and pre-checks Disabled.
        public final void refreshLabels() {
            selectedIndex = -1;
            labels = new ArrayList<>();

            final List<Point> cameraSupportedSizes = filterSupportedSizes(cameraPreviewSizes());
            for (int i = 0; i < cameraSupportedSizes.size(); i++) {
                final Point point = cameraSupportedSizes.get(i);
                labels.add(String.format(Locale.US, "%dx%d", point.x, point.y));

                // Width and height must both equal the stored preview size. A stored 0x0, the
                // disabled state, matches no real camera size, so Disabled is pre-checked.
                if (point.x == TestConfigHelper.getInstance().getPreviewWidth()
                        && point.y == TestConfigHelper.getInstance().getPreviewHeight()) {
                    selectedIndex = i;
                }
            }
            selectedIndex++;
            labels.add(0, "Disabled");
        }

        // Stores the size in TestConfigHelper immediately, still marks the row changed, and shows
        // a hint toast before closing.
        public final void onSizeSelected(final View view, final DialogInterface dialog, final int which) {
            markChanged(view);
            if (which == 0) {   // 0 is reserved for disable the customized preview size.
                TestConfigHelper.getInstance().setPreviewSize(0, 0);
            } else if (which > 0) {
                // Splits the "WxH" label, so "640x480" gives 640 and 480. The label is read from
                // the list that refreshLabels built just before this dialog opened.
                String sizeString = labels.get(which);
                String[] xyString = sizeString.split("x");
                TestConfigHelper.getInstance().setPreviewSize(Integer.parseInt(xyString[0]), Integer.parseInt(xyString[1]));
            }
            // A negative index changes neither the stored size nor the remembered selection.
            selectedIndex = which < 0 ? selectedIndex : which;
            ToastUtils.show(R.string.test_setting_camera_preview_size_hint);
            dialog.dismiss();
        }

        // Reads the camera again on every click, so the choices follow the device's current state.
        @Override
        public void onClick(final View view) {
            refreshLabels();

            new AlertDialog.ThemedBuilder(TestSettingActivity2.this)
                    .setRadioGroup(labels, selectedIndex, (dialog, which) -> onSizeSelected(view, dialog, which))
                    .setTitle(R.string.test_setting_camera_preview_size)
                    .show();
        }
    };

    public final View.OnClickListener dbIntegrityListener = this::showDbIntegrityDialog;
    public final View.OnClickListener settingErrorsListener = this::showSettingErrorsDialog;
    public final View.OnClickListener hairMakeupListener = this::showHairMakeupDialog;
    public final View.OnClickListener openingTutorialListener = this::showOpeningTutorialDialog;
    /**
     * Chooses the large-photo export type from three fixed names. The choice is only put in the
     * row; saveSettings stores it through setExportLargePhotoType.
     */
    public final View.OnClickListener exportLargePhotoListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            final List<String> types = new ArrayList<>();

            types.add("AUTO");
            types.add("MAIN_PROCESS");
            types.add("SECOND_PROCESS");

            // -1 when the row text is none of the three names, which leaves no radio pre-checked.
            final int selected = types.indexOf(exportLargePhotoTypeRow.getValue().toString());

            new AlertDialog.ThemedBuilder(TestSettingActivity2.this)
                    .setRadioGroup(types, selected, (dialog, which) -> {
                        final String type = types.get(which);
                        if (!StringUtils.isEmpty(type)) {
                            exportLargePhotoTypeRow.setValue(type);
                        }
                        markChanged(view);
                        dialog.dismiss();
                    })
                    .setTitle(R.string.test_setting_export_large_photo_type)
                    .show();
        }
    };
    public final View.OnClickListener legalConsentListener = this::showLegalConsentDialog;

    public final CompoundButton.OnCheckedChangeListener tallerToggleListener = this::onTallerChanged;
    public final CompoundButton.OnCheckedChangeListener minerixDebugToggleListener = this::onMinerixDebugChanged;
    public final View.OnClickListener applyListener = new AdLoadOnClickListener(this);
    public final View.OnClickListener deleteFileListener = this::onDeleteFileClick;
    public final View.OnClickListener iapListListener = this::toggleIapList;
    public final View.OnClickListener hotListListener = this::toggleHotList;
    public final View.OnClickListener autoTestListListener = this::toggleAutoTestList;
    public final View.OnClickListener infoListListener = this::toggleInfoList;
    public final View.OnClickListener serverListListener = this::toggleServerList;
    public final View.OnClickListener cleanListListener = this::toggleCleanList;
    public final View.OnClickListener cameraListListener = this::toggleCameraList;
    public final View.OnClickListener networkListListener = this::toggleNetworkList;
    public final View.OnClickListener otherSettingListListener = this::toggleOtherSettingList;
    public final View.OnClickListener testingFeatureListListener = this::toggleTestingFeatureList;
    public final View.OnClickListener appReviewListener = this::showAppReviewDialog;
    public final View.OnClickListener subscriptionReminderListener = this::showSubscriptionReminderDialog;
    public final CompoundButton.OnCheckedChangeListener fakeUmaIdToggleListener = this::onFakeUmaIdToggled;
    public final View.OnClickListener updateFakeUmaIdListener = this::onUpdateFakeUmaId;
    public final View.OnClickListener regroupingTutorialListener = this::showRegroupingTutorialDialog;
    public final View.OnClickListener copyLocalUserIdListener = this::copyLocalUserId;
    public final View.OnClickListener copyRemoteUserIdListener = this::copyRemoteUserId;
    public final View.OnClickListener removeAccountListener = TestSettingActivity2::removeAccountInfo;

    /**
     * Backup failures show a fixed message; the throwable's details are not shown.
     */
    public static void onBackupFailed(Throwable throwable) {
        AdLogger.show("backup file copy exception happened");
    }

    /**
     * Copies the values of NetTask's response cache into a new list and passes it to the network
     * history screen.
     */
    private void showNetworkLogs(View view) {
        ArrayList<HttpRequestLog> requestLogs = new ArrayList<>();
        requestLogs.addAll(NetTask.getResponseCache().values());
        Intents.openNetworkHistory(this, requestLogs);
    }

    private static void resetCmpClick(View view) {
        CmpUtils.INSTANCE.resetConsent();
        ToastUtils.show("CMP has been reset!!");
    }

    /**
     * Opens a bundled HTML asset in WebViewerExActivity, passing the page, a title and a top-bar
     * style as extras.
     */
    private void openDeepLinkPage(View view) {
        Intent intent = new Intent(getApplicationContext(), WebViewerExActivity.class);
        intent.putExtra("RedirectUrl", "file:///android_asset/license/DeepLink.html");
        intent.putExtra("Title", "Deeplink");
        intent.putExtra("TopBarStyle", 1);
        startActivity(intent);
    }

    /**
     * Runs off the main thread from resetTestConfigInBackground. It resets TestConfigHelper, turns
     * developer mode off both in memory and in storage, then has CacheCleaner reload its config so
     * the reset values are used.
     */
    public static void resetTestConfig() {
        TestConfigHelper.getInstance().reset();
        DebugFlags.setDeveloperMode(false);
        DebugFlags.persistDeveloperMode(false);
        CacheCleaner.refreshConfig();
    }

    /**
     * Builds a text dump of the launcher banner state: the last-seen id sequence and racing mode,
     * then the ad-unit and banner fields for each non-empty cache (current and next). The dialog's
     * Copy Raw button copies the unparsed cache strings instead of this formatted text.
     */
    private void showBannerInfo(View view) {
        final Gson gson = new GsonBuilder()
                .setPrettyPrinting()
                .create();

        final StringBuilder out = new StringBuilder();

        out.append("LauncherBannerLastSeenId=").append(PreferenceHelper.getLauncherBannerLastSeenIdSequence()).append("\n")
                .append("isRacingMode=").append(PreferenceHelper.isLauncherBannerRacingMode())
                .append("\n");

        out.append("\n");

        final String currentCacheContent = PeriodicCache.PfLauncherBanner.getContent();
        if (!TextUtils.isEmpty(currentCacheContent)) {
            // Only the first item of each cached list is parsed and shown.
            final AdConfig currentCache = gson.fromJson(currentCacheContent, ItemListResponse.class).getItems().get(0);
            out.append("Current Cache\n");
            appendBannerConfig(currentCache, out);
            out.append("\n");
        }

        final String nextCacheContent = PeriodicCache.LauncherBannerNext.getContent();
        if (!TextUtils.isEmpty(nextCacheContent)) {
            final AdConfig nextCache = gson.fromJson(nextCacheContent, ItemListResponse.class).getItems().get(0);
            out.append("Next Cache\n");
            appendBannerConfig(nextCache, out);
            out.append("\n");
        }

        // The raw text includes both cache strings as stored, whether or not they were shown
        // above.
        final String rawCache = "Current Cache\n" + currentCacheContent + "\nNext Cache\n" + nextCacheContent + "\n";

        new AlertDialog.ThemedBuilder(this)
                .setMessage(out.toString())
                .setPositiveButton("Copy Raw", (dialog, which) -> copyRawToClipboard(rawCache, dialog, which))
                .setLayoutRes(R.layout.pf_alert_dialog_android_style_no_title_scrollable)
                .show();
    }

    /**
     * Writes directly to AppSettings on every toggle, without going through Apply or saveSettings.
     */
    public static void onAiAgentToggled(CompoundButton buttonView, boolean isChecked) {
        AppSettings.setTestAiAgentEnabled(isChecked);
    }

    /**
     * Uses the same launcher-promotion clear as the banner ad-unit dialog, here as its own row
     * with a toast.
     */
    public static void clearLauncherBannerCache(View view) {
        clearYmkCache();
        ToastUtils.show("Clear YMK_LAUNCHER_BANNER cache!");
    }

    /**
     * Receives the TRUE returned by restoreFiles and ignores it; only the message is shown.
     */
    public static void onRestoreComplete(Boolean result) {
        AdLogger.show("restore folders complete");
    }

    public static String getDbIntegrityLabel(TestConfigHelper.DBIntegrity dbIntegrity) {
        return dbIntegrity.displayName;
    }

    public static void onRestoreFailed(Throwable throwable) {
        AdLogger.show(throwable.getMessage());
    }

    public static String getHairMakeupLabel(TestConfigHelper.HairAndMakeup hairAndMakeup) {
        return hairAndMakeup.displayName;
    }

    /**
     * Unwraps the env list from a response whose body is an EnvResponse. Any exception here
     * becomes an error in fetchEnvList, which turns it into an empty list.
     */
    public static List<EnvResponse.Env> extractEnvList(HttpResponse response) {
        return Collections.unmodifiableList(((EnvResponse) response.getBody()).getEnvs());
    }

    public static String getOpeningTutorialLabel(TestConfigHelper.OpeningTutorial openingTutorial) {
        return openingTutorial.displayName;
    }

    public static void logEnvListError(Throwable error) {
        AdLogger.show("Unable to retrieve env list from server!");
    }

    /**
     * A null env fails checkNotNull before its name is read.
     */
    public static String getServerEnvLabel(final EnvResponse.Env env) {
        Preconditions2.checkNotNull(env);
        return env.getName();
    }

    /**
     * Runs on a computation thread through loadIapStateAsync. It refreshes the IAP states, then
     * fills four slots (monthly, yearly and their A/B versions) from the first purchase id of the
     * item whose package name matches. Items that match no slot are ignored. A matched item with
     * no ids sets its slot to null, which prints as "null". The result is HTML with bold blue
     * values, rendered by StringUtils.fromHtml in showIapInfo.
     */
    public static String buildIapStateText() {
        IAPUtils.refreshIapStates();

        final List<IAPStruct.IapStateItem> iapStateItems = IAPUtils.getIapStateItems();
        // While no state items exist this placeholder text is returned, and the row shows it
        // instead of the table.
        if (iapStateItems.isEmpty()) {
            return "Data is not ready";
        }

        String monthlyIapState = "Unknown";
        String yearlyIapState = "Unknown";
        String monthlyABTestingIapState = "Unknown";
        String yearlyABTestingIapState = "Unknown";
        String subChain = "Unknown";

        for (IAPStruct.IapStateItem item : iapStateItems) {
            final String iapState;
            // Only the first purchase id is reported. For example, id "p1" with canTrial true
            // becomes "p1(can trial : true)".
            if (!item.purchaseIds.isEmpty()) {
                final IAPStruct.PurchaseId firstPid = item.purchaseIds.get(0);
                iapState = firstPid.id + "(can trial : " + firstPid.canTrial + ")";
            } else {
                iapState = null;
            }

            // If two items share a package name, the later one wins, because each match overwrites
            // its slot.
            if (IAPUtils.purchaseIdType.ONE_MONTH.pidName.equals(item.packageName)) {
                monthlyIapState = iapState;
            } else if (IAPUtils.purchaseIdType.TWELVE_MONTH.pidName.equals(item.packageName)) {
                yearlyIapState = iapState;
            } else if (IAPUtils.purchaseIdType.AB_ONE_MONTH.pidName.equals(item.packageName)) {
                monthlyABTestingIapState = iapState;
            } else if (IAPUtils.purchaseIdType.AB_TWELVE_MONTH.pidName.equals(item.packageName)) {
                yearlyABTestingIapState = iapState;
            }
        }

        // The cached purchase SKUs are joined with commas, so [a, b] becomes "a,b"; an empty list
        // leaves "Unknown".
        final List<String> cachePurchaseSku = IAPPrefHelper.getCachePurchaseSkuList();
        if (!cachePurchaseSku.isEmpty()) {
            subChain = TextUtils.join(",", cachePurchaseSku);
        }

        String iapDump = "";
        iapDump += "Pro user :  <font color=\"#0000ff\"><b>" + IAPInfo.getInstance().isSubscribed() + "</b></font>";
        iapDump += "<br>Yearly : <font color=\"#0000ff\"><b>" + yearlyIapState + "</b></font>";
        iapDump += "<br>Monthly : <font color=\"#0000ff\"><b>" + monthlyIapState + "</b></font>";
        iapDump += "<br>Yearly For A/B: <font color=\"#0000ff\"><b>" + yearlyABTestingIapState + "</b></font>";
        iapDump += "<br>Monthly For A/B: <font color=\"#0000ff\"><b>" + monthlyABTestingIapState + "</b></font>";
        iapDump += "<br>Subscription History : <font color=\"#0000ff\"><b>" + subChain + "</b></font>";
        return iapDump;
    }

    /**
     * Resets PurchaseFlags immediately, without Apply.
     */
    public static void resetSubscriptionReminderSession(View view) {
        PurchaseFlags.resetFlags();
        AdLogger.show("Subscription reminder session reset.");
    }

    /**
     * Exact, case-sensitive match between the chosen label and an env name.
     */
    public static boolean matchServerEnv(final String envName, final EnvResponse.Env env) {
        return envName.equals(env.getName());
    }

    private static void resetPromoteBannerTime(View view) {
        PromoteSubscriptionPreferences.clearPromoteSubscribeTimes();
        AdLogger.show("Promote banner previous display time be reset.");
    }

    /**
     * Used with tryFind over an env's services: the env counts only if one service is named
     * exactly "bc".
     */
    public static boolean isBcEnv(final EnvResponse.Service service) {
        return "bc".equals(service.getName());
    }

    private void openShadeGroupFinder(View view) {
        startActivity(new Intent(this, ShadeGroupFinderActivity.class));
    }

    public static String getAppReviewLabel(final TestConfigHelper.AppReviewingState state) {
        return state.displayName;
    }

    /**
     * Sets and saves the server flag immediately, then refreshCache reloads the config and ends
     * the process. Row edits not yet applied on this screen are lost.
     */
    private void applyUseTestServer(boolean isTestServer) {
        final TestConfigHelper config = TestConfigHelper.getInstance();
        config.setUseTestServer(isTestServer);
        config.save();
        refreshCache();
    }

    public static String getSubscriptionReminderLabel(final TestConfigHelper.SubscriptionReminderDebugCase testCase) {
        return testCase.displayLabel;
    }

    /**
     * Loads the server env list on an io thread. Errors are logged and replaced by an empty list,
     * so subscribers always get a list, and the chooser then offers only Disable.
     */
    private Single<List<EnvResponse.Env>> fetchEnvList() {
        return new Factory.EnvsTask(ChannelUnit.getDefaultChannelId())
                .buildSingle()
                .subscribeOn(Schedulers.io())
                .map(TestSettingActivity2::extractEnvList)
                .doOnError(TestSettingActivity2::logEnvListError)
                .onErrorResumeNext(Single.just(Collections.emptyList()));
    }

    /**
     * The shared change marker. Every edit path calls it, so Apply becomes enabled and a
     * PreferenceItemView row shows its alert state. handleBackPress checks whether Apply is
     * enabled to warn that unapplied edits are being dropped.
     */
    private void markChanged(View view) {
        applyButton.setEnabled(true);

        if (view instanceof PreferenceItemView) {
            ((PreferenceItemView) view).setAlert(true);
        }
    }

    public static String getRegroupingTutorialLabel(final TestConfigHelper.RegroupingTutorialState state) {
        return state.displayName;
    }

    /**
     * Collects the avatar log and trace log paths, skipping empty ones, and lets
     * PreviewFeedbackActivity build the feedback request. It then copies each attachment that
     * still exists into a new timestamped folder under the developer dir. A null request, an empty
     * attachment list or any Throwable shows "Export error!" instead.
     */
    private static void exportFeedback(View view) {
        try {
            final NetworkFeedback.FeedbackConfig feedbackConfig = Globals.getFeedbackConfig();

            final ArrayList<String> attachedFiles = new ArrayList<>();

            String loadLog = MagicAvatarHelper.INSTANCE.getLogFilePath();
            if (!TextUtils.isEmpty(loadLog)) {
                attachedFiles.add(loadLog);
            }

            String traceLog = Globals.getInstance().getTraceLogPath();
            if (!TextUtils.isEmpty(traceLog)) {
                attachedFiles.add(traceLog);
            }

            final NetworkFeedback.FeedbackRequest request = PreviewFeedbackActivity.buildFeedbackRequest(
                    new PreviewFeedbackActivity.FeedbackParams.Builder().setAttachments(attachedFiles).build(),
                    feedbackConfig
            );

            if (request == null || CollectionUtils.isCollectionEmpty(request.attachments)) {
                AdLogger.showLong("Export error!");
                return;
            }

            // The pattern yyyy-MM-dd_HH-mm-ss with Locale.US gives one folder per second, with
            // ASCII digits whatever the device locale is.
            final DateFormat format = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US);
            final File outputFolder = new File(DeveloperPaths.DEVELOPER_DIR, format.format(new Date()));

            if (!outputFolder.exists()) {
                outputFolder.mkdirs();
            }

            for (NetworkFile.AttachmentInfo attachment : request.attachments) {
                // Null entries, blank paths and files that no longer exist are skipped without
                // failing the export.
                if (attachment != null && !TextUtils.isEmpty(attachment.filePath)) {
                    File attachmentFile = new File(attachment.filePath);
                    if (attachmentFile.exists()) {
                        FileUtils.copyFileOrDirectory(attachmentFile, new File(outputFolder, attachmentFile.getName()));
                    }
                }
            }

            AdLogger.showLong("Export successful, " + outputFolder);
        } catch (Throwable ignored) {
            AdLogger.showLong("Export error!");
        }
    }

    /**
     * Reloads the config from storage, shows the current advertising id, and enables Delete file
     * only while a config file exists. Called from onResume and again after a save or a reset.
     */
    private void refreshStatus() {
        TestConfigHelper.getInstance().reload();

        advertisingIdRow.setValue(AppSettings.getAdvertisingId());

        final boolean isFileExisted = TestConfigHelper.getInstance().isConfigFileExists();
        deleteFileButton.setEnabled(isFileExisted);
    }

    /**
     * Logs the account out first, then blanks both the eternal account info and the eternal user
     * info.
     */
    public static void removeAccountInfo(View view) {
        AccountLogoutHelper.INSTANCE.logout();
        EternalPrefs eternalPrefs = EternalPrefs.INSTANCE;
        eternalPrefs.saveEternalAccountInfo("");
        eternalPrefs.saveEternalUserInfo("");
        AdLogger.show("The account info is deleted.");
    }

    public static void crashJava(View view) {
        CrashMaker.JAVA.crash();
    }

    public static void crashNative(View view) {
        CrashMaker.C.crash();
    }

    /**
     * Clears the makeup-camera sample data, then clears the application data through CacheCleaner.
     */
    private static void clearPurgeAndResetPrefs(View view) {
        MakeupCameraSamples.clearData();
        CacheCleaner.clearApplicationData();
    }

    /**
     * Saves the flag at once, so it survives leaving the screen without Apply. The purge itself is
     * only triggered on the next app start.
     */
    public static void forcePurgeCache(View view) {
        TestConfigHelper.getInstance().setForcePurgeCache(true);
        TestConfigHelper.getInstance().save();
        ToastUtils.showLong("Setup the 'Force Purge Cache' flag.\n\n" +
                "It will be triggered when you restart the app.\n\nIt's ok to leave this page or close the app directly without 'write file'.");
    }

    private static void deleteAllData(View view) {
        IabConfig.deleteCachedFile();
        ToastUtils.show("Delete complete!");
    }

    private static void exportDatabase(View view) {
        DatabaseHelper.exportDatabase();
        ToastUtils.show("Database exported!");
    }

    public static void consumeProPurchase(View view) {
        new IAPUtils().refreshTestPurchase();
        ToastUtils.show("Consume pro purchase complete!");
    }

    /**
     * Clears the existing free-trial state before adding 7 days.
     */
    public static void addFreeTrialDays(View view) {
        IAPPrefHelper.clearFreeTrial();
        IAPPrefHelper.addFreeTrialDays(7L);
        AdLogger.show("Add Free Trail 7 Days");
    }

    public static String getGdprTypeLabel(GDPRUtils.GdprDialogTestType type) {
        return type.getLabel();
    }

    /**
     * Reloads the cache config on an io thread. On success, onCacheRefreshed on the main thread
     * ends every activity and the process. Errors go to ErrorHandler.DEFAULT, and then the process
     * keeps running.
     */
    @SuppressLint("CheckResult")
    private void refreshCache() {
        Completable.fromAction(CacheCleaner::refreshConfig)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> onCacheRefreshed(), ErrorHandler.DEFAULT);
    }

    /**
     * Sets both the last-shown time and the last-check time of the churn recovery dialog to 0.
     */
    public static void resetChurnRecoveryTime(View view) {
        IAPPrefHelper.setChurnRecoveryDialogLastShowTime(0L);
        IAPPrefHelper.setChurnRecoveryLastCheckTime(0L);
        AdLogger.show("Reset last time for show churn recovery dialog");
    }

    public static void clearYmkCache() {
        CacheCleaner.clearLauncherPromotions();
    }

    /**
     * Appends an indented dump: the ad-unit fields under --AdUnit, then each banner under
     * --Banners, numbered from [0] in list order.
     */
    public static void appendBannerConfig(final AdConfig config, final StringBuilder out) {
        out.append("--AdUnit\n");

        final AdConfig.AdUnitInfo adUnit = config.getAdUnit();
        out.append("----adUnitID=").append(adUnit.getAdUnitID()).append("\n")
                .append("----rotationPeriod=").append(adUnit.getRotationPeriod()).append("\n")
                .append("----adUnitVersion=").append(adUnit.getAdUnitVersion()).append("\n")
                .append("----maxDisplayCount=").append(adUnit.getMaxDisplayCount()).append("\n");

        out.append("--Banners\n");
        List<AdConfig.AdBanner> banners = config.getBanners();
        for (int i = 0; i < banners.size(); i++) {
            final AdConfig.AdBanner banner = banners.get(i);
            out.append("----[").append(i).append("]\n")
                    .append("------adUnitItemID=").append(banner.getAdUnitItemID()).append("\n")
                    .append("------endDate=").append(banner.getEndDate()).append("\n")
                    .append("------rotationMS=").append(banner.getRotationMS()).append("\n")
                    .append("------adImageURL=").append(banner.getAdImageURL()).append("\n")
                    .append("------lastModified=").append(banner.getLastModified()).append("\n")
                    .append("------type=").append(banner.getType()).append("\n")
                    .append("------actionURL=").append(banner.getActionURL()).append("\n")
                    .append("------maxAppVersion=").append(banner.getMaxAppVersion()).append("\n")
                    .append("------minAppVersion=").append(banner.getMinAppVersion()).append("\n");
        }
    }

    public static void onDeviceYearClassError(Throwable throwable) {
        Log.errorWithThrowable("TestSettingActivity2", "get device year class error: ", throwable);
    }

    private void backupDatabaseClick(View view) {
        backupDatabase();
    }

    /**
     * Must run after setContentView. It starts Apply disabled, so only markChanged can enable it.
     * It also keeps deleteFileButton for refreshStatus, which onResume calls after this.
     */
    private void bindButtons() {
        findViewById(R.id.closeTestSettingBtn).setOnClickListener(closeClickListener);

        applyButton = findViewById(R.id.testSettingApplyBtn);
        applyButton.setOnClickListener(applyListener);
        applyButton.setEnabled(false);

        deleteFileButton = findViewById(R.id.deleteFileBtn);
        deleteFileButton.setOnClickListener(deleteFileListener);
    }

    public static void onBackupComplete(Boolean result) {
        AdLogger.show("backup complete. Remember to copy the + [backup] folder from [Internal shared storage\\Android\\data\\my package name\\files]");
    }

    public final void toggleNetworkList(View view) {
        toggleListVisibility((LinearLayout) findViewById(R.id.network_list));
    }

    /**
     * Runs on an io thread through createSaveSettingsCompletable. It copies the listed rows and
     * toggles into TestConfigHelper, so the text a row displays is what gets stored. Developer
     * mode goes to DebugFlags both in memory and in storage. save and refreshConfig come last, so
     * the file holds every value before the caches reread it.
     */
    public final void saveSettings() {
        final TestConfigHelper config = TestConfigHelper.getInstance();
        config.setUseTestServer(testServerToggle.isChecked());
        config.setCountry(countryRow.getValue().toString());
        config.setForceIpCountry(forceIpCountryRow.getValue().toString());
        config.setSkuBypassDateCheck(skuBypassDateCheckToggle.isChecked());
        config.setTestUpgradeFailed(upgradeFailedToggle.isChecked());
        // Enum-backed rows hold display names, so the matching fromString call turns the row text
        // back into the constant before it is stored.
        config.setTestDbIntegrity(TestConfigHelper.DBIntegrity.fromString(dbIntegrityRow.getValue().toString()));
        config.setAdvertisingId(advertisingIdRow.getValue().toString());
        config.setDebugLiveFps(debugLiveFpsToggle.isChecked());
        config.setPhotoReplaceCamera(photoReplaceCameraToggle.isChecked());
        config.setPassConsultationLimitation(consultationFastPassToggle.isChecked());
        config.setForceSendConsultationMinerixEvent(forceConsultationMinerixToggle.isChecked());
        config.setEnableMemoryWatcher(enableMemoryToastToggle.isChecked());
        config.setEnableRetrieveSkincare(retrieveSkincareToggle.isChecked());
        config.setBannerAdUnitItemId(bannerAdUnitRow.getValue().toString());
        config.setOpeningTutorialType(TestConfigHelper.OpeningTutorial.fromString(openingTutorialRow.getValue().toString()));
        config.setShowSkuDownloadToast(skuDownloadToastToggle.isChecked());
        config.setShowSkuDebugInfo(skuDebugInfoToastToggle.isChecked());
        config.setEnableGcButton(gcButtonToggle.isChecked());
        config.setEnableAdaptiveCameraFpsByQvi(adaptiveFpsToggle.isChecked());
        config.setWebContentDebug(webContentDebugToggle.isChecked());
        config.setHideGdprDialog(hideGdprDialogToggle.isChecked());
        config.setMakeupCamSaveOriginalPhoto(saveOriginalPhotoToggle.isChecked());
        config.setAcneSaveOriginalPhoto(acneSaveOriginalPhotoToggle.isChecked());
        config.setDeviceStatusCheckingInterval(checkingIntervalRow.getValue().toString());
        config.setDeviceStatusChangingDialogIdleTime(idleTimeRow.getValue().toString());
        config.setFilterLayoutByConsole(filterLayoutToggle.isChecked());
        config.setForceGpuBenchmark(forceGpuBenchmarkToggle.isChecked());
        config.setPrintNetworkRequest(printNetworkRequestToggle.isChecked());
        config.setLiveAlmeZaIntensity(almeZaIntensityToggle.isChecked());
        config.setFaceMeBoundingBox(facemeBoundingBoxToggle.isChecked());
        config.setDisableAnimation(disableAnimationToggle.isChecked());
        config.setEnableChangePromoteBannerOnResumeFlag(changePromoteBannerToggle.isChecked());
        config.setLiveApplyHairAndMakeup(TestConfigHelper.HairAndMakeup.fromString(hairMakeupRow.getValue().toString()));
        config.setEnableForceAiTracking(forceAiTrackingToggle.isChecked());
        config.setForceServerAbTestDownloadCase(forceServerAbTestToggle.isChecked());
        config.setExportLargePhotoType(exportLargePhotoTypeRow.getValue().toString());
        config.setUseFlutterInterstitial(flutterInterstitialToggle.isChecked());
        config.setDumpThreads(dumpThreadsToggle.isChecked());
        config.setVivoStoreVersion(vivoStoreVersionRow.getValue().toString());
        config.setEnableScreenshot(screenshotToggle.isChecked());
        config.setTaller(tallerToggle.isChecked());
        config.setUseFakeUmaId(useFakeUmaIdToggle.isChecked());
        config.setShowMinerixEventDebugInfoPanel(showMinerixEventDebugInfoToggle.isChecked());
        DebugFlags.setDeveloperMode(developerModeToggle.isChecked());
        DebugFlags.persistDeveloperMode(developerModeToggle.isChecked());
        config.save();
        CacheCleaner.refreshConfig();
    }

    public final void toggleOtherSettingList(View view) {
        toggleListVisibility((LinearLayout) findViewById(R.id.other_setting_list));
    }

    /**
     * Runs after the cache refresh. It shows a done toast, finishes every activity including this
     * one, then kills the process. The sleep keeps this thread parked so nothing else runs on it
     * while the process ends.
     */
    public final void onCacheRefreshed() {
        ToastUtils.createToastBuilder().shortDuration()
                .text(PfCommon.getContext().getResources().getText(R.string.common_done))
                .show();
        Globals.finishAllActivity();
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
        try {
            Thread.sleep(30000L);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }

    public final void toggleTestingFeatureList(View view) {
        toggleListVisibility((LinearLayout) findViewById(R.id.testing_feature_list));
    }

    public final void restoreDatabaseClick(View view) {
        restoreDatabase();
    }

    /**
     * Rebuilds the other-settings list, because the reset changed the config it displays. It then
     * refreshes the status rows, shows a done toast and offers a relaunch.
     */
    public final void onResetComplete() {
        buildOtherSettingList();
        refreshStatus();
        ToastUtils.createToastBuilder().shortDuration()
                .text(PfCommon.getContext().getResources().getText(R.string.common_done))
                .show();
        showRelaunchDialog();
    }

    public final void openDeeplinkHistory(View view) {
        Intents.showDeeplinkHistory(this);
    }

    public final void resetTestConfigConfirmed(DialogInterface dialog, int which) {
        resetTestConfigInBackground();
    }

    /**
     * OK on the relaunch prompt. It shuts down the same way as onCacheRefreshed, but without a
     * config refresh. Code after the kill is not expected to run, and the AssertionError marks
     * that point.
     */
    public final void relaunchApp(DialogInterface dialog, int which) {
        Globals.getInstance();
        Globals.finishAllActivity();
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
        try {
            Thread.sleep(30000L);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
        throw new AssertionError("Must not be here because the above should kill this process!");
    }

    public final void openContentVersionInfo(View view) {
        startActivity(new Intent(this, ContentVersionInfoActivity.class));
    }

    public final void openSkuTesting(View view) {
        new SkuTestingUtils.SkuTestDialog(this).show();
    }

    /**
     * The reverse of backupFiles. It copies each backed-up folder back into the app data dir,
     * skipping folders that are missing from the backup, and returns TRUE so the Single emits a
     * value.
     */
    public final Boolean restoreFiles() throws IOException {
        // getExternalFilesDir returns null when shared storage is unavailable. The resulting
        // exception fails the Single and reaches onRestoreFailed.
        final String filesDir = PfCommon.getContext().getExternalFilesDir(null).getAbsolutePath();
        String rootPath = getDataDirectory();

        File backUpCache = new File(filesDir + backupFolder + cacheFolder);
        if (backUpCache.exists()) {
            FileUtils.copyFileOrDirectory(backUpCache, new File(rootPath + cacheFolder));
        }

        File backupSharedPrefs = new File(filesDir + backupFolder + sharedPrefsFolder);
        if (backupSharedPrefs.exists()) {
            FileUtils.copyFileOrDirectory(backupSharedPrefs, new File(rootPath + sharedPrefsFolder));
        }

        File backupDatabase = new File(filesDir + backupFolder + databasesFolder);
        if (backupDatabase.exists()) {
            FileUtils.copyFileOrDirectory(backupDatabase, new File(rootPath + databasesFolder));
        }

        File backupFiles = new File(filesDir + backupFolder + filesFolder);
        if (backupFiles.exists()) {
            FileUtils.copyFileOrDirectory(backupFiles, new File(rootPath + filesFolder));
        }

        return Boolean.TRUE;
    }

    public final void openAdvertisementActivity(View view) {
        startActivity(new Intent(this, AdvertisementActivity.class));
    }

    /**
     * Acts only while the activity is alive. The permission observable's result goes to a
     * PermissionResultCallback built with this activity and the request, and the subscription is
     * tracked by addDisposable.
     */
    public final void requestCameraPermissions(final View view) {
        if (ConditionalGuards.isActivityAlive(this)) {
            Log.debug("TestSettingActivity2", "createCameraPermissions");
            final PermissionRequest permissionRequest = createCameraPermissionRequest(this);
            Log.debug("TestSettingActivity2", "RuntimePermissions#requestPermissions");
            addDisposable(permissionRequest.createPermissionObservable().subscribe(
                    new PermissionResultCallback(this, permissionRequest), ErrorHandler.DEFAULT));
        }
    }

    public final void openDeviceInfo(View view) {
        Intents.showDeviceInfo(this);
    }

    public final void openPhotoOutputSizeInfo(View view) {
        startActivity(new Intent(this, PhotoOutputSizeInfoActivity.class));
    }

    public final void openTestEnvironment(View view) {
        startActivity(new Intent(this, TestEnvironmentActivity.class));
    }

    public final void openAllocateMemory(View view) {
        startActivity(new Intent(getApplicationContext(), TestAllocateMemoryActivity.class));
    }

    /**
     * The doFinally hook: it drops the reference once the load has ended, so onDestroy has nothing
     * left to dispose.
     */
    public final void clearIapInfoDisposable() {
        loadIapInfoDisposable = null;
    }

    /**
     * Also clears the reference because the load is done, then reveals the row that was hidden at
     * build time and renders the HTML built by buildIapStateText.
     */
    public final void showIapInfo(PreferenceItemView iapInfoRow, String iapStateString) {
        loadIapInfoDisposable = null;
        iapInfoRow.setVisibility(View.VISIBLE);
        iapInfoRow.setValue(StringUtils.fromHtml(iapStateString));
    }

    public final void onBackClicked(View view) {
        onBackPressed();
    }

    /**
     * The main-thread follow-up to saveSettings. Rebuilding the other-settings list reloads the
     * config and recreates those rows from the saved values; then the status rows refresh and a
     * relaunch is offered.
     */
    public final void onSettingsSaved() {
        buildOtherSettingList();
        refreshStatus();
        ToastUtils.createToastBuilder().shortDuration()
                .text(PfCommon.getContext().getResources().getText(R.string.common_done))
                .show();
        showRelaunchDialog();
    }

    /**
     * A null env, the Disable choice, clears the env name and info and resets BcLib. Otherwise the
     * env name and the whole env list as JSON are stored, and BcLib switches to TEST_ENV only if
     * the env has a "bc" service. Either way the config is saved, and refreshCache then ends the
     * process.
     */
    public final void applySelectedEnv(@Nullable final EnvResponse.Env env, final Gson gson,
            final List<EnvResponse.Env> envList, final DialogInterface dialog, final int which) {
        if (env == null) {
            TestConfigHelper.getInstance().setEnvName("");
            TestConfigHelper.getInstance().setEnvInfo("");
            BcLib.resetEnvironment();
        } else {
            TestConfigHelper.getInstance().setEnvName(env.getName());
            TestConfigHelper.getInstance().setEnvInfo(gson.toJson(envList));
            if (Iterables.tryFind(env.getServices(), TestSettingActivity2::isBcEnv).orNull() != null) {
                BcLib.resetEnvironment();
                BcLib.setServerMode("TEST_ENV");
            }
        }
        TestConfigHelper.getInstance().save();
        refreshCache();
    }

    /**
     * Confirmation before a reset. OK runs resetTestConfigInBackground through
     * resetTestConfigConfirmed; Cancel does nothing.
     */
    public final void showDeleteFileWarning() {
        new AlertDialog.ThemedBuilder(this)
                .setDefaultStyle()
                .setMessage(R.string.test_setting_delete_file_warning)
                .setPositiveButton(R.string.dialog_Ok, (dialog, which) -> resetTestConfigConfirmed(dialog, which))
                .setNegativeButton(R.string.dialog_Cancel, null)
                .show();
    }

    /**
     * Sets the reviewing state in TestConfigHelper from the chosen label. saveSettings does not
     * copy this row back, so this call is the only place the choice reaches the config.
     */
    public final void onAppReviewSelected(View view, List<String> items, DialogInterface dialog, int which) {
        markChanged(view);
        final String value = items.get(which);
        appReviewRow.setValue(value);
        TestConfigHelper.getInstance().setAppReviewing(TestConfigHelper.AppReviewingState.fromString(value));
        dialog.dismiss();
    }

    /**
     * which indexes envChoices, whose entry 0 is "Disable". That label matches no env unless an
     * env has that exact name, so env is null and applySelectedEnv clears the env. The confirm
     * dialog shows the env as JSON, "null" for Disable, and the chooser is dismissed right after.
     */
    public final void confirmEnvSwitch(final List<String> envChoices, final List<EnvResponse.Env> envList,
            final Gson gson, final DialogInterface dialog, final int which) {
        final String envName = envChoices.get(which);
        final EnvResponse.Env env = Iterables.tryFind(envList, e -> matchServerEnv(envName, e)).orNull();

        new AlertDialog.ThemedBuilder(this)
                .setTitle("Switch to: " + envName)
                .setMessage("Do you want to switch server env and close app?\n" + gson.toJson(env))
                .setPositiveButton(R.string.dialog_Ok, (dialogEnt, whichEnt) -> applySelectedEnv(env, gson, envList, dialogEnt, whichEnt))
                .setNegativeButton(R.string.dialog_Cancel, null)
                .show();

        dialog.dismiss();
    }

    /**
     * The labels come from AppReviewingState in enum order. indexOf on the row text pre-checks the
     * current state, or nothing when the text is not found.
     */
    public final void showAppReviewDialog(final View view) {
        final List<String> items = Arrays.stream(TestConfigHelper.AppReviewingState.values())
                .map(TestSettingActivity2::getAppReviewLabel)
                .collect(Collectors.toList());

        final int selectedItem = items.indexOf(appReviewRow.getValue().toString());
        new AlertDialog.ThemedBuilder(this)
                .setRadioGroup(items, selectedItem, (dialog, which) -> onAppReviewSelected(view, items, dialog, which))
                .setTitle(R.string.test_setting_app_review)
                .show();
    }

    /**
     * The choices are "Disable" followed by each env name in server order, so choice i >= 1 is
     * envList[i - 1]. The stored env name pre-checks its entry; an empty name checks Disable, and
     * a name no longer on the server gives -1, so nothing is checked.
     */
    public final void showEnvChooser(final List<EnvResponse.Env> envList) {
        final List<String> envChoices = new ArrayList<>();
        envChoices.add("Disable");
        envChoices.addAll(new ArrayList<>(Lists.transform(envList, TestSettingActivity2::getServerEnvLabel)));

        final String stickyEnvName = TestConfigHelper.getInstance().getEnvName();
        final int checkedItem = !TextUtils.isEmpty(stickyEnvName) ? envChoices.indexOf(stickyEnvName) : 0;

        // HTML escaping is off, so characters such as = and & stay as written in the JSON shown in
        // the dialog and stored as env info.
        final Gson gson = new GsonBuilder()
                .disableHtmlEscaping()
                .create();

        new AlertDialog.ThemedBuilder(this)
                .setRadioGroup(envChoices, checkedItem, (dialog, which) -> confirmEnvSwitch(envChoices, envList, gson, dialog, which))
                .setTitle("Change server env to ")
                .show();
    }

    /**
     * Shown after a save or a reset. OK relaunches through relaunchApp; Cancel leaves the app
     * running.
     */
    public void showRelaunchDialog() {
        new AlertDialog.ThemedBuilder(this)
                .setDefaultStyle()
                .setMessage(R.string.test_setting_relaunch_request)
                .setPositiveButton(R.string.dialog_Ok, (dialog, which) -> relaunchApp(dialog, which))
                .setNegativeButton(R.string.dialog_Cancel, null)
                .show();
    }

    /**
     * Shows the chooser on the main thread once the list arrives. The list may be empty, and then
     * only Disable is offered.
     */
    public final void onChooseEnvClicked(final View view) {
        fetchEnvList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(envList -> showEnvChooser(envList), ErrorHandler.DEFAULT);
    }

    /**
     * Runs restoreFiles on an io thread behind a busy indicator, which doFinally closes on both
     * outcomes. Success and failure each only show an AdLogger message.
     */
    public final void restoreDatabase() {
        final BusySession busy = showBusyIndicator();
        addDisposable(Single.fromCallable(() -> restoreFiles())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(busy::close)
                .subscribe(TestSettingActivity2::onRestoreComplete, TestSettingActivity2::onRestoreFailed));
    }

    /**
     * which indexes values() directly, because the labels were built in enum order. Unlike most
     * rows, this saves at once, resets PurchaseFlags and does not touch Apply. TRIAL_CANCEL_RENEW
     * also sets the trial-cancel-renew flag; every other case clears it.
     */
    public final void onSubscriptionReminderCaseSelected(final DialogInterface dialog, final int which) {
        final TestConfigHelper.SubscriptionReminderDebugCase selectedCase = TestConfigHelper.SubscriptionReminderDebugCase.values()[which];
        subscriptionReminderRow.setValue(selectedCase.displayLabel);
        TestConfigHelper.getInstance().setSubscriptionReminderDebugCase(selectedCase);
        TestConfigHelper.getInstance().setTrialCancelRenew(selectedCase == TestConfigHelper.SubscriptionReminderDebugCase.TRIAL_CANCEL_RENEW);
        TestConfigHelper.getInstance().save();
        PurchaseFlags.resetFlags();
        AdLogger.show("Reminder case updated. Reopen Settings or editor to verify.");
        dialog.dismiss();
    }

    /**
     * Acts on the category held in downloadMakeupRow. LOOKS and EFFECTS are refused with a toast;
     * any other type starts ExtrasCategoryDownloadHelper with a DownloadLogListener bound to this
     * activity.
     */
    public final void onDownloadCategoryConfirmed(DialogInterface dialog, int which) {
        // valueOf throws IllegalArgumentException if the row text is not a CategoryType constant
        // name.
        CategoryType type = CategoryType.valueOf(downloadMakeupRow.getValue().toString());
        switch (type) {
            case LOOKS:
            case EFFECTS:
                ToastUtils.show("Please select another item to download!");
                break;
            default:
                new ExtrasCategoryDownloadHelper(this, type, new DownloadLogListener(this))
                        .loadCategoryItems();
                break;
        }
        dialog.dismiss();
    }

    /**
     * Pre-checks by ordinal. This lines up with the labels because both follow values() order.
     */
    public final void showSubscriptionReminderDialog(final View view) {
        final List<String> items = Arrays.stream(TestConfigHelper.SubscriptionReminderDebugCase.values())
                .map(TestSettingActivity2::getSubscriptionReminderLabel)
                .collect(Collectors.toList());

        final int selectedItem = TestConfigHelper.getInstance().getSubscriptionReminderDebugCase().ordinal();
        new AlertDialog.ThemedBuilder(this)
                .setRadioGroup(items, selectedItem, (dialog, which) -> onSubscriptionReminderCaseSelected(dialog, which))
                .setTitle("Subscription Reminder UI Case")
                .show();
    }

    /**
     * Picks in the radio group go to an EnvSelectListener built with this activity and the item
     * names. The Download button then acts on whatever downloadMakeupRow holds.
     */
    public final void onDownloadMoreMakeupClick(View view) {
        int selected = Lists.newArrayList(CategoryType.values())
                .indexOf(CategoryType.valueOf(downloadMakeupRow.getValue().toString()));
        List<String> items = new ArrayList<>();
        for (CategoryType type : CategoryType.values()) {
            items.add(type.toString());
        }
        new AlertDialog.ThemedBuilder(this)
                .setRadioGroup(items, selected, new EnvSelectListener(this, items))
                .setPositiveButton(R.string.common_download, (dialog, which) -> onDownloadCategoryConfirmed(dialog, which))
                .setTitle(R.string.test_setting_download_more_makeup)
                .show();
    }

    /**
     * Turning the toggle on fills the row with a newly generated id; turning it off blanks the
     * row. In both cases the toggle row is marked changed.
     */
    public final void onFakeUmaIdToggled(CompoundButton buttonView, final boolean isOn) {
        markChanged(PreferenceItemView.from(buttonView));

        if (isOn) {
            fakeUmaIdRow.setValue(TestConfigHelper.getInstance().generateFakeUmaId());
        } else {
            fakeUmaIdRow.setValue("");
        }
    }

    /**
     * Shared by most toggles. It only marks the row changed; the checked state is read later by
     * saveSettings.
     */
    public final void onToggleChanged(CompoundButton buttonView, final boolean isOn) {
        markChanged(PreferenceItemView.from(buttonView));
    }

    /**
     * Shows the churn dialog in a new transaction. Any fragment already tagged
     * subscriptionChurnRecoveryDialog is removed first, so only one copy exists. Nothing is shown
     * after the state has been saved, because committing then throws IllegalStateException. An
     * invalid guard or a destroyed FragmentManager also skips it.
     */
    public final void showChurnRecoveryDialog(final BaseDialogFragment dialog) {
        if (ConditionalGuards.of(this).isValid()) {
            FragmentManager fm = getSupportFragmentManager();
            if (fm.isDestroyed()) {
                return;
            }

            FragmentTransaction ft = fm.beginTransaction();
            Fragment prev = fm.findFragmentByTag("subscriptionChurnRecoveryDialog");
            if (prev != null) {
                ft.remove(prev);
            }
            if (!fm.isStateSaved()) {
                ft.addToBackStack(null);
                dialog.show(ft, "subscriptionChurnRecoveryDialog");
            }
        }
    }

    /**
     * Generates an id on every tap but shows it only while the fake-id toggle is on. The row is
     * not marked changed.
     */
    public final void onUpdateFakeUmaId(final View view) {
        final String fakeId = TestConfigHelper.getInstance().generateFakeUmaId();
        if (useFakeUmaIdToggle.isChecked()) {
            fakeUmaIdRow.setValue(fakeId);
        }
    }

    /**
     * Country code input, capped at 5 characters. The OK handler is a FirstValueInputListener
     * built with this activity and the clicked row view.
     */
    public final void showCountryCodeDialog(final View view) {
        new AlertDialog.ThemedBuilder(this)
                .setInputTextStyle()
                .setSingleLineInput()
                .setMessage("Hard Code Country Code")
                .setInputText(countryRow.getValue().toString())
                .setMaxLength(5)
                .setShowKeyboard(true)
                .setNegativeButton(R.string.dialog_Cancel, null)
                .setPositiveButton(R.string.dialog_Ok, new FirstValueInputListener(this, view))
                .show();
    }

    /**
     * Builds the IAP text on a computation thread and shows it on the main thread. Errors go to
     * Functions.ERROR_CONSUMER.
     */
    public final void loadIapStateAsync(PreferenceItemView iapInfoRow) {
        loadIapInfoDisposable = Single
                .fromCallable(TestSettingActivity2::buildIapStateText)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(this::clearIapInfoDisposable)
                .subscribe(iapInfo -> showIapInfo(iapInfoRow, iapInfo), Functions.ERROR_CONSUMER);
    }

    /**
     * Unlike the two country dialogs, this input has no length cap. The message shows the expected
     * dotted form.
     */
    public final void showVivoStoreVersionDialog(final View view) {
        new AlertDialog.ThemedBuilder(this)
                .setInputTextStyle()
                .setSingleLineInput()
                .setMessage("Hard Code Vivo Store Version (ex: 6.1.0)")
                .setInputText(vivoStoreVersionRow.getValue().toString())
                .setShowKeyboard(true)
                .setNegativeButton(R.string.dialog_Cancel, null)
                .setPositiveButton(R.string.dialog_Ok, new SecondValueInputListener(this, view))
                .show();
    }

    /**
     * Null-checked because the row exists only after buildAllSettingGroups. onResume calls this to
     * show BcLib's current mode after an env change.
     */
    public final void refreshBcServerText() {
        PreferenceItemView row = this.bcServerRow;
        if (row != null) {
            row.setValue(BcLib.getServerMode());
        }
    }

    /**
     * Same pattern as app review. The regrouping state is set from the chosen label here, and
     * saveSettings does not copy this row back.
     */
    public final void onRegroupingTutorialSelected(View view, List<String> labels, DialogInterface dialog, int which) {
        markChanged(view);

        final String value = labels.get(which);
        regroupingTutorialRow.setValue(value);

        TestConfigHelper.getInstance().setRegroupingTutorial(TestConfigHelper.RegroupingTutorialState.fromString(value));
        dialog.dismiss();
    }

    /**
     * The row is marked changed as soon as the other screen opens, whether or not anything is
     * edited there.
     */
    public final void openBadLightingSetting(View view) {
        startActivity(new Intent(this, BadLightingSettingActivity.class));
        markChanged(view);
    }

    /**
     * Asks billing for the store country. The callback keeps only a weak reference to the row, so
     * a pending query does not hold the view, and a successful result is posted to the UI thread.
     * onFailure does nothing, so the row stays blank.
     */
    public final void loadStoreCountry(final PreferenceItemView preferenceItemView) {
        final WeakReference<PreferenceItemView> weakRefPreferenceItemView = new WeakReference<>(preferenceItemView);

        new IAPUtils().queryPurchasesWith(new BillingInfoListener() {
            public static void setInfoValue(PreferenceItemView itemView, BillingInfo billingInfo) {
                itemView.setValue(billingInfo.getInfo());
            }

            @Override
            public void onFailure(int code) {
            }

            @Override
            public void onSuccess(@NonNull final BillingInfo billingInfo) {
                // Null once the row has been collected; the result is then dropped.
                final PreferenceItemView itemView = weakRefPreferenceItemView.get();
                if (itemView != null) {
                    TestSettingActivity2.this.runOnUiThread(() -> setInfoValue(itemView, billingInfo));
                }
            }
        });
    }

    public final void showRegroupingTutorialDialog(View view) {
        final List<String> items = Arrays.stream(TestConfigHelper.RegroupingTutorialState.values())
                .map(TestSettingActivity2::getRegroupingTutorialLabel)
                .collect(Collectors.toList());

        final int selectedItem = items.indexOf(regroupingTutorialRow.getValue().toString());
        new AlertDialog.ThemedBuilder(this)
                .setRadioGroup(items, selectedItem, (dialog, which) -> onRegroupingTutorialSelected(view, items, dialog, which))
                .setTitle(R.string.test_setting_regrouping_tutorial)
                .show();
    }

    /**
     * Copies the locally stored user id to the clipboard and shows it in a toast. With no user
     * info or no id, nothing happens.
     */
    public final void copyLocalUserId(View view) {
        YceUserInfo userInfo = EternalPrefs.INSTANCE.getEternalUserInfo();
        String userId = userInfo != null ? userInfo.getUserId() : null;
        if (userId != null) {
            AdLogger.show("Copy to Clipboard: " + userId);
            ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(null, userId));
        }
    }

    public final void openShowDialogSetting(View view) {
        startActivity(new Intent(this, ShowDialogSettingActivity.class));
        markChanged(view);
    }

    /**
     * Saves on an io thread, then calls onSettingsSaved on the main thread. The subscription is
     * tracked by addDisposable.
     */
    public final void saveSettingsInBackground() {
        addDisposable(createSaveSettingsCompletable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSettingsSaved, ErrorHandler.DEFAULT));
    }

    /**
     * Same as copyLocalUserId, but reads the remote user info from YcePreferences.
     */
    public final void copyRemoteUserId(View view) {
        YceUserInfo userInfo = YcePreferences.getRemoteUserInfo();
        String userId = userInfo != null ? userInfo.getUserId() : null;
        if (userId != null) {
            AdLogger.show("Copy to Clipboard: " + userId);
            ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(null, userId));
        }
    }

    public final void openIapTestMode(View view) {
        startActivity(new Intent(this, IAPTestModeActivity.class));
        markChanged(view);
    }

    public final void showForceIpCountryDialog(final View view) {
        new AlertDialog.ThemedBuilder(this)
                .setInputTextStyle()
                .setSingleLineInput()
                .setMessage(R.string.test_setting_force_ip_country)
                .setInputText(forceIpCountryRow.getValue().toString())
                .setMaxLength(5)
                .setShowKeyboard(true)
                .setNegativeButton(R.string.dialog_Cancel, null)
                .setPositiveButton(R.string.dialog_Ok, new ThirdValueInputListener(this, view))
                .show();
    }

    /**
     * Sets the chosen integrity mode in TestConfigHelper and shows it in the row. saveSettings
     * later sets it again from the row text.
     */
    public final void onDbIntegritySelected(View view, DialogInterface dialog, int which) {
        markChanged(view);

        final String value = dbIntegrityLabels.get(which);
        dbIntegrityRow.setValue(value);

        TestConfigHelper.getInstance().setTestDbIntegrity(TestConfigHelper.DBIntegrity.fromString(value));
        dialog.dismiss();
    }

    /**
     * Pre-checks the entry whose label equals the row text; -1 when nothing matches.
     */
    public final void showDbIntegrityDialog(final View view) {
        final int selectedItem = dbIntegrityLabels.indexOf(dbIntegrityRow.getValue().toString());

        new AlertDialog.ThemedBuilder(this)
                .setRadioGroup(dbIntegrityLabels, selectedItem, (dialog, which) -> onDbIntegritySelected(view, dialog, which))
                .setTitle(R.string.test_setting_test_db_integrity)
                .create().show();
    }

    /**
     * Closes the busy indicator taken in clearInternalData, then says a restart is needed. OK only
     * dismisses.
     */
    public final void showRestartAppDialog(BusySession busySession) {
        busySession.close();

        new AlertDialog.ThemedBuilder(this)
                .setMessage(R.string.test_setting_restart_app)
                .setPositiveButton(R.string.dialog_Ok, null)
                .show();
    }

    /**
     * For a constant's own name, valueOf(value).name() returns the same string. Because the list
     * is built from those names, the stored string is always one of them. saveSettings does not
     * copy this row back.
     */
    public final void onSettingErrorSelected(View view, DialogInterface dialog, int which) {
        markChanged(view);

        final String value = alertDialogTypeNames.get(which);
        settingErrorsRow.setValue(value);

        TestConfigHelper.getInstance().setSettingErrorDialog(YceAlertDialogType.valueOf(value).name());
        dialog.dismiss();
    }

    /**
     * Clears internal data off the main thread. On success it asks for a restart; the busy
     * indicator is closed on success and on error.
     */
    public final void clearInternalData(View view) {
        final BusySession busy = showBusyIndicator();

        addDisposable(CacheCleaner.cleanAsync()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(throwable -> busy.close())
                .subscribe(() -> showRestartAppDialog(busy), Functions.ERROR_CONSUMER));
    }

    public final void showSettingErrorsDialog(final View view) {
        final int selectedItem = alertDialogTypeNames.indexOf(settingErrorsRow.getValue().toString());

        new AlertDialog.ThemedBuilder(this)
                .setRadioGroup(alertDialogTypeNames, selectedItem, (dialog, which) -> onSettingErrorSelected(view, dialog, which))
                .setTitle(R.string.test_setting_setting_errors_dialog)
                .create().show();
    }

    /**
     * Sets the chosen mode in TestConfigHelper and shows it in the row. saveSettings sets it again
     * from the row text.
     */
    public final void onHairMakeupSelected(View view, DialogInterface dialog, int which) {
        markChanged(view);

        final String value = hairMakeupLabels.get(which);
        hairMakeupRow.setValue(value);

        TestConfigHelper.getInstance().setLiveApplyHairAndMakeup(TestConfigHelper.HairAndMakeup.fromString(value));
        dialog.dismiss();
    }

    public final void showHairMakeupDialog(final View view) {
        final int selectedItem = hairMakeupLabels.indexOf(hairMakeupRow.getValue().toString());

        new AlertDialog.ThemedBuilder(this)
                .setRadioGroup(hairMakeupLabels, selectedItem, (dialog, which) -> onHairMakeupSelected(view, dialog, which))
                .setTitle(R.string.test_setting_live_apply_hair_and_makeup)
                .show();
    }

    public final void openApplyEffectTest(View view) {
        startActivity(new Intent(this, ApplyEffectTestActivity.class));
    }

    /**
     * Same pattern as hair and makeup. The opening tutorial type is also set again from the row in
     * saveSettings.
     */
    public final void onOpeningTutorialSelected(View view, DialogInterface dialog, int which) {
        markChanged(view);

        final String value = openingTutorialLabels.get(which);
        openingTutorialRow.setValue(value);

        TestConfigHelper.getInstance().setOpeningTutorialType(TestConfigHelper.OpeningTutorial.fromString(value));
        dialog.dismiss();
    }

    /**
     * Copies the app data folders to external storage on an io thread behind a busy indicator
     * closed in doFinally. onBackupComplete shows where the copy was written.
     */
    public final void backupDatabase() {
        final BusySession busy = showBusyIndicator();
        addDisposable(Single.fromCallable(() -> backupFiles())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(busy::close)
                .subscribe(TestSettingActivity2::onBackupComplete, TestSettingActivity2::onBackupFailed));
    }

    public final void showOpeningTutorialDialog(final View view) {
        final int selectedItem = openingTutorialLabels.indexOf(openingTutorialRow.getValue().toString());

        new AlertDialog.ThemedBuilder(this)
                .setRadioGroup(openingTutorialLabels, selectedItem, (dialog, which) -> onOpeningTutorialSelected(view, dialog, which))
                .setTitle(R.string.test_setting_force_enable_opening_tutorial)
                .show();
    }

    /**
     * Pads the root view by the top and bottom insets and returns CONSUMED, so child views get no
     * further insets.
     */
    @Override
    public WindowInsetsCompat onApplyWindowInsets(@NonNull View view, @NonNull Insets insets,
            @NonNull WindowInsetsCompat windowInsets) {
        view.setPadding(0, insets.top, 0, insets.bottom);
        return WindowInsetsCompat.CONSUMED;
    }

    /**
     * Deferred: saveSettings runs on an io thread only when the Completable is subscribed.
     */
    public final Completable createSaveSettingsCompletable() {
        return Completable.fromAction(this::saveSettings)
                .subscribeOn(Schedulers.io());
    }

    /**
     * An enabled Apply button means the edits never reached saveSettings, so they are dropped with
     * a toast. finish() runs before super.handleBackPress().
     */
    @Override
    public void handleBackPress() {
        if (applyButton.isEnabled()) {
            ToastUtils.show("Did not write file, change discard !!!");
        }
        finish();
        super.handleBackPress();
    }

    /**
     * Stores the label string itself as the force-show legal consent value. saveSettings does not
     * copy this row back.
     */
    public final void onLegalConsentSelected(View view, List<String> items, DialogInterface dialog, int which) {
        markChanged(view);
        final String value = items.get(which);
        legalConsentRow.setValue(value);
        TestConfigHelper.getInstance().setForceShowLegalConsent(value);
        dialog.dismiss();
    }

    /**
     * Needs the purchase id for CANCEL_FREE_TRIAL from purchaseIdMap; without it only a message is
     * shown. The prices and a discount of "30" are set right here, and the dialog is not
     * cancelable.
     */
    public final void showCancelFreeTrialChurnDialog(final View settingEntry) {
        final Map<String, String> purchaseIds = IAPUtils.purchaseIdMap;
        final IAPUtils.purchaseIdType type = IAPUtils.purchaseIdType.CANCEL_FREE_TRIAL;
        if (purchaseIds.get(type.pidName) == null) {
            AdLogger.show("Get purchase id from server not yet");
        } else {
            final SubscriptionChurnRecoveryData data = new SubscriptionChurnRecoveryData();
            data.userStatus = YMKChurnRecoveryEvent.UserType.cancel_free_trial;
            data.purchaseId = purchaseIds.get(type.pidName);
            data.price = "$24.99";
            data.priceValue = 24.99;
            data.introductionPrice = "$3.49";
            data.introductionPriceValue = 3.49;
            data.oneMonthPrice = "$4.99";
            data.oneMonthPriceValue = 4.99;
            data.discount = "30";
            final SubscriptionChurnRecoveryDialog dialog = SubscriptionChurnRecoveryDialog.newInstance(data);
            dialog.setCancelable(false);
            showChurnRecoveryDialog(dialog);
        }
    }

    /**
     * The labels come from GdprDialogTestType. The stored force-show string pre-checks the entry
     * whose label equals it, or nothing when none does.
     */
    public final void showLegalConsentDialog(final View view) {
        final List<String> items = FluentIterable.from(GDPRUtils.GdprDialogTestType.values())
                .transform(TestSettingActivity2::getGdprTypeLabel)
                .toList();

        final int selectedItem = items.indexOf(TestConfigHelper.getInstance().getForceShowLegalConsent());
        new AlertDialog.ThemedBuilder(this)
                .setRadioGroup(items, selectedItem, (dialog, which) -> onLegalConsentSelected(view, items, dialog, which))
                .setTitle("Force Show Legal Consent")
                .create().show();
    }

    /**
     * The order matters: setContentView supplies the section containers, buildAllSettingGroups
     * fills them, and bindButtons then disables Apply, so the screen opens with no pending edits.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.debug("TEST_SETTING", "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_setting2);
        buildAllSettingGroups();
        bindButtons();
    }

    /**
     * loadIapInfoDisposable is not tracked through addDisposable, so a load still in progress is
     * disposed here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Disposable disposable = this.loadIapInfoDisposable;
        if (disposable != null) {
            disposable.dispose();
        }
    }

    /**
     * Records this page as paused in Globals; onResume clears the name again.
     */
    @Override
    public void onPause() {
        Globals.getInstance().setPausedViewName("testSettingPage");
        super.onPause();
    }

    @Override
    public void onResume() {
        // Refreshing on every resume picks up config and BC-server changes made on screens opened
        // from here.
        super.onResume();
        Globals.getInstance().setPausedViewName(null);
        Log.debug("TEST_SETTING", "onResume");
        refreshStatus();
        refreshBcServerText();
    }

    /**
     * Builds a request for CameraCtrl's camera permissions, using R.string.permission_camera_fail
     * as the failure message.
     */
    public final PermissionRequest createCameraPermissionRequest(@NonNull final Activity activity) {
        Preconditions2.checkNotNull(activity);
        return PermissionHelper.builder(activity, R.string.permission_camera_fail)
                .setPermissions(CameraCtrl.getCameraPermissions())
                .build();
    }

    /**
     * Same as the free-trial variant, but for CANCELLED_SUBSCRIBER, with user type
     * cancel_subscribe and a discount of "65".
     */
    public final void showCancelledSubscriberChurnDialog(final View settingEntry) {
        final Map<String, String> purchaseIds = IAPUtils.purchaseIdMap;
        final IAPUtils.purchaseIdType type = IAPUtils.purchaseIdType.CANCELLED_SUBSCRIBER;
        if (purchaseIds.get(type.pidName) == null) {
            AdLogger.show("Get purchase id from server not yet");
        } else {
            final SubscriptionChurnRecoveryData data = new SubscriptionChurnRecoveryData();
            data.userStatus = YMKChurnRecoveryEvent.UserType.cancel_subscribe;
            data.purchaseId = purchaseIds.get(type.pidName);
            data.price = "$24.99";
            data.priceValue = 24.99;
            data.introductionPrice = "$3.49";
            data.introductionPriceValue = 3.49;
            data.oneMonthPrice = "$4.99";
            data.oneMonthPriceValue = 4.99;
            data.discount = "65";
            final SubscriptionChurnRecoveryDialog dialog = SubscriptionChurnRecoveryDialog.newInstance(data);
            dialog.setCancelable(false);
            showChurnRecoveryDialog(dialog);
        }
    }

    public final void onTallerChanged(CompoundButton buttonView, final boolean isOn) {
        markChanged(PreferenceItemView.from(buttonView));
    }

    /**
     * Apply is disabled first because the reset discards any pending edits. The reset runs on an
     * io thread, doFinally closes the busy indicator, and onResetComplete rebuilds the UI.
     */
    @SuppressLint("CheckResult")
    public final void resetTestConfigInBackground() {
        applyButton.setEnabled(false);

        final BusySession busy = showBusyIndicator();

        Completable.fromAction(() -> resetTestConfig())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(busy::close)
                .subscribe(this::onResetComplete, ErrorHandler.DEFAULT);
    }

    /**
     * Shows the account-hold dialog through PurchaseHelper, with this activity as host.
     */
    public final void showAccountHoldDialog(final View settingEntry) {
        BaseFragmentActivity.PurchaseHelper.showAccountHold(this, null, true);
    }

    public final void onMinerixDebugChanged(CompoundButton buttonView, final boolean isOn) {
        markChanged(PreferenceItemView.from(buttonView));
    }

    public final void showPaymentSuccessDialog(final View settingEntry) {
        BaseFragmentActivity.PurchaseHelper.showPaymentSuccess(this, true);
    }

    public final void onDeleteFileClick(View view) {
        showDeleteFileWarning();
    }

    /**
     * Collapses or expands a section by switching its height between 0 and WRAP_CONTENT. Any other
     * height counts as expanded and collapses to 0.
     */
    public final void toggleListVisibility(final LinearLayout listView) {
        final ViewGroup.LayoutParams params = listView.getLayoutParams();
        if (params.height == 0) {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            params.height = 0;
        }
        listView.setLayoutParams(params);
    }

    /**
     * Copies the text to the clipboard and also shows it as a toast. checkNotNull fails at once if
     * the clipboard service is missing.
     */
    public final void copyRawToClipboard(final String content, final DialogInterface dialog, final int which) {
        Preconditions2.checkNotNull((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText(null, content));
        ToastUtils.show(content);
    }

    public final void toggleIapList(View view) {
        toggleListVisibility((LinearLayout) findViewById(R.id.iap_list));
    }

    /**
     * Rebuilds the other-settings section from a freshly reloaded config. removeAllViews comes
     * first, so later calls after a save or a reset replace the rows instead of adding to them.
     * Each field is reassigned to its new row, so saveSettings reads the current views.
     */
    public final void buildOtherSettingList() {
        TestConfigHelper.getInstance().reload();

        final ViewGroup otherSettingList = (LinearLayout) findViewById(R.id.other_setting_list);
        findViewById(R.id.other_setting_text).setOnClickListener(otherSettingListListener);
        otherSettingList.removeAllViews();

        {
            // This toggle writes to AppSettings on every change; its initial state comes from
            // isAiAgentTabUnseen.
            otherSettingList.addView(new SettingItemBuilder(this)
                    .setTitle("Test AI Agent")
                    .setOnCheckedChangeListener((buttonView, isChecked) -> onAiAgentToggled(buttonView, isChecked))
                    .setChecked(AppSettings.isAiAgentTabUnseen())
                    .build());
        }

        {
            openingTutorialRow = new SettingItemBuilder(this)
                    .setTitle(R.string.test_setting_force_enable_opening_tutorial)
                    .setOnClickListener(openingTutorialListener)
                    .setValue(TestConfigHelper.getInstance().getOpeningTutorial().displayName)
                    .build();
            otherSettingList.addView(openingTutorialRow);
        }

        {
            countryRow = new SettingItemBuilder(this)
                    .setTitle(R.string.test_setting_country)
                    .setOnClickListener(countryRowListener)
                    .setValue(TestConfigHelper.getInstance().getCountryCode())
                    .build();
            otherSettingList.addView(countryRow);
        }

        {
            bannerAdUnitRow = new SettingItemBuilder(this)
                    .setTitle(R.string.test_setting_banner_ad_unit_item_id)
                    .setOnClickListener(bannerAdUnitListener)
                    .setValue(TestConfigHelper.getInstance().getBannerAdUnitItemId())
                    .build();
            otherSettingList.addView(bannerAdUnitRow);
        }

        {
            checkingIntervalRow = new SettingItemBuilder(this)
                    .setTitle(R.string.test_setting_set_device_status_checking_interval)
                    .setOnClickListener(checkingIntervalListener)
                    .setValue(TestConfigHelper.getInstance().getDeviceStatusCheckingInterval())
                    .build();
            otherSettingList.addView(checkingIntervalRow);
        }

        {
            idleTimeRow = new SettingItemBuilder(this)
                    .setTitle(R.string.test_setting_set_device_status_changing_dialog_idle_time)
                    .setOnClickListener(idleTimeListener)
                    .setValue(TestConfigHelper.getInstance().getDeviceStatusDialogIdleTime())
                    .build();
            otherSettingList.addView(idleTimeRow);
        }

        {
            otherSettingList.addView(new SettingItemBuilder(this)
                    .setTitle("Show Dialog Setting")
                    .setOnClickListener(showDialogSettingListener)
                    .build());
        }

        {
            upgradeFailedToggle = new SettingItemBuilder(this)
                    .setTitle(R.string.test_setting_test_upgrade_failed)
                    .setOnCheckedChangeListener(toggleChangedListener)
                    .setChecked(TestConfigHelper.getInstance().isTestUpgradeFailed())
                    .build();
            otherSettingList.addView(upgradeFailedToggle);
        }

        {
            consultationFastPassToggle = new SettingItemBuilder(this)
                    .setTitle(R.string.test_setting_consultation_fast_pass)
                    .setOnCheckedChangeListener(toggleChangedListener)
                    .setChecked(TestConfigHelper.getInstance().isPassConsultationLimitation())
                    .build();
            otherSettingList.addView(consultationFastPassToggle);
        }

        {
            forceConsultationMinerixToggle = new SettingItemBuilder(this)
                    .setTitle(R.string.test_setting_force_send_consultation_minerix_event)
                    .setOnCheckedChangeListener(toggleChangedListener)
                    .setChecked(TestConfigHelper.getInstance().isForceSendConsultationMinerixEvent())
                    .build();
            otherSettingList.addView(forceConsultationMinerixToggle);
        }

        {
            saveOriginalPhotoToggle = new SettingItemBuilder(this)
                    .setTitle(R.string.test_setting_enable_makeup_cam_save_original_photo)
                    .setOnCheckedChangeListener(toggleChangedListener)
                    .setChecked(TestConfigHelper.getInstance().isMakeupCamSaveOriginalPhoto())
                    .build();
            otherSettingList.addView(saveOriginalPhotoToggle);
        }

        {
            acneSaveOriginalPhotoToggle = new SettingItemBuilder(this)
                    .setTitle(R.string.test_setting_acne_save_original_photo)
                    .setOnCheckedChangeListener(toggleChangedListener)
                    .setChecked(TestConfigHelper.getInstance().isAcneSaveOriginalPhoto())
                    .build();
            otherSettingList.addView(acneSaveOriginalPhotoToggle);
        }

        {
            exportLargePhotoTypeRow = new SettingItemBuilder(this)
                    .setTitle(R.string.test_setting_export_large_photo_type)
                    .setOnClickListener(exportLargePhotoListener)
                    .setValue(TestConfigHelper.getInstance().getExportLargePhotoType())
                    .build();
            otherSettingList.addView(exportLargePhotoTypeRow);
        }

        {
            retrieveSkincareToggle = new SettingItemBuilder(this)
                    .setTitle(R.string.test_setting_enable_retrieve_skin_record)
                    .setOnCheckedChangeListener(toggleChangedListener)
                    .setChecked(TestConfigHelper.getInstance().isEnableRetrieveSkincare())
                    .build();
            otherSettingList.addView(retrieveSkincareToggle);
        }

        {
            skuBypassDateCheckToggle = new SettingItemBuilder(this)
                    .setTitle(R.string.test_setting_sku_bypass_date_check)
                    .setOnCheckedChangeListener(toggleChangedListener)
                    .setChecked(TestConfigHelper.getInstance().isSkuBypassDateCheck())
                    .build();
            otherSettingList.addView(skuBypassDateCheckToggle);
        }

        {
            skuDownloadToastToggle = new SettingItemBuilder(this)
                    .setTitle(R.string.test_setting_show_sku_download_toast)
                    .setOnCheckedChangeListener(toggleChangedListener)
                    .setChecked(TestConfigHelper.getInstance().isShowSkuDownloadToast())
                    .build();
            otherSettingList.addView(skuDownloadToastToggle);
        }

        {
            skuDebugInfoToastToggle = new SettingItemBuilder(this)
                    .setTitle(R.string.test_setting_show_sku_debug_info_toast)
                    .setOnCheckedChangeListener(toggleChangedListener)
                    .setChecked(TestConfigHelper.getInstance().isShowSkuDebugInfo())
                    .build();
            otherSettingList.addView(skuDebugInfoToastToggle);
        }

        {
            gcButtonToggle = new SettingItemBuilder(this)
                    .setTitle(R.string.test_setting_enable_gc_button)
                    .setOnCheckedChangeListener(toggleChangedListener)
                    .setChecked(TestConfigHelper.getInstance().isEnableGcButton())
                    .build();
            otherSettingList.addView(gcButtonToggle);
        }

        {
            adaptiveFpsToggle = new SettingItemBuilder(this)
                    .setTitle(R.string.test_setting_enable_adaptive_camera_fps_by_qvi)
                    .setOnCheckedChangeListener(toggleChangedListener)
                    .setChecked(TestConfigHelper.getInstance().isEnableAdaptiveCameraFpsByQvi())
                    .build();
            otherSettingList.addView(adaptiveFpsToggle);
        }

        {
            filterLayoutToggle = new SettingItemBuilder(this)
                    .setTitle(R.string.test_setting_filter_layout)
                    .setOnCheckedChangeListener(toggleChangedListener)
                    .setChecked(TestConfigHelper.getInstance().isFilterLayoutByConsole())
                    .build();
            otherSettingList.addView(filterLayoutToggle);
        }

        {
            forceGpuBenchmarkToggle = new SettingItemBuilder(this)
                    .setTitle(R.string.test_setting_force_gpu_benchmark)
                    .setOnCheckedChangeListener(toggleChangedListener)
                    .setChecked(TestConfigHelper.getInstance().isForceGpuBenchmark())
                    .build();
            otherSettingList.addView(forceGpuBenchmarkToggle);
        }

        {
            facemeBoundingBoxToggle = new SettingItemBuilder(this)
                    .setTitle(R.string.test_setting_faceme_bounding_box)
                    .setOnCheckedChangeListener(toggleChangedListener)
                    .setChecked(TestConfigHelper.getInstance().isFaceMeBoundingBox())
                    .build();
            otherSettingList.addView(facemeBoundingBoxToggle);
        }

        {
            disableAnimationToggle = new SettingItemBuilder(this)
                    .setTitle(R.string.test_setting_disable_animation)
                    .setOnCheckedChangeListener(toggleChangedListener)
                    .setChecked(TestConfigHelper.getInstance().isDisableAnimation())
                    .build();
            otherSettingList.addView(disableAnimationToggle);
        }

        {
            changePromoteBannerToggle = new SettingItemBuilder(this)
                    .setTitle(R.string.test_setting_enable_change_promote_banner_on_resume)
                    .setOnCheckedChangeListener(toggleChangedListener)
                    .setChecked(TestConfigHelper.getInstance().isEnableChangePromoteBannerOnResume())
                    .build();
            otherSettingList.addView(changePromoteBannerToggle);
        }

        {
            forceAiTrackingToggle = new SettingItemBuilder(this)
                    .setTitle(R.string.test_setting_enable_force_ai_tracking)
                    .setOnCheckedChangeListener(toggleChangedListener)
                    .setChecked(TestConfigHelper.getInstance().isEnableForceAiTracking())
                    .build();
            otherSettingList.addView(forceAiTrackingToggle);
        }

        {
            flutterInterstitialToggle = new SettingItemBuilder(this)
                    .setTitle(R.string.test_setting_use_flutter_interstitial)
                    .setOnCheckedChangeListener(toggleChangedListener)
                    .setChecked(TestConfigHelper.getInstance().isUseFlutterInterstitial())
                    .build();
            otherSettingList.addView(flutterInterstitialToggle);
        }

        {
            dumpThreadsToggle = new SettingItemBuilder(this)
                    .setTitle(R.string.test_setting_dump_threads)
                    .setOnCheckedChangeListener(toggleChangedListener)
                    .setChecked(TestConfigHelper.getInstance().isDumpThreads())
                    .build();
            otherSettingList.addView(dumpThreadsToggle);
        }

        {
            vivoStoreVersionRow = new SettingItemBuilder(this)
                    .setTitle(R.string.test_setting_vivo_store_version)
                    .setOnClickListener(vivoStoreVersionListener)
                    .setValue(TestConfigHelper.getInstance().getVivoStoreVersion())
                    .build();
            otherSettingList.addView(vivoStoreVersionRow);
        }

        {
            legalConsentRow = new SettingItemBuilder(this)
                    .setTitle(R.string.test_setting_force_enable_legal_consent)
                    .setOnClickListener(legalConsentListener)
                    .setValue(TestConfigHelper.getInstance().getForceShowLegalConsent())
                    .build();
            otherSettingList.addView(legalConsentRow);
        }

        {
            tallerToggle = new SettingItemBuilder(this)
                    .setTitle(R.string.test_setting_Taller)
                    .setOnCheckedChangeListener(tallerToggleListener)
                    .setChecked(TestConfigHelper.getInstance().isEnableTaller())
                    .build();
            otherSettingList.addView(tallerToggle);
        }

        {
            // Built with the plain PreferenceItemView.Builder and not highlighted. The CMP reset
            // acts as soon as it is clicked.
            otherSettingList.addView(new PreferenceItemView.Builder(this)
                    .setTitle(R.string.cmp_reset)
                    .setOnClickListener(cmpResetListener)
                    .setHighlighted(false)
                    .build());
        }

        {
            appReviewRow = new SettingItemBuilder(this)
                    .setTitle(R.string.test_setting_app_review)
                    .setOnClickListener(appReviewListener)
                    .setValue(TestConfigHelper.getInstance().getAppReviewingState().displayName)
                    .build();
            otherSettingList.addView(appReviewRow);
        }

        {
            useFakeUmaIdToggle = new SettingItemBuilder(this)
                    .setTitle(R.string.test_setting_use_fake_uma_id)
                    .setOnCheckedChangeListener(fakeUmaIdToggleListener)
                    .setChecked(TestConfigHelper.getInstance().isUseFakeUmaId())
                    .build();
            // Given a fixed view id, as are some rows in the auto-test section, so it can be found
            // by id.
            useFakeUmaIdToggle.setId(R.id.test_setting_use_fake_uma_id);
            otherSettingList.addView(useFakeUmaIdToggle);
        }

        {
            fakeUmaIdRow = new SettingItemBuilder(this)
                    .setTitle(R.string.test_setting_update_fake_uma_id)
                    .setOnClickListener(updateFakeUmaIdListener)
                    .setValue(TestConfigHelper.getInstance().getFakeUmaId())
                    .build();
            otherSettingList.addView(fakeUmaIdRow);
        }

        {
            showMinerixEventDebugInfoToggle = new SettingItemBuilder(this)
                    .setTitle(R.string.test_setting_show_minerix_event_debug_info)
                    .setOnCheckedChangeListener(minerixDebugToggleListener)
                    .setChecked(TestConfigHelper.getInstance().isShowMinerixEventDebugInfoPanel())
                    .build();
            otherSettingList.addView(showMinerixEventDebugInfoToggle);
        }

        {
            regroupingTutorialRow = new SettingItemBuilder(this)
                    .setTitle(R.string.test_setting_regrouping_tutorial)
                    .setOnClickListener(regroupingTutorialListener)
                    .setValue(TestConfigHelper.getInstance().getRegroupingTutorial().displayName)
                    .build();
            otherSettingList.addView(regroupingTutorialRow);
        }
    }

    /**
     * Opens device info with the stored benchmark info and the emitted year class.
     */
    public final void onDeviceYearClass(Integer deviceYearClass) {
        Log.debug("TestSettingActivity2", "get device year class: " + deviceYearClass);
        Intents.openDeviceInfo(this, AppSettings.BenchmarkSettings.getBenchmarkInfo(), deviceYearClass);
    }

    public final void toggleHotList(View view) {
        toggleListVisibility((LinearLayout) findViewById(R.id.hot_list));
    }

    /**
     * Converts a stored config to its label index. Example: rear camera at 270 degrees gives 4 +
     * 270 / 90 = 7, "Rear, 270°"; front at 90 degrees gives 1.
     */
    public final int cameraConfigIndex(@Nullable final TestConfigHelper.CameraConfig config) {
        if (config != null) {
            return (config.isFront ? 0 : 4) + config.orientation / 90;
        }
        // If no configuration exists, the orientation naturally follows what CameraInfo says.
        return cameraConfigLabels.size() - 1;
    }

    public final void toggleAutoTestList(View view) {
        toggleListVisibility((LinearLayout) findViewById(R.id.auto_test_list));
    }

    /**
     * Reads the app's data directory from its own PackageInfo. Returns null if the package lookup
     * fails.
     */
    public final String getDataDirectory() {
        Context context = PfCommon.getContext();
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getPackageInfo(context.getPackageName(), 0).applicationInfo.dataDir;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Subscribes to Globals.deviceYearClass and opens device info with the value on the main
     * thread. Errors are only logged.
     */
    public final void loadDeviceYearClass(View view) {
        addDisposable(Globals.deviceYearClass
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onDeviceYearClass, TestSettingActivity2::onDeviceYearClassError));
    }

    /**
     * Switches to the opposite of the server mode that was read when the dialog opened.
     * applyUseTestServer saves it and then restarts.
     */
    public final void onSwitchServerConfirmed(boolean isTestServer, DialogInterface dialog, int which) {
        applyUseTestServer(!isTestServer);
    }

    public final void toggleInfoList(View view) {
        toggleListVisibility((LinearLayout) findViewById(R.id.info_list));
    }

    /**
     * Builds the fixed sections once, adding rows to the layout's containers: auto test, info,
     * account, server, clean, camera, hot, IAP, network and testing features. It then calls
     * buildOtherSettingList. Section header views are wired to toggle their lists. Rows are added
     * without clearing, and onCreate is its only caller here.
     */
    public final void buildAllSettingGroups() {
        Log.debug("TEST_SETTING2", "updateUiStatus");
        TestConfigHelper.getInstance().reload();

        final ViewGroup autoTestList = (LinearLayout) findViewById(R.id.auto_test_list);
        findViewById(R.id.auto_test_text).setOnClickListener(autoTestListListener);

        // Read once here. The toggle's checked state is what saveSettings stores.
        isTestServer = TestConfigHelper.getInstance().isUseTestServer();
        testServerToggle = new SettingItemBuilder(this)
                .setTitle(R.string.test_setting_is_test_server)
                .setOnCheckedChangeListener(toggleChangedListener)
                .setChecked(isTestServer)
                .build();
        testServerToggle.setId(R.id.test_setting_is_test_server);
        autoTestList.addView(testServerToggle);

        // Display-only BC server mode, refreshed by onResume.
        bcServerRow = new SettingItemBuilder(this)
                .setTitle(R.string.test_setting_bc_server)
                .setOnClickListener(noOpClickListener)
                .setValue(BcLib.getServerMode())
                .build();
        autoTestList.addView(bcServerRow);

        developerModeToggle = new SettingItemBuilder(this)
                .setTitle(R.string.test_setting_developer_mode)
                .setOnCheckedChangeListener(toggleChangedListener)
                .setChecked(DebugFlags.isDeveloperMode())
                .build();
        developerModeToggle.setId(R.id.test_setting_developer_mode);
        autoTestList.addView(developerModeToggle);

        photoReplaceCameraToggle = new SettingItemBuilder(this)
                .setTitle(R.string.test_setting_photo_replace_camera)
                .setOnCheckedChangeListener(toggleChangedListener)
                .setChecked(TestConfigHelper.getInstance().isPhotoReplaceCamera())
                .build();
        photoReplaceCameraToggle.setId(R.id.test_setting_photo_replace_camera);
        autoTestList.addView(photoReplaceCameraToggle);

        screenshotToggle = new SettingItemBuilder(this)
                .setTitle(R.string.test_setting_enable_screenshot)
                .setOnCheckedChangeListener(toggleChangedListener)
                .setChecked(TestConfigHelper.getInstance().isEnableScreenshot())
                .build();
        screenshotToggle.setId(R.id.test_setting_enable_screenshot);
        autoTestList.addView(screenshotToggle);

        webContentDebugToggle = new SettingItemBuilder(this)
                .setTitle(R.string.test_setting_web_content_debug)
                .setOnCheckedChangeListener(toggleChangedListener)
                .setChecked(TestConfigHelper.getInstance().isWebContentDebug())
                .build();
        webContentDebugToggle.setId(R.id.test_setting_enable_web_content_debug);
        autoTestList.addView(webContentDebugToggle);

        hideGdprDialogToggle = new SettingItemBuilder(this)
                .setTitle("Hide GDPR Dialog")
                .setOnCheckedChangeListener(toggleChangedListener)
                .setChecked(TestConfigHelper.getInstance().isHideGdprDialog())
                .build();
        autoTestList.addView(hideGdprDialogToggle);

        // This row and the clear-data row in the hot list share clearDataListener.
        autoTestList.addView(new SettingItemBuilder(this)
                .setTitle(R.string.test_setting_clear_data)
                .setOnClickListener(clearDataListener)
                .build());

        final ViewGroup infoList = (LinearLayout) findViewById(R.id.info_list);
        findViewById(R.id.info_text).setOnClickListener(infoListListener);

        infoList.addView(new SettingItemBuilder(this)
                .setTitle(R.string.test_setting_build_version)
                .setValue(ProductInfo.getBuildNumber() + " (" + ProductInfo.getVersionCode() + ")")
                .build());

        infoList.addView(new SettingItemBuilder(this)
                .setTitle(R.string.test_setting_content_version_info)
                .setOnClickListener(view -> openContentVersionInfo(view))
                .build());

        // Shows "64" or "32" for the running process, based on Process.is64Bit.
        infoList.addView(new SettingItemBuilder(this)
                .setTitle(R.string.test_setting_native_pointer_size)
                .setValue(android.os.Process.is64Bit() ? "64" : "32")
                .build());

        advertisingIdRow = new SettingItemBuilder(this)
                .setTitle(R.string.test_setting_advertising_id)
                .build();
        infoList.addView(advertisingIdRow);

        infoList.addView(new SettingItemBuilder(this)
                .setTitle(R.string.test_setting_advertisement_info)
                .setOnClickListener(view -> openAdvertisementActivity(view))
                .build());

        infoList.addView(new SettingItemBuilder(this)
                .setTitle(R.string.device_info)
                .setOnClickListener(view -> openDeviceInfo(view))
                .build());

        infoList.addView(new SettingItemBuilder(this)
                .setTitle(R.string.test_setting_ab_testing_info)
                .setOnClickListener(abTestingInfoListener)
                .build());

        infoList.addView(new SettingItemBuilder(this)
                .setTitle(R.string.test_setting_preference_reader)
                .setOnClickListener(preferenceReaderListener)
                .build());

        // The throttler wrapper sits on top of the ConditionalGuards wrapper that the field
        // already has.
        infoList.addView(new SettingItemBuilder(this)
                .setTitle(R.string.test_setting_shade_group_finder)
                .setOnClickListener(getThrottler().wrap(shadeGroupFinderListener))
                .build());

        // Shows the current server URL. A click offers to switch between the test and production
        // servers.
        infoList.addView(new SettingItemBuilder(this)
                .setTitle(R.string.test_setting_server_url)
                .setOnClickListener(switchServerListener)
                .setHighlighted(true)
                .setValue(YMKNetworkAPI.getServerUrl())
                .build());

        infoList.addView(new SettingItemBuilder(this)
                .setTitle(R.string.test_setting_choose_env)
                .setValue(TestConfigHelper.getInstance().getEnvName())
                .setOnClickListener(chooseEnvListener)
                .build());

        final ViewGroup accountInfoList = (LinearLayout) findViewById(R.id.account_info_list);
        // The user ids are read once, at build time. Missing user info gives the row a null value.
        final YceUserInfo userInfoLocal = EternalPrefs.INSTANCE.getEternalUserInfo();
        final YceUserInfo userInfoRemote = YcePreferences.getRemoteUserInfo();

        accountInfoList.addView(new PreferenceItemView.Builder(this)
                .setTitle("User ID (local)")
                .setValue(userInfoLocal != null ? userInfoLocal.getUserId() : null)
                .setOnClickListener(copyLocalUserIdListener)
                .build());

        accountInfoList.addView(new PreferenceItemView.Builder(this)
                .setTitle("User ID (remote)")
                .setValue(userInfoRemote != null ? userInfoRemote.getUserId() : null)
                .setOnClickListener(copyRemoteUserIdListener)
                .build());

        accountInfoList.addView(new PreferenceItemView.Builder(this)
                .setTitle(R.string.test_setting_remove_all_account_info)
                .setOnClickListener(removeAccountListener)
                .build());

        final ViewGroup serverList = (LinearLayout) findViewById(R.id.server_list);
        findViewById(R.id.server_text).setOnClickListener(serverListListener);

        dbIntegrityRow = new SettingItemBuilder(this)
                .setTitle(R.string.test_setting_test_db_integrity)
                .setOnClickListener(dbIntegrityListener)
                .setValue(TestConfigHelper.getInstance().getTestDbIntegrity().displayName)
                .build();
        serverList.addView(dbIntegrityRow);

        forceServerAbTestToggle = new SettingItemBuilder(this)
                .setTitle(R.string.test_setting_force_server_ab_test_download_case)
                .setOnCheckedChangeListener(toggleChangedListener)
                .setChecked(TestConfigHelper.getInstance().isForceServerAbTestDownloadCase())
                .build();
        serverList.addView(forceServerAbTestToggle);

        final ViewGroup cleanList = (LinearLayout) findViewById(R.id.clean_list);
        findViewById(R.id.clear_text).setOnClickListener(cleanListListener);

        // Guarded with ConditionalGuards on this activity, like the shade finder and effect-test
        // listeners.
        cleanList.addView(new SettingItemBuilder(this)
                .setTitle(R.string.test_setting_clear_internal_data)
                .setOnClickListener(ConditionalGuards.guardViewClickListener(ConditionalGuards.of(this), clearInternalDataListener))
                .build());

        cleanList.addView(new SettingItemBuilder(this)
                .setTitle(R.string.test_setting_clear_launcher_banner_cache)
                .setOnClickListener(clearLauncherBannerCacheListener)
                .build());

        cleanList.addView(new SettingItemBuilder(this)
                .setTitle(R.string.test_setting_export_db)
                .setOnClickListener(exportDatabaseListener)
                .build());

        cleanList.addView(new SettingItemBuilder(this)
                .setTitle(R.string.test_setting_dump_preferences)
                .setOnClickListener(dumpPreferencesListener)
                .build());

        cleanList.addView(new SettingItemBuilder(this)
                .setTitle(R.string.test_setting_export_feedback)
                .setOnClickListener(exportFeedbackListener)
                .build());

        cleanList.addView(new SettingItemBuilder(this)
                .setTitle(R.string.test_setting_dump_launcher_banner)
                .setOnClickListener(dumpLauncherBannerListener)
                .build());

        cleanList.addView(new SettingItemBuilder(this)
                .setTitle(R.string.test_setting_backup_db_cache_file_preference)
                .setOnClickListener(backupDatabaseListener)
                .build());

        cleanList.addView(new SettingItemBuilder(this)
                .setTitle(R.string.test_setting_restore_db_cache_file_preference)
                .setOnClickListener(restoreDatabaseListener)
                .build());

        cleanList.addView(new SettingItemBuilder(this)
                .setTitle("Force Purge Cache when restart the app")
                .setOnClickListener(forcePurgeCacheListener)
                .build());

        final ViewGroup cameraConfigList = (LinearLayout) findViewById(R.id.camera_list);
        findViewById(R.id.camera_text).setOnClickListener(cameraListListener);

        cameraConfigList.addView(new SettingItemBuilder(this)
                .setTitle(R.string.test_setting_show_all_camera_info)
                .setOnClickListener(showAllCameraInfoListener)
                .build());

        // Opens the back camera to read its zoom ratios; the row is added only if it finds some.
        // The hot list builds its own listener further down, which opens the camera again.
        final CameraZoomLevelClickListener cameraZoomLevelListener = new CameraZoomLevelClickListener();
        if (cameraZoomLevelListener.hasZoomLevels()) {
            cameraConfigList.addView(new SettingItemBuilder(this)
                    .setTitle(R.string.test_setting_camera_zoom_level)
                    .setOnClickListener(cameraZoomLevelListener)
                    .build());
        }

        cameraConfigList.addView(new SettingItemBuilder(this)
                .setTitle(R.string.test_setting_title_photo_output_size)
                .setOnClickListener(view -> openPhotoOutputSizeInfo(view))
                .build());

        // The stored camera library int is used directly as an index into cameraLibraryLabels.
        final int selectCameraLibrary = TestConfigHelper.getInstance().getCameraLibrary();
        cameraLibraryRow = new SettingItemBuilder(this)
                .setTitle(R.string.test_setting_camera_library)
                .setOnClickListener(new CameraLibraryClickListener())
                .setValue(cameraLibraryLabels.get(selectCameraLibrary))
                .build();
        cameraConfigList.addView(cameraLibraryRow);

        final int deg = TestConfigHelper.getInstance().getFaceDetectionOrientation();
        // A negative stored value means Auto, index 4; any other value maps by dividing by 90, so
        // 180 gives index 2.
        final int rotationDegreeIndex = deg < 0 ? 4 : deg / 90;
        faceDetectionOrientationRow = new SettingItemBuilder(this)
                .setTitle(R.string.test_setting_face_detection_orientation)
                .setOnClickListener(new FaceDetectionOrientationClickListener())
                .setValue(String.valueOf(rotationDegreeLabels.get(rotationDegreeIndex)))
                .build();
        cameraConfigList.addView(faceDetectionOrientationRow);

        final int cameraConfigIndex = cameraConfigIndex(TestConfigHelper.getInstance().getCameraConfig());
        cameraConfigRow = new SettingItemBuilder(this)
                .setTitle(R.string.test_setting_camera_config)
                .setOnClickListener(new CameraConfigClickListener())
                .setValue(String.valueOf(cameraConfigLabels.get(cameraConfigIndex)))
                .build();
        cameraConfigList.addView(cameraConfigRow);

        cameraMirrorRow = new SettingItemBuilder(this)
                .setTitle(R.string.test_setting_camera_mirror)
                .setOnClickListener(new CameraMirrorClickListener())
                .setValue(cameraMirrorLabels.get(TestConfigHelper.getInstance().getCameraMirror()))
                .build();
        cameraConfigList.addView(cameraMirrorRow);

        cameraConfigList.addView(new SettingItemBuilder(this)
                .setTitle(R.string.test_setting_camera_preview_size)
                .setOnClickListener(cameraPreviewSizeListener)
                .build());

        debugLiveFpsToggle = new SettingItemBuilder(this)
                .setTitle(R.string.test_setting_debug_live_fps)
                .setOnCheckedChangeListener(toggleChangedListener)
                .setChecked(TestConfigHelper.getInstance().isDebugLiveFps())
                .build();
        cameraConfigList.addView(debugLiveFpsToggle);

        almeZaIntensityToggle = new SettingItemBuilder(this)
                .setTitle(R.string.test_setting_enable_live_eye_contact_intensity)
                .setOnCheckedChangeListener(toggleChangedListener)
                .setChecked(TestConfigHelper.getInstance().isLiveAlmeZaIntensity())
                .build();
        cameraConfigList.addView(almeZaIntensityToggle);

        hairMakeupRow = new SettingItemBuilder(this)
                .setTitle(R.string.test_setting_live_apply_hair_and_makeup)
                .setOnClickListener(hairMakeupListener)
                .setValue(TestConfigHelper.getInstance().getLiveApplyHairAndMakeup().displayName)
                .build();
        cameraConfigList.addView(hairMakeupRow);

        cameraConfigList.addView(new SettingItemBuilder(this)
                .setTitle("Bad Light Setting")
                .setOnClickListener(badLightingListener)
                .build());

        final ViewGroup hotConfigList = (LinearLayout) findViewById(R.id.hot_list);
        findViewById(R.id.hot_function_text).setOnClickListener(hotListListener);

        clearDataRow = new SettingItemBuilder(this)
                .setTitle(R.string.test_setting_clear_data)
                .setOnClickListener(clearDataListener)
                .build();
        clearDataRow.setId(R.id.test_setting_clear_data);
        hotConfigList.addView(clearDataRow);

        hotConfigList.addView(new SettingItemBuilder(this)
                .setTitle(R.string.device_info)
                .setOnClickListener(deviceInfoListener)
                .build());

        hotConfigList.addView(new SettingItemBuilder(this)
                .setTitle(R.string.test_setting_export_db)
                .setOnClickListener(exportDatabaseListener)
                .build());

        hotConfigList.addView(new SettingItemBuilder(this)
                .setTitle(R.string.test_setting_network_request)
                .setOnClickListener(networkRequestListener)
                .build());

        hotConfigList.addView(new SettingItemBuilder(this)
                .setTitle(R.string.enter_server_setting_page)
                .setOnClickListener(view -> openTestEnvironment(view))
                .build());

        hotConfigList.addView(new SettingItemBuilder(this)
                .setTitle(R.string.test_setting_make_java_crash)
                .setOnClickListener(crashJavaListener)
                .build());

        hotConfigList.addView(new SettingItemBuilder(this)
                .setTitle(R.string.test_setting_make_c_crash)
                .setOnClickListener(crashNativeListener)
                .build());

        hotConfigList.addView(new SettingItemBuilder(this)
                .setTitle(R.string.test_setting_sku_testing)
                .setOnClickListener(skuTestingListener)
                .build());

        hotConfigList.addView(new SettingItemBuilder(this)
                .setTitle(R.string.test_setting_allocate_memory)
                .setOnClickListener(view -> openAllocateMemory(view))
                .build());

        final CameraZoomLevelClickListener hotZoomLevelListener = new CameraZoomLevelClickListener();
        if (hotZoomLevelListener.hasZoomLevels()) {
            hotConfigList.addView(new SettingItemBuilder(this)
                    .setTitle(R.string.test_setting_camera_zoom_level)
                    .setOnClickListener(hotZoomLevelListener)
                    .build());
        }

        enableMemoryToastToggle = new SettingItemBuilder(this)
                .setTitle(R.string.test_setting_enable_memory_toast)
                .setOnCheckedChangeListener(toggleChangedListener)
                .setChecked(TestConfigHelper.getInstance().isEnableMemoryWatcher())
                .build();
        hotConfigList.addView(enableMemoryToastToggle);

        downloadMakeupRow = new SettingItemBuilder(this)
                .setTitle(R.string.test_setting_download_more_makeup)
                .setOnClickListener(downloadMakeupListener)
                .setValue(CategoryType.valueOf(TestConfigHelper.getInstance().getStoreDownloadCategory()).toString())
                .build();
        hotConfigList.addView(downloadMakeupRow);

        hotConfigList.addView(new SettingItemBuilder(this)
                .setTitle(R.string.test_setting_apply_effect_test)
                .setOnClickListener(getThrottler().wrap(applyEffectTestListener))
                .build());

        settingErrorsRow = new SettingItemBuilder(this)
                .setTitle(R.string.test_setting_setting_errors_dialog)
                .setOnClickListener(settingErrorsListener)
                .setValue(TestConfigHelper.getInstance().getSettingErrorDialog())
                .build();
        hotConfigList.addView(settingErrorsRow);

        final ViewGroup iapList = (LinearLayout) findViewById(R.id.iap_list);
        findViewById(R.id.iap_setting_text).setOnClickListener(iapListListener);

        subscriptionReminderRow = new SettingItemBuilder(this)
                .setTitle("Subscription Reminder UI Case")
                .setOnClickListener(subscriptionReminderListener)
                .setValue(TestConfigHelper.getInstance().getSubscriptionReminderDebugCase().displayLabel)
                .build();
        iapList.addView(subscriptionReminderRow);

        iapList.addView(new PreferenceItemView.Builder(this)
                .setTitle("Reset Subscription Reminder Session")
                .setOnClickListener(view -> resetSubscriptionReminderSession(view))
                .build());

        iapList.addView(new PreferenceItemView.Builder(this)
                .setTitle(R.string.test_setting_show_churn_recovery_dialog_for_cancel_free_trial)
                .setOnClickListener(cancelFreeTrialChurnListener)
                .build());
        iapList.addView(new PreferenceItemView.Builder(this)
                .setTitle(R.string.test_setting_show_churn_recovery_dialog_for_cancelled_subscriber)
                .setOnClickListener(cancelledSubscriberChurnListener)
                .build());
        iapList.addView(new PreferenceItemView.Builder(this)
                .setTitle(R.string.test_setting_payment_unsuccessful_dialog)
                .setOnClickListener(accountHoldListener)
                .build());
        iapList.addView(new PreferenceItemView.Builder(this)
                .setTitle(R.string.test_setting_payment_successful_dialog)
                .setOnClickListener(paymentSuccessListener)
                .build());

        // Uses a long-text layout with no line limit. It stays hidden until showIapInfo has text
        // for it.
        PreferenceItemView iapInfoRow = new PreferenceItemView.Builder(this)
                .setTitle(R.string.test_setting_display_iap_info)
                .setLayoutRes(R.layout.pf_preference_long_view)
                .build();
        iapList.addView(iapInfoRow);

        iapInfoRow.setVisibility(View.GONE);
        iapInfoRow.setValueMaxLines(Integer.MAX_VALUE);
        loadIapStateAsync(iapInfoRow);

        final ViewGroup networkList = (LinearLayout) findViewById(R.id.network_list);
        findViewById(R.id.network_text).setOnClickListener(networkListListener);
        networkList.addView(new SettingItemBuilder(this)
                .setTitle(R.string.test_setting_network_request)
                .setOnClickListener(networkRequestListener)
                .build());
        networkList.addView(new SettingItemBuilder(this)
                .setTitle(R.string.deeplink_history)
                .setOnClickListener(deeplinkHistoryListener)
                .build());

        // Country code from the init response. An empty string is shown as "No cache".
        final String ipLocation = AppSettings.getInitResponseCountryCode();
        forceIpCountryRow = new SettingItemBuilder(this)
                .setTitle(R.string.test_setting_force_ip_country)
                .setOnClickListener(forceIpCountryListener)
                .setValue(TestConfigHelper.getInstance().getForceIpCountry())
                .build();
        networkList.addView(forceIpCountryRow);

        networkList.addView(new PreferenceItemView.Builder(this)
                .setTitle(R.string.ip_location)
                .setValue(ipLocation.isEmpty() ? "No cache" : ipLocation)
                .build());

        final PreferenceItemView storeCountryRow = new PreferenceItemView.Builder(this)
                .setTitle("Store Country")
                .build();
        networkList.addView(storeCountryRow);
        // Filled in later by loadStoreCountry; the row starts without a value.
        loadStoreCountry(storeCountryRow);

        // The initial state comes from NetworkTaskManager.isEnabled, not from TestConfigHelper.
        // saveSettings stores it through setPrintNetworkRequest.
        printNetworkRequestToggle = new SettingItemBuilder(this)
                .setTitle(R.string.test_setting_print_network_request)
                .setOnCheckedChangeListener(toggleChangedListener)
                .setChecked(NetworkTaskManager.isEnabled())
                .build();
        networkList.addView(printNetworkRequestToggle);

        final ViewGroup testingFeatureList = (LinearLayout) findViewById(R.id.testing_feature_list);
        findViewById(R.id.testing_feature_text).setOnClickListener(testingFeatureListListener);

        testingFeatureList.addView(new PreferenceItemView.Builder(this)
                .setTitle(R.string.deep_link_test)
                .setOnClickListener(deepLinkListener)
                .setHighlighted(true)
                .build());

        buildOtherSettingList();
    }

    /**
     * Reads the saved server flag, not the toggle, to choose the title and message. OK switches to
     * the other mode.
     */
    public final void showSwitchServerDialog(View view) {
        final boolean isTestServer = TestConfigHelper.getInstance().isUseTestServer();

        new AlertDialog.ThemedBuilder(this)
                .setTitle(isTestServer
                        ? R.string.test_setting_switch_to_production_title
                        : R.string.test_setting_switch_to_testing_title)
                .setMessage(isTestServer
                        ? R.string.test_setting_switch_to_production
                        : R.string.test_setting_switch_to_testing)
                .setPositiveButton(R.string.dialog_Ok, (dialog, which) -> onSwitchServerConfirmed(isTestServer, dialog, which))
                .setNegativeButton(R.string.dialog_Cancel, null)
                .show();
    }

    public final void toggleServerList(View view) {
        toggleListVisibility((LinearLayout) findViewById(R.id.server_list));
    }

    /**
     * Copies cache, shared_prefs, databases and files from the data dir into <external
     * files>/backup. mkdir creates only the backup folder itself, inside the directory that
     * getExternalFilesDir returned. Returns TRUE so the Single emits a value.
     */
    public final Boolean backupFiles() throws IOException {
        String filesDir = PfCommon.getContext().getExternalFilesDir(null).getAbsolutePath();
        File backupDir = new File(filesDir + backupFolder);
        if (!backupDir.exists()) {
            backupDir.mkdir();
        }

        String rootPath = getDataDirectory();
        File cacheFile = new File(rootPath + cacheFolder);
        File sharedPrefsFile = new File(rootPath + sharedPrefsFolder);
        File databaseFile = new File(rootPath + databasesFolder);
        File filesFile = new File(rootPath + filesFolder);

        FileUtils.copyFileOrDirectory(cacheFile, new File(filesDir + backupFolder + cacheFolder));
        FileUtils.copyFileOrDirectory(sharedPrefsFile, new File(filesDir + backupFolder + sharedPrefsFolder));
        FileUtils.copyFileOrDirectory(databaseFile, new File(filesDir + backupFolder + databasesFolder));
        FileUtils.copyFileOrDirectory(filesFile, new File(filesDir + backupFolder + filesFolder));

        return Boolean.TRUE;
    }

    public final void openAbTestingInfo(View view) {
        markChanged(view);
        startActivity(new Intent(this, ABTestingInfoActivity.class));
    }

    public final void toggleCleanList(View view) {
        toggleListVisibility((LinearLayout) findViewById(R.id.clean_list));
    }

    /**
     * Opens the preference reader on three named preference files.
     */
    public final void openPreferenceReader(View view) {
        final ArrayList<String> preferenceNames = new ArrayList<>();
        preferenceNames.add("YOUCAMMAKEUP_ANDROID_SETTING");
        preferenceNames.add("YOUCAMMAKEUP_ANDROID_QUICK_LAUNCH_SETTING");
        preferenceNames.add("BeautyCircle");
        Intents.openPreferenceReader(this, preferenceNames);
    }

    public final void toggleCameraList(View view) {
        toggleListVisibility((LinearLayout) findViewById(R.id.camera_list));
    }

    /**
     * Static accessors over this activity's rows, flags and Apply state, for code that holds a
     * TestSettingActivity2 reference.
     */
    public static View getApplyButton(TestSettingActivity2 activity) {
        return activity.applyButton;
    }

    // The rows the three input dialogs edit (country code, vivo store version, forced IP country).
    public static PreferenceItemView getFirstValueItem(TestSettingActivity2 activity) {
        return activity.countryRow;
    }

    public static PreferenceItemView getSecondValueItem(TestSettingActivity2 activity) {
        return activity.vivoStoreVersionRow;
    }

    public static PreferenceItemView getThirdValueItem(TestSettingActivity2 activity) {
        return activity.forceIpCountryRow;
    }

    // The row the download-category chooser (EnvSelectListener) writes its pick to.
    public static PreferenceItemView getDownloadCategoryItem(TestSettingActivity2 activity) {
        return activity.downloadMakeupRow;
    }

    // The test-server switch: its state when the screen was built, and its row (the Apply step's server check).
    public static boolean getInitialSelection(TestSettingActivity2 activity) {
        return activity.isTestServer;
    }

    public static PreferenceItemView getSelectionItem(TestSettingActivity2 activity) {
        return activity.testServerToggle;
    }

    public static boolean isFirstValueChanged(TestSettingActivity2 activity) {
        return activity.firstValueChanged;
    }

    public static void setFirstValueChanged(TestSettingActivity2 activity, boolean changed) {
        activity.firstValueChanged = changed;
    }

    public static boolean isThirdValueChanged(TestSettingActivity2 activity) {
        return activity.thirdValueChanged;
    }

    public static void setThirdValueChanged(TestSettingActivity2 activity, boolean changed) {
        activity.thirdValueChanged = changed;
    }

    /**
     * Starts the io save, which is followed by onSettingsSaved and its relaunch prompt.
     */
    public static void applySettings(TestSettingActivity2 activity) {
        activity.saveSettingsInBackground();
    }

    /**
     * Same effect as a row edit: Apply is enabled and the view, if it is a PreferenceItemView,
     * shows its alert.
     */
    public static void markAsAlert(TestSettingActivity2 activity, View view) {
        activity.markChanged(view);
    }

    /**
     * Adds no members, so it builds the same rows as PreferenceItemView.Builder.
     */
    public static class SettingItemBuilder extends PreferenceItemView.Builder {
        public SettingItemBuilder(Context context) {
            super(context);
        }
    }

    /**
     * Lists the back camera's zoom ratios in a display-only dialog.
     * Camera.Parameters.getZoomRatios gives ratios times 100, so 100 means 1.0x and 320 means
     * 3.2x; they are shown as those integers.
     */
    public class CameraZoomLevelClickListener implements View.OnClickListener {
        public List<String> labels;

        /**
         * Opens the camera at most once per instance. The first call caches labels, even when they
         * are empty after a failure, and later calls answer from the cache without trying again.
         */
        public boolean hasZoomLevels() {
            if (labels != null) {
                return !labels.isEmpty();
            }
            labels = new ArrayList<>();

            Camera camera = null;
            try {
                camera = Camera.open(CameraUtils.getCameraId(Camera.CameraInfo.CAMERA_FACING_BACK));

                Camera.Parameters parameters = camera.getParameters();
                // A camera without zoom support leaves labels empty, so no zoom row is added.
                if (parameters.isZoomSupported()) {
                    for (Integer zoomRatio : parameters.getZoomRatios()) {
                        labels.add(String.format(Locale.US, "%d", zoomRatio));
                    }
                }
            } catch (final Exception e) {
                Log.errorWithThrowable("Camera", "getCameraZoomLevel", e);
            } finally {
                if (camera != null) {
                    try {
                        camera.release();
                    } catch (Exception e) {
                        Log.errorWithThrowable("TestSettingActivity2", "isZoomSupported", e);
                    }
                }
            }
            return !labels.isEmpty();
        }

        /**
         * No radio is pre-checked (-1), and a pick only closes the dialog; nothing is stored.
         */
        @Override
        public void onClick(final View view) {
            if (!hasZoomLevels()) {
                return;
            }

            new AlertDialog.ThemedBuilder(TestSettingActivity2.this)
                    .setRadioGroup(labels, -1, (dialog, which) -> dialog.dismiss())
                    .setTitle(R.string.test_setting_camera_zoom_level)
                    .show();
        }
    }

    /**
     * Chooses the camera library. The pick is stored as a CameraLibrary ordinal at once and shown
     * in the row. saveSettings does not copy this row back.
     */
    public class CameraLibraryClickListener implements View.OnClickListener {
        /**
         * Maps each dialog position to a named constant instead of assuming the dialog order
         * matches the enum order. Any other index falls back to CAMERA_1.
         */
        public final int toLibraryOrdinal(int which) {
            switch (which) {
                case 0:
                    return PfCameraFactory.CameraLibrary.CAMERA_1.ordinal();
                case 1:
                    return PfCameraFactory.CameraLibrary.CAMERA_2.ordinal();
                case 2:
                    return PfCameraFactory.CameraLibrary.CAMERA_VIDEO_SOURCE.ordinal();
                default:
                    return PfCameraFactory.CameraLibrary.CAMERA_1.ordinal();
            }
        }

        public final void onLibrarySelected(final View view, final DialogInterface dialog, final int which) {
            markChanged(view);
            cameraLibraryRow.setValue(cameraLibraryLabels.get(which));
            TestConfigHelper.getInstance().setCameraLibrary(toLibraryOrdinal(which));
            dialog.dismiss();
        }

        @Override
        public void onClick(final View view) {
            int selected = cameraLibraryLabels.indexOf(cameraLibraryRow.getValue().toString());

            new AlertDialog.ThemedBuilder(TestSettingActivity2.this)
                    .setRadioGroup(cameraLibraryLabels, selected, (dialog, which) -> onLibrarySelected(view, dialog, which))
                    .setLayoutRes(R.layout.set_camera_config_dialog)
                    .setTitle(R.string.test_setting_camera_library)
                    .setNegativeButton(R.string.dialog_Cancel, null)
                    .create().show();
        }
    }

    public class FaceDetectionOrientationClickListener implements View.OnClickListener {
        public final void onOrientationSelected(final View view, final DialogInterface dialog, final int which) {
            markChanged(view);
            // Index 4, Auto, is stored as -1; any other index is stored as which times 90, so 2
            // gives 180.
            TestConfigHelper.getInstance().setFaceDetectionOrientation(which != 4 ? which * 90 : -1);
            faceDetectionOrientationRow.setValue(rotationDegreeLabels.get(which));
            dialog.dismiss();
        }

        @Override
        public void onClick(final View view) {
            final int selected = rotationDegreeLabels.indexOf(faceDetectionOrientationRow.getValue());

            new AlertDialog.ThemedBuilder(TestSettingActivity2.this)
                    .setRadioGroup(rotationDegreeLabels, selected, (dialog, which) -> onOrientationSelected(view, dialog, which))
                    .setTitle(R.string.test_setting_face_detection_orientation)
                    .show();
        }
    }

    /**
     * Front/rear and orientation picker. Example: which 5 gives 5 / 4 = 1, rear, and (5 % 4) * 90
     * = 90 degrees, "Rear, 90°". The last entry, Use CameraInfo, clears the stored config. Picks
     * are stored at once rather than in saveSettings.
     */
    public class CameraConfigClickListener implements View.OnClickListener {
        public final void onConfigSelected(final View view, final DialogInterface dialog, final int which) {
            markChanged(view);
            cameraConfigRow.setValue(cameraConfigLabels.get(which));

            if (which < cameraConfigLabels.size() - 1) {
                final boolean isFront = (which / 4 == 0);
                final int orientation = (which % 4) * 90;
                TestConfigHelper.getInstance().setCameraConfig(isFront, orientation);
            } else {
                TestConfigHelper.getInstance().clearCameraConfig();
            }

            dialog.dismiss();
        }

        /**
         * The Delete button clears the config and shows the Use CameraInfo label, without calling
         * markChanged.
         */
        public final void onConfigCleared(final DialogInterface dialog, final int which) {
            TestConfigHelper.getInstance().clearCameraConfig();
            cameraConfigRow.setValue(String.valueOf(cameraConfigLabels.get(cameraConfigLabels.size() - 1)));
        }

        @Override
        public void onClick(final View view) {
            final int selected = cameraConfigLabels.indexOf(cameraConfigRow.getValue().toString());
            new AlertDialog.ThemedBuilder(TestSettingActivity2.this)
                    .setRadioGroup(cameraConfigLabels, selected, (dialog, which) -> onConfigSelected(view, dialog, which))
                    .setLayoutRes(R.layout.set_camera_config_dialog)
                    .setTitle(R.string.test_setting_camera_config)
                    .setNeutralButton(R.string.dialog_Delete, (dialog, which) -> onConfigCleared(dialog, which))
                    .setNegativeButton(R.string.dialog_Cancel, null)
                    .create().show();
        }
    }

    /**
     * Stores the dialog index as the mirror mode and shows its label. Index 0 is Use Brand
     * Setting.
     */
    public class CameraMirrorClickListener implements View.OnClickListener {
        public final void onMirrorSelected(final View view, final DialogInterface dialog, final int which) {
            markChanged(view);

            TestConfigHelper.getInstance().setCameraMirror(which);
            cameraMirrorRow.setValue(cameraMirrorLabels.get(which));

            dialog.dismiss();
        }

        @Override
        public void onClick(final View view) {
            final int selected = cameraMirrorLabels.indexOf(cameraMirrorRow.getValue());
            new AlertDialog.ThemedBuilder(TestSettingActivity2.this)
                    .setRadioGroup(cameraMirrorLabels, selected, (dialog, which) -> onMirrorSelected(view, dialog, which))
                    .setTitle(R.string.test_setting_camera_mirror)
                    .show();
        }
    }
}
