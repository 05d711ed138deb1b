/*
 * Lets the user pick a country and switches the app's locale to it. The country list lives in a
 * CountryPickerFragment. Tapping an item opens a confirm dialog, and OK stores the account locale,
 * shows a busy indicator and calls setCountry. setCountry sets the app locale, blocks SKU
 * downloads, saves the locale and clears SKU files and caches on a background pool. On the main
 * thread it then runs a completion action, which here reloads the store config and finishes the
 * activity. applyAccountCountry sends a locale stored on the account through the same setCountry
 * path from any activity.
 */
package com.torletro.youcammakeup.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.youcammakeup.BaseFragmentActivity;
import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.debug.Tracer;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager;
import com.torletro.youcammakeup.kernelctrl.sku.SkuRequester;
import app.multilayer.ActivityHost;
import com.torletro.youcammakeup.unit.BusySession;
import com.torletro.youcammakeup.unit.pelnevel.PelneVelUnit;
import com.torletro.youcammakeup.utility.CacheCleaner;
import com.torletro.youcammakeup.utility.LocaleUtils;
import com.torletro.youcammakeup.utility.StoreConfigUtils;
import com.torletro.youcammakeup.utility.networkcache.Factory;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.Log;
import com.pf.common.utility.LocaleDefaults;

import country.CountryInfo;
import com.torletro.beautycircle.controller.fragment.CountryPickerFragment;
import futures.FutureUtils;
import futures.TaskCallback;
import app.launcher2.LauncherBannerManager;

import java.util.Locale;
import java.util.concurrent.Callable;

import w.dialogs.AlertDialog;

public class CountryPickerActivity extends BaseFragmentActivity {
    /**
     * Completion action that showConfirmDialog hands to setCountry. closePicker is wrapped with
     * ConditionalGuards, using a condition built from this activity, so when the cleanup finishes
     * later the close goes through that guard first.
     */
    public final Runnable closeRunnable = ConditionalGuards.guardRunnable(ConditionalGuards.activityCondition(this), new Runnable() {
        @Override
        public void run() {
            CountryPickerActivity.this.closePicker();
        }
    });

    /**
     * countryInfo and busySession must be non-null: the locale code is read at once, and the
     * session is closed in onComplete. completionRunnable may be null. The method returns as soon
     * as the cleanup is queued, so the outer trace scope covers only the synchronous steps.
     */
    public static void setCountry(final CountryInfo countryInfo, final BusySession busySession, final Runnable completionRunnable) {
        Tracer.TraceScope scope = Tracer.begin("CountryPickerActivity", "setCountry");

        Tracer.TraceScope scope2 = Tracer.begin("CountryPickerActivity", "AccountManager.setAppLocale");
        AccountManager.setAppLocale(countryInfo.getLocaleCode());
        scope2.close();

        Tracer.TraceScope scope3 = Tracer.begin("CountryPickerActivity", "SettingHelper.setCountry");
        // SKU downloads stay blocked from here until onComplete, so the block spans the whole
        // background cleanup.
        SkuManager.getInstance().blockDownloadSku();
        LocaleUtils.saveLocale(countryInfo);
        scope3.close();

        ListenableFuture<Void> task = CountryPickerActivity.cleanSkuAndCaches();
        // Callbacks are delivered on the main thread (CallingThread.MAIN), so the completion
        // action can touch UI.
        FutureUtils.addCallback(task, new TaskCallback<Void>() {

            @Override
            public void onSuccess(Void aVoid) {
                Tracer.TraceScope scope = Tracer.begin("CountryPickerActivity", "setCountry::onSuccess");
                // Sets the forceReset flag on LauncherBannerManager after the caches are cleared.
                LauncherBannerManager.forceReset = true;
                if (completionRunnable != null) {
                    completionRunnable.run();
                }
                scope.close();
                // Runs after the completion action and after its trace scope has closed.
                PelneVelUnit.reset();
            }

            @Override
            public void onComplete() {
                // Downloads are allowed again and the busy indicator is dismissed here rather than
                // in onSuccess.
                SkuManager.getInstance().allowDownloadSku();
                busySession.close();
            }

            @Override
            public void onFailure(Throwable error) {
                // Only logs. The completion action does not run on this path, so the picker stays
                // open.
                Log.errorWithThrowable("CountryPickerActivity", "", error);
            }
        }, CallingThread.MAIN);
        scope.close();
    }

    /**
     * Does nothing when the account has no locale or already matches the current one, ignoring
     * case. For example, an account value "en_us" against a current "en_US" returns at once.
     */
    public static void applyAccountCountry(final Activity activity, final ActivityHost actionFactory) {
        String accountLocaleString = AccountManager.getLocale();
        if (TextUtils.isEmpty(accountLocaleString) || LocaleUtils.getLocaleCode().equalsIgnoreCase(accountLocaleString)) {
            return;
        }
        // A null result from parseLocaleParts stops here. Otherwise element 0 is used as the
        // language and element 1 as the country.
        String[] localeParts = LocaleUtils.parseLocaleParts(accountLocaleString);
        if (localeParts == null) {
            return;
        }
        final Locale locale = new Locale(localeParts[0], localeParts[1]);
        // Posted through Globals.post, so the switch happens after this method returns. The busy
        // indicator comes from the given ActivityHost, not from the activity argument.
        Globals.post(new Runnable() {

            @Override
            public void run() {
                // The completion action queries the generic SKU status instead of closing a
                // picker.
                setCountry(new CountryInfo(locale, LocaleDefaults.getCurrentLocale()),
                        actionFactory.showBusyIndicator(0L, 0),
                        new Runnable() {

                            @Override
                            public void run() {
                                SkuRequester.queryGenericSkuStatus();
                            }
                        });
            }
        });
    }

