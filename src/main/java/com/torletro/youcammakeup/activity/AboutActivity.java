/*
 * Shows the About screen. It displays the app version, and on Google store builds a store-page row
 * when preferences record a newer version. Other rows open the legal dialog, or the terms and
 * privacy pages in an in-app web viewer. The back button always calls handleBackPressed, while the
 * back key does so only when the fragment back stack is empty, so an open legal dialog is popped
 * first. A hidden tap counter on a test button opens the test settings screen.
 */
package com.torletro.youcammakeup.activity;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.torletro.youcammakeup.BaseFragmentActivity;
import com.torletro.youcammakeup.Globals;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.torletro.youcammakeup.setting.StoreProvider;
import com.torletro.youcammakeup.utility.MarketNavigator;
import com.torletro.youcammakeup.utility.AppVersionHelper;
import com.torletro.youcammakeup.utility.ViewTextHelper;
import com.torletro.youcammakeup.widgetpool.about.LegalDialogFragment;
import com.torletro.youcammakeup.widgetpool.app.VersionInfo;
import com.pf.common.AppContext;
import com.pf.common.utility.AccessChecker;
import com.torletro.youcammakeup.utility.LocaleUtils;

public class AboutActivity extends BaseFragmentActivity {

    private View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            handleBackPressed();
        }
    };

    private View.OnClickListener navigateListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            MarketNavigator.openStorePage(AboutActivity.this);
        }
    };

    /**
     * One dialog instance is kept across clicks. A new one is made on the first click or while the
     * current one is visible; otherwise the existing instance is shown again.
     */
    private View.OnClickListener legalInfoListener = new View.OnClickListener() {
        private LegalDialogFragment legalDialog;

        @Override
        public void onClick(View view) {
            if (legalDialog == null || legalDialog.isVisible()) {
                legalDialog = new LegalDialogFragment();
                showLegalDialog();
            } else {
                showLegalDialog();
            }
        }

        private void showLegalDialog() {
            // Nothing is shown when AccessChecker does not pass for this activity.
            if (!AccessChecker.check(AboutActivity.this).pass()) {
                return;
            }

            FragmentManager fm = getSupportFragmentManager();
            if (fm != null && !fm.isDestroyed()) {
                FragmentTransaction ft = fm.beginTransaction();
                Fragment prev = fm.findFragmentByTag("LegalDialog");
                // Removing any earlier fragment with the same tag, in the same transaction, keeps
                // at most one legal dialog attached.
                if (prev != null) {
                    ft.remove(prev);
                }
                // show commits the transaction, and committing after the state is saved throws, so
                // the dialog is skipped then. The back stack entry makes onKeyUp see a non-zero
                // count and leave the back key to the default handling.
                if (!fm.isStateSaved()) {
                    ft.addToBackStack(null);
                    legalDialog.show(ft, "LegalDialog");
                }
            }
        }
    };

    private final View.OnClickListener termsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The URL resource is a format template filled with the current locale code, and the
            // page title is the row's own label.
            openWebViewer(String.format(AboutActivity.this.getResources().getString(R.string.bc_url_terms_of_service), LocaleUtils.getLocaleCode()), getString(R.string.bc_user_profile_terms));
        }
    };
    private final View.OnClickListener privacyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openWebViewer(String.format(AboutActivity.this.getResources().getString(R.string.bc_url_privacy_policy), LocaleUtils.getLocaleCode()), getString(R.string.bc_user_profile_privacy));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        bindButtons();
        setupTestTrigger();
    }

    @Override
    public void onResume() {
        super.onResume();
        Globals.getInstance().setCurrentPage((String) null);
    }

    @Override
    public void onPause() {
        Globals.getInstance().setCurrentPage("aboutPage");
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press (repeat count 0) is consumed and tracked, so the action happens on
        // release in onKeyUp. Repeats from a held key fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Tell the framework to start tracking this event.
            event.startTracking();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        final int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
        // This acts only on a tracked, uncanceled release with an empty back stack. Anything else
        // goes to the default handling, which pops whatever the back stack holds.
        if (keyCode == KeyEvent.KEYCODE_BACK && backStackCount == 0 && event.isTracking() && !event.isCanceled()) {
            handleBackPressed();
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * Always returns true after starting the settings screen.
     */
    public boolean openSettings() {
        startActivity(new Intent(getApplicationContext(), SettingsFlutterActivity.class));

        return true;
    }

    private void bindButtons() {
        findViewById(R.id.aboutBackBtn).setOnClickListener(backClickListener);

        String verName = VersionInfo.getVersionName();
        TextView currentVersionBtn = ViewTextHelper.setupRow(findViewById(R.id.currentVersionBtn), R.string.about_page_current_version, null);
        // Shown as the version name followed by the build number in parentheses.
        currentVersionBtn.setText(verName + " (" + VersionInfo.getBuildNumber() + ")");
        if (StoreProvider.CURRENT == StoreProvider.Google) {
            showLatestVersion(verName);
        }
        ViewTextHelper.setupRow(findViewById(R.id.legalInfoBtn), R.string.about_page_legal_information, legalInfoListener);
        ViewTextHelper.setupRow(findViewById(R.id.termsOfServiceBtn), R.string.bc_user_profile_terms, this.termsListener);
        ViewTextHelper.setupRow(findViewById(R.id.privacyPolicyBtn), R.string.bc_user_profile_privacy, this.privacyListener);
    }

    private void setupTestTrigger() {
        findViewById(R.id.launcherTestSettingBtn).setOnTouchListener(new View.OnTouchListener() {
            private boolean isCounting = false;
            private int tapCount = 0;
            // One tap opens the test settings in debuggable builds; other builds need five.
            private int requiredTaps = (AppContext.isDebuggable()) ? 1 : 5; //Special count for developers

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final View rThis = v;
                int touchMode = event.getActionMasked();
                // The first ACTION_DOWN opens an 850 ms window that resets the count when it ends,
                // and each ACTION_DOWN inside the window adds one. In a non-debuggable build, five
                // presses within 850 ms of the first reach the threshold.
                if (touchMode == MotionEvent.ACTION_DOWN) {
                    if (!isCounting) {
                        isCounting = true;
                        tapCount = 0;
                        rThis.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isCounting = false;
                                tapCount = 0;
                            }
                        }, 850);
                    }
                    ++tapCount;
                }
                // The threshold is checked on every touch event, not only on presses.
                if (tapCount >= requiredTaps) {
                    Intent intent = new Intent(getApplicationContext(), TestSettingActivity.class);
                    startActivity(intent);
                }
                // Returning true consumes every touch on this view.
                return true;
            }
        });
    }

    private void showLatestVersion(String verName) {
        String ver = QuickLaunchPreferenceHelper.getAboutLatestVersion();
        // A missing or empty stored version leaves the row hidden. The row appears only when
        // AppVersionHelper reports the stored version as newer than the installed one, and tapping
        // it opens the store page.
        if (ver != null && !ver.isEmpty()) {
            if (AppVersionHelper.isUpdateAvailable(verName, ver)) {
                TextView latestVersionBtn = ViewTextHelper.setupRow(findViewById(R.id.latestVersionBtn), R.string.about_page_latest_version, navigateListener);
                latestVersionBtn.setText(ver);
                findViewById(R.id.latestVersionBtn).setVisibility(View.VISIBLE);
            }
        }
    }

    private void openWebViewer(String url, String title) {
        Intent intent = new Intent(getApplicationContext(), WebViewerExActivity.class);
        intent.putExtra("RedirectUrl", url);
        intent.putExtra("Title", title);
        // The URL, the title and a top-bar style are passed to the web viewer as extras;
        // RedirectUrl is the same key ActionSelectActivity reads.
        intent.putExtra("TopBarStyle", 2);
        startActivity(intent);
    }
}
