// Stand-in for the Beauty Circle host's base screen (the social host is another program and is not
// rebuilt): the app's screen on it gets a spinner over its content while it loads, a title, and its top bar.
package com.torletro.beautycircle;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import com.torletro.youcammakeup.pages.librarypicker.TopBarFragment;

public class BaseActivity extends com.renvivel.signup.BaseActivity {
    private View loadingView;

    protected void showLoading() {
        runOnUiThread(() -> {
            if (loadingView == null) {
                loadingView = new ProgressBar(this);
                addContentView(loadingView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            }
            loadingView.setVisibility(View.VISIBLE);
        });
    }

    protected void hideLoading() {
        runOnUiThread(() -> {
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    /** The screen's top bar, or null when it shows none. */
    @Nullable
    protected TopBarFragment getTopBarFragment() {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TopBarFragment) {
                return (TopBarFragment) fragment;
            }
        }
        return null;
    }

    protected void onTitleSet(@StringRes int titleResId) {
        setTitle(titleResId);
    }
}
