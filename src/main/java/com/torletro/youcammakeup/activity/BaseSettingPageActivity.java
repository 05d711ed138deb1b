package com.torletro.youcammakeup.activity;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.LayoutRes;

import com.torletro.youcammakeup.BaseFragmentActivity;
import com.torletro.youcammakeup.unit.BusySession;

import app.multilayer.ActivityHost;
import app.multilayer.IntentLauncher;

/**
 * A settings page: the layout of getLayoutResId(), whose views setupViews() binds. The page's back and "send
 * feedback" buttons take backClickListener and feedbackClickListener; the country label is refreshed on every resume.
 */
public abstract class BaseSettingPageActivity extends BaseFragmentActivity {
    /** Shows the page's busy indicator. */
    public final ActivityHost busyIndicatorOwner = support;
    public final View.OnClickListener backClickListener = view -> onBackPressed();
    public final View.OnClickListener feedbackClickListener = view -> new IntentLauncher.FeedbackIntentBuilder(this).show();

    @LayoutRes
    protected abstract int getLayoutResId();

    /** The page's name in events and logs. */
    protected abstract String getPageName();

    protected abstract void setupViews();

    /** Shows the chosen country; pages with a country row override it. */
    protected void refreshCountryLabel() {
    }

    public BusySession showDefaultBusyIndicator() {
        return showBusyIndicator();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        setupViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshCountryLabel();
    }
}
