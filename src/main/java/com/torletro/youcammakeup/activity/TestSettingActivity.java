/*
 * Runs a developer settings screen that reads a test configuration, shows it as rows, and writes
 * edits back to it. onCreate fills four fixed lists of info, cleanup, crash and purchase rows
 * once, while buildFileItems rebuilds the config-backed list from TestConfigHelper each time it is
 * called. The switches and several pickers only change their own row and call markChanged, which
 * enables Apply. Apply first runs the country cleanup and the banner cache reset; saveConfig then
 * copies every row into the helper on an io thread, and the main thread rebuilds the rows and
 * offers a relaunch. Other pickers, such as camera library, mirror, face orientation and preview
 * size, write to the helper directly, and the server switch and the relaunch dialog both end the
 * process.
 */
package com.torletro.youcammakeup.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.torletro.beautycircle.BcLib;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.controller.activity.PreviewFeedbackActivity;
import com.torletro.beautycircle.model.network.NetworkFeedback;
import com.torletro.beautycircle.model.network.NetworkFile;
import com.torletro.beautycircle.utility.BcNetworkHistory;
import com.torletro.youcammakeup.jniproxy.CommonJNI;
import com.facebook.device.yearclass.YearClass;
import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.io.Files;
import com.google.common.util.concurrent.Futures;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.torletro.youcammakeup.BaseFragmentActivity;
import app.multilayer.DatabaseHelper;
import com.torletro.youcammakeup.Globals;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimsactivity.ShowAllCameraInfoActivity;
import com.torletro.youcammakeup.database.banner.BannerEntity;
import com.torletro.youcammakeup.database.ymk.makeup.MakeupItemMetadata;
import com.torletro.youcammakeup.database.ymk.types.CategoryType;
import com.torletro.youcammakeup.heartbeat.HeartbeatHelper;
import com.torletro.youcammakeup.kernelctrl.DeveloperPaths;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.BannerListResponse;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.torletro.youcammakeup.pages.moreview.DownloadItemUtility;
import com.torletro.youcammakeup.pages.moreview.ExtrasCategoryDownloadHelper;
import com.torletro.youcammakeup.unit.BusyIndicatorHandle;
import com.torletro.youcammakeup.unit.sku.SkuTestingUtils;
import com.torletro.youcammakeup.utility.BannerAdUnitCache;
import com.torletro.youcammakeup.utility.CacheCleaner;
import com.torletro.youcammakeup.kernelctrl.DeveloperPaths;
import com.torletro.youcammakeup.utility.PermissionHelper;
import com.torletro.youcammakeup.utility.MakeupCameraSamples;
import com.torletro.youcammakeup.utility.banner.BannerUtils;
import com.torletro.youcammakeup.utility.iap.IAPInfo;
import com.torletro.youcammakeup.utility.iap.IapPrefHelper;
import com.torletro.youcammakeup.utility.iap.IAPUtils;
import com.torletro.youcammakeup.camera.CameraCtrl;
import com.torletro.youcammakeup.widgetpool.app.VersionInfo;
import com.renvivel.billing.IabConfig;
import com.pf.common.AppContext;
import com.pf.common.android.PreferenceFiles;
import com.pf.common.checks.NonNullChecks;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.debug.CrashMaker;
import com.pf.common.io.IO;
import com.pf.common.network.NetworkTaskManager;
import app.permissions.PermissionRequest;
import com.pf.common.rx.ErrorHandler;
import com.pf.common.concurrent.ResultCallback;
import futures.FutureChain;
import com.pf.common.utility.AccessChecker;
import com.pf.common.utility.ActivityUtils;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.FileUtils2;
import com.pf.common.utility.Log;
import com.pf.common.utility.NetTask;
import com.pf.common.utility.NetTaskRecord;
import com.pf.common.utility.Toaster;
import com.pf.makeupcam.utility.CameraUtility;
import com.pf.pfcamera.PfCameraFactory;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.Single;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import w.PreferenceView;
import w.dialogs.AlertDialog;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;
import io.reactivex.Completable;
import android.graphics.Point;
import com.google.common.base.Predicates;
import com.pf.makeupcam.utility.LiveMakeupBenchmark;
import java.util.Collections;

/**
 * Debug settings screen. Edits are held in the row views and only written to the test config when
 * Apply is pressed; the Apply button's enabled state marks unsaved changes.
 */
public class TestSettingActivity extends BaseFragmentActivity
{
    /**
     * File name pattern for feedback exports, so each export lands in its own timestamped folder.
     * SimpleDateFormat is not thread-safe, so it is used only from click handlers on the main
     * thread.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US);
    /**
     * Switch rows from the config list. buildFileItems replaces each of these references whenever
     * it rebuilds the list, and saveConfig reads isChecked from whichever row is current.
     */
    private PreferenceView retrieveSkinRecordItem;
    private PreferenceView skinCareScoreInputItem;
    private PreferenceView forceOpeningTutorialItem;
    private PreferenceView showSkuDownloadToastItem;
    private PreferenceView showSkuDebugInfoToastItem;
    private PreferenceView enableGcButtonItem;
    private PreferenceView videoConsultFreeButtonItem;
    private PreferenceView videoConsultFrameDumperItem;
    private PreferenceView videoConsultFrameDumperDecodeItem;
    private PreferenceView adaptiveCameraFpsItem;
    private PreferenceView webContentDebugItem;
    private PreferenceView makeupCamSaveOriginalItem;
    private PreferenceView acneSaveOriginalItem;
    private PreferenceView videoConsultRequestHdItem;
    private PreferenceView videoConsultProvideHdItem;
    private PreferenceView videoConsultForceCbrItem;
    private PreferenceView downloadMoreMakeupItem;
    private PreferenceView filterLayoutItem;
    private PreferenceView forceGpuBenchmarkItem;
    private PreferenceView printNetworkRequestItem;
    private PreferenceView almeZaIntensityItem;
    /**
     * Set when the country is edited; Apply then refreshes SKU data and caches before saving.
     */
    private boolean countryOverridden;
    /**
     * Set by editIpCountry. Nothing in this class sets either country flag back to false, so once
     * one is set, every later Apply on this screen runs the SKU and cache cleanup first.
     */
    private boolean ipCountryOverridden;
    /**
     * Enabled only while the config file exists, as refreshAdvertisingState checks on each resume
     * and after every save or delete.
     */
    private View deleteFileButton;

    /**
     * Package-visible so the static PreviewSizeChoiceListener can reach it through its activity
     * reference. Its enabled state is the unsaved-edits flag that handleBackPress checks before
     * finishing.
     */
    View applyButton;

