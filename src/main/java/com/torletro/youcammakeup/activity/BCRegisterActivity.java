/*
 * Runs the sign-up and login choice screen. onCreate wires each button to a listener that sends a
 * YMKPopupDownloadEvent for the click, starts login through Intents.startLogin with that option's
 * arguments, and creates a LoginOptionClickEvent naming the option. The locale decides which
 * social panels stay visible. The on-screen back button and the hardware back key both go through
 * handleBackPressed, which sends a cancel event and finishes the screen if the superclass does not
 * consume it. A matching activity result finishes the screen after registration handling.
 */
package com.torletro.youcammakeup.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.torletro.beautycircle.BcLib;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.controller.clflurry.LoginOptionClickEvent;
import com.torletro.beautycircle.controller.clflurry.PageShowEvent;
import app.ui.DialogUtils;
import com.torletro.youcammakeup.BaseFragmentActivity;
import com.torletro.youcammakeup.Globals;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.clflurry.YMKPopupDownloadEvent;
import com.torletro.youcammakeup.utility.BCRegistrationUtils;
import com.torletro.youcammakeup.utility.LocaleUtils;

public class BCRegisterActivity extends BaseFragmentActivity {
    /* User Login EventHandler {{ */
    private View.OnClickListener emailLoginListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new YMKPopupDownloadEvent(YMKPopupDownloadEvent.Operation.SIGN_UP).send(); // Click sign_up Event
            BcLib.getInstance();
            Intents.startLogin(BCRegisterActivity.this, 0, 0, 0);
            new LoginOptionClickEvent("email");
        }
    };

    private View.OnClickListener weiboLoginListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new YMKPopupDownloadEvent(YMKPopupDownloadEvent.Operation.CONNECT_WITH_SOCIAL).send(); // Click connect with social Event
            BcLib.getInstance();
            Intents.startLogin(BCRegisterActivity.this, 2, 2, 0);

            new LoginOptionClickEvent("weibo");
        }
    };

    /**
     * Opens the extra login options dialog; the Weibo, WeChat and Facebook "more" buttons all
     * share it.
     */
    private View.OnClickListener moreOptionsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new YMKPopupDownloadEvent(YMKPopupDownloadEvent.Operation.OTHERS).send(); // Click Others Event
            DialogUtils.showMoreLoginOptions(BCRegisterActivity.this);
        }
    };

    private View.OnClickListener wechatLoginListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new YMKPopupDownloadEvent(YMKPopupDownloadEvent.Operation.CONNECT_WITH_SOCIAL).send(); // Click connect with social Event
            BcLib.getInstance();
            Intents.startLogin(BCRegisterActivity.this, 2, 5, 0);

            new LoginOptionClickEvent("wechat");
        }
    };

    private View.OnClickListener facebookLoginListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new YMKPopupDownloadEvent(YMKPopupDownloadEvent.Operation.CONNECT_WITH_SOCIAL).send(); // Click connect with social Event
            BcLib.getInstance();
            Intents.startLogin(BCRegisterActivity.this, 2, 1, 0);

            new LoginOptionClickEvent("facebook");
        }
    };

    /**
     * For users who already have an account; it sends a LOG_IN event rather than the SIGN_UP or
     * social events.
     */
    private View.OnClickListener loginHereListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new YMKPopupDownloadEvent(YMKPopupDownloadEvent.Operation.LOG_IN).send(); // Click log in Event
            BcLib.getInstance();
            Intents.startLogin(BCRegisterActivity.this, 1, 0, 0);

            new LoginOptionClickEvent("log_in_here");
        }
    };
    /* }} User Login EventHandler */

    /* User Canceled Login EventHandler */
    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handleBackPressed();
            new LoginOptionClickEvent("back");
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Cleared while the screen is visible; onPause sets it to this screen's name, so Globals
        // holds the name only while the screen is paused.
        Globals.getInstance().setPausedViewName((String) null);
        new YMKPopupDownloadEvent(YMKPopupDownloadEvent.Operation.SHOW).send(); // Open Event
        new PageShowEvent(false);
    }

    @Override
    public void onPause() {
        Globals.getInstance().setPausedViewName("bcRegisterActivity");
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bc_register);
        findViewById(R.id.bc_email_login).setOnClickListener(emailLoginListener);
        findViewById(R.id.bc_weibo_login).setOnClickListener(weiboLoginListener);
        findViewById(R.id.bc_weibo_more).setOnClickListener(moreOptionsListener);
        findViewById(R.id.bc_wechat_login).setOnClickListener(wechatLoginListener);
        findViewById(R.id.bc_wechat_more).setOnClickListener(moreOptionsListener);
        findViewById(R.id.bc_fb_login).setOnClickListener(facebookLoginListener);
        findViewById(R.id.bc_fb_more).setOnClickListener(moreOptionsListener);

        findViewById(R.id.bc_have_an_account).setOnClickListener(loginHereListener);

        // Show only the login panels that fit the locale
        if (LocaleUtils.isChinaLocale()) {
            findViewById(R.id.bc_fb_login_panel).setVisibility(View.GONE);
            findViewById(R.id.bc_weibo_login_panel).setVisibility(View.GONE);
        } else {
            findViewById(R.id.bc_weibo_login_panel).setVisibility(View.GONE);
            findViewById(R.id.bc_wechat_login_panel).setVisibility(View.GONE);
        }

        findViewById(R.id.bcRegisterBackBtn).setOnClickListener(backListener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first down event of back is consumed and tracked; repeats from holding the key fall
        // through to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            event.startTracking();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Handles back only when no fragment is on the back stack and the press was tracked in
        // onKeyDown and not canceled, so a canceled gesture does nothing here.
        if (keyCode == KeyEvent.KEYCODE_BACK && getSupportFragmentManager().getBackStackEntryCount() == 0
                && event.isTracking() && !event.isCanceled()) {
            handleBackPressed();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only this exact request and result code pair runs the registration handling and closes
        // the screen; other results are left to the superclass.
        if (requestCode == 48144 && resultCode == 48256) {
            BCRegistrationUtils.handleRegistrationResult();
            finish();
        }
    }

    /**
     * Starts LauncherActivity from the application context and reports the action as handled; this
     * activity is not finished here.
     */
    @Override
    public boolean goHome() {
        startActivity(new Intent(getApplicationContext(), LauncherActivity.class));
        return true;
    }

    @Override
    @Deprecated
    public boolean handleBackPressed() {
        // Sent before the superclass check, so every back path records a cancel even when the
        // superclass handles the press.
        new YMKPopupDownloadEvent(YMKPopupDownloadEvent.Operation.CANCEL).send(); // Click cancel Event

        // When the superclass does not handle back, the screen finishes; true is returned either
        // way, so callers always see the press as consumed.
        if (!super.handleBackPressed()) {
            finish();
        }
        return true;
    }
}
