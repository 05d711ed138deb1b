/*
 * Adds a toggle for event and version-update push notifications above the base class's
 * notification preferences, and saves a change on the server before applying it locally. The
 * toggle's listener cancels any earlier pending request, ignores a value equal to the stored one,
 * and sends the new value through requestSettingUpdate. A success updates the stored preference
 * and the local notification switches. A failure shows an alert and flips the toggle back. The
 * single pending request is held in disposable, which onDestroy cancels.
 */
package com.torletro.youcammakeup.activity;

import android.os.Bundle;
import android.widget.CompoundButton;

import com.torletro.beautycircle.controller.activity.EditNotificationActivity;
import com.torletro.youcammakeup.pages.librarypicker.TopBarFragment;
import com.torletro.youcammakeup.Globals;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkScheduler;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.ApiRequests;
import app.network.response.BaseResponse;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.setting.StoreProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Single;

import w.PreferenceView;
import w.dialogs.AlertDialog;

public class NotificationSettingsActivity extends EditNotificationActivity {

    /**
     * Starts out already disposed, so the first dispose call in the listener or in onDestroy does
     * nothing.
     */
    private Disposable disposable = Disposables.disposed();
    private PreferenceView preferenceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        layoutResId = R.layout.activity_notification_settings;
        super.onCreate(savedInstanceState);
        titleEnabled = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the paused view name that onPause sets while this page is in the background.
        Globals.getInstance().setPausedViewName((String) null);
    }

    @Override
    protected void onPause() {
        Globals.getInstance().setPausedViewName("notificationsSettingPage");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Cancels a request still in flight so that its consumers do not run against a destroyed
        // activity.
        disposable.dispose();
        super.onDestroy();
    }

    @Override
    protected void addPreferences() {
        // The toggle starts from the stored preference, which isSettingChanged also compares
        // against. It is added before the base class's own preferences.
        preferenceView = new PreferenceView.Builder(this)
                .setTitle(R.string.push_notifications_events_and_version_updates)
                .setOnCheckedChangeListener(checkedChangeListener)
                .setChecked(PreferenceHelper.isEventsNotificationStatusOn())
                .build();
        container.addView(preferenceView);
        super.addPreferences();
    }

    @Override
    protected void onTitleSet(int titleResId) {
        // Changes the back button only when a top bar fragment exists, then lets the base class
        // set the title.
        TopBarFragment topBarFragment = getTopBarFragment();
        if (topBarFragment != null) {
            topBarFragment.setBackButtonType(2);
        }
        super.onTitleSet(titleResId);
    }

    private final CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
            // A newer toggle supersedes any pending request, so its late response cannot
            // overwrite the latest choice.
            disposable.dispose();
            // Stops when the toggle matches the stored value. For example, if a request to turn
            // the setting on is pending and the user toggles back off, the pending request is
            // cancelled and nothing new is sent. A revert from showError also matches the stored
            // value.
            if (!isSettingChanged(isChecked)) {
                return;
            }
            // Only one request is pending at a time, so onDestroy cancels it.
            disposable = requestSettingUpdate(isChecked)
                    .map(new Function<BaseResponse, BaseResponse>() {
                        @Override
                        public BaseResponse apply(BaseResponse response) throws Exception {
                            // A reply with ERROR status is turned into an exception so that it
                            // reaches the error consumer instead of onSaved.
                            if (response.getStatus() == YMKNetworkAPI.ResponseStatus.ERROR) {
                                throw new YMKNetworkAPI.StatusErrorException();
                            }
                            return response;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<BaseResponse>() {
                        @Override
                        public void accept(BaseResponse response) throws Exception {
                            // Both consumers run on the main thread because of observeOn, so they
                            // can update views and show dialogs.
                            onSaved(response);
                        }

                        private void onSaved(BaseResponse response) {
                            // Local state changes only after the request succeeds. The rule
                            // notification flag is the inverse of the toggle, and the push manager
                            // follows the toggle directly.
                            PreferenceHelper.setEventsNotificationStatus(isChecked);
                            com.renvivel.rulenotification.RuleNotificationSettings.setDisabled(!isChecked);
                            com.pf.common.push.PfPushManager.setAllEnabled(isChecked);
                        }

                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            showError(throwable);
                        }

                        private void showError(Throwable throwable) {
                            new AlertDialog.AlertDialogBuilder(NotificationSettingsActivity.this)
                                    .setDefaultStyle()
                                    .setMessage(getErrorMessage(throwable))
                                    .setPositiveButton(R.string.dialog_Ok, null)
                                    .build()
                                    .show();
                            // Returns the toggle to the stored value, which a failure leaves
                            // unchanged.
                            preferenceView.setChecked(!isChecked);
                        }

                        private int getErrorMessage(Throwable throwable) {
                            // Every failure, including an ERROR status, shows the
                            // network-unavailable message.
                            return R.string.network_not_available;
                        }
                    });
        }

        private boolean isSettingChanged(boolean isChecked) {
            // True only when the toggle differs from the stored preference. For example, stored on
            // and toggled on gives false.
            return PreferenceHelper.isEventsNotificationStatusOn() != isChecked;
        }

        private Single<BaseResponse> requestSettingUpdate(boolean isChecked) {
            // The server is called only outside the China store, where the task is turned into a
            // Single with the network scheduler and io.
            if (!StoreProvider.CURRENT.isChina()) {
                return ApiRequests.productTask(isChecked)
                        .toSingle(NetworkScheduler.get(), Schedulers.io());
            }
            // In the China store no request is made; a new BaseResponse goes straight into the
            // same status check and save path.
            return Single.just(new BaseResponse());
        }
    };
}
