/*
 * Lets the user pick a country and applies it across the app. A hosted CountryPickerFragment
 * reports taps, and a confirm dialog then chooses a path. A signed-in user whose choice differs
 * from the stored locale has the region pushed to the server first. Otherwise the locale is stored
 * and dispatched locally. Both paths end in setCountry, which changes the locale and CountryParams
 * inside a PanelKernel update bracket and clears SKU and caches on a background pool. On the main
 * thread it then runs a completion runnable and closes the busy indicator. applyStoredCountry
 * reuses setCountry to re-apply a stored locale that differs from the current country.
 */
package com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimsactivity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.torletro.beautycircle.controller.fragment.CountryPickerFragment;
import com.torletro.beautycircle.model.Country;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.PointHelper;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.torletro.youcammakeup.BaseFragmentActivity;
import com.torletro.youcammakeup.Globals;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.debug.DebugTrace;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.LauncherBannerRequest;
import com.torletro.youcammakeup.kernelctrl.sku.PanelKernel;
import com.torletro.youcammakeup.kernelctrl.sku.SkuReloadHelper;
import com.torletro.youcammakeup.unit.BusyIndicatorHandle;
import com.torletro.youcammakeup.unit.BusyIndicatorOwner;
import com.torletro.youcammakeup.utility.CleanHelper;
import com.torletro.youcammakeup.utility.CountryParams;
import com.torletro.youcammakeup.utility.SessionHelper;
import com.renvivel.model.network.account.UserInfo;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.concurrent.Futures2;
import com.pf.common.concurrent.ResultCallback;
import com.pf.common.utility.AccessChecker;
import com.pf.common.utility.Log;
import com.torletro.youcammakeup.utility.LocaleUtils;

import java.util.Locale;
import java.util.concurrent.Callable;

import w.dialogs.AlertDialog;

