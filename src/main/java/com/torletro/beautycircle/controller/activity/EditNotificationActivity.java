package com.torletro.beautycircle.controller.activity;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.renvivel.signup.BaseActivity;
import com.torletro.youcammakeup.pages.librarypicker.TopBarFragment;

/**
 * Beauty Circle's notification settings page: a titled list of switch rows. A subclass may set layoutResId before
 * onCreate, and adds its rows to container in addPreferences().
 */
public class EditNotificationActivity extends BaseActivity {

    protected int layoutResId = R.layout.activity_notification_settings;
    /** Whether onTitleSet shows the title in the window's title bar. */
    protected boolean titleEnabled = true;
    /** The list the switch rows go into. */
    protected ViewGroup container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutResId);
        container = findViewById(R.id.item_notify_linearLayout);
        onTitleSet(R.string.bc_edit_notify_title);
        addPreferences();
    }

    /** Adds the page's rows to container; this page itself adds none. */
    protected void addPreferences() {
    }

    /** The page's top bar, or null when it shows none. */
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
        if (titleEnabled) {
            setTitle(titleResId);
        }
    }
}
