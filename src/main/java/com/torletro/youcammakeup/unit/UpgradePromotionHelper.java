/*
 * Decides whether to show an upgrade prompt on launch and builds the prompt dialog itself.
 * promptIfNeeded waits for the network API to be ready, then asks shouldPrompt using process-wide
 * state set by setUpgradeInfo and by the launch flag, marks the launch as recorded, and shows the
 * dialog when the activity is still usable. The in-app update check picks between the in-app
 * update flow and opening the store. A forced upgrade skips the launch-count rules and yields a
 * dialog the user cannot cancel or dismiss.
 */
package com.torletro.youcammakeup.unit;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;

import com.torletro.youcammakeup.activity.LauncherActivity;
import com.torletro.youcammakeup.clflurry.YMKUpgradeNoticeEvent;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.setting.StoreProvider;
import com.torletro.youcammakeup.utility.AppStoreLauncher;
import com.torletro.youcammakeup.utility.StoreAppUtils;
import com.torletro.youcammakeup.utility.VersionUtils;
import com.google.common.collect.ImmutableSet;
import com.google.common.util.concurrent.FutureCallback;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.android.PackageUtils;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.InAppUpdateHelper;

import app.network.response.UpgradeData;

import futures.FutureUtils;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import w.dialogs.AlertDialog;

public final class UpgradePromotionHelper {
    // Show Upgrade Dialog when user EnterLauncher 1, 3, 6 times.
    public static final ImmutableSet<Integer> promptLaunchCounts = ImmutableSet.of(1, 3, 6);

    /**
     * Static, so it is shared by the whole process; it stays null until setUpgradeInfo is called,
     * and shouldPrompt refuses to prompt without it.
     */
    public static UpgradeData.UpgradeInfo upgradeInfo;
    /**
     * Set once per process by markLaunchRecorded; from then on shouldPrompt always returns false
     * for the rest of the process.
     */
    public static boolean launchRecorded = false;

    public static boolean isLaunchRecorded() {
        return launchRecorded;
    }

    public static boolean canPromptUpgrade(boolean launchRecorded) {
        return shouldPrompt(launchRecorded);
    }

    public static void recordLaunch() {
        markLaunchRecorded();
    }

    /**
     * Does nothing for the China store or when VersionUtils.isNeverEnabled returns true; otherwise
     * the decision waits until the network API reports ready.
     */
    public static void promptIfNeeded(Activity currentActivity) {
        Log.d("UpgradePromotion", "promptIfNeeded");
        if (StoreProvider.CURRENT.isChina()) {
            return;
        }

        if (VersionUtils.isNeverEnabled()) {
            return;
        }

        // Held weakly so the pending network callback does not keep a closed activity alive.
        Reference<Activity> activityRef = new WeakReference<>(currentActivity);
        FutureCallback<String> ymkNetworkCallback
                = new FutureCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("UpgradePromotion", "YMKNetworkAPI.getReady onSuccess");
                // The decision must be taken before recordLaunch, because recordLaunch sets the
                // flag that makes shouldPrompt return false.
                final boolean shouldPrompt = canPromptUpgrade(isLaunchRecorded());

                recordLaunch();

                final Activity currentActivity = activityRef.get();
                // The activity may have been collected or finished while waiting, so the guard is
                // checked before any dialog work.
                if (ConditionalGuards.activityCondition(currentActivity).isSatisfied() && shouldPrompt) {
                    Log.d("UpgradePromotion", "promptIfNeeded shouldPrompt");
                    // For eligible installs the in-app update check chooses the flow: an available
                    // update uses the in-app flow, otherwise the dialog opens the app store.
                    if (StoreAppUtils.isStoreRatingEligible()) {
                        InAppUpdateHelper.INSTANCE.checkUpdate(new InAppUpdateHelper.UpdateCallback() {
                            @Override
                            public void onUpdateAvailable() {
                                showUpgradeDialog(currentActivity, true, null, null);
                            }

                            @Override
                            public void onNoUpdate() {
                                showUpgradeDialog(currentActivity, false, null, null);
                            }
                        });
                    } else {
                        showUpgradeDialog(currentActivity, false, null, null);
                    }
                }
            }

