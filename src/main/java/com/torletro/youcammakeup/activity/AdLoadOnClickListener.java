/*
 * Handles the apply button of the test settings screen. A click builds a future chain that first
 * clears SKU data and caches if a relevant setting changed, and then resets ads, banners and
 * subscription-promotion preferences. When the chain completes, an AdLoadCallback calls back
 * through runClickAction into disableAndPrepare, which applies the settings and disables the
 * button. The listener keeps no state of its own; it reads the change flags and initial selection
 * held by TestSettingActivity2.
 */
package com.torletro.youcammakeup.activity;

import android.view.View;

import com.torletro.youcammakeup.utility.ad.AdController;
import com.torletro.youcammakeup.utility.banner.BannerUtils;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.concurrent.CallingThread;

import app.preferences.PromoteSubscriptionPreferences;

import futures.FutureChain;

public class AdLoadOnClickListener implements View.OnClickListener {

    public final TestSettingActivity2 activity;

    public AdLoadOnClickListener(TestSettingActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        createAdLoadTask().addCallback(new AdLoadCallback(this));
    }

    public static void runClickAction(AdLoadOnClickListener app) {
        app.disableAndPrepare();
    }

    public final FutureChain<?> createAdLoadTask() {
        // envChanged is true when the selection item's checked state differs from the value
        // recorded at startup; for example, initial false and now checked gives true.
        final boolean envChanged = TestSettingActivity2.getInitialSelection(activity) != TestSettingActivity2.getSelectionItem(activity).isChecked();
        final ListenableFuture any;
        // SKU data and caches are only cleaned when a relevant setting changed.
        if (TestSettingActivity2.isFirstValueChanged(activity) || TestSettingActivity2.isThirdValueChanged(activity) || envChanged) {
            any = CountryPickerActivity.cleanSkuAndCaches();
        } else {
            // An already-completed null future keeps the chain the same shape, so the reset step
            // still runs without waiting.
            any = Futures.<Object>immediateFuture(null);
        }
        FutureChain<?>  task = FutureChain.of(any);
        // The reset step runs only after the cleanup future completes, so SKU data is cleared
        // before ads and banners are reset.
        task = task.transform(ignored -> refreshAdsAndBanners(ignored), CallingThread.ANY);
        return task;
    }

    public static Object refreshAdsAndBanners(Object ignored) {
        AdController.reset();
        TestSettingActivity2.clearYmkCache();
        BannerUtils.clearCache();
        PromoteSubscriptionPreferences.clear();
        return null;
    }


    /**
     * This runs only from the completion callback, so settings are applied after every cache was
     * cleared; disabling the button stops further clicks from starting another chain.
     */
    public final void disableAndPrepare() {
        TestSettingActivity2.applySettings(activity);
        TestSettingActivity2.getApplyButton(activity).setEnabled(false);
    }
}
