/*
 * Base activity that restarts through the splash screen when the app is not set up, flags a locale
 * change for the network layer, and shows a blocking loading spinner inside the layout's
 * dialogContainer view.
 */
package com.torletro.youcammakeup;

import android.os.Bundle;
import android.view.ViewGroup;

import com.torletro.youcammakeup.activity.SplashActivity;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.unit.BusySession;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.LocaleTags;

import w.LoadingCircleView;

public class NetworkBaseActivity extends BaseFragmentActivity {
    public boolean networkReset = false;
    public LoadingCircleView loadingView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the check happens ahead of any of the base activity's own
        // setup.
        SplashActivity.restartIfNotInitialized(this);
        super.onCreate(savedInstanceState);
        // Any difference between the saved locale tag and the current one sets networkReset, which
        // then stays true for the life of this instance.
        if (!PreferenceHelper.getLastLocaleTag("").equals(LocaleTags.getLocaleTag())) {
            networkReset = true;
            YMKNetworkAPI.onLocaleChanged();
        }
    }

    /**
     * Adds the spinner only when none is shown, so repeated calls share one view while each still
     * returns its own session; the layout must contain dialogContainer, or addView is called on
     * null.
     */
    public BusySession showLoadingView() {
        if (loadingView == null) {
            ViewGroup dialogContainer = findViewById(R.id.dialogContainer);
            dialogContainer.addView(loadingView = LoadingCircleView.create(this, dialogContainer));
            dialogContainer.setClickable(true);
            loadingView.show();
        }
        return new LoadingDialogImpl();
    }

    public class LoadingDialogImpl implements BusySession {

        @Override
        public void close() {
            // Closing any one session removes every child of dialogContainer, not just the
            // spinner, and ends the spinner for all sessions; a second close does nothing.
            if (loadingView != null) {
                ViewGroup dialogContainer = findViewById(R.id.dialogContainer);
                dialogContainer.removeAllViews();
                dialogContainer.setClickable(false);
                loadingView = null;
            }
        }
    }
}