public class CountryPickerActivity extends BaseFragmentActivity {
    /**
     * Completion step passed to setCountry from the confirm dialog; it is wrapped through
     * AccessChecker bound to this activity and resets the session before leaving the page.
     */
    private final Runnable finishRunnable = AccessChecker.wrap(AccessChecker.of(this), new Runnable() {
        @Override
        public void run() {
            CountryPickerActivity.this.clearCachesAndExit();
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_country_picker);
        // Both setup steps need the inflated layout: the fragment is placed into
        // country_picker_scroll_content and the back button is found by id.
        this.setupCountryList();
        this.setupBackButton();
    }

    private void setupCountryList() {
        Bundle args = new Bundle();
        // The fragment starts with the current country code highlighted and is told to show the
        // current country and a search bar; these keys are the ones the fragment reads from its
        // arguments.
        args.putString("BUNDLE_KEY_PRE_ACTIVATED_COUNTRY_CODE", CountryParams.getCountryCode());
        args.putBoolean("BUNDLE_KEY_SHOW_CURRENT_COUNTRY", true);
        args.putBoolean("BUNDLE_KEY_SHOW_SEARCH_BAR", true);
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        final CountryPickerFragment countryPickerFragment = this.createCountryFragment();
        countryPickerFragment.setArguments(args);
        // A tap does not apply anything by itself; it only opens the confirm dialog, which later
        // reads the fragment's activated country.
        countryPickerFragment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CountryPickerActivity.this.showConfirmDialog(countryPickerFragment);
            }
        });
        transaction.replace(R.id.country_picker_scroll_content, countryPickerFragment);
        transaction.commit();
    }

    /**
     * Subclasses may override this to return another CountryPickerFragment; setupCountryList
     * configures whatever is returned with the same arguments and listener.
     */
    protected CountryPickerFragment createCountryFragment() {
        return new CountryPickerFragment();
    }

    /**
     * Builds the confirmation prompt. Its message fills the format placeholder of
     * confirm_select_country_description with the point-system note when that system is enabled,
     * or with nothing otherwise. Cancel reverts the selection, and OK applies it.
     */
    private void showConfirmDialog(final CountryPickerFragment countryPicker) {
        (new AlertDialog.AlertDialogBuilder(this))
                .withoutTitle()
                .setNegativeButton(R.string.dialog_Cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Puts the fragment's highlight back on the previously activated country,
                        // so the list never shows a choice that was not applied.
                        countryPicker.restoreActivatedCountry();
                    }
                })
                .setPositiveButton(R.string.dialog_Ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DebugTrace.TraceSection traceSection = DebugTrace.start("CountryPickerActivity", "showConfirmDialog::onClick");
                        DebugTrace.TraceSection traceSection2 = DebugTrace.start("CountryPickerActivity", "countryPicker.getActivatedCountry");
                        final Country activated = countryPicker.getActivatedCountry();
                        traceSection2.close();
                        traceSection2 = DebugTrace.start("CountryPickerActivity", "AccountManager.getAccountInfo");
                        final UserInfo info = AccountManager.getAccountInfo();
                        traceSection2.close();
                        // This handle must be closed on every path: by setCountry's onFinally, by
                        // onError, or in the catch below.
                        final BusyIndicatorHandle busy = CountryPickerActivity.this.showBusyIndicator(0L, 0);
                        // A signed-in user's region is updated on the server before switching locally.
                        if (info != null && !activated.getCode().equalsIgnoreCase(AccountManager.getLocale())) {
                            traceSection2 = DebugTrace.start("CountryPickerActivity", "country.getCode");
                            // The new code is written into the fetched UserInfo, which
                            // setAccountInfo then sends along with the account token.
                            info.region = activated.getCode();
                            traceSection2.close();

                            try {
                                traceSection2 = DebugTrace.start("CountryPickerActivity", "AccountManager.getAccountToken");
                                String token = AccountManager.getAccountToken();
                                traceSection2.close();
                                traceSection2 = DebugTrace.start("CountryPickerActivity", "AccountManager.setAccountInfo");
                                // Only a successful server update applies the country locally. On
                                // error, busy is closed, the selection is reverted and the
                                // no-internet dialog is shown, so local and server regions stay
                                // the same.
                                AccountManager.setAccountInfo(token, info, new AccountManager.AccountInfoCallback() {
                                    @Override
                                    public void onSuccess() {
                                        CountryPickerActivity.setCountry(activated, busy, CountryPickerActivity.this.finishRunnable);
                                    }

                                    @Override
                                    public void onError(int errorCode) {
                                        busy.close();
                                        countryPicker.restoreActivatedCountry();
                                        CountryPickerActivity.this.showNoInternetDialog();
                                    }
                                }, false).start();
                                traceSection2.close();
                            } catch (Throwable error) {
                                Log.e("CountryPickerActivity", "", error);
                                busy.close();
                                countryPicker.restoreActivatedCountry();
                            }
                        } else {
                            // Reached when no account is signed in, or when the chosen code equals
                            // the stored locale ignoring case. For example, a stored "US" and a
                            // chosen "us" take this branch even for a signed-in user. Only local
                            // state is updated before applying.
                            traceSection2 = DebugTrace.start("CountryPickerActivity", "AccountManager.setLocale");
                            AccountManager.setLocale(activated.getCode());
                            traceSection2.close();
                            traceSection2 = DebugTrace.start("CountryPickerActivity", "AccountManager.dispatchAccountInfo");
                            AccountManager.dispatchAccountInfo();
                            traceSection2.close();
                            CountryPickerActivity.setCountry(activated, busy, CountryPickerActivity.this.finishRunnable);
                        }

                        traceSection.close();
                    }
                })
                .setMessageText((CharSequence) String.format(Globals.getInstance().getResources().getString(R.string.confirm_select_country_description), new Object[]{PointHelper.isPointSystemEnabled() ? Globals.getInstance().getResources().getString(R.string.confirm_select_country_point_system) : ""}))
                .show();
    }

    /**
     * Runs after setCountry succeeds. SessionHelper is reset before navigating back, so the
     * previous screen starts from a fresh session under the new country.
     */
    protected void clearCachesAndExit() {
        SessionHelper.reset();
        this.navigateBack();
    }

    /**
     * Re-applies the locale stored in AccountManager when it is non-empty and differs, ignoring
     * case, from CountryParams' current code. It returns silently when splitLocale yields null.
     * Otherwise the first two parts become the Locale's language and country. After applying, SKUs
     * are reloaded for the given activity.
     */
    public static void applyStoredCountry(final Activity activity, final BusyIndicatorOwner unitHandle) {
        String storedCountry = AccountManager.getLocale();
        if (!TextUtils.isEmpty(storedCountry) && !CountryParams.getCountryCode().equalsIgnoreCase(storedCountry)) {
            String[] codes = CountryParams.splitLocale(storedCountry);
            if (codes == null) {
                return;
            }

            final Locale locale = new Locale(codes[0], codes[1]);
            // Posted to the UI thread so that showing the busy indicator and starting setCountry
            // happen there.
            Globals.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CountryPickerActivity.setCountry(new Country(locale, LocaleUtils.getLocale()), unitHandle.showBusyIndicator(0L, 0), new Runnable() {
                        @Override
                        public void run() {
                            SkuReloadHelper.reload(activity);
                        }
                    });
                }
            });
        }

    }

    /**
     * Order matters. The app locale is set first, then PanelKernel.beginUpdate brackets the
     * CountryParams change and the async cleanup. onFinally runs on success and on failure, so
     * each beginUpdate is matched by endUpdate and busy is always closed. onDone runs only on
     * success and may be null. Callbacks are delivered on CallingThread.MAIN.
     */
    public static void setCountry(final Country activated, final BusyIndicatorHandle busy, final Runnable onDone) {
        DebugTrace.TraceSection traceSection = DebugTrace.start("CountryPickerActivity", "setCountry");
        DebugTrace.TraceSection traceSection2 = DebugTrace.start("CountryPickerActivity", "AccountManager.setAppLocale");
        AccountManager.setAppLocale(activated.getCode());
        traceSection2.close();
        traceSection2 = DebugTrace.start("CountryPickerActivity", "SettingHelper.setCountry");
        PanelKernel.getInstance().beginUpdate();
        CountryParams.setCountry(activated);
        traceSection2.close();
        Futures2.addCallback(cleanSkuAndCachesAsync(), new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                onCountrySet((Void) result);
            }

            public void onCountrySet(Void unused) {
                DebugTrace.TraceSection traceSection = DebugTrace.start("CountryPickerActivity", "setCountry::onSuccess");
                // Marks launcher banners for a refresh before onDone runs, so the new country's
                // banners are requested next time.
                LauncherBannerRequest.needRefresh = true;
                if (onDone != null) {
                    onDone.run();
                }

                traceSection.close();
            }

            @Override
            public void onFailure(Throwable t) {
                // A failed cleanup is only logged: onDone does not run, so the picker page stays
                // open, while onFinally still releases the update bracket and the busy indicator.
                Log.e("CountryPickerActivity", "", t);
            }

            @Override
            public void onFinally() {
                PanelKernel.getInstance().endUpdate();
                busy.close();
            }
        }, CallingThread.MAIN);
        traceSection.close();
    }

    /**
     * Wraps CleanHelper.cleanSkuAndAllCaches in a ListenableFutureTask and runs it on AsyncTask's
     * shared thread pool. The returned future completes with null, or fails with whatever the
     * cleanup throws.
     */
    public static ListenableFuture<Void> cleanSkuAndCachesAsync() {
        ListenableFutureTask<Void> futureTask = ListenableFutureTask.create(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                DebugTrace.TraceSection traceSection = DebugTrace.start("CountryPickerActivity", "CleanHelper.cleanSkuAndAllCaches");
                CleanHelper.cleanSkuAndAllCaches();
                traceSection.close();
                return null;
            }
        });
        AsyncTask.THREAD_POOL_EXECUTOR.execute(futureTask);
        return futureTask;
    }

    /**
     * Shown only from the server update's onError; the OK button has no listener and just
     * dismisses.
     */
    private void showNoInternetDialog() {
        (new AlertDialog.AlertDialogBuilder(this))
                .setTitle(R.string.confirm_select_country_no_internet_dialog_title)
                .setMessage(R.string.confirm_select_country_no_internet_dialog_message)
                .setPositiveButton(R.string.dialog_Ok, null)
                .show();
    }

    private void setupBackButton() {
        View backButton = this.findViewById(R.id.countryPickerBackBtn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CountryPickerActivity.this.navigateBack();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The paused page name is cleared on resume and set to "countryPicker" on pause, so
        // Globals knows when this page is the one in the background.
        Globals.getInstance().setPausedPageName((String) null);
    }

    @Override
    protected void onPause() {
        Globals.getInstance().setPausedPageName("countryPicker");
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Track the back key so it is handled when released.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            event.startTracking();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back navigates only when no fragments are on the back stack, the press was tracked from
        // onKeyDown and it was not canceled; every other case goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && this.getSupportFragmentManager().getBackStackEntryCount() == 0 && event.isTracking() && !event.isCanceled()) {
            this.navigateBack();
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * Opens SettingActivity using the application context and always returns true.
     */
    @Override
    public boolean openSettingsActivity() {
        Intent activityIntent = new Intent(this.getApplicationContext(), SettingActivity.class);
        this.startActivity(activityIntent);
        return true;
    }
}