            // A failed readiness check only logs; no dialog is shown and the launch is not
            // recorded.
            @Override
            public void onFailure(Throwable t) {
                Log.e("UpgradePromotion", "YMKNetworkAPI.getReady onFailure", t);
            }
        };

        FutureUtils.addCallback(YMKNetworkAPI.getReady(), ymkNetworkCallback);
    }

    /**
     * Only the first call sets the flag and calls PreferenceHelper.resetLaunchCount; later calls
     * in the same process do nothing.
     */
    public static void markLaunchRecorded() {
        if (!launchRecorded) {
            launchRecorded = true;
            PreferenceHelper.resetLaunchCount();
        }
    }

    public static void setUpgradeInfo(UpgradeData.UpgradeInfo upgradeInfo) {
        UpgradePromotionHelper.upgradeInfo = upgradeInfo;
    }

    public static boolean shouldPrompt(final boolean isEverLaunchAndEnterLauncher) {
        if (isEverLaunchAndEnterLauncher) {
            Log.d("UpgradePromotion", "shouldPrompt isEverLaunchAndEnterLauncher = true");
            return false;
        }

        // Needs a YMK package and upgrade info that reports itself valid; anything else logs and
        // returns false.
        if (PackageUtils.isYmk() && upgradeInfo != null && upgradeInfo.isValid()) {
            if(upgradeInfo.force){
                Log.d("UpgradePromotion", "force upgrade");
                return true;
            }
            // With three prompt counts, a stored dialog count above 3 stops further prompts.
            if (PreferenceHelper.getUpgradePromotionDlgCount() > promptLaunchCounts.size()) {
                Log.d("UpgradePromotion", "ShowUpgradePromotionDialogCount : " + PreferenceHelper.getUpgradePromotionDlgCount());
                return false;
            }
            // Prompts when the stored launch count plus one is 1, 3 or 6: a stored count of 2
            // gives 3 and prompts, while 3 gives 4 and does not.
            if (promptLaunchCounts.contains(PreferenceHelper.getLaunchCount() + 1)) { // Times of enter launcher
                return true;
            }
            Log.d("UpgradePromotion", "Times of enter launcher: " + (PreferenceHelper.getLaunchCount() + 1));
        } else {
            Log.d("UpgradePromotion", "shouldPrompt not YMK or no upgrade info");
        }
        return false;
    }

    /**
     * @param isFormInAppUpdate set true to upgrade through the in-app update flow.
     * @param dismissTask       set null to ignore.
     * @param cancelTask        set null to ignore.
     * @return the shown dialog.
     */
    public static AlertDialog showUpgradeDialog(final Activity activity, final boolean isFormInAppUpdate, final Runnable dismissTask, final Runnable cancelTask) {
        Log.d("UpgradePromotion", "showUpgradePromotionDialog");
        // Reads the shared upgrade info, which must be set before calling, since its fields are
        // used without a null check.
        UpgradeData.UpgradeInfo upgradeInfo = UpgradePromotionHelper.upgradeInfo;

        PreferenceHelper.resetUpgradePromotionDlgCount();

        // Read after the reset call, so the analytics events carry the count as it stands after
        // that reset.
        final String countText = Long.toString(PreferenceHelper.getUpgradePromotionDlgCount());
        // Tags events as coming from the home page only when shown over the launcher activity.
        final YMKUpgradeNoticeEvent.Page page = (activity instanceof LauncherActivity) ? YMKUpgradeNoticeEvent.Page.home : YMKUpgradeNoticeEvent.Page.others;

        // Each empty server string falls back to its bundled string resource.
        String title = TextUtils.isEmpty(upgradeInfo.title) ?
                activity.getString(R.string.dialog_update_title) :
                upgradeInfo.title;

        String buildHint = TextUtils.isEmpty(upgradeInfo.buildHint) ?
                activity.getString(R.string.dialog_update_build_hint) :
                upgradeInfo.buildHint;

        String buttonText = TextUtils.isEmpty(upgradeInfo.buttonText) ?
                activity.getString(R.string.dialog_update_btn) :
                upgradeInfo.buttonText;

        AlertDialog.Builder builder = new AlertDialog.ThemedBuilder(activity);
        builder.setLayoutRes(R.layout.upgrade_promotion_dialog)
                .setTitle(title)
                .setMessage(buildHint)
                .setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new YMKUpgradeNoticeEvent(page, YMKUpgradeNoticeEvent.Operation.upgrade, countText).send();
                        if (isFormInAppUpdate) {
                            InAppUpdateHelper.INSTANCE.startUpdateFlow(activity);
                        } else {
                            AppStoreLauncher.openAppStore(activity);
                        }
                    }
                });

        // Only a non-forced upgrade gets a cancel button, which sends the cancel event and then
        // runs cancelTask if given.
        if (!upgradeInfo.force) {
            builder.setNegativeButton(R.string.star_dialog_negative, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    new YMKUpgradeNoticeEvent(page, YMKUpgradeNoticeEvent.Operation.cancel, countText).send();

                    if (cancelTask != null) {
                        cancelTask.run();
                    }
                }
            });
        } else {
            // A forced dialog stays open after the upgrade button is pressed.
            builder.setDismissOnButtonClick(false);
        }

        AlertDialog alertDialog = builder.create();

        // dismissTask runs on every dismiss, whatever closed the dialog.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dismissTask != null) {
                    dismissTask.run();
                }
            }
        });
        // A forced dialog also ignores the back key and outside touches.
        alertDialog.setCancelable(!upgradeInfo.force);
        alertDialog.show();

        // The show event is sent after show() returns, once per dialog created.
        new YMKUpgradeNoticeEvent(page, YMKUpgradeNoticeEvent.Operation.show, countText).send();

        return alertDialog;
    }
}