    /**
     * Selecting an item changes nothing yet; the locale changes only if the dialog is confirmed.
     */
    public static void handleCountrySelected(final CountryPickerActivity countryPickerActivity, final CountryPickerFragment countryPicker) {
        countryPickerActivity.showConfirmDialog(countryPicker);
    }

    public static Runnable getCloseRunnable(final CountryPickerActivity activity) {
        return activity.closeRunnable;
    }

    /**
     * Wraps both clear calls in a ListenableFutureTask and runs it on
     * AsyncTask.THREAD_POOL_EXECUTOR. The returned future completes when both calls return, and an
     * exception from either one fails the future and reaches setCountry's onFailure.
     */
    public static ListenableFuture<Void> cleanSkuAndCaches() {
        // Delete sku files and clean all caches
        ListenableFutureTask<Void> task = ListenableFutureTask.create(new Callable<Void>() {
            @Override
            public Void call() {
                Tracer.TraceScope scope = Tracer.begin("CountryPickerActivity", "CleanHelper.cleanSkuAndAllCaches");
                CacheCleaner.clearSkuAndAllCaches();
                Factory.clearCache();
                scope.close();
                return null;
            }
        });
        AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
        return task;
    }

    /**
     * The back button leaves without touching the locale.
     */
    private void bindBackButton() {
        findViewById(R.id.countryPickerBackBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CountryPickerActivity.this.navigateBack();
            }
        });
    }

    /**
     * The fragment receives the current locale code as the pre-activated country, so the current
     * selection is highlighted, and it is told to show the current country and a search bar.
     */
    private void initCountryFragment() {
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_KEY_PRE_ACTIVATED_COUNTRY_CODE", LocaleUtils.getLocaleCode());
        bundle.putBoolean("BUNDLE_KEY_SHOW_CURRENT_COUNTRY", true);
        bundle.putBoolean("BUNDLE_KEY_SHOW_SEARCH_BAR", true);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // Built through createCountryFragment, a public method a subclass can override to supply
        // another fragment.
        final CountryPickerFragment countryPicker = createCountryFragment();
        countryPicker.setArguments(bundle);
        // The listener is set before the transaction commits, so the fragment has it from its
        // first display.
        countryPicker.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                handleCountrySelected(CountryPickerActivity.this, countryPicker);
            }
        });

        transaction.replace(R.id.country_picker_scroll_content, countryPicker);
        transaction.commit();
    }

    /**
     * Cancel calls restoreActivatedCountry, putting the highlight back on the previous country. OK
     * reads the activated country, then shows a busy indicator, stores the account locale and
     * calls setCountry with closeRunnable.
     */
    public final void showConfirmDialog(final CountryPickerFragment countryPicker) {
        new AlertDialog.ThemedBuilder(this)
                .setNoTitleStyle()
                .setNegativeButton(R.string.dialog_Cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        countryPicker.restoreActivatedCountry();
                    }
                }).setPositiveButton(R.string.dialog_Ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Tracer.TraceScope scope = Tracer.begin("CountryPickerActivity", "showConfirmDialog::onClick");
                        Tracer.TraceScope scope2 = Tracer.begin("CountryPickerActivity", "countryPicker.getActivatedCountry");
                        CountryInfo activatedCountry = countryPicker.getActivatedCountry();
                        scope2.close();

                        // This session is handed to setCountry, which closes it in onComplete.
                        BusySession busySession = CountryPickerActivity.this.showBusyIndicator(0L, 0);

                        Tracer.TraceScope scope3 = Tracer.begin("CountryPickerActivity", "AccountManager.setLocale");
                        AccountManager.setLocale(activatedCountry.getLocaleCode());
                        scope3.close();

                        setCountry(activatedCountry, busySession, getCloseRunnable(CountryPickerActivity.this));
                        scope.close();
                    }
                }).setMessage(String.format(Globals.getInstance().getResources().getString(R.string.confirm_select_country_description), "")).show();
    }

    /**
     * Starts LauncherActivity with EXTRA_OPEN_SETTING_FRAGMENT set to true, then returns true.
     */
    @Override
    public boolean allowFinishOnBack() {
        final String EXTRA_OPEN_SETTING_FRAGMENT = "EXTRA_OPEN_SETTING_FRAGMENT";

        final Intent intent = new Intent(getApplicationContext(), LauncherActivity.class);
        intent.putExtra(EXTRA_OPEN_SETTING_FRAGMENT, true);
        startActivity(intent);
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_picker);

        initCountryFragment();

        bindBackButton();
    }

    /**
     * Consumes the first back press (repeat count 0) and starts tracking it so onKeyUp can act on
     * it. Repeats and other keys go to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            event.startTracking();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Leaves the picker only when no fragment back stack entries remain and the press was tracked
     * and not canceled. Otherwise super handles the key, for example by popping a fragment.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                if (event.isTracking() && !event.isCanceled()) {
                    navigateBack();
                    return true;
                }
            }

        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onPause() {
        // The paused view name is set before super.onPause and cleared only after super.onResume.
        Globals.getInstance().setPausedViewName("countryPicker");
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Globals.getInstance().setPausedViewName(null);
    }

    /** Leaves the picker. */
    public void navigateBack() {
        finish();
    }

    /**
     * Reached through closeRunnable once setCountry's cleanup succeeds, so the store config is
     * loaded again after the locale change.
     */
    public void closePicker() {
        StoreConfigUtils.loadStoreConfig();
        navigateBack();
    }

    public CountryPickerFragment createCountryFragment() {
        return new CountryPickerFragment();
    }
}
