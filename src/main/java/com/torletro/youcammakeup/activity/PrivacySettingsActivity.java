/*
 * Builds a privacy settings screen from the user's server-side settings and sends each switch
 * change back to the server. loadPrivacySettings shows the loading view and fetches the settings
 * in a PromisedTask. In deliver it reads the reply into two booleans and adds one switch row per
 * setting, each with its own listener. A volatile flag carries a failed fetch from process into
 * deliver. Each listener sends only its own setting and keeps no local copy. The paused view name
 * is cleared on resume and set on pause.
 */
package com.torletro.youcammakeup.activity;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.BcLib;
import com.torletro.youcammakeup.pages.librarypicker.TopBarFragment;
import com.torletro.beautycircle.model.UserSetting;
import com.torletro.beautycircle.model.network.NetworkUser;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.youcammakeup.Globals;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import w.PreferenceView;

public class PrivacySettingsActivity extends BaseActivity {
    /**
     * Set only in process when the fetch throws. When deliver sees it set, it hides the loading
     * view and adds no rows, so the screen stays empty.
     */
    private volatile boolean mSettingFetchFailed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shares the notification settings layout; the rows are added to its
        // item_notify_linearLayout container.
        setContentView(R.layout.activity_notification_settings);
        // onTitleSet is called directly rather than through a title setter, so the top bar's back
        // button type is applied here too.
        onTitleSet(R.string.setting_privacy);
        loadPrivacySettings();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Globals.getInstance().setPausedViewName((String) null);
    }

    @Override
    protected void onPause() {
        // Reports the same paused page name as the notification settings screen.
        Globals.getInstance().setPausedViewName("notificationsSettingPage");
        super.onPause();
    }

    protected void loadPrivacySettings() {
        // Cleared at the start of each load so a failure from an earlier load cannot suppress the
        // rows of this one.
        mSettingFetchFailed = false;
        showLoading();
        new PromisedTask<Void, Void, UserSetting>() {
            @Override
            public UserSetting process(Void aVoid) {
                // Without a signed-in user nothing is fetched and both switches default to off.
                String accountID = AccountManager.getUserId();
                if (null != accountID) {
                    try {
                        return NetworkUser.getUserSetting(accountID).getResult();
                    } catch (CancellationException | InterruptedException | ExecutionException e) {
                        // On a failed fetch the loading view is hidden here, and again in onDone
                        // since null is still returned.
                        hideLoading();
                        mSettingFetchFailed = true;
                        Log.e("PrivacySettingsActivity", "", e);
                    }
                }
                return null;
            }
        }.execute(null).then(new PromisedTask.ResultTask<UserSetting>() {
            @Override
            public void deliver(UserSetting setting) {
                // A failed fetch still reaches deliver with null, and this check stops it from
                // being shown as a settings reply with both switches off.
                if (mSettingFetchFailed) {
                    hideLoading();
                    return;
                }
                // Defaults used when the reply is null or a field is missing. For example,
                // autoFollow true with messageNotFollowed null gives auto-follow on and message
                // requests off.
                boolean messageNotFollowed = false;
                boolean autoFollow = false;
                if (null != setting) {
                    // Fields missing from the server reply count as false.
                    messageNotFollowed = (setting.messageNotFollowed != null) ? setting.messageNotFollowed : false;
                    autoFollow = (setting.autoFollow != null) ? setting.autoFollow : false;
                }
                LinearLayout listView = (LinearLayout) findViewById(R.id.item_notify_linearLayout);

                // The message request row is added only when messaging is enabled; the auto-follow
                // row is always added.
                if (BcLib.isMessagingEnabled()) {
                    listView.addView(new PreferenceView.Builder(PrivacySettingsActivity.this)
                            .setTitle(R.string.privacy_auto_accept_message_request)
                            .setOnCheckedChangeListener(messageNotFollowedListener)
                            .setChecked(messageNotFollowed)
                            .build());
                }

                listView.addView(new PreferenceView.Builder(PrivacySettingsActivity.this)
                        .setTitle(R.string.privacy_auto_follow_new_followers)
                        .setOnCheckedChangeListener(autoFollowListener)
                        .setChecked(autoFollow)
                        .build());
                hideLoading();
            }

            @Override
            public void onErrorCode(int resultCode) {
                // Loading is hidden before the base error handling runs, so the loading view does
                // not stay on screen after an error code.
                hideLoading();
                super.onErrorCode(resultCode);
            }
        });
    }

    private final CompoundButton.OnCheckedChangeListener messageNotFollowedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The fetch keys on the user id, but updates use the account token. With no token, a
            // toggle only changes the switch and nothing is sent.
            String accountID = AccountManager.getAccountToken();
            if (null != accountID) {
                // Null leaves the auto-follow value unchanged, so only the message setting is
                // sent.
                NetworkUser.updateUserSetting(accountID, null, isChecked);
            }
        }
    };

    private final CompoundButton.OnCheckedChangeListener autoFollowListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Same token check as the message listener. Both updates are sent without handling the
            // result here, so a failed update leaves the switch showing the new value.
            String accountID = AccountManager.getAccountToken();
            if (null != accountID) {
                // Null leaves the message setting unchanged, so only auto-follow is sent.
                NetworkUser.updateUserSetting(accountID, isChecked, null);
            }
        }
    };

    @Override
    protected void onTitleSet(int titleResId) {
        TopBarFragment topBarFragment = getTopBarFragment();
        if (topBarFragment != null) {
            topBarFragment.setBackButtonType(2);
        }
        super.onTitleSet(titleResId);
    }
}