    /**
     * Stays null until buildMainItems adds the row, which is why updateBcServerValue checks for
     * null before writing to it.
     */
    private PreferenceView bcServerItem;
    private PreferenceView forceAdSourceItem;
    private PreferenceView forceAdmobSourceItem;
    private PreferenceView forceBannerSourceItem;
    /**
     * Shows the advertising id from QuickLaunchPreferenceHelper, refreshed on every resume;
     * saveConfig writes whatever text the row holds back into the test config.
     */
    private PreferenceView advertisingIdItem;
    private PreferenceView cameraLibraryItem;
    private PreferenceView faceDetectionOrientationItem;
    private PreferenceView cameraConfigItem;
    private PreferenceView cameraMirrorItem;
    private PreferenceView testServerItem;
    private PreferenceView countryItem;
    private PreferenceView forceIpCountryItem;
    private PreferenceView skuBypassDateCheckItem;
    private PreferenceView testUpgradeFailedItem;
    private PreferenceView dbIntegrityItem;
    private PreferenceView debugLiveFpsItem;
    private PreferenceView consultationFastPassItem;
    private PreferenceView consultationMinerixEventItem;
    private PreferenceView memoryToastItem;
    /**
     * Holds the ad unit item id typed into its dialog; the value reaches the config only through
     * saveConfig.
     */
    private PreferenceView bannerAdUnitItem;
    private PreferenceView checkingIntervalItem;
    private PreferenceView idleTimeItem;
    /**
     * Shared by every switch row. It only marks the row as changed; the switch's value is read
     * back when the settings are saved.
     */
    private final CompoundButton.OnCheckedChangeListener preferenceCheckListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked)
        {
            TestSettingActivity.this.markChanged(PreferenceView.from(compoundButton));
        }
    };
    private final CompoundButton.OnCheckedChangeListener checkedChangeListener;

    private final View.OnClickListener backClickListener;
    private final View.OnClickListener applyClickListener;
    private final View.OnClickListener deleteFileClickListener;
    private final View.OnClickListener clearDataClickListener;
    private final View.OnClickListener dumpLauncherBannerClickListener;
    private final View.OnClickListener exportFeedbackClickListener;
    private final View.OnClickListener exportDbClickListener;
    private final View.OnClickListener javaCrashClickListener;
    private final View.OnClickListener cCrashClickListener;
    private final View.OnClickListener clearInternalDataClickListener;
    private final View.OnClickListener deleteIabConfigClickListener;
    private final View.OnClickListener consumeProPurchaseClickListener;
    private final View.OnClickListener paymentUnsuccessfulClickListener;
    private final View.OnClickListener paymentSuccessfulClickListener;
    private final List<String> rotationOptions;
    private final List<String> cameraConfigOptions;
    private final List<String> mirrorOptions;
    private final View.OnClickListener countryClickListener;
    private final View.OnClickListener forceIpCountryClickListener;
    private final View.OnClickListener bannerAdUnitClickListener;
    private final View.OnClickListener checkingIntervalClickListener;
    private final View.OnClickListener idleTimeClickListener;
    private final View.OnClickListener deviceInfoClickListener;
    private final View.OnClickListener bcExpertClickListener;
    private final View.OnClickListener serverUrlClickListener;
    private final View.OnClickListener bcServerClickListener;
    /**
     * Passed to BcLib.showServerSwitcher so the BC server row can be refreshed after a switch. The
     * click listener reads this field only when clicked, so it is assigned in time even though it
     * is created after that listener.
     */
    public Runnable bcServerRefresher;
    private final View.OnClickListener preferenceReaderClickListener;
    private final View.OnClickListener networkHistoryClickListener;
    private final View.OnClickListener forceAdSourceClickListener;
    private final View.OnClickListener admobMediationClickListener;
    private final View.OnClickListener bannerMediationClickListener;
    private final View.OnClickListener clearLauncherBannerClickListener;
    private final View.OnClickListener dumpPreferencesClickListener;
    private final View.OnClickListener skuTestingClickListener;
    private final View.OnClickListener pfWorkManagerClickListener;
    private final View.OnClickListener cameraPreviewSizeClickListener;
    private final View.OnClickListener photoOutputSizeClickListener;
    private final View.OnClickListener advertisementInfoClickListener;
    private final View.OnClickListener contentVersionClickListener;
    private final View.OnClickListener showAllCameraInfoClickListener;
    private final View.OnClickListener downloadMoreMakeupClickListener;
    private final List<String> dbIntegrityOptions;
    private final View.OnClickListener dbIntegrityClickListener;
    private final List<String> cameraLibraryOptions;
    private final View.OnClickListener shadeGroupFinderClickListener;

    /**
     * Builds every listener and option list before onCreate runs, so they all exist when the rows
     * are created. None of them touch views until a click or a dialog choice fires.
     */
    public TestSettingActivity()
    {
        // Unlike preferenceCheckListener, turning this switch off also clears the stored purchase
        // info.
        this.checkedChangeListener = ((compoundButton, isChecked) -> this.onSwitchChanged(compoundButton, isChecked));
        this.backClickListener = new View.OnClickListener()
        {
            public void onClick(final View view)
            {
                TestSettingActivity.this.onBackPressed();
            }
        };
        // Apply pipeline: the country task, then the ad cache reset, then applyChanges once the
        // future chain completes.
        this.applyClickListener = new View.OnClickListener()
        {
            public void onClick(final View view)
            {
                // Settings are saved only after the country task finishes, so the save never
                // overlaps the SKU cleanup.
                createCountryTask().addCallback(new ResultCallback<Object>()
                {
                    @Override
                    public void onComplete()
                    {
                        applyChanges();
                    }
                });
            }

            // A changed country needs the SKU and caches refreshed before the banner caches are reset.
            private FutureChain<?> createCountryTask()
            {
                // With neither country edited, an already completed future is used and the chain
                // goes straight to clearing the ad caches.
                return FutureChain.of(
                                !TestSettingActivity.this.countryOverridden && !TestSettingActivity.this.ipCountryOverridden ?
                                Futures.immediateFuture(null) : CountryPickerActivity.cleanSkuAndCaches()
                                )
                                .transform((Function<Object, Object>) o -> clearAdCaches(o), CallingThread.ANY);
            }

            // The input value is ignored and null is returned, since the chain only needs this
            // step to finish before the settings are saved.
            private Object clearAdCaches(final Object o)
            {
                TestSettingActivity.resetCaches();
                BannerUtils.clearCache();
                return null;
            }

            // Apply is disabled at once even though the save is still running; any edit made after
            // this enables it again through markChanged or the input dialogs.
            private void applyChanges()
            {
                // Only starts the save. The rows are rebuilt from the file later, in
                // reloadAfterApply, once the io work has finished.
                TestSettingActivity.this.applySettings();
                TestSettingActivity.this.applyButton.setEnabled(false);
            }
        };
        this.deleteFileClickListener = new View.OnClickListener()
        {
            public void onClick(final View view)
            {
                TestSettingActivity.this.confirmDeleteFiles();
            }
        };
        // Clears the sample data and every cache synchronously on the main thread, with no message
        // shown afterwards.
        this.clearDataClickListener = new View.OnClickListener()
        {
            public void onClick(final View view)
            {
                MakeupCameraSamples.clearData();
                CacheCleaner.clearAll();
            }
        };
        this.dumpLauncherBannerClickListener = view -> this.showCacheDump(view);
        // Builds the feedback bundle in export mode and copies its attachments into a new folder
        // under the developer directory instead of uploading them.
        this.exportFeedbackClickListener = new View.OnClickListener()
        {
            public void onClick(final View view)
            {
                try {
                    final NetworkFeedback.FeedbackConfig config = Globals.getFeedbackConfig();
                    final NetworkFeedback.FeedbackData feedback = PreviewFeedbackActivity.buildFeedback(new PreviewFeedbackActivity.ExportOptions.Builder().forExport(true).build(), config);
                    // A missing bundle or an empty file list ends the export here, before any
                    // folder is created.
                    if (feedback == null || CollectionUtils.isCollectionEmpty((Collection)feedback.files)) {
                        Toaster.showMessage("Export error!");
                        return;
                    }
                    // The folder name is the time to the second, for example 2024-05-01_10-30-00,
                    // so two exports within the same second share one folder.
                    final File file = new File(DeveloperPaths.DEVELOPER_DIR, TestSettingActivity.dateFormat.format(new Date()));
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    // Entries that are null, have an empty path, or point to a file no longer on
                    // disk are skipped silently, and the success toast is still shown.
                    for (final NetworkFile.UploadFileInfo info : feedback.files) {
                        if (info != null && !TextUtils.isEmpty(info.path)) {
                            final File attachment = new File(info.path);
                            if (attachment.exists()) {
                                FileUtils2.copy(attachment, new File(file, attachment.getName()));
                            }
                        }
                    }
                    Toaster.showMessage("Export successful, " + file);
                }
                catch (Throwable t) {
                    Toaster.showMessage("Export error!");
                }
            }
        };
        // Exports the database synchronously on the main thread and then confirms with a toast.
        this.exportDbClickListener = new View.OnClickListener()
        {
            public void onClick(final View view)
            {
                DatabaseHelper.exportDatabase();
                Toaster.show((CharSequence)"Database exported!");
            }
        };
        // Throws a Java crash on purpose; the C variant below crashes in native code.
        this.javaCrashClickListener = new View.OnClickListener()
        {
            public void onClick(final View view)
            {
                CrashMaker.JAVA.crash();
            }
        };
        this.cCrashClickListener = new View.OnClickListener()
        {
            public void onClick(final View view)
            {
                CrashMaker.C.crash();
            }
        };
        // Registered through AccessChecker.wrap in buildMainItems, so it goes through that access
        // check before running.
        this.clearInternalDataClickListener = new View.OnClickListener()
        {
            public void onClick(final View view)
            {
                // Shown before subscribing; the success path and the error path both close it.
                final BusyIndicatorHandle busyIndicator = TestSettingActivity.this.showBusyIndicator();
                // Clears internal data on a worker thread. The busy indicator is closed and the
                // restart prompt shown back on the main thread.
                TestSettingActivity.this.addDisposable(CacheCleaner.cleanAsync().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action()
                {
                    @Override
                    public void run() throws Exception
                    {
                        busyIndicator.close();
                        // The dialog only asks the user to restart; nothing here restarts the app.
                        new AlertDialog.AlertDialogBuilder(TestSettingActivity.this).setMessage(R.string.test_setting_restart_app).positiveButton(R.string.dialog_Ok, null).show();
                    }
                }, new Consumer<Throwable>()
                {
                    @Override
                    public void accept(final Throwable t) throws Exception
                    {
                        // The error is logged with its stack trace before the indicator is closed
                        // and the failure toast is shown.
                        Log.e("TestSettingActivity", "clearInternalData", t);
                        busyIndicator.close();
                        Toaster.show((CharSequence)"Clear internal data failed!");
                    }
                }));
            }
        };
        // These four lambdas only forward the click to the matching method; the view argument is
        // passed along to match the listener signature.
        this.deleteIabConfigClickListener = view -> deleteIabConfig(view);
        this.consumeProPurchaseClickListener = view -> consumeProPurchase(view);
        this.paymentUnsuccessfulClickListener = view -> this.showPaymentUnsuccessful(view);
        this.paymentSuccessfulClickListener = view -> this.showPaymentSuccessful(view);

        // The order matches the stored value: index i is i*90 degrees, and index 4 ("Auto") is
        // stored as -1.
        this.rotationOptions = ImmutableList.of("0", "90", "180", "270", "Auto");
        // Index = (front ? 0 : 4) + degrees/90, for example "Rear, 180°" is 4 + 2 = 6. The last
        // entry means no config is stored.
        this.cameraConfigOptions = ImmutableList.of("Front, 0\u00b0", "Front, 90\u00b0", "Front, 180\u00b0", "Front, 270\u00b0", "Rear, 0\u00b0", "Rear, 90\u00b0", "Rear, 180\u00b0", "Rear, 270\u00b0", "Use CameraInfo");
        // The position of each entry is the stored camera mirror value.
        this.mirrorOptions = ImmutableList.of("Use Brand Setting", "No flip", "Flip portrait", "Flip landscape");
        this.countryClickListener = view -> this.editCountry(view);
        this.forceIpCountryClickListener = view -> this.editIpCountry(view);
        // The dialog is seeded from the stored config, not from the row, so reopening it after an
        // unsaved edit shows the last saved ad unit id.
        this.bannerAdUnitClickListener = new View.OnClickListener()
        {
            public void onClick(final View anchor)
            {
                new AlertDialog.AlertDialogBuilder(TestSettingActivity.this).setInputTextStyle().setSingleLineInput().message((CharSequence)"Input Test Banner AD Unit Item ID:").setInputText(TestConfigHelper.getInstance().getBannerAdUnitItemId()).setCancelable(true).negativeButton(R.string.dialog_Cancel, null).positiveButton(R.string.dialog_Ok, new AlertDialog.InputListener()
                {
                    @Override
                    public void onInput(final DialogInterface dialogInterface, final int which, final String s)
                    {
                        // Apply is enabled, the banner caches are cleared, then the row takes the
                        // new text, which saveConfig writes on Apply.
                        TestSettingActivity.this.applyButton.setEnabled(true);
                        // A new ad unit id makes the cached banners stale, so the caches are
                        // cleared right away rather than on Apply.
                        TestSettingActivity.resetCaches();
                        TestSettingActivity.this.bannerAdUnitItem.setValue(s);
                        // Only a PreferenceView can show the changed-row alert, so other anchors
                        // just skip this step.
                        if (anchor instanceof PreferenceView) {
                            ((PreferenceView)anchor).setAlert(true);
                        }
                    }
                }).show();
            }
        };
        // Like the ad unit dialog, this one is seeded from the stored interval rather than the
        // row. The input is kept as text and saved as a string without any number check.
        this.checkingIntervalClickListener = new View.OnClickListener()
        {
            public void onClick(final View anchor)
            {
                new AlertDialog.AlertDialogBuilder(TestSettingActivity.this).setInputTextStyle().setSingleLineInput().setMessage(R.string.test_setting_set_device_status_checking_interval).setInputText(TestConfigHelper.getInstance().getDeviceStatusCheckingInterval()).setCancelable(true).negativeButton(R.string.dialog_Cancel, null).positiveButton(R.string.dialog_Ok, new AlertDialog.InputListener()
                {
                    @Override
                    public void onInput(final DialogInterface dialogInterface, final int which, final String s)
                    {
                        TestSettingActivity.this.applyButton.setEnabled(true);
                        TestSettingActivity.this.checkingIntervalItem.setValue(s);
                        ((PreferenceView)anchor).setAlert(true);
                    }
                }).show();
            }
        };
        // Same pattern as the interval dialog: seeded from the stored idle time, written to the
        // row, and saved as text on Apply.
        this.idleTimeClickListener = new View.OnClickListener()
        {
            public void onClick(final View anchor)
            {
                new AlertDialog.AlertDialogBuilder(TestSettingActivity.this).setInputTextStyle().setSingleLineInput().setMessage(R.string.test_setting_set_device_status_changing_dialog_idle_time).setInputText(TestConfigHelper.getInstance().getDeviceStatusDialogIdleTime()).setCancelable(true).negativeButton(R.string.dialog_Cancel, null).positiveButton(R.string.dialog_Ok, new AlertDialog.InputListener()
                {
                    @Override
                    public void onInput(final DialogInterface dialogInterface, final int which, final String s)
                    {
                        TestSettingActivity.this.applyButton.setEnabled(true);
                        TestSettingActivity.this.idleTimeItem.setValue(s);
                        ((PreferenceView)anchor).setAlert(true);
                    }
                }).show();
            }
        };
        // Computes the device year class off the main thread, then opens the device info screen.
        this.deviceInfoClickListener = view -> this.showDeviceYearClass(view);
        this.bcExpertClickListener = new View.OnClickListener()
        {
            public void onClick(final View view)
            {
                Intents.openBcExpert((Context)TestSettingActivity.this);
            }
        };
        // Reads the server state from the config at click time, not from the test server switch
        // row, so an unsaved toggle of that row does not change which direction this dialog
        // offers.
        this.serverUrlClickListener = new View.OnClickListener()
        {
            public void onClick(final View view)
            {
                final boolean isTestServer = TestConfigHelper.getInstance().isUseTestServer();
                new AlertDialog.AlertDialogBuilder(TestSettingActivity.this)
                        .title(isTestServer ? R.string.test_setting_switch_to_production_title : R.string.test_setting_switch_to_testing_title)
                        .setMessage(isTestServer ? R.string.test_setting_switch_to_production : R.string.test_setting_switch_to_testing)
                        .positiveButton(R.string.dialog_Ok, new DialogInterface.OnClickListener()
                    {
                        public void onClick(final DialogInterface dialogInterface, final int which)
                        {
                            // Banner data is cleared before the restart so the app does not show
                            // banners fetched from the other server.
                            BannerUtils.clearCache();
                            // Passes the opposite of the current state, so each confirm toggles
                            // between the test and production servers.
                            TestSettingActivity.this.applyAndRestart(!isTestServer);
                        }
                    }).negativeButton(R.string.dialog_Cancel, null).show();
            }
        };
        // The refresher is handed over so the BC server row shows the new mode once the switcher
        // finishes.
        this.bcServerClickListener = new View.OnClickListener()
        {
            public void onClick(final View view)
            {
                BcLib.showServerSwitcher(TestSettingActivity.this, TestSettingActivity.this.bcServerRefresher);
            }
        };
        // Runs updateBcServerValue, which is also called on every resume.
        this.bcServerRefresher = new Runnable() {
            @Override
            public void run() {
                TestSettingActivity.this.updateBcServerValue();
            }
        };
        // Opens the preference reader on three named preference files, in the order they are added
        // here.
        this.preferenceReaderClickListener = new View.OnClickListener()
        {
            public void onClick(final View view)
            {
                final ArrayList<String> list = new ArrayList<>();
                list.add("YOUCAMMAKEUP_ANDROID_SETTING");
                list.add("YOUCAMMAKEUP_ANDROID_QUICK_LAUNCH_SETTING");
                list.add("BeautyCircle");
                Intents.openPreferenceReader(TestSettingActivity.this, list);
            }
        };
        // The raw list mixes the NetTask response cache values with the BC network records, which
        // are appended after them.
        this.networkHistoryClickListener = new View.OnClickListener()
        {
            public void onClick(final View view)
            {
                final ArrayList records = new ArrayList<>();
                records.addAll(NetTask.getResponseCache().values());
                final ArrayList<NetTaskRecord> bcRecords = BcNetworkHistory.getRecords();
                // A null or empty BC record list adds nothing, so the screen then shows only the
                // NetTask entries.
                if (!CollectionUtils.isCollectionEmpty((Collection)bcRecords)) {
                    records.addAll(bcRecords);
                }
                Intents.openNetworkHistory(TestSettingActivity.this, records);
            }
        };
        // Choosing an option only updates the row and flags it; the config takes the value from
        // the row when Apply runs saveConfig.
        this.forceAdSourceClickListener = new View.OnClickListener()
        {
            public void onClick(final View view)
            {
                final ArrayList<String> list = new ArrayList<>();
                list.add("Auto");
                list.add("Native Ad");
                list.add("Banner Ad");
                list.add("None");
                // If the stored value is not in the list, indexOf gives -1 and the dialog opens
                // with nothing selected.
                final int index = list.indexOf(TestSettingActivity.this.forceAdSourceItem.getValue().toString());
                new AlertDialog.AlertDialogBuilder(TestSettingActivity.this)
                    .setRadioGroup(list, index, new DialogInterface.OnClickListener()
                    {
                        public void onClick(final DialogInterface dialogInterface, final int which)
                        {
                            // which is a position in list, for example 2 gives "Banner Ad", and
                            // that label is the text later saved.
                            TestSettingActivity.this.setForceAdSource(list.get(which));
                            TestSettingActivity.this.markChanged(view);
                            dialogInterface.dismiss();
                        }
                    }).title(R.string.test_setting_force_ad_source).show();
            }
        };
        // Same flow as the ad source picker, with four mediation options matched by the row's
        // text.
        this.admobMediationClickListener = new View.OnClickListener()
        {
            public void onClick(final View view)
            {
                final ArrayList<String> list = new ArrayList<>();
                list.add("Auto");
                list.add("Google");
                list.add("InMobi");
                list.add("Adx");
                final int index = list.indexOf(TestSettingActivity.this.forceAdmobSourceItem.getValue().toString());
                new AlertDialog.AlertDialogBuilder(TestSettingActivity.this)
                    .setRadioGroup(list, index, new DialogInterface.OnClickListener()
                    {
                        public void onClick(final DialogInterface dialogInterface, final int which)
                        {
                            TestSettingActivity.this.setForceAdmobSource(list.get(which));
                            TestSettingActivity.this.markChanged(view);
                            dialogInterface.dismiss();
                        }
                    }).title(R.string.test_setting_force_admob_mediation_source).show();
            }
        };
        // Three options this time; the choice is applied through applyBannerMediation.
        this.bannerMediationClickListener = new View.OnClickListener()
        {
            public void onClick(final View view)
            {
                final ArrayList<String> list = new ArrayList<>();
                list.add("Auto");
                list.add("Google");
                list.add("Adx");
                final int index = list.indexOf(TestSettingActivity.this.forceBannerSourceItem.getValue().toString());
                new AlertDialog.AlertDialogBuilder(TestSettingActivity.this)
                    .setRadioGroup(list, index,
                            (dialog, which) -> applyBannerMediation(list, view, dialog, which))
                    .title(R.string.test_setting_force_banner_mediation_source).show();
            }

            // Stores the chosen label in the row, flags the row, enables Apply, and closes the
            // dialog.
            private void applyBannerMediation(List<String> list, View view,
                    DialogInterface dialog, int which) {
                TestSettingActivity.this.setForceBannerSource(list.get(which));
                TestSettingActivity.this.markChanged(view);
                dialog.dismiss();
            }
        };
        this.clearLauncherBannerClickListener = view -> clearLauncherBanner(view);
        this.dumpPreferencesClickListener = new View.OnClickListener()
        {
            // Computed once when the listener is created and reused on every click.
            private final File sharedPrefsDir;

            {
                // The dump folder inside the developer directory, as TestSettingActivity2's dump uses.
                this.sharedPrefsDir = new File(IO.ensureTrailingSeparator(DeveloperPaths.DEVELOPER_DIR) + "shared_prefs");
            }

            public void onClick(final View view)
            {
                // A null array means there was nothing to list, and then the old dump folder is
                // left untouched.
                final File[] files = PreferenceFiles.getPreferenceFiles();
                if (files != null) {
                    // The dump folder is wiped first, so it holds only the current preference
                    // files. A copy that fails is logged and skipped.
                    FileUtils2.delete(sharedPrefsDir);
                    sharedPrefsDir.mkdirs();
                    // Each preference file is copied under its own name, so the folder mirrors the
                    // app's preference file names.
                    for (int length = files.length, i = 0; i < length; ++i) {
                        final File file = files[i];
                        final File copy = new File(sharedPrefsDir, file.getName());
                        try {
                            Files.copy(file, copy);
                        }
                        catch (Throwable t) {
                            Log.e("TestSettingActivity", "onDumpPreferencesButtonClick", t);
                        }
                    }
                }
            }
        };
        this.skuTestingClickListener = new View.OnClickListener()
        {
            public void onClick(final View view)
            {
                new SkuTestingUtils.SkuTestDialog(TestSettingActivity.this).show();
            }
        };
        // Starts the heartbeat test with this activity as its context.
        this.pfWorkManagerClickListener = new View.OnClickListener()
        {
            public void onClick(final View view)
            {
                HeartbeatHelper.runTest(TestSettingActivity.this);
            }
        };
        // A static nested class that holds this activity, so it can reach markChanged and
        // applyButton.
        this.cameraPreviewSizeClickListener = new CameraPreviewSizeClickListener(this);
        this.photoOutputSizeClickListener = view -> this.openPhotoOutputSize(view);
        this.advertisementInfoClickListener = view -> this.openAdvertisementInfo(view);
        this.contentVersionClickListener = view -> this.openContentVersionInfo(view);
        this.showAllCameraInfoClickListener = view -> this.openCameraInfo(view);
        this.downloadMoreMakeupClickListener = view -> this.chooseMakeupCategory(view);
        // The labels come from the DBIntegrity enum, in declaration order; the stored value is
        // mapped back with fromDisplayName.
        this.dbIntegrityOptions = FluentIterable.from(TestConfigHelper.DBIntegrity.values()).transform(integrity -> integrityDisplayName(integrity)).toList();
        this.dbIntegrityClickListener = view -> this.chooseDbIntegrity(view);
        // The stored camera library value is used as an index into this list, so its order must
        // match the CameraLibrary ordinals that libraryToCameraId writes.
        this.cameraLibraryOptions = ImmutableList.of("Camera1", "Camera2");
        // The click is ignored once the activity is no longer alive.
        this.shadeGroupFinderClickListener = AccessChecker.wrap(ActivityUtils.aliveChecker(this), (View.OnClickListener)view -> this.openShadeGroupFinder(view));
    }

    /**
     * Package-visible static entry to clearCaches, used by the Apply chain and by the ad unit
     * dialog.
     */
    static void resetCaches()
    {
        clearCaches();
    }

    /**
     * The layout is set first because buildMainItems and bindButtons look up its views.
     * bindButtons runs in onCreate, so deleteFileButton and applyButton exist before the first
     * onResume reads them.
     */
    @Override
    public void onCreate(final Bundle bundle)
    {
        Log.d("TEST_SETTING", "onCreate");
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_test_setting);
        this.buildMainItems();
        this.bindButtons();
    }

    /**
     * The config and advertising id are reloaded on each resume, and the BC server row is
     * refreshed in case the mode changed while this screen was hidden.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        // Clears the current page while this screen is shown. onPause sets a fixed page name
        // instead.
        Globals.getInstance().setCurrentPage((String) null);
        Log.d("TEST_SETTING", "onResume");
        this.refreshAdvertisingState();
        updateBcServerValue();
    }

    @Override
    public void onPause()
    {
        Globals.getInstance().setCurrentPage("testSettingPage");
        super.onPause();
    }

    /**
     * finish is called before the base class handling, so the screen closes whether or not there
     * were unsaved edits.
     */
    @Override
    public void handleBackPress()
    {
        // An enabled Apply button means there are unsaved edits. They are dropped here with a
        // warning.
        if (this.applyButton.isEnabled())
        {
            Toaster.show((CharSequence)"Did not write file, change discard !!!");
        }
        this.finish();
        super.handleBackPress();
    }

    /**
     * The purchase is cleared as soon as the switch is turned off, before Apply, and it is not
     * restored if the edit is later discarded.
     */
    private void onSwitchChanged(final CompoundButton compoundButton, final boolean isChecked)
    {
        this.markChanged(PreferenceView.from(compoundButton));
        if (!isChecked)
        {
            IAPInfo.getInstance().setPurchase(null, null);
            IapPrefHelper.savePurchaseInfo(null);
        }
    }

    /**
     * Builds the fixed rows once per onCreate; only the config list at the end is rebuilt later,
     * by buildFileItems.
     */
    private void buildMainItems()
    {
        Log.d("TEST_SETTING", "updateUiStatus");
        final TestConfigHelper helper = TestConfigHelper.getInstance();
        // Loads the config before any row reads a value from it; buildFileItems loads it again
        // before building its own list.
        helper.load();
        // These buttons from the layout reuse the same listeners as some rows, so for example
        // clear data does the same work from both.
        this.findViewById(R.id.clearDataBtn).setOnClickListener(this.clearDataClickListener);
        this.findViewById(R.id.exportDatabaseBtn).setOnClickListener(this.exportDbClickListener);
        this.findViewById(R.id.deviceInfoBtn).setOnClickListener(this.deviceInfoClickListener);
        this.findViewById(R.id.networkHistoryBtn).setOnClickListener(this.networkHistoryClickListener);
        final LinearLayout linearLayout = (LinearLayout)this.findViewById(R.id.info_list);
        linearLayout.addView((View)new TestSettingActivity.PreferenceItem(this).title(R.string.test_setting_build_version).value(VersionInfo.getVersionName() + " (" + VersionInfo.getVersionCode() + ")").build());
        // The server URL value is read once here; it is not refreshed later because confirming a
        // switch kills the process.
        linearLayout.addView((View)new TestSettingActivity.PreferenceItem(this).title(R.string.test_setting_server_url).onClick(this.serverUrlClickListener).highlighted(true).value(YMKNetworkAPI.getServerUrl()).build());
        // The reference is kept so updateBcServerValue can change the displayed mode later.
        linearLayout.addView((View)(this.bcServerItem = new TestSettingActivity.PreferenceItem(this).title(R.string.test_setting_bc_server).onClick(this.bcServerClickListener).value(BcLib.getServerMode()).build()));
        linearLayout.addView((View)new TestSettingActivity.PreferenceItem(this).title(R.string.test_setting_bc_expert).onClick(this.bcExpertClickListener).build());
        linearLayout.addView((View)new TestSettingActivity.PreferenceItem(this).title(R.string.test_setting_preference_reader).onClick(this.preferenceReaderClickListener).build());
        // Created without a value; refreshAdvertisingState fills it in on each resume.
        linearLayout.addView((View)(this.advertisingIdItem = new TestSettingActivity.PreferenceItem(this).title(R.string.test_setting_advertising_id).build()));
        linearLayout.addView((View)new TestSettingActivity.PreferenceItem(this).title(R.string.test_setting_title_skincare_intro).value(PreferenceHelper.getSkinCareIntroSetting().getValue()).build());
        linearLayout.addView((View)new TestSettingActivity.PreferenceItem(this).title(R.string.test_setting_title_photo_output_size).onClick(this.photoOutputSizeClickListener).build());
        linearLayout.addView((View)new TestSettingActivity.PreferenceItem(this).title(R.string.test_setting_advertisement_info).onClick(this.advertisementInfoClickListener).build());
        linearLayout.addView((View)new TestSettingActivity.PreferenceItem(this).title(R.string.test_setting_content_version_info).onClick(this.contentVersionClickListener).build());
        linearLayout.addView((View)new TestSettingActivity.PreferenceItem(this).title(R.string.test_setting_show_all_camera_info).onClick(this.showAllCameraInfoClickListener).build());
        linearLayout.addView((View)new TestSettingActivity.PreferenceItem(this).title(R.string.test_setting_native_pointer_size).value(Integer.toString(CommonJNI.RuntimeHelper_GetNativePointerSizeInBits())).build());
        // The click first passes the activity's throttler and then the alive check set up in the
        // constructor.
        linearLayout.addView((View)new TestSettingActivity.PreferenceItem(this).title(R.string.test_setting_shade_group_finder).onClick(this.getThrottler().wrap(this.shadeGroupFinderClickListener)).build());
        final LinearLayout linearLayout2 = (LinearLayout)this.findViewById(R.id.clean_list);
        linearLayout2.addView((View)new TestSettingActivity.PreferenceItem(this).title(R.string.test_setting_clear_data).onClick(this.clearDataClickListener).build());
        // AccessChecker.of(this) gates the clear internal data click on this activity.
        linearLayout2.addView((View)new TestSettingActivity.PreferenceItem(this).title(R.string.test_setting_clear_internal_data).onClick(AccessChecker.wrap(AccessChecker.of(this), this.clearInternalDataClickListener)).build());
        linearLayout2.addView((View)new TestSettingActivity.PreferenceItem(this).title(R.string.test_setting_clear_launcher_banner_cache).onClick(this.clearLauncherBannerClickListener).build());
        linearLayout2.addView((View)new TestSettingActivity.PreferenceItem(this).title(R.string.test_setting_export_db).onClick(this.exportDbClickListener).build());
        linearLayout2.addView((View)new TestSettingActivity.PreferenceItem(this).title(R.string.test_setting_dump_preferences).onClick(this.dumpPreferencesClickListener).build());
        linearLayout2.addView((View)new TestSettingActivity.PreferenceItem(this).title(R.string.test_setting_export_feedback).onClick(this.exportFeedbackClickListener).build());
        linearLayout2.addView((View)new TestSettingActivity.PreferenceItem(this).title(R.string.test_setting_dump_launcher_banner).onClick(this.dumpLauncherBannerClickListener).build());
        final LinearLayout linearLayout3 = (LinearLayout)this.findViewById(R.id.hot_list);
        linearLayout3.addView((View)new TestSettingActivity.PreferenceItem(this).title(R.string.test_setting_make_java_crash).onClick(this.javaCrashClickListener).build());
        linearLayout3.addView((View)new TestSettingActivity.PreferenceItem(this).title(R.string.test_setting_make_c_crash).onClick(this.cCrashClickListener).build());
        linearLayout3.addView((View)new TestSettingActivity.PreferenceItem(this).title(R.string.test_setting_sku_testing).onClick(this.skuTestingClickListener).build());
        // Creating the listener does nothing yet; hasZoomLevels opens the camera once to read the
        // zoom ratios. The row is added only if the camera reports some.
        final ZoomLevelListener zoomLevelListener = new ZoomLevelListener();
        if (zoomLevelListener.hasZoomLevels()) {
            linearLayout3.addView((View)new TestSettingActivity.PreferenceItem(this).title(R.string.test_setting_camera_zoom_level).onClick(zoomLevelListener).build());
        }
        linearLayout3.addView((View)new TestSettingActivity.PreferenceItem(this).title(R.string.test_setting_pfworkmanager_test).onClick(this.pfWorkManagerClickListener).build());
        // CategoryType.valueOf throws if the stored category name is not a constant of that enum.
        linearLayout3.addView((View)(this.downloadMoreMakeupItem = new TestSettingActivity.PreferenceItem(this).title(R.string.test_setting_download_more_makeup).onClick(this.downloadMoreMakeupClickListener).value(CategoryType.valueOf(TestConfigHelper.getInstance().getStoreDownloadCategory()).toString()).build()));
        final LinearLayout linearLayout4 = (LinearLayout)this.findViewById(R.id.iap_list);
        // The purchase rows use PreferenceView.Builder directly, which PreferenceItem only extends
        // without changes.
        linearLayout4.addView((View)new PreferenceView.Builder(this).title(R.string.test_setting_payment_unsuccessful_dialog).onClick(this.paymentUnsuccessfulClickListener).build());
        linearLayout4.addView((View)new PreferenceView.Builder(this).title(R.string.test_setting_payment_successful_dialog).onClick(this.paymentSuccessfulClickListener).build());
        // Built last so the config list reflects the file just loaded.
        this.buildFileItems();
    }
    
    /**
     * Reloads the config and rebuilds every row in this list from it, discarding edits made since
     * the last save. It is called again after Apply and after deleting the file.
     */
    private void buildFileItems()
    {
        // Reloaded so the rows show what is on disk; after a delete they show the helper's values
        // with no file present.
        TestConfigHelper.getInstance().load();
        final LinearLayout linearLayout = (LinearLayout)this.findViewById(R.id.setting_file_list);
        // Old rows are removed and new ones built, so any alert flags and unsaved values on the
        // old rows are dropped.
        linearLayout.removeAllViews();
        final int n = TestConfigHelper.getInstance().getCameraLibrary();
        // The stored library value is used directly as an index into cameraLibraryOptions, so it
        // must be 0 or 1.
        linearLayout.addView((View)(this.cameraLibraryItem = new TestSettingActivity.PreferenceItem(this).title(R.string.test_setting_camera_library).onClick(new CameraLibraryListener()).value(this.cameraLibraryOptions.get(n)).build()));
        final int x = TestConfigHelper.getInstance().getFaceDetectionOrientation();
        int index;
        // Negative means "Auto" (index 4). Otherwise 0/90/180/270 map to indices 0-3, for example
        // 270 / 90 = 3.
        if (x < 0) {
            index = 4;
        }
        else {
            index = x / 90;
        }
        linearLayout.addView((View)(this.faceDetectionOrientationItem = new TestSettingActivity.PreferenceItem(this).title(R.string.test_setting_face_detection_orientation).onClick(new OrientationListener()).value(String.valueOf(rotationOptions.get(index))).build()));
        // For example a rear config at 180 degrees gives index 6, shown as "Rear, 180°"; no config
        // gives the last entry, "Use CameraInfo".
        final int cameraConfigIndex = cameraConfigIndex(TestConfigHelper.getInstance().getCameraConfig());
        linearLayout.addView((View)(this.cameraConfigItem = new TestSettingActivity.PreferenceItem(this).title(R.string.test_setting_camera_config).onClick(new CameraConfigListener()).value(String.valueOf(cameraConfigOptions.get(cameraConfigIndex))).build()));
        // The stored mirror value is used directly as a position in mirrorOptions, so it must be
        // from 0 to 3.
        linearLayout.addView((View)(this.cameraMirrorItem = new TestSettingActivity.PreferenceItem(this).title(R.string.test_setting_camera_mirror).onClick(new MirrorListener()).value(this.mirrorOptions.get(TestConfigHelper.getInstance().getCameraMirror())).build()));
        // The three force rows show the stored text; their pickers find the current choice by
        // matching that text against their option lists.
        linearLayout.addView((View)(this.forceAdSourceItem = new TestSettingActivity.PreferenceItem(this).title(R.string.test_setting_force_ad_source).onClick(this.forceAdSourceClickListener).value(TestConfigHelper.getInstance().getForceAdType()).build()));
        linearLayout.addView((View)(this.forceAdmobSourceItem = new TestSettingActivity.PreferenceItem(this).title(R.string.test_setting_force_admob_mediation_source).onClick(this.admobMediationClickListener).value(TestConfigHelper.getInstance().getForceAdmobMediationSource()).build()));
        linearLayout.addView((View)(this.forceBannerSourceItem = new TestSettingActivity.PreferenceItem(this).title(R.string.test_setting_force_banner_mediation_source).onClick(this.bannerMediationClickListener).value(TestConfigHelper.getInstance().getForceBannerMediationSource()).build()));
        // This row has no value; the chosen preview size is written straight to the config by
        // PreviewSizeChoiceListener.
        linearLayout.addView((View)new TestSettingActivity.PreferenceItem(this).title(R.string.test_setting_camera_preview_size).onClick(cameraPreviewSizeClickListener).build());
        // The country rows show the stored codes; editing them also sets the flags that make Apply
        // run the SKU cleanup.
        linearLayout.addView((View)(this.countryItem = new TestSettingActivity.PreferenceItem(this).title(R.string.test_setting_country).onClick(this.countryClickListener).value(TestConfigHelper.getInstance().getCountry()).build()));
        linearLayout.addView((View)(this.forceIpCountryItem = new TestSettingActivity.PreferenceItem(this).title(R.string.test_setting_force_ip_country).onClick(this.forceIpCountryClickListener).value(TestConfigHelper.getInstance().getForceIpCountry()).build()));
        linearLayout.addView((View)(this.bannerAdUnitItem = new TestSettingActivity.PreferenceItem(this).title(R.string.test_setting_banner_ad_unit_item_id).onClick(this.bannerAdUnitClickListener).value(TestConfigHelper.getInstance().getBannerAdUnitItemId()).build()));
        linearLayout.addView((View)(this.checkingIntervalItem = new TestSettingActivity.PreferenceItem(this).title(R.string.test_setting_set_device_status_checking_interval).onClick(this.checkingIntervalClickListener).value(TestConfigHelper.getInstance().getDeviceStatusCheckingInterval()).build()));
        linearLayout.addView((View)(this.idleTimeItem = new TestSettingActivity.PreferenceItem(this).title(R.string.test_setting_set_device_status_changing_dialog_idle_time).onClick(this.idleTimeClickListener).value(TestConfigHelper.getInstance().getDeviceStatusDialogIdleTime()).build()));
        // Toggling this row is saved only with Apply. The server URL row instead switches
        // immediately and restarts the app.
        linearLayout.addView((View)(this.testServerItem = new TestSettingActivity.PreferenceItem(this).title(R.string.test_setting_is_test_server).onCheckedChange(this.preferenceCheckListener).checked(TestConfigHelper.getInstance().isUseTestServer()).build()));
        linearLayout.addView((View)(this.skuBypassDateCheckItem = new TestSettingActivity.PreferenceItem(this).title(R.string.test_setting_sku_bypass_date_check).onCheckedChange(this.preferenceCheckListener).checked(TestConfigHelper.getInstance().isSkuBypassDateCheck()).build()));
        linearLayout.addView((View)(this.testUpgradeFailedItem = new TestSettingActivity.PreferenceItem(this).title(R.string.test_setting_test_upgrade_failed).onCheckedChange(this.preferenceCheckListener).checked(TestConfigHelper.getInstance().isTestUpgradeFailed()).build()));
        // Shows the enum's displayName; chooseDbIntegrity looks that text up in dbIntegrityOptions
        // to preselect it.
        linearLayout.addView((View)(this.dbIntegrityItem = new TestSettingActivity.PreferenceItem(this).title(R.string.test_setting_test_db_integrity).onClick(this.dbIntegrityClickListener).value(TestConfigHelper.getInstance().getTestDbIntegrity().displayName).build()));
        linearLayout.addView((View)(this.debugLiveFpsItem = new TestSettingActivity.PreferenceItem(this).title(R.string.test_setting_debug_live_fps).onCheckedChange(this.preferenceCheckListener).checked(TestConfigHelper.getInstance().isDebugLiveFps()).build()));
        linearLayout.addView((View)(this.consultationFastPassItem = new TestSettingActivity.PreferenceItem(this).title(R.string.test_setting_consultation_fast_pass).onCheckedChange(this.preferenceCheckListener).checked(TestConfigHelper.getInstance().isPassConsultationLimitation()).build()));
        linearLayout.addView((View)(this.consultationMinerixEventItem = new TestSettingActivity.PreferenceItem(this).title(R.string.test_setting_force_send_consultation_minerix_event).onCheckedChange(this.preferenceCheckListener).checked(TestConfigHelper.getInstance().isForceSendConsultationMinerixEvent()).build()));
        linearLayout.addView((View)(this.memoryToastItem = new TestSettingActivity.PreferenceItem(this).title(R.string.test_setting_enable_memory_toast).onCheckedChange(this.preferenceCheckListener).checked(TestConfigHelper.getInstance().isEnableMemoryWatcher()).build()));
        linearLayout.addView((View)(this.retrieveSkinRecordItem = new TestSettingActivity.PreferenceItem(this).title(R.string.test_setting_enable_retrieve_skin_record).onCheckedChange(this.preferenceCheckListener).checked(TestConfigHelper.getInstance().isEnableRetrieveSkincare()).build()));
        linearLayout.addView((View)(this.skinCareScoreInputItem = new TestSettingActivity.PreferenceItem(this).title(R.string.test_setting_enable_skin_care_score_input_dialog).onCheckedChange(this.preferenceCheckListener).checked(TestConfigHelper.getInstance().isEnableSkinCareScoreInputDialog()).build()));
        linearLayout.addView((View)(this.forceOpeningTutorialItem = new TestSettingActivity.PreferenceItem(this).title(R.string.test_setting_force_enable_opening_tutorial).onCheckedChange(this.preferenceCheckListener).checked(TestConfigHelper.getInstance().isForceOpeningTutorial()).build()));
        linearLayout.addView((View)(this.showSkuDownloadToastItem = new TestSettingActivity.PreferenceItem(this).title(R.string.test_setting_show_sku_download_toast).onCheckedChange(this.preferenceCheckListener).checked(TestConfigHelper.getInstance().isShowSkuDownloadToast()).build()));
        linearLayout.addView((View)(this.showSkuDebugInfoToastItem = new TestSettingActivity.PreferenceItem(this).title(R.string.test_setting_show_sku_debug_info_toast).onCheckedChange(this.preferenceCheckListener).checked(TestConfigHelper.getInstance().isShowSkuDebugInfo()).build()));
        linearLayout.addView((View)(this.enableGcButtonItem = new TestSettingActivity.PreferenceItem(this).title(R.string.test_setting_enable_gc_button).onCheckedChange(this.preferenceCheckListener).checked(TestConfigHelper.getInstance().isEnableGcButton()).build()));
        linearLayout.addView((View)(this.videoConsultFreeButtonItem = new TestSettingActivity.PreferenceItem(this).title(R.string.test_setting_is_video_consultation_free_button).onCheckedChange(this.preferenceCheckListener).checked(TestConfigHelper.getInstance().isVideoConsultationFreeButton()).build()));
        linearLayout.addView((View)(this.videoConsultFrameDumperItem = new TestSettingActivity.PreferenceItem(this).title(R.string.test_setting_enable_video_consult_frame_dumper).onCheckedChange(this.preferenceCheckListener).checked(TestConfigHelper.getInstance().isVideoConsultFrameDumperEnabled()).build()));
        linearLayout.addView((View)(this.videoConsultFrameDumperDecodeItem = new TestSettingActivity.PreferenceItem(this).title(R.string.test_setting_enable_video_consult_frame_dumper_decode).onCheckedChange(this.preferenceCheckListener).checked(TestConfigHelper.getInstance().isVideoConsultFrameDumperDecodeEnabled()).build()));
        linearLayout.addView((View)(this.adaptiveCameraFpsItem = new TestSettingActivity.PreferenceItem(this).title(R.string.test_setting_enable_adaptive_camera_fps_by_qvi).onCheckedChange(this.preferenceCheckListener).checked(TestConfigHelper.getInstance().isEnableAdaptiveCameraFpsByQvi()).build()));
        linearLayout.addView((View)(this.webContentDebugItem = new TestSettingActivity.PreferenceItem(this).title(R.string.test_setting_web_content_debug).onCheckedChange(this.preferenceCheckListener).checked(TestConfigHelper.getInstance().isWebContentDebug()).build()));
        linearLayout.addView((View)(this.makeupCamSaveOriginalItem = new TestSettingActivity.PreferenceItem(this).title(R.string.test_setting_enable_makeup_cam_save_original_photo).onCheckedChange(this.preferenceCheckListener).checked(TestConfigHelper.getInstance().isMakeupCamSaveOriginalPhoto()).build()));
        linearLayout.addView((View)(this.acneSaveOriginalItem = new TestSettingActivity.PreferenceItem(this).title(R.string.test_setting_acne_save_original_photo).onCheckedChange(this.preferenceCheckListener).checked(TestConfigHelper.getInstance().isAcneSaveOriginalPhoto()).build()));
        linearLayout.addView((View)(this.videoConsultProvideHdItem = new TestSettingActivity.PreferenceItem(this).title(R.string.test_setting_video_consult_provide_hd).onCheckedChange(this.preferenceCheckListener).checked(TestConfigHelper.getInstance().isVideoConsultProvideHd()).build()));
        linearLayout.addView((View)(this.videoConsultRequestHdItem = new TestSettingActivity.PreferenceItem(this).title(R.string.test_setting_video_consult_request_hd).onCheckedChange(this.preferenceCheckListener).checked(TestConfigHelper.getInstance().isVideoConsultRequestHd()).build()));
        linearLayout.addView((View)(this.videoConsultForceCbrItem = new TestSettingActivity.PreferenceItem(this).title(R.string.test_setting_video_consult_force_cbr).onCheckedChange(this.preferenceCheckListener).checked(TestConfigHelper.getInstance().isVideoConsultForceCbr()).build()));
        linearLayout.addView((View)(this.filterLayoutItem = new TestSettingActivity.PreferenceItem(this).title(R.string.test_setting_filter_layout).onCheckedChange(this.preferenceCheckListener).checked(TestConfigHelper.getInstance().isFilterLayoutByConsole()).build()));
        linearLayout.addView((View)(this.forceGpuBenchmarkItem = new TestSettingActivity.PreferenceItem(this).title(R.string.test_setting_force_gpu_benchmark).onCheckedChange(this.preferenceCheckListener).checked(TestConfigHelper.getInstance().isForceGpuBenchmark()).build()));
        // This switch reads its state from NetworkTaskManager.isEnabled rather than from the test
        // config, but saveConfig writes it through setPrintNetworkRequest.
        linearLayout.addView((View)(this.printNetworkRequestItem = new TestSettingActivity.PreferenceItem(this).title(R.string.test_setting_print_network_request).onCheckedChange(this.preferenceCheckListener).checked(NetworkTaskManager.isEnabled()).build()));
        linearLayout.addView((View)(this.almeZaIntensityItem = new TestSettingActivity.PreferenceItem(this).title(R.string.test_setting_enable_live_eye_contact_intensity).onCheckedChange(this.preferenceCheckListener).checked(TestConfigHelper.getInstance().isLiveAlmeZaIntensity()).build()));
    }

    /**
     * Apply starts disabled, so it is enabled only by an edit made after the screen is built.
     */
    private void bindButtons()
    {
        this.findViewById(R.id.closeTestSettingBtn).setOnClickListener(this.backClickListener);
        (this.applyButton = this.findViewById(R.id.testSettingApplyBtn)).setOnClickListener(this.applyClickListener);
        this.applyButton.setEnabled(false);
        (this.deleteFileButton = this.findViewById(R.id.deleteFileBtn)).setOnClickListener(this.deleteFileClickListener);
    }

    private void refreshAdvertisingState()
    {
        // Loads the config again so hasConfigFile reflects any save or delete that just finished.
        TestConfigHelper.getInstance().load();
        this.advertisingIdItem.setValue(QuickLaunchPreferenceHelper.getAdvertisingId());
        // Delete is enabled only when a config file exists, so there is something to delete.
        boolean enabled = TestConfigHelper.getInstance().hasConfigFile();
        this.deleteFileButton.setEnabled(enabled);
    }

    /**
     * Writes one ad unit and all of its banners as indented lines for the cache dump dialog.
     */
    private static final StringBuilder appendAdUnit(BannerEntity bannerEntity, final StringBuilder str)
    {
        // Indentation by dashes marks depth: two for a section, four for an ad unit field or
        // banner index, six for a banner's own fields.
        str.append("--AdUnit\n");
        BannerEntity.AdUnit unit = bannerEntity.getAdUnit();
        str.append("----adUnitID=" + unit.getAdUnitId() + "\n");
        str.append("----rotationPeriod=" + unit.getRotationPeriod() + "\n");
        str.append("----adUnitVersion=" + unit.getAdUnitVersion() + "\n");
        str.append("----maxDisplayCount=" + unit.getMaxDisplayCount() + "\n");
        str.append("--Banners\n");
        List<BannerEntity.BannerItem> banners = bannerEntity.getBanners();
        // Banners are numbered from 0 in list order, for example the third banner appears as
        // "----[2]".
        for (int i = 0; i < banners.size(); ++i)
        {
            BannerEntity.BannerItem item = banners.get(i);
            str.append("----[" + i + "]\n");
            str.append("------adUnitItemID=" + item.getAdUnitItemId() + "\n");
            str.append("------endDate=" + item.getEndDate() + "\n");
            str.append("------rotationMS=" + item.getRotationMs() + "\n");
            str.append("------adImageURL=" + item.getAdImageUrl() + "\n");
            str.append("------lastModified=" + item.getLastModified() + "\n");
            str.append("------type=" + item.getType() + "\n");
            str.append("------actionURL=" + item.getActionUrl() + "\n");
            str.append("------maxAppVersion=" + item.getMaxAppVersion() + "\n");
            str.append("------minAppVersion=" + item.getMinAppVersion() + "\n");
        }
        return str;
    }

    /**
     * Shows both banner cache slots as readable fields and keeps the raw JSON for copying.
     */
    private void showCacheDump(final View view)
    {
        // Pretty-printing Gson instance used only to parse the cached banner JSON.
        final Gson gson = new GsonBuilder().setPrettyPrinting().create();
        final StringBuilder str = new StringBuilder();
        // The launcher banner state is written first, followed by a blank line before the cache
        // sections.
        str.append("LauncherBannerLastSeenId=" + PreferenceHelper.getLauncherBannerLastSeenIdSequence() + "\n");
        str.append("isRacingMode=" + PreferenceHelper.isLauncherBannerRacingMode() + "\n");
        str.append("\n");
        // In consultation mode the current banner comes from a separate cache slot.
        final String currentCache = (QuickLaunchPreferenceHelper.ConsultationPreference.isActivated() ? BannerAdUnitCache.CONSULTATION : BannerAdUnitCache.GENERIC).getJson();
        if (!TextUtils.isEmpty(currentCache))
        {
            // Only the first result is shown; an empty results list would throw here.
            BannerEntity bannerEntity = gson.fromJson(currentCache, BannerListResponse.class).getResults().get(0);
            str.append("Current Cache\n");
            appendAdUnit(bannerEntity, str);
            str.append("\n");
        }
        // The next slot is checked in both modes, unlike the current slot, which depends on
        // consultation mode.
        final String nextCache = BannerAdUnitCache.NEXT.getJson();
        if (!TextUtils.isEmpty(nextCache))
        {
            BannerEntity bannerEntity2 = gson.fromJson(nextCache, BannerListResponse.class).getResults().get(0);
            str.append("Next Cache\n");
            appendAdUnit(bannerEntity2, str);
            str.append("\n");
        }
        // The raw text holds both cache strings as they are, including null for a slot that is
        // empty.
        final String raw = "Current Cache\n" + currentCache + "\n" + "Next Cache\n" + nextCache + "\n";
        // The neutral button copies the raw JSON, and the scrollable layout lets long dumps fit in
        // the dialog.
        new AlertDialog.AlertDialogBuilder(this).message((CharSequence)str.toString()).neutralButtonText("Copy Raw", (dialog, which) -> copyToClipboard(raw, dialog, which)).setLayoutRes(R.layout.pf_alert_dialog_android_style_no_title_scrollable).show();
    }

    /**
     * The clip has no label, and the toast echoes the copied text as confirmation.
     */
    private void copyToClipboard(final String text, final DialogInterface dialogInterface, final int n)
    {
        // checkNotNull throws if the clipboard service is not available, before anything is
        // copied.
        final ClipboardManager clipboardManager = NonNullChecks.checkNotNull((ClipboardManager)this.getSystemService(Context.CLIPBOARD_SERVICE));
        final ClipData primaryClip = ClipData.newPlainText((CharSequence)null, (CharSequence)text);
        clipboardManager.setPrimaryClip(primaryClip);
        Toaster.show((CharSequence)text);
    }

    /**
     * Saves only the server switch, invalidates the caches and kills the process so the app
     * restarts with the new server.
     */
    private void applyAndRestart(final boolean isTestServer)
    {
        // Only the server flag is changed before saving, so the save writes the helper's loaded
        // state with that one change; unsaved row edits on this screen are not included.
        final TestConfigHelper helper = TestConfigHelper.getInstance();
        helper.setUseTestServer(isTestServer);
        helper.save();
        // The config is refreshed after the save so the new server setting is picked up before the
        // process ends.
        CacheCleaner.refreshConfig();
        new Toaster.Builder().defaults().text(AppContext.getContext().getResources().getText(R.string.common_done)).show();
        Globals.getInstance();
        // All activities are finished before the process is killed, this one included.
        Globals.finishAllActivity();
        this.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
        try {
            // Blocks until the kill takes effect, so nothing runs after the process has been asked
            // to die.
            Thread.sleep(30000L);
        }
        catch (InterruptedException ex) {}
    }

    /**
     * Writes the config on an io scheduler thread, keeping file I/O off the main thread.
     */
    private Completable buildSaveTask() {
        // Nothing runs until the Completable is subscribed, so the save starts only when
        // applySettings subscribes.
        return Completable.fromRunnable(new Runnable()
        {
            public void run()
            {
                TestSettingActivity.this.saveConfig();
            }
        }).subscribeOn(Schedulers.io());
    }
    
    /**
     * Copies every row's current value into the test config, then saves and invalidates the
     * caches. A row missing here would keep its old stored value.
     */
    private void saveConfig()
    {
        // Every setter reads the row views as they are at this moment; edits made while the save
        // runs may or may not be included.
        final TestConfigHelper helper = TestConfigHelper.getInstance();
        // The test server switch is saved here like any other row, while the server URL row goes
        // through applyAndRestart instead.
        helper.setUseTestServer(this.testServerItem.isChecked());
        helper.setCountry(this.countryItem.getValue().toString());
        // The row's value is saved as text; an empty row saves an empty string.
        helper.setForceIpCountry(this.forceIpCountryItem.getValue().toString());
        helper.setSkuBypassDateCheck(this.skuBypassDateCheckItem.isChecked());
        helper.setForceAdSource(this.forceAdSourceItem.getValue().toString());
        helper.setForceAdmobMediationSource(this.forceAdmobSourceItem.getValue().toString());
        helper.setForceBannerMediationSource(this.forceBannerSourceItem.getValue().toString());
        helper.setTestUpgradeFailed(this.testUpgradeFailedItem.isChecked());
        // fromDisplayName must accept every label in dbIntegrityOptions, or the chosen value
        // cannot be saved.
        helper.setTestDbIntegrity(TestConfigHelper.DBIntegrity.fromString(this.dbIntegrityItem.getValue().toString()));
        // The advertising id row holds the QuickLaunch value set on resume, so that value is what
        // gets written here.
        helper.setAdvertisingId(this.advertisingIdItem.getValue().toString());
        helper.setDebugLiveFps(this.debugLiveFpsItem.isChecked());
        helper.setPassConsultationLimitation(this.consultationFastPassItem.isChecked());
        helper.setForceSendConsultationMinerixEvent(this.consultationMinerixEventItem.isChecked());
        helper.setEnableMemoryWatcher(this.memoryToastItem.isChecked());
        helper.setEnableRetrieveSkincare(this.retrieveSkinRecordItem.isChecked());
        helper.setEnableSkinCareScoreInputDialog(this.skinCareScoreInputItem.isChecked());
        helper.setBannerAdUnitItemId(this.bannerAdUnitItem.getValue().toString());
        helper.setForceOpeningTutorial(this.forceOpeningTutorialItem.isChecked());
        helper.setShowSkuDownloadToast(this.showSkuDownloadToastItem.isChecked());
        helper.setShowSkuDebugInfo(this.showSkuDebugInfoToastItem.isChecked());
        helper.setEnableGcButton(this.enableGcButtonItem.isChecked());
        helper.setVideoConsultationFreeButton(this.videoConsultFreeButtonItem.isChecked());
        helper.setVideoConsultFrameDumperEnabled(this.videoConsultFrameDumperItem.isChecked());
        helper.setVideoConsultFrameDumperDecodeEnabled(this.videoConsultFrameDumperDecodeItem.isChecked());
        helper.setEnableAdaptiveCameraFpsByQvi(this.adaptiveCameraFpsItem.isChecked());
        helper.setWebContentDebug(this.webContentDebugItem.isChecked());
        helper.setMakeupCamSaveOriginalPhoto(this.makeupCamSaveOriginalItem.isChecked());
        helper.setAcneSaveOriginalPhoto(this.acneSaveOriginalItem.isChecked());
        helper.setVideoConsultProvideHd(this.videoConsultProvideHdItem.isChecked());
        helper.setVideoConsultRequestHd(this.videoConsultRequestHdItem.isChecked());
        helper.setVideoConsultForceCbr(this.videoConsultForceCbrItem.isChecked());
        helper.setDeviceStatusCheckingInterval(this.checkingIntervalItem.getValue().toString());
        helper.setDeviceStatusChangingDialogIdleTime(this.idleTimeItem.getValue().toString());
        helper.setFilterLayoutByConsole(this.filterLayoutItem.isChecked());
        helper.setForceGpuBenchmark(this.forceGpuBenchmarkItem.isChecked());
        helper.setPrintNetworkRequest(this.printNetworkRequestItem.isChecked());
        helper.setLiveAlmeZaIntensity(this.almeZaIntensityItem.isChecked());
        // save runs only after every setter, then the config is refreshed so other code sees the
        // new values.
        helper.save();
        CacheCleaner.refreshConfig();
    }
    
    /**
     * The subscription is registered with addDisposable, and only a completion handler is given.
     */
    private void applySettings()
    {
        // The reload runs on the main thread after the save completes.
        this.addDisposable(this.buildSaveTask().observeOn(AndroidSchedulers.mainThread()).subscribe(() -> this.reloadAfterApply()));
    }

    /**
     * New rows are built from the saved file, so the changed-row alerts disappear along with the
     * old rows.
     */
    private void reloadAfterApply() throws Exception {
        this.buildFileItems();
        this.refreshAdvertisingState();
        new Toaster.Builder().defaults().text(AppContext.getContext().getResources().getText(R.string.common_done)).show();
        // If the user cancels the relaunch, the settings are already saved and the config already
        // refreshed.
        this.showRelaunchDialog();
    }

    /**
     * Apply is disabled first because the rebuild after the delete discards any pending row edits.
     */
    private void deleteSettingFiles()
    {
        this.applyButton.setEnabled(false);
        // The indicator stays up while the file is deleted on the io thread.
        final BusyIndicatorHandle busyIndicator = this.showBusyIndicator();
        // The busy indicator is closed whether the delete succeeds or fails. Errors go to the
        // default handler and skip the reload.
        Completable.fromRunnable((Runnable) () -> resetSettings()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doFinally(busyIndicator::close).subscribe(() -> this.reloadAfterDelete(), ErrorHandler.DEFAULT);
    }

    /**
     * Static and free of view access, so it can run on the io scheduler; the refresh after the
     * delete drops the old settings.
     */
    private static void resetSettings() {
        final TestConfigHelper helper = TestConfigHelper.getInstance();
        helper.deleteConfigFile();
        CacheCleaner.refreshConfig();
    }

    /**
     * Rebuilds the rows from the helper now that the file is gone, then finishes the same way as
     * after Apply.
     */
    private void reloadAfterDelete() throws Exception {
        this.buildFileItems();
        this.refreshAdvertisingState();
        new Toaster.Builder().defaults().text(AppContext.getContext().getResources().getText(R.string.common_done)).show();
        this.showRelaunchDialog();
    }

    /**
     * The file is deleted only after the user confirms; cancel does nothing.
     */
    private void confirmDeleteFiles()
    {
        new AlertDialog.AlertDialogBuilder(this).setDefaultStyle().setMessage(R.string.test_setting_delete_file_warning).positiveButton(R.string.dialog_Ok, new DialogInterface.OnClickListener()
        {
            public void onClick(final DialogInterface dialogInterface, final int n)
            {
                TestSettingActivity.this.deleteSettingFiles();
            }
        }).negativeButton(R.string.dialog_Cancel, null).show();
    }
    
    /**
     * The app restarts by killing the process. The AssertionError below is reached only if the
     * kill fails within 30 seconds.
     */
    public void showRelaunchDialog()
    {
        // Public, and shown after both the save and the delete; cancel leaves the process running.
        new AlertDialog.AlertDialogBuilder(this).setDefaultStyle().setMessage(R.string.test_setting_relaunch_request).positiveButton(R.string.dialog_Ok, new DialogInterface.OnClickListener()
        {
            public void onClick(final DialogInterface dialogInterface, final int n)
            {
                // Same shutdown order as applyAndRestart, without saving anything first.
                Globals.getInstance();
                Globals.finishAllActivity();
                TestSettingActivity.this.finish();
                android.os.Process.killProcess(android.os.Process.myPid());
                try {
                    Thread.sleep(30000L);
                }
                catch (InterruptedException ex) {}
                // Reached only if the kill and the 30 second sleep both return without ending the
                // process.
                throw new AssertionError((Object)"Must not be here because the above should kill this process!");
            }
        }).negativeButton(R.string.dialog_Cancel, null).show();
    }
    
    /**
     * Deletes the cached billing config file and confirms with a toast; the view argument only
     * matches the listener signature.
     */
    private static void deleteIabConfig(final View view)
    {
        IabConfig.deleteCachedFile();
        Toaster.show((CharSequence)"Delete complete!");
    }
    
    /**
     * A new IAPUtils is created for each click to refresh the test purchase.
     */
    private static void consumeProPurchase(final View view)
    {
        new IAPUtils().refreshTestPurchase();
        Toaster.show((CharSequence)"Consume pro purchase complete!");
    }
    
    /**
     * Opens the account hold dialog from PurchaseHelper so its appearance can be checked.
     */
    private void showPaymentUnsuccessful(final View view)
    {
        BaseFragmentActivity.PurchaseHelper.showAccountHold(this, null, true);
    }
    
    /**
     * Opens the payment success dialog for the same purpose.
     */
    private void showPaymentSuccessful(final View view)
    {
        BaseFragmentActivity.PurchaseHelper.showPaymentSuccess(this, true);
    }
    
    // Front configs take indices 0-3, rear ones 4-7; the last option stands for no config.
    private int cameraConfigIndex(final TestConfigHelper.CameraConfig cameraConfig)
    {
        // For example a front config at 90 degrees gives 0 + 90 / 90 = 1, shown as "Front, 90°".
        if (cameraConfig != null) {
            // Assumes the orientation is a multiple of 90 from 0 to 270; other values would give
            // an index outside the front or rear range.
            return (cameraConfig.isFront ? 0 : 4) + cameraConfig.orientation / 90;
        }
        // With cameraConfigOptions holding nine entries this is index 8, "Use CameraInfo".
        return this.cameraConfigOptions.size() - 1;
    }
    
    /**
     * Unlike the ad unit dialog, this one is seeded from the row, so an unsaved edit shows up
     * again when it is reopened.
     */
    private void editCountry(final View view)
    {
        // Input is limited to 5 characters and applied only when Apply is pressed.
        new AlertDialog.AlertDialogBuilder(this).setInputTextStyle().setSingleLineInput().message((CharSequence)"Hard Code Country Code").setInputText(this.countryItem.getValue().toString()).setMaxLength(5).setCancelable(true).negativeButton(R.string.dialog_Cancel, null).positiveButton(R.string.dialog_Ok, new AlertDialog.InputListener()
        {
            @Override
            public void onInput(final DialogInterface dialogInterface, final int n, final String s)
            {
                // Apply is enabled before the row changes; the flag set just after makes Apply run
                // the SKU and cache cleanup before saving.
                TestSettingActivity.this.applyButton.setEnabled(true);
                TestSettingActivity.this.countryItem.setValue(s);
                TestSettingActivity.this.countryOverridden = true;
                ((PreferenceView)view).setAlert(true);
            }
        }).show();
    }
    
    /**
     * Same as editCountry for the forced IP country, with the message taken from a string resource
     * and the same five character limit.
     */
    private void editIpCountry(final View view)
    {
        new AlertDialog.AlertDialogBuilder(this).setInputTextStyle().setSingleLineInput().setMessage(R.string.test_setting_force_ip_country).setInputText(this.forceIpCountryItem.getValue().toString()).setMaxLength(5).setCancelable(true).negativeButton(R.string.dialog_Cancel, null).positiveButton(R.string.dialog_Ok, new AlertDialog.InputListener()
        {
            @Override
            public void onInput(final DialogInterface dialogInterface, final int n, final String s)
            {
                TestSettingActivity.this.applyButton.setEnabled(true);
                TestSettingActivity.this.forceIpCountryItem.setValue(s);
                TestSettingActivity.this.ipCountryOverridden = true;
                ((PreferenceView)view).setAlert(true);
            }
        }).show();
    }
    
    /**
     * The subscription is registered with addDisposable, and errors are only logged.
     */
    private void showDeviceYearClass(final View view)
    {
        // The year class is computed on a worker thread and the device info screen opens on the
        // main thread.
        this.addDisposable(Single.fromCallable((Callable<Integer>)(() -> this.getYearClass())).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((Consumer<Integer>)(integer -> this.logYearClass(integer)), (Consumer<Throwable>)(error -> logYearClassError(error))));
    }
    
    private Integer getYearClass() throws Exception {
        // YearClass.get inspects device properties such as CPU and memory, which is why this runs
        // on an io thread.
        return YearClass.get(this.getApplicationContext());
    }
    
    private void logYearClass(final Integer n) throws Exception {
        Log.d("TestSettingActivity", "get device year class: " + n);
        // Opens the device info screen with the stored GPU benchmark info and the computed year
        // class.
        Intents.openDeviceInfo(this, QuickLaunchPreferenceHelper.GpuBenchmarkPreference.getBenchmarkInfo(), n.intValue());
    }
    
    private static void logYearClassError(final Throwable t) throws Exception {
        // On failure the error is logged and the device info screen is not opened.
        Log.e("TestSettingActivity", "get device year class error: ", t);
    }
    
    /**
     * Writes the current BC server mode into its row.
     */
    private void updateBcServerValue() {
        // This row may not exist yet, since bcServerRefresher can be called back before onCreate
        // has built the rows.
        if (this.bcServerItem != null) {
            this.bcServerItem.setValue(BcLib.getServerMode());
        }
    }
    
    /**
     * Enables Apply and flags the row as changed when the view is a PreferenceView.
     */
    void markChanged(final View view) {
        // Package-visible for the nested listeners. A view that is not a PreferenceView only
        // enables Apply, with no row alert.
        this.applyButton.setEnabled(true);
        if (view instanceof PreferenceView) {
            ((PreferenceView)view).setAlert(true);
        }
    }
    
    /**
     * The row exists only once buildFileItems has run, so a call before that is ignored.
     */
    private void setForceAdSource(final String value) {
        if (this.forceAdSourceItem != null) {
            this.forceAdSourceItem.setValue(value);
        }
    }
    
    private void setForceAdmobSource(final String value) {
        if (this.forceAdmobSourceItem != null) {
            this.forceAdmobSourceItem.setValue(value);
        }
    }
    
    private void setForceBannerSource(final String value) {
        if (this.forceBannerSourceItem != null) {
            this.forceBannerSourceItem.setValue(value);
        }
    }
    
    /**
     * Static; clears the same caches as resetCaches and then confirms with a toast.
     */
    private static void clearLauncherBanner(final View view) {
        clearCaches();
        Toaster.show((CharSequence)"Clear YMK_LAUNCHER_BANNER cache!");
    }
    
    /**
     * Clears all four banner cache slots and the launcher banner state. Used by the clear button,
     * the apply path and the ad unit edit.
     */
    private static void clearCaches() {
        // The extra slot is cleared too, although the cache dump shows only the current and next
        // slots.
        BannerAdUnitCache.GENERIC.clear();
        BannerAdUnitCache.CONSULTATION.clear();
        BannerAdUnitCache.NEXT.clear();
        BannerAdUnitCache.EXTRA.clear();
        PreferenceHelper.clearLauncherBannerLastSeenIdSequence();
    }
    
    /**
     * Opens the photo output size info screen.
     */
    private void openPhotoOutputSize(final View view) {
        startActivity(new Intent(this, PhotoOutputSizeInfoActivity.class));
    }
    
    private void openAdvertisementInfo(final View view) {
        startActivity(new Intent(this, AdvertisementActivity.class));
    }
    
    private void openContentVersionInfo(final View view) {
        startActivity(new Intent(this, ContentVersionInfoActivity.class));
    }
    
    /**
     * Opens the camera info screen only after the camera permission is granted.
     */
    private void openCameraInfo(final View view) {
        // Skips the permission request if the activity is finishing or destroyed.
        if (ActivityUtils.isActivityAlive(this)) {
            Log.d("TestSettingActivity", "createCameraPermissions");
            // A new permission request is built for each click.
            final PermissionRequest cameraPermission = this.buildCameraPermission(this);
            Log.d("TestSettingActivity", "RuntimePermissions#requestPermissions");
            // On denial the user only sees a toast; on grant the camera info screen opens.
            this.addDisposable(cameraPermission.createPermissionObservable().subscribe(new PermissionRequest.PermissionCallback(cameraPermission) {
                @Override
                public void requestAgain() {
                    Toast.makeText(TestSettingActivity.this, R.string.no_permission, Toast.LENGTH_SHORT).show();
                }
                
                @Override
                public void onGranted() {
                    final Intent intent = new Intent(TestSettingActivity.this, ShowAllCameraInfoActivity.class);
                    TestSettingActivity.this.startActivity(intent);
                }
            }, ErrorHandler.DEFAULT));
        }
    }
    
    private PermissionRequest buildCameraPermission(final Activity activity) {
        // checkNotNull fails fast on a null activity before the request is built.
        NonNullChecks.checkNotNull(activity);
        return PermissionHelper.builder(activity, R.string.permission_camera_fail).permissions(CameraCtrl.getCameraPermissions()).build();
    }
    
    /**
     * The row text is parsed with valueOf and the labels come from toString, so CategoryType's
     * toString must return the constant name for the preselection and the later valueOf calls to
     * work.
     */
    private void chooseMakeupCategory(final View view) {
        // The selected category is written to the config right away, not held until Apply.
        final int index = Lists.newArrayList(CategoryType.values()).indexOf(CategoryType.valueOf(this.downloadMoreMakeupItem.getValue().toString()));
        final ArrayList<String> list = new ArrayList<>();
        for (CategoryType categoryType : CategoryType.values()) {
            list.add(categoryType.toString());
        }
        new AlertDialog.AlertDialogBuilder(this)
            .setRadioGroup(list, index, new DialogInterface.OnClickListener()
            {
                public void onClick(final DialogInterface dialogInterface, final int n)
                {
                    // Picking a category writes it to the config and the row but leaves the dialog
                    // open; the Download button starts the download.
                    TestConfigHelper.getInstance().setStoreDownloadCategory(list.get(n));
                    TestSettingActivity.this.downloadMoreMakeupItem.setValue(list.get(n));
                }
            })
            .positiveButton(R.string.common_download, (dialog, which) -> downloadCategory(dialog, which))
            .title(R.string.test_setting_download_more_makeup)
            .show();
    }
    
    /**
     * Reads the category from the row, which the radio choice has just updated.
     */
    private void downloadCategory(final DialogInterface dialogInterface, final int n) {
        final CategoryType value = CategoryType.valueOf(this.downloadMoreMakeupItem.getValue().toString());
        switch (value) {
            // LOOKS and EFFECTS cannot be downloaded from here; the user is asked to pick another
            // category.
            case LOOKS:
            case EFFECTS:
                Toaster.show((CharSequence)"Please select another item to download!");
                break;
            default:
                // The listener only logs completion and errors; progress updates are ignored.
                new ExtrasCategoryDownloadHelper(this, value, new DownloadItemUtility.DownloadListener() {
                    @Override
                    public void onComplete(final MakeupItemMetadata makeupItemMetadata) {
                        Log.d("TestSettingActivity", "downloadMoreMakeup completes " + makeupItemMetadata.getId());
                    }
                    
                    @Override
                    public void onError(final MakeupItemMetadata makeupItemMetadata, final Throwable t) {
                        Log.d("TestSettingActivity", "downloadMoreMakeup error " + makeupItemMetadata.getId(), t);
                    }
                    
                    @Override
                    public void onProgress(final MakeupItemMetadata makeupItemMetadata, final double n) {
                    }
                }).loadCategoryItems();
                break;
        }
        // The dialog is closed in both branches, including after the LOOKS and EFFECTS warning.
        dialogInterface.dismiss();
    }
    
    /**
     * Maps each DBIntegrity value to the label shown in the picker and in the row.
     */
    private static String integrityDisplayName(final TestConfigHelper.DBIntegrity dbIntegrity) {
        return dbIntegrity.displayName;
    }
    
    /**
     * indexOf returns -1 if the row text matches no label, and the dialog then opens with nothing
     * selected.
     */
    private void chooseDbIntegrity(final View view) {
        final int index = this.dbIntegrityOptions.indexOf(this.dbIntegrityItem.getValue().toString());
        new AlertDialog.AlertDialogBuilder(this)
            .setRadioGroup(this.dbIntegrityOptions, index, (dialog, which) -> applyDbIntegrity(view, dialog, which))
            .title(R.string.test_setting_test_db_integrity)
            .create()
            .show();
    }

    /**
     * Enables Apply and flags the row before anything else changes.
     */
    private void applyDbIntegrity(View view, DialogInterface dialogInterface, int which) {
        markChanged(view);
        final String value = this.dbIntegrityOptions.get(which);
        this.dbIntegrityItem.setValue(value);
        // Written straight into the config as well as the row. A later Apply saves the same value
        // again.
        TestConfigHelper.getInstance().setTestDbIntegrity(TestConfigHelper.DBIntegrity.fromString(value));
        // The dialog closes only after both the row and the config hold the new value.
        dialogInterface.dismiss();
    }

    /**
     * Opens the shade group finder screen.
     */
    private void openShadeGroupFinder(final View view) {
        this.startActivity(new Intent(this, ShadeGroupFinderActivity.class));
    }

    /**
     * Chooses between the two camera libraries and stores the choice at once.
     */
    private class CameraLibraryListener implements View.OnClickListener {
        @Override
        public void onClick(final View anchor) {
            // The current choice is found by matching the row text against cameraLibraryOptions.
            final int index = TestSettingActivity.this.cameraLibraryOptions.indexOf(TestSettingActivity.this.cameraLibraryItem.getValue().toString());
            new AlertDialog.AlertDialogBuilder(TestSettingActivity.this)
                .setRadioGroup(TestSettingActivity.this.cameraLibraryOptions, index, (dialog, which) -> applyCameraLibrary(anchor, dialog, which))
                .setLayoutRes(R.layout.set_camera_config_dialog)
                .title(R.string.test_setting_camera_library)
                .negativeButton(R.string.dialog_Cancel, null)
                .create()
                .show();
        }
    
        /**
         * saveConfig has no camera library setter, so this call is the only place the choice
         * reaches the config.
         */
        private void applyCameraLibrary(final View anchor, final DialogInterface dialogInterface, final int which) {
            TestSettingActivity.this.markChanged(anchor);
            final String value = TestSettingActivity.this.cameraLibraryOptions.get(which);
            TestSettingActivity.this.cameraLibraryItem.setValue(value);
            // Stores the CameraLibrary ordinal. Any index other than 0 or 1 falls back to
            // CAMERA_1.
            TestConfigHelper.getInstance().setCameraLibrary(libraryToCameraId(which));
            dialogInterface.dismiss();
        }

        /**
         * For example which = 1 gives CAMERA_2.ordinal(), which buildFileItems later uses as the
         * index of "Camera2".
         */
        private int libraryToCameraId(final int which) {
            switch (which) {
                case 0: return PfCameraFactory.CameraLibrary.CAMERA_1.ordinal();
                case 1: return PfCameraFactory.CameraLibrary.CAMERA_2.ordinal();
                default: return PfCameraFactory.CameraLibrary.CAMERA_1.ordinal();
            }
        }
    }

    /**
     * Chooses how the camera image is flipped; the chosen position is the stored value.
     */
    private class MirrorListener implements View.OnClickListener {
        @Override
        public void onClick(final View anchor) {
            // indexOf is given the CharSequence itself. It only matches if getValue returns a
            // String, otherwise the dialog opens with nothing selected.
            final int index = TestSettingActivity.this.mirrorOptions.indexOf(TestSettingActivity.this.cameraMirrorItem.getValue());
            new AlertDialog.AlertDialogBuilder(TestSettingActivity.this)
                .setRadioGroup(TestSettingActivity.this.mirrorOptions, index, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialogInterface, final int n) {
                        TestSettingActivity.this.markChanged(anchor);
                        // saveConfig has no mirror setter, so the value is written here, for
                        // example n = 2 stores 2 for "Flip portrait".
                        TestConfigHelper.getInstance().setCameraMirror(n);
                        TestSettingActivity.this.cameraMirrorItem.setValue(TestSettingActivity.this.mirrorOptions.get(n));
                        dialogInterface.dismiss();
                    }
                })
                .title(R.string.test_setting_camera_mirror)
                .show();
        }
    }

    /**
     * Chooses a fixed camera facing and orientation, or clears the config through the last option
     * or the Delete button.
     */
    private class CameraConfigListener implements View.OnClickListener {
        @Override
        public void onClick(final View anchor) {
            // If the row text matches no option, indexOf gives -1 and nothing is preselected.
            final int index = TestSettingActivity.this.cameraConfigOptions.indexOf(TestSettingActivity.this.cameraConfigItem.getValue().toString());
            new AlertDialog.AlertDialogBuilder(TestSettingActivity.this)
                .setRadioGroup(TestSettingActivity.this.cameraConfigOptions, index, (dialog, which) -> applyCameraConfig(anchor, dialog, which))
                .setLayoutRes(R.layout.set_camera_config_dialog)
                .title(R.string.test_setting_camera_config)
                .setNeutralButton(R.string.dialog_Delete, (dialog, which) -> resetCameraConfig(dialog, which))
                .negativeButton(R.string.dialog_Cancel, null)
                .create()
                .show();
        }

        private void applyCameraConfig(final View anchor, final DialogInterface dialogInterface, final int which) {
            TestSettingActivity.this.markChanged(anchor);
            TestSettingActivity.this.cameraConfigItem.setValue(TestSettingActivity.this.cameraConfigOptions.get(which));
            // Every index below the last one stands for a facing and rotation; the last one clears
            // the config. saveConfig writes neither, so this is where the choice is stored.
            if (which < TestSettingActivity.this.cameraConfigOptions.size() - 1) {
                // For example, which = 6 gives rear (6/4 = 1) and 6 % 4 * 90 = 180 degrees, which
                // matches the label "Rear, 180°".
                TestConfigHelper.getInstance().setCameraConfig(which / 4 == 0, which % 4 * 90);
            } else {
                TestConfigHelper.getInstance().clearCameraConfig();
            }
            dialogInterface.dismiss();
        }

        /**
         * The row is set to the last option so it matches the cleared config.
         */
        private void resetCameraConfig(final DialogInterface dialogInterface, final int which) {
            // Clears the config without calling markChanged, so the Apply button is not enabled.
            TestConfigHelper.getInstance().clearCameraConfig();
            TestSettingActivity.this.cameraConfigItem.setValue(String.valueOf(TestSettingActivity.this.cameraConfigOptions.get(TestSettingActivity.this.cameraConfigOptions.size() - 1)));
        }
    }

    /**
     * Chooses the face detection orientation; the choice is written to the config right away.
     */
    private class OrientationListener implements View.OnClickListener {
        @Override
        public void onClick(final View anchor) {
            // The preselection is found only when the row's value equals one of the String labels;
            // otherwise the index is -1.
            final int index = TestSettingActivity.this.rotationOptions.indexOf(TestSettingActivity.this.faceDetectionOrientationItem.getValue());
            new AlertDialog.AlertDialogBuilder(TestSettingActivity.this)
                .setRadioGroup(TestSettingActivity.this.rotationOptions, index, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialogInterface, final int n) {
                        TestSettingActivity.this.markChanged(anchor);
                        // The last option ("Auto") is stored as -1.
                        TestConfigHelper.getInstance().setFaceDetectionOrientation((n != 4) ? (n * 90) : -1);
                        TestSettingActivity.this.faceDetectionOrientationItem.setValue(TestSettingActivity.this.rotationOptions.get(n));
                        dialogInterface.dismiss();
                    }
                })
                .title(R.string.test_setting_face_detection_orientation)
                .show();
        }
    }

    /**
     * Lists the zoom ratios of one camera for display; choosing one does nothing besides closing
     * the dialog.
     */
    private class ZoomLevelListener implements View.OnClickListener
    {
        /**
         * Null until hasZoomLevels has queried the camera; after that it holds the ratios or stays
         * empty.
         */
        private List<String> zoomLevels;

        /**
         * Results are cached after the first call. An open failure leaves the list empty, and the
         * camera is not queried again.
         */
        boolean hasZoomLevels() {
            if (this.zoomLevels != null) {
                return !this.zoomLevels.isEmpty();
            }
            this.zoomLevels = new ArrayList<String>();
            // Opens the camera that findCameraId(0) returns; the preview size listener uses
            // findCameraId(1). The camera is always released in finally.
            final int cameraId = CameraUtility.findCameraId(0);
            Camera open = null;
            try {
                // Camera.open throws if the camera cannot be opened, for example while another app
                // holds it, and the catch below logs that.
                open = Camera.open(cameraId);
                final Camera.Parameters parameters = open.getParameters();
                if (parameters.isZoomSupported()) {
                    for (int intValue : parameters.getZoomRatios()) {
                        // Zoom ratios are the Camera API values scaled by 100, so "100" means 1x,
                        // and each is added as plain digits.
                        this.zoomLevels.add(String.format(Locale.US, "%d", intValue));
                    }
                }
            }
            catch (Exception ex) {
                Log.e("Camera", "getCameraZoomLevel", ex);
            }
            finally {
                if (open != null) {
                    try {
                        open.release();
                    }
                    catch (Exception ex2) {
                        Log.e("TestSettingActivity", "isZoomSupported", ex2);
                    }
                }
            }
            return !this.zoomLevels.isEmpty();
        }

        @Override
        public void onClick(final View view) {
            // Without zoom levels the click does nothing, although the row is added only when
            // levels exist.
            if (!this.hasZoomLevels()) {
                return;
            }
            // No entry is preselected, and picking one only dismisses the dialog.
            new AlertDialog.AlertDialogBuilder(TestSettingActivity.this)
                .setRadioGroup(this.zoomLevels, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialogInterface, final int n) {
                        dialogInterface.dismiss();
                    }
                })
                .title(R.string.test_setting_camera_zoom_level)
                .show();
        }
    }

    /**
     * Builder for the rows on this screen; it adds nothing to PreferenceView.Builder.
     */
    public static class PreferenceItem extends PreferenceView.Builder {
        /**
         * Passes the context straight to PreferenceView.Builder.
         */
        public PreferenceItem(final Context context) {
            super(context);
        }
    }

    /**
     * Camera preview size picker. The list is rebuilt from the camera on every click.
     */
    static class CameraPreviewSizeClickListener implements View.OnClickListener {
        /**
         * Position 0 holds "Disabled", and the rest hold sizes as "WxH" text in camera order.
         */
        List<String> previewSizes;
        final TestSettingActivity activity;
        /**
         * Index into previewSizes, counting the "Disabled" entry; -1 until loadPreviewSizes runs.
         */
        int selectedPreviewIndex;

        /**
         * Keeps the activity so the dialog and the choice listener can reach it.
         */
        CameraPreviewSizeClickListener(final TestSettingActivity activity) {
            this.activity = activity;
            selectedPreviewIndex = -1;
        }
    
        /**
         * If the stored size is not in the list, the index stays at -1 and the shift below makes it 0,
         * so "Disabled" is selected. A stored 0x0 ends up the same way.
         */
        private void loadPreviewSizes() {
            // Reset on each load so a selection from an earlier click does not carry over.
            selectedPreviewIndex = -1;
            previewSizes = new ArrayList<>();
            final List<Point> pointSizes = toPoints(getSupportedPreviewSizes2());
            for (int i = 0; i < pointSizes.size(); ++i) {
                final Point point = pointSizes.get(i);
                previewSizes.add(String.format(Locale.US, "%dx%d", point.x, point.y));
                // For example a stored 1280x720 found at camera position 2 sets the index to 2,
                // which becomes 3 after the shift below.
                if (point.x == TestConfigHelper.getInstance().getCameraPreviewWidth() && point.y == TestConfigHelper.getInstance().getCameraPreviewHeight()) {
                    selectedPreviewIndex = i;
                }
            }
            // Shift by one for the leading "Disabled" entry.
            ++selectedPreviewIndex;
            // Inserted after the loop so the size positions stay aligned with the loop index until
            // the shift.
            previewSizes.add(0, "Disabled");
        }
    
        /**
         * Returns the supported preview sizes, or an empty list when the camera cannot be opened.
         */
        private Iterable<Camera.Size> getSupportedPreviewSizes2() {
            // Opens the camera that findCameraId(1) returns only to read its preview sizes, then
            // releases it. Any failure gives an empty list, so only "Disabled" is offered.
            final int cameraId = CameraUtility.findCameraId(1);
            Camera open = null;
            try {
                open = Camera.open(cameraId);
                // The size list is read before the finally block releases the camera.
                return open.getParameters().getSupportedPreviewSizes();
            }
            catch (Throwable t) {
                Log.e("TestSettingActivity", "onCameraPreviewSizeClick", t);
                return Collections.emptyList();
            }
            finally {
                if (open != null) {
                    try {
                        open.release();
                    }
                    catch (Exception ex) {
                        Log.e("TestSettingActivity", "onCameraPreviewSizeClick::release", ex);
                    }
                }
            }
        }
    
        // Keeps only the sizes that match an encoding profile.
        private List<Point> toPoints(final Iterable<Camera.Size> iterable) {
            // Point equality is by x and y, so for example 1280x720 is kept only if some encoding
            // profile is also 1280x720. The order from the camera is kept.
            return FluentIterable.from(iterable).transform(size -> toPoint(size)).filter(Predicates.in(this.profilePoints())).toList();
        }
    
        /**
         * checkNotNull rejects a null size before its width and height are read.
         */
        private static Point toPoint(final Camera.Size size) {
            NonNullChecks.checkNotNull(size);
            return new Point(size.width, size.height);
        }
    
        /**
         * Built into a set once per call; filtering by it keeps a camera size only when some
         * encoding profile has the same width and height.
         */
        private Collection<Point> profilePoints() {
            return FluentIterable.from(LiveMakeupBenchmark.EncodingProfile.values()).transform(profile -> profileToPoint(profile)).toSet();
        }
    
        /**
         * checkNotNull rejects a null profile before its width and height are read.
         */
        private static Point profileToPoint(final LiveMakeupBenchmark.EncodingProfile profile) {
            NonNullChecks.checkNotNull(profile);
            return new Point(profile.width, profile.height);
        }
    
        /**
         * Sizes are reloaded on each click, which opens the camera on the main thread before the
         * dialog appears.
         */
        @Override
        public void onClick(final View view) {
            this.loadPreviewSizes();
            new AlertDialog.AlertDialogBuilder(this.activity)
                    .setRadioGroup(this.previewSizes, this.selectedPreviewIndex, new TestSettingActivity.CameraPreviewSizeClickListener.PreviewSizeChoiceListener(this, view))
                    .title(R.string.test_setting_camera_preview_size)
                    .show();
        }

        /**
         * Static choice handler that reaches the picker and the activity through its outer field.
         */
        static class PreviewSizeChoiceListener implements DialogInterface.OnClickListener {

          final View view;
          final TestSettingActivity.CameraPreviewSizeClickListener outer;

          PreviewSizeChoiceListener(TestSettingActivity.CameraPreviewSizeClickListener outer, View view) {
            this.outer = outer;
            this.view = view;
          }

          @Override
          public void onClick(DialogInterface dialogInterface, int which){
            // markChanged already enables Apply; the extra call changes nothing.
            outer.activity.markChanged(view);
            outer.activity.applyButton.setEnabled(true);
            // Index 0 is the "Disabled" entry.
            if (which == 0) {
              // 0x0 stands for no forced preview size; saveConfig has no preview size setter, so
              // the choice is stored here.
              TestConfigHelper.getInstance().setCameraPreviewSize(0, 0);
            } else if (which > 0) {
              // For example "1920x1080" splits into "1920" and "1080", which are parsed and stored
              // as width and height.
              final String[] s = outer.previewSizes.get(which).split("x");
              TestConfigHelper.getInstance().setCameraPreviewSize(Integer.parseInt(s[0]), Integer.parseInt(s[1]));
            }
            // A negative index keeps the previous selection.
            outer.selectedPreviewIndex = ((which < 0) ? outer.selectedPreviewIndex : which);
            // The hint toast is shown after every choice, including "Disabled".
            Toaster.show(outer.activity.getString(R.string.test_setting_camera_preview_size_hint));
            dialogInterface.dismiss();
          }
        }
    }
}
